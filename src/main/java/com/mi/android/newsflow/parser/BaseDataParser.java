/*
 * Parses a JSON feed payload into typed items. parseData reads the top-level "traceId", walks the
 * "docs" array, passes each element's text to the subclass's parseDataItem and keeps only the
 * non-null results. Two helpers read one field from an embedded JSON text and fall back to 0 or ""
 * when the text or key is empty, the JSON is invalid or the key is absent.
 */
package com.mi.android.newsflow.parser;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.mi.android.newsflow.bean.BaseFlowItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseDataParser<T extends BaseFlowItem> implements Parser<List<T>> {
    abstract T parseDataItem(String traceId, String item);

    long getLongExtraValue(String extra, String key) {
        long value = 0L;
        if (!TextUtils.isEmpty(extra) && !TextUtils.isEmpty(key)) {
            try {
                // The extra text is parsed again on every call, so reading several keys parses it
                // several times.
                value = new JSONObject(extra).optLong(key);
            } catch (JSONException e) {
                Log.e("BaseDataParser", e.getMessage());
            }
        }
        return value;
    }

    String getStringExtraValue(String extra, String key) {
        String value = "";
        if (!TextUtils.isEmpty(extra) && !TextUtils.isEmpty(key)) {
            try {
                value = new JSONObject(extra).optString(key);
            } catch (JSONException e) {
                Log.e("BaseDataParser", e.getMessage());
            }
        }
        return value;
    }

    @NonNull
    @Override
    public List<T> parseData(String content) {
        ArrayList list = new ArrayList();
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                String traceId = jsonObject.optString("traceId");
                // A missing or non-array "docs" throws here, before the loop, so the result is an
                // empty list.
                JSONArray jsonArray = jsonObject.getJSONArray("docs");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // For an object element, optString returns its JSON text, which parseDataItem
                    // parses again; a missing traceId reaches every item as "".
                    T flowItem = this.parseDataItem(traceId, jsonArray.optString(i));
                    if (flowItem != null) {
                        list.add(flowItem);
                    }
                }
            } catch (JSONException jsonException) {
                Log.e("BaseDataParser", jsonException.getMessage());
            }
        }
        return list;
    }
}
