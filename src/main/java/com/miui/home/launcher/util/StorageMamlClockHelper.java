package com.miui.home.launcher.util;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Finds the 2x4 theme clocks stored on shared storage: every *.mtz file in CLOCK_DIR is one clock,
 * with an optional preview of the same name ending in .png or .jpg.
 */
public class StorageMamlClockHelper {
    public static final String CLOCK_DIR = "MIUI/theme/clock_2x4";

    private static final ArrayList<MamlClock_2x4> sClocks = new ArrayList<>();

    /**
     * The clocks found by the last loadStorageClocks.
     */
    public static ArrayList<MamlClock_2x4> getStorageClocks() {
        return new ArrayList<>(sClocks);
    }

    public static void loadStorageClocks() {
        ArrayList<MamlClock_2x4> clocks = sClocks;
        clocks.clear();
        File[] files = new File(Environment.getExternalStorageDirectory(), CLOCK_DIR).listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            if (file.isFile() && name.endsWith(".mtz")) {
                String base = file.getPath().substring(0, file.getPath().length() - 4);
                String preview = new File(base + ".png").exists() ? base + ".png" : base + ".jpg";
                clocks.add(new MamlClock_2x4(file.getPath(), preview));
            }
        }
    }

    public static class MamlClock_2x4 {
        public final String contentPath;
        public final String previewPath;

        public MamlClock_2x4(String contentPath, String previewPath) {
            this.contentPath = contentPath;
            this.previewPath = previewPath;
        }

        public String getTitle() {
            String name = new File(contentPath).getName();
            return name.substring(0, name.length() - 4);
        }
    }
}
