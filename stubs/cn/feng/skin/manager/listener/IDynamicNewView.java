// Stand-in for Android-Skin-Loader's IDynamicNewView (JitPack only).
package cn.feng.skin.manager.listener;

import android.view.View;

import cn.feng.skin.manager.entity.DynamicAttr;

import java.util.List;

public interface IDynamicNewView {
    void dynamicAddView(View view, List<DynamicAttr> pDAttrs);
}
