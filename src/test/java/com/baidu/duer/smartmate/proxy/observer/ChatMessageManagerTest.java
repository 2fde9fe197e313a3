/*
 * One test feeds two pushes straight into WsResponseImpl.onMessage, without a channel, after
 * creating the chat database for a user. The pushes carry different msgids but the same card id.
 * Each is counted through the chat manager's database observer. The table must hold a single row
 * for that card id, with the device and card content.
 */
package com.baidu.duer.smartmate.proxy.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.duer.libcore.module.db.DBAction;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.SdkStart;
import com.baidu.duer.smartmate.protocol.dpp.WsResponseImpl;
import com.baidu.duer.smartmate.proxy.bean.ChatMsgVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageManagerTest {

    @Test
    public void pushedCardsAreStoredOnceInTheChatDatabase() throws Exception {
        SdkStart.initialize();
        SdkStart.setDuerParam();
        // The chat table is read through DBAction below, so a database must exist before the
        // pushes.
        DuerApp.getInstance().createDatabase("uid-7");
        AtomicInteger changes = new AtomicInteger();
        ChatMessageManager.getInstance().setDbObserver(changes::incrementAndGet);
        String device = DuerApp.getInstance().getDbName();
        long id = System.currentTimeMillis();
        push(id, device, "m-1");
        // Waiting for the first change before the second push keeps the two writes in order.
        SdkStart.await(() -> changes.get() == 1);
        // A higher msgid so this push is not dropped as older; the repeated card id m-1 is what is
        // under test.
        push(id + 1, device, "m-1");
        // The duplicate still notifies the observer, yet it adds no row, as the count of 1 below
        // shows.
        SdkStart.await(() -> changes.get() == 2);

        List<ChatMsgVO> rows = new DBAction<ChatMsgVO>().getDao(ChatMsgVO.class).queryForAll();
        assertEquals(1, rows.size());
        assertEquals("m-1", rows.get(0).getMessageId());
        assertEquals(device, rows.get(0).getDeviceId());
        // The stored content is the push's data object as JSON. The content is also the assertion
        // message, so a failure shows what was stored.
        assertTrue(rows.get(0).getContent(), rows.get(0).getContent().startsWith("{\"id\":\"m-1\",\"time\":1,\"result\":{\"views\":[{"));
    }

    private static void push(long msgId, String device, String cardId) {
        // The payload is a JSON array of messages, the same message shape the channel pushes;
        // "msg" is the event name passed with it.
        new WsResponseImpl().onMessage("msg", "[{\"msgid\":" + msgId + ",\"from_device_id\":\"" + device
                + "\",\"name\":\"other\",\"time\":1,\"data\":{\"id\":\"" + cardId + "\",\"time\":1,"
                + "\"result\":{\"views\":[{\"type\":\"txt\",\"content\":\"今天晴\"}]}}}]");
    }
}
