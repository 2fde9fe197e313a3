/*
 * Builds a ranked list of phone numbers from the device call log, lets the user add, batch-import
 * or edit contacts on top of it, and on confirm saves the list to ContactDao and to the server.
 * onCreate starts an asynchronous fetch of the server contact list, whose success callback sets
 * selfInfo and the account info, then reads the call log synchronously. getInfo collects rows,
 * getTop merges them by phone with a call count, sortList orders them by count, and updateName
 * fills in or normalises names. Confirming runs a name-conflict check first; conflicts go to
 * EditContactListActivity and come back through onActivityResult, which merges the returned
 * records and refreshes the adapter. Leaving by back, the title back button or after saving always
 * goes through toMainActivity.
 */
package com.baidu.speech.spil.sdk.comm.contact.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.speech.spil.sdk.comm.contact.adapter.ClassAdapter;
import com.baidu.speech.spil.sdk.comm.contact.adapter.ImportContactAdapter;
import com.baidu.speech.spil.sdk.comm.contact.bean.CallRecord;
import com.baidu.speech.spil.sdk.comm.contact.db.ContactDao;
import com.baidu.speech.spil.sdk.comm.contact.net.DataUtils;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactOperation;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactResponse;
import com.baidu.speech.spil.sdk.comm.contact.utils.InputUtils;
import com.baidu.speech.spil.sdk.comm.directive.PhoneNet;
import com.baidu.speech.spil.sdk.comm.utils.CheckNameUtil;
import com.baidu.speech.spil.sdk.comm.utils.Utils;
import com.baidu.speech.spil.sdk.comm.widget.BasePopupWindow;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.util.ActivityUtil;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.assistant.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImportContactActivity extends BaseActivity implements View.OnClickListener {

    public static final int RQ_CODE_CALL_LOG = 1000;
    public static final int RQ_CODE_CONTRACT = 1001;
    private static final String TAG = ImportContactActivity.class.getSimpleName();
    /**
     * Placeholder name that getName gives when a call-log number has no name in allContact.
     */
    private static final String NO_NAME = "没有备注名";
    public static final String CONTRACT_LIST = "contract_list";
    /**
     * Working list shown by the adapter and saved on confirm; it is either a fresh ArrayList from
     * sortList or a new empty one, so the add and remove calls in onActivityResult can change it
     * in place.
     */
    public List<CallRecord> callRecordListFinal;
    private ListView vContactList;
    private ImportContactAdapter importContactAdapter;
    private BasePopupWindow popupWindow;
    /**
     * Raw call-log rows collected by getInfo before merging; because it is a field, each getInfo
     * call appends to whatever earlier calls left.
     */
    private List<CallRecord> tmpRecord = new ArrayList<>();
    private ContentResolver resolver;
    /**
     * The user's own record, set only in the server fetch callback; checkName appends it to the
     * list checked for name conflicts.
     */
    private CallRecord selfInfo;
    private List<CallRecord> callRecordList;
    private TextView vTips;
    /**
     * Number-to-name lookup that getName uses for call-log rows that carry no cached name.
     */
    private Map<String, String> allContact = new HashMap<>();
    private List<CallRecord> conflictList;


    private void initPopupWindow() {
        popupWindow = new BasePopupWindow(this);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(LayoutInflater.from(this).inflate(R.layout.contract_popup_window, null));
        View view = popupWindow.getContentView();
        TextView vAdd = view.findViewById(R.id.dialog_add);
        TextView vImport = view.findViewById(R.id.dialog_import);
        TextView vCancel = view.findViewById(R.id.dialog_cancel);
        popupWindow.setOutsideTouchable(true);
        // Each option closes the popup before launching its screen; the results come back to
        // onActivityResult with request codes 20002 and 20001.
        vAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
                Utils.startActivityForResult(ImportContactActivity.this,
                    AddContactActivity.class, 20002);
            }
        });
        vImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
                Utils.startActivityForResult(ImportContactActivity.this,
                    AddContactBatchActivity.class, 20001);
            }
        });
        vCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    private void closePopupWindow() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_import);
        setTitleText(R.string.contract_import_title);
        initView();
        initTopBar();
        initPopupWindow();
        getDataFromNet();
        // The phone's call log, by the columns getInfo reads; none (no log) gives an empty list.
        resolver = getContentResolver();
        callRecordListFinal = getInfo(resolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER,
            CallLog.Calls.CACHED_MATCHED_NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE,
            CallLog.Calls.DURATION, CallLog.Calls.GEOCODED_LOCATION}, null, null, null));
        // getInfo returns null for a null cursor or a read error, so that case falls back to an
        // empty list; otherwise names are filled in before the adapter sees the list.
        callRecordListFinal = callRecordListFinal == null ? new ArrayList<CallRecord>() : updateName(callRecordListFinal);
        importContactAdapter = new ImportContactAdapter(this, callRecordListFinal);
        vContactList.setAdapter(importContactAdapter);
        setTipCount(callRecordListFinal.size());
    }

    private void initView() {
        vTips = findViewById(R.id.import_tips);
        vContactList = findViewById(R.id.contract_list);

        // Added as the list footer, so it sits after the last record, and tapping it opens the
        // add/import popup at the bottom of the screen.
        View header = getLayoutInflater().inflate(R.layout.layout_footer_add, null);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        vContactList.addFooterView(header);

    }

    private void initTopBar() {
        View topbar = findViewById(R.id.common_title);
        TextView btnFinish = (TextView) topbar.findViewById(R.id.title_text_right);
        btnFinish.setText(R.string.contract_import_ok);
        btnFinish.setVisibility(View.VISIBLE);
        btnFinish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkName();

            }
        });
    }

    private void checkName() {
        // Copies the list so that adding selfInfo for the check does not put the user's own record
        // into the list that gets saved.
        List<CallRecord> originUpload = new ArrayList<>(callRecordListFinal);
        originUpload.add(selfInfo);
        conflictList = CheckNameUtil.checkNameList(originUpload);
        int conflictCount = conflictList.size();

        if (conflictCount > 0) {
            LogUtil.log(TAG, "Count : " + conflictCount);
            ToastUtil.showToast(this, "Count " + conflictCount);
            // With conflicts, the user chooses between editing them and saving anyway; with none,
            // the list is saved and the activity closes at once.
            showWarningDialog(this, conflictList);
        } else {
            saveAndFinish();
        }
    }

    private void saveData() {
        // Takes the adapter's current list first, so the edits made in the list view are what get
        // stored locally and sent to the server.
        callRecordListFinal = importContactAdapter.getCallRecordList();
        saveToDB();
        saveToServer();
    }

    private void showWarningDialog(Context context, final List<CallRecord> conflictList) {
        int conflictCount = conflictList.size();
        // The warning string is a format whose single placeholder is filled with the conflict
        // count.
        String title = String.format(context.getString(R.string.contract_import_warning), conflictCount);
        String negative = context.getString(R.string.contract_import_ignore);
        DialogUtil.showButtonsDialog(context, title,
            context.getString(R.string.contract_import_to_set),
            negative,
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the conflicting records go to the editor; on return with request 20005,
                    // onActivityResult removes them from the working list and appends the edited
                    // ones.
                    Intent intent = new Intent(ImportContactActivity.this, EditContactListActivity.class);
                    intent.putExtra(CONTRACT_LIST, (Serializable) conflictList);
                    intent.putExtra("to_edit", true);
                    startActivityForResult(intent, 20005);
                }
            },
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveAndFinish();
                }
            }
        );
    }

    private void saveAndFinish() {
        saveData();
        toMainActivity();
        finish();
    }

    private void setTipCount(int count) {
        String text = String.format(getString(R.string.contract_import_tips), count);
        vTips.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    /**
     * Reads columns by position, so the indexes follow the projection order in onCreate: 0 number,
     * 1 matched number, 2 cached name, 3 type, 4 date, 5 duration, 6 geocoded location. It returns
     * the merged and sorted list, or null for a null cursor or a read error, and it closes any
     * non-null cursor in every case.
     */
    private List<CallRecord> getInfo(Cursor cursor) {
        if (cursor != null) {
            LogUtil.log(TAG, "cursor length is " + cursor.getCount());
            try {
                while (cursor.moveToNext()) {
                    CallRecord callRecord = new CallRecord();
                    callRecord.phone = cursor.getString(0);
                    callRecord.matchedNumber = cursor.getString(1);
                    callRecord.name = cursor.getString(2);
                    int typeId = cursor.getInt(3);
                    String type = getCallType(typeId);
                    callRecord.type = type;
                    callRecord.date = cursor.getLong(4);
                    callRecord.duration = cursor.getLong(5);
                    callRecord.location = cursor.getString(6);

                    tmpRecord.add(callRecord);
                    LogUtil.log(TAG, callRecord.toString());
                }

                return getTop(tmpRecord);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns the first count elements as a subList view of the same list, or the list itself when
     * it has no more than count elements.
     */
    private List<CallRecord> getTop(List<CallRecord> list, int count) {
        if (list.size() > count) {
            return list.subList(0, count);
        } else {
            return list;
        }
    }

    /**
     * Merges rows by phone. The map keeps the latest row seen for each number and carries the
     * running count forward, so rows A, B, A, A give the last A with count 3 and B with count 1,
     * which sortList then orders A before B.
     */
    private List<CallRecord> getTop(List<CallRecord> list) {
        Map<String, CallRecord> mapCall = new HashMap<>();
        for (CallRecord record : list) {

            CallRecord callRecord = mapCall.get(record.getPhone());
            if (callRecord != null) {
                record.setCount(callRecord.getCount() + 1L);
            } else {
                record.setCount(1L);
            }
            mapCall.put(record.getPhone(), record);
        }
        for (Map.Entry entry : mapCall.entrySet()) {
            LogUtil.log(TAG, "key : " + entry.getKey() + " value : " + ((CallRecord) entry.getValue()).count);
        }
        ArrayList<CallRecord> tmp = new ArrayList<>();
        tmp.addAll(mapCall.values());

        return sortList(tmp);
    }

    private List<CallRecord> sortList(ArrayList<CallRecord> list) {

        // A higher count sorts first (-1), a lower count sorts later (1), and equal counts compare
        // as 0.
        Collections.sort(list, new Comparator<CallRecord>() {
            @Override
            public int compare(CallRecord o1, CallRecord o2) {
                if (o1.equals(o2)) {
                    return 1;
                } else {
                    if (o1.getCount() >= o2.getCount()) {
                        if (o1.getCount() > o2.getCount()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    } else {
                        return 1;
                    }
                }
            }
        });

        int finalSize = list.size();

        LogUtil.log(TAG, "finalResult size " + finalSize);

        for (int i = 0; i < finalSize; i++) {
            CallRecord r = list.get(i);
            LogUtil.log(TAG, "key " + r.getPhone() + " count " + r.getCount() + "name " + r.getName());
        }
        return list;

    }

    /**
     * A row without a cached name gets one from getName by its phone, or NO_NAME when it is
     * unknown; every name is then passed through InputUtils.updateName. The list is changed in
     * place and returned.
     */
    private List<CallRecord> updateName(List<CallRecord> list) {
        for (CallRecord r : list) {
            if (TextUtils.isEmpty(r.getName())) {
                r.setName(InputUtils.updateName(getName(r.getPhone()).trim()));
            } else {
                r.setName(InputUtils.updateName(r.getName()));
            }
        }

        return list;
    }


    /**
     * Maps the call-log type to an incoming, outgoing or missed label; any other type leaves the
     * record's type null.
     */
    private String getCallType(int typeId) {
        switch (typeId) {
            case CallLog.Calls.INCOMING_TYPE:
                return "呼入";
            case CallLog.Calls.OUTGOING_TYPE:
                return "呼出";
            case CallLog.Calls.MISSED_TYPE:
                return "未接";
            default:
                return null;
        }
    }

    private String getName(String number) {
        String result;
        // A number missing from the map and a number mapped to an empty name both yield NO_NAME.
        if (allContact != null) {
            result = allContact.get(number);
            LogUtil.log(TAG, "null number " + number + " result " + result);
            if (TextUtils.isEmpty(result)) {
                result = NO_NAME;
            }
        } else {
            result = NO_NAME;
        }

        return result;
    }


    private void saveToDB() {
        LogUtil.log(TAG, "insert start size : " + callRecordListFinal.size());
        ContactDao.insert(callRecordListFinal);
        LogUtil.log(TAG, "insert end size : " + callRecordListFinal.size());
    }

    private void saveToServer() {
        // The result callback only shows a toast; a failure is neither retried nor undone in the
        // local database.
        PhoneNet.addToServer(callRecordListFinal, new ContactOperation.IResult() {
            @Override
            public void success(ContactResponse response) {
                ToastUtil.showToast("Success");
            }

            @Override
            public void failure(String errMsg) {
                ToastUtil.showToast(errMsg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log(TAG, " callRecordList size " + callRecordListFinal.size());
        // Any result other than RESULT_OK leaves the list untouched, and a missing intent counts
        // as an empty returned list.
        if (resultCode == RESULT_OK) {
            List<CallRecord> returnList = data != null ? (List<CallRecord>) data.getSerializableExtra("add_list") : Collections.<CallRecord>emptyList();
            returnList = DataUtils.deleteSelf(returnList);
            switch (requestCode) {

                case 20002:
                case 20001:
                    LogUtil.log(TAG, "requestCode" + requestCode);
                    break;
                // Removes the records sent to the editor before the edited ones are appended, so
                // an edited conflict replaces its old copy instead of appearing twice.
                case 20005:
                    callRecordListFinal.removeAll(conflictList);
                    break;
                default:
                    finish();
                    break;
            }
            LogUtil.log(TAG, "before add  callRecordList size " + callRecordListFinal.size());
            callRecordListFinal.addAll(returnList);
            LogUtil.log(TAG, "end callRecordList size " + callRecordListFinal.size());
            // The adapter gets the merged list, so the view shows added and edited records.
            importContactAdapter.setCallRecordList(callRecordListFinal);
            LogUtil.log(TAG, "end callRecordList size " + callRecordListFinal.size());
        }
    }

    @Override
    public OnClickListener getBackListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMainActivity();
            }
        };
    }

    private void toMainActivity() {
        finish();
        ActivityUtil.backToMain(this);
    }

    /**
     * Replaces the default back behaviour, so back goes through toMainActivity just like the title
     * back button.
     */
    @Override
    public void onBackPressed() {
        toMainActivity();
    }

    private void getDataFromNet() {
        ContactOperation operation = new ContactOperation();
        operation.contractGet(new ContactOperation.IResult() {
            @Override
            public void success(ContactResponse response) {
                if (response != null) {
                    LogUtil.log(TAG, "responseBase " + response.toString());
                    ToastUtil.showToast("Success");
                    // The parsed server list and selfInfo are only taken when the account is
                    // bound; otherwise selfInfo keeps its earlier value.
                    if (PhoneAccount.getInstance().isBind()) {
                        String s = response.data.toString();
                        // response.data is turned into text and parsed by ClassAdapter into call
                        // records; DataUtils.getSelf then chooses the record that is kept as
                        // selfInfo and stored on the PhoneAccount singleton.
                        callRecordList = (ArrayList<CallRecord>) ClassAdapter.adapterCallRecordList(ClassAdapter.getData(s));
                        selfInfo = DataUtils.getSelf(callRecordList);
                        PhoneAccount.getInstance().setPhoneAccountInfo(selfInfo);
                        LogUtil.log(TAG, "responseBase " + response.data.toString());
                    }
                }
            }

            @Override
            public void failure(String errMsg) {
                ToastUtil.showToast(errMsg);
            }
        });
    }

}
