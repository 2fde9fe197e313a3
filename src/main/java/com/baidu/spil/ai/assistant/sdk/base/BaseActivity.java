/*
 * Hosts one fragment under a shared title bar. onCreate inflates the base layout, wires the back
 * button, then asks onCreateContentViewCompat for the content view and adds it to contentLayout.
 * The fragment class comes from the intent's "fragment_type" extra, and getFragment builds it with
 * the intent extras as arguments. An optional "title" extra replaces the header text. Later
 * intents and activity results are passed on to the fragment through contentFragment.
 */
package com.baidu.spil.ai.assistant.sdk.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;

public class BaseActivity extends FragmentActivity {

    // 头部标题
    private TextView titleView;
    private ImageView titleLeftButton;

    /**
     * Null when the intent named no fragment type; new intents and activity results are then not
     * forwarded.
     */
    private Fragment contentFragment;
    /**
     * Set in initTitleBar, so that must run before onCreateContentViewCompat, which receives it as
     * the parent.
     */
    private LinearLayout contentLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_base);

        initTitleBar();

        View contentView = onCreateContentViewCompat(LayoutInflater.from(this), contentLayout, savedInstanceState);
        // Inflated with attachToRoot false, so it has to be added to the layout here.
        contentLayout.addView(contentView);
        onContentViewCreated(contentView);
    }

    private void initTitleBar() {
        titleLeftButton = (ImageView) findViewById(R.id.titlebar1_left);
        titleView = (TextView) findViewById(R.id.titlebar1_title);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);

        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * 生成内容view的回调，如果intent中带有标题则设置标题
     *
     * @param contentView 子类view
     */
    public void onContentViewCreated(View contentView) {
        // A missing or empty title leaves the layout's default header text.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * 继承该类重载此方法，用以生成view
     *
     * @param container 父view
     */
    public View onCreateContentViewCompat(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_base_content, container, false);

        // 加载fragment
        if (contentFragment == null) {
            // Without a fragment_type extra no fragment is added and the content area stays empty.
            String fragmentType = getIntent().getStringExtra("fragment_type");
            if (fragmentType != null) {
                // 生成fragment
                contentFragment = getFragment(fragmentType);
                // 更新fragment
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // The inflated root's id is used as the container, so the root of
                // layout_base_content needs an id. The commit runs later, after onCreate has
                // attached the view.
                transaction.replace(view.getId(), contentFragment);
                transaction.commit();
                transaction.show(contentFragment);
            }
        }

        return view;
    }

    /**
     * 有新的intent过来时，更新fragment的arguments
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() still returns the first intent, so the title and the fragment type stay the
        // same. Only the fragment's arguments are replaced.
        Bundle extras = intent.getExtras();
        if (contentFragment != null) {
            contentFragment.setArguments(extras);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (contentFragment != null) {
            contentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 继承该类后，重载此方法，用以生成对应的fragment
     */
    protected Fragment getFragment(String fragmentType) {
        // fragmentType must be the full name of a Fragment class with a public no-argument
        // constructor.
        return Fragment.instantiate(this, fragmentType, getIntent().getExtras());
    }

}
