/*
 * Builds a map from package name to last-used time for a caller-supplied package list, choosing
 * the source by SDK level. From Lollipop on it queries the usage-stats service through
 * ReflectUtils. Before that it reads per-component resume times from the activity manager's
 * package stats and keeps their maximum. Packages missing from the source data get no entry, and a
 * missing stats class yields an empty map.
 */
package com.miui.launcher.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.miui.launcher.common.AppUsageStat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PkgUsageStatsUtils {
	private PkgUsageStatsUtils() {
	}
	
	public static Map<String, AppUsageStat> loadAllPackageUsageStats(Context context, long realStartTime, ArrayList<String> pkgNames) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? loadAllPackageUsageStatsGte_21(context, realStartTime, pkgNames) : loadAllPackageUsageStatsLte_19(context, pkgNames);
	}

	/**
	 * A start time of 0 asks for all stats from the epoch up to now. Below Lollipop the start time
	 * is not used at all.
	 */
	public static Map<String, AppUsageStat> loadAllPackageUsageStats(Context context, ArrayList<String> pkgNames) {
		return loadAllPackageUsageStats(context, 0, pkgNames);
	}

	private static Map<String, AppUsageStat> loadAllPackageUsageStatsGte_21(Context context, long startTime, ArrayList<String> pkgNames) {
		Map<String, AppUsageStat> result = CollectionUtils.newHashMap();
		final String usageStatsClassName = "android.app.usage.UsageStats";
		final Class<?> cls = ReflectUtils.getClass(usageStatsClassName);
		if (null == cls) {
			return result;
		}

		Object usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE);
		final Class<?> usageStatsManagerCls = usageStatsManager.getClass();
		final String usageStatSignature = ReflectUtils.getMethodSignature(List.class, int.class,
				long.class, long.class);
		// The interval, the start time and the current time are passed in that order to
		// queryUsageStats(int, long, long), matching the signature built just above.
		final int bestInterval = 2;
		@SuppressWarnings("unchecked")
		List<Object> appStats = (List<Object>) ReflectUtils.invokeObject(usageStatsManagerCls, usageStatsManager,
		        "queryUsageStats", usageStatSignature, bestInterval,
				startTime, System.currentTimeMillis());

		// A null or empty list, including one produced by a failed reflective call, falls through
		// to return the empty map.
		if (!CollectionUtils.isEmpty(appStats)) {
			for (Object stat : appStats) {
				final String packageName = (String) ReflectUtils.invokeObject(cls, stat,
						"getPackageName", ReflectUtils.getMethodSignature(String.class));
				// Filtering is a linear lookup in the ArrayList. If the query returns several
				// entries for one package, the entry seen last overwrites the others in the map,
				// whether or not it is the newest.
				if (pkgNames.contains(packageName)) {
					final Long lastTimeUsed = (Long) ReflectUtils.invokeObject(cls,
							stat, "getLastTimeUsed", ReflectUtils.getMethodSignature(long.class));
					result.put(packageName, new AppUsageStat(packageName, lastTimeUsed));
				}
			}
		}
		return result;
	}

	private static Map<String, AppUsageStat> loadAllPackageUsageStatsLte_19(Context context, ArrayList<String> pkgNames) {
		final Map<String, AppUsageStat> result = CollectionUtils.newHashMap();

		String pkgUsageStatsClassName = "com.android.internal.os.PkgUsageStats";
		final Class<?> cls = ReflectUtils.getClass(pkgUsageStatsClassName);
		if (null == cls) {
			return result;
		}
		// realStartTime plays no part on this path; all recorded stats are read.
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final Object[] allPkgUsageStats = ReflectUtils.callObjectMethod(activityManager,
				Object[].class, "getAllPackageUsageStats", null);

		if (allPkgUsageStats == null || allPkgUsageStats.length == 0) {
			return result;
		}

		for (final Object stat : allPkgUsageStats) {
			final String pkgName = (String) ReflectUtils.getObjectField(stat, "packageName");
			if (pkgNames.contains(pkgName)) {
				final Map<?, ?> componentResumeTimes = (Map<?, ?>) ReflectUtils
						.getObjectField(stat, "componentResumeTimes");

				// Last use is the latest component resume time: values 100 and 250 give 250, and a
				// listed package with no recorded components gets 0.
				long lastTimeUsed = 0L;
				if (!CollectionUtils.isEmpty(componentResumeTimes)) {
					for (final Object time : componentResumeTimes.values()) {
						final long componentResumeTime = (Long) time;
						if (lastTimeUsed < componentResumeTime) {
							lastTimeUsed = componentResumeTime;
						}
					}
				}
				result.put(pkgName, new AppUsageStat(pkgName, lastTimeUsed));
			}
		}
		return result;
	}
}
