/*
 * Shows a paged list of audio files and folders from a cloud drive, with pull-to-refresh, loading
 * of further pages on scroll, and a multi-select mode for rename, move and delete. loadFileList
 * fetches one page for currentFolderId and appends it to the static fileItemList, which the
 * adapter displays. Before a fresh load, callers run resetPaging and then loadFileList or reload,
 * because pageNumber, noMoreData and needReload decide which page is fetched and whether the list
 * is cleared first. The adapter's selection callback drives the select-mode UI: a top popup plus a
 * bottom sheet whose buttons launch rename or move activities or send a delete request.
 * onActivityResult, manageFiles and the RxBus refresh event each reset paging and reload
 * afterwards.
 */
package com.baidu.spil.ai.assistant.netdesk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactOperation;
import com.baidu.speech.spil.sdk.comm.contact.utils.NoDoubleClickListener;
import com.baidu.speech.spil.sdk.comm.utils.ScreenUtils;
import com.baidu.speech.spil.sdk.comm.widget.BasePopupWindow;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseFragment;
import com.baidu.spil.ai.assistant.netdesk.DeskConstant;
import com.baidu.spil.ai.assistant.netdesk.NDUtils;
import com.baidu.spil.ai.assistant.netdesk.activity.AddResourceActivity;
import com.baidu.spil.ai.assistant.netdesk.activity.ChooseDestActivity;
import com.baidu.spil.ai.assistant.netdesk.activity.CreateNewActivity;
import com.baidu.spil.ai.assistant.netdesk.activity.NetDeskMainActivity;
import com.baidu.spil.ai.assistant.netdesk.adapter.AudioListAdapter;
import com.baidu.spil.ai.assistant.netdesk.bean.FileDetailBean;
import com.baidu.spil.ai.assistant.netdesk.bean.NetDiskFileBean;
import com.baidu.spil.ai.assistant.netdesk.net.DeleteBean;
import com.baidu.spil.ai.assistant.netdesk.net.GetDeskListResponse;
import com.baidu.spil.ai.assistant.netdesk.net.GetNetDiskAudioListResponse;
import com.baidu.spil.ai.assistant.netdesk.net.MoveBean;
import com.baidu.spil.ai.assistant.netdesk.net.NetDeskBaseResponse;
import com.baidu.spil.ai.assistant.netdesk.net.RenameBean;
import com.baidu.spil.ai.assistant.netdesk.view.BottomDialog;
import com.baidu.spil.ai.assistant.netdesk.view.SuccessDialog;
import com.baidu.spil.ai.assistant.player.PlayController;
import com.baidu.spil.ai.assistant.player.state.PlayState;
import com.baidu.spil.ai.assistant.util.ActivityUtil;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.view.HintView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 网络云盘主页
 */
public class NetDeskFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        PlayController.PlayerListener {


    private static final String logTag = NetDeskFragment.class.getSimpleName();

    private TextView centerTitle;
    private ImageView rightIcon;
    private SwipyRefreshLayout swipeRefreshLayout;
    private HintView hintView;
    private View noListPart;
    private View listPart;
    private View headerView;
    private AudioListAdapter adapter;
    private View addButton;
    private TextView rightTitle;
    private BasePopupWindow topWindow;

    /**
     * Holder whose files loadNetDiskFiles fills from netDiskFileBeanList; openItem then opens it
     * with isDisk set to true.
     */
    final FileDetailBean diskFileItem = new FileDetailBean();
    /**
     * loadNetDiskFiles replaces this list with each response. When it is non-empty, loadFileList
     * keeps the list part visible even if fileItemList is empty.
     */
    public ArrayList<NetDiskFileBean> netDiskFileBeanList = new ArrayList<>();

    private TextView backText;
    private TextView selectAllText;
    private TextView countText;
    private BottomDialog bottomDialog;
    private View renameButton;
    private View moveButton;
    private View deleteButton;
    private View bottomLine1;
    /**
     * loadFileList pushes only when the stack is empty and otherwise overwrites the top, so each
     * load leaves fileItemList on top. It is cleared after an add, a move or a delete.
     */
    private Stack<ArrayList<FileDetailBean>> pathStack = new Stack<>();
    private ListView fileListView;
    /**
     * Static, so every instance of this fragment shares it. initAdapter hands it to a new adapter,
     * and loadFileList clears it when needReload is set and appends each page.
     */
    public static ArrayList<FileDetailBean> fileItemList = new ArrayList<>();
    /**
     * Set by startMove to the current selection just before ChooseDestActivity is started.
     */
    public static ArrayList<FileDetailBean> bigDataToMove;
    /**
     * Set by startRename to a copy of all adapter items just before CreateNewActivity is started.
     */
    public static ArrayList<FileDetailBean> bigDataBrother;
    private boolean inSelectMode = false;
    private boolean allSelected = false;
    /**
     * Page requested next. resetPaging sets it to DeskConstant.minCount, and each response whose
     * more flag is set adds one.
     */
    private long pageNumber = 1;
    /**
     * Passed to every list request. No code here reassigns it, so this fragment always lists this
     * one folder, and subfolders open in NetDeskMainActivity instead.
     */
    private String currentFolderId = "-1";
    /**
     * Set once a response reports no further pages. It blocks loads at the list bottom and any
     * further appending until resetPaging clears it.
     */
    private boolean noMoreData = false;
    /**
     * True from the start of loadFileList until one of its callbacks runs. Only the bottom-of-list
     * trigger checks it.
     */
    private boolean isLoading = false;
    /**
     * Makes the next successful response clear fileItemList before appending, so a reset replaces
     * the list instead of extending it.
     */
    private boolean needReload = false;

    /**
     * Data loads here only if the fragment is already visible; otherwise setUserVisibleHint loads
     * it later, once fileListView exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_netdesk_main, container, false);
        initViews(root);
        if (getUserVisibleHint()) {
            resetPaging(true);
            initAdapter();
        }
        return root;
    }

    /**
     * Registration lets onEvent receive the refresh tag; onDestroy unregisters it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        PlayController.getInstance().removePlayerListener(this);
    }

    /**
     * Starts or ends page-timing statistics under a fixed page name as visibility changes.
     */
    @Override
    public void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        if (visible) {
            StatService.onPageStart(getContext(), "NetDeskFragment");
        } else {
            StatService.onPageEnd(getContext(), "NetDeskFragment");
        }
    }

    /**
     * This can run before onCreateView, when fileListView is still null, so loading is skipped
     * then. Each later time the fragment becomes visible, it resets paging and builds a new
     * adapter, which reloads from the first page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d(logTag, "isVisibleToUser " + isVisibleToUser);
        if (isVisibleToUser && fileListView != null) {
            resetPaging(true);
            initAdapter();
        }
    }

    /**
     * Both title icons do nothing while in select mode. The player listener added here makes
     * onState swap the right icon, and onDestroy removes it.
     */
    private void initTitleBar(final View root) {
        View titleBar = root.findViewById(R.id.common_title);
        centerTitle = (TextView) titleBar.findViewById(R.id.title_text_center);
        ImageView backView = (ImageView) titleBar.findViewById(R.id.title_choose_back);
        backView.setImageResource(R.drawable.nd_icon_confuse);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!inSelectMode) {
                    ActivityUtil.openPage(NetDeskFragment.this.getActivity(), "skyDriveHelp");
                }
            }
        });
        rightIcon = (ImageView) titleBar.findViewById(R.id.iv_right);
        rightTitle = (TextView) titleBar.findViewById(R.id.title_text_right);
        centerTitle.setText(R.string.nd_main_title);

        rightIcon.setImageDrawable(getResources().getDrawable(R.drawable.play_state_right_top));
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!inSelectMode) {
                    NDUtils.startPlayer(getActivity());
                }
            }
        });
        PlayController.getInstance().addPlayerListener(this);
    }

    /**
     * initSwipeRefresh must run before initHintAndLists, because showNetworkState changes
     * swipeRefreshLayout's visibility.
     */
    private void initViews(View root) {
        initListView(root);
        initTitleBar(root);
        initSwipeRefresh(root);
        initHintAndLists(root);
        initAddButton(root);
        initTopWindow();
        initBottomDialog();
    }

    /**
     * onActivityResult answers request code 8001 with a reload and either a success dialog or a
     * toast.
     */
    private void initAddButton(View root) {
        addButton = root.findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AddResourceActivity.class);
                getActivity().startActivityForResult(intent, 8001);
            }
        });
    }

    /**
     * Loads nothing itself; the caller follows with a load. openItem passes false, so the shown
     * list is kept while the page counter restarts.
     */
    private void resetPaging(boolean needReload) {
        pageNumber = DeskConstant.minCount;
        noMoreData = false;
        this.needReload = needReload;

    }

    /**
     * Only the top direction is enabled. A bottom pull, if it ever reported one, would disable the
     * refresh layout.
     */
    private void initSwipeRefresh(View root) {
        swipeRefreshLayout = (SwipyRefreshLayout) root.findViewById(R.id.content);
        swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    // 下拉刷新
                    resetPaging(true);
                    loadFileList(currentFolderId);
                    // loadFileList is asynchronous, so the spinner is cleared as soon as the
                    // request is sent, not when the data arrives.
                    swipeRefreshLayout.setRefreshing(false);
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    // 不处理上滑刷新
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });
    }

    /**
     * Builds a fresh adapter over the shared fileItemList on each call, wires the selection and
     * check-all callbacks, and then reloads the current folder.
     */
    private void initAdapter() {
        adapter = new AudioListAdapter(getContext(), fileItemList);
        fileListView.setAdapter(adapter);
        adapter.setSelectListener(new AudioListAdapter.IHasSelectItem() {
            @Override
            public void onSelectionChanged(boolean hasSelectItem) {

                if (swipeRefreshLayout != null) {
                    LogUtil.i(logTag, "swipeRefreshLayout  " + swipeRefreshLayout.isEnabled()
                            + " set " + hasSelectItem);
                    swipeRefreshLayout.setEnabled(!hasSelectItem);
                    if (hasSelectItem) {
                        // 在多选时不允许刷新
                        swipeRefreshLayout.setEnabled(false);
                    } else {
                        // 退出选择模式允许刷新
                        if (fileListView.getChildCount() > 0 &&
                                fileListView.getFirstVisiblePosition() == 0 && fileListView.getChildAt(0).getTop()
                                >= fileListView.getPaddingTop()) {
                            // Re-enabled only when the first row sits fully at the top, the same
                            // test the scroll listener uses.
                            swipeRefreshLayout.setEnabled(true);
                        } else {
                            swipeRefreshLayout.setEnabled(false);
                        }

                    }
                }

                // Select mode follows the adapter: it is on exactly while at least one item is
                // checked.
                inSelectMode = hasSelectItem;
                toggleSelectMode(inSelectMode);
            }
        });

        // Keeps allSelected and the select-all label in step when the user checks or unchecks
        // every item one by one.
        adapter.setCheckBoxUpdater(new AudioListAdapter.IUpdateCheckBox() {
            @Override
            public void onCheckAllChanged(boolean allChecked) {
                allSelected = allChecked;
                if (allSelected) {
                    selectAllText.setText(R.string.contract_add_batch_all_cancel);
                } else {
                    selectAllText.setText(R.string.contract_add_batch_all);
                }
            }
        });

        adapter.setSelectAllMode(true);
        reload();
    }

    /**
     * Runs on each selection change. The popup and bottom sheet are shown only if not already
     * showing; the rename button and the count are refreshed every time.
     */
    private void toggleSelectMode(boolean inSelectMode) {
        if (inSelectMode) {
            if (!topWindow.isShowing()) {
                selectAllText.setText("全选");
                selectAllText.setVisibility(View.VISIBLE);
                backText.setText("取消");
                topWindow.showAtLocation(addButton, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                addButton.setVisibility(View.GONE);
            }
            if (!bottomDialog.isShowing()) {
                bottomDialog.show();
            }

            int count = adapter.getSelectedItems().size();
            // Rename is hidden for two or more items because performAction's rename sends only the
            // first id. For example, two checked items hide rename and its divider, and one
            // restores them.
            if (count > 1) {
                renameButton.setVisibility(View.GONE);
                bottomLine1.setVisibility(View.GONE);
            } else {
                renameButton.setVisibility(View.VISIBLE);
                bottomLine1.setVisibility(View.VISIBLE);
            }
            showSelectedCount(count);
        } else {
            exitSelectMode();
        }
    }

    /**
     * Dismisses both select-mode panels, unchecks all items and clears the flag.
     */
    private void exitSelectMode() {
        topWindow.dismiss();
        addButton.setVisibility(View.VISIBLE);
        if (bottomDialog.isShowing()) {
            bottomDialog.dismiss();
        }
        adapter.setAllChecked(false);
        inSelectMode = false;
    }

    /**
     * Fetches with the current paging state; callers that want page one call resetPaging first.
     */
    private void reload() {
        loadFileList(currentFolderId);
    }

    /**
     * The scroll listener enables pull-to-refresh only when the list is at its top and nothing is
     * selected. When scrolling stops on the last row, it loads the next page.
     */
    private void initListView(View root) {
        fileListView = (ListView) root.findViewById(R.id.file_list);
        fileListView.setOnItemClickListener(this);
        fileListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (swipeRefreshLayout != null && fileListView.getChildCount() > 0
                        && fileListView.getFirstVisiblePosition() == 0 && fileListView.getChildAt(0).getTop()
                        >= fileListView.getPaddingTop()) {
                    if (adapter.hasSelection()) {
                        swipeRefreshLayout.setEnabled(false);
                    } else {
                        swipeRefreshLayout.setEnabled(true);
                    }
                } else {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }

                // getCount includes header rows. For example, with 20 rows and no header, stopping
                // with row index 19 visible starts a load unless one is in flight or no pages
                // remain.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() ==
                        view.getCount() - 1) {
                    //到底部了
                    if (!noMoreData) {
                        if (!isLoading) {
                            loadFileList(currentFolderId);
                        }
                    } else {
                        String noMorePrompt = getResources().getString(R.string.nd_pull_no_more_date);
                        LogUtil.i(logTag, noMorePrompt);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                LogUtil.d(logTag, "firstVisibleItem " + firstVisibleItem + " visibleItemCount " + visibleItemCount);
            }
        });

    }

    /**
     * The initial view is chosen from connectivity at creation time.
     */
    private void initHintAndLists(View root) {
        hintView = (HintView) root.findViewById(R.id.hint_view);
        listPart = root.findViewById(R.id.list_part);
        noListPart = root.findViewById(R.id.no_list_part);
        if (!NetworkUtils.isConnected()) {
            showNetworkState(false);
        } else {
            showNetworkState(true);
        }
    }

    /**
     * The error hint's retry button loads only if connected. It does not reset paging, so it
     * continues from the current pageNumber.
     */
    private void showNetworkState(boolean networkState) {
        if (networkState) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.GONE);
        } else {
            swipeRefreshLayout.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
            hintView.showNetworkError(getContext(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isConnected()) {
                        loadFileList(currentFolderId);
                        hintView.setVisibility(View.GONE);
                    }
                }
            });

        }
    }

    /**
     * Also hides any error hint, so a successful load replaces the network-error view.
     */
    private void showListOrEmpty(boolean showList) {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        if (showList) {
            noListPart.setVisibility(View.GONE);
            listPart.setVisibility(View.VISIBLE);
        } else {
            noListPart.setVisibility(View.VISIBLE);
            listPart.setVisibility(View.GONE);
        }
        hintView.setVisibility(View.GONE);
    }

    /**
     * Returns early when the fragment is no longer attached. Only RESULT_OK with request codes
     * 8001, 8004 or 8005 is handled, and each reloads from page one. 8001 and 8005 also clear
     * pathStack; 8004 does not.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 8001) {
            resetPaging(true);
            reload();
            // Defaults to 0 when no result intent or no count extra is present.
            int count = data != null ? data.getIntExtra("count", 0) : 0;
            // The success dialog appears once, guarded by a flag in NDUtils; later additions show
            // only a toast.
            if (!NDUtils.isSuccessShown()) {
                SuccessDialog dialog = new SuccessDialog();
                Bundle args = new Bundle();
                args.putInt("COUNT", count);
                dialog.setArguments(args);
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "");
                NDUtils.setSuccessShown(true);
            } else {
                ToastUtil.show(getString(R.string.nd_add_success));
            }
            pathStack.clear();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 8004) {
            exitSelectMode();
            resetPaging(true);
            reload();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 8005) {
            exitSelectMode();
            resetPaging(true);
            reload();
            pathStack.clear();
        }

    }

    /**
     * On code 0, the response data is parsed as JSON into a page. The list is cleared if
     * needReload is set, the files are appended, and then the page counter advances or noMoreData
     * is set. A success with any other code only clears isLoading. For example, after a reset, a
     * response with 20 files and more set gives 20 rows and pageNumber minCount+1.
     */
    private void loadFileList(String parentIds) {
        isLoading = true;
        new ContactOperation().getAudioWithList(parentIds, pageNumber, new ContactOperation.IDeskResult() {
            @Override
            public void success(NetDeskBaseResponse responseBase) {
                isLoading = false;
                LogUtil.d(logTag, "getNetDeskList" + responseBase.getData());
                if (responseBase.code == 0) {
                    GetDeskListResponse.Result data = new Gson().fromJson(responseBase.getData(),
                            GetDeskListResponse.Result.class);

                    ArrayList<FileDetailBean> fileItems = data.files;
                    LogUtil.i(logTag, "fileItems :" + fileItems.size());
                    // 需要重新加载
                    if (needReload) {
                        fileItemList.clear();
                        needReload = false;
                    }
                    // The check comes before noMoreData is updated below, so the final page (more
                    // false) is still appended; only responses after it are dropped.
                    if (!noMoreData) {
                        fileItemList.addAll(fileItemList.size(), fileItems);
                    }
                    if (data.more) {
                        pageNumber++;
                    } else {
                        noMoreData = true;
                    }

                    // pathStack is updated by reference: the top entry is the same fileItemList
                    // object, not a copy.
                    if (pathStack.size() == 0) {
                        pathStack.push(fileItemList);
                    } else {
                        pathStack.set(pathStack.size() - 1, fileItemList);
                    }

                    // An empty folder still shows the list when stored drive files exist for the
                    // header.
                    if (fileItemList.size() > 0 || netDiskFileBeanList.size() > 0) {
                        // 有内容
                        showListOrEmpty(true);
                        refreshAdapter(fileItemList);
                    } else {
                        // 空页面
                        showListOrEmpty(false);
                    }

                }
            }

            @Override
            public void failure(NetDeskBaseResponse responseBase) {
                isLoading = false;
                // 需要注册
                if (responseBase.code == -5) {
                    showRegisterDialog();
                } else {
                    // 未知错误
                    showNetworkState(false);
                }
            }

            @Override
            public void failure(String errorDesc) {
                isLoading = false;
                LogUtil.d(logTag, "getNetDeskList " + errorDesc);
                showNetworkState(false);
            }
        });
    }

    /**
     * Confirming starts registration; cancelling leaves for the home screen through
     * ActivityUtil.goHome.
     */
    private void showRegisterDialog() {
        DialogUtil.showChoiceDialog(getContext(), getString(R.string.nd_main_register_title),
                getString(R.string.nd_main_register_ok), getString(R.string.nd_main_register_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A successful registration reloads the list. A failure carrying a server
                        // response shows the error hint with a retry.
                        registerNetDisk();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.i(logTag, "to delete item cancel");
                        ActivityUtil.goHome(getContext());
                    }
                });

    }

    /**
     * On success, reload uses the current paging state.
     */
    private void registerNetDisk() {
        new ContactOperation().registerToNetDisk(new ContactOperation.IDeskResult() {
            @Override
            public void success(NetDeskBaseResponse responseBase) {
                reload();
            }

            @Override
            public void failure(NetDeskBaseResponse responseBase) {
                LogUtil.d(logTag, "registerToNetDisk code " + responseBase.code);
                showNetworkState(false);
            }

            @Override
            public void failure(String errorDesc) {
                LogUtil.d(logTag, "registerToNetDisk " + errorDesc);
                showNetworkState(false);
            }
        });
    }

    /**
     * Replaces netDiskFileBeanList with the response list and shows the header only when that list
     * is non-empty. With openAfterLoad true, it then opens diskFileItem as a drive folder. A
     * failure carrying a response changes nothing.
     */
    void loadNetDiskFiles(final boolean openAfterLoad) {
        new ContactOperation().getNetDiskAudioList(0, 1000, new ContactOperation.IDeskResult() {
            @Override
            public void success(NetDeskBaseResponse responseBase) {
                LogUtil.d(logTag, "getNetDeskList" + responseBase.getData());
                GetNetDiskAudioListResponse.Result data = new Gson().fromJson(responseBase.getData(),
                        GetNetDiskAudioListResponse.Result.class);

                ArrayList<NetDiskFileBean> fileItems = data.list;
                LogUtil.i(logTag, "fileItems :" + fileItems.size());
                netDiskFileBeanList = fileItems;
                LogUtil.d(logTag, "netDiskFileBeanList size  " + netDiskFileBeanList.size());
                if (netDiskFileBeanList.size() > 0) {
                    diskFileItem.setFiles(NDUtils.toFileDetails(netDiskFileBeanList));
                    toggleHeaderView(true);
                } else {
                    LogUtil.d(logTag, "netDiskFileBeanList size  " + netDiskFileBeanList.size());
                    toggleHeaderView(false);
                }
                if (openAfterLoad) {
                    openItem(diskFileItem, true);
                }
            }

            @Override
            public void failure(NetDeskBaseResponse responseBase) {
            }

            @Override
            public void failure(String errorDesc) {
                LogUtil.d(logTag, "getNetDeskList " + errorDesc);
                showNetworkState(false);
            }
        });
    }

    /**
     * Checking the header count makes repeated calls harmless: the header is added only when none
     * is present and removed only when one is.
     */
    private void toggleHeaderView(boolean show) {
        if (show) {
            if (headerView != null && fileListView.getHeaderViewsCount() == 0) {
                fileListView.addHeaderView(headerView);
            }
        } else {
            if (headerView != null && fileListView.getHeaderViewsCount() > 0) {
                fileListView.removeHeaderView(headerView);
            }
        }
    }

    /**
     * Taps open an item only outside select mode; in select mode the adapter handles checking.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.i(logTag, "view position " + position + " id " + id);
        if (!inSelectMode) {
            openItem((FileDetailBean) adapter.getItem((int) id), false);
        }
    }

    /**
     * Items with isDir 1 open a new NetDeskMainActivity, passing title, id and the isNet_desk
     * flag. Any other item goes to the player. Both paths log a click statistic.
     */
    private void openItem(FileDetailBean fileItem, boolean isDisk) {
        if (fileItem.getIsDir() == 1) {
            //是目录这边进去再请求一次数据
            resetPaging(false);
            StatService.onEvent(getContext(), "Click_ND_folder_CR", "点击文件夹", 1);
            Intent intent = new Intent(getContext(), NetDeskMainActivity.class);
            intent.putExtra("title", fileItem.getServerFileName());
            intent.putExtra("id", fileItem.getId());
            intent.putExtra("isNet_desk", isDisk);
            getActivity().startActivity(intent);
        } else {
            //直接播放这个音频
            StatService.onEvent(getContext(), "Click_Netdisk_file_CR", "点击文件", 1);
            NDUtils.startNetDiskPlayer(getActivity(), fileItem, getFragmentManager());
        }
    }

    private void refreshAdapter(ArrayList<FileDetailBean> files) {
        adapter.setItems(files);
    }

    /**
     * Returns true when back is consumed: by popping pathStack if it holds more than one page,
     * otherwise by leaving select mode. In all other cases it returns false, so the caller handles
     * back. The bottom sheet's key listener also calls this.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.d(logTag, "onKeyDown ");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int size = pathStack.size();
            LogUtil.d(logTag, "onKeyDown mPathStack.size()" + size);
            if (size > 1) {
                ArrayList<FileDetailBean> lastPage = pathStack.pop();
                refreshAdapter(lastPage);
                return true;
            } else if (inSelectMode) {
                exitSelectMode();
                return true;
            }
        }
        return false;
    }

    /**
     * The icon change is skipped while no Context is available, for example when detached. A
     * playing state loads the playing drawable; any other state, or null, restores the static one.
     * The adapter gets the state in every case.
     */
    @Override
    public void onState(PlayState status) {
        Context ctx = getContext();
        if (status != null && status.isPlaying() && ctx != null) {
            Glide.with(ctx).load(Integer.valueOf(R.drawable.playing_blue_android))
                    .into(rightIcon);
            LogUtil.i(logTag, " onStatus " + status.toString());
        } else if (ctx != null) {
            Glide.with(ctx).load(Integer.valueOf(R.drawable.play_state_right_top))
                    .into(rightIcon);
        }
        if (adapter != null) {
            adapter.setPlayState(status);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBoxConnectedState(boolean state) {
        LogUtil.d(logTag, "onBoxConnectedState " + state);
    }

    /**
     * The count in the message comes from NDUtils.countFiles over the selection and is formatted
     * into a string resource.
     */
    private void confirmDelete() {
        LogUtil.i(logTag, "to delete item");
        //在这里显示确认的dialog
        List<FileDetailBean> selectedFiles = adapter.getSelectedItems();
        int count = NDUtils.countFiles(selectedFiles);
        String tipFormat = getString(R.string.nd_main_delete_tips);
        String tipMsg = String.format(tipFormat, count);
        DialogUtil.showConfirmDialog(getActivity(), getString(R.string.nd_main_delete_title), tipMsg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performAction("delete", "delete");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(logTag, "to delete item cancel");
            }
        });

    }

    /**
     * Ids are gathered in selection order and wrapped in the request bean matching the action.
     * Only delete reaches this method here; rename and move go through child activities. An
     * unknown action sends a null body.
     */
    private void performAction(String action, String param) {
        List<FileDetailBean> selectedFiles = adapter.getSelectedItems();
        Object body = null;
        ArrayList<String> ids = new ArrayList<>();
        for (FileDetailBean fileItem : selectedFiles) {
            ids.add(fileItem.getId());
        }
        if (action.equals("delete")) {
            DeleteBean deleteBean = new DeleteBean();
            deleteBean.setIds(ids);
            body = deleteBean;
        } else if (action.equals("move")) {
            MoveBean moveBean = new MoveBean();
            moveBean.setIds(ids);
            moveBean.setDest(param);
            body = moveBean;
        } else if (action.equals("rename")) {
            RenameBean renameBean = new RenameBean();
            renameBean.setId(ids.get(0));
            renameBean.setName(param);
            body = renameBean;
        }
        manageFiles(action, body);
    }

    /**
     * On success, every action resets paging, reloads and leaves select mode; delete also shows a
     * toast and clears pathStack.
     */
    private void manageFiles(final String action, Object body) {
        new ContactOperation().manage(action, body, new ContactOperation.IDeskResult() {
            @Override
            public void success(NetDeskBaseResponse responseBase) {
                if (action.equals("delete")) {
                    ToastUtil.show(R.string.manage_delete_success);
                    pathStack.clear();
                }
                resetPaging(true);
                LogUtil.i(logTag, "responseBase " + responseBase.toString());
                loadFileList(currentFolderId);
                exitSelectMode();
            }

            // On either failure the selection and list stay as they are; a refused request is
            // shown as a toast.
            @Override
            public void failure(NetDeskBaseResponse responseBase) {
                LogUtil.i(logTag, " failure code " + responseBase.code);
                ToastUtil.show("操作失败");
            }

            @Override
            public void failure(String errorDesc) {
                LogUtil.i(logTag, " errorDesc " + errorDesc);
            }
        });
    }

    /**
     * The popup neither takes focus nor closes on outside touches, so the list underneath stays
     * usable while items are checked.
     */
    private void initTopWindow() {
        topWindow = new BasePopupWindow(getActivity());
        topWindow.setChangeBg(false);
        topWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        topWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.nd_filelist_top_window, null);
        topWindow.setContentView(view);
        topWindow.setOutsideTouchable(false);
        topWindow.setFocusable(false);

        View root = topWindow.getContentView();
        backText = (TextView) root.findViewById(R.id.title_choose_back);

        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSelectMode();
            }
        });

        countText = (TextView) root.findViewById(R.id.title_text_center);
        // Shows a count of 1 before any selection; toggleSelectMode overwrites it with the real
        // count.
        showSelectedCount(1);
        selectAllText = (TextView) root.findViewById(R.id.title_text_right);
        selectAllText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Select-all does nothing on an empty list. Otherwise it flips allSelected and
                // applies it to every adapter item.
                if (fileItemList.size() != 0) {
                    allSelected = !allSelected;
                    adapter.setAllChecked(allSelected);

                    if (allSelected) {
                        selectAllText.setText(R.string.contract_add_batch_all_cancel);
                    } else {
                        selectAllText.setText(R.string.contract_add_batch_all);
                    }
                }
            }
        });
    }

    /**
     * Both the peek height and the full height are 50dp plus the navigation bar height. For
     * example, at density 3 with a 144px bar, both are 150+144=294px.
     */
    private void initBottomDialog() {
        int navBarHeight = NDUtils.getNavBarHeight(getActivity());
        int peekHeight = ScreenUtils.dp2px(getActivity(), 50);
        peekHeight = peekHeight + navBarHeight;
        int height = navBarHeight + ScreenUtils.dp2px(getActivity(), 50);
        bottomDialog = new BottomDialog(getActivity(), peekHeight, height);
        View view = View.inflate(getActivity(), R.layout.nd_bottom_operation, null);
        bottomDialog.setContentView(view);
        bottomDialog.setCancelable(false);
        bottomDialog.setCanceledOnTouchOutside(false);
        bottomDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    NetDeskFragment.this.onKeyDown(keyCode, event);
                    // Back is always consumed here, so the non-cancelable sheet never closes on
                    // its own; onKeyDown decides what happens.
                    result = true;
                }
                return result;
            }
        });
        bottomDialog.getWindow().getAttributes().dimAmount = 0.0f;
        renameButton = view.findViewById(R.id.rename);
        moveButton = view.findViewById(R.id.move);
        deleteButton = view.findViewById(R.id.delete);
        bottomLine1 = view.findViewById(R.id.bottom_line_1);

        // All three buttons route to this fragment's onClick, which dispatches on the view id.
        int[] itemIds = {R.id.rename, R.id.move, R.id.delete};

        for (int itemId : itemIds) {
            view.findViewById(itemId).setOnClickListener(this);
        }

        // Reads the dialog's private behaviour field by reflection and snaps any drag back to
        // expanded, so the sheet cannot be dragged away. If the field is missing or inaccessible,
        // the stack trace is printed and the sheet works without this callback.
        Field mBehaviorField = null;
        try {
            mBehaviorField = bottomDialog.getClass().getDeclaredField("mBehavior");
            mBehaviorField.setAccessible(true);
            final BottomSheetBehavior behavior = (BottomSheetBehavior) mBehaviorField.get(bottomDialog);
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // A non-touch-modal window lets touches outside the sheet reach the list beneath. Clearing
        // the dim flag, after setting dimAmount to 0 above, keeps the list undimmed.
        bottomDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        bottomDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Formats the count into the popup title through a string resource.
     */
    private void showSelectedCount(int count) {
        String countText = String.format(getString(R.string.nd_count_title), count);
        this.countText.setText(countText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rename:
                startRename();
                break;
            case R.id.move:
                startMove();
                break;
            case R.id.delete:
                confirmDelete();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the selection as a parcelable list with the to_rename flag; onActivityResult handles
     * request code 8004.
     */
    private void startRename() {
        Intent intent = new Intent(getContext(), CreateNewActivity.class);
        intent.putParcelableArrayListExtra("rename", adapter.getSelectedItems());
        bigDataBrother = new ArrayList<>(adapter.getItems());
        intent.putExtra("to_rename", true);
        startActivityForResult(intent, 8004);

    }

    /**
     * Sends the selection both through bigDataToMove and as a parcelable extra; onActivityResult
     * handles request code 8005.
     */
    private void startMove() {
        Intent intent = new Intent(getContext(), ChooseDestActivity.class);
        bigDataToMove = adapter.getSelectedItems();
        intent.putExtra("to_move", true);
        intent.putParcelableArrayListExtra("to_move_list", adapter.getSelectedItems());
        startActivityForResult(intent, 8005);
    }

    /**
     * Handles the ui_net_desk_refresh tag on the main thread. The string payload is ignored, and
     * the list reloads from page one.
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("ui_net_desk_refresh")
            }
    )
    public void onEvent(String refresh) {
        LogUtil.i(logTag, "UI_NET_DESK_REFRESH");
        resetPaging(true);
        loadFileList(currentFolderId);
    }


}
