/*
 * Handles the version-check HTTP reply. BuilderImpl parses it into a VersionManager.Builder,
 * CommonUtil.needUpdate compares the app with the parsed version, and the callback is told whether
 * an update is needed. When one is needed and no updater is set, an UpdaterIml is made with a
 * notification as its progress display if the app is in the background, or a Style4Dialog
 * otherwise, and then the built manager is started. A failed request is ignored.
 */
package com.baidu.cn.vm.version;

import com.baidu.cn.vm.util.CommonUtil;
import com.baidu.cn.vm.util.HttpUtil;
import com.baidu.cn.vm.version.dialog.Style4Dialog;

final class VersionHelper$1 implements HttpUtil.RequestCallback {
    BuilderImpl builderImpl;

    VersionHelper$1(BuilderImpl builderImpl) {
        this.builderImpl = builderImpl;
    }

    @Override
    public void onSuccess(String response) {
        if(this.builderImpl != null) {
            VersionManager.Builder builder = this.builderImpl.parse(response);
            // A reply that parses to null ends here without calling the callback.
            if(builder != null) {
                VCCallback callback = builder.getCallback();
                if(!CommonUtil.needUpdate(builder.getContext(), builder.getVersion())) {
                    if(callback != null) {
                        callback.onVersionChecked(false);
                    }
                } else {
                    if(callback != null) {
                        callback.onVersionChecked(true);
                    }

                    // An updater already set on the builder is kept as it is, along with whatever
                    // progress observer it carries.
                    if(builder.getUpdater() == null) {
                        UpdaterIml updater = new UpdaterIml();
                        if(CommonUtil.isBackground(builder.getContext())) {
                            updater.setProgressObserver(new FinanceNotification(builder.getContext(), builder.getIcon()));
                        } else {
                            updater.setProgressObserver(new Style4Dialog(builder.getContext(), builder.getDialogTitle(), builder.getDialogMessage(), builder.getDialogCallback()));
                        }

                        builder.setUpdater(updater);
                    }

                    builder.build().start();
                }
            }
        }

    }

    @Override
    public void onFailure(int code) {
    }
}
