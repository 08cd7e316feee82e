package com.mi.android.newsflow.network;

import java.util.Map;
import java.util.TreeMap;

/**
 * Holds signed query parameters in ascending key order. Instances are made only through
 * Builder.build().
 */
public class NewsRequestParams {
    public static final int ACTION_PULL = 0;
    public static final int ACTION_SLIDE = 1;
    private static final String KEY_ACTION = "action";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_CLIENT_TYPE = "clientType";
    private static final String KEY_COUNT = "count";
    private static final String KEY_DOC_TIME = "doctime";
    private static final String KEY_FIRST_REFRESH = "firstFresh";
    private static final String KEY_LANGUAGE = "l";
    private static final String KEY_PACKAGE_NAME = "pkg";
    private static final String KEY_REGION = "r";
    private static final String KEY_SERVER_CODE = "server_code";
    private static final String KEY_SIGN = "sign";
    private static final String KEY_TIME_STAMP = "timestamp";
    private static final String KEY_TRACE_ID = "traceId";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_VERSION_CODE = "version_code";
    private static final String KEY_VERSION_NAME = "version_name";
    private TreeMap<String, String> mParamsMap;

    private NewsRequestParams(TreeMap<String, String> paramsMap) {
        this.mParamsMap = paramsMap;
    }

    public Map<String, String> toMap() {
        return this.mParamsMap;
    }

    /**
     * Keys go in a TreeMap so iteration is always in ascending key order, which the signature
     * below depends on.
     */
    public static class Builder {
        private static final String DEFAULT_COUNT = "8";
        TreeMap<String, String> treeMap = new TreeMap();

        /**
         * Defaults only for keys not already set: action "pull" and count "8". Explicit setter
         * values always win.
         */
        private void fillNeededParams() {
            if(!this.treeMap.containsKey("action")) {
                this.treeMap.put("action","pull");
            }

            if(!this.treeMap.containsKey("count")) {
                this.treeMap.put("count", String.valueOf("8"));
            }

        }

        /**
         * Joins entries as "k=v&" in key order, e.g. {action=pull, count=8} gives
         * "action=pull&count=8&". The trailing "&" is kept so "key=" can follow directly. A null
         * value is written as "null".
         */
        private StringBuilder toRequestParams(TreeMap<String, String> params) {

            StringBuilder builder = new StringBuilder();

            for(Map.Entry<String, String> entry : params.entrySet()) {
                builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }

            return builder;
        }

        public NewsRequestParams build() {
            // Defaults must be filled before signing so the signature covers them.
            this.fillNeededParams();
            StringBuilder requestParamBuilder =   this.toRequestParams(this.treeMap);
            // Sign is the hex MD5 of the sorted string plus the key part. "sign" is added only
            // afterwards, so the first build() leaves it out of the signed text. A second build()
            // on the same builder would sign that earlier entry too.
            String sign = ApiHelper.hexMD5(requestParamBuilder.append("key=").append("YOUR_SIGN_KEY").toString());
            this.treeMap.put("sign", sign);
            return new NewsRequestParams(this.treeMap);
        }

        public Builder setAction( int action) {
            // Any value other than ACTION_PULL (0) is sent as "slide".
            this.treeMap.put("action",action == 0? "pull": "slide");
            return this;
        }

        public Builder setChannel( String channel) {
            this.treeMap.put("channel",channel);
            return this;
        }

        public Builder setClientType( int clientType) {
            this.treeMap.put("clientType", String.valueOf(clientType));
            return this;
        }

        public Builder setCount( int count) {
            this.treeMap.put("count", String.valueOf(count));
            return this;
        }

        public Builder setDocTime( long docTime) {
            this.treeMap.put("doctime", String.valueOf(docTime));
            return this;
        }

        public Builder setIsFirstRefreshed( boolean firstRefreshed) {
            this.treeMap.put("firstFresh",firstRefreshed ? "true":"false");
            return this;
        }

        public Builder setLanguage( String language) {
            this.treeMap.put("l",language);
            return this;
        }

        public Builder setPackageName( String packageName) {
            this.treeMap.put("pkg",packageName);
            return this;
        }

        public Builder setRegion( String region) {
            this.treeMap.put("r",region);
            return this;
        }

        public Builder setServerCode( String serverCode) {
            this.treeMap.put("server_code",serverCode);
            return this;
        }

        public Builder setTimeStamp( long timeStamp) {
            this.treeMap.put("timestamp", String.valueOf(timeStamp));
            return this;
        }

        public Builder setTraceId( String traceId) {
            this.treeMap.put("traceId",traceId);
            return this;
        }

        public Builder setUUID( String uuid) {
            this.treeMap.put("uuid",uuid);
            return this;
        }

        public Builder setVersionCode( int versionCode) {
            this.treeMap.put("version_code", String.valueOf(versionCode));
            return this;
        }

        public Builder setVersionName(String versionName) {
            // A null name is sent as the text "null".
            this.treeMap.put("version_name", String.valueOf(versionName));
            return this;
        }
    }
}
