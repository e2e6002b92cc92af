/**
 * Prepares a level while holding the cursor lock: it raises the abort flag, loads the sprites and
 * the current stage, and clamps the camera. Then it sets the started flag under the sprite lock.
 */
public final class Starter implements Runnable
{
  Starter() {}

  public final void run()
  {
    synchronized (LevelNavigator.cursorLock)
    {
      try
      {
        LevelScreen.abortRequested = true;
        LevelScreen.loadSprites();
        LevelScreen.loadLevel(LevelScreen.stageIndex);
        LevelScreen.clampCamera();
        synchronized (LevelNavigator.spriteLock)
        {
          LevelNavigator.started = true;
        }
      }
      catch (Throwable t) {
        t.printStackTrace();
      }
    }
  }
}
