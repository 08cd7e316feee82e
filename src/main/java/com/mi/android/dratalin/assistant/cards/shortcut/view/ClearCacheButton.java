/*
 * onCreate must be called after construction: it creates the label, sets the click listener and
 * shows the first size, and getLabel returns null before it has run. The size is always the sum of
 * the internal and external cache directories. A click measures that sum, deletes what it can and
 * measures it again. The difference chooses the toast text.
 */
package com.mi.android.dratalin.assistant.cards.shortcut.view;

import android.content.Context;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.util.MSAnalytic;

import java.io.File;

/**
 * Round button showing the size of the app's cache; a tap deletes the cache files and toasts how
 * much was freed. Sibling of GadgetClearView, built by MsWidgetFactory for the "clear_cache" tag.
 */
public class ClearCacheButton extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "ClearCacheButton";
    private TextView mLabel;

    public ClearCacheButton(Context context) {
        super(context);
    }

    public void onCreate() {
        setBackgroundResource(R.drawable.ms_gadget_clear_bg);
        mLabel = new TextView(getContext());
        mLabel.setGravity(Gravity.CENTER);
        addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(this);
        refreshLabel();
    }

    public TextView getLabel() {
        return mLabel;
    }

    private void refreshLabel() {
        mLabel.setText(Formatter.formatShortFileSize(getContext(), getCacheSize()));
    }

    /**
     * getExternalCacheDir can be null when external storage is not available, and sizeOf counts
     * null as 0.
     */
    private long getCacheSize() {
        return sizeOf(getContext().getCacheDir()) + sizeOf(getContext().getExternalCacheDir());
    }

    /**
     * A directory's size is the sum of its files, found recursively; a directory that listFiles
     * can't read returns null and counts as 0.
     */
    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Deletes the contents of dir, keeping dir itself.
     */
    private static void clear(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // The contents are removed first, because File.delete fails on a directory that is not
            // empty.
            if (child.isDirectory()) {
                clear(child);
            }
            // The delete result is ignored; files that stay are still in the second measurement,
            // so they are not counted as freed.
            child.delete();
        }
    }

    @Override
    public void onClick(View v) {
        MSAnalytic.clickShorcut(3, "clear_cache");
        long before = getCacheSize();
        clear(getContext().getCacheDir());
        clear(getContext().getExternalCacheDir());
        // Freed is measured, not assumed: 5 MB before and 1 MB left gives 4 MB. Zero or less, for
        // example when the cache was empty, shows the nothing-cleared message.
        long freed = before - getCacheSize();
        refreshLabel();
        Toast.makeText(getContext(), freed > 0
                ? getResources().getString(R.string.ms_cache_clear_result, Formatter.formatShortFileSize(getContext(), freed))
                : getResources().getString(R.string.ms_memory_clear_nothing_result), Toast.LENGTH_SHORT).show();
    }
}
