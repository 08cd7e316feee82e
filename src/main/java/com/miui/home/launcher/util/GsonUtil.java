/*
 * Forwards each JSON conversion unchanged to the shared library's GsonUtil with the same method
 * names; results and failures are whatever that class returns.
 */
package com.miui.home.launcher.util;

import java.util.List;

public class GsonUtil {
    public static <T> T GsonToBean(String json, Class<T> cls) {
        return com.DrataLin.moe.commonlib.util.GsonUtil.GsonToBean(json, cls);
    }

    public static String GsonString(Object object) {
        return com.DrataLin.moe.commonlib.util.GsonUtil.GsonString(object);
    }

    public static <T> List<T> jsonToList(String json, Class<T> cls) {
        return com.DrataLin.moe.commonlib.util.GsonUtil.jsonToList(json, cls);
    }
}
