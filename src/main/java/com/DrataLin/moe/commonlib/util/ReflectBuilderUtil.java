/*
 * Invokes a static method by name, private ones included, looked up only among the methods
 * declared on the class itself.
 */
package com.DrataLin.moe.commonlib.util;

import java.lang.reflect.Method;

public class ReflectBuilderUtil {

  public static Object callStaticObjectMethod(Class<?> cls, String name, Object[] args) throws Exception {
    // Parameter types come from the arguments' runtime classes, so each argument must be non-null
    // and the declared types must match exactly: an Integer argument looks up Integer, not int.
    Class<?>[] types = new Class<?>[args == null ? 0 : args.length];
    for (int i = 0; i < types.length; i++) {
      types[i] = args[i].getClass();
    }
    Method method = cls.getDeclaredMethod(name, types);
    method.setAccessible(true);
    return method.invoke(null, args);
  }
}
