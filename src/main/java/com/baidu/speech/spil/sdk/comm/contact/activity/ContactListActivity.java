/*
 * Shows the user's contact list as loaded from the server, with five header rows (device box, own
 * entry, add-contact) when the account is bound. getDataFromNet is the central refresh: it
 * replaces the static callRecordList through setContactList, passes the list to the adapter and
 * builds or refreshes the header rows. Screens started for a result (add, batch add, contact
 * detail, self edit, conflict editor) return records that onActivityResult merges into the static
 * and instance queues. checkName then either opens the conflict editor or calls saveData, which
 * sends queued adds, updates, deletes and a self-name change, clears the queues and resets the
 * flags. Each successful server write calls getDataFromNet again. The box call button checks
 * runtime permissions, the microphone, a server check and the stored night-mode flag before
 * dialing.
 */
package com.baidu.speech.spil.sdk.comm.contact.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.speech.spil.sdk.comm.contact.adapter.ClassAdapter;
import com.baidu.speech.spil.sdk.comm.contact.adapter.ContactAdapter;
import com.baidu.speech.spil.sdk.comm.contact.bean.CallRecord;
import com.baidu.speech.spil.sdk.comm.contact.bean.Contact;
import com.baidu.speech.spil.sdk.comm.contact.db.ContactDao;
import com.baidu.speech.spil.sdk.comm.contact.net.DataUtils;
import com.baidu.speech.spil.sdk.comm.contact.net.ResponseBase;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactOperation;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactResponse;
import com.baidu.speech.spil.sdk.comm.contact.utils.NoDoubleClickListener;
import com.baidu.speech.spil.sdk.comm.phone.FloatWindowService;
import com.baidu.speech.spil.sdk.comm.phone.PhoneState;
import com.baidu.speech.spil.sdk.comm.phone.PhoneUtils;
import com.baidu.speech.spil.sdk.comm.utils.CheckNameUtil;
import com.baidu.speech.spil.sdk.comm.utils.CollectionUtil;
import com.baidu.speech.spil.sdk.comm.utils.Utils;
import com.baidu.speech.spil.sdk.comm.widget.ActionItem;
import com.baidu.speech.spil.sdk.comm.widget.CircleTextImage;
import com.baidu.speech.spil.sdk.comm.widget.CommonPopup;
import com.baidu.speech.spil.sdk.comm.widget.SideBar;
import com.baidu.speech.spil.sdk.comm.widget.TitlePopup;
import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.sync.NightModeController;
import com.baidu.spil.ai.assistant.util.ActivityUtil;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.util.UIUtil;
import com.baidu.spil.ai.assistant.view.HintView;
import com.baidu.spil.assistant.R;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles taps and long presses on list rows; positions 0-4 are the five header rows that
 * initBoxView, initSelfView and initAddView add in that order.
 */
public class ContactListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * vList and vHint are toggled together by showListView, so exactly one of them is visible.
     */
    private View vList;
    private HintView vHint;

    /**
     * The box call goes ahead only when all three are granted; checkPermission collects the
     * missing ones into needRequest.
     */
    private static final String[] RUN_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO
    };

    private ContactAdapter adapter;

    private ListView lvContact;
    /**
     * Shared static list that setContactList and onActivityResult replace with new instances, so
     * every replacement must be passed to the adapter through setCallRecordList.
     */
    public static ArrayList<CallRecord> callRecordList = new ArrayList<>();
    private TitlePopup titlePopup;
    private SideBar indexBar;
    /**
     * mDialogText is added to this window manager as a floating overlay and must be removed in
     * onDestroy.
     */
    private WindowManager mWindowManager;
    private TextView mDialogText;
    private TextView vSelfName;
    private TextView vMyBoxName;
    private CircleTextImage vSelfHead;
    private Context mContext;
    /**
     * Record sent to the detail screen; on a 20003 result with no change it is removed from
     * callRecordList before the returned records are merged in.
     */
    private CallRecord toEditRecord;
    /**
     * The user's own entry as split out by setContactList; checkName adds it to the conflict
     * check, and saveNameDB and activeAccount read its name for the box label.
     */
    private CallRecord selfInfo;
    /**
     * Set true by setContactList and false when a fetch fails; it is static, so it can be read
     * without an instance.
     */
    public static boolean getDataFromNetSuccess = false;

    private static final String TAG = ContactListActivity.class.getSimpleName();

    /**
     * Name conflicts found by checkName; it is sent to EditContactListActivity and compared with
     * that screen's returned list on a 20005 result.
     */
    private List<CallRecord> conflictList = new ArrayList<>();
    /**
     * Edited records waiting for saveData; a 20003 result replaces it and a 20005 result appends
     * to it.
     */
    public static List<CallRecord> updateRecordList = new ArrayList<>();
    //使用保持顺序的list
    public static List<CallRecord> addRecordList = new ArrayList<>();
    /**
     * Server deletions waiting for saveData, filled from getDeleteList on a 20005 result; saveData
     * sends it only when hasDeleteItem is also true.
     */
    private List<CallRecord> deleteList = new ArrayList<>();
    /**
     * Popup position 0 opens single add (request 20002) and position 1 opens batch add (request
     * 20001); onActivityResult handles both codes the same way.
     */
    private CommonPopup.OnItemOnClickListener onItemOnClickListener = new CommonPopup
            .OnItemOnClickListener() {

        @Override
        public void onItemClick(ActionItem item, int position) {
            switch (position) {
                case 0:
                    Utils.startActivityForResult(ContactListActivity.this, AddContactActivity.class,
                            20002);
                    break;
                case 1:
                    Utils.startActivityForResult(ContactListActivity.this, AddContactBatchActivity.class,
                            20001);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Suffix added to the nickname to form the box row label, e.g. nickname plus this string.
     */
    private String defaultName;
    private boolean toEdit = false;
    /**
     * Starts true and saveData sets it back to true, so a save sends updates and deletes unless a
     * result explicitly returned false for is_changed.
     */
    private boolean isChanged = true;
    private boolean isDeleted = true;
    private boolean isAdd = false;
    private boolean hasDeleteItem = false;
    /**
     * Set only where selfInfo is assigned, so saveData can read selfInfo's name when it is true.
     */
    private boolean isUpdateSelfInfo = false;
    /**
     * Static so the value survives across instances; it is written only by stateListener and read
     * by isNightState.
     */
    private static boolean isOnNightState = false;
    /**
     * Filled by checkPermission and read by requestPermission, so requestPermission must run right
     * after a checkPermission call.
     */
    private List<String> needRequest = new ArrayList<>();
    private NightModeController.NightModeStateListener stateListener;

    /**
     * initView adds the header rows when bound before initAdapter sets the adapter; initData then
     * starts the first fetch. The RxBus registration and the night-mode listener added here are
     * both removed in onDestroy.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_list);
        mContext = this;
        setTitleText(R.string.contract_list_title);
        initView();
        initTopBarV2();
        initAdapter();
        initData();
        RxBus.get().register(this);
        // The listener only stores the flag; clickCall reads it through isNightState before
        // dialing.
        stateListener = new NightModeController.NightModeStateListener() {
            @Override
            public void onMode(boolean isNightState) {
                isOnNightState = isNightState;
            }
        };
        NightModeController.getInstance().addStateListener(stateListener);
    }

    private void initView() {
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        lvContact = (ListView) findViewById(R.id.contract_list);
        // Inflated without a parent and kept invisible; SideBar writes the current index letter
        // into it while the user drags.
        mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        indexBar = (SideBar) findViewById(R.id.contract_side_bar);
        indexBar.setListView(lvContact);
        // A translucent application window that is neither focusable nor touchable, so the letter
        // floats over the list without taking input.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mDialogText, lp);
        indexBar.setTextView(mDialogText);
        // The three header groups exist only when the account is bound. vSelfName, vSelfHead and
        // vMyBoxName stay null otherwise, until a reload succeeds while bound.
        if (PhoneAccount.getInstance().isBind()) {
            initBoxView();
            initSelfView();
            initAddView();
        }
        initHintView();
    }

    /**
     * The retry click reloads only when the network is back; otherwise the hint stays visible and
     * nothing is requested.
     */
    private void initHintView() {
        vHint = (HintView) findViewById(R.id.hint_view);
        vList = findViewById(R.id.list_part);
        vHint.showNetworkError(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable()) {
                    initData();
                    vHint.setVisibility(View.GONE);
                }

            }
        });
        // Initial visibility comes from the current connectivity; a later fetch success or failure
        // switches it again through showListView.
        if (!NetworkUtils.isNetworkAvailable()) {
            showListView(false);
        } else {
            showListView(true);
        }
    }

    private void showListView(boolean isShow) {
        if (isShow) {
            vList.setVisibility(View.VISIBLE);
            vHint.setVisibility(View.GONE);
        } else {
            vList.setVisibility(View.GONE);
            vHint.setVisibility(View.VISIBLE);
        }
    }

    private void initBoxView() {
        // Header row for the user's own device; this is the first of the five header rows.
        View viewBox = getLayoutInflater().inflate(R.layout.layout_head_box, null);
        vMyBoxName = (TextView) viewBox.findViewById(R.id.contract_item_nick);
        ImageView vBoxIcon = (ImageView) viewBox.findViewById(R.id.contract_item_icon);
        ImageView vBoxCall = (ImageView) viewBox.findViewById(R.id.contract_item_call);
        defaultName = getString(R.string.contract_detail_my_box);
        vBoxIcon.setImageResource(R.drawable.icon_box);
        vMyBoxName.setText(PhoneAccount.getInstance().getNickName() + defaultName);
        // Each tap goes through permissions, then the microphone, then the server judgeIfOpen
        // check, and only its success callback reaches clickCall. When permissions are missing it
        // requests the ones checkPermission just collected.
        vBoxCall.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onMultiClick(View view) {
                if (checkPermission()) {
                    if (Utils.validateMicAvailability()) {
                        new ContactOperation().judgeIfOpen(new ContactOperation
                                .IResult() {
                            @Override
                            public void success(ContactResponse responseBase) {
                                clickCall();
                                LogUtil.logError(TAG, "clickCall ");
                            }

                            @Override
                            public void failure(String errorDesc) {
                                LogUtil.logError(TAG, errorDesc);
                                ToastUtil.showToast(errorDesc);
                            }
                        });
                    } else {
                        ToastUtil.showToast(getString(R.string.contract_list_mic_permission));
                        LogUtil.logError(TAG, getString(R.string.contract_list_mic_permission));
                    }
                } else {
                    requestPermission();
                }
            }
        });
        lvContact.addHeaderView(viewBox);
    }

    /**
     * Returns true only when every entry in RUN_PERMISSIONS is granted; each call clears and
     * refills needRequest with the missing ones.
     */
    private boolean checkPermission() {
        needRequest.clear();
        boolean res = false;
        for (String permission : RUN_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                needRequest.add(permission);
            }
        }
        if (needRequest.size() == 0) {
            res = true;
        }
        return res;
    }

    /**
     * Does nothing when needRequest is empty; its result arrives in onRequestPermissionsResult
     * under request code 20007.
     */
    private void requestPermission() {
        if (needRequest.size() > 0) {
            String[] requestPermissions = needRequest.toArray(new String[0]);
            ActivityCompat.requestPermissions(this, requestPermissions, 20007);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The request code is not checked, so any permission result is handled the same way; an
        // empty grantResults array counts as all granted, because the loop never runs.
        boolean isAllGrant = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                isAllGrant = false;
                break;
            }
        }

        if (isAllGrant) {
            // After the permissions are granted and the app is not yet initialized, this starts
            // the phone service; the user still has to tap call again.
            if (!ASApplication.getInstance().isInitialized()) {
                //重新检测初始化
                LogUtil.logError(TAG, " to initCommEnv");
                ASApplication.getInstance().startPhoneServiceIfBound();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Dials only with network (the check shows its own toast), an initialized app and night mode
     * off. If the phone state is not 0, it opens the call dialog screen and stops
     * FloatWindowService instead of starting a second call.
     */
    private void clickCall() {
        LogUtil.logError(TAG, "start call " + PhoneAccount.getInstance().getPhone());
        if (NetworkUtils.isNetworkAvailableWithToast(this)) {
            if (ASApplication.getInstance().isInitialized()) {
                if (!isNightState()) {
                    // 0: no call in progress
                    if (PhoneState.getInstance().getCurrentState() == 0) {
                        PhoneUtils.call(this, PhoneAccount.getInstance().getNickName(), PhoneAccount.getInstance().getPhone());
                    } else {
                        PhoneUtils.toPhoneDialogActivity(this);
                        stopService(new Intent(this, FloatWindowService.class));
                    }
                } else {
                    // In night mode it only shows a message dialog; both button handlers are
                    // empty.
                    DialogUtil.showButtonsDialog(this,
                            getResources().getString(R.string.phone_night_state),
                            getString(R.string.common_ok),
                            null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                }
            } else {
                LogUtil.logError(TAG, "start call but not initCallEnv");
                ToastUtil.showToast(R.string.net_not_connected);
            }
        }
    }

    /**
     * Compares the name with the four localized family labels and uses the matching picture; any
     * other name gets a plain background with the name drawn as text. It does nothing when the
     * name is empty or context or head is null.
     */
    public static void setHeadIcon(Context context, String nickName, CircleTextImage
            head) {
        if (!TextUtils.isEmpty(nickName) && context != null && head != null) {
            if (nickName.equals(context.getString(R.string.choose_label_father))) {
                head.setImageResource(R.drawable.label_list_father);
            } else if (nickName.equals(context.getString(R.string.choose_label_mother))) {
                head.setImageResource(R.drawable.label_list_mother);
            } else if (nickName.equals(context.getString(R.string.choose_label_grandfather))) {
                head.setImageResource(R.drawable.label_list_grandfather);
            } else if (nickName.equals(context.getString(R.string.choose_label_grandmother))) {
                head.setImageResource(R.drawable.label_list_grandmother);
            } else {
                head.setImageResource(R.drawable.label_y_list_item_background);
                head.setText4CircleImage(nickName);
            }
        }
    }

    /**
     * Builds a section title row that is added to the list as a header.
     */
    private View initCatalog(String text) {
        View view = getLayoutInflater().inflate(R.layout.contact_list_catalog, null);
        TextView vCatalog = (TextView) view.findViewById(R.id.contract_item_catalog);
        vCatalog.setText(text);
        return view;
    }

    /**
     * Adds two header rows, a section title and the user's own row, which are positions 1 and 2.
     * Tapping the row builds a record from PhoneAccount and opens the detail screen in self-edit
     * mode with request 20004.
     */
    private void initSelfView() {
        lvContact.addHeaderView(initCatalog(getString(R.string.contract_list_catalog_me)));
        View view = getLayoutInflater().inflate(R.layout.layout_footer_add, null);
        vSelfHead = (CircleTextImage) view.findViewById(R.id.contract_item_icon);
        vSelfHead.setDefaultWidth(CircleTextImage.DefaultLength.DEFAULT_WIDTH_SMALL);
        vSelfName = (TextView) view.findViewById(R.id.contract_item_nick);
        vSelfName.setText(PhoneAccount.getInstance().getNickName());
        setHeadIcon(this,
                PhoneAccount.getInstance().getNickName(), vSelfHead);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(ContactListActivity.this, "Click_Tele_Me_Edit_CR", "点击我的个人信息", 1);
                CallRecord callRecord = new CallRecord();
                callRecord.setName(PhoneAccount.getInstance().getNickName());
                callRecord.setPhone(PhoneAccount.getInstance().getPhone());
                callRecord.setNetId(PhoneAccount.getInstance().getNetId());
                toEditRecord = callRecord;
                Intent intent = new Intent(ContactListActivity.this, ContactDetailActivity.class);
                intent.putExtra("to_edit_self", true);
                intent.putExtra("contract_detail", (Parcelable) toEditRecord);
                startActivityForResult(intent, 20004);
            }
        });
        lvContact.addHeaderView(view);
    }

    /**
     * Adds the contacts section title and the add row, positions 3 and 4. The add row starts
     * AddContactActivity with 20002, the same code the popup uses.
     */
    private void initAddView() {
        lvContact.addHeaderView(initCatalog(getString(R.string.contract_list_catalog_contact)));
        View view = getLayoutInflater().inflate(R.layout.layout_footer_add, null);
        CircleTextImage vAddIcon = (CircleTextImage) view.findViewById(R.id.contract_item_icon);
        vAddIcon.setDefaultWidth(CircleTextImage.DefaultLength.DEFAULT_WIDTH_SMALL);
        TextView vAddName = (TextView) view.findViewById(R.id.contract_item_nick);
        vAddName.setText(R.string.contract_list_add_hand_new);
        vAddName.setTextColor(getResources().getColor(R.color.common_blue));
        vAddIcon.setImageResource(R.drawable.icon_add_new);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(ContactListActivity.this, "Click_Telep_Add_CR", "添加家庭成员", 1);
                Utils.startActivityForResult(ContactListActivity.this, AddContactActivity.class,
                        20002);
            }
        });
        lvContact.addHeaderView(view);

    }

    /**
     * The click calls show on titlePopup, so initPopWindow must have built the popup first.
     */
    private void initTopBar() {
        TextView vRight = (TextView) findViewById(R.id.common_title).findViewById(R
                .id.title_text_right);
        vRight.setText(R.string.contract_list_add_empty);
        vRight.setBackgroundResource(R.drawable.icon_head_add_title);
        vRight.setVisibility(View.VISIBLE);
        vRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titlePopup.show(v);
            }
        });
    }

    /**
     * The right title button opens the call record screen; no result is expected.
     */
    private void initTopBarV2() {
        TextView vRight = (TextView) findViewById(R.id.common_title).findViewById(R.id.title_text_right);
        vRight.setText(R.string.contract_list_record);
        vRight.setVisibility(View.VISIBLE);
        vRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ContactListActivity.this, CallRecordMainActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The order in which the actions are added matches positions 0 and 1 in onItemOnClickListener.
     */
    private void initPopWindow() {
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titlePopup.setItemOnClickListener(onItemOnClickListener);
        titlePopup.addAction(new ActionItem(this, getString(R.string.contract_list_add_hand)));
        titlePopup.addAction(new ActionItem(this, getString(R.string.contract_list_add_contract)));
    }


    private void initData() {
        getDataFromNet();
    }

    /**
     * The adapter gets the list current at creation; later replacements of callRecordList are
     * passed in through setCallRecordList.
     */
    private void initAdapter() {
        adapter = new ContactAdapter(this, callRecordList);
        lvContact.setAdapter(adapter);
        lvContact.setOnItemClickListener(this);
        lvContact.setOnItemLongClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            default:
                break;

        }
    }

    /**
     * For contact rows the record is looked up with the row id, not the position, which counts the
     * header rows; the id is used as an index into the adapter. The detail screen's reply comes
     * back under request 20003.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.logError(TAG, "view position " + position + " id " + id);
        switch (position) {
            case 0: // header view
            case 1: // header view
            case 2: // header view
            case 3: // header view
            case 4: // header view
                break;
            default:
                toEditRecord = (CallRecord) adapter.getItem((int) id);
                Intent intent = new Intent(ContactListActivity.this, ContactDetailActivity.class);
                intent.putExtra("contract_detail", (Parcelable) toEditRecord);
                startActivityForResult(intent, 20003);
                break;
        }

    }

    /**
     * Returning false for header rows lets the long press go on as a normal press; returning true
     * for contact rows consumes it after opening the delete prompt.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.logError(TAG, "onItemLongClick  position " + position + " id " + id);
        switch (position) {
            case 0: // header view
            case 1: // header view
            case 2: // header view
            case 3: // header view
            case 4: // header view
                return false;
            default:
                deleteContract(view, (CallRecord) adapter.getItem((int) id));
                return true;
        }
    }

    /**
     * On confirm it sends a one-element list with Action.DELETE at once, and a successful reply
     * reloads the list. The local list is separate from the deleteList field, so the queue that
     * saveData sends is untouched.
     */
    private void deleteContract(View view, CallRecord callRecord) {
        LogUtil.logError(TAG, "to delete item");
        DialogUtil.showButtonsDialog(this,
                getString(R.string.contract_detail_delete),
                getResources().getString(R.string.contract_common_btn_ok),
                getResources().getString(R.string.contract_common_btn_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatService.onEvent(ContactListActivity.this, "Click_Telephone_Delete_CR", "删除联系人", 1);
                        List<CallRecord> deleteList = new ArrayList<>();
                        deleteList.add(callRecord);
                        updateToServer(Action.DELETE, deleteList);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.logError(TAG, "to delete item cancel");
                    }
                });
    }

    /**
     * Replaces the shared list with the database contents but does not pass it to the adapter.
     */
    private void getDataFromDB() {
        callRecordList = (ArrayList<CallRecord>) ContactDao.queryAll();
    }

    /**
     * Only RESULT_OK results with data are merged; apart from 20005, a canceled result is ignored.
     * hasDeleteItem is recomputed first, so deletes still queued stay flagged for saveData.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Recomputed on every result, so deletes still queued stay flagged for saveData().
        hasDeleteItem = !CollectionUtil.isEmpty(deleteList);
        if (resultCode == RESULT_OK) {
            List<CallRecord> temps = new ArrayList<>();
            if (data != null) {
                // Records that the child screen returns under "add_list"; each request code below
                // interprets them differently.
                temps = (ArrayList<CallRecord>) data.getSerializableExtra("add_list");

                // Add results reload from the server only when is_add is true; their records are
                // not merged locally.
                if (requestCode == 20001 || requestCode == 20002) {
                    isAdd = data.getBooleanExtra("is_add", false);
                    if (isAdd) {
                        getDataFromNet();
                    }
                } else {
                    // A deleted or changed detail result reloads and returns. Otherwise the edited
                    // record is dropped, the update queue is replaced by the returned records, and
                    // the records are merged at the end of the method.
                    if (requestCode == 20003) {
                        isAdd = false;
                        isChanged = data.getBooleanExtra("is_changed", false);
                        isDeleted = data.getBooleanExtra("is_deleted", false);
                        if (isDeleted || isChanged) {
                            getDataFromNet();
                            return;
                        }
                        callRecordList.remove(toEditRecord);
                        updateRecordList = temps;
                    } else if (requestCode == 20005) {
                        if (conflictList != null) {
                            if (deleteList == null) {
                                deleteList = new ArrayList<>();
                            }
                            deleteList.addAll(getDeleteList(conflictList, temps));
                            if (deleteList != null && deleteList.size() > 0) {
                                hasDeleteItem = true;
                            }
                        }
                        temps = (ArrayList<CallRecord>) DataUtils.deleteSelf(temps);
                        isChanged = data.getBooleanExtra("is_changed", false);
                        callRecordList.removeAll(conflictList); // for update to server
                        temps.removeAll(callRecordList); // for update to server
                        updateRecordList.addAll(temps); // for update to server

                    } else if (requestCode == 20004) {
                        isAdd = false;
                        isChanged = data.getBooleanExtra("is_changed", false);
                        if (isChanged) {
                            getDataFromNet();
                            return;
                        }
                        CallRecord selfRecord = temps.remove(0);
                        if (isChanged) {
                            isUpdateSelfInfo = true;
                            if (selfRecord != null && !TextUtils.isEmpty(selfRecord.getName())) {
                                selfInfo = selfRecord;
                                saveNameDB(selfInfo.getName());
                            }
                        }
                    }
                    // The shared list is copied into a new ArrayList before the returned records
                    // are added, and the adapter gets the new list.
                    callRecordList = new ArrayList<>(callRecordList);
                    callRecordList.addAll(temps);
                    // checkName ends either in the warning dialog or directly in saveData.
                    if (isChanged) {
                        checkName();
                    }
                    adapter.setCallRecordList(callRecordList);
                }
            } else {
                LogUtil.logError(TAG, "data = null ");
            }
        } else {
            // Canceling the conflict editor recomputes the conflicts from the current list, so the
            // warning appears again while any remain.
            if (requestCode == 20005) {
                checkName();
            }
        }
    }

    private void updateDB(List<CallRecord> temps) {
        ContactDao.insert(temps);
    }

    /**
     * The self entry is checked with the contacts so the user's own name counts in conflicts. With
     * 3 contacts, 4 records are checked; if 2 conflicts come back, a "Count 2" toast and the
     * warning dialog appear and nothing is saved yet.
     */
    private void checkName() {
        List<CallRecord> callRecordArrayList = new ArrayList<>(callRecordList);
        callRecordArrayList.add(selfInfo);
        conflictList = CheckNameUtil.checkNameList(callRecordArrayList);
        int warningSize = conflictList.size();
        if (warningSize > 0) {
            LogUtil.logError(TAG, "Count : " + warningSize);
            ToastUtil.showToast(this, "Count " + warningSize);
            showWarningDialog(this, conflictList);
        } else {
            saveData();
        }
    }

    /**
     * The count goes into the warning text. "Set" opens the editor with the conflicts and to_edit
     * true under request 20005; "ignore" saves as it is.
     */
    private void showWarningDialog(final Context context, final List<CallRecord> conflictList) {
        int num = conflictList.size();
        String message = String.format(context.getString(R.string.contract_import_warning), num);
        String negativeText = context.getString(R.string.contract_import_ignore);
        DialogUtil.showButtonsDialog(context, message,
                context.getString(R.string.contract_import_to_set), negativeText,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ContactListActivity.this, EditContactListActivity.class);
                        intent.putExtra("contract_list", (Serializable) conflictList);
                        intent.putExtra("to_edit", true);
                        startActivityForResult(intent, 20005);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveData();
                    }
                });
    }

    /**
     * Sends adds first (only when isAdd), then, when isChanged, updates, deletes and the self
     * name. Each send converts its records to Contact objects before the queues are cleared below,
     * and each success triggers its own reload.
     */
    private void saveData() {
        if (isAdd && !CollectionUtil.isEmpty(addRecordList)) {
            addToServer(addRecordList);
        }
        if (isChanged) {
            if (!CollectionUtil.isEmpty(updateRecordList)) {
                updateToServer(Action.UPDATE, updateRecordList);
            }
            if (hasDeleteItem && !CollectionUtil.isEmpty(deleteList)) {
                updateToServer(Action.DELETE, deleteList);
            }
            if (isUpdateSelfInfo) {
                updateNameToServer(selfInfo.getName());
            }
        }
        // Every queue is emptied and every flag returns to its default even when nothing was sent.
        updateRecordList.clear();
        addRecordList.clear();
        deleteList.clear();
        isAdd = false;
        isChanged = true;
        hasDeleteItem = false;
        isUpdateSelfInfo = false;
    }

    /**
     * Logs the list size before and after the database insert.
     */
    private void saveToDB(List<CallRecord> newList) {
        LogUtil.logError(TAG, "insert start size : " + newList.size());
        ContactDao.insert(newList);
        LogUtil.logError(TAG, "insert end size : " + newList.size());
    }

    /**
     * On success it toasts and reloads from the server; on failure it only shows the error text.
     */
    private void addToServer(List<CallRecord> newList) {
        List<Contact> updateContracts = new ArrayList<>();
        updateContracts = ClassAdapter.adapterContactList(newList);
        new ContactOperation().contractImport(updateContracts, new ContactOperation.IResult() {
            @Override
            public void success(ContactResponse contractResData) {
                ToastUtil.showToast(getResources().getString(R.string.phone_contract_update_success));
                getDataFromNet();
            }

            @Override
            public void failure(String errorDesc) {
                ToastUtil.showToast(errorDesc);
            }
        });
    }

    /**
     * UPDATE and DELETE pick the success toast; any other action gets no toast. Every success
     * reloads from the server.
     */
    private void updateToServer(String action, List<CallRecord> records) {
        List<Contact> updateContracts = new ArrayList<>();
        updateContracts = ClassAdapter.adapterContactList(records);
        new ContactOperation().contractUpdate(action, updateContracts, new ContactOperation.IResult() {
            @Override
            public void success(ContactResponse contractResData) {
                if (action.equals(Action.UPDATE)) {
                    ToastUtil.showToast(getResources().getString(R.string.phone_contract_update_success));
                } else if (action.equals(Action.DELETE)) {
                    ToastUtil.showToast(getResources().getString(R.string.phone_contract_delete_success));
                }
                getDataFromNet();
            }

            @Override
            public void failure(String errorDesc) {
                ToastUtil.showToast(errorDesc);
            }
        });
    }

    /**
     * A null response, or an unbound account, leaves the list and headers as they are. A failure
     * toasts, hides the list behind the network hint and clears getDataFromNetSuccess.
     */
    private void getDataFromNet() {
        new ContactOperation().contractGet(new ContactOperation.IResult() {
            @Override
            public void success(ContactResponse responseBase) {
                if (responseBase != null) {
                    LogUtil.logError(TAG, "responseBase " + responseBase.toString());
                    // Responses are applied only while bound. The header views are created here
                    // if the account was not bound when the screen was opened.
                    if (PhoneAccount.getInstance().isBind()) {
                        selfInfo = setContactList(responseBase);
                        adapter.setCallRecordList(callRecordList);
                        // vSelfName serves as the marker for all three header groups, because they
                        // are always created together.
                        if (vSelfName == null) {
                            initBoxView();
                            initSelfView();
                            initAddView();
                        }
                        vSelfName.setText(PhoneAccount.getInstance().getNickName());
                        vMyBoxName.setText(PhoneAccount.getInstance().getNickName() + defaultName);
                        setHeadIcon(mContext,
                                PhoneAccount.getInstance().getNickName(), vSelfHead);
                        LogUtil.logError(TAG, "responseBase " + responseBase.data.toString());
                        showListView(true);
                    }
                }
            }

            @Override
            public void failure(String errorDesc) {
                LogUtil.logError(TAG, "contractGet failure" + errorDesc);
                ToastUtil.showToast(getResources().getString(R.string.phone_contract_synchronized_failed));
                showListView(false);
                getDataFromNetSuccess = false;
            }
        });
    }

    /**
     * Takes the server list as the shared contact list and returns the user's own entry: it is
     * split out into PhoneAccount and removed, so it never appears as a contact row.
     */
    static CallRecord setContactList(ContactResponse responseBase) {
        // Parses the string form of the response data, and the new list replaces the static field;
        // callers must pass it to the adapter, as getDataFromNet does.
        callRecordList = (ArrayList<CallRecord>) ClassAdapter.adapterCallRecordList(ClassAdapter.getData(responseBase.data.toString()));
        CallRecord selfInfo = DataUtils.getSelf(callRecordList);
        PhoneAccount.getInstance().setPhoneAccountInfo(selfInfo);
        callRecordList.remove(selfInfo);
        getDataFromNetSuccess = true;
        return selfInfo;
    }

    /**
     * Compares conflict entries (local) with the editor's returned list (net). Entries without a
     * netId are unsent adds, matched by phone: a missing match leaves the add queue, and a renamed
     * match replaces it. Entries with a netId go to the returned delete list when no returned
     * entry has that netId.
     */
    private List<CallRecord> getDeleteList(List<CallRecord> localList, List<CallRecord> netList) {
        List<CallRecord> deleteList = new ArrayList<>();
        for (CallRecord local : localList) {
            String netId = local.getNetId();
            if (TextUtils.isEmpty(netId)) {
                boolean isAddNewDeleted = true;
                for (CallRecord net : netList) {
                    String netIdNet = net.getNetId();
                    if (TextUtils.isEmpty(netIdNet) && local.getPhone().equals(net.getPhone())) {
                        isAddNewDeleted = false;
                        if (!local.getName().equals(net.getName())) {
                            // Example: local "old" with phone P and no netId, and net "new" with
                            // phone P and no netId: "new" replaces "old" in addRecordList, joins
                            // callRecordList and leaves netList. The break right after means the
                            // loop never goes on over the changed netList.
                            netList.remove(net); // 服务器列表删除该条本地存储的信息
                            addRecordList.remove(local); // 新增也应该去掉该联系人的信息
                            addRecordList.add(net); // 新增的联系人信息修改为编辑后的联系人
                            callRecordList.add(net); // 本地列表增加编辑后的电话信息

                        }
                        break;
                    }
                }
                if (isAddNewDeleted) {
                    addRecordList.remove(local);
                }
            } else {
                boolean isDeleted = true;

                for (CallRecord net : netList) {
                    String netIdNet = net.getNetId();
                    if (!TextUtils.isEmpty(netIdNet) && netId.equals(netIdNet)) {
                        isDeleted = false;
                        break;
                    }
                }
                // Example: local with netId "7" when no returned entry has netId "7": it is
                // returned for deletion from the server.
                if (isDeleted) {
                    deleteList.add(local);
                }
            }
        }
        return deleteList;
    }

    /**
     * True only for a non-empty name.
     */
    private boolean checkName(String name) {
        boolean isChecked = false;
        if (!TextUtils.isEmpty(name)) {
            isChecked = true;
        }
        return isChecked;
    }

    /**
     * Sends the name to the server; only on success is it stored locally and the box label
     * refreshed.
     */
    private void activeAccount(final String name) {
        new ContactOperation().active(name, new ContactOperation.IActiveResult() {
            @Override
            public void success(ResponseBase responseBase) {
                saveNameDB(name);
                vMyBoxName.setText(selfInfo.getName() + defaultName);
            }

            @Override
            public void failure(String errorDesc) {
                ToastUtil.showToast(errorDesc);
            }
        });
    }

    /**
     * An empty name shows a tip and nothing is sent.
     */
    private void updateNameToServer(String name) {
        if (checkName(name)) {
            activeAccount(name);
        } else {
            ToastUtil.showToast(getResources().getString(R.string.contract_edit_name_null_tips));
        }
    }

    /**
     * Stores the nickname, marks the account bound and posts the "update_communicate" event with
     * "bind". The label is built from selfInfo's name, not from newName, and needs the header rows
     * to exist.
     */
    private void saveNameDB(String newName) {
        PhoneAccount.getInstance().setNickName(newName);
        PhoneAccount.getInstance().setBind(true);
        UIUtil.postEvent("update_communicate", "bind");
        vMyBoxName.setText(selfInfo.getName() + defaultName);
    }

    /**
     * Undoes what onCreate registered: the RxBus subscription, the overlay window view and the
     * night-mode listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        if (mDialogText != null) {
            mWindowManager.removeViewImmediate(mDialogText);
        }
        NightModeController.getInstance().removeStateListener(stateListener);
    }

    /**
     * The title back button, like the system back key, leaves through toMainActivity.
     */
    @Override
    public View.OnClickListener getBackListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toMainActivity();
            }
        };
    }

    /**
     * Finishes this screen and starts the main activity without keeping this screen in the back
     * stack.
     */
    private void toMainActivity() {
        finish();
        ActivityUtil.startMainActivity(this, false);
    }

    @Override
    public void onBackPressed() {
        toMainActivity();
    }


    /**
     * Action strings for contractUpdate; UPDATE and DELETE also pick the success toast in
     * updateToServer.
     */
    public static class Action {
        public static final String ADD = "add";
        public static final String UPDATE = "update";
        public static final String DELETE = "delete";
    }

    /**
     * Any post under the tag "update_contact_from_net" reloads the list on the main thread; it is
     * delivered only while the RxBus registration from onCreate is active.
     */
    @Subscribe(tags = {
            @Tag("update_contact_from_net")
    }, thread = EventThread.MAIN_THREAD)
    public void updteContactList(String temp) {
        LogUtil.logError(TAG, "UPDATE_CONTACT_FROM_NET");
        getDataFromNet();
    }

    /**
     * Returns the last state the night-mode listener reported; it is false until the listener
     * first fires.
     */
    private boolean isNightState() {
        return isOnNightState;
    }
}
