import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MainGame
{
    private static String currentText;
    private static Object[] menuData;
    public static final String[] menuStrings;
    public static int[] menuItems;
    public static int[] menuAux;
    public static boolean[] levelDone;
    public static boolean[] levelAvailable;
    public static boolean[] levelCleared;
    public static int screenState;
    public static BitmapFont font;
    private static boolean soundState;
    private static int pendingScreen;
    private static int returnScreen;
    public static int defaultNext;
    private static int defaultReturn;
    private static String pendingMessage;
    private static String pendingName;
    private static int maxStack;
    private static int[] stack;
    private static int stackTop;
    public static final Object frameLock;
    public static final Object stateLock;
    public static boolean exitRequested;
    private static int currentMenuKey;
    private static int elapsedTicks;
    private static int drawX;
    private static int drawY;
    private static int centerX;
    private static int loadIndex;
    private static int centerY;
    private static int startX;
    private static Picture loadingImage;
    private static Picture currentImage;
    private static Picture[] loadImages;
    public static boolean resetLevels;
    private static int[] keySequence;
    private static int keyIndex;
    private static int loadProgress;
    private static int loadCursor;
    private static Picture headerImage;
    public static Picture imageA;
    public static Picture imageB;
    public static Picture imageC;
    public static Animation animSprite;
    public static Picture imageD;
    public static Picture imageE;
    public static Picture imageF;
    public static Picture imageG;
    public static Picture imageH;
    public static boolean allDone0;
    public static boolean allDone2;
    public static boolean allDone1;
    public static boolean allCleared0;
    public static boolean allCleared2;
    public static boolean allCleared1;
    private static boolean altReturn;
    private static boolean confirmMode;
    public static boolean leftPressed;
    private static boolean rightPressed;
    private static int dotCount;
    private static int inputCursor;
    
    public static void setState(int targetState) {
        GameCore.runGarbageCollection();
        int restoredIndex = 0;
        switch (MainGame.screenState) {
            case 19: {
                GameCore.saveProgress();
                break;
            }
            case 33: {
                MainGame.menuStrings[0] = null;
                MainGame.confirmMode = false;
                MainGame.pendingScreen = 0;
                MainGame.returnScreen = 1;
                break;
            }
            default: {
                break;
            }
        }
        int keyFlags = 0;
        switch (targetState) {
            case 1: {
                // a stack entry holds the screen in the low 16 bits and the menu selection above
                final int entry = MainGame.stack[--MainGame.stackTop];
                targetState = (entry & 0xFFFF);
                restoredIndex = entry >>> 16;
                break;
            }
            case 6: {
                MainGame.pendingScreen = 7;
                MainGame.returnScreen = 8;
                MainGame.menuStrings[0] = Resources.getString(570360223);
                targetState = 33;
                break;
            }
            case 14: {
                keyFlags = 1;
                MainGame.stackTop = 0;
                if (MainGame.loadCursor < MainGame.loadImages.length) {
                    MainGame.currentImage = MainGame.loadImages[MainGame.loadCursor];
                    MainGame.loadCursor++;
                    break;
                }
                MainGame.loadImages = null;
                MainGame.loadCursor = 0;
                MainGame.currentImage = null;
                targetState = 17;
                keyFlags = 1;
                MainGame.stackTop = 0;
                break;
            }
            case 20: {
                for (int i = 0; i < 6; ++i) {
                    if (i != 4) {
                        Records.clearRecord(i);
                    }
                }
                targetState = 1;
                break;
            }
            case 43: {
                if (GameCore.featureFlags[2] && !GameCore.creditSpent && GameCore.creditMode != 0 && GameCore.demoCredits <= 0) {
                    MainGame.pendingMessage = GameCore.creditsGoneText;
                    targetState = 56;
                    MainGame.defaultNext = 18;
                }
                break;
            }
            case 46: {
                Sound.stopClip();
                if (Device.getState() == 0) {
                    Sound.playClip(1, true);
                }
                else {
                    Sound.playClip(2, true);
                }
                targetState = 18;
                break;
            }
            case 47: {
                Engine.restartRequested = true;
                Engine.frameCount = 0;
                if (GameCore.demoOwned || !GameCore.demoPaid) {
                    playLevelMusic();
                }
                Ui.currentFont = Engine.hudFont;
                Engine.inputLocked = false;
                if (Engine.fastMode) {
                    Input.setFlags(72);
                }
                else {
                    Input.setFlags(24);
                }
                if (Engine.isCampaign && Engine.canRetry) {
                    --Engine.livesLeft;
                    Engine.spendLife();
                    Ui.showBubble = true;
                }
                else {
                    if (Engine.pendingResume) {
                        Engine.pendingResume = false;
                    }
                    Ui.overlay = false;
                }
                targetState = 102;
                break;
            }
            case 48: {
                if (!GameCore.creditSpent && GameCore.featureFlags[2] && GameCore.creditMode > 0) {
                    GameCore.demoCredits--;
                    Records.writeRecord(4, 1, new byte[] { (byte) GameCore.demoCredits });
                    GameCore.creditSpent = true;
                }
                Ui.overlay = false;
                MainGame.currentText = Resources.getString(570360375);
                if (Sound.soundEnabled) {
                    Sound.stopClip();
                }
                final LoadTask task = new LoadTask();
                new Thread(task).start();
                MainGame.stackTop = 0;
                targetState = 49;
                break;
            }
            case 52: {
                Sound.stopClip();
                if (Device.getState() == 0) {
                    Sound.playClip(1, true);
                }
                else {
                    Sound.playClip(2, true);
                }
                targetState = 39;
                break;
            }
            case 55: {
                MainGame.confirmMode = false;
                if (!MainGame.altReturn) {
                    MainGame.returnScreen = MainGame.defaultReturn;
                }
                else {
                    MainGame.returnScreen = 37;
                }
                if ("push".equals(GameCore.pendingAction)) {
                    MainGame.pendingName = GameCore.demoUrl;
                    MainGame.menuStrings[0] = GameCore.demoUpgradePrompt;
                    MainGame.pendingScreen = 35;
                    targetState = 33;
                    if (MainGame.screenState == 56) {
                        targetState = 35;
                    }
                }
                else {
                    targetState = 58;
                }
                if (GameCore.featureFlags[1]) {
                    MainGame.menuStrings[0] = GameCore.demoUpgradePrompt;
                    MainGame.pendingScreen = 61;
                    targetState = 33;
                    Ui.showBubble = false;
                    if (MainGame.screenState == 56) {
                        MainGame.confirmMode = true;
                        MainGame.pendingName = GameCore.demoUrl;
                        MainGame.menuStrings[0] = "";
                        MainGame.pendingScreen = 35;
                        if (!MainGame.altReturn) {
                            MainGame.returnScreen = MainGame.defaultReturn;
                        }
                        else {
                            MainGame.returnScreen = 37;
                        }
                        targetState = 33;
                    }
                }
                break;
            }
            case 57: {
                if ("push".equals(GameCore.pendingAction)) {
                    MainGame.pendingName = GameCore.secondaryUrl;
                    MainGame.menuStrings[0] = Resources.getString(570360451);
                    MainGame.pendingScreen = 35;
                    targetState = 33;
                    break;
                }
                targetState = 58;
                break;
            }
            case 61: {
                MainGame.confirmMode = true;
                MainGame.pendingName = GameCore.demoUrl;
                MainGame.menuStrings[0] = "";
                MainGame.pendingScreen = 35;
                if (!MainGame.altReturn) {
                    MainGame.returnScreen = MainGame.defaultReturn;
                    targetState = 33;
                    break;
                }
                MainGame.returnScreen = 37;
                targetState = 33;
                break;
            }
            default: {
                break;
            }
        }
        if (targetState >= 100) {
            MainGame.stackTop = 0;
            Engine.setMode(targetState);
        }
        else {
            switch (targetState) {
                case 9: {
                    Ui.overlay = false;
                    final int height = MainGame.loadingImage.getHeight();
                    MainGame.loadImages = new Picture[3];
                    MainGame.loadImages[0] = new Picture(MainGame.loadingImage, 0, 0, 60, height);
                    MainGame.loadImages[1] = new Picture(MainGame.loadingImage, 0, 0, 79, height);
                    MainGame.loadImages[2] = MainGame.loadingImage;
                    MainGame.loadIndex = 0;
                    MainGame.centerX = (GameCore.screenHeight - height) / 2;
                    MainGame.centerY = (GameCore.screenWidth - MainGame.loadingImage.getWidth()) / 2;
                    MainGame.startX = MainGame.centerX;
                    break;
                }
                case 10: {
                    MainGame.loadIndex = 0;
                    MainGame.drawX = MainGame.centerY;
                    MainGame.drawY = MainGame.startX;
                    Timers.reset();
                    break;
                }
                case 11: {
                    MainGame.currentImage = MainGame.loadingImage;
                    Timers.start(1, 800);
                    break;
                }
                case 12: {
                    Ui.clear();
                    GameCore.repaintRequested = true;
                    Ui.setLayout(GameCore.halfScreenWidth, MainGame.startX + MainGame.loadingImage.getHeight() + MainGame.font.getHeight() + 10, MainGame.loadingImage.getWidth(), 10, 16);
                    GameCore.startGameThread();
                    break;
                }
                case 13: {
                    MainGame.loadIndex = 0;
                    Ui.overlay = false;
                    Timers.start(1, 1_000);
                    Sound.stopClip();
                    if (Device.getState() == 0) {
                        Sound.playClip(1, true);
                        break;
                    }
                    Sound.playClip(2, true);
                    break;
                }
                case 14: {
                    if (MainGame.currentImage != null) {
                        Ui.setImage(MainGame.currentImage);
                        Ui.setLayout(0, 0, 0, 0, 5);
                    }
                    break;
                }
                case 18: {
                    Engine.clearLevel();
                    int titleId = 570360096;
                    int[] action = { 32767, 32767 };
                    if (GameCore.featureFlags[2]) {
                        titleId = 570360471;
                        action = new int[] { 570360187, 32767 };
                    }
                    final int pack = FlagPacker.pack(new boolean[] { GameCore.featureFlags[2], true, GameCore.featureFlags[0], true, true, true, true });
                    MainGame.menuData = MenuBuilder.process(0, 0, new Object[] { new int[] { -3, titleId, -4, 570360239, 570360099, 570360332, 570360184 }, new int[] { pack, pack, -2, restoredIndex }, new int[] { 570360273, 32767 } }, null);
                    buildOptions(GameCore.halfScreenWidth, GameCore.halfScreenHeight);
                    Ui.show();
                    MainGame.pendingName = null;
                    keyFlags = 3;
                    MainGame.stackTop = 0;
                    break;
                }
                case 19: {
                    showMenu(-5, restoredIndex);
                    keyFlags = 4;
                    break;
                }
                case 21: {
                    final int pack = FlagPacker.pack(new boolean[] { true, true, true, true, true, true });
                    MainGame.menuData = MenuBuilder.process(0, 0, new Object[] { new int[] { 570360290, 570360499, 570360302, 570360245, 570360524, 570360454 }, new int[] { pack, pack, -3, restoredIndex }, new int[] { 570360099, 32767 } }, null);
                    buildOptions(GameCore.halfScreenWidth, GameCore.halfScreenHeight);
                    Ui.show();
                    keyFlags = 1;
                    break;
                }
                case 22: {
                    Ui.setText(Resources.getString(570360192), Resources.getString(570360259));
                    Ui.setLayout(5, GameCore.halfScreenHeight + 55, GameCore.halfScreenWidth, GameCore.halfScreenHeight - 60, 97);
                    break;
                }
                case 23: {
                    setState(24);
                    return;
                }
                case 24: {
                    if (!Input.isDemo) {
                        Ui.setText(new StringBuffer().append(Resources.getString(570360195)).append("\n\n").append(Resources.getString(570360327)).toString(), Resources.getString(570360229));
                    }
                    else {
                        Ui.setText(new StringBuffer().append(Resources.getString(0)).append("\n\n").append(Resources.getString(570360327)).toString(), Resources.getString(570360229));
                    }
                    Ui.setLayout(5, GameCore.halfScreenHeight + 55, GameCore.halfScreenWidth, GameCore.halfScreenHeight - 60, 97);
                    break;
                }
                case 26: {
                    Ui.setText(Resources.getString(570360142), Resources.getString(570360208));
                    Ui.setLayout(5, GameCore.halfScreenHeight + 55, GameCore.halfScreenWidth, GameCore.halfScreenHeight - 60, 97);
                    break;
                }
                case 27: {
                    Ui.setText(Resources.getString(570360204), Resources.getString(570360521));
                    Ui.setLayout(5, GameCore.halfScreenHeight + 55, GameCore.halfScreenWidth, GameCore.halfScreenHeight - 60, 97);
                    break;
                }
                case 28: {
                    Ui.setText(Resources.getString(570360117), Resources.getString(570360469));
                    Ui.setLayout(5, GameCore.halfScreenHeight + 55, GameCore.halfScreenWidth, GameCore.halfScreenHeight - 60, 97);
                    break;
                }
                case 29: {
                    Ui.setText(new StringBuffer().append(Resources.getString(570360292)).append(Resources.getString(570360220)).append("\n\n").append(Resources.getString(570360171)).append("\n\n").append(Resources.getString(570360383)).append("\n\n").append(Resources.getString(570360086)).toString(), Resources.getString(570360428));
                    Ui.setLayout(5, GameCore.halfScreenHeight + 55, GameCore.halfScreenWidth, GameCore.halfScreenHeight - 60, 97);
                    break;
                }
                case 30: {
                    final String about = StringUtil.formatArgs(Resources.getString(570360484), new String[] { "Lemmings Tribes", GameCore.versionText, Resources.getString(570360379), Resources.getString(570360439), Resources.getString(570360233), "$Name: LEMTRIBE_20090204-1110_J $" });
                    Ui.setText(new StringBuffer().append(about).append(Resources.getString(570360456)).toString(), Resources.getString(570360332));
                    Ui.setLayout(6, GameCore.halfScreenHeight + 55, GameCore.halfScreenWidth, GameCore.halfScreenHeight - 60, 97);
                    break;
                }
                case 31: {
                    MainGame.stackTop = 0;
                    Input.repeatCount = 0;
                    break;
                }
                case 32: {
                    Sound.stopClip();
                    int pack = FlagPacker.pack(new boolean[] { true, true, true, true, true, true });
                    if (Engine.restartRequested || Engine.pendingResume || Engine.activeCount == 0) {
                        pack = FlagPacker.pack(new boolean[] { true, true, false, true, true, true });
                    }
                    MainGame.menuData = MenuBuilder.process(0, 0, new Object[] { new int[] { 570360493, 570360356, 570360475, 570360239, 570360099, 570360273 }, new int[] { pack, pack, -3, restoredIndex }, new int[] { 570360252, 32767 } }, null);
                    buildOptions(GameCore.halfScreenWidth, GameCore.halfScreenHeight);
                    Ui.show();
                    keyFlags = 1;
                    break;
                }
                case 33: {
                    final String text = MainGame.menuStrings[0];
                    String first = text;
                    String second = null;
                    int separator;
                    if (text != null && (separator = text.indexOf('|')) != -1) {
                        first = text.substring(0, separator);
                        second = text.substring(separator + 1);
                    }
                    MainGame.menuStrings[1] = first;
                    MainGame.menuStrings[2] = second;
                    int yesId = 570360362;
                    int noId = 570360386;
                    if (MainGame.confirmMode) {
                        MainGame.menuStrings[6] = GameCore.labelB;
                        MainGame.menuStrings[5] = GameCore.labelA;
                        yesId = -6;
                        noId = -5;
                    }
                    MainGame.menuData = MenuBuilder.process(0, 0, new Object[] { new int[] { yesId, noId }, new int[] { 3, 3, -6, restoredIndex }, new int[] { -1, -2 } }, null);
                    buildOptions(GameCore.halfScreenWidth, GameCore.halfScreenHeight);
                    Ui.menuMode = 1;
                    keyFlags = 1;
                    break;
                }
                case 35:
                case 37: {
                    Ui.overlay = false;
                    MainGame.stackTop = 0;
                    break;
                }
                case 39: {
                    final String text = MainGame.menuStrings[0];
                    if (text != null) {
                        text.indexOf('|');
                    }
                    final boolean[] enabled = new boolean[MainGame.menuItems.length];
                    for (int i = 0; i < enabled.length; ++i) {
                        enabled[i] = true;
                    }
                    final int pack = FlagPacker.pack(enabled);
                    MainGame.menuData = MenuBuilder.process(0, 0, new Object[] { MainGame.menuItems, new int[] { pack, pack, -8, restoredIndex }, new int[] { MainGame.currentMenuKey, 32767 } }, null);
                    Ui.setLayout(GameCore.halfScreenWidth, GameCore.halfScreenHeight + 55, 0, GameCore.halfScreenHeight - 60, 112);
                    // preselect the first available level not finished yet
                    for (int i = 0; i < enabled.length; ++i) {
                        if (MainGame.levelAvailable[i] && !MainGame.levelDone[i]) {
                            Ui.selectedIndex = i;
                            break;
                        }
                    }
                    Ui.select(Ui.selectedIndex);
                    keyFlags = 1;
                    break;
                }
                case 40: {
                    final int pack = FlagPacker.pack(new boolean[] { !GameCore.featureFlags[2], true, true, true });
                    MainGame.menuData = MenuBuilder.process(0, 0, new Object[] { new int[] { 570360358, 570360245, 570360454, 570360524 }, new int[] { pack, pack, -7, restoredIndex }, new int[] { 570360243, 32767 } }, null);
                    buildOptions(GameCore.halfScreenWidth, GameCore.halfScreenHeight);
                    Ui.show();
                    keyFlags = 1;
                    break;
                }
                case 42: {
                    String title = "";
                    String unlockText = "";
                    if (Engine.retries == 0 && Engine.collected < Engine.targetCount) {
                        Resources.busy = true;
                        title = Resources.getString(570360158);
                        unlockText = Resources.getString(570360314);
                        Resources.busy = false;
                    }
                    else if (Engine.collected >= Engine.targetCount) {
                        Resources.busy = true;
                        title = Resources.getString(570360400);
                        if (!MainGame.levelDone[Engine.currentLevel]) {
                            MainGame.levelDone[Engine.currentLevel] = true;
                            for (int i = 0; i < MainGame.levelDone.length; ++i) {
                                if (!MainGame.levelAvailable[i]) {
                                    if (!GameCore.featureFlags[2]) {
                                        MainGame.levelAvailable[i] = true;
                                    }
                                    if (!GameCore.featureFlags[2]) {
                                        unlockText = new StringBuffer().append(Resources.getString(570360433)).append(" ").append(i + 1).append(" ").append(Resources.getString(570360215)).toString();
                                    }
                                    break;
                                }
                            }
                            Resources.busy = false;
                        }
                        if (Engine.collected >= Engine.goalCount) {
                            MainGame.levelCleared[Engine.currentLevel] = true;
                        }
                        if (!Engine.isCampaign) {
                            GameCore.saveLevelFlags(Engine.difficulty);
                        }
                    }
                    else if (Engine.collected < Engine.targetCount) {
                        Resources.busy = true;
                        title = Resources.getString(570360519);
                        unlockText = Resources.getString(570360314);
                        Resources.busy = false;
                    }
                    Resources.busy = true;
                    final String collectedText = new StringBuffer().append(Resources.getString(570360090)).append(" ").append(Engine.collected).append(" ").toString();
                    final String scoreText = new StringBuffer().append(Resources.getString(570360156)).append(" ").append(Engine.score).toString();
                    Resources.busy = false;
                    Ui.setText(new StringBuffer().append(collectedText).append("\n\n").append(scoreText).append("\n\n").append(unlockText).toString(), title);
                    Ui.setLayout(5, GameCore.halfScreenHeight + 55, GameCore.halfScreenWidth, GameCore.halfScreenHeight - 60, 97);
                    keyFlags = 1;
                    MainGame.stackTop = 0;
                    break;
                }
                case 43: {
                    final String[] args = { String.valueOf(GameCore.demoCredits), String.valueOf(GameCore.timeLimitMs / 1_000) };
                    final String info = StringUtil.formatArgs(StringUtil.replaceAll(GameCore.creditInfoText, "~", "\n"), args);
                    Ui.setText(info, " ");
                    Ui.setLayout(5, GameCore.halfScreenHeight + 55, GameCore.halfScreenWidth, GameCore.halfScreenHeight - 60, 97);
                    keyFlags = 1;
                    break;
                }
                case 44: {
                    Ui.setText(GameCore.bodyText, GameCore.titleText);
                    Ui.setLayout(5, GameCore.halfScreenHeight + 55, GameCore.halfScreenWidth, GameCore.halfScreenHeight - 60, 97);
                    MainGame.stackTop = 1;
                    keyFlags = 1;
                    break;
                }
                case 50: {
                    Ui.setText(Resources.getString(570360421), Resources.getString(570360128));
                    Ui.setLayout(6, GameCore.halfScreenHeight + 55, GameCore.halfScreenWidth, GameCore.halfScreenHeight - 60, 97);
                    keyFlags = 1;
                    MainGame.stackTop = 0;
                    break;
                }
                case 51: {
                    Ui.setText(Resources.getString(570360275), Resources.getString(570360128));
                    Ui.setLayout(6, GameCore.halfScreenHeight + 55, GameCore.halfScreenWidth, GameCore.halfScreenHeight - 60, 97);
                    keyFlags = 1;
                    MainGame.stackTop = 0;
                    break;
                }
                case 53: {
                    keyFlags = 0;
                    MainGame.stackTop = 0;
                    break;
                }
                case 55: {
                    MainGame.confirmMode = false;
                    final String message = StringUtil.replaceAll(GameCore.demoUpgradeUrlText, "|", "\n");
                    Ui.setText(StringUtil.formatArgs(message, new String[] { GameCore.demoUrl }), null);
                    Ui.setLayout(GameCore.halfScreenWidth, GameCore.halfScreenHeight, 0, 0, 240);
                    MainGame.stackTop = 0;
                    keyFlags = 257;
                    break;
                }
                case 56: {
                    final String message = StringUtil.replaceAll(MainGame.pendingMessage, "~", "\n");
                    Ui.setText(message, " ");
                    Ui.setLayout(5, GameCore.halfScreenHeight + 55, GameCore.halfScreenWidth, GameCore.halfScreenHeight - 60, 97);
                    MainGame.stackTop = 0;
                    keyFlags = 257;
                    break;
                }
                case 58: {
                    final String message = StringUtil.replaceAll(Resources.getString(570360533), "|", "\n");
                    Ui.setText(StringUtil.replaceAll(message, "%0s", MainGame.pendingName), " ");
                    Ui.setLayout(GameCore.halfScreenWidth, GameCore.halfScreenHeight, 0, 0, 240);
                    break;
                }
                case 59: {
                    Ui.setText(GameCore.pendingAlert, null);
                    Ui.setLayout(GameCore.halfScreenWidth, GameCore.halfScreenHeight, 0, 0, 240);
                    break;
                }
                case 61: {
                    Input.textMode = false;
                    final String message = StringUtil.replaceAll(GameCore.demoUpgradeUrlText, "|", "\n");
                    Ui.setText(StringUtil.formatArgs(message, new String[] { GameCore.demoUrl }), " ");
                    Ui.setLayout(GameCore.halfScreenWidth, GameCore.halfScreenHeight, 0, 0, 240);
                    MainGame.stackTop = 1;
                    keyFlags = 257;
                    break;
                }
                case 62: {
                    Input.textMode = true;
                    final String message = StringUtil.replaceAll(GameCore.priceText, "|", "\n");
                    final String price = StringUtil.formatArgs(message, new String[] { GameCore.demoUrl });
                    Ui.setText(new StringBuffer().append(price).append("\n\n").append(codeText()).toString(), " ");
                    Ui.setLayout(GameCore.halfScreenWidth, GameCore.halfScreenHeight, 0, 0, 240);
                    keyFlags = 3;
                    break;
                }
                case 63: {
                    GameCore.repaintRequested = true;
                    Ui.dirty = true;
                    String message = GameCore.messageA;
                    if (GameCore.codeValid) {
                        message = GameCore.messageB;
                    }
                    Ui.setText(message, " ");
                    Ui.setLayout(GameCore.halfScreenWidth, GameCore.halfScreenHeight, 0, 0, 240);
                    MainGame.stackTop = 0;
                    keyFlags = 1;
                    break;
                }
                case 64: {
                    final String help = GameCore.helpText;
                    Ui.setText(help, " ");
                    Ui.setLayout(GameCore.halfScreenWidth, GameCore.halfScreenHeight, 0, 0, 240);
                    keyFlags = 2;
                    break;
                }
                default: {
                    break;
                }
            }
            if (MainGame.stackTop > 0) {
                keyFlags |= 0x2;
            }
            Input.setFlags(keyFlags);
            Ui.dirty = true;
        }
        if (targetState == 1) {
            setState(targetState);
            return;
        }
        MainGame.screenState = targetState;
    }
    
    public static void update(final int delta) {
        final boolean anyKey = Input.keyBits != 0;
        final int phase = Ui.phase;
        MainGame.rightPressed = Input.isKeyHeld(8_388_608);
        MainGame.leftPressed = Input.isKeyHeld(16_777_216);
        int next = 0;
        MainGame.drawX = MainGame.centerY;
        MainGame.drawY = MainGame.startX;
        if (MainGame.screenState >= 100) {
            if (Input.timerActive > 0) {
                MainGame.elapsedTicks += delta;
            }
            if (GameCore.featureFlags[2]) {
                GameCore.demoElapsed += delta;
                if (GameCore.timeLimitMs > 0 && GameCore.demoElapsed > GameCore.timeLimitMs) {
                    MainGame.pendingMessage = GameCore.demoTimeExpPrompt;
                    Ui.showBubble = false;
                    next = 56;
                    MainGame.defaultNext = 37;
                }
            }
            if (next != 56) {
                next = Engine.advance(delta);
            }
            if (Pointer.hoverX != -1) {
                Engine.moveCursor(Pointer.hoverX, Pointer.hoverY);
            }
            if (Pointer.pressX != -1 && !Engine.exitPending) {
                Engine.handlePress();
            }
        }
        else {
            if (MainGame.animSprite != null) {
                MainGame.animSprite.advance(delta);
            }
            if (Pointer.pressX != -1) {
                Ui.setPointer(Pointer.pressX, Pointer.pressY);
            }
            if (Pointer.pressX != -1) {
                if (MainGame.screenState == 14) {
                    next = 14;
                }
                if (MainGame.screenState == 43) {
                    if (Engine.hitTest(Pointer.pressX, Pointer.pressY, 0, GameCore.screenHeight - Ui.currentFont.getHeight(), Ui.currentFont.stringWidth(GameCore.buttonOffsetL), Ui.currentFont.getHeight())) {
                        MainGame.leftPressed = true;
                    }
                    else if (Engine.hitTest(Pointer.pressX, Pointer.pressY, GameCore.screenWidth - Ui.currentFont.stringWidth(GameCore.buttonOffsetR), GameCore.screenHeight - Ui.currentFont.getHeight(), Ui.currentFont.stringWidth(GameCore.buttonOffsetR), Ui.currentFont.getHeight())) {
                        MainGame.rightPressed = true;
                    }
                }
                else if (MainGame.screenState == 44) {
                    if (Engine.hitTest(Pointer.pressX, Pointer.pressY, 0, GameCore.screenHeight - Ui.currentFont.getHeight(), Ui.currentFont.stringWidth(GameCore.buttonWidthL), Ui.currentFont.getHeight())) {
                        MainGame.leftPressed = true;
                    }
                    else if (Engine.hitTest(Pointer.pressX, Pointer.pressY, GameCore.screenWidth - Ui.currentFont.stringWidth(GameCore.buttonWidthR), GameCore.screenHeight - Ui.currentFont.getHeight(), Ui.currentFont.stringWidth(GameCore.buttonWidthR), Ui.currentFont.getHeight())) {
                        MainGame.rightPressed = true;
                    }
                }
                else if (Engine.hitTest(Pointer.pressX, Pointer.pressY, 0, GameCore.screenHeight - 16, 15, 16)) {
                    MainGame.leftPressed = true;
                }
                else if (Engine.hitTest(Pointer.pressX, Pointer.pressY, GameCore.screenWidth - 15, GameCore.screenHeight - 16, 15, 16)) {
                    MainGame.rightPressed = true;
                }
            }
            if (MainGame.rightPressed) {
                if (MainGame.screenState == 33 && MainGame.confirmMode) {
                    MainGame.confirmMode = false;
                    next = 55;
                }
                else if (MainGame.screenState == 44) {
                    GameCore.gameThread = null;
                    ((MIDlet)GameCore.midlet).notifyDestroyed();
                }
                else if (MainGame.screenState == 62) {
                    next = 61;
                }
                else if (MainGame.screenState == 43) {
                    next = 18;
                }
                else if (MainGame.screenState == 39) {
                    next = 40;
                    if (MainGame.stackTop > 1) {
                        --MainGame.stackTop;
                    }
                }
                else if (MainGame.screenState == 19) {
                    if (Engine.score != 0) {
                        next = 32;
                    }
                    else {
                        next = 18;
                        Sound.stopClip();
                        if (Device.getState() == 0) {
                            Sound.playClip(1, true);
                        }
                        else {
                            Sound.playClip(2, true);
                        }
                    }
                }
                else if (MainGame.screenState == 41) {
                    next = 19;
                }
                else if (MainGame.screenState == 40) {
                    next = 18;
                }
                else if (MainGame.screenState == 32) {
                    if (GameCore.demoOwned || !GameCore.demoPaid || (!GameCore.demoOwned && GameCore.pendingReturn && Engine.soundReady)) {
                        playLevelMusic();
                        GameCore.pendingReturn = false;
                        GameCore.demoPaid = false;
                    }
                    Engine.inputLocked = false;
                    if (!Engine.fastMode && !Engine.showMap) {
                        Input.setFlags(24);
                    }
                    else {
                        Input.setFlags(72);
                    }
                    Ui.currentFont = Engine.hudFont;
                    if (Engine.isCampaign && Engine.canRetry) {
                        --Engine.livesLeft;
                        Engine.spendLife();
                        Ui.showBubble = true;
                    }
                    else {
                        if (Engine.pendingResume) {
                            Engine.pendingResume = false;
                        }
                        Ui.overlay = false;
                    }
                    next = 102;
                }
                else if (MainGame.stackTop > 0) {
                    next = 1;
                }
                else if (MainGame.screenState == 18) {
                    MainGame.confirmMode = false;
                    MainGame.menuStrings[0] = Resources.getString(570360427);
                    if (GameCore.featureFlags[2]) {
                        MainGame.pendingScreen = 55;
                    }
                    else {
                        MainGame.pendingScreen = 37;
                    }
                    next = 33;
                    pushState();
                }
                else if (MainGame.screenState == 56) {
                    next = MainGame.defaultNext;
                }
            }
            if (MainGame.leftPressed) {
                final int choice = ((int[]) MainGame.menuData[1])[3];
                final int itemId = ((int[]) MainGame.menuData[0])[choice];
                switch (MainGame.screenState) {
                    case 18: {
                        if (itemId == 570360096) {
                            next = 40;
                            break;
                        }
                        if (itemId == 570360350) {
                            Browser.launchUrl(GameCore.midlet, GameCore.demoUrl);
                            break;
                        }
                        if (itemId == 570360126) {
                            Browser.launchUrl(GameCore.midlet, GameCore.secondaryUrl);
                            break;
                        }
                        if (itemId == 570360471) {
                            next = 43;
                            break;
                        }
                        if (itemId == 570360239) {
                            next = 19;
                            break;
                        }
                        if (itemId == 570360099) {
                            next = 21;
                            break;
                        }
                        if (itemId == 570360332) {
                            next = 30;
                            break;
                        }
                        if (itemId == -4) {
                            next = 57;
                            break;
                        }
                        if (GameCore.featureFlags[2] && itemId == -3) {
                            MainGame.defaultReturn = 1;
                            next = 55;
                            break;
                        }
                        MainGame.menuStrings[0] = Resources.getString(570360427);
                        if (GameCore.featureFlags[2]) {
                            MainGame.pendingScreen = 55;
                        }
                        else {
                            MainGame.pendingScreen = 37;
                        }
                        next = 33;
                        break;
                    }
                    case 19: {
                        if (itemId == 570360160) {
                            MainGame.menuStrings[0] = Resources.getString(570360160);
                            MainGame.pendingScreen = 20;
                            next = 39;
                            break;
                        }
                        if (itemId == 570360412) {
                            MainGame.menuStrings[0] = Resources.getString(570360304);
                            MainGame.pendingScreen = 20;
                            next = 33;
                            break;
                        }
                        if (itemId == 570360284) {
                            setSoundEnabled(false);
                        }
                        if (itemId == 570360529) {
                            setSoundEnabled(true);
                            Sound.stopClip();
                        }
                        showMenu(-5, choice);
                        break;
                    }
                    case 21: {
                        if (itemId == 570360290) {
                            next = 22;
                            break;
                        }
                        if (itemId == 570360499) {
                            next = 23;
                            break;
                        }
                        if (itemId == 570360302) {
                            next = 29;
                            break;
                        }
                        if (itemId == 570360245) {
                            next = 26;
                            break;
                        }
                        if (itemId == 570360524) {
                            next = 28;
                            break;
                        }
                        if (itemId == 570360454) {
                            next = 27;
                        }
                        break;
                    }
                    case 23: {
                        next = 24;
                        break;
                    }
                    case 32: {
                        if (itemId == 570360099) {
                            next = 21;
                        }
                        else if (itemId == 570360239) {
                            next = 19;
                        }
                        else if (itemId == 570360475) {
                            MainGame.menuStrings[0] = Resources.getString(570360452);
                            MainGame.pendingScreen = 47;
                            next = 33;
                        }
                        else if (itemId == 570360356) {
                            if (Engine.showMap) {
                                Engine.showMap = false;
                            }
                            else {
                                Engine.showMap = true;
                            }
                            Ui.currentFont = Engine.hudFont;
                            if (GameCore.demoOwned || !GameCore.demoPaid) {
                                playLevelMusic();
                            }
                            Engine.inputLocked = false;
                            if (!Engine.fastMode && !Engine.showMap) {
                                Input.setFlags(24);
                            }
                            else {
                                Input.setFlags(72);
                            }
                            if (Engine.fastMode) {
                                Engine.fastMode = false;
                            }
                            if (Engine.isCampaign && Engine.canRetry) {
                                --Engine.livesLeft;
                                Engine.spendLife();
                                Ui.showBubble = true;
                            }
                            else {
                                if (Engine.pendingResume) {
                                    Engine.pendingResume = false;
                                }
                                Ui.overlay = false;
                            }
                            next = 102;
                        }
                        else if (itemId == 570360273) {
                            MainGame.menuStrings[0] = Resources.getString(570360104);
                            MainGame.pendingScreen = 46;
                            next = 33;
                        }
                        else {
                            if (GameCore.demoOwned || !GameCore.demoPaid) {
                                playLevelMusic();
                            }
                            Engine.inputLocked = false;
                            if (!Engine.fastMode && !Engine.showMap) {
                                Input.setFlags(24);
                            }
                            else {
                                Input.setFlags(72);
                            }
                            Ui.currentFont = Engine.hudFont;
                            if (Engine.isCampaign && Engine.canRetry) {
                                --Engine.livesLeft;
                                Engine.spendLife();
                                Ui.showBubble = true;
                            }
                            else {
                                if (Engine.pendingResume) {
                                    Engine.pendingResume = false;
                                }
                                Ui.overlay = false;
                            }
                            next = 102;
                        }
                        Input.clearKeys(-1);
                        break;
                    }
                    case 39: {
                        if (MainGame.levelAvailable[choice]) {
                            if (GameCore.featureFlags[2]) {
                                if (Engine.isCampaign) {
                                    if (choice == 3) {
                                        next = 44;
                                        break;
                                    }
                                    Engine.currentLevel = (byte) choice;
                                    next = 48;
                                    break;
                                }
                                if (Engine.difficulty == 0) {
                                    Engine.currentLevel = (byte) choice;
                                    next = 48;
                                    break;
                                }
                                if (Engine.difficulty == 1) {
                                    Engine.currentLevel = 3;
                                    next = 48;
                                }
                                break;
                            }
                            Engine.currentLevel = (byte) choice;
                            next = 48;
                        }
                        break;
                    }
                    case 40: {
                        if (itemId == 570360358) {
                            MainGame.currentMenuKey = 570360358;
                            try {
                                Tables.unload(530);
                                Tables.unload(622);
                                Tables.unload(402);
                                Resources.busy = true;
                                Tables.load(609);
                                Resources.busy = false;
                            }
                            catch (Exception ex) {}
                            MainGame.menuItems = Tables.campaignItems;
                            MainGame.menuAux = Tables.campaignAux;
                            MainGame.levelDone = new boolean[4];
                            MainGame.levelAvailable = new boolean[4];
                            MainGame.levelCleared = new boolean[4];
                            for (int j = 0; j < MainGame.levelDone.length; ++j) {
                                MainGame.levelAvailable[j] = true;
                            }
                            if (GameCore.featureFlags[2]) {
                                MainGame.levelDone[3] = false;
                                MainGame.levelAvailable[3] = false;
                            }
                            Engine.isCampaign = true;
                            next = 39;
                        }
                        else if (itemId == 570360245) {
                            MainGame.currentMenuKey = 570360245;
                            try {
                                Resources.busy = true;
                                Tables.load(402);
                                Resources.busy = false;
                            }
                            catch (Exception ex) {}
                            MainGame.menuItems = Tables.tribeAItems;
                            MainGame.menuAux = Tables.tribeAAux;
                            Tables.unload(402);
                            GameCore.selectTribe(0);
                            Engine.isCampaign = false;
                            next = 39;
                        }
                        else if (itemId == 570360524) {
                            MainGame.currentMenuKey = 570360524;
                            try {
                                Tables.unload(402);
                                Resources.busy = true;
                                Tables.load(622);
                                Resources.busy = false;
                            }
                            catch (Exception ex) {}
                            MainGame.menuItems = Tables.tribeBItems;
                            MainGame.menuAux = Tables.tribeBAux;
                            Tables.unload(622);
                            GameCore.selectTribe(1);
                            Engine.isCampaign = false;
                            next = 39;
                        }
                        else if (itemId == 570360454) {
                            MainGame.currentMenuKey = 570360454;
                            try {
                                Resources.busy = true;
                                Tables.load(530);
                                Resources.busy = false;
                            }
                            catch (Exception ex) {}
                            MainGame.menuItems = Tables.tribeCItems;
                            MainGame.menuAux = Tables.tribeCAux;
                            Tables.unload(530);
                            GameCore.selectTribe(2);
                            Engine.isCampaign = false;
                            next = 39;
                        }
                        if (MainGame.resetLevels) {
                            for (int j = 0; j < MainGame.levelAvailable.length; ++j) {
                                MainGame.levelAvailable[j] = true;
                            }
                        }
                        break;
                    }
                    case 42: {
                        if (Engine.isCampaign) {
                            GameCore.saveProgress();
                            if (Device.getState() == 0) {
                                Sound.playClip(1, true);
                            }
                            else {
                                Sound.playClip(2, true);
                            }
                            next = 39;
                            Engine.resetEngine();
                            break;
                        }
                        if (Engine.collected < Engine.targetCount) {
                            MainGame.pendingScreen = 48;
                            MainGame.returnScreen = 52;
                            MainGame.menuStrings[0] = Resources.getString(570360316);
                            Engine.resetEngine();
                            next = 33;
                            break;
                        }
                        Engine.resetEngine();
                        if (!MainGame.allCleared0 || !MainGame.allCleared2 || !MainGame.allCleared1) {
                            if (Engine.difficulty == 0) {
                                int count = 0;
                                for (int k = 0; k < MainGame.levelCleared.length && MainGame.levelCleared[k]; ++k) {
                                    ++count;
                                }
                                if (count == MainGame.levelCleared.length) {
                                    MainGame.allCleared0 = true;
                                }
                            }
                            else if (Engine.difficulty == 2) {
                                int count = 0;
                                for (int k = 0; k < MainGame.levelCleared.length && MainGame.levelCleared[k]; ++k) {
                                    ++count;
                                }
                                if (count == MainGame.levelCleared.length) {
                                    MainGame.allCleared2 = true;
                                }
                            }
                            else if (Engine.difficulty == 1) {
                                int count = 0;
                                for (int k = 0; k < MainGame.levelCleared.length && MainGame.levelCleared[k]; ++k) {
                                    ++count;
                                }
                                if (count == MainGame.levelCleared.length) {
                                    MainGame.allCleared1 = true;
                                }
                            }
                            if (MainGame.allCleared0 && MainGame.allCleared2 && MainGame.allCleared1) {
                                next = 50;
                                break;
                            }
                        }
                        if (!MainGame.allDone0 || !MainGame.allDone2 || !MainGame.allDone1) {
                            int count = 0;
                            if (Engine.difficulty == 0) {
                                for (int k = 0; k < MainGame.levelDone.length && MainGame.levelDone[k]; ++k) {
                                    ++count;
                                }
                                if (count == MainGame.levelDone.length) {
                                    MainGame.allDone0 = true;
                                }
                            }
                            else if (Engine.difficulty == 2) {
                                for (int k = 0; k < MainGame.levelDone.length && MainGame.levelDone[k]; ++k) {
                                    ++count;
                                }
                                if (count == MainGame.levelDone.length) {
                                    MainGame.allDone2 = true;
                                }
                            }
                            else if (Engine.difficulty == 1) {
                                for (int k = 0; k < MainGame.levelDone.length && MainGame.levelDone[k]; ++k) {
                                    ++count;
                                }
                                if (count == MainGame.levelDone.length) {
                                    MainGame.allDone1 = true;
                                }
                            }
                            if (MainGame.allDone0 && MainGame.allDone2 && MainGame.allDone1) {
                                next = 51;
                                break;
                            }
                        }
                        GameCore.saveProgress();
                        if (Device.getState() == 0) {
                            Sound.playClip(1, true);
                        }
                        else {
                            Sound.playClip(2, true);
                        }
                        next = 39;
                        break;
                    }
                    case 43: {
                        next = 40;
                        break;
                    }
                    case 44: {
                        Browser.launchUrl(GameCore.midlet, GameCore.demoUrl);
                        break;
                    }
                    case 50:
                    case 51: {
                        next = 39;
                        break;
                    }
                    case 62: {
                        if (new String(GameCore.codeChars).trim().length() == 10) {
                            GameCore.codeValid = fetchUrl(buildUrl(new String(GameCore.codeChars)));
                            next = 63;
                            break;
                        }
                        next = 64;
                        break;
                    }
                    case 63: {
                        next = 37;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                if (next != 0) {
                    pushState();
                }
                switch (MainGame.screenState) {
                    case 33: {
                        if (!MainGame.confirmMode) {
                            if ((next = ((itemId == 570360362) ? MainGame.pendingScreen : MainGame.returnScreen)) == 55) {
                                MainGame.altReturn = true;
                            }
                            MainGame.soundState = (itemId == 570360362);
                            break;
                        }
                        GameCore.useMrc = (itemId == -6);
                        if (GameCore.pendingAction.equals("push")) {
                            GameCore.nextScreenName = buildUrl("");
                            next = 37;
                            break;
                        }
                        next = 62;
                        break;
                    }
                    case 54: {
                        Sound.stopClip();
                        next = 100;
                        break;
                    }
                    case 55: {
                        next = 37;
                        break;
                    }
                    case 56: {
                        MainGame.defaultReturn = 37;
                        next = 55;
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            if (MainGame.leftPressed && MainGame.screenState == 56) {
                MainGame.defaultReturn = 37;
                next = 55;
            }
            switch (MainGame.screenState) {
                case 2: {
                    MainGame.screenState = 3;
                    break;
                }
                case 3: {
                    Resources.init();
                    Resources.busy = true;
                    MainGame.font = new BitmapFont(-65536L);
                    Resources.busy = false;
                    Ui.currentFont = MainGame.font;
                    GameCore.loadConfig(false);
                    GameCore.resizeBuffers(((Displayable)GameCore.gameCanvas).getWidth(), ((Displayable)GameCore.gameCanvas).getHeight());
                    Ui.setMode(0);
                    Resources.busy = true;
                    if (MainGame.imageA == null) {
                        MainGame.imageA = new Picture(Assets.loadBytes(570556730));
                    }
                    if (MainGame.imageB == null) {
                        MainGame.imageB = new Picture(Assets.loadBytes(570557013));
                    }
                    if (MainGame.imageC == null) {
                        MainGame.imageC = new Picture(Assets.loadBytes(570556745));
                    }
                    Resources.busy = false;
                    if (MainGame.animSprite == null) {
                        try {
                            MainGame.animSprite = new Animation(587268431, 570491367, 680, Tables.spriteData);
                            MainGame.animSprite.setSequence(0, -1);
                        }
                        catch (Exception ex) {}
                    }
                    next = 5;
                    break;
                }
                case 5: {
                    GameCore.saveState();
                    Resources.load(Resources.readInts(621084928));
                    MainGame.loadingImage = new Picture(Assets.loadBytes(33_554_958));
                    Resources.releaseImage(33_554_958);
                    MainGame.font = new BitmapFont(144_117_052_141_994_321L);
                    Ui.currentFont = MainGame.font;
                    Input.titleChars = Resources.getString(570360434).toCharArray();
                    Input.labelOk = Resources.getString(570360392).toCharArray();
                    Input.labelBack = Resources.getString(570360492).toCharArray();
                    Input.labelSelect = Resources.getString(570360184).toCharArray();
                    Input.labelNext = Resources.getString(570360200).toCharArray();
                    Input.labelHelp = Resources.getString(570360514).toCharArray();
                    Input.labelExit = Resources.getString(570360532).toCharArray();
                    Sound.loadTables();
                    Sound.loadTables();
                    Sound.loadTables();
                    Sound.loadTables();
                    Sound.loadTables();
                    Sound.loadTables();
                    Sound.loadTables();
                    Sound.loadTables();
                    Sound.loadTables();
                    GameCore.reloadDemoStrings();
                    next = 6;
                    break;
                }
                case 7: {
                    setSoundEnabled(false);
                    Sound.soundEnabled = MainGame.soundState;
                    next = 9;
                    break;
                }
                case 8: {
                    Sound.soundEnabled = MainGame.soundState;
                    next = 9;
                    break;
                }
                case 9: {
                    next = 10;
                    break;
                }
                case 10: {
                    if (Timers.expired(1, delta)) {
                        ++MainGame.loadIndex;
                    }
                    if (MainGame.loadIndex < MainGame.loadImages.length) {
                        MainGame.currentImage = MainGame.loadImages[MainGame.loadIndex];
                        break;
                    }
                    next = 11;
                    break;
                }
                case 11: {
                    if (!anyKey && !Timers.expired(1, delta)) {
                        break;
                    }
                    next = 12;
                    break;
                }
                case 12: {
                    if (GameCore.threads[0] == null) {
                        loadMenuImages();
                        next = 13;
                    }
                    break;
                }
                case 13: {
                    if (!anyKey && !Timers.expired(1, delta)) {
                        MainGame.loadIndex += delta;
                        break;
                    }
                    MainGame.loadingImage = null;
                    next = 14;
                    break;
                }
                case 14: {
                    if (phase == 6) {
                        next = 14;
                    }
                    break;
                }
                case 17: {
                    next = 18;
                    break;
                }
                case 31: {
                    Sound.stopClip();
                    next = 100;
                    break;
                }
                case 35: {
                    GameCore.nextScreenName = MainGame.pendingName;
                    next = 37;
                    break;
                }
                case 40: {
                    // hidden key sequence on the mode menu
                    if (GameCore.demoStarted && !GameCore.featureFlags[2]) {
                        if (MainGame.keyIndex >= 8) {
                            MainGame.resetLevels = true;
                        }
                        else if (Input.keyBits == MainGame.keySequence[MainGame.keyIndex]) {
                            ++MainGame.keyIndex;
                        }
                        else if (Input.keyBits != 0) {
                            MainGame.keyIndex = 0;
                        }
                        MainGame.resetLevels = true;
                    }
                    break;
                }
                case 49: {
                    synchronized (MainGame.stateLock) {
                        if (MainGame.exitRequested) {
                            playLevelMusic();
                            Engine.pendingResume = true;
                            Ui.currentFont = Engine.hudFont;
                            MainGame.exitRequested = false;
                            next = 100;
                        }
                    }
                    break;
                }
                case 62: {
                    // phone number entry: digit keys type, key 512 deletes
                    int typed = 32;
                    if (Input.isKeyHeld(512)) {
                        if ((MainGame.inputCursor != 9 && MainGame.inputCursor > 0) || (MainGame.inputCursor == 9 && GameCore.codeChars[MainGame.inputCursor] == ' ')) {
                            --MainGame.inputCursor;
                        }
                        GameCore.codeChars[MainGame.inputCursor] = ' ';
                    }
                    else {
                        if (Input.isKeyHeld(1_048_576)) {
                            typed = 48;
                        }
                        else if (Input.isKeyHeld(524_288)) {
                            typed = 49;
                        }
                        else if (Input.isKeyHeld(262_144)) {
                            typed = 50;
                        }
                        else if (Input.isKeyHeld(131_072)) {
                            typed = 51;
                        }
                        else if (Input.isKeyHeld(65_536)) {
                            typed = 52;
                        }
                        else if (Input.isKeyHeld(32_768)) {
                            typed = 53;
                        }
                        else if (Input.isKeyHeld(16_384)) {
                            typed = 54;
                        }
                        else if (Input.isKeyHeld(8_192)) {
                            typed = 55;
                        }
                        else if (Input.isKeyHeld(4_096)) {
                            typed = 56;
                        }
                        else if (Input.isKeyHeld(2_048)) {
                            typed = 57;
                        }
                        if (typed != 32) {
                            GameCore.codeChars[MainGame.inputCursor++] = (char)typed;
                            if (MainGame.inputCursor > 9) {
                                MainGame.inputCursor = 9;
                            }
                        }
                    }
                    if (!MainGame.rightPressed && !MainGame.leftPressed) {
                        next = 62;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        if (next != 0) {
            setState(next);
        }
        if (MainGame.menuData != null) {
            MenuBuilder.process(0, 3, new Object[] { new int[] { delta } }, MainGame.menuData);
        }
        Ui.update(delta);
        Pointer.clear();
        MainGame.leftPressed = false;
        MainGame.rightPressed = false;
    }
    
    public static void paint(final Graphics graphics) {
        if (MainGame.screenState >= 200) {
            OverlayScreen.paintScreen(graphics);
        }
        else if (MainGame.screenState >= 100) {
            try {
                Engine.paint(graphics);
            }
            catch (Exception ex) {}
        }
        else {
            switch (MainGame.screenState) {
                case 2:
                case 3:
                case 5: {
                    Background.begin(graphics);
                    Background.paint(graphics);
                    graphics.setColor(16_777_215);
                    graphics.drawString("...", GameCore.halfScreenWidth, GameCore.screenHeight / 2, 17);
                    break;
                }
                case 9:
                case 10:
                case 11: {
                    GameCore.repaintRequested = true;
                    if (MainGame.currentImage != null) {
                        MainGame.currentImage.paint(graphics, MainGame.drawX, MainGame.drawY);
                    }
                    break;
                }
                case 12: {
                    GameCore.repaintRequested = true;
                    graphics.setColor(0);
                    MainGame.loadingImage.paint(graphics, MainGame.centerY, MainGame.startX);
                    break;
                }
                case 13: {
                    GameCore.repaintRequested = true;
                    graphics.setColor(0);
                    MainGame.loadingImage.paint(graphics, MainGame.centerY, MainGame.startX);
                    final int barHeight = (MainGame.loadingImage.getHeight() * MainGame.loadIndex << 2) / 1_000 / 10 / 3 + 1;
                    for (int i = 0; i < 10; ++i) {
                        final int width = MainGame.loadingImage.getWidth();
                        final int y = MainGame.drawY + MainGame.loadingImage.getHeight() * i / 10;
                        for (int j = 0; j < barHeight; ++j) {
                            graphics.drawLine(MainGame.drawX, y + j, MainGame.drawX + width, y + j);
                        }
                    }
                    break;
                }
                case 18:
                case 19:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 32:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 50:
                case 51: {
                    Background.paint(graphics);
                    if (MainGame.headerImage != null) {
                        MainGame.headerImage.paint(graphics, (GameCore.screenWidth >> 1) - (MainGame.headerImage.getWidth() >> 1), -2);
                    }
                    break;
                }
                case 33: {
                    if (!MainGame.menuStrings[0].equals(Resources.getString(570360223))) {
                        Background.paint(graphics);
                        break;
                    }
                    Background.paint(graphics);
                    break;
                }
                case 49: {
                    Background.paint(graphics);
                    if (--MainGame.dotCount < 0) {
                        MainGame.dotCount = 3;
                    }
                    Ui.currentFont.drawString(graphics, MainGame.currentText.substring(0, MainGame.currentText.length() - MainGame.dotCount), (GameCore.screenWidth >> 1) - (Ui.currentFont.stringWidth(MainGame.currentText) >> 1), GameCore.screenHeight >> 1);
                    break;
                }
                case 53: {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                    Ui.currentFont.drawString(graphics, Resources.getString(570360375), (GameCore.screenWidth >> 1) - (Ui.currentFont.stringWidth(MainGame.currentText) >> 1), GameCore.screenHeight >> 1);
                    break;
                }
                case 56:
                case 58: {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                    Background.paint(graphics);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        try {
            Ui.paint(graphics);
        }
        catch (Exception ex) {}
        if (MainGame.menuData != null) {
            MenuBuilder.process(0, 2, new Object[] { graphics }, MainGame.menuData);
        }
    }
    
    public static void pushState() {
        if (MainGame.stackTop + 1 < MainGame.maxStack) {
            MainGame.stack[MainGame.stackTop++] = (MainGame.screenState | ((int[]) MainGame.menuData[1])[3] << 16);
        }
    }
    
    private static void setSoundEnabled(final boolean vibration) {
        final boolean soundWasOn = Sound.soundEnabled;
        final boolean vibrationWasOn = Sound.vibrateEnabled;
        Sound.soundEnabled = ((!vibration && !soundWasOn) || (false & vibration & soundWasOn));
        Sound.vibrateEnabled = ((vibration && !vibrationWasOn) || (false & vibrationWasOn));
        if (vibration && !vibrationWasOn) {
            Sound.vibrate(800);
            return;
        }
        if (!vibration) {
            if (soundWasOn) {
                Sound.stopClip();
                return;
            }
            Sound.playClip(0, false);
            if (!GameCore.demoOwned && Engine.soundReady) {
                GameCore.pendingReturn = true;
            }
        }
    }
    
    public static void loadAssets() {
        Device.pause(20L);
        final int[] ints = Resources.readInts(621_084_929);
        final int[] ints2 = Resources.readInts(621_084_930);
        Engine.initLevels();
        MainGame.loadProgress = 0;
        Resources.load(ints);
        MainGame.loadProgress += 2;
        Resources.busy = true;
        MainGame.loadImages = new Picture[ints2.length];
        for (int i = 0; i < ints2.length; ++i) {
            MainGame.loadImages[i] = new Picture(Assets.loadBytes(ints2[i]));
            ++MainGame.loadProgress;
        }
        Engine.loadLevel();
        Resources.busy = false;
    }
    
    public static Object[] buildLabels(final int owner, final int mode, final Object[] args) {
        if (mode == 0) {
            final int labelSource = ((int[]) args[1])[2];
            final int[] ids = (int[]) args[0];
            final int length = ids.length;
            final String[] labels = new String[length];
            for (int i = 0; i < length; ++i) {
                String label = null;
                if (labelSource == -1) {
                    label = Resources.buttonLabels[i];
                }
                else if (labelSource == -5) {
                    if (i == 0) {
                        label = new StringBuffer().append(Resources.getString(570360284)).append(" ").append(Sound.soundEnabled ? Resources.getString(570360344) : Resources.getString(570360426)).toString();
                    }
                    else if (i == 1) {
                        label = new StringBuffer().append(Resources.getString(570360529)).append(" ").append(Sound.vibrateEnabled ? Resources.getString(570360344) : Resources.getString(570360426)).toString();
                    }
                }
                else if (labelSource == -8) {
                    label = new StringBuffer().append("").append(i + 1).toString();
                }
                if (label == null) {
                    final int id = ids[i];
                    label = (id >= 0) ? Resources.getString(id) : MainGame.menuStrings[-id];
                }
                labels[i] = label;
            }
            return labels;
        }
        if (mode == 1) {
            final Object softKeys = args[5];
            if (softKeys == null) {
                return null;
            }
            final int[] keyIds = (int[]) softKeys;
            final int leftId = keyIds[0];
            final int rightId = keyIds[1];
            final String leftLabel = (leftId >= 0) ? Resources.getString(leftId) : MainGame.menuStrings[-leftId];
            final String rightLabel = (rightId >= 0) ? Resources.getString(rightId) : MainGame.menuStrings[-rightId];
            return new String[] { leftLabel, rightLabel };
        }
        return null;
    }
    
    private static Object[] buildOptions(final int x, final int y) {
        return MenuBuilder.process(0, 1, new Object[] { new int[] { x, y, 0, 0, 240 } }, MainGame.menuData);
    }
    
    private static void showMenu(final int labelSource, final int selected) {
        int selection = selected;
        if (selected != 0 && selected != 1) {
            selection = 0;
        }
        final int pack = FlagPacker.pack(new boolean[] { true, !GameCore.noVibration, false, !Engine.inputLocked });
        MainGame.menuData = MenuBuilder.process(0, 0, new Object[] { new int[] { 570360284, 570360529, 570360289, 570360412 }, new int[] { pack, pack, -5, selection }, new int[] { 570360239, 32767 } }, null);
        buildOptions(GameCore.halfScreenWidth, GameCore.halfScreenHeight);
        Ui.show();
    }
    
    public static void loadMenuImages() {
        Resources.busy = true;
        if (MainGame.headerImage == null) {
            MainGame.headerImage = new Picture(Assets.loadBytes(570557070));
        }
        if (MainGame.imageA == null) {
            MainGame.imageA = new Picture(Assets.loadBytes(570556730));
        }
        if (MainGame.imageB == null) {
            MainGame.imageB = new Picture(Assets.loadBytes(570557013));
        }
        if (MainGame.imageC == null) {
            MainGame.imageC = new Picture(Assets.loadBytes(570556745));
        }
        if (MainGame.imageD == null) {
            MainGame.imageD = new Picture(Assets.loadBytes(570556810));
        }
        if (MainGame.animSprite == null) {
            try {
                MainGame.animSprite = new Animation(587268431, 570491367, 680, Tables.spriteData);
                MainGame.animSprite.setSequence(0, -1);
            }
            catch (Exception ex) {}
        }
        if (MainGame.imageE == null) {
            MainGame.imageE = new Picture(Assets.loadBytes(570556708));
        }
        if (MainGame.imageF == null) {
            MainGame.imageF = new Picture(Assets.loadBytes(570556723));
        }
        if (MainGame.imageG == null) {
            MainGame.imageG = new Picture(Assets.loadBytes(570556744));
        }
        if (MainGame.imageH == null) {
            MainGame.imageH = new Picture(Assets.loadBytes(570557131));
        }
        Resources.busy = false;
        GameCore.runGarbageCollection();
    }
    
    private static void playLevelMusic() {
        Sound.stopClip();
        final int state = Device.getState();
        if (Engine.difficulty == 0) {
            if (state == 1) {
                Sound.playClip(3, true);
            }
            else {
                Sound.playClip(4, true);
            }
        }
        else if (Engine.difficulty == 1) {
            if (state == 1) {
                Sound.playClip(5, true);
            }
            else {
                Sound.playClip(6, false);
            }
        }
        else if (Engine.difficulty == 2) {
            if (state == 1) {
                Sound.playClip(7, true);
            }
            else {
                Sound.playClip(8, false);
            }
        }
    }
    
    private static String buildUrl(final String phoneNumber) {
        String url;
        if (GameCore.useMrc) {
            url = new StringBuffer().append(GameCore.baseUrl).append("type=").append("mrc").append("&gid=").append(String.valueOf(GameCore.gameId)).toString();
        }
        else {
            url = new StringBuffer().append(GameCore.baseUrl).append("type=").append("non_mrc").append("&gid=").append(String.valueOf(GameCore.gameId)).toString();
        }
        if (phoneNumber != "") {
            url = new StringBuffer().append(url).append("&phNo=").append(phoneNumber).toString();
        }
        if (!GameCore.pendingAction.equals("push")) {
            url = new StringBuffer().append(url).append("&placeHolder=null").toString();
        }
        return url;
    }
    
    // the server answers '0' when the code is accepted and '1' when it is not; other answers are retried
    private static boolean fetchUrl(final String s) {
        HttpConnection httpConnection = null;
        InputStream inputStream = null;
        int attempts = 0;
        while (true) {
            try {
                try {
                    System.out.println(new StringBuffer().append("url call:").append(s).toString());
                    httpConnection = (HttpConnection)Connector.open(s);
                    httpConnection.setRequestMethod("GET");
                    httpConnection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
                    httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
                    httpConnection.setRequestProperty("Connection", "close");
                    final int responseCode;
                    if ((responseCode = httpConnection.getResponseCode()) != 200) {
                        System.out.println(new StringBuffer().append("responseCode: ").append(responseCode).toString());
                        if (++attempts > 2) {
                            System.out.println(new StringBuffer().append("failing with connection error:").append(httpConnection.getResponseCode()).toString());
                            return false;
                        }
                        continue;
                    }
                    inputStream = httpConnection.openInputStream();
                    final byte[] array = new byte[6];
                    inputStream.read(array);
                    switch (array[0]) {
                        case 48: {
                            return true;
                        }
                        case 49: {
                            return false;
                        }
                        default: {
                            if (++attempts > 2) {
                                System.out.println(new StringBuffer().append("failing with response error code:").append(array[0]).toString());
                                return false;
                            }
                            break;
                        }
                    }
                }
                catch (Exception ex) {
                    System.out.println(new StringBuffer().append("1. failing trycount ").append(attempts).append(" with exception:").toString());
                    ex.printStackTrace();
                    if (++attempts > 2) {
                        return false;
                    }
                }
            }
            finally {
                try {
                    if (httpConnection != null) {
                        httpConnection.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
                catch (Exception ex) {
                    return false;
                }
            }
        }
    }
    
    private static String codeText() {
        String string = "1 - (";
        try {
            for (int i = 0; i < 3; ++i) {
                string = new StringBuffer().append(string).append(String.valueOf(GameCore.codeChars[i])).toString();
            }
            string = new StringBuffer().append(string).append(") ").toString();
            for (int j = 3; j < 6; ++j) {
                string = new StringBuffer().append(string).append(String.valueOf(GameCore.codeChars[j])).toString();
            }
            string = new StringBuffer().append(string).append(" - ").toString();
            for (int k = 6; k < 10; ++k) {
                string = new StringBuffer().append(string).append(String.valueOf(GameCore.codeChars[k])).toString();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return string;
    }
    
    static {
        menuStrings = new String[7];
        MainGame.screenState = 2;
        MainGame.returnScreen = 1;
        MainGame.defaultNext = 1;
        MainGame.maxStack = 10;
        MainGame.stack = new int[10];
        MainGame.stackTop = 0;
        frameLock = new Object();
        stateLock = new Object();
        MainGame.exitRequested = false;
        MainGame.resetLevels = false;
        MainGame.keySequence = new int[] { 524288, 2048, 8192, 131072, 131072, 8192, 2048, 524288 };
        MainGame.keyIndex = 0;
        MainGame.allDone0 = false;
        MainGame.allDone2 = false;
        MainGame.allDone1 = false;
        MainGame.allCleared0 = false;
        MainGame.allCleared2 = false;
        MainGame.allCleared1 = false;
        MainGame.altReturn = false;
        MainGame.confirmMode = false;
        MainGame.dotCount = 0;
        MainGame.inputCursor = 0;
    }
}
