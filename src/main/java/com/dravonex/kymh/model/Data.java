/*
 * Plain mutable holder for version-check fields: the script's download URL, state and version, and
 * the app's download URL, new version name, update type and update info. It has no logic; unset
 * ints read as 0 and unset strings as null.
 */
package com.dravonex.kymh.model;

public class Data {
    private String jsDownUrl;
    /**
     * No range is enforced; any int the caller sets is stored as is.
     */
    private int jsState;
    private int jsVersion;
    private String shellDownUrl;

    /**
     * apk版本
     */
    private String shellNewVersionName;

    /**
     * 更新类型
     */
    private int shellState;

    /**
     * apk更新信息
     */
    private String shellUpdateInfo;

    public int getShellState() {
        return shellState;
    }

    public void setShellState(int shellState) {
        this.shellState = shellState;
    }

    public String getShellNewVersionName() {
        return shellNewVersionName;
    }

    public void setShellNewVersionName(String shellNewVersionName) {
        this.shellNewVersionName = shellNewVersionName;
    }

    public String getShellUpdateInfo() {
        return shellUpdateInfo;
    }

    public void setShellUpdateInfo(String shellUpdateInfo) {
        this.shellUpdateInfo = shellUpdateInfo;
    }

    public int getJsState() {
        return jsState;
    }

    public void setJsState(int jsState) {
        this.jsState = jsState;
    }

    /**
     * Returns 0 until setJsVersion is called, which cannot be told apart from a real version 0.
     */
    public int getJsVersion() {
        return jsVersion;
    }

    public void setJsVersion(int jsVersion) {
        this.jsVersion = jsVersion;
    }

    public String getJsDownUrl() {
        return jsDownUrl;
    }

    public void setJsDownUrl(String jsDownUrl) {
        this.jsDownUrl = jsDownUrl;
    }

    public String getShellDownUrl() {
        return shellDownUrl;
    }

    public void setShellDownUrl(String shellDownUrl) {
        this.shellDownUrl = shellDownUrl;
    }

}
