package com.baidu.speech.spil.sdk.comm;

import android.app.Activity;
import android.support.design.widget.BottomNavigationView;
import android.widget.ListView;

import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.speech.spil.sdk.comm.contact.activity.ContactListActivity;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.CallRecordUtil;
import com.baidu.speech.spil.sdk.comm.phone.PhoneState;
import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.assistant.R;

import org.robolectric.util.ReflectionHelpers;

/** The calling part as a user reaches it, for the comm tests. */
public final class Calls {

    private Calls() {
    }

    /**
     * A new run of the app: the phone account, call state and shared call record that an earlier
     * test of the class left in this JVM are dropped.
     */
    public static void fresh() {
        ReflectionHelpers.setStaticField(PhoneAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PhoneState.class, "instance", null);
        CallRecordUtil.resetRecord();
        ContactListActivity.getDataFromNetSuccess = false;
    }

    /** On the main screen: the me tab, then its call button; returns the screen that opens. */
    public static Activity callButton(Activity main) {
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        nav.setSelectedItemId(nav.getMenu().getItem(4).getItemId());
        Flow.idle(0);
        Flow.click(main, R.id.btn_call);
        return Flow.next();
    }

    /** The contact list, once its rows (five header rows, then contacts) have loaded. */
    public static ListView rows(ContactListActivity list, int contacts) {
        ListView rows = list.findViewById(R.id.contract_list);
        Flow.waitFor(contacts + " contacts", () -> rows.getAdapter().getCount() == 5 + contacts);
        return rows;
    }
}
