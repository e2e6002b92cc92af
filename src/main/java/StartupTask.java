/// Runs the loader while holding the resource load lock, then marks the
/// resource store as ready.
public final class StartupTask implements Runnable {

    StartupTask() {}

    public void run() {
        // Holding loadLock through init and load means anything else that takes this lock waits
        // until loading finishes or fails.
        synchronized (ResourceStore.loadLock) {
            try {
                Loader.started = true;
                Loader.init();
                Loader.load(Loader.pendingId);
                synchronized (ResourceStore.stateLock) {
                    ResourceStore.ready = true;
                }
            } catch (Throwable t) {
                // Any failure is only printed, and the assignment to ready is skipped.
                t.printStackTrace();
            }
        }
    }
}
