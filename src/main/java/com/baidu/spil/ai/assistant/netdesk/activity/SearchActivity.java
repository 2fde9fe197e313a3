/*
 * Searches a remote file listing by keyword, lets the user open folders from the results, select
 * files and pass the selection on to a destination chooser. Empty search text shows the search
 * history. A search or a folder tap fills fileItemList, and coming to rest on the last row
 * requests the next page: search pages at the root path, or 1000-item folder offsets elsewhere.
 * Each level visited pushes a path and a scroll position onto two parallel stacks, and back pops
 * them to reload the parent. The selection and the selected-file count live in static fields of
 * AddResourceActivity, which every adapter callback here keeps in step.
 */
package com.baidu.spil.ai.assistant.netdesk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactOperation;
import com.baidu.speech.spil.sdk.comm.contact.utils.NoDoubleClickListener;
import com.baidu.speech.spil.sdk.comm.widget.BasePopupWindow;
import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.netdesk.NDUtils;
import com.baidu.spil.ai.assistant.netdesk.adapter.FileListAdapter;
import com.baidu.spil.ai.assistant.netdesk.adapter.HistoryAdapter;
import com.baidu.spil.ai.assistant.netdesk.adapter.ManagerListAdapter;
import com.baidu.spil.ai.assistant.netdesk.bean.FileDetailBean;
import com.baidu.spil.ai.assistant.netdesk.bean.FileImportBean;
import com.baidu.spil.ai.assistant.netdesk.bean.HistoryBean;
import com.baidu.spil.ai.assistant.netdesk.bean.PositionBean;
import com.baidu.spil.ai.assistant.netdesk.net.GetDeskListResponse;
import com.baidu.spil.ai.assistant.netdesk.net.GetSearchHistoryResponse;
import com.baidu.spil.ai.assistant.netdesk.net.NetDeskBaseResponse;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LoadingHelper;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.view.HintView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * As View.OnClickListener it handles only the selected-count tip (current_file_tips). As
 * AdapterView.OnItemClickListener it receives taps on the result and folder list.
 */
public class SearchActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Root marker. While currentPath equals it, paging and back navigation repeat the keyword
     * search instead of listing a folder.
     */
    public final String DEFAULT_PATH = "/";

    /**
     * Backing list shared with fileListAdapter. resetListState and a flagged folder load empty it,
     * and successful search and folder responses append to it.
     */
    public ArrayList<FileDetailBean> fileItemList = new ArrayList<>();
    /**
     * Replaced by a new list on each successful history load, then handed to historyAdapter.
     */
    private ArrayList<HistoryBean> historyList = new ArrayList<>();
    private ListView fileListView;
    private SwipyRefreshLayout refreshLayout;
    private TextView titleSelectAllText;
    private TextView bottomSelectAllText;
    private TextView currentFileTips;
    private TextView popupCurrentTips;
    private View popupAddBox;
    private EditText searchBox;
    private TextView searchTipsView;
    private ListView popupFileList;
    private ManagerListAdapter popupListAdapter;
    private FileListAdapter fileListAdapter;
    private HistoryAdapter historyAdapter;
    private View fileEmptyView;
    private View searchEmptyView;
    private View rootContent;
    private BasePopupWindow popupWindow;
    /**
     * Set when a scroll to the end starts a page request, and cleared in every callback of
     * searchKeyword and loadDeskList. While it is set, further end-of-list scrolls start no
     * request.
     */
    private boolean topLoadingFlag = false;
    /**
     * Set once a response reports no more results. Until resetListState clears it, responses are
     * not appended and end-of-list scrolls only log.
     */
    private boolean noMoreData = false;
    /**
     * Toggled by selectAllClickListener and overwritten by the check-box callbacks of both
     * adapters, so the labels follow whichever changed last.
     */
    private boolean allSelected = false;
    /**
     * Shared by the title and bottom select-all labels. With an empty result list the tap is
     * ignored, so the labels and the flag stay as they are.
     */
    private NoDoubleClickListener selectAllClickListener = new NoDoubleClickListener() {
        @Override
        public void onMultiClick(View v) {
            if (fileItemList.size() == 0) {
                return;
            }
            allSelected = !allSelected;
            fileListAdapter.setAllSelected(allSelected);
            fileListAdapter.notifyDataSetChanged();
            updateSelectAllText(allSelected);
        }
    };

    /**
     * Both labels always show the same text. True shows the cancel-all string and false shows the
     * select-all string.
     */
    private void updateSelectAllText(boolean allSelected) {
        if (allSelected) {
            bottomSelectAllText.setText(R.string.contract_add_batch_all_cancel);
            titleSelectAllText.setText(R.string.contract_add_batch_all_cancel);
        } else {
            bottomSelectAllText.setText(R.string.contract_add_batch_all);
            titleSelectAllText.setText(R.string.contract_add_batch_all);
        }
    }

    private String logTag = "SearchActivity";
    /**
     * Set when an add is requested while the file adapter still has requests pending. The
     * adapter's count listener then runs onAddClick again.
     */
    private boolean addingFiles = false;
    /**
     * Lets hideLoading hide the loading view only after a matching showLoading, so the many
     * callbacks that call hideLoading don't hide it twice.
     */
    private boolean loadingShowing = false;
    private View historyContentLayout;
    private View listPart;
    private View searchHistoryPart;
    private View bottomPart;
    private View addToBox;
    /**
     * Package-private because ReplaceConfirmListener reads it. checkSelectedFiles resets it and
     * recomputes it on each scan.
     */
    boolean hasEmptyFolder = false;
    private View cancelSearchView;
    private View searchTitleView;
    private TextView titleTextView;
    protected ImageView ivBack;
    private View commonTitleLayout;
    private HintView hintView;
    private String keyword;
    private GridView historyGrid;
    /**
     * Last keyword sent to the search request. Scroll paging and a back step to the root send it
     * again.
     */
    private String searchKey;
    /**
     * Search page number. A new search resets it to 1, and it is raised after each response that
     * reports more results.
     */
    private long currentPage = 1;
    /**
     * Folder whose contents are listed, or DEFAULT_PATH while search results are shown. A folder
     * tap sets it before the load finishes.
     */
    private String currentPath = DEFAULT_PATH;
    /**
     * Start offset for folder listing, advanced in steps of 1000 and reset to 0 by resetListState.
     */
    private int requestOffset = 0;
    /**
     * When set, the next successful folder load empties fileItemList before appending and then
     * clears the flag.
     */
    private boolean clearListOnLoad = false;
    /**
     * scrollPos and scrollTop hold the first visible row and that row's pixel offset. They are
     * saved on each scroll idle and applied through setSelectionFromTop.
     */
    private int scrollPos = 0;
    private int scrollTop = 0;
    private View selectAllBar;
    /**
     * One path per level visited, with the level on screen on top. An entry is added only when a
     * load or search succeeds.
     */
    private Stack<String> pathStack = new Stack<>();
    /**
     * Runs in parallel with pathStack and holds the saved scroll position of each level.
     */
    private Stack<PositionBean> positionStack = new Stack<>();
    /**
     * While true, the next pushPath and savePosition add new stack entries instead of overwriting
     * the top ones. loadDeskList clears it after use, and searchKeyword clears it before pushing.
     */
    private boolean replaceTopEntry = false;
    private PositionBean currentPosition = new PositionBean();
    /**
     * The check in onAddClick uses greater-than, so a count of exactly 1000 may still be added and
     * 1001 is refused.
     */
    private static int maxAddCount = 1000;
    /**
     * Set just before a history item writes its text into the search box. The text watcher, which
     * setText triggers, sees it, skips showing the search tip and clears it.
     */
    private boolean itemClicked = false;

    /**
     * initViews must run before initData, because initFileAdapter attaches to fileListView and the
     * history callback updates views found in initViews.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        LogUtil.logError(" SearchActivity onCreate");
        initViews();
        initData();
    }

    private void initViews() {
        initSearchBox();
        initHistoryViews();
        // The bottom counter is set up before initPopupWindow, so popupCurrentTips is still null
        // on this first updateCurrentNumber call, which is why that method checks it.
        initBottomPart();
        initPopupWindow();
        initFileList();
        initRefreshLayout();
        initTitleViews();
        initHintView();
        setupLayoutListener();
        searchBox.requestFocus();
    }

    /**
     * The screen starts in search mode: the search title and select-all bar are shown and the
     * folder title bar is hidden.
     */
    private void initTitleViews() {
        commonTitleLayout = findViewById(R.id.common_title_layout);
        searchTitleView = findViewById(R.id.search_title);
        selectAllBar = findViewById(R.id.search_result_select_all);
        setTitleBarVisible(false);
        initTitleBar();
    }

    private void initTitleBar() {
        View title = findViewById(R.id.common_title);
        titleTextView = (TextView) title.findViewById(R.id.title_text_center);
        ivBack = (ImageView) title.findViewById(R.id.title_choose_back);
        ivBack.setOnClickListener(getBackListener());
        initRightTitle();
    }

    private void initRightTitle() {
        titleSelectAllText = (TextView) findViewById(R.id.common_title).findViewById(R.id.title_text_right);
        titleSelectAllText.setText(R.string.contract_add_batch_all);
        titleSelectAllText.setVisibility(View.VISIBLE);
        titleSelectAllText.setOnClickListener(selectAllClickListener);
    }

    private void initHintView() {
        hintView = (HintView) findViewById(R.id.hint_view);
        // The retry action reloads history only while the network is available. The view's
        // starting visibility is taken from the network state at creation.
        hintView.showNetworkError(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable()) {
                    loadSearchHistory();
                }
            }
        });
        if (!NetworkUtils.isNetworkAvailable()) {
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
        }
    }

    public void setTitleText(String text) {
        titleTextView.setText(text);
    }

    /**
     * True switches to folder browsing, showing the title bar with back and select-all and hiding
     * the search title and select-all bar. False restores search mode.
     */
    private void setTitleBarVisible(boolean show) {
        if (show) {
            commonTitleLayout.setVisibility(View.VISIBLE);
            searchTitleView.setVisibility(View.GONE);
            selectAllBar.setVisibility(View.GONE);
        } else {
            commonTitleLayout.setVisibility(View.GONE);
            searchTitleView.setVisibility(View.VISIBLE);
            selectAllBar.setVisibility(View.VISIBLE);
        }
    }

    private void initSearchBox() {
        searchBox = (EditText) findViewById(R.id.search_box);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text hides the history grid and turns the tip into a blue, clickable
                // prompt to search for the keyword, unless the text came from a history item.
                // Empty text restores the history tip, reloads history and hides the result list.
                keyword = searchBox.getText().toString().trim();
                String text = String.format(getString(R.string.nd_search_tips), keyword);

                if (!TextUtils.isEmpty(keyword)) {
                    if (itemClicked) {
                        LogUtil.logError("isItemClick ");
                        itemClicked = false;
                    } else {
                        historyGrid.setVisibility(View.GONE);
                        searchTipsView.setText(text);
                        searchTipsView.setTextColor(getResources().getColor(R.color.nd_search_tips_blue));
                        searchTipsView.setClickable(true);
                    }
                } else {
                    String historyTips = getString(R.string.nd_search_tips_history);
                    searchTipsView.setText(historyTips);
                    searchTipsView.setTextColor(getResources().getColor(R.color.nd_search_tips_normal));
                    historyGrid.setVisibility(View.VISIBLE);
                    loadSearchHistory();
                    refreshLayout.setVisibility(View.GONE);
                }
            }
        });

        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the DONE and SEARCH editor actions search. Returning false leaves the
                // default editor handling in place.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    doSearch();
                }
                return false;
            }
        });

        cancelSearchView = findViewById(R.id.cancel_search);
        cancelSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.logError("to finish");
                view.requestFocus();
                view.setFocusable(true);
                finish();
            }
        });
    }

    private void initHistoryViews() {
        searchHistoryPart = findViewById(R.id.search_history_part);
        historyContentLayout = findViewById(R.id.history_content_layout);
        historyGrid = (GridView) findViewById(R.id.history_list);
        searchTipsView = (TextView) findViewById(R.id.search_tips);

        historyAdapter = new HistoryAdapter(this, historyList);
        historyGrid.setAdapter(historyAdapter);

        historyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                hideKeyboard();
                LogUtil.logError("onItemClick " + i);
                HistoryBean bean = (HistoryBean) historyAdapter.getItem(i);
                resetListState(true, true);
                currentPage = 1;
                searchKeyword(bean.getContent());
                itemClicked = true;
                searchBox.setText(bean.getContent());
            }
        });

        searchTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.logError("vTips onClick");
                doSearch();
                hideKeyboard();
            }
        });

        searchEmptyView = findViewById(R.id.search_no_result);
    }

    /**
     * Re-reads the box text instead of using the watcher's value. Blank or whitespace-only text
     * only logs, and no request is made.
     */
    private void doSearch() {
        currentPage = 1;
        keyword = searchBox.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            LogUtil.logError("search " + keyword);
            resetListState(true, true);
            searchKeyword(keyword);
            searchBox.clearFocus();
        } else {
            LogUtil.logError("请输入搜索内容");
        }
    }

    /**
     * The counter starts from the shared AddResourceActivity.currentCount. Tapping it goes through
     * onClick, which opens the selected-files popup.
     */
    private void initBottomPart() {
        bottomPart = findViewById(R.id.bottom_part);
        addToBox = findViewById(R.id.add_to_box);
        currentFileTips = (TextView) findViewById(R.id.current_file_tips);
        updateCurrentNumber(AddResourceActivity.currentCount);

        addToBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddClick();
            }
        });

        currentFileTips.setOnClickListener(this);
    }

    /**
     * Builds the popup that lists the selected files. Its ManagerListAdapter starts from the
     * shared selection list, and its buttons reuse onAddClick and dismissPopup.
     */
    private void initPopupWindow() {
        popupWindow = new BasePopupWindow(this);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(this);
        popupWindow.setContentView(inflater.inflate(R.layout.nd_list_popup_window, null));

        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.transparent));
        popupFileList = (ListView) popupWindow.getContentView().findViewById(R.id.file_list);
        popupWindow.setOutsideTouchable(true);

        popupListAdapter = new ManagerListAdapter(this, AddResourceActivity.fileSelectedItemList);
        popupListAdapter.setCheckBoxUpdater(new ManagerListAdapter.IUpdateCheckBox() {
            @Override
            public void onCheckBoxChanged(boolean b) {
                allSelected = b;
                updateSelectAllText(allSelected);
            }
        });

        // count is a change, not a total: with currentCount 5 and count -2 the counter shows 3.
        // The popup's remaining selection then becomes the shared list and is pushed to this
        // screen's adapter and to AddResourceActivity's two adapters, and the popup closes once
        // nothing is left selected.
        popupListAdapter.setFileNumUpdater(new ManagerListAdapter.IUpdateFileNum() {
            @Override
            public void onFileNumChanged(int count) {
                LogUtil.logDebug(logTag, "fileSelectListAdapter currentCount " + AddResourceActivity.currentCount + " num : " + count);
                AddResourceActivity.currentCount += count;
                updateCurrentNumber(AddResourceActivity.currentCount);
                AddResourceActivity.fileSelectedItemList = popupListAdapter.getSelectedFiles();
                fileListAdapter.setSelectedItems(AddResourceActivity.fileSelectedItemList);
                AddResourceActivity.fileListAdapter.setSelectedItems(AddResourceActivity.fileSelectedItemList);
                AddResourceActivity.fileSelectListAdapter.setFileList(AddResourceActivity.fileSelectedItemList);
                AddResourceActivity.fileSelectListAdapter.setSelectedFiles(AddResourceActivity.fileSelectedItemList);
                if (fileListAdapter.getSelectedItems().size() == 0) {
                    dismissPopup();
                }
            }
        });

        popupFileList.setAdapter(popupListAdapter);

        // Clearing in the popup deselects everything in its adapter and closes the popup.
        popupWindow.getContentView().findViewById(R.id.clean_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupListAdapter.setSelectAll(false);
                dismissPopup();
            }
        });

        popupAddBox = popupWindow.getContentView().findViewById(R.id.add_to_box);
        popupCurrentTips = (TextView) popupWindow.getContentView().findViewById(R.id.current_file_tips);
        popupAddBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddClick();
            }
        });

        popupCurrentTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup();
            }
        });
    }

    /**
     * Does nothing when the popup was never shown or is already closed.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void initRefreshLayout() {
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.content);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        // A top pull never loads anything. The spinner stops at once.
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                LogUtil.logDebug(logTag, " onRefresh");
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    refreshLayout.setRefreshing(false);
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void initFileList() {
        fileListView = (ListView) findViewById(R.id.file_list);
        fileEmptyView = findViewById(R.id.search_no_result);
        listPart = findViewById(R.id.list_part);

        fileListView.setOnItemClickListener(this);
        bottomSelectAllText = (TextView) findViewById(R.id.select_all);
        bottomSelectAllText.setOnClickListener(selectAllClickListener);
        fileListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A first child whose top is at or below the list's top padding means the list is
                // scrolled fully to the top. Only there, and only with nothing selected, is the
                // pull layout enabled.
                if (refreshLayout != null && fileListView.getChildCount() > 0
                        && fileListView.getFirstVisiblePosition() == 0
                        && fileListView.getChildAt(0).getTop() >= fileListView.getPaddingTop()) {
                    if (fileListAdapter.hasSelection()) {
                        refreshLayout.setEnabled(false);
                    } else {
                        refreshLayout.setEnabled(true);
                    }
                } else {
                    if (refreshLayout != null) {
                        refreshLayout.setEnabled(false);
                    }
                }

                // At rest on the last row, the next page is requested while more data remains.
                // The position is read and saved on every idle.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrollPos = view.getFirstVisiblePosition();
                    View first = view.getChildAt(0);
                    scrollTop = first == null ? 0 : first.getTop();
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (!noMoreData) {
                            if (!topLoadingFlag) {
                                topLoadingFlag = true;
                                // At the root the next page comes from the search with
                                // currentPage, and inside a folder from the listing at
                                // requestOffset.
                                if (DEFAULT_PATH.equals(currentPath)) {
                                    searchKeyword(searchKey);
                                } else {
                                    loadDeskList(currentPath, false);
                                }
                            }
                        } else {
                            LogUtil.logError(getResources().getString(R.string.nd_pull_no_more_date));
                        }
                    }
                    // With replaceTopEntry false this overwrites the top position entry, so the
                    // current level keeps its latest scroll position.
                    savePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                LogUtil.logError("firstVisibleItem " + firstVisibleItem + " visibleItemCount " + visibleItemCount);
            }
        });
    }

    /**
     * The first flag shows the history grid with the history tip, otherwise the grid is hidden and
     * the no-history tip shown. The second flag shows hintView, which loadSearchHistory asks for
     * after request errors or a non-zero code.
     */
    private void showSearchState(boolean noNetError, boolean hasResult) {
        if (noNetError) {
            searchHistoryPart.setVisibility(View.VISIBLE);
            historyContentLayout.setVisibility(View.VISIBLE);
            searchEmptyView.setVisibility(View.GONE);
            String text = getString(R.string.nd_search_tips_history);
            searchTipsView.setText(text);
            searchTipsView.setTextColor(getResources().getColor(R.color.nd_search_tips_normal));
        } else {
            searchHistoryPart.setVisibility(View.VISIBLE);
            historyContentLayout.setVisibility(View.GONE);
            String text = getString(R.string.nd_search_tips_no_history);
            searchTipsView.setText(text);
            searchTipsView.setTextColor(getResources().getColor(R.color.nd_search_tips_normal));
        }

        if (hasResult) {
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
        }
    }

    /**
     * Over maxAddCount the add is refused with a toast. While the file adapter still has requests
     * pending, the loading view is shown and addingFiles is set, and the add runs again once they
     * end. Otherwise the selection is checked.
     */
    private void onAddClick() {
        // Cleared first, so a call replayed by the adapter's count listener doesn't keep waiting.
        // It is set again only if requests are still pending.
        addingFiles = false;

        if (AddResourceActivity.currentCount > maxAddCount) {
            ToastUtil.showToast(String.format("每次最多添加%1$d个音频，已达到上限", maxAddCount));
        } else {
            if (fileListAdapter.getRequestCount() > 0) {
                addingFiles = true;
                showLoading();
            } else {
                checkSelectedFiles();
            }
        }
    }

    /**
     * A single flag covers any number of show calls, so one hideLoading ends them all.
     */
    private void showLoading() {
        loadingShowing = true;
        LoadingHelper.showLoading(SearchActivity.this, R.drawable.progress_center_img, "正在处理", true);
    }

    private void hideLoading() {
        if (loadingShowing) {
            LoadingHelper.hideLoading(this);
            loadingShowing = false;
        }
    }

    private void initData() {
        loadSearchHistory();
        initFileAdapter();
    }

    /**
     * The adapter shares fileItemList and starts with the shared selection. Its callbacks keep the
     * select-all labels, the counter, the popup and AddResourceActivity's adapters in step.
     */
    private void initFileAdapter() {
        fileListAdapter = new FileListAdapter(this, fileItemList);
        fileListAdapter.setShowOldIcons(true);
        fileListView.setAdapter(fileListAdapter);

        fileListAdapter.setSelectedItems(AddResourceActivity.fileSelectedItemList);
        fileListAdapter.setCheckBoxUpdater(new FileListAdapter.IUpdateCheckBox() {
            @Override
            public void onCheckAllChanged(boolean isChecked) {
                allSelected = isChecked;
                updateSelectAllText(allSelected);
            }
        });

        // When the adapter reports that its pending count requests have finished and an add is
        // waiting, loading is hidden and onAddClick runs again.
        fileListAdapter.setAllCountListener(new FileListAdapter.IGetAllCount() {
            @Override
            public void onRequestCountChanged(boolean hasGetAllCount) {
                if (hasGetAllCount && addingFiles) {
                    hideLoading();
                    onAddClick();
                }
            }
        });

        fileListAdapter.setFileNumUpdater(new FileListAdapter.IUpdateFileNum() {
            @Override
            public void onFileNumChanged(int num) {
                LogUtil.logDebug(logTag, "currentCount " + AddResourceActivity.currentCount + " num : " + num);
                // num is a change to the shared count, floored at zero: with a count of 2 and num
                // -3 the result is 0, not -1.
                AddResourceActivity.currentCount += num;
                if (AddResourceActivity.currentCount < 0) {
                    AddResourceActivity.currentCount = 0;
                }

                updateCurrentNumber(AddResourceActivity.currentCount);
                popupListAdapter.setSelectedFiles(fileListAdapter.getSelectedItems());
                AddResourceActivity.fileListAdapter.setSelectedItems(AddResourceActivity.fileSelectedItemList);
                AddResourceActivity.fileSelectListAdapter.setFileList(AddResourceActivity.fileSelectedItemList);
                AddResourceActivity.fileSelectListAdapter.setSelectedFiles(AddResourceActivity.fileSelectedItemList);
            }
        });

        fileListAdapter.setSelectListener(new FileListAdapter.IHasSelectItem() {
            @Override
            public void onSelectionChanged(boolean hasSelection) {
                if (refreshLayout != null) {
                    LogUtil.logDebug(logTag, "swipeRefreshLayout  " + refreshLayout.isEnabled() + " set " + hasSelection);
                    // The value set here is overridden just below: with a selection the layout
                    // stays disabled, and without one it is enabled only when the list sits fully
                    // at the top.
                    refreshLayout.setEnabled(!hasSelection);
                    if (hasSelection) {
                        refreshLayout.setEnabled(false);
                    } else {
                        if (fileListView.getChildCount() > 0
                                && fileListView.getFirstVisiblePosition() == 0
                                && fileListView.getChildAt(0).getTop() >= fileListView.getPaddingTop()) {
                            refreshLayout.setEnabled(true);
                        } else {
                            refreshLayout.setEnabled(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Each count written here is also stored back into AddResourceActivity.currentCount. The
     * string resource is formatted and passed through Html.fromHtml for both counters.
     */
    private void updateCurrentNumber(int count) {
        String currentTip = String.format(getString(R.string.nd_add_current_number), count);
        currentFileTips.setText(Html.fromHtml(currentTip));
        if (popupCurrentTips != null) {
            popupCurrentTips.setText(Html.fromHtml(currentTip));
        }
        AddResourceActivity.currentCount = count;
    }

    /**
     * Time of the last list tap in milliseconds. It starts at 0, so the first tap always passes
     * the check.
     */
    long mLastClickTime;

    /**
     * A tap within 1000 ms of the previous one is dropped, and even dropped taps move the
     * timestamp. Taps at 5000, 5600 and 6500 ms: only the first is handled, because 6500 is 900 ms
     * after 5600.
     */
    @Override
    public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastClickTime > 1000) {
            LogUtil.logError(" to onItemClick " + (currentTime - mLastClickTime));
            fileListAdapter.notifyDataSetChanged();
            onItemDoubleClick(parent, view, position, id);
        }

        mLastClickTime = currentTime;
    }

    /**
     * Only folders (getIsDir of 1) react, and the item is looked up by id. A selected folder is
     * unchecked. An unselected folder other than the one shown is opened, its name becomes the
     * title and the title bar is shown.
     */
    public void onItemDoubleClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.logDebug(logTag, "view position " + position + " id " + id);
        FileDetailBean fileDetailBean = (FileDetailBean) fileListAdapter.getItem((int) id);

        if (fileDetailBean.getIsDir() == 1) {
            if (fileListAdapter.getSelectedItems().contains(fileDetailBean)) {
                // Unchecks through a row view newly built for this item, then refreshes the list.
                View v = fileListAdapter.getView((int) id, null, fileListView);
                ((CheckBox) v.findViewById(R.id.checkbox)).setChecked(false);
                fileListAdapter.notifyDataSetChanged();
                LogUtil.logDebug(logTag, " remove  ");
            } else {
                LogUtil.logDebug(logTag, " CURRENT_PATH " + currentPath + " path " + fileDetailBean.getPath());
                if (currentPath.equals(fileDetailBean.getPath())) {
                    LogUtil.logDebug(logTag, "already has current bean " + fileDetailBean.getPath());
                } else {
                    fileListAdapter.setParentItem(fileDetailBean);

                    currentPath = fileDetailBean.getPath();
                    // Passing true for replaceTop makes the folder's first load push new stack
                    // entries, so the level being left stays underneath.
                    resetListState(true, true);
                    loadDeskList(currentPath, false);
                    setTitleText(fileDetailBean.getServerFileName());
                    setTitleBarVisible(true);
                }
            }
        }
    }

    /**
     * Besides clearing the list now when asked, clearList also makes the next folder load clear
     * it. Paging, the end flag and the scroll fields all go back to their start values.
     */
    private void resetListState(boolean clearList, boolean replaceTop) {
        requestOffset = 0;
        noMoreData = false;
        replaceTopEntry = replaceTop;
        clearListOnLoad = clearList;
        if (clearList) {
            fileItemList.clear();
        }
        scrollPos = 0;
        scrollTop = 0;
    }

    private void loadDeskList(final String path, final boolean restorePosition) {
        showLoading();

        // Requests 1000 entries starting at requestOffset. The callbacks clear topLoadingFlag and
        // hide loading on success and on both failures.
        requestNetDeskList(path, requestOffset, 1000, new ContactOperation.IDeskResult() {
            @Override
            public void success(NetDeskBaseResponse response) {
                topLoadingFlag = false;
                hideLoading();
                LogUtil.logError("getNetDeskList" + response.toString());
                Gson gson = new Gson();
                LogUtil.logError("getDeskList " + path);
                GetDeskListResponse.Result result = gson.fromJson(response.getData(), GetDeskListResponse.Result.class);

                ArrayList<FileDetailBean> fileItems = result.files;
                LogUtil.logDebug(logTag, "fileItems :" + fileItems.size());

                if (clearListOnLoad) {
                    fileItemList.clear();
                    clearListOnLoad = false;
                }

                // Appending is skipped once an earlier page reported the end.
                if (!noMoreData) {
                    fileItemList.addAll(fileItemList.size(), fileItems);
                }

                // More results move the offset on by one page: from 0 to 1000, so the next scroll
                // to the end asks for entries from 1000.
                if (!result.more) {
                    noMoreData = true;
                } else {
                    requestOffset += 1000;
                }

                final boolean restoreScroll = restorePosition || replaceTopEntry;
                pushPath(path);
                savePosition();
                replaceTopEntry = false;

                if (fileItemList.size() > 0) {
                    LogUtil.logError(" to update list");
                    // The list update and scroll restore are posted through runOnUiThread. An
                    // empty result instead shows the empty view directly.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateResultVisibility(true);
                            fileListAdapter.setItems(fileItemList);
                            if (restoreScroll) {
                                restoreScrollPosition();
                            }
                        }
                    });
                } else {
                    updateResultVisibility(false);
                }
            }

            @Override
            public void failure(NetDeskBaseResponse response) {
                topLoadingFlag = false;
                hideLoading();
                updateResultVisibility(false);
            }

            @Override
            public void failure(String response) {
                topLoadingFlag = false;
                hideLoading();
                LogUtil.logError("getNetDeskList " + response);
                updateResultVisibility(false);
            }
        });
    }

    private void restoreScrollPosition() {
        LogUtil.logDebug(logTag, "scrollPos " + scrollPos + " scrollTop " + scrollTop);
        fileListView.setSelectionFromTop(scrollPos, scrollTop);
    }

    /**
     * Pushes when the stack is empty or replaceTopEntry is set, otherwise overwrites the top. With
     * [/] and the flag set, opening /a gives [/, /a], and the next page of /a with the flag
     * cleared leaves [/, /a].
     */
    private void pushPath(String path) {
        if (pathStack.size() == 0 || replaceTopEntry) {
            pathStack.push(new String(path));
        } else {
            pathStack.set(pathStack.size() - 1, path);
        }
    }

    /**
     * Stores the current scrollPos and scrollTop, using the same push-or-overwrite rule as
     * pushPath.
     */
    private void savePosition() {
        PositionBean positionBean = new PositionBean();
        positionBean.setScrollPos(scrollPos);
        positionBean.setScrollTop(scrollTop);
        if (positionStack.size() == 0 || replaceTopEntry) {
            positionStack.push(positionBean);
        } else {
            positionStack.set(positionStack.size() - 1, positionBean);
        }
    }

    /**
     * Drops the level being left, then removes the parent's entry and takes its scroll values. The
     * parent's reload pushes that entry again. At least two entries are needed, because Stack.pop
     * throws EmptyStackException on an empty stack.
     */
    private void popPosition() {
        positionStack.pop();
        currentPosition = positionStack.pop();
        scrollPos = currentPosition.getScrollPos();
        scrollTop = currentPosition.getScrollTop();
    }

    /**
     * With an empty path no request is made and the callback is not called. Both failures are
     * forwarded to the caller.
     */
    private void requestNetDeskList(String path, int offset, int limit, final ContactOperation.IDeskResult callback) {
        if (!TextUtils.isEmpty(path)) {
            ContactOperation operation = new ContactOperation();
            operation.getNetDeskList(path, offset, limit, new ContactOperation.IDeskResult() {
                @Override
                public void success(NetDeskBaseResponse response) {
                    if (callback != null) {
                        callback.success(response);
                    }
                }

                @Override
                public void failure(NetDeskBaseResponse response) {
                    if (callback != null) {
                        callback.failure(response);
                    }
                }

                @Override
                public void failure(String response) {
                    // Only the text failure is logged here, before both failure kinds are
                    // forwarded.
                    LogUtil.logError("getNetDeskList " + response);
                    if (callback != null) {
                        callback.failure(response);
                    }
                }
            });
        }
    }

    /**
     * Reads the shared selection, not this adapter's. An empty selection only shows a toast.
     * Otherwise a folder with a file count of 0 leads to the empty-folder dialog, and the scan
     * stops at the first such folder.
     */
    private void checkSelectedFiles() {
        List<FileDetailBean> selectFiles = AddResourceActivity.fileSelectedItemList;
        LogUtil.logError("Size " + selectFiles.size());
        if (selectFiles.size() != 0) {
            // Reset before each scan so that an earlier result doesn't carry over to
            // ReplaceConfirmListener.
            hasEmptyFolder = false;
            for (FileDetailBean fileDetailBean : selectFiles) {
                if (fileDetailBean.getIsDir() == 1
                        && fileDetailBean.getFileCount() == 0) {
                    hasEmptyFolder = true;
                    break;
                }
            }

            if (hasEmptyFolder) {
                LogUtil.logDebug(logTag, " to showEmptyDialog");
                showEmptyFolderDialog(selectFiles);
            } else {
                goToChooseDest(selectFiles);
            }
        } else {
            ToastUtil.showToast("您还未选择文件");
        }
    }

    /**
     * Confirming continues only while the shared count is above zero, so a selection of nothing
     * but empty folders is refused. Cancelling clicks the counter, which opens the selected-files
     * popup through onClick.
     */
    void showEmptyFolderDialog(final List<FileDetailBean> selectFiles) {
        String title = getString(R.string.nd_add_has_empty_tips);
        String ok = getString(R.string.nd_add_has_empty_tips_ok);
        String cancel = getString(R.string.nd_add_has_empty_tips_cancel);
        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(SearchActivity.this, "Click_ND_Nullfolder_Add_CR", "直接添加", 1);
                if (AddResourceActivity.currentCount <= 0) {
                    ToastUtil.showToast("请先选择包含音频的文件夹");
                } else {
                    goToChooseDest(selectFiles);
                }
            }
        };

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(SearchActivity.this, "Click_ND_Nullfolder_Back_CR", "返回查看", 1);
                currentFileTips.performClick();
            }
        };

        DialogUtil.showButtonsDialog(this, title, ok, cancel, okListener, cancelListener, true);
    }

    /**
     * The import list is passed through the static AddResourceActivity.bigDataToAdd, not the
     * intent. Request code 8002 is matched in onActivityResult.
     */
    void goToChooseDest(List<FileDetailBean> selectFiles) {
        ArrayList<FileImportBean> importList = NDUtils.toImportBeans(selectFiles);
        Intent intent = new Intent(this, ChooseDestActivity.class);
        AddResourceActivity.bigDataToAdd = importList;
        startActivityForResult(intent, 8002);
    }

    /**
     * A response code of 0 counts as success and its history is parsed. Any other code, or either
     * failure, hides the grid and shows hintView.
     */
    private void loadSearchHistory() {
        showLoading();

        ContactOperation operation = new ContactOperation();
        operation.getSearchHistory(new ContactOperation.IDeskResult() {
            @Override
            public void success(NetDeskBaseResponse response) {
                LogUtil.logError("getSearchHistory" + response.getData());
                hideLoading();
                int code = response.code;

                if (code == 0) {
                    Gson gson = new Gson();
                    GetSearchHistoryResponse.Result result = gson.fromJson(response.getData(), GetSearchHistoryResponse.Result.class);

                    ArrayList fileItems = result.history;

                    LogUtil.logDebug(logTag, "fileItems :" + fileItems.size());
                    historyList = NDUtils.toHistoryBeans(fileItems);
                    historyAdapter.setHistoryItems(historyList);

                    if (historyList.size() > 0) {
                        showSearchState(true, false);
                    } else {
                        showSearchState(false, false);
                    }
                } else {
                    showSearchState(false, true);
                }
            }

            @Override
            public void failure(NetDeskBaseResponse response) {
                hideLoading();
                showSearchState(false, true);
            }

            @Override
            public void failure(String response) {
                showSearchState(false, true);
                hideLoading();
                LogUtil.logError("getNetDeskList " + response);
            }
        });
    }

    /**
     * Stores the keyword in searchKey so that paging and back navigation can repeat it. The page
     * sent is currentPage, so callers set that first.
     */
    private void searchKeyword(String keyword) {
        searchKey = keyword;
        showLoading();

        ContactOperation operation = new ContactOperation();
        LogUtil.logError("currentPage " + currentPage + " key " + keyword);

        operation.search(keyword, currentPage, new ContactOperation.IDeskResult() {
            @Override
            public void success(NetDeskBaseResponse response) {
                LogUtil.logError("search :" + response.getData());
                topLoadingFlag = false;
                hideLoading();
                int code = response.code;

                if (code == 0) {
                    Gson gson = new Gson();
                    GetDeskListResponse.Result result = gson.fromJson(response.getData(), GetDeskListResponse.Result.class);

                    ArrayList<FileDetailBean> fileItems = result.files;

                    if (!noMoreData) {
                        fileItemList.addAll(fileItemList.size(), fileItems);
                    }

                    // More results raise the page: after page 1 reports more, the next scroll to
                    // the end requests page 2.
                    if (!result.more) {
                        noMoreData = true;
                    } else {
                        currentPage++;
                    }

                    // The adapter gets the list even when it is empty, so rows from an earlier
                    // search go away.
                    fileListAdapter.setItems(fileItemList);

                    if (fileItemList.size() > 0) {
                        // Clearing the flag before pushing means a search overwrites the top stack
                        // entries, and pushes only when the stacks are empty, as after the first
                        // search or a back step to the root.
                        replaceTopEntry = false;
                        pushPath(currentPath);
                        savePosition();
                        updateResultVisibility(true);
                        // After a new search resetListState has zeroed the scroll fields, so this
                        // scrolls to the top. After a back step goBack has loaded the saved parent
                        // position.
                        restoreScrollPosition();
                    } else {
                        updateResultVisibility(false);
                    }
                } else {
                    hideLoading();
                    updateResultVisibility(false);
                }
            }

            @Override
            public void failure(NetDeskBaseResponse response) {
                topLoadingFlag = false;
                hideLoading();
                updateResultVisibility(false);
            }

            // A text failure clears the flags and loading but leaves the visible views unchanged.
            @Override
            public void failure(String response) {
                topLoadingFlag = false;
                hideLoading();
                LogUtil.logError("getNetDeskList " + response);
            }
        });
    }

    /**
     * History is always hidden and the result area shown. The bottom select-all label turns
     * INVISIBLE, keeping its space, while the title label turns GONE.
     */
    private void updateResultVisibility(boolean hasResult) {
        searchHistoryPart.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);

        if (hasResult) {
            fileEmptyView.setVisibility(View.GONE);
            listPart.setVisibility(View.VISIBLE);


            bottomSelectAllText.setVisibility(View.VISIBLE);
            titleSelectAllText.setVisibility(View.VISIBLE);
        } else {
            fileEmptyView.setVisibility(View.VISIBLE);
            bottomSelectAllText.setVisibility(View.INVISIBLE);

            listPart.setVisibility(View.GONE);

            titleSelectAllText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 8002 is passed back to this screen's caller, and the
        // screen then closes. Any other result leaves it open.
        if (resultCode == RESULT_OK && requestCode == 8002) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch that starts outside the focused EditText removes its focus, hides the keyboard
        // and moves focus to the cancel view. The event is still dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect rect = new Rect();
                v.getGlobalVisibleRect(rect);
                if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    LogUtil.logError("clearFocus");
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    cancelSearchView.setFocusable(true);
                    cancelSearchView.setFocusableInTouchMode(true);
                    cancelSearchView.requestFocus();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.current_file_tips:
                // With nothing selected only a toast appears. Otherwise the popup gets the
                // selected list plus a separate ArrayList copy as its checked set, and opens at
                // the bottom centre.
                if (fileListAdapter.getSelectedItems().size() < 1) {
                    ToastUtil.showToast(R.string.nd_select_file_no);
                } else {
                    ArrayList<FileDetailBean> fileItems = fileListAdapter.getSelectedItems();
                    popupListAdapter.setFileList(fileItems);
                    popupListAdapter.setSelectedFiles(new ArrayList(fileItems));
                    updateCurrentNumber(AddResourceActivity.currentCount);
                    popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    bottomPart.setBackgroundResource(R.drawable.normal_background_with_edge);
                }
                break;
        }
    }

    /**
     * Hides the keyboard only while the input method is active, using the application context and
     * the search box's window token.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) ASApplication.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(
                    searchBox.getApplicationWindowToken(), 0);
        }
    }

    private void setupLayoutListener() {
        rootContent = findViewById(R.id.root_content);
        rootContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The keyboard counts as shown when the hidden part of the screen is more than a
                // third of the root height. With a root of 1920 and a visible bottom of 1100, 820
                // is more than 640, so the bottom bar is hidden.
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                int keypadHeight = screenHeight - rect.bottom;
                LogUtil.logDebug("TAG", rect.bottom + "#" + screenHeight);
                boolean isKeyBoardShowing = keypadHeight > screenHeight / 3;

                if (isKeyBoardShowing) {
                    bottomPart.setVisibility(View.GONE);
                } else {
                    // The bottom bar comes back 400 ms after the keyboard closes. Each layout pass
                    // without a keyboard posts another delayed show.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomPart.setVisibility(View.VISIBLE);
                        }
                    }, 400);
                }
            }
        });
    }

    /**
     * Created with the activity and tied to the looper of that thread. It only runs the delayed
     * bottom-bar show.
     */
    private Handler handler = new Handler();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With fewer than two levels, currentPath goes back to the root and the default
            // handling runs. Deeper, back is always consumed, but it steps up only when the top
            // entry equals currentPath, so a press while a folder is still loading does nothing.
            if (pathStack.size() < 2) {
                currentPath = DEFAULT_PATH;
            } else {
                String path = pathStack.peek();
                if (currentPath.equals(path)) {
                    goBack();
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same rule as the back key, except that with fewer than two levels it closes the screen
     * itself.
     */
    public View.OnClickListener getBackListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pathStack.size() < 2) {
                    currentPath = DEFAULT_PATH;
                    SearchActivity.this.finish();
                } else {
                    String path = pathStack.peek();
                    if (currentPath.equals(path)) {
                        goBack();
                    }
                }
            }
        };
    }

    /**
     * Pops the shown level and then its parent, and reloads the parent, which pushes it again. The
     * title is the last segment of the path, for example "rock" for "/music/rock", or the
     * destination title at the root.
     */
    private void goBack() {
        pathStack.pop();
        String path = pathStack.pop();

        if (path.equals(DEFAULT_PATH)) {
            setTitleText(getResources().getString(R.string.choose_dest_title));
        } else {
            String[] parts = path.split("/");
            setTitleText(parts[parts.length - 1]);
        }

        currentPath = path;
        fileListAdapter.setParentItem((FileDetailBean) null);
        // The reset comes before popPosition, because it zeroes the scroll fields and popPosition
        // then loads the parent's saved values.
        resetListState(true, true);
        popPosition();

        // At the root the last keyword is searched again from page 1. The second reset zeroes the
        // scroll, so the saved position is copied back from currentPosition before the search.
        if (currentPath.equals(DEFAULT_PATH)) {
            fileItemList.clear();
            resetListState(true, true);
            scrollPos = currentPosition.getScrollPos();
            scrollTop = currentPosition.getScrollTop();
            currentPage = 1;
            searchKeyword(searchKey);
            setTitleBarVisible(false);
        } else {
            // A folder parent is listed from offset 0 with restorePosition set, so its saved
            // scroll is applied once the list arrives.
            requestOffset = 0;
            loadDeskList(currentPath, true);
            setTitleBarVisible(true);
        }
    }
}
