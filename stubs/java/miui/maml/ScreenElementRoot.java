// Stand-in for the vendor ROM's MAML theme engine (miui.maml.ScreenElementRoot): a plain stand-in with no renderer.
// A theme never loads (load returns false), so it has no elements and draws nothing.
package miui.maml;

import android.graphics.Canvas;
import android.view.MotionEvent;

import miui.maml.elements.ScreenElement;

public class ScreenElementRoot {
    private final ScreenContext mContext;
    private OnExternCommandListener mExternCommandListener;
    private OnHoverChangeListener mHoverChangeListener;
    private String mConfig;
    private float mFramerate;
    private boolean mScaleByDensity;

    public interface OnExternCommandListener {
        void onCommand(String tag, Double doubleValue, String stringValue);
    }

    public interface OnHoverChangeListener {
        void onHoverChange(String name);
    }

    public ScreenElementRoot(ScreenContext context) {
        mContext = context;
    }

    public ScreenContext getContext() {
        return mContext;
    }

    public boolean load() {
        return false;
    }

    public void loadConfig() {
    }

    public void init() {
    }

    public ScreenElement findElement(String name) {
        return null;
    }

    public String getRawAttr(String name) {
        return null;
    }

    public void onCommand(String command) {
    }

    public void requestUpdate() {
    }

    public void setConfig(String config) {
        mConfig = config;
    }

    public void setDefaultFramerate(float framerate) {
        mFramerate = framerate;
    }

    public void setScaleByDensity(boolean scaleByDensity) {
        mScaleByDensity = scaleByDensity;
    }

    public void setOnExternCommandListener(OnExternCommandListener listener) {
        mExternCommandListener = listener;
    }

    public void setOnHoverChangeListener(OnHoverChangeListener listener) {
        mHoverChangeListener = listener;
    }

    public void tick(long time) {
    }

    public void render(Canvas canvas) {
    }

    public void finish() {
    }

    public boolean needDisallowInterceptTouchEvent() {
        return false;
    }

    public void postMessage(MotionEvent event) {
        event.recycle();
    }
}
