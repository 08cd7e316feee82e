package com.miui.home.launcher.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * The device's Xiaomi account, used to prove the owner when the hidden-apps pattern is forgotten.
 */
public class XiaoMiAccountUtils {
    public static final String XIAOMI_ACCOUNT_TYPE = "com.xiaomi";

    public static Account getXiaomiAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(XIAOMI_ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    /**
     * Asks the account's authenticator to check the owner's credentials again.
     */
    public static void confirmCredentials(Account account, Bundle options, Activity activity,
                                          AccountManagerCallback<Bundle> callback, Handler handler) {
        AccountManager.get(activity).confirmCredentials(account, options, activity, callback, handler);
    }
}
