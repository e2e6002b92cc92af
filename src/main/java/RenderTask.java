import javax.microedition.lcdui.Image;

/**
 * Builds the off-screen frame on a worker thread while holding the render lock for the whole build.
 */
public final class RenderTask implements Runnable {
    RenderTask() {}

    public final void run() {
        synchronized (ScreenFlow.renderLock) {
            try {
                // Build the off-screen buffer, draw into it and flag it as ready.
                GameState.prepare();
                GameState.setup(GameState.bufferFlag);
                // The buffer is created once and reused; its height is 205 minus the current
                // offset, so a later change of offset keeps the old size.
                if (GameState.buffer == null)
                    GameState.buffer = Image.createImage(176, 205 - GameState.bufferOffset);
                GameState.bufferGraphics = GameState.buffer.getGraphics();
                GameState.draw();
                // The ready flag is set only after drawing completes, so a reader never sees a
                // partly drawn buffer flagged as ready.
                GameState.bufferReady = true;
                GameState.finish();
                // The pause request is set under the state lock, inside the render lock; other code
                // taking both must use the same order to avoid deadlock.
                synchronized (ScreenFlow.stateLock) {
                    ScreenFlow.pauseRequested = true;
                }
            } catch (Throwable e) {
                // Any failure, including errors, is only printed, so the ready flag and pause
                // request stay unset.
                e.printStackTrace();
            }
        }
    }
}
