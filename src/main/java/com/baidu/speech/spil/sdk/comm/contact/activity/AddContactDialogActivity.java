/*
 * Shows a confirm dialog screen that leads either to adding a contact or, when the phone account
 * is not bound, to choosing a label first. onCreate fills the views, then initData swaps the
 * message and OK text according to the PhoneAccount binding state. onClick clears the app's
 * notifications and routes to AddContactActivity or ChooseLabelActivity before finishing. Touches
 * outside and the back key are ignored, so only the two buttons end the screen.
 */
package com.baidu.speech.spil.sdk.comm.contact.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.assistant.R;

public class AddContactDialogActivity extends Activity implements View.OnClickListener{

    private TextView tvContent;
    private final static String TAG = AddContactDialogActivity.class.getSimpleName();
    private TextView tvOk;
    private TextView tvCancel;
    private String  tips;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact_dialog);
        initViews();
        initData();
        setFinishOnTouchOutside( false);
    }

    private void initViews(){
        tvContent = (TextView) findViewById(R.id.tv_dialog_content);
        // Default message that initData may replace with the "add_tips" extra (bound) or the bind
        // prompt (unbound), so initViews must run before initData.
        tvContent.setText(getString(R.string.phone_push_add_dialog_tips));
        tvOk  = (TextView) findViewById(R.id.dialog_ok) ;
        tvCancel  = (TextView) findViewById(R.id.dialog_cancel) ;
        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    private void initData(){
        Intent intent = getIntent();
        if(PhoneAccount.getInstance().isBind()){
            LogUtil.logError(TAG, "intent url " + intent.toUri(Intent.URI_INTENT_SCHEME));
            try{
                if(intent != null){
                    // An absent or empty extra leaves the default text in place.
                    tips = intent.getStringExtra("add_tips");
                }
                if(!TextUtils.isEmpty(tips)){
                    tvContent.setText(tips);
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            tvContent.setText(R.string.phone_push_add_dialog_tips_bind);
            tvOk.setText(R.string.phone_push_add_dialog_bind);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The binding state is read again at click time rather than reused from initData, so
            // the target follows the current account state.
            case R.id.dialog_ok:
                cancelNotification();
                if(PhoneAccount.getInstance().isBind()){
                    Intent intent = new Intent(AddContactDialogActivity.this,AddContactActivity.class);
                    AddContactDialogActivity.this.startActivity(intent);
                }else  {
                    AddContactDialogActivity.this.startActivity(new Intent(AddContactDialogActivity.this,ChooseLabelActivity.class));
                }
                finish();
                break;
            case R.id.dialog_cancel:
                cancelNotification();
                finish();
                break;
            default:

        }
    }

    /**
     * The empty override swallows the back key, so the screen can only be closed through its
     * buttons.
     */
    @Override
    public void onBackPressed() {

    }

    private void cancelNotification() {
        // cancelAll removes every notification posted by this app, not only the one that opened
        // this dialog.
        NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        nm.cancelAll();
    }
}
