// Stand-in for the Baidu client-update SDK (not served by any registry): the callback of
// ClientUpdater.checkUpdate.
package com.baidu.clientupdate;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;

import org.json.JSONObject;

public interface IClientUpdaterCallback {
    /** The raw answer of the update server. */
    void onFetched(JSONObject jObj);

    /** The server could not be reached or its answer could not be read. */
    void onException(JSONObject jObj);

    /** The server answered with an HTTP error. */
    void onError(JSONObject jObj);

    /** The parsed answer; info.mStatus is "1" when a newer version is offered. */
    void onCompleted(ClientUpdateInfo info, RuleInfo ruleInfo);
}
