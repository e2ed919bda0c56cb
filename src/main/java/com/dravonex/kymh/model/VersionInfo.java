/*
 * Holds the server's version-check answer: a success flag and a Data payload, each with a plain
 * getter and setter.
 */
package com.dravonex.kymh.model;

/**
 * 服务器返回的版本检查结果
 */
public class VersionInfo {
    private boolean success;
    private Data data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
