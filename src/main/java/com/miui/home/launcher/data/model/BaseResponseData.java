/*
 * Outer envelope that Gson reads from every API response, holding a header under head and a
 * payload string under data. DataManager decrypts data with a key built from the header's time.
 */
package com.miui.home.launcher.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * Description : [所有接口返回数据都需要包含有的数据内容，后续扩展]
 */

public class BaseResponseData {
    @SerializedName("head")
    BaseResponseHeader header;
    @SerializedName("data")
    String data; //加密的数据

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
