/**
 * Holding MainGame.stateLock, calls GameEngine.init, loadLevel(missionIndex) and clampView in
 * turn, then sets exitRequested under frameLock; any Throwable is only printed.
 */
public final class BackgroundLoader implements Runnable {

	BackgroundLoader() {
	}

	public final void run() {
		synchronized(MainGame.stateLock) {
			try {
				GameEngine.init();
				GameEngine.loadLevel(GameEngine.missionIndex);
				GameEngine.clampView();

				synchronized(MainGame.frameLock) {
					MainGame.exitRequested = true;
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}

		}
	}
}
