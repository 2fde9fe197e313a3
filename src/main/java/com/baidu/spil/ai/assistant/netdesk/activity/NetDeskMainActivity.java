/*
 * Lists one net-disk folder, or the user's own net-disk audio, and fills the list page by page
 * from ContactOperation. onCreate reads the extras, wires the list and its scroll listener,
 * registers for play state and starts the first load. Each later page is requested by the scroll
 * listener, and the loading and noMoreData flags gate every request. Each result is appended to
 * fileItemList, which the adapter also shows, and then showList switches between the list and the
 * empty view. Play state changes from PlayController redraw the rows until onDestroy unregisters
 * the listener.
 */
package com.baidu.spil.ai.assistant.netdesk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactOperation;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.netdesk.DeskConstant;
import com.baidu.spil.ai.assistant.netdesk.NDUtils;
import com.baidu.spil.ai.assistant.netdesk.adapter.AudioListAdapter;
import com.baidu.spil.ai.assistant.netdesk.bean.FileDetailBean;
import com.baidu.spil.ai.assistant.netdesk.net.GetDeskListResponse;
import com.baidu.spil.ai.assistant.netdesk.net.GetNetDiskAudioListResponse;
import com.baidu.spil.ai.assistant.netdesk.net.NetDeskBaseResponse;
import com.baidu.spil.ai.assistant.player.PlayController;
import com.baidu.spil.ai.assistant.player.state.PlayState;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * One folder of the speaker's net-disk library, opened from NetDeskFragment with the extras title
 * (folder name), id (folder id) and isNet_desk (true: the user's own net-disk audio instead of a
 * library folder). Tapping a folder opens it on a new screen, tapping a file plays it on the
 * speaker.
 */
public class NetDeskMainActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PlayController.PlayerListener {

    /**
     * The adapter gets this same list object, and every page is appended to it.
     */
    private ArrayList<FileDetailBean> fileItemList = new ArrayList<>();
    private AudioListAdapter adapter;
    private View listPart;
    private View noListPart;
    private String folderId;
    private boolean isNetDisk;
    /**
     * Page number of the next folder request; it grows only after a successful page that reports
     * more.
     */
    private long pageNumber = DeskConstant.minCount;
    private boolean noMoreData = false;
    /**
     * Stays true while a request is in flight, so repeated scroll stops do not request the same
     * page twice.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netdesk_main);
        Intent intent = getIntent();
        setTitleText(intent.getStringExtra("title"));
        folderId = intent.getStringExtra("id");
        isNetDisk = intent.getBooleanExtra("isNet_desk", false);

        listPart = findViewById(R.id.list_part);
        noListPart = findViewById(R.id.no_list_part);
        ListView fileListView = (ListView) findViewById(R.id.file_list);
        adapter = new AudioListAdapter(this, fileItemList);
        adapter.setUseV2Layout(true);
        // Seeds the adapter with the current play state before the first onState callback arrives.
        adapter.setPlayState(PlayController.getInstance().getPlayState());
        fileListView.setAdapter(adapter);
        fileListView.setOnItemClickListener(this);
        fileListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is asked for once scrolling stops on the last row.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    loadFiles();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Paired with removePlayerListener in onDestroy; without the removal, PlayController would
        // keep calling a destroyed screen.
        PlayController.getInstance().addPlayerListener(this);
        loadFiles();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlayController.getInstance().removePlayerListener(this);
    }

    private void loadFiles() {
        if (loading || noMoreData) {
            return;
        }
        loading = true;
        ContactOperation.IDeskResult result = new ContactOperation.IDeskResult() {
            @Override
            public void success(NetDeskBaseResponse response) {
                loading = false;
                // The user's own audio comes in one request of up to 1000 items, so one answer
                // ends paging.
                if (isNetDisk) {
                    GetNetDiskAudioListResponse.Result data = new Gson().fromJson(response.getData(),
                            GetNetDiskAudioListResponse.Result.class);
                    fileItemList.addAll(NDUtils.toFileDetails(data.list));
                    noMoreData = true;
                } else {
                    GetDeskListResponse.Result data = new Gson().fromJson(response.getData(),
                            GetDeskListResponse.Result.class);
                    fileItemList.addAll(data.files);
                    // pageNumber advances only here. A failure leaves it unchanged, so the next
                    // scroll to the bottom asks for the same page again.
                    if (data.more) {
                        pageNumber++;
                    } else {
                        noMoreData = true;
                    }
                }
                showList(fileItemList.size() > 0);
            }

            @Override
            public void failure(NetDeskBaseResponse response) {
                // Both failure paths clear loading, so paging can retry, and still refresh the
                // view, showing the empty part if nothing has loaded yet.
                loading = false;
                showList(fileItemList.size() > 0);
            }

            @Override
            public void failure(String notice) {
                loading = false;
                showList(fileItemList.size() > 0);
            }
        };
        if (isNetDisk) {
            // Starts at 0 and sends DeskConstant.millisPerSecond (1000) as the page size.
            new ContactOperation().getNetDiskAudioList(0, (int) DeskConstant.millisPerSecond, result);
        } else {
            new ContactOperation().getAudioWithList(folderId, pageNumber, result);
        }
    }

    private void showList(boolean hasItems) {
        listPart.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        noListPart.setVisibility(hasItems ? View.GONE : View.VISIBLE);
        // The adapter always gets the full list, including everything loaded so far.
        adapter.setItems(fileItemList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileDetailBean fileItem = (FileDetailBean) adapter.getItem(position);
        // A subfolder opens as a library folder (isNet_desk false) even when this screen shows the
        // user's own audio.
        if (fileItem.getIsDir() == 1) {
            Intent intent = new Intent(this, NetDeskMainActivity.class);
            intent.putExtra("title", fileItem.getServerFileName());
            intent.putExtra("id", fileItem.getId());
            intent.putExtra("isNet_desk", false);
            startActivity(intent);
        } else {
            NDUtils.startNetDiskPlayer(this, fileItem, getSupportFragmentManager());
        }
    }

    @Override
    public void onState(PlayState playState) {
        // Every play state change redraws all visible rows.
        adapter.setPlayState(playState);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBoxConnectedState(boolean connected) {
    }
}
