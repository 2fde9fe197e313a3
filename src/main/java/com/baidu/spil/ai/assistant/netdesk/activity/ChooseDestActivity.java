/*
 * Lets the user browse cloud-disk folders and pick one as the destination for an audio import or a
 * file move. The `to_move` intent flag chooses the mode, and the lists to act on come from static
 * fields of other screens, not from the intent. Each folder visit goes through loadFiles, which
 * fetches a listing and records the folder in dirStack and the listing in historyStack. The back
 * key and the title back button pop both stacks to return to the parent folder. The confirm
 * buttons run moveFiles or importAudio2 against destBean, and the create-new buttons open
 * CreateNewActivity and pass its OK result back to the caller.
 */
package com.baidu.spil.ai.assistant.netdesk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactOperation;
import com.baidu.speech.spil.sdk.comm.contact.utils.BtnUtils;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.netdesk.NDUtils;
import com.baidu.spil.ai.assistant.netdesk.adapter.AudioListAdapter;
import com.baidu.spil.ai.assistant.netdesk.bean.FileDetailBean;
import com.baidu.spil.ai.assistant.netdesk.bean.FileImportBean;
import com.baidu.spil.ai.assistant.netdesk.fragment.NetDeskFragment;
import com.baidu.spil.ai.assistant.netdesk.net.GetDeskListResponse;
import com.baidu.spil.ai.assistant.netdesk.net.NetDeskBaseResponse;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LoadingHelper;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.view.HintView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Serves as the item-click listener for the folder list and as the click listener for the two
 * confirm buttons and the two create-new buttons.
 */
public class ChooseDestActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = ChooseDestActivity.class.getSimpleName();

    private ListView fileList;
    private AudioListAdapter adapter;
    private TextView pathTips;
    private TextView noDataTips;
    private View noListPart;
    private View headView;

    /**
     * Replaced by each successful listing. The adapter is built on the initial empty list and
     * later receives new lists through setItems in showFiles.
     */
    public ArrayList<FileDetailBean> fileItemList = new ArrayList<>();

    /**
     * Overwritten in initData with AddResourceActivity.bigDataToAdd. It is copied to
     * bigDataToImport before CreateNewActivity is started, so that screen can read it.
     */
    private ArrayList<FileImportBean> importList = new ArrayList<>();
    public static ArrayList<FileImportBean> bigDataToImport;
    /**
     * Holds one listing per folder shown, newest on top. goBack needs two entries: it drops the
     * current listing and redisplays the one beneath it.
     */
    private Stack<ArrayList<FileDetailBean>> historyStack = new Stack<>();

    public final String DEFAULT_PATH = "/";

    private View content;
    private HintView hintView;
    private View listPart;

    private View addToBox;
    private View addToBox2;
    private View addToNew;
    private View addToNew2;

    /**
     * The folder a confirm would target. It starts as the root bean, is replaced when a folder is
     * tapped, and is restored from dirStack on back. Its files hold the latest listing, which the
     * name-conflict checks in onClick use.
     */
    private FileDetailBean destBean;
    private String destId;

    private View bottomPart;

    /**
     * Files being moved, taken from NetDeskFragment.bigDataToMove. Folder taps check against it,
     * and it is sent as-is to moveFiles.
     */
    private ArrayList<FileDetailBean> moveList = new ArrayList<>();
    private boolean toMove = false;
    /**
     * Starts at -1, the same id initData loads for the root listing. It is updated on each folder
     * tap, and the retry listener reloads it.
     */
    private String currentId = "-1";

    private String parentId = "-1";

    public FileDetailBean getDestBean() {
        return destBean;
    }

    public void setDestBean(FileDetailBean n) {
        this.destBean = n;
    }

    TextView vCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_netdesk_choose_dest);

        setTitleText(R.string.choose_dest_title);
        initViews();
        initData();
    }

    /**
     * Shows the right-hand title text, styled small, which setCountText fills with the number of
     * items being imported or moved.
     */
    private void initTitleCount() {
        View title = findViewById(R.id.common_title);
        vCount = (TextView)title.findViewById(R.id.title_text_right);
        vCount.setVisibility(View.VISIBLE);
        vCount.setTextSize(12);
        vCount.setTextColor(getResources().getColor(R.color.nd_title_count));
    }

    /**
     * Formats the nd_count resource with the count. For example, a count of 3 is substituted into
     * that template's integer placeholder.
     */
    private void setCountText(int count) {
        String text = String.format(getString(R.string.nd_count) , count);
        vCount.setText(text);
    }

    /**
     * bindButtons runs after initHint, so its assignment of bottomPart to bottom_part_2 is the one
     * that stays.
     */
    private void initViews() {
        initList();
        initTitleCount();
        initHint();
        bindButtons();
    }

    private void bindButtons() {
        bottomPart = findViewById(R.id.bottom_part_2);

        addToBox = findViewById(R.id.add_to_box);
        addToBox2 = findViewById(R.id.add_to_box_2);
        addToNew = findViewById(R.id.add_to_new);
        addToNew2 = findViewById(R.id.add_to_new_2);

        addToBox.setOnClickListener(this);
        addToBox2.setOnClickListener(this);

        addToNew.setOnClickListener(this);
        addToNew2.setOnClickListener(this);
    }

    private void initData() {
        destBean = new FileDetailBean();
        destBean.setPath(DEFAULT_PATH);

        // The root bean is pushed before the first load. On that load's success, dirStack.peek()
        // already equals destBean, so the root is not pushed twice.
        dirStack.push(destBean);
        Intent intent = getIntent();
        try {
            if (intent != null) {
                // Both lists are read from static fields regardless of the intent's extras. Only
                // the mode flag comes from the intent.
                importList = AddResourceActivity.bigDataToAdd;
                moveList = NetDeskFragment.bigDataToMove;
                toMove = intent.getBooleanExtra("to_move", false);

            }

            adapter = new AudioListAdapter(this, fileItemList);
            fileList.setAdapter(adapter);
            // Gives the adapter the files being moved. An empty list in import mode leaves no
            // candidates.
            adapter.setCandidateItems(moveList);

            if (toMove) {
                adapter.setReadOnly(true);
                setCountText(NDUtils.countFiles(moveList));
                // Only the first create-new button is hidden in move mode. The second keeps
                // whatever visibility the layout gives it.
                addToNew.setVisibility(View.GONE);
            }
            else {
                setCountText(NDUtils.countImportFiles(importList));
                adapter.setDimmed(true);
                adapter.setUseV2Layout(true);
                adapter.notifyDataSetChanged();
            }

            // parentId is still -1 here, so the first request lists the root.
            loadFiles(parentId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initList() {
        fileList = (ListView) findViewById(R.id.file_list);
        fileList.setOnItemClickListener(this);

        pathTips = (TextView) findViewById(R.id.name_tips);
        noDataTips = (TextView) findViewById(R.id.no_date_tips);

        setPathTips(DEFAULT_PATH);

        // The header takes list position 0, which is why onItemClick skips position 0 and reads
        // adapter items at position - 1.
        headView = getLayoutInflater().inflate(R.layout.nd_video_list_head_dest_item, null);

        fileList.addHeaderView(headView);
    }

    private void initHint() {
        content = findViewById(R.id.content);
        listPart = findViewById(R.id.list_part);
        noListPart = findViewById(R.id.no_list_part);
        // bindButtons later reassigns bottomPart to bottom_part_2, which replaces this value.
        bottomPart = findViewById(R.id.no_list_part); // 和 noListPart 是相同的view

        hintView = (HintView) findViewById(R.id.hint_view);
        listPart = findViewById(R.id.list_part);
        // Wires the hint's retry to listener. The connectivity check below then decides whether
        // the content or the hint is shown first.
        hintView.showNetworkError(this, listener);

        if (!NetworkUtils.isConnected()) {
            setContentVisible(false);
        } else {
            setContentVisible(true);
        }
    }

    private void setContentVisible(boolean visible) {
        if (visible) {
            content.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The false branch shows the empty-folder part and the bottom buttons but leaves hintView's
     * visibility unchanged.
     */
    private void setListVisible(boolean visible) {
        if (visible) {
            content.setVisibility(View.VISIBLE);
            noListPart.setVisibility(View.GONE);
            listPart.setVisibility(View.VISIBLE);
            bottomPart.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            noListPart.setVisibility(View.VISIBLE);
            bottomPart.setVisibility(View.VISIBLE);
            listPart.setVisibility(View.GONE);
        }
    }

    /**
     * The retry handler does nothing while offline. When connected, it reloads the folder last
     * opened, not always the root.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (NetworkUtils.isConnected()) {
                loadFiles(currentId);
            }
        }
    };

    /**
     * Lets hideLoading skip LoadingHelper when no loading indicator is showing.
     */
    private boolean loading = false;

    /**
     * Nothing here changes it, so every listing request asks for page 1 only.
     */
    private long pageIndex = 1;

    /**
     * Fetches one folder's listing asynchronously. On success it updates destBean's files,
     * dirStack and historyStack and shows either the list or the empty state. On a non-zero code
     * or a failure it switches to the network-error hint.
     */
    private void loadFiles(String parent) {
        showLoading();

        ContactOperation contactOperation = new ContactOperation();
        contactOperation.getAudioWithList(parent, pageIndex, new ContactOperation.IDeskResult() {
            @Override
            public void success(NetDeskBaseResponse result) {
                LogUtil.debug(TAG, "getNetDeskList" + result.getData());

                hideLoading();

                if (result.code == 0) {
                    // 显示 文件列表
                    Gson gson = new Gson();
                    // The response data is a JSON string parsed into the listing result. Its files
                    // field becomes the new listing.
                    GetDeskListResponse.Result listResult = gson.fromJson(result.getData(), GetDeskListResponse.Result.class);

                    ArrayList<FileDetailBean> fileItems = listResult.files;
                    LogUtil.info(TAG, "fileItems :" + fileItems.size());

                    fileItemList = fileItems;
                    destBean.setFiles(fileItemList);
                    // destBean was already set by onItemClick before the request, so a successful
                    // load of a new folder pushes it here. A reload of the same folder does not
                    // push it again.
                    if (dirStack.peek() != destBean) {
                        dirStack.push(destBean);
                    }

                    if (fileItemList.size() > 0) {
                        setListVisible(true);
                        showFiles(fileItemList);
                        noDataTips.setVisibility(View.GONE);
                    } else {
                        // showFiles is skipped for an empty folder, so the empty listing is pushed
                        // here to keep historyStack in step with dirStack for back navigation.
                        historyStack.push(fileItemList);
                        noDataTips.setVisibility(View.VISIBLE);
                        setListVisible(false);
                    }

                } else {
                    // A response with a non-zero code is treated like a network failure and shows
                    // the hint view instead of the content.
                    setContentVisible(false);
                }
            }

            @Override
            public void failure(String msg) {
                hideLoading();
                LogUtil.debug(TAG, "getNetDeskList " + msg);
                setContentVisible(false);
            }

            @Override
            public void failure(NetDeskBaseResponse result) {
                hideLoading();
                setContentVisible(false);
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.info(TAG, "view position " + position + " id " + id);
        switch (position) {
            case 0:
                // 头部布局
                break;
            default:
                // list item
                FileDetailBean fdb = (FileDetailBean) adapter.getItem(position - 1);
                if (fdb.getIsDir() == 1) {
                    if (toMove) {
                        // 移动的时候，不能移动到自己及子目录
                        String myId = fdb.getId();
                        // In move mode, a tapped folder whose id matches a file being moved is
                        // refused, so a folder cannot be moved into itself. Only direct id matches
                        // are checked.
                        if (isInMoveList(myId)) {
                            ToastUtil.showText("请选择合适的目的位置");
                            return;
                        }
                    }

                    // destBean and currentId change before the load completes. If the load fails,
                    // they still point at the tapped folder.
                    destBean = fdb;

                    currentId = fdb.getId();
                    loadFiles(currentId);

                    setTitleText(fdb.getServerFileName());
                } else {
                    // 暂未实现其他文件类型的点击
                    LogUtil.info(TAG, "view position ");
                }
                break;
        }
    }

    // 移动的时候，不能移动到自己及子目录
    private boolean isInMoveList(String targetId) {

        // Linear scan comparing ids with equals. It returns true on the first match and false for
        // an empty moveList.
        for(FileDetailBean one : moveList) {
            String id = one.getId();
            if (id.equals(targetId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Displays a listing and pushes it onto historyStack. The path tip comes from the first file's
     * parent path. For example, "/music/a.mp3" gives "/music/", and "/a.mp3" gives "/", which
     * setPathTips shows as the fixed root label.
     */
    private void showFiles(ArrayList<FileDetailBean> fileList) {
        setListVisible(true);
        noDataTips.setVisibility(View.GONE);
        adapter.setItems(fileList);

        historyStack.push(fileList);

        if (!fileList.isEmpty()) {
            FileDetailBean fdb = fileList.get(0);
            String pathName = fdb.getPath();
            pathName = pathName.substring(0, pathName.lastIndexOf('/') + 1);
            setPathTips(pathName);
        }
    }

    private void setPathTips(String pathTipsName) {
        // Only the exact root path "/" is replaced with the fixed cloud-disk label. Any other path
        // is shown as-is inside the nd_path_tips template.
        if(pathTipsName.equals(DEFAULT_PATH)) {
            pathTipsName = "度小云-我的云盘";
        }

        String text = String.format(getString(R.string.nd_path_tips), pathTipsName);
        pathTips.setText(text);
    }

    /**
     * A back press first restores the previous destination. It consumes the key only when there is
     * a listing to return to; otherwise default handling closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // popDir runs before the history check, so destBean already points at the parent when
            // goBack redisplays its listing.
            popDir();

            if (historyStack.size() >= 2) {
                goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private Stack<FileDetailBean> dirStack = new Stack<>();
    /**
     * Drops the current folder and makes the new top the destination. If the stack becomes empty,
     * destBean keeps its previous value.
     */
    private void popDir() {
        dirStack.pop();
        if (!dirStack.empty()) {
            destBean = dirStack.peek();
        }
    }

    @Override
    public View.OnClickListener getBackListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popDir();

                if (historyStack.size() >= 2) {
                    goBack();
                } else {
                    finish();
                }
            }
        };
    }

    /**
     * The first pop discards the current listing. The second removes the parent listing, and
     * showFiles pushes it back, so the stack shrinks by one in total.
     */
    private void goBack() {
        historyStack.pop();

        ArrayList<FileDetailBean> fileList = historyStack.pop();

        showFiles(fileList);

        FileDetailBean fdb = fileList.get(0);
        String name = fdb.getPath();
        // The title is the parent folder name from the first file's path. For "/music/rock/a.mp3",
        // this gives "/music/rock" and then "rock". For "/a.mp3", the string is empty and the
        // default title is used.
        String topTitle = name.substring(0, name.lastIndexOf('/'));
        if (TextUtils.isEmpty(topTitle) || topTitle.equals(DEFAULT_PATH)) {
            setTitleText(R.string.choose_dest_title);
        } else {
            int pos = topTitle.lastIndexOf('/');
            topTitle = topTitle.substring(pos + 1);
            setTitleText(topTitle);
        }

    }

    // audio to add
    private void importAudio2() {
        // Imports importList into destBean. On success, the activity returns RESULT_OK with the
        // imported-file count and closes. On failure, it re-enables the buttons and stays open.
        showLoading();
        ContactOperation contactOperation = new ContactOperation();

        contactOperation.importAudio(importList, destBean, new ContactOperation.IDeskResult() {
            @Override
            public void success(NetDeskBaseResponse result) {
                LogUtil.info(TAG, " importAudio " + result.toString());
                hideLoading();

                Intent intent = new Intent();
                // The caller receives the counted import files under "count", the same count shown
                // in the title.
                intent.putExtra("count", NDUtils.countImportFiles(importList));
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void failure(NetDeskBaseResponse result) {
                hideLoading();
                // Both button pairs are re-enabled. Only code -4 also shows the
                // nd_add_over_tips dialog, whose buttons do nothing beyond the dialog itself.
                setAddEnabled(true);
                setNewEnabled(true);
                if (result.code == -4) {
                    DialogUtil.showConfirmDialog(ChooseDestActivity.this,
                            getResources().getString(R.string.nd_add_over_tips),
                            getString(R.string.common_ok),
                            null, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                }
            }

            @Override
            public void failure(String msg) {
                LogUtil.debug(TAG, "importAudio " + msg);
                ToastUtil.showText(msg);
                setAddEnabled(true);
                setNewEnabled(true);
                hideLoading();
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_to_box:
            case R.id.add_to_box_2:
                setAddEnabled(false);
                // 在此时处理移动
                if (toMove) {
                    destId = destBean.getId();
                    // The root bean is created without an id, so confirming at the root sends -1
                    // as the destination.
                    if (TextUtils.isEmpty(destId)) {
                        destId ="-1";
                    }

                    // Any moved file whose name matches an entry in the current listing sets the
                    // flag. The break exits only the inner loop, but once set the flag never
                    // resets, so the result holds.
                    boolean sameName = false;
                    ArrayList<FileDetailBean> files = destBean.getFiles();
                    for (FileDetailBean moveBean : moveList) {
                        for (FileDetailBean fdb : files) {
                            if (moveBean.getServerFileName().equals(fdb.getServerFileName())) {
                                sameName = true;
                                break;
                            }
                        }
                    }
                    if (sameName) {
                        DialogUtil.showConfirmDialog(this,
                                getString(R.string.nd_manage_move_conflict),
                                getString(R.string.common_ok),
                                getString(R.string.common_cancel),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        moveFiles(destId, moveList);
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Cancel re-enables only the confirm buttons. In move
                                        // mode, createNew was never disabled.
                                        setAddEnabled(true);
                                    }
                                });

                    } else {
                        moveFiles(destId, moveList);
                    }
                }
                else {
                    LogUtil.info(TAG, " to add  ");
                    setNewEnabled(false);
                    setAddEnabled(false);
                    // In import mode, a shared file name between the listing and the import list
                    // prompts the user before importing. Confirm and cancel are each logged as a
                    // statistics event.
                    boolean res = NDUtils.hasCommonFileName(destBean.getFiles(), importList);
                    if (res) {
                        DialogUtil.showConfirmDialog(this, getString(R.string.nd_add_has_selected_tips),
                                getString(R.string.common_ok),
                                getString(R.string.common_cancel),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        StatService.onEvent(ChooseDestActivity.this, "Click_ND_Add_Rep_ensure_CR", "确定", 1);
                                        importAudio2();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        StatService.onEvent(ChooseDestActivity.this, "Click_ND_Add_Rep_cancel_CR", "取消", 1);
                                        setAddEnabled(true);
                                        setNewEnabled(true);
                                    }
                                });
                    }
                    else {
                        importAudio2();
                    }
                }


                break;
            case R.id.add_to_new:
            case R.id.add_to_new_2:
                createNew();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the flag before showing, so the next hideLoading call actually dismisses the indicator.
     */
    private void showLoading() {
        loading = true;
        LoadingHelper.showLoading(this, R.drawable.progress_center_img,
                "正在处理", true);
    }

    private void hideLoading() {
        if (loading) {
            LoadingHelper.hideLoading(this);
            loading = false;
        }
    }

    /**
     * Toggles both confirm buttons together, since either one can start the same action.
     */
    private void setAddEnabled(boolean enabled) {
        BtnUtils.setBtnEnable(addToBox, enabled);
        BtnUtils.setBtnEnable(addToBox2, enabled);
    }

    private void setNewEnabled(boolean enabled) {
        BtnUtils.setBtnEnable(addToNew, enabled);
        BtnUtils.setBtnEnable(addToNew2, enabled);
    }

    /**
     * The import list and the current listing are passed through static fields, while the
     * destination folder is passed as a Parcelable extra. CreateNewActivity's result comes back
     * through onActivityResult.
     */
    private void createNew() {
        Intent intent = new Intent(this, CreateNewActivity.class);
        bigDataToImport = importList;
        NetDeskFragment.bigDataBrother = adapter.getItems();
        intent.putExtra("import_file_dest", (Parcelable) destBean);
        startActivityForResult(intent, REQ_CODE_CREATE_NEW);
    }

    /**
     * Request code that onActivityResult matches to identify the CreateNewActivity result.
     */
    private static final int REQ_CODE_CREATE_NEW = 8003;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK from CreateNewActivity is passed straight to this activity's caller with the same
        // data, and this screen closes. Any other result leaves the user here.
        if (resultCode == RESULT_OK && requestCode == REQ_CODE_CREATE_NEW) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Sends a "move" request for the given files to destId through NDUtils.manageFiles. On
     * success, it shows a toast, returns RESULT_OK with an empty intent, and closes.
     */
    private void moveFiles(String destId, List<FileDetailBean> moveBeanList) {

        NDUtils.manageFiles("move", destId, moveBeanList, new ContactOperation.IDeskResult() {
            @Override
            public void success(NetDeskBaseResponse result) {
                ToastUtil.showTextRes(R.string.manage_move_success);
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void failure(NetDeskBaseResponse result) {

            }

            @Override
            public void failure(String msg) {
                // Logs the failure text from resources rather than the message received, and
                // re-enables only the confirm buttons.
                LogUtil.debug(TAG, getString(R.string.manage_move_failure));
                setAddEnabled(true);
            }
        });
    }

}
