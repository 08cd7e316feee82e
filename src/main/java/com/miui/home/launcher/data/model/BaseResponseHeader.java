/*
 * Gson target for the response header, mapping short JSON keys such as code, msg and server to
 * descriptive fields. DataManager reads only getTime, whose value with "000" appended becomes the
 * key string for decrypting the payload; the other fields are kept for callers and for toString.
 * The getters and setters only read or write the field of the same name.
 */
package com.miui.home.launcher.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * 网络返回数据包含的基本头数据
 */

public class BaseResponseHeader {
    @SerializedName("code")
    int resultCode; //接口响应的Code码
    @SerializedName("status")
    int status; //接口资源的状态
    @SerializedName("time")
    long time; //服务器校对时间戳
    @SerializedName("msg")
    String message; //信息描述
    @SerializedName("server")
    String serverName; //当前的提供服务的service_name
    @SerializedName("version")
    String apiVersion; //当前接口数据的版本号

    public String getApiVersion() {
        return apiVersion;
    }

    public String getMessage() {
        return message;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getServerName() {
        return serverName;
    }

    public int getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * resultCode and status are wrapped in quotes even though they are ints, so a code of 200
     * prints as resultCode='200'.
     */
    @Override
    public String toString() {
        return "BaseResponseHeader{" +
                "resultCode='" + resultCode + '\'' +
                ", status='" + status + '\'' +
                ", time=" + time +
                ", message=" + message +
                ", serverName=" + serverName +
                ", apiVersion=" + apiVersion +
                '}';
    }
}
