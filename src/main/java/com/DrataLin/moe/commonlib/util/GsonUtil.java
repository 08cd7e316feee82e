/*
 * Thin wrappers over one Gson instance that every call shares, for converting between JSON and
 * objects or lists.
 */
package com.DrataLin.moe.commonlib.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class GsonUtil {

  private static final Gson sGson = new Gson();

  public static <T> T GsonToBean(String json, Class<T> cls) {
    return sGson.fromJson(json, cls);
  }

  public static String GsonString(Object object) {
    return sGson.toJson(object);
  }

  public static <T> List<T> jsonToList(String json, Class<T> cls) {
    List<T> list = new ArrayList<>();
    // Each element is converted on its own because a Class token can't carry the element type of
    // List<T>; a top level that is not an array makes getAsJsonArray throw IllegalStateException.
    for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
      list.add(sGson.fromJson(element, cls));
    }
    return list;
  }
}
