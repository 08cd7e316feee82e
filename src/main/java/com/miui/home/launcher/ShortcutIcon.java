/*
 * A layout-inflated view for an app or shortcut. onFinishInflate caches its icon, title, badge and
 * checkbox children, so updateInfo must only be called after inflation. updateInfo stores the
 * ShortcutInfo as the view's tag and binds it to those children. updateIconBadge and
 * onProgressStatusChanged later read that tag back.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.settings.SettingsUtil;

/**
 * An app or shortcut: its icon over its title, with a badge and an edit-mode checkbox.
 */
public class ShortcutIcon extends LinearLayout {
    public interface ShortcutIconShadowHandler {
        void setPressedIcon(ShortcutIcon icon, Bitmap dragBitmap);
    }

    private ImageView mIcon;
    private TextView mTitle;
    private TextView mMessage;
    private CheckBox mCheckBox;

    public ShortcutIcon(Context context) {
        this(context, null);
    }

    public ShortcutIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIcon = findViewById(R.id.icon_icon);
        mTitle = findViewById(R.id.icon_title);
        mMessage = findViewById(R.id.icon_msg);
        mCheckBox = findViewById(R.id.icon_checkbox);
    }

    public void updateInfo(Launcher launcher, ShortcutInfo info) {
        setTag(info);
        // When a launcher is given it serves as the context for loading the icon and title;
        // otherwise the view's own context is used.
        Context context = launcher != null ? launcher : getContext();
        mIcon.setImageDrawable(info.getIconDrawable(context));
        int iconSize = DeviceConfig.getIconWidth();
        ViewGroup.LayoutParams lp = mIcon.getLayoutParams();
        // A width of 0 or less from DeviceConfig keeps the layout's size. The layout params are
        // reset only when the width differs, for example 0 then 144 sets 144x144.
        if (iconSize > 0 && lp.width != iconSize) {
            lp.width = iconSize;
            lp.height = iconSize;
            mIcon.setLayoutParams(lp);
        }
        mTitle.setText(info.getTitle(context));
        // The title also serves as the content description for accessibility.
        setContentDescription(info.getTitle(context));
        updateIconBadge();
        mCheckBox.setChecked(info.isChecked());
    }

    public TextView getTitle() {
        return mTitle;
    }

    public void setTextColor(int color) {
        mTitle.setTextColor(color);
    }

    public void updateIconBadge() {
        // When the tag is not a ShortcutInfo the message is null and the badge is hidden.
        String message = getTag() instanceof ShortcutInfo ? ((ShortcutInfo) getTag()).getMessageText() : null;
        // Circle badges are a plain dot; number badges show the count.
        mMessage.setText(SettingsUtil.isCircleNotificationBadge() ? null : message);
        // Visibility depends on the message, not on the text set. In circle mode a non-empty
        // message shows the badge with no text.
        mMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void onProgressStatusChanged() {
        if (getTag() instanceof ShortcutInfo) {
            mTitle.setText(((ShortcutInfo) getTag()).getTitle(getContext()));
        }
    }

    public void startCheckBoxFadeInOutWithoutAnim(boolean show) {
        // Despite the method name there is no animation: it only toggles visibility.
        mCheckBox.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void checkCheckBox(boolean checked) {
        mCheckBox.setChecked(checked);
    }
}
