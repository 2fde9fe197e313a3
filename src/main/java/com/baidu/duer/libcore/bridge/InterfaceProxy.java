package com.baidu.duer.libcore.bridge;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 接口的代理类，作用：保证对象被正常回收，所有的接口界面能够透传回调不做任何处理
 */
public class InterfaceProxy implements Serializable {

    /**
     * Targets are held only weakly here, keyed by the target's toString() plus a unique number, so a
     * proxy never keeps its target alive.
     */
    private static class ProxyStore {
        private static HashMap<String, WeakReference<Object>> references = new HashMap<>();
        private static final AtomicLong nextId = new AtomicLong();
    }

    private static class MyHandle implements Serializable, InvocationHandler {
        String key;

        MyHandle(String key) {
            this.key = key;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // equals compares proxy identity, other Object methods such as hashCode run on the handler
            // itself; other calls go to the target, or return null without effect once it has been collected.
            return method.getDeclaringClass() == Object.class ? (method.getName().equals("equals")
                    ? (Object) (proxy == args[0]) : method
                    .invoke(this, args)) : ProxyStore.references.get(key).get() == null ? null : method
                    .invoke(ProxyStore.references.get(key).get(), args);
        }
    }

    public static <T> T newProxy(Class<T> interfaceClass, T object) {
        String key = object.toString() + "#" + ProxyStore.nextId.getAndIncrement();
        MyHandle handle = new MyHandle(key);
        T proxy = (T) Proxy.newProxyInstance(object.getClass().getClassLoader(), new Class[]{interfaceClass}, handle);
        ProxyStore.references.put(key, new WeakReference<Object>(object));
        return proxy;
    }
}
