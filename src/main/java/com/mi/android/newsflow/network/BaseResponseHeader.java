/*
 * Gson model of the response header, mapping the JSON keys code, status, time, msg, server and
 * version to typed fields with plain getters and setters.
 */
package com.mi.android.newsflow.network;

import com.google.gson.annotations.SerializedName;

public class BaseResponseHeader {
    /**
     * Keys missing from the JSON leave the fields at Java defaults: 0 for numbers and null for
     * strings.
     */
    @SerializedName("code")
    int resultCode;
    @SerializedName("status")
    int status;
    @SerializedName("time")
    long time;
    @SerializedName("msg")
    String message;
    @SerializedName("server")
    String serverName;
    @SerializedName("version")
    String apiVersion;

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

    @Override
    public String toString() {
        // The result code and status are printed in single quotes while the other fields are not,
        // and null strings print as "null".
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
