/*
 * Builds CustomizationEvent request objects by copying the device id and token from the
 * HeaderInterceptor singleton, a pid from the account's device info, and a single client-context
 * entry, then attaching the caller's Event. The two static methods run the same steps, and
 * buildViewEvent also sets a page stamp and the fixed PAGE_SIZE. Nothing is cached between calls,
 * so each call reads the current header and account state and returns a new event.
 */
package com.baidu.spil.ai.assistant.protocol;

import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.sdk.httplibrary.clientcontext.ClientContext;
import com.baidu.spil.sdk.httplibrary.clientcontext.ClientContextHeader;
import com.baidu.spil.sdk.httplibrary.clientcontext.ClientContextPayload;
import com.baidu.spil.sdk.httplibrary.customization.Constants;
import com.baidu.spil.sdk.httplibrary.customization.CustomizationEvent;
import com.baidu.spil.sdk.httplibrary.directive.Event;
import com.baidu.spil.sdk.network.bean.SpeakerResult;

import java.util.ArrayList;
import java.util.List;

public class CustomizationEventBuilder {

    private static final String TAG = "CustomizationEventBuilder";

    /**
     * Page size sent with every view event; buildEvent never sets a page size.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * pageStamp is passed through unchanged; this is the only method here that sets page stamp and
     * page size.
     */
    public static CustomizationEvent buildViewEvent(Event event, long pageStamp) {
        HeaderInterceptor headerInterceptor = HeaderInterceptor.getInstance();
        CustomizationEvent customizationEvent = new CustomizationEvent();
        customizationEvent.setDeviceId(headerInterceptor.getHeaders().getDeviceId());
        customizationEvent.setAuthorization(headerInterceptor.getHeaders().getToken());
        customizationEvent.setPageStamp(pageStamp);
        customizationEvent.setPageSize(PAGE_SIZE);
        // The pid is parsed from the ASR pid string in the device info. When the device info is
        // absent, or the string is not a decimal integer (null or "abc" make parseInt throw), the
        // event falls back to pid 8001 instead of failing.
        SpeakerResult speakerResult = AccountManager.getInstance().getDeviceInfo();
        if (speakerResult != null) {
            String pid = speakerResult.getAsrPid();
            try {
                int pidNum = Integer.parseInt(pid);
                customizationEvent.setPid(pidNum);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                customizationEvent.setPid(8001);
            }
        } else {
            LogUtil.logError(TAG, "pid not set");
            customizationEvent.setPid(8001);
        }
        // Exactly one ClientContext is sent, with a fixed namespace header and a freshly
        // constructed payload that has no fields set. The list is created per call, so events
        // never share it.
        ClientContext clientContext = new ClientContext();
        List<ClientContext> clientContextList = new ArrayList<ClientContext>();

        ClientContextHeader clientContextHeader = new
                ClientContextHeader("ai.e2edueros.device_interface.customization",
                Constants.ClientContext.PhoneState.NAME);
        ClientContextPayload clientContextPayload = new ClientContextPayload();
        clientContext.setHeader(clientContextHeader);
        clientContext.setPayload(clientContextPayload);
        clientContextList.add(clientContext);

        customizationEvent.setClientContext(clientContextList);
        customizationEvent.setEvent(event);

        return customizationEvent;
    }

    /**
     * Same steps as buildViewEvent but without a page stamp or page size, so those fields keep
     * whatever defaults CustomizationEvent gives them.
     */
    public static CustomizationEvent buildEvent(Event event) {
        HeaderInterceptor headerInterceptor = HeaderInterceptor.getInstance();
        CustomizationEvent customizationEvent = new CustomizationEvent();
        customizationEvent.setDeviceId(headerInterceptor.getHeaders().getDeviceId());
        customizationEvent.setAuthorization(headerInterceptor.getHeaders().getToken());

        // Same pid fallback as above: a missing device info record or an ASR pid that cannot be
        // parsed yields 8001.
        SpeakerResult speakerResult = AccountManager.getInstance().getDeviceInfo();
        if (speakerResult != null) {
            String pid = speakerResult.getAsrPid();
            try {
                int pidNum = Integer.parseInt(pid);
                customizationEvent.setPid(pidNum);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                customizationEvent.setPid(8001);
            }
        } else {
            LogUtil.logError(TAG, "pid not set");
            customizationEvent.setPid(8001);
        }
        ClientContext clientContext = new ClientContext();
        List<ClientContext> clientContextList = new ArrayList<ClientContext>();

        ClientContextHeader clientContextHeader = new
                ClientContextHeader("ai.e2edueros.device_interface.customization",
                Constants.ClientContext.PhoneState.NAME);
        ClientContextPayload clientContextPayload = new ClientContextPayload();
        clientContext.setHeader(clientContextHeader);
        clientContext.setPayload(clientContextPayload);
        clientContextList.add(clientContext);

        customizationEvent.setClientContext(clientContextList);
        customizationEvent.setEvent(event);

        return customizationEvent;
    }
}
