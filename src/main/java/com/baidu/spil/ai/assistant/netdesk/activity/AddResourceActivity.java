/*
 * Lets the user browse the net-disk folder tree page by page, tick files and folders, and pass the
 * selection on to a destination chooser. Directory pages come from ContactOperation.getNetDeskList
 * through requestDeskList and loadDirectory, which append to or replace fileItemList and feed
 * FileListAdapter. pathStack and positionStack record the folder trail and scroll offsets, so
 * going back reloads the parent and restores its scroll. The selection count lives in the static
 * currentCount and is adjusted by delta callbacks from FileListAdapter and from the popup's
 * ManagerListAdapter. Adding runs onAddToBox, which may wait for folder counting, then
 * checkAndAdd, an optional empty-folder dialog and ChooseDestActivity. An OK result from that
 * activity or from SearchActivity is handed back, and this activity then closes.
 */
package com.baidu.spil.ai.assistant.netdesk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactOperation;
import com.baidu.speech.spil.sdk.comm.contact.utils.NoDoubleClickListener;
import com.baidu.speech.spil.sdk.comm.widget.BasePopupWindow;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.netdesk.NDUtils;
import com.baidu.spil.ai.assistant.netdesk.adapter.FileListAdapter;
import com.baidu.spil.ai.assistant.netdesk.adapter.ManagerListAdapter;
import com.baidu.spil.ai.assistant.netdesk.bean.FileDetailBean;
import com.baidu.spil.ai.assistant.netdesk.bean.FileImportBean;
import com.baidu.spil.ai.assistant.netdesk.bean.PositionBean;
import com.baidu.spil.ai.assistant.netdesk.net.GetDeskListResponse;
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

public class AddResourceActivity extends BaseActivity implements View.OnClickListener,
    AdapterView.OnItemClickListener {

  private static final String TAG = AddResourceActivity.class.getSimpleName();
  public static final int DEFAULT_START = 0;
  /**
   * Page size passed to every directory request; pageOffset advances by this amount while the
   * server reports more entries.
   */
  public static final int LIMIT = 1000;
  public final String DEFAULT_PATH = "/";
  /**
   * Static, so the selection outlives this instance; initAdapters replaces it on each onCreate and
   * saveSelectedItems replaces it with a copy of the adapter's current selection.
   */
  public static ArrayList<FileDetailBean> fileSelectedItemList = new ArrayList<FileDetailBean>();
  /**
   * Running number of selected audio files, changed by deltas from the two adapters' file-number
   * callbacks and reset by cancelling select-all at the root; displayed through updateCountText.
   */
  public static int currentCount = 0;
  /**
   * Upper bound checked in onAddToBox; a count above it blocks adding with a toast.
   */
  private static int addLimit = 1000;
  public ArrayList<FileDetailBean> fileItemList = new ArrayList<FileDetailBean>();
  public static FileListAdapter fileListAdapter;
  public static ManagerListAdapter fileSelectListAdapter;
  /**
   * Import list handed to ChooseDestActivity through this static field rather than the Intent, set
   * just before that activity is started.
   */
  public static ArrayList<FileImportBean> bigDataToAdd;
  /**
   * Set by checkAndAdd when any selected folder reports zero files; read by
   * AddRepeatConfirmListener to choose the dialog path.
   */
  boolean hasEmpty = false;
  private View searchBox;
  private View searchBoxTop;
  private View commonTitleLayout;
  private View searchTitle;
  private HintView hintView;
  private View listPart;
  private View noListPart;
  private View contentLayout;
  private ListView fileListView;
  private TextView nameTips;
  private TextView titleTextRight;
  private SwipyRefreshLayout swipeRefreshLayout;
  /**
   * Offset of the next page for currentPath; reset to 0 by resetListState.
   */
  private int pageOffset = 0;
  private String currentPath = DEFAULT_PATH;
  private boolean allSelected = false;
  /**
   * Trail of opened folder paths with the root at the bottom; a path is pushed only after its load
   * succeeds, so the top equals currentPath only when no folder load is pending.
   */
  private Stack<String> pathStack = new Stack<String>();
  /**
   * Scroll offsets kept at the same depth as pathStack, one entry per level, written by
   * saveScrollPosition.
   */
  private Stack<PositionBean> positionStack = new Stack<PositionBean>();
  private int lastIndex = 0;
  /**
   * Last visible row when a touch scroll begins, compared at idle to tell the scroll direction.
   */
  private int lastVisibleIndex;

  /**
   * True while the loading dialog is up, whether for a directory load or for waiting on folder
   * counts.
   */
  private boolean showingLoading = false;
  private int scrollPos = 0;
  private int scrollTop = 0;
  private PositionBean currentPosition = new PositionBean();
  /**
   * Set once the server answers more == false; stops further appends and page requests until
   * resetListState.
   */
  private boolean noMoreData = false;
  /**
   * When true, the next pushPath and saveScrollPosition add a new stack level; when false, they
   * overwrite the top level, as happens for paging or refreshing the same folder.
   */
  private boolean replaceTop = false;
  /**
   * When true, the next successful load empties fileItemList before appending and then clears this
   * flag.
   */
  private boolean clearList = false;
  /**
   * Marks that an add was requested while folder counts were still loading, so
   * onRequestCountChanged runs onAddToBox again.
   */
  private boolean checkAddToBox = false;
  /**
   * Prevents a second page or refresh request from starting; every load callback clears it.
   */
  private boolean loadingMore = false;
  private BasePopupWindow popupWindow;
  private ListView popupFileListView;
  private View bottomPart;
  private View addToBox;
  private TextView currentFileTips;
  private TextView titleTextRightAll;
  private View popupAddToBox;
  private TextView popupCurrentFileTips;

  /**
   * Package-level entry points that let the separate listener classes reach the private dialog and
   * navigation methods.
   */
  static void openEmptyFolderDialog(AddResourceActivity activity, List list) {
    activity.showEmptyFolderDialog(list);
  }

  static void openChooseDest(AddResourceActivity activity, List list) {
    activity.goToChooseDest(list);
  }

  /**
   * initAdapters must run first, because initViews reads currentCount and builds the popup around
   * fileSelectedItemList; bindAdapters needs fileListView from initViews and starts the first root
   * load.
   */
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_resource);
    setTitleText(R.string.nd_add_title);
    initAdapters();
    initViews();
    bindAdapters();
  }

  /**
   * initTitleBar comes after initSearchBox because switchTitleBar toggles searchBox.
   * initBottomPart runs before initPopupWindow, which is why updateCountText null-checks the popup
   * text view.
   */
  private void initViews() {
    initTitleRightButtons();
    initListView();
    initBottomPart();
    initHintView();
    initPopupWindow();
    initRefresh();
    initSearchBox();
    initTitleBar();
  }

  private void initTitleBar() {
    commonTitleLayout = findViewById(R.id.common_title_layout);
    searchTitle = findViewById(R.id.search_title);
    switchTitleBar(true);
    initBackButton();
  }

  private void initBackButton() {
    ivBack = (ImageView) findViewById(R.id.title_choose_back_search);
    ivBack.setOnClickListener(getBackListener());
  }

  /**
   * Swaps between the normal title with its search box and the compact search title, but only at
   * the root path; inside a folder the call changes nothing.
   */
  private void switchTitleBar(boolean showTitle) {
    if (currentPath.equals(DEFAULT_PATH)) {
      if (showTitle) {
        commonTitleLayout.setVisibility(View.VISIBLE);
        searchBox.setVisibility(View.VISIBLE);
        searchTitle.setVisibility(View.GONE);
      } else {
        commonTitleLayout.setVisibility(View.GONE);
        searchBox.setVisibility(View.GONE);
        searchTitle.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * 搜索框初始化
   */
  private void initSearchBox() {
    searchBox = findViewById(R.id.search_box);
    searchBoxTop = findViewById(R.id.search_box_top);
    // Both search views open SearchActivity on finger-up after copying the current selection;
    // returning true consumes every touch event, so the views get no other handling.
    final View.OnTouchListener listener = new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_UP:
            saveSelectedItems();
            Intent intent = new Intent(AddResourceActivity.this, SearchActivity.class);
            // Request code 8006 is matched in onActivityResult, where an OK result is passed back
            // and this activity finishes.
            startActivityForResult(intent, 8006);
            break;
          default:
            break;
        }
        return true;
      }
    };
    searchBox.setOnTouchListener(listener);
    searchBoxTop.setOnTouchListener(listener);
  }

  /**
   * 初始化下拉刷新
   */
  private void initRefresh() {
    swipeRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.content);
    swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
    swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A pull from the top reloads the current folder from offset 0, clearing the list but
        // keeping the stack level (replace is false); it is skipped while a page load is in
        // flight.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
          if (!loadingMore) {
            resetListState(true, false);
            loadDirectory(currentPath);
            swipeRefreshLayout.setRefreshing(false);
            loadingMore = true;
          }
          swipeRefreshLayout.setRefreshing(false);
        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
          swipeRefreshLayout.setRefreshing(false);
        }
      }
    });
  }

  /**
   * Prepares a fresh load from page 0. clear makes the next success replace the list, and replace
   * makes it push a new level on the path and position stacks instead of overwriting the top.
   */
  private void resetListState(boolean clear, boolean replace) {
    pageOffset = 0;
    noMoreData = false;
    replaceTop = replace;
    clearList = clear;
    scrollPos = 0;
    scrollTop = 0;
  }

  /**
   * 初始化列表
   */
  private void initListView() {
    fileListView = (ListView) findViewById(R.id.file_list);
    fileListView.setOnItemClickListener(this);
    nameTips = (TextView) findViewById(R.id.name_tips);
    // Fallback label used when no account is logged in; the formatted tip is skipped only if the
    // display name is empty.
    String name = "未登录";
    if (AccountManager.getInstance().isLoggedIn()) {
      name = AccountManager.getInstance().getDisplayName();
    }
    if (!TextUtils.isEmpty(name)) {
      String tips = String.format(getString(R.string.nd_name_tips), name);
      nameTips.setText(tips);
    }
    //添加滚动监听，判断当前滚动状态
    fileListView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Pull-to-refresh is enabled only when the first row sits fully at the top and nothing is
        // selected, so a pull cannot reset a list that holds a selection.
        if (swipeRefreshLayout != null && fileListView.getChildCount() > 0
            && fileListView.getFirstVisiblePosition() == 0
            && fileListView.getChildAt(0).getTop() >= fileListView
            .getPaddingTop()) {
          if (fileListAdapter.hasSelection()) {
            swipeRefreshLayout.setEnabled(false);
          } else {
            swipeRefreshLayout.setEnabled(true);
          }
        } else {
          if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
          }
        }
        // At idle the first visible row and its pixel offset are stored for saveScrollPosition;
        // clearing replaceTop here makes later saves overwrite the current level instead of
        // pushing a new one.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
          // 获得当前屏幕显示的条目中第一个条目的索引
          scrollPos = fileListView.getFirstVisiblePosition();
          // 获得当前ListView滚动的位置
          View v = fileListView.getChildAt(0);
          scrollTop = (v == null) ? 0 : v.getTop();

          if (replaceTop) {
            replaceTop = false;
          }
        }

        // Reaching the last row loads the next page with replaceTop false, so the page appends and
        // the stacks keep their level; with LIMIT 1000, the second request starts at offset 1000.
        if (scrollState == SCROLL_STATE_IDLE) {
          // 滚动到底部时加载下一页
          if (view.getLastVisiblePosition() == view.getCount() - 1) {
            if (!noMoreData) {
              if (!loadingMore) {
                replaceTop = false;
                loadDirectory(currentPath);
                loadingMore = true;
              }
            } else {
              LogUtil.logError(TAG, getResources().getString(R.string.nd_pull_no_more_date));
            }
          }
          saveScrollPosition();
        }
        // Direction comes from comparing the last visible row at rest with the row saved when
        // touch scrolling began. A higher index means the list moved toward later rows, and the
        // compact title is shown; otherwise the full title returns only when the list is back at
        // its top.
        switch (scrollState) {
          case SCROLL_STATE_IDLE:
            if (view.getLastVisiblePosition() > lastVisibleIndex) {
              // 向上滚动
              switchTitleBar(false);
            } else {
              // 向下滚动
              if (fileListView.getChildCount() > 0
                  && fileListView.getFirstVisiblePosition() == 0
                  && fileListView.getChildAt(0).getTop() >= fileListView
                  .getPaddingTop()) {
                switchTitleBar(true);
              } else {
                switchTitleBar(false);
              }
            }
            break;
          case SCROLL_STATE_TOUCH_SCROLL:
            lastVisibleIndex = view.getLastVisiblePosition();
            break;
          default:
            break;
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
        LogUtil.logError("firstVisibleItem " + firstVisibleItem + " visibleItemCount "
            + visibleItemCount);
      }
    });
  }

  /**
   * 初始化顶部按钮
   */
  private void initTitleRightButtons() {
    View activityTitle = findViewById(R.id.common_title);
    titleTextRight = (TextView) activityTitle.findViewById(R.id.title_text_right);
    titleTextRightAll = (TextView) findViewById(R.id.title_text_right_all);
    titleTextRight.setText(R.string.contract_add_batch_all);
    titleTextRightAll.setText(R.string.contract_add_batch_all);
    titleTextRight.setVisibility(View.VISIBLE);
    titleTextRightAll.setVisibility(View.VISIBLE);
    NoDoubleClickListener listener = new NoDoubleClickListener() {
      @Override
      public void onMultiClick(View v) {
        if (fileItemList.size() == 0) {
          return;
        }
        // Toggles select-all for the visible list, and an empty list ignores the click. Cancelling
        // at the root also drops the whole selection, both popup lists and the count; inside a
        // folder only the adapter's select-all flag changes here.
        allSelected = !allSelected;
        fileListAdapter.setAllSelected(allSelected);
        if (!allSelected && currentPath.equals(DEFAULT_PATH)) {
          fileSelectedItemList.clear();
          fileListAdapter.clearSelected();
          fileSelectListAdapter.setFileList(new ArrayList<FileDetailBean>(fileSelectedItemList));
          fileSelectListAdapter.setSelectedFiles(new ArrayList<FileDetailBean>(fileSelectedItemList));
          currentCount = 0;
          updateCountText(currentCount);
        }
        fileListAdapter.notifyDataSetChanged();
        if (allSelected) {
          titleTextRightAll.setText(R.string.contract_add_batch_all_cancel);
          titleTextRight.setText(R.string.contract_add_batch_all_cancel);
        } else {
          titleTextRight.setText(R.string.contract_add_batch_all);
          titleTextRightAll.setText(R.string.contract_add_batch_all);
        }
      }
    };
    titleTextRight.setOnClickListener(listener);
    titleTextRightAll.setOnClickListener(listener);
  }

  /**
   * 初始化底部选中数量
   */
  private void initBottomPart() {
    bottomPart = findViewById(R.id.bottom_part);
    addToBox = findViewById(R.id.add_to_box);
    currentFileTips = (TextView) findViewById(R.id.current_file_tips);
    updateCountText(currentCount);
    addToBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onAddToBox();
      }
    });
    currentFileTips.setOnClickListener(this);
  }

  /**
   * The limit check comes first: with addLimit 1000, a count of 1200 shows the toast and nothing
   * else happens.
   */
  private void onAddToBox() {
    checkAddToBox = false;
    // If the adapter is still counting files in selected folders, the check waits.
    // onRequestCountChanged runs this again once counting ends.
    if (currentCount > addLimit) {
      ToastUtil.showToast(String.format("每次最多添加%1$d个音频，已达到上限", addLimit));
    } else {
      if (fileListAdapter.getRequestCount() > 0) {
        //获取数量中，先等着，等获取结束，再判断
        checkAddToBox = true;
        showLoading();
      } else {
        checkAndAdd();
      }
    }
  }

  /**
   * 更新文件数量
   *
   * @param count
   */
  private void updateCountText(int count) {
    // Negative counts display as 0, and the formatted text is rendered with Html.fromHtml. The
    // popup copy is updated only once initPopupWindow has created it.
    int num = count;
    if (count < 0) {
      num = 0;
    }
    String content = String.format(getString(R.string.nd_add_current_number), num);
    currentFileTips.setText(Html.fromHtml(content));
    if (popupCurrentFileTips != null) {
      popupCurrentFileTips.setText(Html.fromHtml(content));
    }
  }

  /**
   * 初始化无网提示
   */
  private void initHintView() {
    hintView = (HintView) findViewById(R.id.hint_view);
    contentLayout = findViewById(R.id.content);
    listPart = findViewById(R.id.list_part);
    noListPart = findViewById(R.id.no_list_part);
    // Chooses between the content and the network error hint once at startup; the hint's retry
    // reloads currentPath only if the network has come back.
    if (!NetworkUtils.isNetworkAvailable()) {
      showNetworkState(false);
    } else {
      showNetworkState(true);
    }
  }

  private void showNetworkState(boolean isShow) {
    if (isShow) {
      contentLayout.setVisibility(View.VISIBLE);
      hintView.setVisibility(View.GONE);
    } else {
      contentLayout.setVisibility(View.GONE);
      hintView.setVisibility(View.VISIBLE);
      hintView.showNetworkError(this, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (NetworkUtils.isNetworkAvailable()) {
            loadDirectory(currentPath);
          }
        }
      });
    }
  }

  /**
   * An empty folder shows the no-list layout and hides the title select-all button while keeping
   * its space (INVISIBLE); in both cases the network hint is hidden.
   */
  private void showListState(boolean isList) {
    if (isList) {
      contentLayout.setVisibility(View.VISIBLE);
      noListPart.setVisibility(View.GONE);
      listPart.setVisibility(View.VISIBLE);
      titleTextRight.setVisibility(View.VISIBLE);
    } else {
      contentLayout.setVisibility(View.VISIBLE);
      noListPart.setVisibility(View.VISIBLE);
      titleTextRight.setVisibility(View.INVISIBLE);
      listPart.setVisibility(View.GONE);
    }
    hintView.setVisibility(View.GONE);
  }

  private void initAdapters() {
    // Static state is reset here so a new instance does not start with an earlier selection;
    // initPopupWindow later replaces fileSelectListAdapter with the adapter bound to the popup
    // list.
    currentCount = 0;
    fileSelectedItemList = new ArrayList<FileDetailBean>();
    fileSelectListAdapter = new ManagerListAdapter(this, fileSelectedItemList);
  }

  private void bindAdapters() {
    fileListAdapter = new FileListAdapter(this, fileItemList);
    fileListAdapter.setShowOldIcons(true);
    fileListView.setAdapter(fileListAdapter);
    // Keeps allSelected and both select-all labels in step when the adapter's own checkboxes
    // change the all-selected state.
    fileListAdapter.setCheckBoxUpdater(new FileListAdapter.IUpdateCheckBox() {
      @Override
      public void onCheckAllChanged(boolean isChecked) {
        allSelected = isChecked;
        if (isChecked) {
          titleTextRight.setText(R.string.contract_add_batch_all_cancel);
          titleTextRightAll.setText(R.string.contract_add_batch_all_cancel);
        } else {
          titleTextRight.setText(R.string.contract_add_batch_all);
          titleTextRightAll.setText(R.string.contract_add_batch_all);
        }
      }
    });
    // The adapter reports deltas, not totals: ticking a folder of 5 files gives +5 and unticking
    // it gives -5, and the sum is clamped at 0.
    fileListAdapter.setFileNumUpdater(new FileListAdapter.IUpdateFileNum() {
      @Override
      public void onFileNumChanged(int count) {
        LogUtil.logError(TAG, "currentCount " + currentCount + " num : " + count);
        currentCount += count;
        if (currentCount < 0) {
          currentCount = 0;
        }
        updateCountText(currentCount);
        fileSelectListAdapter.notifyDataSetChanged();
      }
    });
    // Same rule as the scroll listener: any selection disables pull-to-refresh, and clearing the
    // selection re-enables it only if the list sits at its top.
    fileListAdapter.setSelectListener(new FileListAdapter.IHasSelectItem() {
      @Override
      public void onSelectionChanged(boolean isSelected) {
        if (swipeRefreshLayout != null) {
          LogUtil.logError(TAG, "swipeRefreshLayout  " + swipeRefreshLayout.isEnabled() + " set "
              + isSelected);
          swipeRefreshLayout.setEnabled(!isSelected);
          if (isSelected) {
            swipeRefreshLayout.setEnabled(false);
          } else {
            if (fileListView.getChildCount() > 0
                && fileListView.getFirstVisiblePosition() == 0
                && fileListView.getChildAt(0).getTop() >= fileListView
                .getPaddingTop()) {
              swipeRefreshLayout.setEnabled(true);
            } else {
              swipeRefreshLayout.setEnabled(false);
            }
          }
        }
      }
    });
    // Fires when the adapter's folder count requests change. Only when all counts are in and the
    // loading dialog is showing does it hide the dialog and replay a deferred onAddToBox.
    fileListAdapter.setAllCountListener(new FileListAdapter.IGetAllCount() {
      @Override
      public void onRequestCountChanged(boolean hasGetAllCount) {
        LogUtil.logError(TAG, " hasGetAllCount " + hasGetAllCount + " isShowLoading "
            + showingLoading);
        if (hasGetAllCount) {
          if (showingLoading) {
            //已经开始获取了，并且还未结束
            hideLoading();
            LogUtil.logError(TAG, " isCheckAddToBox " + checkAddToBox);
            if (checkAddToBox) {
              checkAddToBox = false;
              onAddToBox();
            }
          }
        }
      }
    });
    // First load of the root; it runs here because it needs fileListAdapter to exist.
    loadDirectory(DEFAULT_PATH);
  }

  private void loadDirectory(String path) {
    loadDirectory(path, false);
  }

  /**
   * Thin wrapper over ContactOperation.getNetDeskList that forwards each result to callback when
   * callback is not null; an empty path sends no request and calls neither callback.
   */
  private void requestDeskList(final String path, int offset, int limit,
      final ContactOperation.IDeskResult callback) {
    if (!TextUtils.isEmpty(path)) {
      ContactOperation contactOperation = new ContactOperation();
      contactOperation.getNetDeskList(path, offset, limit, new ContactOperation.IDeskResult() {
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
          LogUtil.logError("getNetDeskList " + response);
          if (callback != null) {
            callback.failure(response);
          }

        }
      });
    }
  }

  /**
   * Takes the adapter's selection and treats a folder with isDir 1 and fileCount 0 as empty. One
   * such folder is enough to route through the dialog instead of going straight to
   * ChooseDestActivity.
   */
  private void checkAndAdd() {
    List<FileDetailBean> selectFiles = fileListAdapter.getSelectedItems();
    LogUtil.logError("Size " + selectFiles.size());
    if (selectFiles.size() != 0) {
      hasEmpty = false;
      for (FileDetailBean bean : selectFiles) {
        if (bean.getIsDir() == 1 && bean.getFileCount() == 0) {
          hasEmpty = true;
          break;
        }
      }
      if (hasEmpty) {
        LogUtil.logError(TAG, " to showEmptyDialog");
        showEmptyFolderDialog(selectFiles);
      } else {
        goToChooseDest(selectFiles);
      }
    } else {
      ToastUtil.showToast("您还未选择文件");
    }
  }

  /**
   * The add-anyway button still refuses when currentCount is not positive, so a selection made
   * only of empty folders cannot proceed; the other button opens the selection popup by clicking
   * currentFileTips.
   */
  private void showEmptyFolderDialog(final List<FileDetailBean> list) {
    DialogUtil.showButtonsDialog(AddResourceActivity.this,
        getString(R.string.nd_add_has_empty_tips),
        getString(R.string.nd_add_has_empty_tips_ok),
        getString(R.string.nd_add_has_empty_tips_cancel),
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            StatService.onEvent(AddResourceActivity.this, "Click_ND_Nullfolder_Add_CR",
                "直接添加", 1);
            if (currentCount <= 0) {
              ToastUtil.showToast("请先选择包含音频的文件夹");
              return;
            }
            goToChooseDest(list);
          }
        },
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            StatService.onEvent(AddResourceActivity.this, "Click_ND_Nullfolder_Back_CR",
                "返回查看", 1);
            currentFileTips.performClick();
          }
        }, true);
  }

  /**
   * Converts the selection with NDUtils.toImportBeans, stores it in the static bigDataToAdd, and
   * starts ChooseDestActivity with request code 8002.
   */
  private void goToChooseDest(List<FileDetailBean> list) {
    ArrayList<FileImportBean> files = NDUtils.toImportBeans(list);
    Intent intent = new Intent(AddResourceActivity.this, ChooseDestActivity.class);
    bigDataToAdd = files;
    startActivityForResult(intent, 8002);
  }

  /**
   * Only folder rows react. A selected folder is unticked rather than opened, and clicking the
   * folder already open does nothing. An unselected folder becomes the new currentPath and is
   * loaded with clear and replace set, so its results replace the list and add a stack level.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    LogUtil.logError(TAG, "view position " + position + " id " + id);
    FileDetailBean bean = (FileDetailBean) fileListAdapter.getItem((int) id);
    if (bean.getIsDir() == 1) {
      if (fileListAdapter.getSelectedItems().contains(bean)) {
        View v = fileListAdapter.getView((int) id, null, fileListView);
        ((CheckBox) v.findViewById(R.id.checkbox)).setChecked(false);
        fileListAdapter.notifyDataSetChanged();
        LogUtil.logError(TAG, " remove  ");
      } else {
        LogUtil.logError(TAG, " CURRENT_PATH " + currentPath + " path " + bean.getPath());
        if (currentPath.equals(bean.getPath())) {
          LogUtil.logError(TAG, "already has current bean " + bean.getPath());
          return;
        }
        fileListAdapter.setParentItem(bean);
        switchTitleBar(true);
        currentPath = bean.getPath();
        resetListState(true, true);
        loadDirectory(currentPath, false);
      }
    }
  }

  /**
   * Every page request goes through here with the loading dialog shown. hasBack is true only from
   * popPath and, like replaceTop, makes the success path restore the saved scroll position after
   * the adapter receives the list.
   */
  private void loadDirectory(final String path, final boolean hasBack) {
    showLoading();
    requestDeskList(path, pageOffset, LIMIT, new ContactOperation.IDeskResult() {
      @Override
      public void success(NetDeskBaseResponse response) {
        loadingMore = false;
        hideLoading();
        LogUtil.logError("getNetDeskList" + response.toString());
        Gson gson = new Gson();
        LogUtil.logError("getDeskList " + path);
        GetDeskListResponse.Result result = gson
            .fromJson(response.getData(), GetDeskListResponse.Result.class);
        ArrayList<FileDetailBean> fileItems = result.files;
        LogUtil.logError(TAG, "fileItems :" + fileItems.size());
        if (clearList) {
          fileItemList.clear();
          clearList = false;
        }
        // Once noMoreData is set, a later response is not appended again. The more flag then
        // either ends paging or advances pageOffset, for example from 0 to 1000.
        if (!noMoreData) {
          fileItemList.addAll(fileItemList.size(), fileItems);
        }
        if (!result.more) {
          noMoreData = true;
        } else {
          pageOffset = pageOffset + LIMIT;
        }
        // The stacks change only after a success, so a failed load of a child folder leaves the
        // trail at the parent.
        pushPath(path);
        saveScrollPosition();
        // At root depth the search box is shown again, unless the compact search title is the one
        // on screen.
        if (pathStack.size() < 2 && searchTitle.getVisibility() != View.VISIBLE) {
          searchBox.setVisibility(View.VISIBLE);
        }
        if (fileItemList.size() > 0) {
          showListState(true);
          fileListAdapter.setItems(fileItemList);
          if (hasBack || replaceTop) {
            restoreScrollPosition();
          }
        } else {
          showListState(false);
        }
      }

      // Both failure paths show the network hint in place of the list; its retry reloads
      // currentPath from the current pageOffset.
      @Override
      public void failure(NetDeskBaseResponse response) {
        loadingMore = false;
        hideLoading();
        showNetworkState(false);
      }

      @Override
      public void failure(String response) {
        loadingMore = false;
        hideLoading();
        LogUtil.logError("getNetDeskList " + response);
        showNetworkState(false);
      }
    });
  }

  /**
   * Applies scrollPos and scrollTop, which popPosition has set to the parent's saved values before
   * the reload.
   */
  private void restoreScrollPosition() {
    LogUtil.logError(TAG, "scrollPos " + scrollPos + " scrollTop " + scrollTop);
    fileListView.setSelectionFromTop(scrollPos, scrollTop);
  }

  /**
   * Pushes a new level when the stack is empty or replaceTop is set, and otherwise overwrites the
   * top; any depth above one hides the root search box.
   */
  private void pushPath(String path) {
    if (pathStack.size() == 0 || replaceTop) {
      pathStack.push(new String(path));
    } else {
      pathStack.set(pathStack.size() - 1, path);
    }
    if (pathStack.size() > 1) {
      searchBox.setVisibility(View.GONE);
    }
  }

  /**
   * Mirrors pushPath for the scroll offsets, so both stacks keep the same depth.
   */
  private void saveScrollPosition() {
    PositionBean position = new PositionBean();
    position.setScrollPos(scrollPos);
    position.setScrollTop(scrollTop);
    if (positionStack.size() == 0 || replaceTop) {
      positionStack.push(position);
    } else {
      positionStack.set(positionStack.size() - 1, position);
    }
  }

  /**
   * Drops the current level and then takes the parent's offsets off the stack; the next successful
   * load pushes them back because popPath has set replaceTop.
   */
  private void popPosition() {
    positionStack.pop();
    currentPosition = positionStack.pop();
    scrollPos = currentPosition.getScrollPos();
    scrollTop = currentPosition.getScrollTop();
  }

  /**
   * Example: with the stack [/, /a], this pops /a and then /, sets currentPath to /, and the
   * reload pushes / again, leaving [/]. resetListState must run before popPosition because it
   * zeroes scrollPos and scrollTop, which popPosition then fills from the parent.
   */
  private void popPath() {
    pathStack.pop();
    currentPath = pathStack.pop();
    fileListAdapter.setParentItem((FileDetailBean) null);
    resetListState(true, true);
    popPosition();
    loadDirectory(currentPath, true);
  }

  /**
   * Opens the selection popup at the bottom only when something is selected, first copying the
   * selection into the popup adapter.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.current_file_tips:
        List<FileDetailBean> selected = fileListAdapter.getSelectedItems();
        if (selected.size() < 1) {
          ToastUtil.showToast(R.string.nd_select_file_no);
        } else {
          saveSelectedItems();
          updateCountText(currentCount);
          popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
          bottomPart.setBackgroundResource(R.drawable.normal_background_with_edge);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Copies the adapter's selection into the static list and gives the popup adapter separate
   * copies, so its file list and selected set are distinct objects.
   */
  private void saveSelectedItems() {
    List<FileDetailBean> selected = fileListAdapter.getSelectedItems();
    fileSelectedItemList = new ArrayList<FileDetailBean>(selected);
    fileSelectListAdapter.setFileList(new ArrayList<FileDetailBean>(fileSelectedItemList));
    fileSelectListAdapter
        .setSelectedFiles(new ArrayList<FileDetailBean>(fileSelectedItemList));
  }

  /**
   * Builds the popup once. Its adapter reports count deltas, its edited selection is pushed back
   * into fileListAdapter, and the popup closes when the selection becomes empty.
   */
  private void initPopupWindow() {
    popupWindow = new BasePopupWindow(this);
    popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    popupWindow.setContentView(
        LayoutInflater.from(this).inflate(R.layout.nd_list_popup_window, null));
    getWindow().getDecorView()
        .setBackgroundColor(getResources().getColor(R.color.transparent));
    popupFileListView = (ListView) popupWindow.getContentView().findViewById(R.id.file_list);
    popupWindow.setOutsideTouchable(true);
    fileSelectListAdapter = new ManagerListAdapter(this, fileSelectedItemList);
    popupFileListView.setAdapter(fileSelectListAdapter);
    fileSelectListAdapter.setCheckBoxUpdater(new ManagerListAdapter.IUpdateCheckBox() {
      @Override
      public void onCheckBoxChanged(boolean isChecked) {
        allSelected = isChecked;
        if (isChecked) {
          titleTextRight.setText(R.string.contract_add_batch_all_cancel);
          titleTextRightAll.setText(R.string.contract_add_batch_all_cancel);
        } else {
          titleTextRight.setText(R.string.contract_add_batch_all);
          titleTextRightAll.setText(R.string.contract_add_batch_all);
        }
      }
    });
    fileSelectListAdapter.setFileNumUpdater(new ManagerListAdapter.IUpdateFileNum() {
      @Override
      public void onFileNumChanged(int count) {
        LogUtil.logError(TAG, "fileSelectListAdapter currentCount " + currentCount + " num : "
            + count);
        currentCount += count;
        updateCountText(currentCount);
        // The popup's edited selection becomes the static list and is applied to the main adapter,
        // keeping both views in step.
        fileSelectedItemList = fileSelectListAdapter.getSelectedFiles();
        fileListAdapter.setSelectedItems(fileSelectedItemList);
        if (fileListAdapter.getSelectedItems().size() == 0) {
          dismissPopup();
        }
      }
    });
    popupWindow.getContentView().findViewById(R.id.clean_all)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Clears every popup selection and closes the popup.
            fileSelectListAdapter.setSelectAll(false);
            dismissPopup();
          }
        });
    popupAddToBox = popupWindow.getContentView().findViewById(R.id.add_to_box);
    popupCurrentFileTips = ((TextView) popupWindow.getContentView()
        .findViewById(R.id.current_file_tips));
    popupAddToBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onAddToBox();
      }
    });
    popupCurrentFileTips.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismissPopup();
      }
    });
  }

  private void dismissPopup() {
    if (popupWindow != null && popupWindow.isShowing()) {
      popupWindow.dismiss();
    }
  }


  /**
   * With two or more levels, Back is consumed. It goes up one folder only if the top of pathStack
   * equals currentPath, which is not yet true while a child folder is still loading, so Back is
   * ignored then. At the root, Back falls through to the default handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (pathStack.size() >= 2) {
        if (currentPath.equals(pathStack.peek())) {
          popPath();
        }
        return true;
      } else {
        currentPath = DEFAULT_PATH;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Title back button: follows the same folder-up rule as the Back key, but at the root it
   * finishes the activity itself.
   */
  @Override
  public View.OnClickListener getBackListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (pathStack.size() >= 2) {
          if (currentPath.equals(pathStack.peek())) {
            popPath();
          }
        } else {
          currentPath = DEFAULT_PATH;
          finish();
        }
      }
    };
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Refreshes the bottom count text from the static currentCount whenever the activity returns
    // to the front.
    updateCountText(currentCount);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // OK results from ChooseDestActivity (8002) and SearchActivity (8006) are passed unchanged to
    // this activity's caller before finishing; all other results are ignored.
    if (resultCode == Activity.RESULT_OK && requestCode == 8002) {
      setResult(Activity.RESULT_OK, data);
      finish();
    } else if (resultCode == Activity.RESULT_OK && requestCode == 8006) {
      setResult(Activity.RESULT_OK, data);
      finish();
    }
  }

  private void showLoading() {
    showingLoading = true;
    LoadingHelper.showLoading(this,
        R.drawable.progress_center_img, "正在处理",
        true);
  }

  /**
   * Guarded by showingLoading, so of repeated calls only the first one hides the dialog.
   */
  private void hideLoading() {
    if (showingLoading) {
      LoadingHelper.hideLoading(this);
      showingLoading = false;
    }
  }
}
