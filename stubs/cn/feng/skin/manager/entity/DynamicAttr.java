// Stand-in for Android-Skin-Loader's DynamicAttr (JitPack only): one attribute of a view that a
// skin change re-applies.
package cn.feng.skin.manager.entity;

public class DynamicAttr {
    public String attrName;
    public int refResId;

    public DynamicAttr(String attrName, int refResId) {
        this.attrName = attrName;
        this.refResId = refResId;
    }
}
