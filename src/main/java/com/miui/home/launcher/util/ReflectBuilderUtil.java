/*
 * Forwards a static reflective call to the common library's helper; its exceptions reach the
 * caller.
 */
package com.miui.home.launcher.util;

public class ReflectBuilderUtil {
    public static Object callStaticObjectMethod(Class<?> cls, String name, Object[] args) throws Exception {
        return com.DrataLin.moe.commonlib.util.ReflectBuilderUtil.callStaticObjectMethod(cls, name, args);
    }
}
