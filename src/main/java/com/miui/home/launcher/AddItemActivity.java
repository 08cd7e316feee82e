/*
 * Receives a pin request from the launching intent and, when its type is 1, hands the shortcut
 * work to a shared background thread, which builds an install-shortcut intent and passes it to the
 * add check. The activity finishes at once in every case, so it shows no screen of its own.
 */
package com.miui.home.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.miui.home.launcher.shortcuts.PinItemRequestCompat;
import com.miui.home.launcher.shortcuts.ShortcutInfoCompat;
import com.miui.home.launcher.util.Utilities;

public class AddItemActivity extends Activity {
    /**
     * Started once in the static block and never quit, so every instance of this activity posts to
     * the same worker.
     */
    private static final HandlerThread sWorkerThread = new HandlerThread("addItem-thread");
    private static final Handler sWorker;
    private PinItemRequestCompat mRequest;

    static {
        sWorkerThread.start();
        sWorker = new Handler(sWorkerThread.getLooper());
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.mRequest = PinItemRequestCompat.getPinItemRequest(getIntent());
        if (this.mRequest != null && this.mRequest.getRequestType() == 1) {
            // This runnable may run after finish() below. It keeps a reference to this activity
            // and reads mRequest then.
            sWorker.post(new Runnable() {
                public void run() {
                    ShortcutInfoCompat shortcutInfoCompat = new ShortcutInfoCompat(AddItemActivity.this.mRequest.getShortcutInfo());
                    Intent intent = Utilities.makeInstallShortcutIntent(shortcutInfoCompat);
                    InstallShortcutReceiver.checkToAddShortcut(AddItemActivity.this, AddItemActivity.this.mRequest, intent, shortcutInfoCompat.getPackage(), 14);
                }
            }
            );
        }
        finish();
    }
}
