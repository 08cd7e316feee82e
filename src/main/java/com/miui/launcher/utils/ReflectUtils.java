/*
 * Wraps reflection in two styles, neither of which throws to its callers. callObjectMethod and
 * getObjectField use java.lang.reflect on the target's own class, force access and return null on
 * any failure. getField and getMethod resolve miui.reflect handles by class, name and signature
 * string and memoize them in static maps. invoke, invokeObject and getFieldValue use those
 * handles, and log failures and return null or do nothing.
 */
package com.miui.launcher.utils;

import android.util.Log;

import java.util.Map;

import miui.reflect.Field;
import miui.reflect.Method;

public class ReflectUtils {
	private static final String TAG = "ReflectUtils";

	/**
	 * Keys come from the generate*CacheKey methods. Only successful lookups are stored, so a
	 * failing lookup is retried and logged again on every call.
	 */
	private static Map<String, Method> sMethodCache = CollectionUtils.newHashMap();
	private static Map<String, Field> sFieldCache = CollectionUtils.newHashMap();
	
	private ReflectUtils() {
	}

	/**
	 * getDeclaredMethod sees only methods declared on the target's exact runtime class, not
	 * inherited ones. A null parameterTypes means a method with no arguments. Any failure yields
	 * null.
	 */
	public static <T> T callObjectMethod(Object target, Class<T> clazz,
			String method, Class<?>[] parameterTypes, Object... args) {
		T result = null;
		try {
			final java.lang.reflect.Method declaredMethod = target.getClass()
					.getDeclaredMethod(method, parameterTypes);
			declaredMethod.setAccessible(true);
			result = (T) declaredMethod.invoke(target, args);
		} catch (Exception e) {
		}
		return result;
	}

	private static String generateFieldCacheKey(Class<?> cls, String name, String signature) {
		// For example, UsageStats.getPackageName gives the key "class
		// android.app.usage.UsageStats/getPackageName/" followed by the signature string.
		return cls.toString() + "/" + name + "/" + signature;
	}
	
	private static String generateMethodCacheKey(Class<?> cls, String name, String signature) {
		return cls.toString() + "/" + name + "/" + signature;
	}

	public static Class<?> getClass(String cname) {
		Class<?> cls = null;
		try {
			cls = Class.forName(cname);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return cls;
	}

	public static Field getField(Class<?> cls, String name, String signature) {
		Field field = null;
		try {
			String cacheKey = generateFieldCacheKey(cls, name, signature);
			field = sFieldCache.get(cacheKey);
			if (field == null) {
				field = Field.of(cls, name, signature);
				sFieldCache.put(cacheKey, field);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e);
		}
		return field;
	}

	public static <T> T getFieldValue(Class<?> cls, Object receiver, String name,
	        String signature) {
		T returnValue = null;
		Field field =  getField(cls, name, signature);
		if (field != null) {
			returnValue = (T) field.get(receiver);
		}
		return returnValue;
	}

	public static Method getMethod(Class<?> cls, String name, String signature) {
		Method method = null;
		try {
			String cacheKey = generateMethodCacheKey(cls, name, signature);
			method = sMethodCache.get(cacheKey);
			if (null == method) {
				method = Method.of(cls, name, signature);
				sMethodCache.put(cacheKey, method);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception e: " + e);
		}
		return method;
	}

	/**
	 * The library's getSignature takes the parameter types before the return type, the reverse of
	 * this method's argument order.
	 */
	public static String getMethodSignature(Class<?> returnType, Class<?>... paramType) {
		return miui.reflect.ReflectUtils.getSignature(paramType, returnType);
	}


	public static Object getObjectField(Object target, String fieldName) {
		Object field = null;
		try {
			final java.lang.reflect.Field declaredField = target.getClass().getDeclaredField(
					fieldName);
			declaredField.setAccessible(true);
			field = declaredField.get(target);
		} catch (Exception e) {
		}
		return field;
	}

	public static void invoke(Class<?> cls, Object receiver, String name, String signature,
	        Object... args) {
		try {
			Method method = getMethod(cls, name, signature);
			if (method != null) {
				method.invoke(cls, receiver, args);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e);
		}
	}

	/**
	 * Returns null both when the method itself returns null and when the lookup or the call fails,
	 * so callers cannot tell these cases apart.
	 */
	public static <T> T invokeObject(Class<?> cls, Object receiver, String name,
	        String signature, Object... args) {
		try {
			Method method =  getMethod(cls, name, signature);
			if (method != null) {
				return (T) method.invokeObject(cls, receiver, args);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e);
		}
		return null;
	}
}
