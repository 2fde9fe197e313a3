/*
 * Collects the fields of one WifiInfoBean through chained calls and returns that same instance
 * from build. Each set* method forwards to its with* counterpart except setLevel, which writes the
 * bean directly.
 */
package com.baidu.spil.sdk.network.builder;

import com.baidu.spil.sdk.network.bean.wifi.WifiInfoBean;

/**
 * Builds a WifiInfoBean. The with* and set* names are the same setters under the two names the
 * callers use.
 */
public class WifiInfoBeanBuilder {

    /**
     * There is one bean per builder, and build returns this object itself, so a call made after
     * build still changes the bean the caller already holds.
     */
    private final WifiInfoBean bean = new WifiInfoBean();

    public WifiInfoBeanBuilder withName(String name) {
        bean.setName(name);
        return this;
    }

    public WifiInfoBeanBuilder setName(String name) {
        return withName(name);
    }

    public WifiInfoBeanBuilder withPswd(String pswd) {
        bean.setPswd(pswd);
        return this;
    }

    public WifiInfoBeanBuilder setPassword(String password) {
        return withPswd(password);
    }

    public WifiInfoBeanBuilder withSecurity(int security) {
        bean.setSecurity(security);
        return this;
    }

    public WifiInfoBeanBuilder setSecurity(int security) {
        return withSecurity(security);
    }

    public WifiInfoBeanBuilder withIsHidden(int isHidden) {
        bean.setIsHidden(isHidden);
        return this;
    }

    public WifiInfoBeanBuilder setLevel(int level) {
        bean.setLevel(level);
        return this;
    }

    public WifiInfoBean build() {
        return bean;
    }
}
