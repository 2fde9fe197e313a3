/*
 * Holds one lazily created, process-wide call-state object whose plain fields the service, the
 * utilities and the dialog read and write through getters and setters.
 */
package com.baidu.speech.spil.sdk.comm.phone;

/**
 * Process-wide call state shared by the service, the utilities and the dialog. As set by
 * PhoneService, currentState is 0 idle, 1 dialing or ringing, 2 connected. isCall true means outgoing.
 */
public class PhoneState {
    private int currentState = 0;
    private int callIndex = 0;
    private boolean isCall = true;
    private String callName;
    private String inComingCallName;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance. Only
     * creation is synchronized; the field accessors are not.
     */
    private static volatile PhoneState instance;

    private PhoneState() {}

    /**
     * Checks once without the lock and again inside it, so concurrent first calls create just one
     * instance.
     */
    public static PhoneState getInstance() {
        if (instance == null) {
            synchronized (PhoneState.class) {
                if (instance == null) {
                    instance = new PhoneState();
                }
            }
        }
        return instance;
    }

    public String getInComingCallName() {
        return inComingCallName;
    }

    public void setInComingCallName(String inComingCallName) {
        this.inComingCallName = inComingCallName;
    }

    public String getCallName() {
        return callName;
    }

    public void setCallName(String callName) {
        this.callName = callName;
    }

    public boolean isCall() {
        return isCall;
    }

    public void setCall(boolean call) {
        isCall = call;
    }

    public int getCallIndex() {
        return callIndex;
    }

    public void setCallIndex(int callIndex) {
        this.callIndex = callIndex;
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }
}
