/*
 * Reads the application's descriptor properties into static settings, restores and saves progress
 * records through SaveStore, and runs the frame loop and painting for the game canvas.
 * createGameCanvas needs midlet to be set first. loadConfig fills the flags that loadSavedState,
 * loadLevelFlags and resizeBuffers read later. runGameLoop updates MainGame, repaints and sleeps
 * until gameThread stops matching the thread that runs it. resumeGame creates a fresh gameThread
 * and pauseGame can clear it. Update and paint both lock on midlet, so an update and a paint never
 * overlap.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameConfig {

    // Feature flags: index 0 = WAP, 1 = MRC, 2 = Demo
    public static final boolean[] featureFlags = new boolean[3];
    public static GameCanvas gameCanvas;
    public static GameMIDletLemTribe midlet;
    /**
     * Longest gap in milliseconds between two frames before the loop pauses itself; 0 turns the
     * check off.
     */
    private static int idleThreshold = 0;
    public static Thread[] threads = new Thread[5];
    /**
     * Starts true, so the first resumeGame call passes its paused test and starts a loop thread.
     */
    private static boolean paused = true;
    /**
     * Set by every pauseGame call and cleared at the top of each loop pass; while it is set,
     * paintFrame blanks the target instead of showing the frame.
     */
    private static boolean pauseRequested = false;
    public static Display display;
    public static int screenHeight;
    public static int screenWidth;
    public static int halfScreenHeight;
    public static int halfScreenWidth;
    private static boolean doubleBuffer;
    private static Image backBuffer = null;
    public static String nextScreenName = null;
    private static long lastFrameTime;

    /**
     * Duration of the last accepted frame, reused when a gap over one second is thrown out.
     */
    private static long frameTimeMs;
    private static long totalElapsed;
    /**
     * While nonzero, the loop sleeps a fixed 100 ms instead of 60 ms.
     */
    public static int loadsRunning = 0;
    /**
     * The thread that should own the loop; clearing or replacing it makes the running loop return
     * at the end of its pass.
     */
    public static Thread gameThread;
    /**
     * The thread inside runGameLoop now; a new loop waits until this is null.
     */
    private static Thread runningThread;
    public static String demoUnavailableText;
    public static String demoUpgradePrompt;
    public static String demoTimeExpPrompt;
    public static String demoPlayExpText;
    public static String demoInfoText;
    public static String demoUpgradeUrlText;
    public static String demoUrl;
    public static String demoString1;
    public static String demoString2;
    public static String demoString3;
    public static String demoString4;
    public static String demoString5;
    public static String demoString6;
    public static String demoString7;
    public static String demoString8;

    public static int demoPlaysLeft;
    public static int demoTimeLimit;
    public static int demoGameLimit_unused;
    public static int demoCounter;
    private static int demoGameLimit;
    public static boolean defaultFlag = false;

    public static String apSubscribe;
    public static String apUnlimited;
    public static String apUrl;
    public static String apPhoneNumberText;
    public static String apPhoneNumberError;
    public static String apPhoneNumberSucceed;
    public static String apPhoneNumberFail;
    public static String wapType;
    public static String upsellUrl;
    public static char[] phoneDigits = new char[10];
    public static boolean levelMusicPending;
    public static boolean reservedFlag2;
    public static String mrcServer;
    public static String mrcDeviceId;
    public static byte carrierId;
    public static int mrcGameId;
    public static boolean cheatsEnabled;
    public static boolean noVibration = false;

    public static boolean ignoreNotify = true;

    public static boolean supportLooping = true;

    /**
     * Extra pixels added to every height passed to resizeBuffers, read from a descriptor property
     * with default 0.
     */
    private static int canvasVariance;

    public static String midletVersion;

    /**
     * Requests one full clear of the target before the next paint; pauseGame sets it again.
     */
    public static boolean needsRedraw = true;
    public static boolean stopRequested = false;
    public static boolean exitFlag_unused = false;

    public static String mrcUrlAppend = null;

    public static String fallbackVersion = "1.0";

    /**
     * Requires midlet to be assigned first, because both Display.getDisplay and getProperty use
     * it; the initial resize takes the canvas size plus the variance.
     */
    public static GameCanvas createGameCanvas() {
        gameCanvas = new GameCanvas();
        display = Display.getDisplay(midlet);
        canvasVariance = Integer.parseInt(midlet.getProperty("Glu-Canvas-Variance", "0"));
        resizeBuffers(gameCanvas.getWidth(), gameCanvas.getHeight());
        return gameCanvas;
    }

    public static void runGarbageCollection() {
        System.gc();
    }

    /**
     * With true, reads the MRC and demo settings; with false, reads key codes, feature switches
     * and the locale. Integer.parseInt throws NumberFormatException on a missing or non-numeric
     * value that has no default, such as the MRC game id.
     */
    public static void loadConfig(boolean featureSettings) {
        if (featureSettings) {
            featureFlags[1] = StringUtils.parseBoolean(midlet.getProperty("Glu-Mrc-Enabled", null));
            if (featureFlags[1]) {
                mrcDeviceId = midlet.getProperty("CarrierDeviceId", null);
                carrierId = Byte.parseByte(midlet.getProperty("CarrierId", "0"));
                mrcServer = midlet.getProperty("MRC-Server", null);
                mrcUrlAppend = midlet.getProperty("Glu-MRC-URL-Append-String", "");
                mrcGameId = Integer.parseInt(midlet.getProperty("Glu-Mrc-Game-Id", null));
            }

            featureFlags[2] = StringUtils.parseBoolean(midlet.getProperty("Glu-Demo-Enabled", null));
            if (featureFlags[2]) {
                demoUrl = midlet.getProperty("Glu-Demo-URL", null);
                midlet.getProperty("Glu-Demo-Text", null);
                MainGame.menuStrings[3] = midlet.getProperty("Glu-Demo-Menu", null);
                demoPlaysLeft = Integer.parseInt(midlet.getProperty("Glu-Demo-Play-Limit", "0"));
                demoTimeLimit = Integer.parseInt(midlet.getProperty("Glu-Demo-Time-Limit", "0"));
                demoGameLimit = Integer.parseInt(midlet.getProperty("Glu-Demo-Game-Limit", "0"));
                String infoText = midlet.getProperty("Glu-Demo-Info-Text", "");
                // The info text holds three '~'-separated optional parts
                int firstPart = infoText.indexOf(126) + 1;
                int secondMark = infoText.indexOf(126, firstPart);
                int lastMark = infoText.lastIndexOf(126);
                // With fewer than two '~' marks, secondMark comes back -1 and the whole text is
                // used unchanged.
                if (firstPart != -1 && secondMark != -1 && lastMark != -1) {
                    demoInfoText = infoText.substring(0, firstPart - 1);
                    if (demoPlaysLeft != 0) {
                        demoInfoText = demoInfoText + infoText.substring(firstPart, secondMark);
                    }

                    if (demoTimeLimit != 0) {
                        demoInfoText = demoInfoText + infoText.substring(secondMark + 1, lastMark);
                    }

                    demoInfoText = demoInfoText + infoText.substring(lastMark + 1);
                } else {
                    demoInfoText = infoText;
                }

                demoPlayExpText = midlet.getProperty("Glu-Demo-Play-Exp", null);
                demoTimeExpPrompt = midlet.getProperty("Glu-Demo-Time-Exp-Prompt", null);
                midlet.getProperty("Glu-Demo-Time-Expired-URL-Text", null);
                demoUpgradePrompt = midlet.getProperty("Glu-Demo-Upgrade-Prompt", null);
                demoUpgradeUrlText = midlet.getProperty("Glu-Demo-Upgrade-URL-Text", null);
                demoUnavailableText = midlet.getProperty("Glu-Demo-Unavailable-Text", null);
                if (featureFlags[1]) {
                    apSubscribe = midlet.getProperty("Glu-AP-Subscribe", null);
                    apUnlimited = midlet.getProperty("Glu-AP-Unlimited", null);
                    apUrl = midlet.getProperty("Glu-AP-URL", null);
                    apPhoneNumberText = midlet.getProperty("Glu-AP-Phone-Number-Text", null);
                    apPhoneNumberError = midlet.getProperty("Glu-AP-Phone-Number-Error", null);
                    apPhoneNumberSucceed = midlet.getProperty("Glu-AP-Phone-Number-Succeed", null);
                    apPhoneNumberFail = midlet.getProperty("Glu-AP-Phone-Number-Fail", null);

                    // Fills every phone digit with a space (32) so the number entry starts blank.
                    for (int index = 0; index < 10; ++index) {
                        phoneDigits[index] = 32;
                    }
                }
            }
        } else {
            midletVersion = midlet.getProperty("MIDlet-Version", "0.0.0");
            String value;
            // Each soft key falls back to -6, -7 or -8 when its property is absent.
            if ((value = midlet.getProperty("Glu-Left-Key-Code", null)) == null) {
                KeyInput.leftSoftKeyCode = -6;
            } else {
                KeyInput.leftSoftKeyCode = Integer.parseInt(value);
            }

            if ((value = midlet.getProperty("Glu-Right-Key-Code", null)) == null) {
                KeyInput.rightSoftKeyCode = -7;
            } else {
                KeyInput.rightSoftKeyCode = Integer.parseInt(value);
            }

            if ((value = midlet.getProperty("Glu-Back-Key-Code", null)) == null) {
                KeyInput.backKeyCode = -8;
            } else {
                KeyInput.backKeyCode = Integer.parseInt(value);
            }

            KeyInput.init(StringUtils.parseBoolean(midlet.getProperty("Glu-Softkey-Reverse", null)));
            wapType = midlet.getProperty("Glu-Wap-Type", "non-push");

            // WAP support is on only when a WAP menu label is given, and the upsell URL is read
            // only in that case.
            featureFlags[0] = false;

            MainGame.menuStrings[4] = midlet.getProperty("Glu-Wap-Menu", null);
            if (MainGame.menuStrings[4] != null) {
                featureFlags[0] = true;
            }

            if (featureFlags[0]) {
                upsellUrl = midlet.getProperty("Glu-Upsell-URL", null);
            }

            ignoreNotify = StringUtils.parseBoolean(midlet.getProperty("Glu-Ignore-Notify", "false"));
            supportLooping = StringUtils.parseBoolean(midlet.getProperty("Glu-Support-Looping", "true"));
            noVibration = StringUtils.parseBoolean(midlet.getProperty("Glu-No-Vibration", null));
            doubleBuffer = StringUtils.parseBoolean(midlet.getProperty("Glu-Use-Double-Buffer", null));
            cheatsEnabled = StringUtils.parseBoolean(midlet.getProperty("Glu-Cheats-Enable", null));
            idleThreshold = Integer.parseInt(midlet.getProperty("Glu-Idle-Threshold", "0"));
            ResourceReader.selectLocale(midlet.getProperty("Glu-Locale", null));
        }
    }

    /**
     * Record 0 holds eight booleans in the order saveState writes them; the two methods must keep
     * that order in step. A failed read deletes the store and leaves vibration off.
     */
    public static void loadSavedState() {

        boolean loaded = false;
        if (SaveStore.hasRecords(0)) {
            try {
                byte[] data = SaveStore.readRecord(0, 1);
                DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
                SoundManager.vibrateEnabled = input.readBoolean();
                GameEngine.demoMode = input.readBoolean();
                MainGame.allDone0 = input.readBoolean();
                MainGame.allDone2 = input.readBoolean();
                MainGame.allDone1 = input.readBoolean();
                MainGame.allCleared0 = input.readBoolean();
                MainGame.allCleared2 = input.readBoolean();
                MainGame.allCleared1 = input.readBoolean();
                loaded = true;
            } catch (IOException e) {
                SaveStore.deleteStore(0);
            }
        }

        if (!loaded) {
            SoundManager.vibrateEnabled = false;
        }

        // In demo mode, the remaining play counter is the first byte of record 4, or demoPlaysLeft
        // when that record does not exist yet.
        if (featureFlags[2]) {
            if (SaveStore.hasRecords(4)) {
                demoCounter = SaveStore.readRecord(4, 1)[0];
            } else {
                demoCounter = demoPlaysLeft;
            }
        }
    }

    /**
     * Writes the same eight booleans that loadSavedState reads, in the same order. An IOException
     * leaves the old record in place.
     */
    public static void saveState() {
        try {
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream(512);
            DataOutputStream output = new DataOutputStream(byteOutput);
            output.writeBoolean(SoundManager.vibrateEnabled);
            output.writeBoolean(GameEngine.demoMode);
            output.writeBoolean(MainGame.allDone0);
            output.writeBoolean(MainGame.allDone2);
            output.writeBoolean(MainGame.allDone1);
            output.writeBoolean(MainGame.allCleared0);
            output.writeBoolean(MainGame.allCleared2);
            output.writeBoolean(MainGame.allCleared1);

            // Pad the record to 512 bytes
            int padding;
            // Eight flag bytes are followed by 504 zero bytes, so the record is always 512 bytes.
            for (padding = 512 - byteOutput.size(); padding-- > 0; byteOutput.write(0)) {
                ;
            }

            byteOutput.close();
            SaveStore.writeRecord(0, 1, byteOutput.toByteArray());
        } catch (IOException e) {
            return;
        }
    }

    /**
     * Mode 0, 1 and 2 map to records 1, 2 and 3, and any other mode to record 2. Each record holds
     * levelDone, levelAvailable and levelCleared, one boolean per menu item and in that order.
     */
    public static void loadLevelFlags(int mode) {

        boolean loaded = false;
        // Demo builds never read saved progress; their availability comes only from the mode and
        // demoGameLimit.
        if (featureFlags[2]) {
            MainGame.levelDone = new boolean[MainGame.menuItems.length];
            MainGame.levelAvailable = new boolean[MainGame.menuItems.length];
            MainGame.levelCleared = new boolean[MainGame.menuItems.length];
            if (mode != 2) {
                MainGame.levelAvailable[0] = true;
            }

            if (mode == 1) {
                MainGame.levelAvailable[0] = false;
            }

            // Example with demoGameLimit 3: levels 0 to 2 become available and level 3 is locked.
            // This needs demoGameLimit to be less than menuItems.length.
            if (mode == 0) {
                for (int index = 0; index < demoGameLimit; ++index) {
                    MainGame.levelAvailable[index] = true;
                }

                MainGame.levelAvailable[demoGameLimit] = false;
            }
            // Returns before the default block, so the demo arrays keep the availability set
            // above.
            return;
        } else {
            int recordId = 2;
            if (mode == 0) {
                recordId = 1;
            } else if (mode == 1) {
                recordId = 2;
            } else if (mode == 2) {
                recordId = 3;
            }

            if (SaveStore.hasRecords(recordId)) {
                try {
                    MainGame.levelDone = new boolean[MainGame.menuItems.length];
                    MainGame.levelAvailable = new boolean[MainGame.menuItems.length];
                    MainGame.levelCleared = new boolean[MainGame.menuItems.length];
                    byte[] data = SaveStore.readRecord(recordId, 1);
                    DataInputStream input = new DataInputStream(
                            new ByteArrayInputStream(data));

                    for (int index = 0; index < MainGame.levelDone.length;
                         ++index) {
                        MainGame.levelDone[index] = input.readBoolean();
                    }

                    for (int index = 0; index < MainGame.levelAvailable.length;
                         ++index) {
                        MainGame.levelAvailable[index] = input.readBoolean();
                    }

                    for (int index = 0; index < MainGame.levelCleared.length;
                         ++index) {
                        MainGame.levelCleared[index] = input.readBoolean();
                    }

                    loaded = true;
                } catch (IOException e) {
                    // A corrupt record is deleted, and the defaults below then apply.
                    SaveStore.deleteStore(recordId);
                }
            }
        }

        // The fallback opens the first three levels, so menuItems must hold at least three
        // entries.
        if (!loaded) {
            MainGame.levelDone = new boolean[MainGame.menuItems.length];
            MainGame.levelAvailable = new boolean[MainGame.menuItems.length];
            MainGame.levelCleared = new boolean[MainGame.menuItems.length];
            MainGame.levelAvailable[0] = true;
            MainGame.levelAvailable[1] = true;
            MainGame.levelAvailable[2] = true;
        }
    }

    /**
     * Uses the same mode-to-record mapping and array order as loadLevelFlags. The record is not
     * padded, so its size is three bytes per menu item. Nothing is written while resetLevels is
     * set.
     */
    public static void saveLevelFlags(int mode) {
        try {
            if (MainGame.resetLevels) {
                return;
            }

            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream(512);
            DataOutputStream output = new DataOutputStream(byteOutput);

            int index;
            for (index = 0; index < MainGame.levelDone.length; ++index) {
                output.writeBoolean(MainGame.levelDone[index]);
            }

            for (index = 0; index < MainGame.levelAvailable.length; ++index) {
                output.writeBoolean(MainGame.levelAvailable[index]);
            }

            for (index = 0; index < MainGame.levelCleared.length; ++index) {
                output.writeBoolean(MainGame.levelCleared[index]);
            }

            int recordId = 2;
            if (mode == 0) {
                recordId = 1;
            } else if (mode == 1) {
                recordId = 2;
            } else if (mode == 2) {
                recordId = 3;
            }

            byteOutput.close();
            SaveStore.writeRecord(recordId, 1, byteOutput.toByteArray());
        } catch (IOException e) {
            return;
        }
    }

    /**
     * The back buffer is only replaced when it is missing or the new size is larger in either
     * dimension, so a shrink keeps the bigger image. Example: 176 by 208 with variance 0 gives
     * halves of 88 and 104.
     */
    public static void resizeBuffers(int width, int height) {
        height += canvasVariance;
        if (doubleBuffer) {
            if (backBuffer == null || height > screenHeight || width > screenWidth) {
                backBuffer = null;
                backBuffer = Image.createImage(width, height);
            }
        }

        screenWidth = width;
        halfScreenWidth = width >>> 1;
        screenHeight = height;
        halfScreenHeight = height >>> 1;
    }

    public static void runGameLoop() {
        Thread current = Thread.currentThread();
        // The handoff locks on gameCanvas so two threads cannot both claim runningThread.
        synchronized (gameCanvas) {
            // Wait for a previous loop to finish unless this thread was replaced
            while (runningThread != null) {
                // A thread that resumeGame has already replaced gives up instead of waiting.
                if (gameThread != current) {
                    return;
                }
                ArraySearch.sleep(50L);
            }
            runningThread = current;
        }

        while (true) {
            pauseRequested = false;
            long now;
            // Spins until at least 10 ms have passed since the last frame, so elapsed is never
            // below 10.
            while ((now = System.currentTimeMillis()) - lastFrameTime < 10L) {
                ;
            }

            long elapsed = now - lastFrameTime;
            lastFrameTime = now;
            // A long gap, such as after the device suspends the application, pauses the game
            // without stopping the thread.
            if (idleThreshold > 0 && elapsed > idleThreshold) {
                pauseGame(false);
            }

            // A gap over one second reuses the previous frame time so the game does not jump.
            // resumeGame sets frameTimeMs to 1000 for this reason.
            if (elapsed > 1000L) {
                elapsed = frameTimeMs;
            }

            frameTimeMs = elapsed;
            if (paused) {
                ArraySearch.sleep(50L);
            } else {
                // Queued keys become the held keys for this update only, and the queue is emptied
                // under the same lock that paintFrame uses.
                synchronized (midlet) {
                    KeyInput.heldKeys = KeyInput.queuedKeys;
                    KeyInput.queuedKeys = 0;
                    MainGame.update((int) elapsed);
                }

                // Screen state 37 ends the loop thread, then either opens the stored screen name
                // as a platform URL or closes the application.
                if (MainGame.screenState == 37) {
                    gameThread = null;
                    if (nextScreenName != null) {
                        GameCanvas.openPlatformUrl(midlet, nextScreenName);
                    } else {
                        midlet.notifyDestroyed();
                    }
                }
            }

            if (KeyInput.hasPendingAction) {
                KeyInput.hasPendingAction = false;
                KeyInput.releaseKey(KeyInput.pendingAction);
            }

            if (!paused) {
                // serviceRepaints waits until paintFrame has finished, so each pass draws one
                // frame before it sleeps.
                gameCanvas.repaint();
                gameCanvas.serviceRepaints();
            }

            long sleepTime = 100L;
            if (loadsRunning == 0) {
                // Because elapsed is at least 10, 0 - elapsed is negative, so the sleep is 60 ms
                // when no loads run.
                sleepTime = Math.max(0L - elapsed, 60L);
            }

            totalElapsed += elapsed;
            if (sleepTime > 0L) {
                ArraySearch.sleep(sleepTime);
            }

            // Once gameThread has been cleared or replaced, this loop releases runningThread so a
            // waiting loop can start, then returns.
            if (gameThread != runningThread) {
                runningThread = null;
                return;
            }
        }
    }

    /**
     * Draws into the back buffer when double buffering is on and one exists, and otherwise
     * straight onto the screen. Any exception stops the loop by clearing gameThread.
     */
    public static void paintFrame(Graphics graphics) {
        try {
            Graphics target = null;
            if (doubleBuffer && backBuffer != null) {
                target = backBuffer.getGraphics();
            } else {
                target = graphics;
            }

            if (needsRedraw) {
                GraphicsState.clearScreen(target);
                GraphicsState.resetClip(target);
                needsRedraw = false;
            }

            synchronized (midlet) {
                MainGame.paint(target);
                KeyInput.paintSoftKeys(target);
            }

            // After a pause request the target is blanked and the back buffer is not copied to the
            // screen.
            if (pauseRequested) {
                GraphicsState.clearScreen(target);
                GraphicsState.resetClip(target);
                return;
            }

            if (doubleBuffer && backBuffer != null) {
                // Anchor 0 is treated as top-left, so the buffer is copied at the screen origin.
                graphics.drawImage(backBuffer, 0, 0, 0);
            }
        } catch (Exception e) {
            gameThread = null;
        }
    }

    /**
     * With stopThread true, the loop thread is released and the game is marked paused. With false
     * (the idle case), the loop keeps running while sound stops and the screen is redrawn. Either
     * way pauseRequested is set for the next paint.
     */
    protected static void pauseGame(boolean stopThread) {
        if (!paused) {
            if (stopThread) {
                gameThread = null;
                paused = true;
                ResourceReader.loadPaused = true;
            }

            stopRequested = true;
            // Screen states of 100 and above also ask the engine to exit.
            if (MainGame.screenState >= 100) {
                GameEngine.exitRequested = true;
            }

            // Releases all keys (-1) so nothing stays held across the pause.
            KeyInput.releaseKey(-1);
            needsRedraw = true;
            ScrollMenu.visible = true;
            if (SoundManager.soundEnabled) {
                SoundManager.stopClip();
            }
        }

        pauseRequested = true;
    }

    /**
     * Only acts when paused. It resets frame timing so the first frame measures from now, then
     * starts a new thread on the canvas, which waits for any older loop to finish.
     */
    protected static void resumeGame() {
        ScrollMenu.visible = true;
        if (paused) {
            paused = false;
            ResourceReader.loadPaused = false;
            lastFrameTime = System.currentTimeMillis();
            frameTimeMs = 1000L;
            gameThread = new Thread(gameCanvas);
            gameThread.start();
            if (supportLooping) {
                // Looping music restarts only on the listed menu and screen states, and on some of
                // them only while the engine has not loaded. Clip 1 or 2 is chosen by
                // ArraySearch.nextBinary.
                if (SoundManager.soundEnabled && (MainGame.screenState >= 18 && MainGame.screenState < 31 && !GameEngine.loaded || MainGame.screenState == 40 || MainGame.screenState == 39 || MainGame.screenState == 14 || MainGame.screenState == 33 && !GameEngine.loaded || MainGame.screenState == 41 && !GameEngine.loaded || MainGame.screenState >= 54 && MainGame.screenState <= 60 && !GameEngine.loaded)) {
                    if (ArraySearch.nextBinary() == 0) {
                        SoundManager.playClip(1, true);
                    } else {
                        SoundManager.playClip(2, true);
                    }
                }
            }
        }
    }

    public static void startGameThread() {
        threads[0] = new Thread(midlet);
        threads[0].start();
    }

    /**
     * noCache is switched on only for these demo string reads and switched off again at the end.
     */
    public static void reloadDemoStrings() {
        ResourceReader.noCache = true;
        if (featureFlags[2]) {
            demoUrl = midlet.getProperty("Glu-Demo-URL", null);

            // result not kept
            ResourceReader.readString(570360282);

            demoString1 = ResourceReader.readString(570360187);
            demoString2 = ResourceReader.readString(570360237);
            demoString3 = ResourceReader.readString(570360526);

            // result not kept
            ResourceReader.readString(570360471);

            demoString4 = ResourceReader.readString(570360205);
            demoString5 = ResourceReader.readString(570360129);
            demoString6 = ResourceReader.readString(570360274);
            demoString7 = ResourceReader.readString(570360148);
            demoString8 = ResourceReader.readString(570360362);
        }

        ResourceReader.noCache = false;
    }

}
