/*
 * Exercises the net-disk tab inside MainActivity against a SpeakerCloud whose drive (seed) and
 * speaker library (seedLibrary) are filled through NetDiskApi. It covers importing into a new
 * folder, playing, renaming, deleting, moving, registering the disk and paging. Each test walks
 * the screens with Flow and waits for text to appear. It then checks both the UI and the library
 * tree held by NetDiskApi.disk, so a pass means the change really reached the cloud. Results from
 * child screens are handed back with Flow.result in reverse order of opening before the tab shows
 * the change.
 */
package com.baidu.spil.ai.assistant.netdesk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.MainActivity;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.infoflow.WebActivity;
import com.baidu.spil.ai.assistant.netdesk.NetDisk;
import com.baidu.spil.ai.assistant.netdesk.activity.AddResourceActivity;
import com.baidu.spil.ai.assistant.netdesk.activity.ChooseDestActivity;
import com.baidu.spil.ai.assistant.netdesk.activity.CreateNewActivity;
import com.baidu.spil.ai.assistant.netdesk.activity.NetDeskMainActivity;
import com.baidu.spil.ai.assistant.player.PlayerActivity;
import com.baidu.spil.ai.assistant.resource.HomeFlow;
import com.hwangjr.rxbus.RxBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.NetDiskApi;
import standin.cloud.ResourceApi;
import standin.cloud.SpeakerCloud;

@RunWith(RobolectricTestRunner.class)
public class NetDeskFragmentTest {

    @After
    public void tearDown() {
        Flow.end();
    }

    @Test
    public void importsTwoFilesIntoANewFolderAndListsThem() throws Exception {
        SpeakerCloud cloud = Flow.cloud();
        NetDiskApi.seed(cloud, Flow.BDUSS, "/儿歌/小星星.mp3", "/儿歌/两只老虎.mp3", "/故事/龟兔赛跑.mp3");
        MainActivity main = NetDisk.openTab(cloud);
        // An empty library shows the no-content text before anything has been added.
        assertTrue(Flow.screen(main).contains("还没有内容"));

        Flow.click(main, R.id.btn_add);
        AddResourceActivity add = Flow.next(AddResourceActivity.class);
        Flow.waitFor("the drive", () -> Flow.screen(add).contains("故事"));
        // Row 0 is the folder awaited above; opening it lists its files, and checking rows 0 and 1
        // must raise the selection text to two.
        NetDisk.open(add, 0);
        Flow.waitFor("the folder 儿歌", () -> Flow.screen(add).contains("两只老虎.mp3"));
        NetDisk.check(add, 0);
        NetDisk.check(add, 1);
        assertTrue(Flow.screen(add).contains("已选择 2 个音频"));

        Flow.click(add, R.id.add_to_box);
        ChooseDestActivity dest = Flow.next(ChooseDestActivity.class);
        // add_to_new goes through CreateNewActivity, so the import target is a folder created with
        // the name typed there.
        Flow.click(dest, R.id.add_to_new);
        CreateNewActivity create = Flow.next(CreateNewActivity.class);
        ((EditText) create.findViewById(R.id.file_name)).setText("睡前");
        Flow.click(create, R.id.btn_create);
        // The create screen finishes by itself; the test takes that as the end of the import
        // before handing results back.
        Flow.waitFor("the import", create::isFinishing);
        Flow.result(create, dest);
        Flow.result(dest, add);
        Flow.result(add, main);

        Flow.waitFor("the new folder", () -> Flow.screen(main).contains("睡前"));
        // The new folder's row must report two files, and the success dialog's title carries the
        // same count.
        assertTrue(Flow.screen(main).contains("2个文件"));
        assertEquals("已成功添加2个音频到音箱", NetDisk.dialogText(R.id.tv_title));
        // The cloud's library must now contain the folder holding exactly the two checked files.
        NetDiskApi.Item folder = NetDiskApi.disk(cloud, Flow.BDUSS).library.child("睡前");
        assertEquals(2, folder.children.size());

        NetDisk.open(main, 0);
        NetDeskMainActivity folderScreen = Flow.next(NetDeskMainActivity.class);
        Flow.waitFor("the folder's files", () -> Flow.screen(folderScreen).contains("小星星.mp3")
                && Flow.screen(folderScreen).contains("两只老虎.mp3"));
        // a file plays on the speaker: the player opens with the file's library id
        NetDisk.open(folderScreen, 1);
        // The file row starts PlayerActivity, so the intent is taken from the application's
        // started-activity queue and inspected before it runs.
        Intent play = shadowOf(Flow.app()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        PlayerActivity.NetDiskIntentData data = play.getParcelableExtra(PlayerActivity.NET_DISK_INTENT_KEY);
        // The uuid handed to the player must be the library id of the file named by its title, and
        // the artist must be the folder's name.
        assertEquals(folder.child(data.getTitle()).id, data.getUuid());
        assertEquals("睡前", data.getArtist());
        // the speaker plays it, the player shows its length, and previous plays the folder's first file
        PlayerActivity player = Flow.start(play);
        ResourceApi.Player speaker = HomeFlow.speaker(cloud);
        Flow.waitFor("the player to show it", () -> "PLAYING".equals(speaker.activity)
                && Flow.screen(player).contains(data.getTitle() + "\n睡前\n00:0") && Flow.screen(player).contains("/01:04"));
        Flow.click(player, R.id.bt_previous);
        // folder.children.get(0) is the folder's first file; previous from the file opened at row
        // 1 must switch the player to it.
        Flow.waitFor("the first file", () -> Flow.screen(player).contains(folder.children.get(0).name + "\n睡前\n00:0"));
    }

    @Test
    public void renamesAndDeletesAFile() throws Exception {
        SpeakerCloud cloud = Flow.cloud();
        NetDiskApi.seedLibrary(cloud, Flow.BDUSS, "/睡前/小星星.mp3", "/晚安.mp3");
        NetDiskApi.Item library = NetDiskApi.disk(cloud, Flow.BDUSS).library;
        MainActivity main = NetDisk.openTab(cloud);
        Flow.waitFor("the library", () -> Flow.screen(main).contains("晚安.mp3"));

        // folders come first; back leaves select mode (the main screen hands the key to the tab)
        NetDisk.check(main, 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // onKeyDown must return true, so back is consumed to leave select mode and the dialog
        // closes instead of the screen.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        NetDisk.check(main, 1);
        NetDisk.dialogClick(R.id.rename);
        CreateNewActivity rename = Flow.next(CreateNewActivity.class);
        EditText name = rename.findViewById(R.id.file_name);
        // The rename screen is prefilled with the name without its extension, and title_text_right
        // saves the new name.
        assertEquals("晚安", name.getText().toString());
        name.setText("晚安曲");
        Flow.click(rename, R.id.title_text_right);
        Flow.waitFor("the rename", rename::isFinishing);
        Flow.result(rename, main);
        Flow.waitFor("the new name", () -> Flow.screen(main).contains("晚安曲.mp3"));
        // The old name must be gone from the library, so the rename replaced the entry rather than
        // adding one.
        assertNotNull(library.child("晚安曲.mp3"));
        assertNull(library.child("晚安.mp3"));

        NetDisk.check(main, 1);
        NetDisk.dialogClick(R.id.delete);
        // Delete first asks for confirmation with the count of checked items; the row goes and the
        // success toast shows only after OK.
        assertEquals("确定删除这1个音频吗？", NetDisk.dialogText(R.id.tv_dialog_content));
        NetDisk.dialogClick(R.id.tv_dialog_ok);
        Flow.waitFor("the delete", () -> !Flow.screen(main).contains("晚安曲.mp3"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Only the folder is left in the library root.
        assertEquals(1, library.children.size());
    }

    @Test
    public void movesAFileIntoAFolderButNotAFolderIntoItself() throws Exception {
        SpeakerCloud cloud = Flow.cloud();
        NetDiskApi.seedLibrary(cloud, Flow.BDUSS, "/睡前/小星星.mp3", "/晚安.mp3");
        NetDiskApi.Item library = NetDiskApi.disk(cloud, Flow.BDUSS).library;
        MainActivity main = NetDisk.openTab(cloud);
        Flow.waitFor("the library", () -> Flow.screen(main).contains("晚安.mp3"));

        NetDisk.check(main, 1);
        NetDisk.dialogClick(R.id.move);
        ChooseDestActivity dest = Flow.next(ChooseDestActivity.class);
        Flow.waitFor("the folders", () -> Flow.screen(dest).contains("睡前"));
        // Row 1 of the destination list is the folder; opening it and confirming with add_to_box
        // moves the file, shown by the toast and the folder now holding two files.
        NetDisk.open(dest, 1);
        Flow.waitFor("the folder 睡前", () -> Flow.screen(dest).contains("小星星.mp3"));
        Flow.click(dest, R.id.add_to_box);
        Flow.waitFor("the move", dest::isFinishing);
        assertEquals("移动成功", ShadowToast.getTextOfLatestToast());
        Flow.result(dest, main);
        Flow.waitFor("the list without the file", () -> !Flow.screen(main).contains("晚安.mp3"));
        assertEquals(2, library.child("睡前").children.size());

        // Row 0 is now the folder itself; trying to open it as its own destination must be refused
        // with a toast.
        NetDisk.check(main, 0);
        NetDisk.dialogClick(R.id.move);
        ChooseDestActivity again = Flow.next(ChooseDestActivity.class);
        Flow.waitFor("the folders", () -> Flow.screen(again).contains("睡前"));
        NetDisk.open(again, 1);
        assertEquals("请选择合适的目的位置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnregisteredNetDiskIsRegisteredFromTheDialog() throws Exception {
        SpeakerCloud cloud = Flow.cloud();
        NetDiskApi.seedLibrary(cloud, Flow.BDUSS, "/晚安.mp3");
        // With the disk marked unregistered, opening the tab must first prompt to register; OK
        // registers it on the cloud and then loads the library.
        NetDiskApi.disk(cloud, Flow.BDUSS).registered = false;
        MainActivity main = NetDisk.openTab(cloud);
        assertEquals("使用网盘功能需要先开通，是否开通？", NetDisk.dialogText(R.id.tv_dialog_content));
        NetDisk.dialogClick(R.id.tv_dialog_ok);
        Flow.waitFor("the library", () -> Flow.screen(main).contains("晚安.mp3"));
        assertTrue(NetDiskApi.disk(cloud, Flow.BDUSS).registered);

        // the title's help icon opens the net-disk help page
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof NetDeskFragment) {
                tab.getView().findViewById(R.id.title_choose_back).performClick();
            }
        }
        Intent help = shadowOf(Flow.app()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getStringExtra(WebActivity.INTENT_URL_KEY).endsWith("skyDriveHelp"));
    }

    @Test
    public void reloadsOnTheRefreshEventAndPagesAtTheBottom() throws Exception {
        SpeakerCloud cloud = Flow.cloud();
        // The tab is opened before seeding, so the files can only appear through the refresh event
        // posted below.
        MainActivity main = NetDisk.openTab(cloud);
        // 1001 files fill one page of 1000 with one left over, which is how loading the second
        // page is detected; names run /0000.mp3 to /1000.mp3.
        String[] paths = new String[1001];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = String.format("/%04d.mp3", i);
        }
        NetDiskApi.seedLibrary(cloud, Flow.BDUSS, paths);
        // Posting on the ui_net_desk_refresh tag is the only thing in this test that asks the tab
        // to reload.
        RxBus.get().post("ui_net_desk_refresh", "");
        ListView list = NetDisk.list(main);
        Flow.waitFor("the first page", () -> list.getAdapter().getCount() == 1000);

        // Selecting the last row of the first page, letting it settle, then reporting the scroll
        // as idle is what requests the next page.
        list.setSelection(999);
        Flow.idle(100);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Flow.waitFor("the second page", () -> list.getAdapter().getCount() == 1001);
    }
}
