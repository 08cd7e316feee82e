/*
 * Moves data stored by an older assistant build into the current app's stores. A singleton holds
 * an ordered list of OldData subclasses. migrateDataFromOldVersion checks a preference flag, the
 * launcher check and the installed version code. If migration is due, it returns an Observable
 * that, on subscription, builds each subclass reflectively with one shared
 * AssistantOldDataProvider and calls migrate in list order. Afterwards it clears the flag and
 * closes the provider's database, so later calls just return Observable.just(true).
 */
package com.mi.android.dratalin.assistant.cards.data;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.DrataLin.moe.commonlib.SystemUtil;
import com.mi.android.dratalin.assistant.stock.data.StockDataManager;
import com.mi.android.dratalin.assistant.util.Preference;

import io.reactivex.Observable;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class AssistantOldDataManager {

    /**
     * Version code threshold: 2060399 gives needUpdate false, while 2060400 and above give true.
     */
    private static final int NEED_UPGRADE_VERSION = 2060400;

    /**
     * Flag that reads true when it has never been written, meaning migration is still pending; the
     * migration run writes it false.
     */
    private static final String KEY_NEED_MIGRATE = "a_need_migrate";

    private AssistantOldDataProvider provider;

    private static volatile AssistantOldDataManager sInstance = null;

    /**
     * Migrators run in this order. Each class must declare a constructor taking exactly one
     * AssistantOldDataProvider, because the loop looks the constructor up by that signature.
     */
    private List<Class<? extends OldData>> oldDataClazzList = new ArrayList<>();

    private AssistantOldDataManager() {
        oldDataClazzList.add(StockOldData.class);
        oldDataClazzList.add(OlaOldData.class);
        oldDataClazzList.add(PNROldData.class);
        oldDataClazzList.add(CricketOldData.class);
        oldDataClazzList.add(SettingsOldData.class);
        oldDataClazzList.add(NoteOldData.class);
    }

    /**
     * Lazy singleton with a second null check inside the lock; sInstance is volatile so the
     * unlocked first read never sees a half-built object.
     */
    public static AssistantOldDataManager getInstance() {
        if (sInstance == null) {
            synchronized (StockDataManager.class) {
                if (sInstance == null) {
                    sInstance = new AssistantOldDataManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * True only when the flag is still true (its default when never written), the launcher check
     * passes and the version threshold is met.
     */
    private boolean needMigrate(Context context) {
        boolean isMigrated = Preference.getBoolean(context, KEY_NEED_MIGRATE, true);
        return SystemUtil.isMiuiDefaultLauncher() && isMigrated && needUpdate(context);
    }

    // Migration only applies when the installed version code reaches NEED_UPGRADE_VERSION
    private boolean needUpdate(Context context) {
        // Any failure reading package info leaves this false, so migration is skipped rather than
        // attempted.
        boolean needUpdate = false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode = info.versionCode;
            needUpdate = versionCode >= NEED_UPGRADE_VERSION;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return needUpdate;
    }

    /**
     * With nothing to migrate this returns at once. Otherwise the provider, and with it the
     * database, is opened now, while the loop itself waits for subscription, so the subscriber's
     * scheduler decides the thread.
     */
    public Observable<Boolean> migrateDataFromOldVersion(Context context) {
        Observable<Boolean> result = null;
        if (!needMigrate(context)) {
            result = Observable.just(true);
        } else {
            if (provider == null) {
                provider = new AssistantOldDataProvider(context);
            }
            result = Observable.create(emitter -> {
                for (Class<? extends OldData> oldData : oldDataClazzList) {
                    // A failing migrator is printed and the loop moves on, so one bad source does
                    // not stop the others or the flag update.
                    try {
                        Constructor constructor = oldData.getDeclaredConstructor(AssistantOldDataProvider.class);
                        OldData d = (OldData) constructor.newInstance(provider);
                        d.migrate();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                // Written even when some migrators threw, so the migration runs at most once per
                // install.
                Preference.putBoolean(context, KEY_NEED_MIGRATE, false);
                provider.relese();
                emitter.onNext(true);
                emitter.onComplete();
            });
        }
        return result;
    }
}
