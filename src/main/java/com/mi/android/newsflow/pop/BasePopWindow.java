/*
 * Shows a drop-down menu anchored to a view; subclasses supply the content, the offsets and the
 * expected height. Each showPopView call first closes any visible window, and the listener's
 * onDisMiss fires for that old window. It then builds a new PopupWindow sized to its content,
 * focusable and closable by an outside touch, and forwards its dismissal to the listener. The
 * vertical offset is lifted when the menu would run past the screen bottom above the navigation
 * bar.
 */
package com.mi.android.newsflow.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.DrataLin.moe.commonlib.util.DimenUtils;

public abstract class BasePopWindow implements IPopWindow<String> {

    protected Context mContext;
    // 悬浮菜单
    PopupWindow mDropDownPopWindow;

    // 悬浮菜单 点击事件监听
    PopItemClickListener<String> mPopItemClickListener;

    protected BasePopWindow(Context context) {
        this.mContext = context;
    }

    @Override
    public void closePopView() {
        if(this.mDropDownPopWindow != null && this.mDropDownPopWindow.isShowing()) {
            this.mDropDownPopWindow.dismiss();
        }

    }

    // 获取弹窗内容视图
    protected abstract View getContentView(Context context);

    protected abstract int getOffsetX();

    protected abstract int getOffsetY();

    // 获取弹窗的高度
    protected abstract int getPopWindowHeight();

    @Override
    public void setOnItemClickListener(final PopItemClickListener<String> listener) {
        this.mPopItemClickListener = listener;
    }

    /**
     * 显示悬浮菜单
     *
     * @param chooseView 被选中的控件
     */
    @Override
    public void showPopView(View chooseView) {
        Context context = chooseView.getContext();
        closePopView();

        mDropDownPopWindow = new PopupWindow(chooseView.getContext());

        // 获取菜单内容视图
        View menuView= getContentView(context);

        mDropDownPopWindow.setContentView(menuView);
        // With clipping disabled, a shifted menu may extend past the screen bounds instead of
        // being pushed back inside them.
        mDropDownPopWindow.setClippingEnabled(false);
        mDropDownPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mDropDownPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background is set because older platform versions dismiss on an outside touch
        // only when one exists.
        mDropDownPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDropDownPopWindow.setOutsideTouchable(true);
        mDropDownPopWindow.setFocusable(true);
        // 添加pop窗口关闭事件
        mDropDownPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mPopItemClickListener != null) {
                    mPopItemClickListener.onDisMiss(BasePopWindow.this);
                }
            }
        });
        int[] location = new int[2];
        chooseView.getLocationOnScreen(location);
        int viewTopY = location[1]; // 锚点控件上边框的Y坐标
        int popWindowHeight = getPopWindowHeight(); // 获取弹窗的高度
        // 屏幕高度 - 底部导航栏的高度 - 锚点控件上边框的Y坐标 - 弹窗的高度
        int remainingHeight = DimenUtils.getScreenHeight() - DimenUtils.getNavBarHeight(chooseView.getContext(), false) - (viewTopY + popWindowHeight);
        // 下方空间不足时向上偏移
        int offsetY = remainingHeight > 0 ? getOffsetY() : remainingHeight + getOffsetY();
        // The x offset counts from the anchor's left edge, so adding half the anchor width starts
        // from its center before the subclass shift.
        mDropDownPopWindow.showAsDropDown(chooseView, getOffsetX() + chooseView.getWidth() / 2, offsetY);
    }

}
