/*
 * Lets dynamic skin views created inside a fragment be registered by the host Activity, which is
 * captured on attach if it implements IDynamicNewView.
 */
package com.baidu.duer.libcore.skin;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import cn.feng.skin.manager.entity.DynamicAttr;
import cn.feng.skin.manager.listener.IDynamicNewView;

import java.util.List;

/**
 * 把原来宿主IDynamicNewView的实现交给其宿主
 *
 */
public abstract class AbsSkinFragment extends Fragment implements IDynamicNewView {
    private IDynamicNewView skinHost;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that doesn't implement the interface leaves skinHost null instead of failing
            // the attach; the RuntimeException comes only when dynamicAddView is later called.
            skinHost = (IDynamicNewView) activity;

        } catch (ClassCastException e) {
            skinHost = null;
        }
    }

    @Override
    public void dynamicAddView(View view, List<DynamicAttr> pDAttrs) {
        if (null == skinHost) {
            throw new RuntimeException("IDynamicNewView should be implements !");
        }

        skinHost.dynamicAddView(view, pDAttrs);
    }

    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        // Uses the Activity's inflater, so the fragment must be attached for getActivity() to be
        // non-null.
        return getActivity().getLayoutInflater();
    }
}
