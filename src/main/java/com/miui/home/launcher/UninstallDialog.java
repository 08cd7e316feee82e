package com.miui.home.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.util.compat.XSpaceCompat;

/**
 * The in-launcher uninstall panel (ROM path): the items dropped on Uninstall in a row, with
 * Cancel and Uninstall buttons. It grows from the top of the drop bar as the proxy animates it.
 */
public class UninstallDialog extends LinearLayout {
    private UninstallDialogProxyInMiui mProxy;
    private OnUninstallDialogBtnClick mBtnClick;
    private LinearLayout mItems;
    private View mContent;
    private TextView mTitle;

    public interface OnUninstallDialogBtnClick {
        void onCancelClick();

        void onConfirmClick();
    }

    public UninstallDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = findViewById(R.id.uninstall_dialog_content);
        mItems = findViewById(R.id.uninstall_dialog_items);
        mTitle = findViewById(R.id.uninstall_dialog_title);
        // taps while the panel is still opening or closing are ignored
        findViewById(R.id.uninstall_dialog_cancel).setOnClickListener(v -> {
            if (!mProxy.isUninstallAnimShowing()) {
                mBtnClick.onCancelClick();
            }
        });
        findViewById(R.id.uninstall_dialog_confirm).setOnClickListener(v -> {
            if (!mProxy.isUninstallAnimShowing()) {
                mBtnClick.onConfirmClick();
            }
        });
    }

    public void initialize(UninstallDialogProxyInMiui proxy) {
        mProxy = proxy;
    }

    public void setUninstallDialogBtnClick(OnUninstallDialogBtnClick btnClick) {
        mBtnClick = btnClick;
    }

    /**
     * Takes the item over from the drag: its picture joins the row, tagged with the item.
     */
    public void bindItem(ItemInfo info, DragView dragView) {
        ImageView icon = new ImageView(getContext());
        Drawable d = dragView.getDrawable();
        icon.setImageDrawable(d);
        icon.setTag(info);
        int size = getResources().getDimensionPixelSize(R.dimen.edit_uninstall_item_size);
        mItems.addView(icon, new LinearLayout.LayoutParams(size, size));
        dragView.setFakeTargetMode();
        mTitle.setText(getResources().getQuantityString(R.plurals.edit_uninstall_dialog_title, mItems.getChildCount(), mItems.getChildCount()));
    }

    public int getUninstallItemCount() {
        return mItems.getChildCount();
    }

    public View[] removeOutAllScreens() {
        View[] views = new View[mItems.getChildCount()];
        for (int i = 0; i < views.length; i++) {
            views[i] = mItems.getChildAt(i);
        }
        mItems.removeAllViews();
        return views;
    }

    /**
     * -1: nothing to warn about; 0: an app has a twin in XSpace; 1: an item is an XSpace app.
     */
    public int checkUninstallApp() {
        int code = -1;
        for (int i = 0; i < mItems.getChildCount(); i++) {
            Object tag = mItems.getChildAt(i).getTag();
            if (tag instanceof ShortcutInfo && ((ShortcutInfo) tag).intent != null && ((ShortcutInfo) tag).intent.getComponent() != null) {
                ShortcutInfo info = (ShortcutInfo) tag;
                if (XSpaceCompat.isXSpaceUser(info.getUser())) {
                    return 1;
                }
                if (XSpaceCompat.hasRelativeXSpaceApp(getContext(), info.intent.getComponent().getPackageName())) {
                    code = 0;
                }
            }
        }
        return code;
    }

    public void onShow(boolean show, boolean canceled) {
        if (show) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * The height the panel has when fully open.
     */
    public int getLayoutHeight() {
        mContent.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 1), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return mContent.getMeasuredHeight();
    }

    public void stretctHeightTo(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        setLayoutParams(lp);
    }

    public void setContentAlpha(float alpha) {
        mContent.setAlpha(alpha);
    }
}
