/*
 * Checks the folder-name screen in create mode and in rename mode. A name of only spaces disables
 * the create button and shows the length tip. An empty rename shows a toast and keeps the screen
 * open, and no net-disk request reaches SpeakerCloud.
 */
package com.baidu.spil.ai.assistant.netdesk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.netdesk.bean.FileDetailBean;
import com.baidu.spil.ai.assistant.netdesk.fragment.NetDeskFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.cloud.SpeakerCloud;

@RunWith(RobolectricTestRunner.class)
public class CreateNewActivityTest {

    @After
    public void tearDown() {
        Flow.end();
    }

    @Test
    public void anEmptyFolderNameIsRefused() throws Exception {
        SpeakerCloud cloud = Flow.cloud();
        Flow.grantAll();
        Flow.launch();
        FileDetailBean root = new FileDetailBean();
        root.setPath("/");
        CreateNewActivity create = Flow.start(new Intent(Flow.app(), CreateNewActivity.class)
                .putExtra("import_file_dest", (Parcelable) root));
        EditText name = create.findViewById(R.id.file_name);
        name.setText("睡前");
        assertTrue(create.findViewById(R.id.btn_create).isEnabled());
        // Spaces alone count as empty, so the button is disabled again.
        name.setText("   ");
        assertFalse(create.findViewById(R.id.btn_create).isEnabled());
        assertEquals("名称不超过40个字符（20个汉字）",
                ((TextView) create.findViewById(R.id.tips_red)).getText().toString());

        // renaming a folder to an empty name is refused before any request
        FileDetailBean folder = new FileDetailBean();
        folder.setServerFileName("睡前");
        folder.setIsDir(1);
        ArrayList<FileDetailBean> selected = new ArrayList<>();
        selected.add(folder);
        // The selection is given both as the static list and as the intent extra.
        NetDeskFragment.bigDataBrother = new ArrayList<>(selected);
        CreateNewActivity rename = Flow.start(new Intent(Flow.app(), CreateNewActivity.class)
                .putParcelableArrayListExtra("rename", selected).putExtra("to_rename", true));
        ((EditText) rename.findViewById(R.id.file_name)).setText("");
        Flow.click(rename, R.id.title_text_right);
        assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isFinishing());
        // Every request the cloud recorded is checked, so not even a lookup may touch the net-disk
        // API.
        for (String request : cloud.requests()) {
            assertFalse(request, request.contains("netdisk/"));
        }
    }
}
