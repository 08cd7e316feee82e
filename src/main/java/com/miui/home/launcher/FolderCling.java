/*
 * Holds the open-folder overlay. After inflation it looks up the folder grid, its title and a
 * recommend screen by id. A click on the layer itself hides it. open binds the folder data into
 * the grid and title before showing the layer. setContentAlpha fades grid and title together.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;

/**
 * The dimmed layer an open folder sits on; a tap outside the folder closes it.
 */
public class FolderCling extends LinearLayout {
    private Folder mFolder;
    private TextView mTitle;
    private View mRecommendScreen;

    public FolderCling(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFolder = findViewById(R.id.folder);
        mTitle = findViewById(R.id.folder_title);
        mRecommendScreen = findViewById(R.id.folder_recommend_screen);
        // Taps that no child view takes, such as on the dimmed area, reach this listener and close
        // the layer.
        setOnClickListener(v -> close());
    }

    public void open(FolderInfo info) {
        // The grid is bound before the layer becomes visible, so it never shows the previous
        // folder's icons.
        mFolder.bind(info, mTitle);
        setVisibility(View.VISIBLE);
    }

    public void close() {
        setVisibility(View.GONE);
    }

    public Folder getFolder() {
        return mFolder;
    }

    public View getRecommendScreen() {
        return mRecommendScreen;
    }

    public void setContentAlpha(float alpha) {
        mFolder.setAlpha(alpha);
        mTitle.setAlpha(alpha);
    }
}
