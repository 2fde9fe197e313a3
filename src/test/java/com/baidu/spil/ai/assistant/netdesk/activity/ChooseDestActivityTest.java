/*
 * Checks that importing a file into the speaker's library is refused when the library is already
 * full. The screen must stay open and the library unchanged.
 */
package com.baidu.spil.ai.assistant.netdesk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.netdesk.NetDisk;
import com.baidu.spil.ai.assistant.netdesk.bean.FileImportBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import standin.cloud.AccountApi;
import standin.cloud.NetDiskApi;
import standin.cloud.SpeakerCloud;

@RunWith(RobolectricTestRunner.class)
public class ChooseDestActivityTest {

    @After
    public void tearDown() {
        Flow.end();
    }

    @Test
    public void anImportOverTheLibraryLimitIsRefusedAndTheScreenStays() throws Exception {
        SpeakerCloud cloud = Flow.cloud();
        NetDiskApi.seed(cloud, Flow.BDUSS, "/儿歌/小星星.mp3");
        NetDiskApi.seedLibrary(cloud, Flow.BDUSS, "/晚安.mp3");
        // The library already holds one audio file, so a limit of 1 leaves no room for another.
        NetDiskApi.disk(cloud, Flow.BDUSS).limit = 1;
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        Flow.grantAll();
        Flow.launch();
        FileImportBean file = new FileImportBean();
        file.setServerFileName("小星星.mp3");
        file.setPath("/儿歌/小星星.mp3");
        // The files to import are handed over through this static list, not the intent.
        AddResourceActivity.bigDataToAdd = new ArrayList<>();
        AddResourceActivity.bigDataToAdd.add(file);
        ChooseDestActivity dest = Flow.start(new Intent(Flow.app(), ChooseDestActivity.class));
        Flow.waitFor("the library", () -> Flow.screen(dest).contains("晚安.mp3"));

        Flow.click(dest, R.id.add_to_box);
        Flow.waitFor("the refusal", () -> NetDisk.dialogText(R.id.tv_dialog_content).equals("音箱资源库已达到上限，无法继续添加"));
        assertFalse(dest.isFinishing());
        // The refused file was not added: the count is still the one seeded audio.
        assertEquals(1, NetDiskApi.disk(cloud, Flow.BDUSS).library.audioCount());
    }
}
