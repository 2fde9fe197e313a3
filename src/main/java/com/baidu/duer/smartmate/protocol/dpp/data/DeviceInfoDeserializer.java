/*
 * Deserializes a device-info JSON object into a BindDeviceInfo, with two steps that Gson's default
 * mapping cannot do. First, the nested "device_status" value arrives as a JSON string and is
 * parsed on its own. Second, the "resource" map, keyed by bot type, is turned into one Resource
 * and attached to the audio player. Choosing that resource can call checkMusicAvailable and
 * checkUnicastAvailable, which make blocking requests with the stored Context, so parsing does
 * network work. The hand-built status and resource then replace what plain Gson produces from the
 * remaining fields.
 */
package com.baidu.duer.smartmate.protocol.dpp.data;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duer.libcore.api.EntryResponse;
import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.net.result.SyncResponse;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.music.bean.Song;
import com.baidu.duer.smartmate.music.data.MusicApi;
import com.baidu.duer.smartmate.protocol.dpp.bean.BindDeviceInfo;
import com.baidu.duer.smartmate.protocol.dpp.bean.DeviceStatus;
import com.baidu.duer.smartmate.protocol.dpp.bean.Resource;
import com.baidu.duer.smartmate.proxy.bean.BotType;
import com.baidu.duer.smartmate.unicast.bean.UnicastItem;
import com.baidu.duer.smartmate.unicast.data.UnicastApi;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered through BaseParser.Builder for BindDeviceInfo. Each instance keeps the Context that
 * the availability requests need.
 */
public class DeviceInfoDeserializer implements JsonDeserializer {

    private Context context;

    public DeviceInfoDeserializer(Context context) {
        this.context = context;
    }
    /**
     * Returns null when the element is not a JSON object. Otherwise it returns what Gson maps,
     * with the status and resource overwritten.
     */
    public BindDeviceInfo parseDeviceInfo(JsonElement json, Type typeOfT,
                                          JsonDeserializationContext dsc) throws JsonParseException {

        BindDeviceInfo deviceInfo = null;
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();
            //status
            DeviceStatus status = null;
            // The resource step below runs only when a status with an audio player was parsed, so a missing or empty
            // "device_status" leaves both the status and the resource null.
            if (jsonObject.has("status") && jsonObject.isJsonObject()) {
                JsonElement statusElement = jsonObject.get("status");
                if (statusElement != null && statusElement.isJsonObject()) {
                    JsonObject statusObject = statusElement.getAsJsonObject();
                    if (statusObject.has("device_status")) {
                        // device_status holds JSON text rather than a nested object, so its string
                        // is parsed a second time into DeviceStatus. An empty string leaves status
                        // null.
                        String sValue = statusObject.get("device_status").getAsString();
                        if (!TextUtils.isEmpty(sValue)) {
                            Gson gson = new Gson();
                            status = gson.fromJson(sValue, DeviceStatus.class);
                        }
                    }
                }
            }
            DeviceStatus resource = null;
            if (null != status && null != status.getAudioPlayer()) {
                if (jsonObject.has("resource")) {
                    JsonObject resourceObject = jsonObject.get("resource").getAsJsonObject();
                    boolean isSingle = false;
                    // A map with exactly one entry is applied straight to the audio player with no
                    // availability check. With two or more entries, the music and unicast
                    // candidates are collected and probed below. For example, {"music":{...}} is
                    // used as it is, while {"music":{...},"unicast":{...}} goes through
                    // findPlayableResource.
                    if (resourceObject.entrySet().size() == 1) {
                        isSingle = true;
                    }
                    // Created even when no known key matches, so a single unknown bot type yields
                    // a DeviceStatus without an audio player rather than null.
                    resource = new DeviceStatus();
                    List<Resource> resources = null;
                    if (!isSingle) {
                        resources = new ArrayList<>();
                    }
                    if (resourceObject.has(BotType.music.getVal())) {
                        JsonObject music = resourceObject.get(BotType.music.getVal()).getAsJsonObject();
                        Gson gson = new Gson();
                        Resource resourceValue = new Resource();
                        resourceValue.setData(gson.fromJson(music, Resource.ResourceData.class));
                        resourceValue.setType(BotType.music.getVal());
                        if (isSingle) {
                            status.getAudioPlayer().setResource(resourceValue);
                            resource.setAudioPlayer(status.getAudioPlayer());
                        } else {
                            resources.add(resourceValue);
                        }
                    }

                    // Music is added before unicast, so when both are present and both pass their
                    // check, music is chosen.
                    if (resourceObject.has(BotType.unicast.getVal())) {
                        JsonObject unicast = resourceObject.get(BotType.unicast.getVal()).getAsJsonObject();
                        Gson gson = new Gson();
                        Resource resourceValue = new Resource();
                        resourceValue.setData(gson.fromJson(unicast, Resource.ResourceData.class));
                        resourceValue.setType(BotType.unicast.getVal());
                        if (isSingle) {
                            status.getAudioPlayer().setResource(resourceValue);
                            resource.setAudioPlayer(status.getAudioPlayer());
                        } else {
                            resources.add(resourceValue);
                        }
                    }

                    if (resources != null && !resources.isEmpty()) {
                        //可用性检查
                        Resource tmpResource = findPlayableResource(resources, status.getAudioPlayer().getToken());
                        if (tmpResource != null) {
                            status.getAudioPlayer().setResource(tmpResource);
                            resource.setAudioPlayer(status.getAudioPlayer());
                        }
                    }
                } else {
                    // Without a resource map, the token is probed for music first and unicast
                    // second. For the first match, a Resource is built that points at the user's
                    // playlist endpoint for the primary code. If neither matches, resource stays
                    // an empty DeviceStatus.
                    ConsoleLogger.logDebug(DeviceInfoDeserializer.class, "no resource data , DIY Resource Object");
                    resource = new DeviceStatus();
                    //从token中索引
                    if (checkMusicAvailable(status.getAudioPlayer().getToken())) {
                        Resource music = new Resource();
                        music.setType(BotType.music.getVal());

                        Resource.DataApi api = new Resource.DataApi();
                        Resource.ResourceData data = new Resource.ResourceData();
                        api.setMethod("GET");
                        api.setUrl("http://xiaodu.baidu.com/music/api/userplaylist?user_id=" + DuerApp.getInstance().getPrimaryCode());
                        data.setApi(api);
                        music.setData(data);

                        status.getAudioPlayer().setResource(music);
                        resource.setAudioPlayer(status.getAudioPlayer());
                    } else if (checkUnicastAvailable(status.getAudioPlayer().getToken())) {
                        Resource unicast = new Resource();
                        unicast.setType(BotType.unicast.getVal());

                        Resource.ResourceData data = new Resource.ResourceData();
                        Resource.DataApi api = new Resource.DataApi();
                        api.setMethod("GET");
                        api.setUrl("http://xiaodu.baidu.com/unicast/api/playlist?user_id=" + DuerApp.getInstance().getPrimaryCode());
                        data.setApi(api);
                        unicast.setData(data);

                        status.getAudioPlayer().setResource(unicast);
                        resource.setAudioPlayer(status.getAudioPlayer());
                    }
                }
            }
            // jsonObject is the same object as json, so this removes the raw resource map from the
            // input itself before the whole object is mapped. The resource attached below comes
            // only from the steps above.
            if (jsonObject.has("resource")) {
                jsonObject.remove("resource");
            }
            Gson gson = new Gson();
            // A fresh Gson has no adapters registered, so this call does not re-enter this
            // deserializer.
            deviceInfo = gson.fromJson(json, BindDeviceInfo.class);
            if (null != deviceInfo) {
                // Replaces the status Gson built from the original string field with the
                // DeviceStatus parsed earlier, which may be null.
                deviceInfo.getStatus().setDeviceStatus(status);
                deviceInfo.setResource(resource);
            }
        }

        return deviceInfo;
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT,
                              JsonDeserializationContext dsc) throws JsonParseException {
        // Gson's entry point. It delegates unchanged, so parseDeviceInfo can also be called
        // directly.
        return parseDeviceInfo(json, typeOfT, dsc);
    }

    /**
     * Scans in list order and returns the first music or unicast entry whose check passes. Other
     * types are skipped, and null means nothing passed. Each check is a blocking request, so a
     * list of two can cost two round trips.
     */
    private Resource findPlayableResource(List<Resource> list, String token) {
        for (Resource resource : list) {
            boolean bResult = false;
            if (BotType.music.getVal().equals(resource.getType())) {
                bResult = checkMusicAvailable(token);
            } else if (BotType.unicast.getVal().equals(resource.getType())) {
                bResult = checkUnicastAvailable(token);
            }
            if (bResult) {
                return resource;
            }
        }
        return null;
    }

    /**
     * Synchronous song-detail lookup for the token. It returns true only when the response, its
     * result and the result's target are all non-null, so any failure or empty answer counts as
     * not playable.
     */
    private boolean checkMusicAvailable(String token) {
        MusicApi api = new MusicApi();
        SyncResponse<EntryResponse<Song>> entryResponseResponse = api.requestSong(context, "http://xiaodu.baidu.com/music/api/musicdetail", token);
        if (null == entryResponseResponse || null == entryResponseResponse.getResult() || null == entryResponseResponse.getResult().getTarget())
            return false;
        return true;
    }

    /**
     * Same rule as checkMusicAvailable, applied to the unicast track lookup.
     */
    private boolean checkUnicastAvailable(String token) {
        UnicastApi api = new UnicastApi();
        SyncResponse<EntryResponse<UnicastItem>> entryResponseResponse = api.getUnicastItem(context, "http://xiaodu.baidu.com/unicast/api/track", token);
        if (null == entryResponseResponse || null == entryResponseResponse.getResult() || null == entryResponseResponse.getResult().getTarget())
            return false;
        return true;
    }
}
