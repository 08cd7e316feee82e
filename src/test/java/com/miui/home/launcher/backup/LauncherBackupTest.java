/*
 * Covers the launcher's two backup paths. The key-value `LauncherBackupAgentCompat` writes the
 * database and prefs only when the home product property marks this as the ROM launcher, and a
 * restore writes them back by key. The cloud path, `CloudLauncherFileUtils` and
 * `BackupRestoreHomeService`, copies files in from a restore folder and hands files out as bundles
 * over its binder. Each test writes its files with `write` and builds any ROM agent through
 * `agentOnRom`. `tearDown` resets the property so tests stay independent.
 */
package com.miui.home.launcher.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.backup.BackupDataOutput;
import android.content.ContentValues;

import com.DrataLin.moe.commonlib.SystemUtil;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.LauncherSettings;
import com.miui.home.launcher.cloudbackup.BackupRestoreHomeService;
import com.miui.home.launcher.cloudbackup.CloudLauncherFileUtils;
import com.miui.home.launcher.cloudbackup.IBackupRestoreHome;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupDataOutput;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LauncherBackupTest {

    /**
     * Empties the property and reloads `SystemUtil`, so a test that never calls `agentOnRom` runs
     * as the stock launcher.
     */
    @After
    public void tearDown() {
        ShadowSystemProperties.override("ro.miui.product.home", "");
        SystemUtil.initDefaultValue();
    }

    /**
     * Creates any missing parent folders first, then writes the text as UTF-8 bytes, replacing any
     * earlier content.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /**
     * Sets the property and reloads `SystemUtil` before the agent is created, so the agent sees
     * ROM mode from its first call; it then creates the agent through Robolectric's backup agent
     * controller.
     */
    private static LauncherBackupAgentCompat agentOnRom() {
        // The ROM's own launcher: the agent delegates to the ROM backup.
        ShadowSystemProperties.override("ro.miui.product.home", "com.DrataLin.moe");
        SystemUtil.initDefaultValue();
        return BackupAgentController.of(new LauncherBackupAgentCompat()).create().get();
    }

    @Test
    public void romAgentBacksUpAndRestoresDatabaseAndPrefs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both files must exist before the backup, since their contents are what the restore is
        // checked against.
        File db = app.getDatabasePath(DeviceConfig.getDatabaseName());
        File prefs = new File(app.getDataDir(), "shared_prefs/launcher.xml");
        write(db, "favorites-v1");
        write(prefs, "<map/>");

        LauncherBackupAgentCompat agent = agentOnRom();
        BackupDataOutput output = BackupDataOutputFactory.newInstance();
        // The backup is called with null old and new state, so this test does not depend on any
        // earlier backup.
        agent.onBackup(null, output, null);
        ShadowBackupDataOutput shadow = shadowOf(output);
        java.util.List<String> keys = new java.util.ArrayList<>();
        for (BackupDataEntity entity : shadow.getEntities()) {
            keys.add(entity.key());
        }
        // Keys carry a folder prefix, `db/` for the database and `sp/` for shared prefs, followed
        // by the file name.
        assertTrue(keys.contains("db/" + DeviceConfig.getDatabaseName()));
        assertTrue(keys.contains("sp/launcher.xml"));

        // The originals are deleted so that the restore alone must bring them back.
        db.delete();
        prefs.delete();
        BackupDataInputBuilder input = BackupDataInputBuilder.newBuilder();
        for (BackupDataEntity entity : shadow.getEntities()) {
            input.addEntity(entity);
        }
        // This added key climbs two folders above the database folder; the restore must not write
        // it out as `escape.db` in the data dir.
        input.addEntity(BackupDataEntity.create("db/../../escape.db", new byte[]{1}));
        // The second argument is the app version code handed to the agent; it plays no part in the
        // checks.
        agent.onRestore(input.build(), 1, null);

        assertArrayEquals("favorites-v1".getBytes("UTF-8"), Files.readAllBytes(db.toPath()));
        assertArrayEquals("<map/>".getBytes("UTF-8"), Files.readAllBytes(prefs.toPath()));
        assertFalse(new File(app.getDataDir(), "escape.db").exists());
    }

    @Test
    public void stockAgentBacksUpNothingByKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        write(app.getDatabasePath(DeviceConfig.getDatabaseName()), "favorites");
        BackupDataOutput output = BackupDataOutputFactory.newInstance();
        BackupAgentController.of(new LauncherBackupAgentCompat()).create().get().onBackup(null, output, null);
        assertTrue(shadowOf(output).getEntities().isEmpty());
    }

    @Test
    public void cloudRestoreCopiesFilesBackInPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File restoreDir = CloudLauncherFileUtils.getRestoreFileTmpFolder(app);
        write(new File(restoreDir, DeviceConfig.getDatabaseName()), "restored-db");
        write(new File(restoreDir, "launcher_prefs.xml"), "<map><int name=\"x\" value=\"1\"/></map>");
        // A file in the database folder that the restore set does not contain; it shows that old
        // files are removed.
        write(app.getDatabasePath("stale.db"), "stale");

        // Copies every file in the restore folder into place: the database goes to the database
        // folder and the prefs file to the shared-prefs folder.
        CloudLauncherFileUtils.copyLauncherFileLocked(app, restoreDir);

        assertEquals("restored-db", new String(Files.readAllBytes(app.getDatabasePath(DeviceConfig.getDatabaseName()).toPath()), "UTF-8"));
        // The shared-prefs folder is found as the parent of any prefs file path, here "x".
        assertTrue(new File(app.getSharedPrefsFile("x").getParentFile(), "launcher_prefs.xml").exists());
        // The database folder is emptied first, so nothing of the old state stays.
        assertFalse(app.getDatabasePath("stale.db").exists());
        // Only the folder's contents are removed; `list()` still returns an empty array, so the
        // folder itself stays.
        CloudLauncherFileUtils.deleteContents(restoreDir);
        assertEquals(0, restoreDir.list().length);
    }

    @Test
    public void cloudBackupServiceHandsOverTheDatabaseAndPrefs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Inserting one favorites row through the content resolver makes the provider create the
        // database file the service hands over.
        ContentValues values = new ContentValues();
        values.put(LauncherSettings.BaseLauncherColumns.TITLE, "Mail");
        app.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
        write(new File(app.getSharedPrefsFile("x").getParentFile(), "launcher.xml"), "<map/>");
        // Called only for its side effect, switching `SystemUtil` to ROM mode; the agent it
        // returns is not used.
        agentOnRom();

        // The binder from `onBind` is wrapped as the AIDL interface, so the call goes through the
        // interface the way a client would make it.
        IBackupRestoreHome home = IBackupRestoreHome.Stub.asInterface(
                Robolectric.buildService(BackupRestoreHomeService.class).create().get().onBind(null));
        java.util.List<String> names = new java.util.ArrayList<>();
        // Each bundle names one file and carries an open descriptor for it.
        for (android.os.Bundle file : home.backupHome()) {
            names.add(file.getString("fileName"));
            assertNotNull(file.getParcelable("parcelFileDescriptor"));
        }
        assertTrue(names.contains(DeviceConfig.getDatabaseName()));
        assertTrue(names.contains("launcher.xml"));
    }
}
