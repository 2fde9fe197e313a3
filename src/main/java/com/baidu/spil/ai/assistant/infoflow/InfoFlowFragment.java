/*
 * Shows the chat history as a scrolling list, first filled from the local ChatDao store and then
 * from the server through CoreRetrofitCall, with every server result written back to the store.
 * Pulling from the top loads older items, from the store first and from the server when the store
 * has none. Pulling from the bottom, becoming visible, or a device state event loads items newer
 * than the adapter's last timestamp. Every network fetch reports through a PullListener and is
 * skipped while networkConnected, kept current by the "ui_network_changed" bus event, is false.
 * Device state events reach updateChat 500 ms later through a weakly referencing Handler, and
 * player state events swap the top-right icon between an animated and a static image.
 */
package com.baidu.spil.ai.assistant.infoflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.dao.ChatDao;
import com.baidu.spil.ai.assistant.me.BaseFragment;
import com.baidu.spil.ai.assistant.me.FeedbackActivity;
import com.baidu.spil.ai.assistant.player.PlayController;
import com.baidu.spil.ai.assistant.player.PlayerActivity;
import com.baidu.spil.ai.assistant.player.state.PlayState;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.protocol.message.parser.MessageParserFactory;
import com.baidu.spil.ai.assistant.sync.DeviceSynchronizer;
import com.baidu.spil.ai.assistant.sync.IDeviceSynchronizer;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.RecyclerViewUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.view.NetworkTipsView;
import com.baidu.spil.ai.assistant.view.RecyclerViewDivider;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * use for chat list
 */
public class InfoFlowFragment extends BaseFragment implements PlayController.PlayerListener, IDeviceSynchronizer
        .DeviceStateListener {

    /**
     * Used both as the log tag and as the page name passed to StatService.
     */
    private static final String TAG = "InfoFlowFragment";


    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SwipyRefreshLayout swipeRefreshLayout;
    private ChatItemAdapter chatAdapter;
    private PullListener pullListener;
    /**
     * All server paging goes through this one client, built on the shared HeaderInterceptor
     * instance, via fetchPageSmall, fetchPageLarge and fetchPageById.
     */
    private CoreRetrofitCall retrofitCall = new CoreRetrofitCall(HeaderInterceptor.getInstance
            ());
    private MessageParserFactory parserFactory = new MessageParserFactory();
    private NetworkTipsView networkTipsView;
    private TextView newMessageView;
    private ChatDao chatDao = ChatDao.getInstance();

    /**
     * Created with the fragment; onDestroy clears its queue so no delayed updateChat runs after
     * destruction.
     */
    private FragmentHandler handler = new FragmentHandler(this);
    private ImageView rightImageView;


    /**
     * True only while the automatic forward-paging chain started by loadLatestChats may continue.
     * Any pull, updateChat, a failed fetch or onDestroy sets it false, which stops the chain at
     * its next onInserted.
     */
    private boolean pendingRefresh = false;
    /**
     * Gates fetchChats and fetchChatsPage; starts true and is overwritten in setupNetworkTips and
     * by the network bus event.
     */
    private boolean networkConnected = true;
    /**
     * Count of items appended by onNewChats while the user was not at the bottom. Every hide of
     * the hint resets it to 0.
     */
    private int newMessageCount = 0;
    /**
     * Adapter index of the first unseen item, computed when the hint is tapped and read again once
     * the scroll settles.
     */
    private int newMessagePosition = 0;
    /**
     * Set when a hint tap starts a smooth scroll and cleared by the first idle scroll state, which
     * then aligns the target item.
     */
    private boolean scrollToNewMessage = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the bus subscriptions last for the
        // fragment's whole life rather than only while it is visible.
        RxBus.get().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_flow, container, false);
        // initViews also starts the first load through loadLatestChats, so the store part of the
        // list is already in the adapter when the view is returned.
        initViews(view);
        return view;
    }

    @Override
    public void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        LogUtil.logDebug(TAG, "onVisibleChanged");
        // A getLastTime of 0 means the list is empty, so no catch-up fetch is made. Otherwise
        // items newer than the last one are fetched with desc true, which selects fetchPageById,
        // and the list scrolls to the bottom whatever the outcome.
        if (visible) {
            StatService.onPageStart(getContext(), TAG);
            long time = chatAdapter.getLastTime();
            if (time != 0) {
                fetchChatsPage(time, new PullListener() {
                    @Override
                    public void onChatsLoaded(List<BaseChatItem> chatItems) {
                        if (chatItems != null && chatItems.size() > 0) {
                            chatAdapter.appendItems(chatItems);
                            chatDao.insertChatItems(chatItems, null);
                        }
                        scrollToBottom();
                    }

                    @Override
                    public void onError(String errMsg) {
                        scrollToBottom();
                    }

                    @Override
                    public void onNetworkError() {
                        scrollToBottom();
                    }
                }, true);
            }
            // The device listener is registered only while visible and is removed under the same
            // key when hidden, so device events never call updateChat for a hidden page.
            DeviceSynchronizer.getInstance().registerListener("", this);
        } else {
            // Hiding the page also stops any playback the adapter started.
            chatAdapter.stopPlayback();
            StatService.onPageEnd(getContext(), TAG);
            DeviceSynchronizer.getInstance().unregisterListener("", this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is stopped on pause as well as on hide, so it covers leaving the screen without
        // a visibility change.
        chatAdapter.stopPlayback();
    }

    private void initViews(View view) {
        TextView title = (TextView) view.findViewById(R.id.title_text_center);
        title.setText(getString(R.string.title_infoflow));
        ImageView leftIcon = (ImageView) view.findViewById(R.id.title_choose_back);
        leftIcon.setImageDrawable(getResources().getDrawable(R.drawable.info_flow_feedback));
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FeedbackActivity.class);
                startActivity(intent);
            }
        });

        newMessageView = (TextView) view.findViewById(R.id.tv_new_message);
        newMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new items sit at the end of the list, so the first of them is count items
                // from the end. Example: 25 items with newMessageCount 3 gives position 22.
                newMessagePosition = chatAdapter.getItemCount() - newMessageCount;
                // smoothScrollToPosition only brings the item into view; the flag makes
                // onScrollStateChanged align its top with the top of the list afterwards.
                scrollToNewMessage = true;
                recyclerView.smoothScrollToPosition(newMessagePosition);
                // Hiding the hint resets newMessageCount to 0, so the position has to be computed
                // before this call.
                showNewMessageHint(false);
            }
        });
        rightImageView = (ImageView) view.findViewById(R.id.iv_right);
        rightImageView.setImageDrawable(getResources().getDrawable(R.drawable.play_state_right_top));
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PlayerActivity.class);
                startActivity(intent);
            }
        });
        // Registers for player state so onState(PlayState) can switch the top-right icon.
        PlayController.getInstance().addPlayerListener(this);

        //init network status view
        setupNetworkTips(view);

        recyclerView = (RecyclerView) view.findViewById(R.id.chat_list);
        swipeRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipelayout);
        // BOTH enables the two pulls handled below: top for older items and bottom for newer ones.
        swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        chatAdapter = new ChatItemAdapter(getContext());
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(chatAdapter);

        recyclerView.addItemDecoration(new RecyclerViewDivider(getContext(),
                0, getResources().getDimensionPixelSize
                (R.dimen.info_flow_item_interval), getContext().getResources().getColor(R
                .color.listview_background)));

        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Top pull: a positive first timestamp means the list has items. Up to 10 older
                // ones are taken from the store, and the server is asked only when the store has
                // none. An empty list only shows the start-of-list toast.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    // Cancels the automatic paging chain so it does not append pages while the
                    // user is paging.
                    pendingRefresh = false;
                    long time = chatAdapter.getFirstTime();
                    if (time > 0) {
                        List<BaseChatItem> chatItems = chatDao.loadChatItems(time, 10);
                        if (chatItems != null && chatItems.size() > 0) {
                            chatAdapter.prependItems(chatItems);
                            // The store path makes no request, so the refresh spinner must be
                            // stopped here. The network paths stop it in their response callbacks.
                            swipeRefreshLayout.setRefreshing(false);
                            RecyclerViewUtil.scrollByStep(recyclerView, false);
                        } else {
                            fetchChats(time, new PullListener() {
                                @Override
                                public void onChatsLoaded(List<BaseChatItem> chatItems) {
                                    if (chatItems != null && chatItems.size() > 0) {
                                        chatAdapter.prependItems(chatItems);
                                        chatDao.insertChatItems(chatItems, null);
                                        // A server page of fewer than 10 items is taken as the
                                        // beginning of history, so the welcome item is shown above
                                        // them. Example: 7 older items come back, so they are
                                        // prepended and then the welcome item.
                                        if (chatItems.size() < 10) {
                                            chatAdapter.showWelcome();
                                        }
                                        RecyclerViewUtil.scrollByStep(recyclerView, false);
                                    } else {
                                        // No older items at all: welcome item, start-of-list
                                        // toast, and a jump to the very top.
                                        chatAdapter.showWelcome();
                                        ToastUtil.showToast(getContext(), getString(R.string
                                                .list_start));
                                        recyclerView.scrollToPosition(0);
                                    }
                                }

                                @Override
                                public void onError(String errMsg) {
                                    LogUtil.logError(TAG, errMsg);
                                }

                                @Override
                                public void onNetworkError() {
                                    LogUtil.logError(TAG, "networkError");
                                }
                            });
                        }
                    } else {
                        ToastUtil.showToast(getContext(), getString(R.string.list_start));
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    LogUtil.logDebug(TAG, "onLoadMore");
                    pendingRefresh = false;
                    long time = chatAdapter.getLastTime();
                    if (time > 0) {
                        fetchChatsPage(time, new PullListener() {
                            @Override
                            public void onChatsLoaded(List<BaseChatItem> chatItems) {
                                if (chatItems != null && chatItems.size() > 0) {
                                    chatAdapter.appendItems(chatItems);
                                    RecyclerViewUtil.scrollByStep(recyclerView, true);
                                    chatDao.insertChatItems(chatItems, null);
                                } else {
                                    ToastUtil.showToast(getContext(), getString(R.string.list_end));
                                }
                            }

                            @Override
                            public void onError(String errMsg) {
                                LogUtil.logError(TAG, errMsg);
                            }

                            @Override
                            public void onNetworkError() {
                                LogUtil.logError(TAG, "networkError");
                            }
                        }, false);

                    } else {
                        pendingRefresh = false;
                        // 如果未加载聊天列表, 加载最新的列表
                        fetchChats(System.currentTimeMillis(), new PullListener() {
                            @Override
                            public void onChatsLoaded(List<BaseChatItem> chatItems) {
                                if (chatItems != null && chatItems.size() > 0) {
                                    chatAdapter.appendItems(chatItems);
                                    chatDao.insertChatItems(chatItems, null);
                                    RecyclerViewUtil.scrollByStep(recyclerView, true);
                                } else {
                                    ToastUtil.showToast(getContext(), getString(R.string.list_end));
                                }
                            }

                            @Override
                            public void onError(String errMsg) {
                                LogUtil.logError(TAG, errMsg);
                            }

                            @Override
                            public void onNetworkError() {
                                LogUtil.logError(TAG, "networkError");
                            }
                        });
                    }
                }
            }
        });
        // Hides the new-message hint once the first new item becomes the first fully visible row.
        // When there are no new items, any scroll hides it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (newMessageCount != 0) {
                    // Example: 25 items with 3 new hides the hint when item 22 is the first fully
                    // visible row.
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() == chatAdapter.getItemCount() -
                            newMessageCount) {
                        showNewMessageHint(false);
                    }
                } else {
                    showNewMessageHint(false);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // 0 is RecyclerView's idle scroll state, so alignment waits until the smooth
                // scroll from a hint tap has finished.
                if (scrollToNewMessage && newState == 0) {
                    scrollToNewMessage = false;
                    try {
                        // Converts the adapter position to a child index, since laid-out children
                        // start at the first visible position. Example: target 22 with first
                        // visible 18 gives child 4, and the list scrolls by that child's top so it
                        // lands at the top. The range check skips targets that are not laid out.
                        int n = newMessagePosition - layoutManager.findFirstVisibleItemPosition();
                        if (n >= 0 && n < view.getChildCount()) {
                            int top = view.getChildAt(n).getTop();
                            view.smoothScrollBy(0, top);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        loadLatestChats();
    }

    private void setupNetworkTips(View view) {
        networkTipsView = (NetworkTipsView) view.findViewById(R.id.network_tips_view);
        // Reads the current connectivity and then takes the same path as the bus event, so the
        // tips view and the fetch gate start in step.
        networkConnected = NetworkUtils.isNetworkAvailable();
        networkChanged(networkConnected);
    }

    private void showNewMessageHint(boolean show) {
        // Shown only with a positive count. Every hide resets the count, so scrollToBottom and the
        // scroll listener both clear the pending new-message total.
        if (show && newMessageCount > 0) {
            newMessageView.setVisibility(View.VISIBLE);
            // The text is the count followed by a fixed suffix, for example "3" plus the suffix.
            String msg = newMessageCount + "条新消息";
            newMessageView.setText(msg);
        } else {
            newMessageView.setVisibility(View.GONE);
            newMessageCount = 0;
        }
    }
    //自动刷新Message,在加载数据库记录后去拉取网络数据

    private void loadLatestChats() {
        // Loads up to 10 stored items before now and shows them at the bottom, then pages forward
        // from the server. Each non-empty page is appended and stored, and once the store reports
        // the insert, the next page after the new last time is fetched while pendingRefresh is
        // still true. An empty page, an error, or anything clearing pendingRefresh ends the chain.
        long lastTime = System.currentTimeMillis();
        try {
            List<BaseChatItem> chatItems = chatDao.loadChatItems(lastTime, 10);
            if (chatItems != null && chatItems.size() > 0) {
                chatAdapter.prependItems(chatItems);
                // 自动滚动到底部
                scrollToBottom();
                // 是否自动刷新列表
                pendingRefresh = true;
                long time = chatAdapter.getLastTime();
                LogUtil.logDebug(TAG, "time = " + time);
                // Kept in a field so onInserted can pass this same listener to the next
                // fetchChatsPage, which continues the chain one page at a time.
                pullListener = new PullListener() {
                    @Override
                    public void onChatsLoaded(final List<BaseChatItem> chatItems) {
                        if (chatItems != null && chatItems.size() > 0) {
                            chatAdapter.appendItems(chatItems);
                            chatDao.insertChatItems(chatItems, new ChatDao.InsertListener() {
                                @Override
                                public void onInserted() {
                                    if (pendingRefresh) {
                                        long time = chatAdapter.getLastTime();
                                        LogUtil.logDebug(TAG, "time = " + time);
                                        if (time > 0) {
                                            // The next page is requested only after the previous
                                            // one is stored, so pages are written in order.
                                            fetchChatsPage(time, pullListener, false);
                                        } else {
                                            pendingRefresh = false;
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String errMsg) {
                        LogUtil.logError(TAG, errMsg);
                        pendingRefresh = false;
                    }

                    @Override
                    public void onNetworkError() {
                        pendingRefresh = false;
                        LogUtil.logError(TAG, "networkError");
                    }
                };
                fetchChatsPage(time, pullListener, false);
            } else {
                // Nothing stored: fetch the latest items before now. The welcome item is shown
                // when fewer than 10 come back or none at all.
                fetchChats(System.currentTimeMillis(), new PullListener() {
                    @Override
                    public void onChatsLoaded(List<BaseChatItem> chatItems) {
                        if (chatItems != null && chatItems.size() > 0) {
                            chatAdapter.appendItems(chatItems);
                            chatDao.insertChatItems(chatItems, null);
                            if (chatItems.size() < 10) {
                                chatAdapter.showWelcome();
                            }
                        } else {
                            chatAdapter.showWelcome();
                        }
                    }

                    @Override
                    public void onError(String errMsg) {
                        LogUtil.logError(TAG, errMsg);
                    }

                    @Override
                    public void onNetworkError() {
                        LogUtil.logError(TAG, "networkError");

                    }
                });
            }
        } catch (Exception e) {
            // Covers failures from the store read as well as from building the list, which are
            // logged rather than thrown to the view setup.
            LogUtil.logError(TAG, e.toString());
        }
    }

    /**
     * Issues one fetchPageSmall request for lastTime. Offline, it only stops the spinner and calls
     * no listener method. A 200 response with parsed items gives onChatsLoaded(items), and one
     * that parses to nothing gives onChatsLoaded(null). A missing body, a read failure or a
     * non-200 code gives onError, and a transport failure gives a toast plus onNetworkError. The
     * listener may be null.
     */
    private void fetchChats(final long lastTime, final PullListener listener) {
        if (!networkConnected) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        Call<ResponseBody> call = retrofitCall.fetchPageSmall(lastTime);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LogUtil.logDebug(TAG, "response code = " + response.code());
                // A response arriving after the fragment is detached is dropped without touching
                // views or calling the listener.
                if (!isAdded()) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                if (response.code() == 200) {
                    try {
                        ResponseBody responseBody = response.body();

                        if (responseBody != null) {
                            String value = responseBody.string();
                            List<BaseChatItem> chatItems = parserFactory.parser(value);
                            if (chatItems != null && chatItems.size() > 0) {
                                if (listener != null) {
                                    listener.onChatsLoaded(chatItems);
                                }
                            } else {
                                LogUtil.logError(TAG, "chatItems is empty");
                                if (listener != null) {
                                    listener.onChatsLoaded(null);
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onError("responseBody is null");
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onError(e.getMessage());
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onError("responseCode = " + response.code());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                swipeRefreshLayout.setRefreshing(false);
                ToastUtil.showNetworkError();
                if (listener != null) {
                    listener.onNetworkError();
                }
            }
        });
    }

    /**
     * Same result contract as fetchChats. desc chooses fetchPageById when true and fetchPageLarge
     * when false, both keyed by lastTime.
     */
    private void fetchChatsPage(final long lastTime, final PullListener listener, boolean
            desc) {
        if (!networkConnected) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        Call<ResponseBody> call;
        if (desc) {
            call = retrofitCall.fetchPageById(lastTime);
        } else {
            call = retrofitCall.fetchPageLarge(lastTime);
        }

        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!isAdded()) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                if (response.code() == 200) {
                    try {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            String content = responseBody.string();
                            List<BaseChatItem> chatItems = parserFactory.parser(content);
                            if (chatItems != null && chatItems.size() > 0) {
                                if (listener != null) {
                                    listener.onChatsLoaded(chatItems);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onChatsLoaded(null);
                                }
                                LogUtil.logError(TAG,"chatItems is empty");
                            }
                        } else {
                            LogUtil.logError(TAG,"response body is null");
                            if (listener != null) {
                                listener.onError("response body is null");
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onError(e.getMessage());
                        }
                    }
                } else {
                    LogUtil.logDebug(TAG, "response code = " + response.code());
                    if (listener != null) {
                        listener.onError("response Code = " + response.code());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                t.printStackTrace();
                ToastUtil.showNetworkError();
                if (listener != null) {
                    listener.onNetworkError();
                }
            }
        });

    }

    /**
     * Appends items pushed by updateChat. If the last row was visible before the append, the list
     * follows to the bottom; otherwise the appended count is added to the hint. Example: 2 items
     * arrive while scrolled up, so the hint shows 2, and 3 more make it 5.
     */
    private void onNewChats(List<BaseChatItem> chatItems) {
        if (chatItems != null && chatItems.size() > 0) {
            boolean scrollBottom = false;
            // Measured before appending, because the append changes the item count that this
            // position is compared against.
            int lastVisbleItemPostion = layoutManager.findLastVisibleItemPosition();
            if (lastVisbleItemPostion == chatAdapter.getItemCount() - 1) {
                scrollBottom = true;
            }
            // Adds the number appendItems reports as added, not the size of the input list.
            newMessageCount += chatAdapter.appendItems(chatItems);
            if (scrollBottom) {
                scrollToBottom();
            } else {
                showNewMessageHint(true);
            }
        }
    }

    private void scrollToBottom() {
        int position = chatAdapter.getItemCount();
        recyclerView.scrollToPosition(position - 1);
        // Reaching the bottom means nothing is unseen, so the hint is hidden and its count reset.
        showNewMessageHint(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases adapter resources, ends the bus subscription, stops the paging chain and drops
        // any queued delayed updateChat.
        chatAdapter.release();
        RxBus.get().unregister(this);
        pendingRefresh = false;
        handler.removeCallbacksAndMessages(null);
    }

    @Subscribe(tags = {
            @Tag("ui_device_changed")
    })
    public void refresh(String available) {
        // A device change clears the list and rebuilds it from the store and the server, as on
        // first creation.
        chatAdapter.clearItems();
        loadLatestChats();
    }

    @Subscribe(tags = {
            @Tag("ui_network_changed")
    })
    public void networkChanged(Boolean connected) {
        // Updates the fetch gate as well as the tips view, so later pulls return at once while
        // offline.
        networkConnected = connected;
        if (connected) {
            networkTipsView.setVisibility(View.GONE);
        } else {
            networkTipsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The query is only logged. The automatic chain is cancelled, then items newer than the last
     * shown, or the latest before now when the list is empty, are fetched and routed through
     * onNewChats so they scroll or raise the hint, then stored.
     */
    public void updateChat(String query) {
        LogUtil.logDebug(TAG, "updateChat : " + query);
        pendingRefresh = false;
        final long timestamp = chatAdapter.getLastTime();
        if (timestamp > 0) {
            fetchChatsPage(timestamp, new PullListener() {
                @Override
                public void onChatsLoaded(List<BaseChatItem> chatItems) {
                    if (chatItems != null && chatItems.size() > 0) {
                        onNewChats(chatItems);
                        chatDao.insertChatItems(chatItems, null);
                    }
                }

                @Override
                public void onError(String errMsg) {
                    LogUtil.logError(TAG, errMsg);
                }

                @Override
                public void onNetworkError() {
                    LogUtil.logError(TAG, "networkError");
                }
            }, false);
        } else {
            fetchChats(System.currentTimeMillis(), new PullListener() {
                @Override
                public void onChatsLoaded(List<BaseChatItem> chatItems) {
                    if (chatItems != null && chatItems.size() > 0) {
                        onNewChats(chatItems);
                        chatDao.insertChatItems(chatItems, null);
                    }
                }

                @Override
                public void onError(String errMsg) {
                    LogUtil.logError(TAG, errMsg);
                }

                @Override
                public void onNetworkError() {
                    LogUtil.logError(TAG, "netowrkError");
                }
            });
        }
    }

    @Override
    public void onState(String domain, String operator, JSONObject data) {
        LogUtil.logDebug(TAG, "onState");
        // Each device state event queues its own message with what 1 for 500 ms later. The handler
        // then calls updateChat on its own looper instead of the caller's thread.
        Message message = handler.obtainMessage(1);
        handler.sendMessageDelayed(message, 500);
    }

    @Override
    public void onState(PlayState playState) {
        LogUtil.logDebug(TAG, "onStatus");
        final Context context = getContext();
        // Shows an animated GIF while playing and the static icon otherwise. Without a context
        // nothing is loaded.
        if (playState != null && playState.isPlaying() && context != null) {
            // Serialised only for the debug log line.
            String text = new Gson().toJson(playState);
            LogUtil.logDebug(TAG, "playState = " + text);
            Glide.with(context).asGif()
                    .load(R.drawable.playing_blue_android)
                    .into(rightImageView);
        } else if (context != null) {
            LogUtil.logDebug(TAG, "playState = null");
            Glide.with(context).load(R.drawable.play_state_right_top)
                    .into(rightImageView);
        }
    }

    @Override
    public void onBoxConnectedState(boolean connected) {
        LogUtil.logDebug(TAG, "onBoxConnectedState " + connected);
    }

    /**
     * Results of one page fetch. onChatsLoaded receives null when the server returned no items.
     * onError covers bad codes, bodies and reads, and onNetworkError covers transport failures.
     */
    interface PullListener {
        void onChatsLoaded(List<BaseChatItem> chatItems);

        void onError(String msg);

        void onNetworkError();
    }

    /**
     * Holds the fragment through a WeakReference, so queued delayed messages do not keep a
     * destroyed fragment alive. Message what 1 triggers updateChat when the fragment still exists.
     */
    private static class FragmentHandler extends Handler {

        private WeakReference<InfoFlowFragment> fragmentRef;

        public FragmentHandler(InfoFlowFragment fragment) {
            this.fragmentRef = new WeakReference<InfoFlowFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtil.logDebug(TAG, "handleMessage");
            if (msg.what == 1) {
                LogUtil.logDebug(TAG, "update chat");
                InfoFlowFragment fragment = fragmentRef.get();

                if (fragment != null) {
                    fragment.updateChat("");
                }
            }
        }
    }

}
