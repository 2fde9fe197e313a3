package com.baidu.duer.libcore.bridge;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

/**
 * 接口的代理类，作用：保证对象被正常回收，所有的接口界面能够透传回调不做任何处理
 */
public class InterfaceProxy implements Serializable {

    /**
     * Targets are held only weakly here, keyed by the target's toString(), so a proxy never keeps
     * its target alive.
     */
    private static class ProxyStore {
        private static HashMap<String, WeakReference<Object>> references = new HashMap<>();
    }

    private static class MyHandle implements Serializable, InvocationHandler {
        String key;

        MyHandle(String key) {
            this.key = key;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Object methods such as equals and hashCode run on the handler itself; other calls go
            // to the target, or return null without effect once it has been collected.
            return method.getDeclaringClass() == Object.class ? method
                    .invoke(this, args) : ProxyStore.references.get(key).get() == null ? null : method
                    .invoke(ProxyStore.references.get(key).get(), args);
        }
    }

    public static <T> T newProxy(Class<T> interfaceClass, T object) {
        MyHandle handle = new MyHandle(object.toString());
        T proxy = (T) Proxy.newProxyInstance(object.getClass().getClassLoader(), new Class[]{interfaceClass}, handle);
        ProxyStore.references.put(object.toString(), new WeakReference<Object>(object));
        return proxy;
    }
}
