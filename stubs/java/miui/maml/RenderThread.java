// Stand-in for the vendor ROM's MAML theme engine (miui.maml.RenderThread): the shared render thread. With no
// renderer it has no frames to draw, so it only records whether it was started and paused.
package miui.maml;

public class RenderThread extends Thread {
    private static RenderThread sGlobalThread;
    private boolean mStarted;
    private boolean mPaused;

    public static synchronized RenderThread globalThread() {
        if (sGlobalThread == null) {
            sGlobalThread = new RenderThread();
        }
        return sGlobalThread;
    }

    public static RenderThread globalThread(boolean start) {
        RenderThread thread = globalThread();
        if (start && !thread.isStarted()) {
            thread.start();
        }
        return thread;
    }

    @Override
    public synchronized void start() {
        super.start();
        mStarted = true;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void setPaused(boolean paused) {
        mPaused = paused;
    }
}
