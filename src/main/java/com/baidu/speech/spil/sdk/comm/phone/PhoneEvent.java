/*
 * Carries one SDK callback, as its type plus a Bundle of extras, over RxBus to
 * PhoneDialogActivity's "phone_state" subscriber.
 */
package com.baidu.speech.spil.sdk.comm.phone;

import android.os.Bundle;

/**
 * 电话模块内部通信
 */
public class PhoneEvent{
    /**
     * May be null, in which case the subscriber drops the event; it reads an int stored under
     * "state".
     */
    public Bundle bundle;
    public CallbackType callbackType;
    public PhoneEvent(CallbackType callbackType, Bundle bundle) {
        this.bundle = bundle;
        this.callbackType = callbackType;
    }
    
    public Bundle getBundle() {
        return bundle;
    }
    
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
    
    public CallbackType getCallbackType() {
        return callbackType;
    }
    
    public void setCallbackType(CallbackType callbackType) {
        this.callbackType = callbackType;
    }
    
    @Override
    public String toString() {
        return "PhoneEvent{" +
                "bundle=" + bundle +
                ", callbackType=" + callbackType +
                '}';
    }
}
