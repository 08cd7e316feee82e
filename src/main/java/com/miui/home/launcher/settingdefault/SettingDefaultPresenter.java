/*
 * Decides when to prompt the user to make this app the default home app, then opens a system
 * chooser or the Home settings screen. Scenario prompts (daily, after clean) first check on an io
 * thread whether this app is already default and show the dialog on the main thread only if not.
 * Confirming runs clearLastChosenDefaultLauncher on io, which records this launcher as the last
 * chosen home activity by reflection, then starts the settings intent on the main thread. All
 * pending subscriptions live in one CompositeDisposable that destroy clears.
 */
package com.miui.home.launcher.settingdefault;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;

import com.DrataLin.moe.commonlib.util.DateUtils;
import com.DrataLin.moe.commonlib.util.DeviceInfoUtils;
import com.DrataLin.moe.commonlib.util.ReflectUtils;
import com.mi.launcher.analytics.AnalyticEvent;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.dialog.CommonDialog;
import com.miui.home.launcher.util.Slogger;
import com.miui.home.launcher.util.Utilities;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class SettingDefaultPresenter implements SettingDefaultContract.ActionListener {

    private static final String TAG = "SettingDefaultPresenter";

    private SettingDefaultContract.View mView;
    private Context mContext;
    /**
     * Holds each live subscription so destroy can dispose them together.
     */
    private CompositeDisposable mObservableTask;

    /**
     * Non-null only while a dialog is showing; its dismiss listener resets it.
     */
    private CommonDialog mSettingDefaultDialog;
    private DisposableObserverAdapter<Boolean> mShowSettingDefaultTask;
    /**
     * Shared by the daily and after-clean flows, so starting either cancels a pending check from
     * the other.
     */
    private DisposableObserverAdapter<Boolean> mShowSettingDefaultTaskWithScence;

    public SettingDefaultPresenter(SettingDefaultContract.View view) {
        mView = view;
        mContext = mView.getContext();
        mObservableTask = new CompositeDisposable();
    }

    /**
     * Resolves the HOME intent to its default activity and returns that package, an empty string
     * when it resolves to the "android" package (the system resolver, which answers when no
     * default is chosen), or null when nothing resolves or the lookup throws.
     */
    private String getCurrentLauncherPackageName() {
        String name = null;
        PackageManager pm = mContext.getPackageManager();
        if (pm != null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo info = null;
            try {
                info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            } catch (Exception e) {

            }
            if (info != null && info.activityInfo != null && info.activityInfo.packageName != null) {
                name = "android".equals(info.activityInfo.packageName) ? "" : info.activityInfo.packageName;
            }
        }
        return name;
    }

    /**
     * Asks the system package manager, via reflection, for the last chosen activity of the intent.
     */
    private ResolveInfo getLastChosenActivityInfo(Context context, Intent intent) {
        ResolveInfo info = null;
        try {
            intent.setComponent(null);
            int intentFlags = intent.getFlags();
            intentFlags &= ~Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
            intent.setFlags(intentFlags);
            Class<?> appGlobalsCls = Class.forName("android.app.AppGlobals");
            Object packageManagerObject = ReflectUtils.invokeStaticMethod(appGlobalsCls, "getPackageManager", null, null);
            info = (ResolveInfo) ReflectUtils.invokeMethodStrictly(packageManagerObject, "getLastChosenActivity",
                    new Class[]{Intent.class, String.class, int.class},
                    new Object[]{intent, intent.resolveTypeIfNeeded(context.getContentResolver()), PackageManager.MATCH_DEFAULT_ONLY});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Picks the screen for choosing a home app: the system ResolverActivity on MIUI or Samsung,
     * Huawei's resolver on Huawei, otherwise the Home settings action. Only the explicit-component
     * cases get NEW_TASK.
     */
    private Intent getLauncherIntent() {
        Intent intent = new Intent();
        if (DeviceInfoUtils.isMiui() || DeviceInfoUtils.isSamsungDevice()) {
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
        }  else if (DeviceInfoUtils.isHuaweiDevice()) {
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.huawei.android.internal.app", "com.huawei.android.internal.app.HwResolverActivity"));
        } else {
            intent.setAction(Settings.ACTION_HOME_SETTINGS);
        }
        return intent;
    }

    /**
     * Attaches the source code under KEY_INTENT_SOURCE, the extra onNewIntent looks for.
     */
    private Intent getLauncherIntent(final int source) {
        Intent intent = getLauncherIntent();
        intent.putExtra(SettingDefaultContract.KEY_INTENT_SOURCE, source);
        return intent;
    }

    /**
     * Matches HOME launches in the DEFAULT category; passed as the filter when recording the last
     * chosen activity.
     */
    private IntentFilter getLauncherIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MAIN);
        intentFilter.addCategory(Intent.CATEGORY_HOME);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        return intentFilter;
    }

    /* Whether this app is the current default home app. */
    private boolean isDefaultSync() {
        // Both null and "" from the lookup give false, so an unresolved or undecided home counts
        // as not default.
        return mContext.getPackageName().equals(getCurrentLauncherPackageName());
    }

    /**
     * Sets the last chosen activity of the system package manager, via reflection.
     */
    private void setLastChosenActivity(Intent intent, String resolvedType, int flags, IntentFilter filter, ComponentName activity) {
        try {
            Class<?> appGlobalsCls = Class.forName("android.app.AppGlobals");
            Object packageManagerObject = ReflectUtils.invokeStaticMethod(appGlobalsCls, "getPackageManager", null, null);
            // The match value combines the empty-category match with normal adjustment; failures
            // are only printed, so callers cannot tell whether the record took effect.
            ReflectUtils.invokeMethodStrictly(packageManagerObject, "setLastChosenActivity",
                    new Class[]{Intent.class, String.class, int.class, IntentFilter.class, int.class, ComponentName.class},
                    new Object[]{intent, resolvedType, flags, filter, IntentFilter.MATCH_CATEGORY_EMPTY | IntentFilter.MATCH_ADJUSTMENT_NORMAL, activity});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With showDialog the system screen opens only after the user taps OK; without it, it opens at
     * once. afterShow runs right after the settings activity is started.
     */
    private void showSettingDefault(final int from, final String msg, final boolean showDialog, final Runnable afterShow) {
        if (showDialog) {
            mSettingDefaultDialog = SettingDefaultDialog.create(mContext, from, msg, new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    showSystemSettingDefault(from, afterShow);
                }
            });
            // Resetting on dismiss keeps destroy from dismissing a dialog that is already gone.
            mSettingDefaultDialog.setOnDismissListener(dialog -> mSettingDefaultDialog = null);
            mSettingDefaultDialog.show();
        } else {
            showSystemSettingDefault(from, afterShow);
        }
    }

    /**
     * CompositeDisposable.remove also disposes the task, cancelling any emission still pending;
     * tasks already disposed are left alone.
     */
    private void removeTask(final DisposableObserverAdapter<Boolean> task) {
        if (task != null && !task.isDisposed()) {
            mObservableTask.remove(task);
        }
    }

    private void showSystemSettingDefault(final int from, final Runnable afterShow) {
        // Cancels an earlier request still waiting on the io step, so only the latest request
        // launches settings.
        removeTask(mShowSettingDefaultTask);
        mShowSettingDefaultTask = new DisposableObserverAdapter<Boolean>() {
            @Override
            public void onNext(Boolean done) {
                // Settings open whatever value arrives, whether or not the last-chosen record was
                // written.
                mContext.startActivity(getSetDefaultLauncherIntent(from));
                if (afterShow != null) {
                    afterShow.run();
                }
            }
        };
        clearLastChosenDefaultLauncher()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mShowSettingDefaultTask);
        // Tracked so destroy cancels it if the io step has not finished.
        mObservableTask.add(mShowSettingDefaultTask);
    }

    /**
     * Emits true once the last chosen home activity has been set to this launcher, otherwise false.
     */
    @Override
    public Observable<Boolean> clearLastChosenDefaultLauncher() {
        return Observable.create(emitter -> {
            final Intent mainIntent = getLauncherIntent();
            String resolvedT = null;
            try {
                resolvedT = mainIntent.resolveTypeIfNeeded(mContext.getContentResolver());
                // When this app is already default nothing is recorded and only false is emitted.
                if (!isDefaultSync()) {
                    setLastChosenActivity(mainIntent, resolvedT, PackageManager.MATCH_DEFAULT_ONLY, getLauncherIntentFilter(),
                            new ComponentName(mContext, Launcher.class));
                    // After onComplete the emitter drops the later false, so subscribers see just
                    // true on this path.
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            } catch (Throwable e) {
                // Errors are printed and the flow falls through to emit false rather than calling
                // onError.
                e.printStackTrace();
            }

            emitter.onNext(false);
            emitter.onComplete();
        });
    }

    @Override
    public void destroy() {
        // clear disposes every tracked task yet leaves the composite usable for later tasks.
        mObservableTask.clear();
        if (mSettingDefaultDialog != null) {
            mSettingDefaultDialog.dismiss();
        }
    }

    public Intent getSetDefaultLauncherIntent(final int source) {
        // Reported each time the intent is built, which in this class happens once per settings
        // launch from showSystemSettingDefault.
        AnalyticEvent.create("Set_Default_System").addStringProperty("source", SettingDefaultDialog.mapFrom(source)).report();
        return getLauncherIntent(source);
    }

    /**
     * Emits whether this app is the current default home app.
     */
    @Override
    public Observable<Boolean> isDefaultAsync() {
        // The package-manager lookup runs on whichever scheduler subscribes; callers here use io.
        return Observable.create(emitter -> {
            emitter.onNext(isDefaultSync());
            emitter.onComplete();
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only intents carrying the source extra are reported; result is 1 when this app is
        // default at that moment and -1 otherwise.
        if (intent.hasExtra(SettingDefaultContract.KEY_INTENT_SOURCE)) {
            int from = intent.getIntExtra(SettingDefaultContract.KEY_INTENT_SOURCE, SettingDefaultContract.Source.UNKNOWN);
            Slogger.d(TAG, " hide setting default choose page source:"+from);
            AnalyticEvent.create("Set_Default_Result").addStringProperty("source", SettingDefaultDialog.mapFrom(from)).addIntProperty("result", isDefaultSync() ? 1 : -1).report();
        }
    }

    @Override
    public void showDailySettingDefault() {
        // Skipped when Utilities.isMiuiDefaultLauncher() is true or the view reports another page
        // open.
        if (!Utilities.isMiuiDefaultLauncher() && !mView.isOtherPageOpen()) {
            long lastTime = DefaultPrefManager.sInstance.getDailySettingDefaultLastShowtime();
            // The first call ever only stores the current time and shows nothing, so the first
            // daily prompt waits for a later new day.
            if (lastTime == 0L) {
                DefaultPrefManager.sInstance.setDailySettingDefaultTime(System.currentTimeMillis());
                return;
            }

            // The stored time changes only when the prompt actually shows, so on a new day when
            // this app is already default the check runs again on the next call.
            if (DateUtils.isNewDay(lastTime)) {
                removeTask(mShowSettingDefaultTaskWithScence);
                mShowSettingDefaultTaskWithScence = new DisposableObserverAdapter<Boolean>() {
                    @Override
                    public void onNext(Boolean done) {
                        if (!done) {
                            // An empty msg makes the dialog hide its message line.
                            showSettingDefault(SettingDefaultContract.Source.FROM_DAILY_FIRST_RESUME, "", true);
                            DefaultPrefManager.sInstance.setDailySettingDefaultTime(System.currentTimeMillis());
                        }
                    }
                };
                isDefaultAsync()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(mShowSettingDefaultTaskWithScence);
                mObservableTask.add(mShowSettingDefaultTaskWithScence);
            }
        }
    }

    @Override
    public void showSettingDefault(final int source, String msg, boolean showDialog) {
        // No async default check here: the prompt shows even if this app is already default,
        // unless isMiuiDefaultLauncher() is true.
        if (!Utilities.isMiuiDefaultLauncher()) {
            showSettingDefault(source, msg, showDialog, null);
        }
    }

    @Override
    public void showSettingDefaultAfterClean(String msg) {
        // The preference flag gates this prompt and is cleared only once the prompt is shown, so
        // while this app stays default the flag remains set for later calls.
        if (!Utilities.isMiuiDefaultLauncher() && DefaultPrefManager.sInstance.showSettingDefaultAfterClean()) {
            removeTask(mShowSettingDefaultTaskWithScence);
            mShowSettingDefaultTaskWithScence = new DisposableObserverAdapter<Boolean>() {
                @Override
                public void onNext(Boolean done) {
                    if (!done) {
                        showSettingDefault(SettingDefaultContract.Source.FROM_FIRST_AFTER_CLEAN, msg, true);
                        // unset "setting default after clean"
                        DefaultPrefManager.sInstance.setSettingDefaultAfterClean(false);
                    }
                }
            };
            isDefaultAsync()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mShowSettingDefaultTaskWithScence);
            mObservableTask.add(mShowSettingDefaultTaskWithScence);
        }
    }

    /**
     * An observer with empty callbacks.
     */
    class DisposableObserverAdapter<T> extends DisposableObserver<T> {
        @Override
        public void onNext(T v) {}

        /**
         * Errors are ignored, so a failed check shows nothing and leaves stored state unchanged.
         */
        @Override
        public void onError(Throwable e) {}

        @Override
        public void onComplete() {}
    };
}
