/*
 * Collects news-feed request parameters in a key-sorted map and signs them. Each Builder setter
 * writes one string value under a fixed key. build() adds defaults for action and count, joins
 * every entry in key order as "key=value&", appends a fixed "key=" suffix, hashes that text
 * through ApiHelper.hexMD5 and stores the result under "sign". The built object wraps the
 * builder's own map rather than a copy, so toMap() and the builder share one map.
 */
package com.mi.android.newsflow.network;

import java.util.Map;
import java.util.TreeMap;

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
    /**
     * Keys are sorted in String natural order, which is case-sensitive, so "channel" comes before
     * "clientType". The signed text therefore has the same key order whatever order the setters
     * were called in.
     */
    private TreeMap<String, String> mParamsMap;

    private NewsRequestParams(TreeMap<String, String> paramsMap) {
        this.mParamsMap = paramsMap;
    }

    public Map<String, String> toMap() {
        // Returns the live map, including the "sign" entry that build() added.
        return this.mParamsMap;
    }

    public static class Builder {
        private static final String DEFAULT_COUNT = "8";
        TreeMap<String, String> treeMap = new TreeMap();

        /**
         * This runs before signing, so the defaults "pull" and "8" become part of the hashed text;
         * values that were set explicitly are left alone.
         */
        private void fillNeededParams() {
            if(!this.treeMap.containsKey(KEY_ACTION)) {
                this.treeMap.put(KEY_ACTION,"pull");
            }

            if(!this.treeMap.containsKey(KEY_COUNT)) {
                this.treeMap.put(KEY_COUNT, DEFAULT_COUNT);
            }

        }

        /**
         * With only the defaults present this yields "action=pull&count=8&"; a null value is
         * appended as the text "null". Every entry, the last one included, ends with "&", and
         * build() then adds the "key=" suffix directly after it.
         */
        private StringBuilder toRequestParams(TreeMap<String, String> params) {

            StringBuilder builder = new StringBuilder();

            for(Map.Entry<String, String> entry : params.entrySet()) {
                builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }

            return builder;
        }

        public NewsRequestParams build() {
            this.fillNeededParams();
            StringBuilder requestParamBuilder =   this.toRequestParams(this.treeMap);
            // The hash input is built before "sign" is put into the map, so it covers the other
            // entries plus the suffix, e.g. "action=pull&count=8&key=" followed by the fixed key
            // text.
            String sign = ApiHelper.hexMD5(requestParamBuilder.append("key=").append("YOUR_SIGN_KEY").toString());
            this.treeMap.put(KEY_SIGN, sign);
            return new NewsRequestParams(this.treeMap);
        }

        public Builder setAction( int action) {
            // Only ACTION_PULL (0) maps to "pull"; any other int, such as ACTION_SLIDE or 5,
            // becomes "slide".
            this.treeMap.put(KEY_ACTION,action == ACTION_PULL? "pull": "slide");
            return this;
        }

        public Builder setChannel( String channel) {
            this.treeMap.put(KEY_CHANNEL,channel);
            return this;
        }

        public Builder setClientType( int clientType) {
            this.treeMap.put(KEY_CLIENT_TYPE, String.valueOf(clientType));
            return this;
        }

        public Builder setCount( int count) {
            this.treeMap.put(KEY_COUNT, String.valueOf(count));
            return this;
        }

        public Builder setDocTime( long docTime) {
            this.treeMap.put(KEY_DOC_TIME, String.valueOf(docTime));
            return this;
        }

        public Builder setIsFirstRefreshed( boolean firstRefreshed) {
            this.treeMap.put(KEY_FIRST_REFRESH,firstRefreshed ? "true":"false");
            return this;
        }

        public Builder setLanguage( String language) {
            this.treeMap.put(KEY_LANGUAGE,language);
            return this;
        }

        public Builder setPackageName( String packageName) {
            this.treeMap.put(KEY_PACKAGE_NAME,packageName);
            return this;
        }

        public Builder setRegion( String region) {
            this.treeMap.put(KEY_REGION,region);
            return this;
        }

        public Builder setServerCode( String serverCode) {
            this.treeMap.put(KEY_SERVER_CODE,serverCode);
            return this;
        }

        public Builder setTimeStamp( long timeStamp) {
            this.treeMap.put(KEY_TIME_STAMP, String.valueOf(timeStamp));
            return this;
        }

        public Builder setTraceId( String traceId) {
            this.treeMap.put(KEY_TRACE_ID,traceId);
            return this;
        }

        public Builder setUUID( String uuid) {
            this.treeMap.put(KEY_UUID,uuid);
            return this;
        }

        public Builder setVersionCode( int versionCode) {
            this.treeMap.put(KEY_VERSION_CODE, String.valueOf(versionCode));
            return this;
        }

        public Builder setVersionName(String versionName) {
            // String.valueOf turns a null name into the text "null", while the other String
            // setters store null itself; the signed text reads "null" in both cases.
            this.treeMap.put(KEY_VERSION_NAME, String.valueOf(versionName));
            return this;
        }
    }
}
