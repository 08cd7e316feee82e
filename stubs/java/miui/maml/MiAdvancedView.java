// Stand-in for the vendor ROM's MAML theme engine (miui.maml.MiAdvancedView): the view a theme is shown in. With no
// renderer it draws nothing.
package miui.maml;

import android.content.Context;
import android.view.View;

public class MiAdvancedView extends View {
    protected ScreenElementRoot mRoot;
    protected RenderThread mThread;
    protected boolean mNeedDisallowInterceptTouchEvent;

    public MiAdvancedView(Context context, ScreenElementRoot root, RenderThread thread) {
        super(context);
        mRoot = root;
        mThread = thread;
    }

    public void init() {
        mRoot.init();
    }

    public void cleanUp() {
        cleanUp(false);
    }

    public void cleanUp(boolean keepResource) {
        mRoot.finish();
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
