/*
 * Gson model of the response envelope: the "head" object maps to a BaseResponseHeader, and "data"
 * is kept as a raw string.
 */
package com.mi.android.newsflow.network;

import com.google.gson.annotations.SerializedName;

public class BaseResponse{
    @SerializedName("head")
    BaseResponseHeader header;
    @SerializedName("data")
    String data;

    public String getData() {
        return data;
    }

    public BaseResponseHeader getHeader() {
        return header;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setHeader(BaseResponseHeader header) {
        this.header = header;
    }
}
