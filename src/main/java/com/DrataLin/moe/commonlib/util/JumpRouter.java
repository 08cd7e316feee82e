/*
 * Starts another app's activity in a new task from the application context.
 */
package com.DrataLin.moe.commonlib.util;

import android.content.Context;
import android.content.Intent;

public class JumpRouter {
	/**
	 * 在新任务中启动外部应用
	 */
	public static void startOutsideActivity(Context context, Intent intent) {
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.getApplicationContext().startActivity(intent);
	}
}
