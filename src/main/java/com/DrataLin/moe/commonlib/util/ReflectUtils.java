package com.DrataLin.moe.commonlib.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ReflectUtils {

  public interface FieldFilter {
    boolean accept(Field field);
  }

  /**
   * Values of the class's static fields that the filter accepts, in declaration order.
   */
  public static List<Object> getDeclaredFieldsFromStaticClass(Class<?> cls, FieldFilter filter) {
    List<Object> values = new ArrayList<>();
    for (Field field : cls.getDeclaredFields()) {
      if (Modifier.isStatic(field.getModifiers()) && filter.accept(field)) {
        try {
          field.setAccessible(true);
          values.add(field.get(null));
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }
    }
    return values;
  }

  public static Object invokeStaticMethod(Class<?> cls, String name, Class<?>[] types, Object[] args)
          throws Exception {
    Method method = cls.getDeclaredMethod(name, types);
    method.setAccessible(true);
    return method.invoke(null, args);
  }

  /**
   * Calls the method with exactly these parameter types, found on the object's class or a super
   * class.
   */
  public static Object invokeMethodStrictly(Object object, String name, Class<?>[] types, Object[] args)
          throws Exception {
    for (Class<?> cls = object.getClass(); cls != null; cls = cls.getSuperclass()) {
      try {
        Method method = cls.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(object, args);
      } catch (NoSuchMethodException e) {
        // look in the super class
      }
    }
    throw new NoSuchMethodException(name);
  }
}
