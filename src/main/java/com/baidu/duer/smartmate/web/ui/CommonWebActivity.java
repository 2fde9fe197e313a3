/*
 * Host screen for a CommWebFragment under a title bar: onCreate inflates the layout, binds
 * title-bar views, places the fragment into the content container with the launching intent's
 * extras as its arguments, and wires the back icon to web-history navigation and the close text to
 * finish. The fragment pushes page titles back through setTitle, and back presses step through web
 * history before closing.
 */
package com.baidu.duer.smartmate.web.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.duer.sdk.R;

public final class CommonWebActivity extends FragmentActivity {

    ViewHolder viewHolder = null;
    CommWebFragment commWebFragment = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.du_layout_comm_web);
        // ViewHolder looks views up with findViewById, so it must be built after setContentView or
        // every field would be null.
        viewHolder =  new ViewHolder(this);
        commWebFragment = new CommWebFragment();
        // Arguments carry the same extras as the intent, which lets getParamMap read the client
        // and device ids from them.
        commWebFragment.setArguments(getIntent().getExtras());
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.common_layout, commWebFragment);
        t.commit();
        t.show(commWebFragment);
        viewHolder.leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the icon through onBackPressed so it steps back in web history instead of
                // closing at once.
                onBackPressed();
            }
        });
        viewHolder.closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close ends the activity whatever web history remains.
                finish();
            }
        });
    }


    public static class ViewHolder {
        public ImageView leftIcon;
        public TextView closeText;
        public RelativeLayout leftContainer;
        public TextView titleText;
        public RelativeLayout titleContainer;
        public RelativeLayout titleBarLayout;
        public LinearLayout contentLayout;

        public ViewHolder(Activity theActivity) {
            leftIcon = (ImageView) theActivity.findViewById(R.id.titlebar1_left);
            closeText = (TextView) theActivity.findViewById(R.id.titlebar1_text_close);
            leftContainer = (RelativeLayout) theActivity.findViewById(R.id.titlebar1_left_parent);
            titleText = (TextView) theActivity.findViewById(R.id.titlebar1_title);
            titleContainer = (RelativeLayout) theActivity.findViewById(R.id.titlebar1_titleparent);
            titleBarLayout = (RelativeLayout) theActivity.findViewById(R.id.title_bar_layout);
            contentLayout = (LinearLayout) theActivity.findViewById(R.id.common_layout);

            // The close label is forced visible regardless of the layout's setting.
            closeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by CommWebFragment.onReceivedTitle for each non-empty page title.
     */
    protected void setTitle(String title){
        viewHolder.titleText.setText(title);
    }

    @Override
    public void onBackPressed() {
        if (commWebFragment != null) {
            // Steps back in page history while any exists; only at the first page does the
            // activity close.
            if (commWebFragment.canGoBack()) {
                commWebFragment.goBack();
            } else {
                super.onBackPressed();
                finish();
            }
        }
    }
}
