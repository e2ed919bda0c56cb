/*
 * Collects request parameters through typed setters into an insertion-ordered map and renders them
 * as JSON-like text with single-quoted values; setting a key again replaces its value but keeps
 * its first position.
 */
package com.dravonex.kymh.model;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

public class RequestParams {
    // 当前jsfolder 版本
    private final String JS_VERSION = "jsVersion";
    // 当前apk的版本号
    private final String APK_VERSION = "apkVersion";
    // 用户的id
    private final String USER_ID = "userId";
    // 用户来源
    private final String USER_SOURCE = "userSource";
    // 当前客户端的操作系统
    private final String PHONE_SYSTEM = "phoneSystem";

    /**
     * Returned by reference from getParams, so changes made through that reference appear in
     * toString.
     */
    LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    public LinkedHashMap<String, String> getParams() {
        return params;
    }

    public void setJsVersion(int versionCode) {
        params.put(JS_VERSION, String.valueOf(versionCode));
    }

    public void setApkVersion(int apkVersion) {
        params.put(APK_VERSION, String.valueOf(apkVersion));
    }

    public void setUserId(String userId) {
        // A null argument is stored as the text null, not skipped.
        params.put(USER_ID, String.valueOf(userId));
    }

    public void setUserSource(String userSource) {
        params.put(USER_SOURCE, String.valueOf(userSource));
    }

    public void setPhoneSystem(String phoneSystem) {
        params.put(PHONE_SYSTEM, String.valueOf(phoneSystem));
    }

    @Override
    public String toString() {
        return getJsonStyleString(params);
    }

    /**
     * 拼成json格式
     */
    private String getJsonStyleString(HashMap<String, String> data) {
        String result = "";
        if (data == null || data.size() == 0) {
            return result;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        Set<String> keys = data.keySet();
        for (String key : keys) {
            // For example jsVersion 3 then apkVersion 12 give {jsVersion:'3',apkVersion:'12'}.
            sb.append(key).append(":").append("'").append(data.get(key))
                    .append("'").append(",");
        }
        // Drops the trailing comma; the empty-map return above guarantees one exists.
        sb.deleteCharAt(sb.lastIndexOf(","));
        sb.append("}");
        result = sb.toString();
        return result;
    }

}
