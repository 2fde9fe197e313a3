/*
 * Template base for fragments. onCreateView calls the subclass's onCreateContentViewCompat to
 * build the view. It then passes that view to onContentViewCreated before returning it, so
 * subclasses look up child views and wire listeners in the second hook. The hosting activity is
 * cached in onAttach and exposed through getMActivity.
 */
package com.baidu.spil.ai.assistant.sdk.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    /**
     * 存储创建Fragment所对应的Activity，在onAttach中初始化
     */
    Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Until the fragment is attached this is null, so getMActivity returns null before then.
        this.mActivity = activity;
    }

    /**
     * 继承该类的子类请重载此方法，用以生成该类的view。
     */
    public abstract View onCreateContentViewCompat(LayoutInflater inflater, ViewGroup container,
                                                   Bundle savedInstanceState);

    /**
     * 继承该类的子类请重载此方法，对所传入的内容view进行操作。
     */
    public abstract void onContentViewCreated(View contentView);

    /**
     * Default implementation calls onCreateContentViewCompat and goes from
     * there.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = onCreateContentViewCompat(inflater, container, savedInstanceState);
        onContentViewCreated(view);
        return view;
    }

    /**
     * 获取当前创建fragment容器所对应的activity
     *
     * @return Activity
     */
    public Activity getMActivity() {
        return mActivity;
    }

}
