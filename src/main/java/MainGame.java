/*
 * Runs the menu and loading front end of a MIDlet game as a numbered screen state machine.
 * setState leaves the current screen, may rewrite the target, then builds the new screen's menu or
 * text through FrameStepper and ScrollMenu and sets soft-key flags. update runs once per tick,
 * turns taps and soft keys into a next screen and hands it to setState, while paint draws by
 * screen number. Screens 100 and up belong to GameEngine, and paint hands 200 and up to
 * ScreenPainter. pushState and setState(1) share a small stack of screen-plus-selection entries
 * for going back, while menuStrings, pendingScreen and returnScreen carry choices through the
 * two-answer screen 33.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MainGame
{
    private static String currentText;
    /**
     * Menu handle returned by FrameStepper.stepFrame mode 0. update and pushState read element 0
     * as the item ids and index 3 of element 1 as the current selection, so any screen that takes
     * the left key relies on it. When non-null it is stepped in update and drawn in paint on every
     * frame.
     */
    private static Object[] menuData;
    /**
     * Seven shared text slots. Slot 0 is the pending confirmation message, which screen 33 splits
     * at '|' into slots 1 and 2, and in confirm mode slots 5 and 6 carry the two answer labels.
     * Negative label ids resolve here in buildLabels, with id -n reading slot n.
     */
    public static final String[] menuStrings;
    /**
     * Item ids for level list 39, copied from whichever table screen 40 loaded. levelDone,
     * levelAvailable and levelCleared are indexed by the same selection, so they need at least as
     * many entries as this array.
     */
    public static int[] menuItems;
    public static int[] menuAux;
    public static boolean[] levelDone;
    public static boolean[] levelAvailable;
    public static boolean[] levelCleared;
    /**
     * Current screen number, 2 at start. Values under 100 are built and ticked here; from 100 on,
     * setState and update defer to GameEngine, and from 200 on paint defers to ScreenPainter.
     */
    public static int screenState;
    public static FontRenderer font;
    /**
     * Whether the last plain answer on screen 33 was the first answer item. Screens 7 and 8 copy
     * it into SoundManager.soundEnabled after the start-up question.
     */
    private static boolean soundState;
    /**
     * Screen reached when the first answer item is chosen on screen 33; returnScreen is reached on
     * any other answer. Leaving screen 33 resets them to 0 and 1.
     */
    private static int pendingScreen;
    private static int returnScreen;
    /**
     * Screen the right key leads to from message screen 56. It defaults to 1, which pops the back
     * stack.
     */
    public static int defaultNext;
    /**
     * Return screen given to the upgrade flow in cases 55 and 61 while altReturn is false. The
     * main menu sets it to 1 and screen 56 sets it to 37.
     */
    private static int defaultReturn;
    /**
     * Text for screen 56; each '~' becomes a line break when it is shown.
     */
    private static String pendingMessage;
    /**
     * Address carried into the upgrade flow. Screen 35 copies it to GameConfig.nextScreenName and
     * screen 58 substitutes it for "%0s".
     */
    private static String pendingName;
    /**
     * Back stack of packed entries, with the screen number in the low 16 bits and the menu
     * selection above. pushState stops adding once stackTop + 1 reaches maxStack, so at most 9 of
     * the 10 slots are used, and several screens set stackTop to 0 to drop the history.
     */
    private static int maxStack;
    private static int[] stack;
    private static int stackTop;
    public static final Object frameLock;
    /**
     * Lock that screen 49 holds while it checks and clears exitRequested.
     */
    public static final Object stateLock;
    /**
     * Polled by screen 49 under stateLock. When it is set, play starts at screen 100 and the flag
     * is cleared.
     */
    public static boolean exitRequested;
    /**
     * Id of the mode item last picked on screen 40. It is reused as the first soft-key label id of
     * level list 39.
     */
    private static int currentMenuKey;
    /**
     * Sum of tick deltas spent on game screens while KeyInput.pressedKeys is positive.
     */
    private static int elapsedTicks;
    private static int drawX;
    private static int drawY;
    private static int centeredY;
    /**
     * Reused counter. On screen 10 it counts splash frames shown, and on screen 13 it gathers
     * elapsed milliseconds that paint turns into the progress bar.
     */
    private static int loadIndex;
    private static int loadingX;
    private static int loadingY;
    /**
     * Loading artwork decoded on screen 5 and set to null on leaving screen 13.
     */
    private static Glyph loadingImage;
    /**
     * Image that the splash screens and screen 14 show now.
     */
    private static Glyph currentImage;
    /**
     * Image sequence. Screen 9 fills it with three widening crops of loadingImage, and loadAssets
     * later refills it with decoded images that screen 14 steps through with loadCursor before
     * clearing it.
     */
    private static Glyph[] loadImages;
    /**
     * Set once the key sequence on screen 40 is complete. From then on, picking a mode on screen
     * 40 makes every level available.
     */
    public static boolean resetLevels;
    /**
     * Eight key masks that must be held in order on screen 40 to set resetLevels; keyIndex counts
     * how many have matched so far.
     */
    private static int[] keySequence;
    private static int keyIndex;
    /**
     * Progress counter for loadAssets: 2 after the batch load, then one more per decoded image.
     */
    private static int loadProgress;
    private static int loadCursor;
    private static Glyph headerImage;
    public static Glyph panelTop;
    public static Glyph panelBottom;
    public static Glyph panelMiddle;
    public static AnimatedSprite animSprite;
    public static Glyph upArrow;
    public static Glyph downArrow;
    public static Glyph lockedIcon;
    public static Glyph clearedIcon;
    public static Glyph doneIcon;
    /**
     * Latched flags for level types 0, 2 and 1. allDone* is set once every levelDone entry of that
     * type is true, and allCleared* once every levelCleared entry is. When all three of one kind
     * are set, screen 42 moves on to 51 or 50.
     */
    public static boolean allDone0;
    public static boolean allDone2;
    public static boolean allDone1;
    public static boolean allCleared0;
    public static boolean allCleared2;
    public static boolean allCleared1;
    /**
     * Set when an answer on screen 33 resolves to screen 55. Cases 55 and 61 then return to screen
     * 37 instead of defaultReturn.
     */
    private static boolean altReturn;
    /**
     * While set, screen 33 shows the labels in menuStrings slots 5 and 6. The right key then leads
     * to 55, and a left-key answer leads into the push flow or number entry instead of
     * pendingScreen.
     */
    private static boolean confirmMode;
    /**
     * Soft-key presses for this tick, taken from key masks or from taps on the corner areas. Both
     * are cleared at the end of update.
     */
    public static boolean leftPressed;
    private static boolean rightPressed;
    /**
     * Count of trailing characters hidden on screen 49. paint steps it through 3, 2, 1, 0 and back
     * to 3.
     */
    private static int dotCount;
    /**
     * Slot in GameConfig.phoneDigits that the next typed digit goes to, kept within 0 to 9.
     */
    private static int inputCursor;
    
    /**
     * Switches to targetState in three passes: exit work for the screen being left, then a rewrite
     * of the target (back pops, redirects to confirmation 33 or to message screens), then the
     * build of the final screen with its soft-key flags before screenState is stored. For example,
     * setState(6) arms pendingScreen 7 and returnScreen 8 and shows 33 instead, so the answer
     * chooses between the two start-up screens.
     */
    public static void setState(int targetState) {
        GameConfig.runGarbageCollection();
        int restoredIndex = 0;
        // Leaving options screen 19 calls GameConfig.saveState. Leaving 33 wipes the message,
        // confirm mode and both destinations, so a later confirmation cannot inherit them.
        switch (MainGame.screenState) {
            case 19: {
                GameConfig.saveState();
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
        // Bit flags for KeyInput.updateLabels. Bit 0x2 is added further down whenever the back
        // stack is non-empty.
        int keyFlags = 0;
        switch (targetState) {
            case 1: {
                // a stack entry holds the screen in the low 16 bits and the menu selection above
                final int entry = MainGame.stack[--MainGame.stackTop];
                targetState = (entry & 0xFFFF);
                // restoredIndex becomes the initial selection of the restored menu. Example: the
                // entry 0x00020013 pops as screen 19 with item 2 selected.
                restoredIndex = entry >>> 16;
                break;
            }
            case 6: {
                MainGame.pendingScreen = 7;
                MainGame.returnScreen = 8;
                MainGame.menuStrings[0] = ResourceReader.readString(570360223);
                targetState = 33;
                break;
            }
            // Each entry into 14 shows the next image from loadImages and advances loadCursor.
            // When the list runs out, the images are released and the target becomes 17, which
            // update forwards to main menu 18. The stack is cleared so this sequence has no back
            // step.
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
            // Deletes save stores 0 to 5 except store 4, which case 48 writes the play counter to,
            // then asks for screen 1. The actual pop happens in the recursive call at the end of
            // this method.
            case 20: {
                for (int i = 0; i < 6; ++i) {
                    if (i != 4) {
                        SaveStore.deleteStore(i);
                    }
                }
                targetState = 1;
                break;
            }
            // Under feature flag 2, if reservedFlag2 is still clear (case 48 sets it after
            // counting a play), plays are configured and the counter has run down to zero or
            // below, the info screen is replaced by message 56, whose right key returns to 18.
            case 43: {
                if (GameConfig.featureFlags[2] && !GameConfig.reservedFlag2 && GameConfig.demoPlaysLeft != 0 && GameConfig.demoCounter <= 0) {
                    MainGame.pendingMessage = GameConfig.demoPlayExpText;
                    targetState = 56;
                    MainGame.defaultNext = 18;
                }
                break;
            }
            // Restarts looping clip 1 or 2, picked by ArraySearch.nextBinary, and shows main menu
            // 18. Case 52 does the same but leads to level list 39.
            case 46: {
                SoundManager.stopClip();
                if (ArraySearch.nextBinary() == 0) {
                    SoundManager.playClip(1, true);
                }
                else {
                    SoundManager.playClip(2, true);
                }
                targetState = 18;
                break;
            }
            // Resumes play as screen 102 with GameEngine.stageFailed set. Music restarts unless a
            // stop is requested on a device without looping, and the soft keys get flags 72 while
            // help is open and 24 otherwise. A tutorial dialog is reopened after stepping
            // dialogIndex back one, the same steps update uses to resume from pause menu 32.
            case 47: {
                GameEngine.stageFailed = true;
                GameEngine.scanIndex = 0;
                if (GameConfig.supportLooping || !GameConfig.stopRequested) {
                    playLevelMusic();
                }
                ScrollMenu.font = GameEngine.fontRenderer;
                GameEngine.exitRequested = false;
                if (GameEngine.helpOpen) {
                    KeyInput.updateLabels(72);
                }
                else {
                    KeyInput.updateLabels(24);
                }
                if (GameEngine.tutorialMode && GameEngine.dialogOpen) {
                    --GameEngine.dialogIndex;
                    GameEngine.openDialog();
                    ScrollMenu.boxed = true;
                }
                else {
                    if (GameEngine.menuOpen) {
                        GameEngine.menuOpen = false;
                    }
                    ScrollMenu.ready = false;
                }
                targetState = 102;
                break;
            }
            // Under feature flag 2, counts one play at most once while reservedFlag2 stays set.
            // The new counter goes to store 4, record 1 as a single byte, so only its low 8 bits
            // survive. It then starts BackgroundLoader on its own thread and waits on screen 49,
            // whose text paint animates.
            case 48: {
                if (!GameConfig.reservedFlag2 && GameConfig.featureFlags[2] && GameConfig.demoPlaysLeft > 0) {
                    GameConfig.demoCounter--;
                    SaveStore.writeRecord(4, 1, new byte[] { (byte) GameConfig.demoCounter });
                    GameConfig.reservedFlag2 = true;
                }
                ScrollMenu.ready = false;
                MainGame.currentText = ResourceReader.readString(570360375);
                if (SoundManager.soundEnabled) {
                    SoundManager.stopClip();
                }
                new Thread(new BackgroundLoader()).start();
                MainGame.stackTop = 0;
                targetState = 49;
                break;
            }
            case 52: {
                SoundManager.stopClip();
                if (ArraySearch.nextBinary() == 0) {
                    SoundManager.playClip(1, true);
                }
                else {
                    SoundManager.playClip(2, true);
                }
                targetState = 39;
                break;
            }
            // Chooses the upgrade path. With wapType "push" it shows confirmation 33, whose first
            // answer leads to 35, or goes straight to 35 when coming from 56; any other type shows
            // address screen 58. Feature flag 1 overrides both: from 56 it enters confirm mode
            // with an empty message, and otherwise it asks first with pendingScreen 61.
            case 55: {
                MainGame.confirmMode = false;
                if (!MainGame.altReturn) {
                    MainGame.returnScreen = MainGame.defaultReturn;
                }
                else {
                    MainGame.returnScreen = 37;
                }
                MainGame.pendingName = GameConfig.demoUrl;
                if ("push".equals(GameConfig.wapType)) {
                    MainGame.menuStrings[0] = GameConfig.demoUpgradePrompt;
                    MainGame.pendingScreen = 35;
                    targetState = 33;
                    if (MainGame.screenState == 56) {
                        targetState = 35;
                    }
                }
                else {
                    targetState = 58;
                }
                if (GameConfig.featureFlags[1]) {
                    MainGame.menuStrings[0] = GameConfig.demoUpgradePrompt;
                    MainGame.pendingScreen = 61;
                    targetState = 33;
                    ScrollMenu.boxed = false;
                    if (MainGame.screenState == 56) {
                        MainGame.confirmMode = true;
                        MainGame.pendingName = GameConfig.demoUrl;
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
            // Same push or non-push split as case 55, but for GameConfig.upsellUrl and without the
            // feature-flag-1 override.
            case 57: {
                MainGame.pendingName = GameConfig.upsellUrl;
                if ("push".equals(GameConfig.wapType)) {
                    MainGame.menuStrings[0] = ResourceReader.readString(570360451);
                    MainGame.pendingScreen = 35;
                    targetState = 33;
                    break;
                }
                targetState = 58;
                break;
            }
            // Enters confirm mode on 33 with an empty message and pendingScreen 35. The return
            // target is 37 when altReturn is set and defaultReturn otherwise.
            case 61: {
                MainGame.confirmMode = true;
                MainGame.pendingName = GameConfig.demoUrl;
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
        // Game screens clear the back stack and go to GameEngine.handleState. The soft-key update
        // and the visibility setting below apply only to front-end screens.
        if (targetState >= 100) {
            MainGame.stackTop = 0;
            GameEngine.handleState(targetState);
        }
        else {
            switch (targetState) {
                // Builds the three splash frames from loadingImage: crops 60 and 79 pixels wide,
                // then the whole image, all drawn at the centred position. Example: on a 240x320
                // screen with a 176x100 image, loadingX is 32 and loadingY is 110.
                case 9: {
                    ScrollMenu.ready = false;
                    final int height = MainGame.loadingImage.getHeight();
                    MainGame.loadImages = new Glyph[3];
                    MainGame.loadImages[0] = new Glyph(MainGame.loadingImage, 0, 0, 60, height);
                    MainGame.loadImages[1] = new Glyph(MainGame.loadingImage, 0, 0, 79, height);
                    MainGame.loadImages[2] = MainGame.loadingImage;
                    MainGame.loadIndex = 0;
                    MainGame.centeredY = (GameConfig.screenHeight - height) / 2;
                    MainGame.loadingX = (GameConfig.screenWidth - MainGame.loadingImage.getWidth()) / 2;
                    MainGame.loadingY = MainGame.centeredY;
                    break;
                }
                // Starts the default countdown. Each time update sees it fire, loadIndex moves on
                // to the next splash frame.
                case 10: {
                    MainGame.loadIndex = 0;
                    MainGame.drawX = MainGame.loadingX;
                    MainGame.drawY = MainGame.loadingY;
                    Countdown.startDefault();
                    break;
                }
                // Holds the full image for 800 ms; update also leaves early if any key is held.
                case 11: {
                    MainGame.currentImage = MainGame.loadingImage;
                    Countdown.start(1, 800);
                    break;
                }
                // Places the scroll text at x = halfScreenWidth and y = loadingY + image height +
                // one font height + 10, then starts the game thread. update stays on 12 until
                // GameConfig.threads[0] is null.
                case 12: {
                    ScrollMenu.showPlain();
                    GameConfig.needsRedraw = true;
                    ScrollMenu.setLayout(GameConfig.halfScreenWidth, MainGame.loadingY + MainGame.loadingImage.getHeight() + MainGame.font.getHeight() + 10, MainGame.loadingImage.getWidth(), 10, 16);
                    GameConfig.startGameThread();
                    break;
                }
                // Resets loadIndex so the progress bar in paint starts thin, arms a 1000 ms
                // countdown and restarts clip 1 or 2.
                case 13: {
                    MainGame.loadIndex = 0;
                    ScrollMenu.ready = false;
                    Countdown.start(1, 1_000);
                    SoundManager.stopClip();
                    if (ArraySearch.nextBinary() == 0) {
                        SoundManager.playClip(1, true);
                        break;
                    }
                    SoundManager.playClip(2, true);
                    break;
                }
                // Hands the image chosen in the first pass to ScrollMenu. Once the sequence has
                // ended, the first pass has already redirected to 17, so nothing is set here.
                case 14: {
                    if (MainGame.currentImage != null) {
                        ScrollMenu.setDrawable(MainGame.currentImage);
                        ScrollMenu.setLayout(0, 0, 0, 0, 5);
                    }
                    break;
                }
                // Main menu. Items -3 and -4 take their labels from menuStrings slots 3 and 4
                // through buildLabels, and under feature flag 2 the second item and the first
                // soft-key label change. The packed mask enables item 0 only under feature flag 2
                // and item 2 only under feature flag 0. The previous selection is restored and the
                // back stack is cleared.
                case 18: {
                    GameEngine.restart();
                    int titleId = 570360096;
                    int[] action = { 32767, 32767 };
                    if (GameConfig.featureFlags[2]) {
                        titleId = 570360471;
                        action = new int[] { 570360187, 32767 };
                    }
                    // BitMasks.pack gets one boolean per item. In the second array passed to
                    // stepFrame, index 2 is the label source that buildLabels reads (-2 here,
                    // which falls through to plain ids) and index 3 is the initial selection. The
                    // third array holds the soft-key label ids.
                    final int pack = BitMasks.pack(new boolean[] { GameConfig.featureFlags[2], true, GameConfig.featureFlags[0], true, true, true, true });
                    MainGame.menuData = FrameStepper.stepFrame(0, 0, new Object[] { new int[] { -3, titleId, -4, 570360239, 570360099, 570360332, 570360184 }, new int[] { pack, pack, -2, restoredIndex }, new int[] { 570360273, 32767 } }, null);
                    buildOptions(GameConfig.halfScreenWidth, GameConfig.halfScreenHeight);
                    ScrollMenu.advanceCursor();
                    MainGame.pendingName = null;
                    keyFlags = 3;
                    MainGame.stackTop = 0;
                    break;
                }
                // Options menu. showMenu uses label source -5, so the first two items show the
                // current sound and vibration states.
                case 19: {
                    showMenu(-5, restoredIndex);
                    keyFlags = 4;
                    break;
                }
                // Help menu. update maps its six items, in order, to text screens 22, 23, 29, 26,
                // 28 and 27.
                case 21: {
                    final int pack = BitMasks.pack(new boolean[] { true, true, true, true, true, true });
                    MainGame.menuData = FrameStepper.stepFrame(0, 0, new Object[] { new int[] { 570360290, 570360499, 570360302, 570360245, 570360524, 570360454 }, new int[] { pack, pack, -3, restoredIndex }, new int[] { 570360099, 32767 } }, null);
                    buildOptions(GameConfig.halfScreenWidth, GameConfig.halfScreenHeight);
                    ScrollMenu.advanceCursor();
                    keyFlags = 1;
                    break;
                }
                // Text screens 22 to 30 each give ScrollMenu.setText a body and a title, then
                // share one layout below the header image.
                case 22: {
                    ScrollMenu.setText(ResourceReader.readString(570360192), ResourceReader.readString(570360259));
                    ScrollMenu.setLayout(5, GameConfig.halfScreenHeight + 55, GameConfig.halfScreenWidth, GameConfig.halfScreenHeight - 60, 97);
                    break;
                }
                // Returns at once, so only the inner call for 24 sets screenState and the soft
                // keys.
                case 23: {
                    setState(24);
                    return;
                }
                case 24: {
                    // KeyInput.alternateKeyMap selects which string opens the body text.
                    if (!KeyInput.alternateKeyMap) {
                        ScrollMenu.setText(new StringBuffer().append(ResourceReader.readString(570360195)).append("\n\n").append(ResourceReader.readString(570360327)).toString(), ResourceReader.readString(570360229));
                    }
                    else {
                        ScrollMenu.setText(new StringBuffer().append(ResourceReader.readString(0)).append("\n\n").append(ResourceReader.readString(570360327)).toString(), ResourceReader.readString(570360229));
                    }
                    ScrollMenu.setLayout(5, GameConfig.halfScreenHeight + 55, GameConfig.halfScreenWidth, GameConfig.halfScreenHeight - 60, 97);
                    break;
                }
                case 26: {
                    ScrollMenu.setText(ResourceReader.readString(570360142), ResourceReader.readString(570360208));
                    ScrollMenu.setLayout(5, GameConfig.halfScreenHeight + 55, GameConfig.halfScreenWidth, GameConfig.halfScreenHeight - 60, 97);
                    break;
                }
                case 27: {
                    ScrollMenu.setText(ResourceReader.readString(570360204), ResourceReader.readString(570360521));
                    ScrollMenu.setLayout(5, GameConfig.halfScreenHeight + 55, GameConfig.halfScreenWidth, GameConfig.halfScreenHeight - 60, 97);
                    break;
                }
                case 28: {
                    ScrollMenu.setText(ResourceReader.readString(570360117), ResourceReader.readString(570360469));
                    ScrollMenu.setLayout(5, GameConfig.halfScreenHeight + 55, GameConfig.halfScreenWidth, GameConfig.halfScreenHeight - 60, 97);
                    break;
                }
                case 29: {
                    ScrollMenu.setText(new StringBuffer().append(ResourceReader.readString(570360292)).append(ResourceReader.readString(570360220)).append("\n\n").append(ResourceReader.readString(570360171)).append("\n\n").append(ResourceReader.readString(570360383)).append("\n\n").append(ResourceReader.readString(570360086)).toString(), ResourceReader.readString(570360428));
                    ScrollMenu.setLayout(5, GameConfig.halfScreenHeight + 55, GameConfig.halfScreenWidth, GameConfig.halfScreenHeight - 60, 97);
                    break;
                }
                // Fills the about template's placeholders with the title,
                // GameConfig.midletVersion, three more strings and a name tag, then appends one
                // more text.
                case 30: {
                    final String about = StringUtils.formatArgs(ResourceReader.readString(570360484), new String[] { "Lemmings Tribes", GameConfig.midletVersion, ResourceReader.readString(570360379), ResourceReader.readString(570360439), ResourceReader.readString(570360233), "$Name: LEMTRIBE_20090204-1110_J $" });
                    ScrollMenu.setText(new StringBuffer().append(about).append(ResourceReader.readString(570360456)).toString(), ResourceReader.readString(570360332));
                    ScrollMenu.setLayout(6, GameConfig.halfScreenHeight + 55, GameConfig.halfScreenWidth, GameConfig.halfScreenHeight - 60, 97);
                    break;
                }
                // Clears the history and the pending key action; update then stops the clip and
                // starts the game at 100.
                case 31: {
                    MainGame.stackTop = 0;
                    KeyInput.pendingAction = 0;
                    break;
                }
                // Pause menu. The third item is disabled when the stage has failed, the in-game
                // menu is open or no actor has spawned yet.
                case 32: {
                    SoundManager.stopClip();
                    int pack = BitMasks.pack(new boolean[] { true, true, true, true, true, true });
                    if (GameEngine.stageFailed || GameEngine.menuOpen || GameEngine.spawnedCount == 0) {
                        pack = BitMasks.pack(new boolean[] { true, true, false, true, true, true });
                    }
                    MainGame.menuData = FrameStepper.stepFrame(0, 0, new Object[] { new int[] { 570360493, 570360356, 570360475, 570360239, 570360099, 570360273 }, new int[] { pack, pack, -3, restoredIndex }, new int[] { 570360252, 32767 } }, null);
                    buildOptions(GameConfig.halfScreenWidth, GameConfig.halfScreenHeight);
                    ScrollMenu.advanceCursor();
                    keyFlags = 1;
                    break;
                }
                // Two-answer confirmation. The message in slot 0 is split at its first '|', so
                // "A|B" puts "A" in slot 1 and "B" in slot 2, and a message without '|' leaves
                // slot 2 null. Label ids -1, -2, -5 and -6 resolve to those slots through the id
                // -n to slot n rule of buildLabels. The second answer is preselected.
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
                        MainGame.menuStrings[6] = GameConfig.apSubscribe;
                        MainGame.menuStrings[5] = GameConfig.apUnlimited;
                        yesId = -6;
                        noId = -5;
                    }
                    MainGame.menuData = FrameStepper.stepFrame(0, 0, new Object[] { new int[] { yesId, noId }, new int[] { 3, 3, -6, restoredIndex }, new int[] { -1, -2 } }, null);
                    buildOptions(GameConfig.halfScreenWidth, GameConfig.halfScreenHeight);
                    ScrollMenu.selected = 1;
                    keyFlags = 1;
                    break;
                }
                // Hides the menu and drops the history. update moves 35 on to 37 after passing
                // pendingName to GameConfig.nextScreenName.
                case 35:
                case 37: {
                    ScrollMenu.ready = false;
                    MainGame.stackTop = 0;
                    break;
                }
                // Level list for the loaded mode. Every item is enabled, label source -8 numbers
                // the items from 1, and the mode item id from screen 40 becomes the first soft-key
                // label.
                case 39: {
                    final String text = MainGame.menuStrings[0];
                    if (text != null) {
                        text.indexOf('|');
                    }
                    final boolean[] enabled = new boolean[MainGame.menuItems.length];
                    for (int i = 0; i < enabled.length; ++i) {
                        enabled[i] = true;
                    }
                    final int pack = BitMasks.pack(enabled);
                    MainGame.menuData = FrameStepper.stepFrame(0, 0, new Object[] { MainGame.menuItems, new int[] { pack, pack, -8, restoredIndex }, new int[] { MainGame.currentMenuKey, 32767 } }, null);
                    ScrollMenu.setLayout(GameConfig.halfScreenWidth, GameConfig.halfScreenHeight + 55, 0, GameConfig.halfScreenHeight - 60, 112);
                    // preselect the first available level not finished yet
                    for (int i = 0; i < enabled.length; ++i) {
                        if (MainGame.levelAvailable[i] && !MainGame.levelDone[i]) {
                            ScrollMenu.selected = i;
                            break;
                        }
                    }
                    // When no level is both available and unfinished, the selection ScrollMenu
                    // already had is kept.
                    ScrollMenu.moveSelection(ScrollMenu.selected);
                    keyFlags = 1;
                    break;
                }
                // Mode menu. The first item, which update treats as the tutorial table, is
                // disabled under feature flag 2.
                case 40: {
                    final int pack = BitMasks.pack(new boolean[] { !GameConfig.featureFlags[2], true, true, true });
                    MainGame.menuData = FrameStepper.stepFrame(0, 0, new Object[] { new int[] { 570360358, 570360245, 570360454, 570360524 }, new int[] { pack, pack, -7, restoredIndex }, new int[] { 570360243, 32767 } }, null);
                    buildOptions(GameConfig.halfScreenWidth, GameConfig.halfScreenHeight);
                    ScrollMenu.advanceCursor();
                    keyFlags = 1;
                    break;
                }
                // Result screen after a level, with three outcomes: time ran out short of
                // GameEngine.levelNumber exits, enough exits were reached, or too few exits with
                // time left. On success the mission is marked done, and on its first success the
                // first locked level is unlocked and named 1-based unless feature flag 2 is set.
                // The mission is marked cleared when exits also reach stageParam, and flags are
                // saved outside the tutorial.
                case 42: {
                    String title = "";
                    String unlockText = "";
                    if (GameEngine.timeLeft == 0 && GameEngine.exitCount < GameEngine.levelNumber) {
                        ResourceReader.noCache = true;
                        title = ResourceReader.readString(570360158);
                        unlockText = ResourceReader.readString(570360314);
                        ResourceReader.noCache = false;
                    }
                    else if (GameEngine.exitCount >= GameEngine.levelNumber) {
                        ResourceReader.noCache = true;
                        title = ResourceReader.readString(570360400);
                        if (!MainGame.levelDone[GameEngine.missionIndex]) {
                            MainGame.levelDone[GameEngine.missionIndex] = true;
                            // Only the first locked level is considered per success. Under feature
                            // flag 2 the loop still stops there but unlocks nothing.
                            for (int i = 0; i < MainGame.levelDone.length; ++i) {
                                if (!MainGame.levelAvailable[i]) {
                                    if (!GameConfig.featureFlags[2]) {
                                        MainGame.levelAvailable[i] = true;
                                    }
                                    if (!GameConfig.featureFlags[2]) {
                                        unlockText = new StringBuffer().append(ResourceReader.readString(570360433)).append(" ").append(i + 1).append(" ").append(ResourceReader.readString(570360215)).toString();
                                    }
                                    break;
                                }
                            }
                            ResourceReader.noCache = false;
                        }
                        // Example: with levelNumber 10, stageParam 15 and 12 exits, the mission is
                        // marked done but not cleared.
                        if (GameEngine.exitCount >= GameEngine.stageParam) {
                            MainGame.levelCleared[GameEngine.missionIndex] = true;
                        }
                        if (!GameEngine.tutorialMode) {
                            GameConfig.saveLevelFlags(GameEngine.levelType);
                        }
                    }
                    else if (GameEngine.exitCount < GameEngine.levelNumber) {
                        ResourceReader.noCache = true;
                        title = ResourceReader.readString(570360519);
                        unlockText = ResourceReader.readString(570360314);
                        ResourceReader.noCache = false;
                    }
                    // Both summary lines are read with ResourceReader.noCache raised, the same
                    // bracket used around other one-off reads in this class.
                    ResourceReader.noCache = true;
                    final String collectedText = new StringBuffer().append(ResourceReader.readString(570360090)).append(" ").append(GameEngine.exitCount).append(" ").toString();
                    final String scoreText = new StringBuffer().append(ResourceReader.readString(570360156)).append(" ").append(GameEngine.actorSlots).toString();
                    ResourceReader.noCache = false;
                    ScrollMenu.setText(new StringBuffer().append(collectedText).append("\n\n").append(scoreText).append("\n\n").append(unlockText).toString(), title);
                    ScrollMenu.setLayout(5, GameConfig.halfScreenHeight + 55, GameConfig.halfScreenWidth, GameConfig.halfScreenHeight - 60, 97);
                    keyFlags = 1;
                    MainGame.stackTop = 0;
                    break;
                }
                // The demo info template has '~' turned into line breaks, then gets the remaining
                // counter and GameConfig.demoTimeLimit in whole seconds, so 90000 ms shows as 90.
                case 43: {
                    final String[] args = { String.valueOf(GameConfig.demoCounter), String.valueOf(GameConfig.demoTimeLimit / 1_000) };
                    final String info = StringUtils.formatArgs(StringUtils.replaceAll(GameConfig.demoInfoText, "~", "\n"), args);
                    ScrollMenu.setText(info, " ");
                    ScrollMenu.setLayout(5, GameConfig.halfScreenHeight + 55, GameConfig.halfScreenWidth, GameConfig.halfScreenHeight - 60, 97);
                    keyFlags = 1;
                    // Setting stackTop to 1 forces soft-key bit 0x2 although nothing was pushed.
                    // update handles the right key on 44 before its stack check, by ending the
                    // MIDlet.
                    break;
                }
                case 44: {
                    ScrollMenu.setText(GameConfig.demoString3, GameConfig.demoString2);
                    ScrollMenu.setLayout(5, GameConfig.halfScreenHeight + 55, GameConfig.halfScreenWidth, GameConfig.halfScreenHeight - 60, 97);
                    MainGame.stackTop = 1;
                    keyFlags = 1;
                    break;
                }
                case 50: {
                    ScrollMenu.setText(ResourceReader.readString(570360421), ResourceReader.readString(570360128));
                    ScrollMenu.setLayout(6, GameConfig.halfScreenHeight + 55, GameConfig.halfScreenWidth, GameConfig.halfScreenHeight - 60, 97);
                    keyFlags = 1;
                    MainGame.stackTop = 0;
                    break;
                }
                case 51: {
                    ScrollMenu.setText(ResourceReader.readString(570360275), ResourceReader.readString(570360128));
                    ScrollMenu.setLayout(6, GameConfig.halfScreenHeight + 55, GameConfig.halfScreenWidth, GameConfig.halfScreenHeight - 60, 97);
                    keyFlags = 1;
                    MainGame.stackTop = 0;
                    break;
                }
                case 53: {
                    keyFlags = 0;
                    MainGame.stackTop = 0;
                    break;
                }
                // Upgrade address text with '|' turned into line breaks and demoUrl substituted.
                // Flags 257 are bit 0x100 plus bit 1.
                case 55: {
                    MainGame.confirmMode = false;
                    final String message = StringUtils.replaceAll(GameConfig.demoUpgradeUrlText, "|", "\n");
                    ScrollMenu.setText(StringUtils.formatArgs(message, new String[] { GameConfig.demoUrl }), null);
                    ScrollMenu.setLayout(GameConfig.halfScreenWidth, GameConfig.halfScreenHeight, 0, 0, 240);
                    MainGame.stackTop = 0;
                    keyFlags = 257;
                    break;
                }
                case 56: {
                    // pendingMessage is set by whichever path switches here, before the switch.
                    final String message = StringUtils.replaceAll(MainGame.pendingMessage, "~", "\n");
                    ScrollMenu.setText(message, " ");
                    ScrollMenu.setLayout(5, GameConfig.halfScreenHeight + 55, GameConfig.halfScreenWidth, GameConfig.halfScreenHeight - 60, 97);
                    MainGame.stackTop = 0;
                    keyFlags = 257;
                    break;
                }
                // Address screen: '|' becomes a line break and "%0s" is replaced with pendingName.
                case 58: {
                    final String message = StringUtils.replaceAll(ResourceReader.readString(570360533), "|", "\n");
                    ScrollMenu.setText(StringUtils.replaceAll(message, "%0s", MainGame.pendingName), " ");
                    ScrollMenu.setLayout(GameConfig.halfScreenWidth, GameConfig.halfScreenHeight, 0, 0, 240);
                    break;
                }
                case 59: {
                    ScrollMenu.setText(GameConfig.demoUnavailableText, null);
                    ScrollMenu.setLayout(GameConfig.halfScreenWidth, GameConfig.halfScreenHeight, 0, 0, 240);
                    break;
                }
                // Turns off KeyInput.alternateKeyMap, which number entry 62 turns on, and sets
                // stackTop to 1 so bit 0x2 is set.
                case 61: {
                    KeyInput.alternateKeyMap = false;
                    final String message = StringUtils.replaceAll(GameConfig.demoUpgradeUrlText, "|", "\n");
                    ScrollMenu.setText(StringUtils.formatArgs(message, new String[] { GameConfig.demoUrl }), " ");
                    ScrollMenu.setLayout(GameConfig.halfScreenWidth, GameConfig.halfScreenHeight, 0, 0, 240);
                    MainGame.stackTop = 1;
                    keyFlags = 257;
                    break;
                }
                // Number entry screen. The text from codeText shows the ten digit slots, and
                // update re-enters 62 every tick so the text follows each key.
                case 62: {
                    KeyInput.alternateKeyMap = true;
                    final String message = StringUtils.replaceAll(GameConfig.apPhoneNumberText, "|", "\n");
                    final String price = StringUtils.formatArgs(message, new String[] { GameConfig.demoUrl });
                    ScrollMenu.setText(new StringBuffer().append(price).append("\n\n").append(codeText()).toString(), " ");
                    ScrollMenu.setLayout(GameConfig.halfScreenWidth, GameConfig.halfScreenHeight, 0, 0, 240);
                    keyFlags = 3;
                    break;
                }
                // Shows the result of the last fetchUrl call, which update stores in
                // GameConfig.exitFlag_unused on screen 62.
                case 63: {
                    GameConfig.needsRedraw = true;
                    ScrollMenu.visible = true;
                    String message = GameConfig.apPhoneNumberFail;
                    if (GameConfig.exitFlag_unused) {
                        message = GameConfig.apPhoneNumberSucceed;
                    }
                    ScrollMenu.setText(message, " ");
                    ScrollMenu.setLayout(GameConfig.halfScreenWidth, GameConfig.halfScreenHeight, 0, 0, 240);
                    MainGame.stackTop = 0;
                    keyFlags = 1;
                    break;
                }
                case 64: {
                    final String help = GameConfig.apPhoneNumberError;
                    ScrollMenu.setText(help, " ");
                    ScrollMenu.setLayout(GameConfig.halfScreenWidth, GameConfig.halfScreenHeight, 0, 0, 240);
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
            KeyInput.updateLabels(keyFlags);
            ScrollMenu.visible = true;
        }
        // A target of 1 can still be here only when a first-pass case set it after the pop step,
        // as case 20 does, so a second call performs the pop. Example: a stack top of 0x00030013
        // after erasing returns to screen 19 with item 3 selected.
        if (targetState == 1) {
            setState(targetState);
            return;
        }
        MainGame.screenState = targetState;
    }
    
    /**
     * Runs one tick. Game screens count demo time and delegate to GameEngine.updateState.
     * Front-end screens turn taps into soft-key presses, then handle the right key, then the left
     * key (selection and confirmation answers), then per-screen timed work. The single chosen next
     * screen, where 0 means stay, goes to setState, after which the menu animation and ScrollMenu
     * input are stepped and the press flags cleared.
     */
    public static void update(final int delta) {
        final boolean anyKey = KeyInput.heldKeys != 0;
        final int phase = ScrollMenu.mode;
        MainGame.rightPressed = KeyInput.isHeld(8_388_608);
        MainGame.leftPressed = KeyInput.isHeld(16_777_216);
        int next = 0;
        MainGame.drawX = MainGame.loadingX;
        MainGame.drawY = MainGame.loadingY;
        if (MainGame.screenState >= 100) {
            if (KeyInput.pressedKeys > 0) {
                MainGame.elapsedTicks += delta;
            }
            // Under feature flag 2, play time accumulates across levels. Once a positive limit is
            // passed (60001 ms against 60000), message 56 takes over with its right key leading to
            // 37, and GameEngine.updateState is skipped for this tick.
            if (GameConfig.featureFlags[2]) {
                GameConfig.demoGameLimit_unused += delta;
                if (GameConfig.demoTimeLimit > 0 && GameConfig.demoGameLimit_unused > GameConfig.demoTimeLimit) {
                    MainGame.pendingMessage = GameConfig.demoTimeExpPrompt;
                    ScrollMenu.boxed = false;
                    next = 56;
                    MainGame.defaultNext = 37;
                }
            }
            if (next != 56) {
                next = GameEngine.updateState(delta);
            }
            // A coordinate of -1 means no pointer event this tick. Clip coordinates move the
            // in-game pointer, and scroll coordinates press the current action unless an exit is
            // pending.
            if (ScrollState.clipX != -1) {
                GameEngine.setPointer(ScrollState.clipX, ScrollState.clipY);
            }
            if (ScrollState.scrollX != -1 && !GameEngine.exitRequested) {
                GameEngine.pressAction();
            }
        }
        else {
            if (MainGame.animSprite != null) {
                MainGame.animSprite.advance(delta);
            }
            // Taps go to ScrollMenu first and are then tested against the soft-key areas. A tap
            // anywhere on 14 re-enters it to show the next image.
            if (ScrollState.scrollX != -1) {
                ScrollMenu.handlePointer(ScrollState.scrollX, ScrollState.scrollY);
            }
            if (ScrollState.scrollX != -1) {
                if (MainGame.screenState == 14) {
                    next = 14;
                }
                // Screens 43 and 44 size their tap areas to the soft-key strings drawn in the
                // bottom corners. Other screens use 15x16 boxes; on a 240x320 screen the right box
                // starts at x 225, y 304.
                if (MainGame.screenState == 43) {
                    if (GameEngine.isInside(ScrollState.scrollX, ScrollState.scrollY, 0, GameConfig.screenHeight - ScrollMenu.font.getHeight(), ScrollMenu.font.stringWidth(GameConfig.demoString7), ScrollMenu.font.getHeight())) {
                        MainGame.leftPressed = true;
                    }
                    else if (GameEngine.isInside(ScrollState.scrollX, ScrollState.scrollY, GameConfig.screenWidth - ScrollMenu.font.stringWidth(GameConfig.demoString5), GameConfig.screenHeight - ScrollMenu.font.getHeight(), ScrollMenu.font.stringWidth(GameConfig.demoString5), ScrollMenu.font.getHeight())) {
                        MainGame.rightPressed = true;
                    }
                }
                else if (MainGame.screenState == 44) {
                    if (GameEngine.isInside(ScrollState.scrollX, ScrollState.scrollY, 0, GameConfig.screenHeight - ScrollMenu.font.getHeight(), ScrollMenu.font.stringWidth(GameConfig.demoString4), ScrollMenu.font.getHeight())) {
                        MainGame.leftPressed = true;
                    }
                    else if (GameEngine.isInside(ScrollState.scrollX, ScrollState.scrollY, GameConfig.screenWidth - ScrollMenu.font.stringWidth(GameConfig.demoString6), GameConfig.screenHeight - ScrollMenu.font.getHeight(), ScrollMenu.font.stringWidth(GameConfig.demoString6), ScrollMenu.font.getHeight())) {
                        MainGame.rightPressed = true;
                    }
                }
                else if (GameEngine.isInside(ScrollState.scrollX, ScrollState.scrollY, 0, GameConfig.screenHeight - 16, 15, 16)) {
                    MainGame.leftPressed = true;
                }
                else if (GameEngine.isInside(ScrollState.scrollX, ScrollState.scrollY, GameConfig.screenWidth - 15, GameConfig.screenHeight - 16, 15, 16)) {
                    MainGame.rightPressed = true;
                }
            }
            // Right key. Confirm mode on 33 and the listed screens are handled first. Any other
            // screen goes back while the stack holds entries, and 18 asks to quit or 56 follows
            // defaultNext only when the stack is empty.
            if (MainGame.rightPressed) {
                if (MainGame.screenState == 33 && MainGame.confirmMode) {
                    MainGame.confirmMode = false;
                    next = 55;
                }
                else if (MainGame.screenState == 44) {
                    // Ends the MIDlet after clearing GameConfig.gameThread.
                    GameConfig.gameThread = null;
                    ((MIDlet)GameConfig.midlet).notifyDestroyed();
                }
                else if (MainGame.screenState == 62) {
                    next = 61;
                }
                else if (MainGame.screenState == 43) {
                    next = 18;
                }
                else if (MainGame.screenState == 39) {
                    // Going back from the level list leads to mode menu 40, and the stack is
                    // trimmed only while more than one entry remains.
                    next = 40;
                    if (MainGame.stackTop > 1) {
                        --MainGame.stackTop;
                    }
                }
                else if (MainGame.screenState == 19) {
                    // With actors in play, back returns to pause menu 32 and discards the entry
                    // pushed when the options opened. Otherwise it goes to main menu 18 with clip
                    // 1 or 2.
                    if (GameEngine.actorSlots != 0) {
                        next = 32;
                        --MainGame.stackTop;
                    }
                    else {
                        next = 18;
                        SoundManager.stopClip();
                        if (ArraySearch.nextBinary() == 0) {
                            SoundManager.playClip(1, true);
                        }
                        else {
                            SoundManager.playClip(2, true);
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
                    // Resuming from pause restarts the music when looping is supported, when no
                    // stop is requested, or when toggleSoundOrVibration flagged level music as
                    // pending while loaded. Both pending flags are then cleared.
                    if (GameConfig.supportLooping || !GameConfig.stopRequested || (!GameConfig.supportLooping && GameConfig.levelMusicPending && GameEngine.loaded)) {
                        playLevelMusic();
                        GameConfig.levelMusicPending = false;
                        GameConfig.stopRequested = false;
                    }
                    GameEngine.exitRequested = false;
                    if (!GameEngine.helpOpen && !GameEngine.scrollingMap) {
                        KeyInput.updateLabels(24);
                    }
                    else {
                        KeyInput.updateLabels(72);
                    }
                    ScrollMenu.font = GameEngine.fontRenderer;
                    if (GameEngine.tutorialMode && GameEngine.dialogOpen) {
                        --GameEngine.dialogIndex;
                        GameEngine.openDialog();
                        ScrollMenu.boxed = true;
                    }
                    else {
                        if (GameEngine.menuOpen) {
                            GameEngine.menuOpen = false;
                        }
                        ScrollMenu.ready = false;
                    }
                    next = 102;
                }
                else if (MainGame.stackTop > 0) {
                    next = 1;
                }
                else if (MainGame.screenState == 18) {
                    MainGame.confirmMode = false;
                    MainGame.menuStrings[0] = ResourceReader.readString(570360427);
                    if (GameConfig.featureFlags[2]) {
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
            // The left key reads the selection and its item id from menuData before dispatching on
            // the screen.
            if (MainGame.leftPressed) {
                final int choice = ((int[]) MainGame.menuData[1])[3];
                final int itemId = ((int[]) MainGame.menuData[0])[choice];
                switch (MainGame.screenState) {
                    // Main menu ids are matched in order. -4 opens the upsell flow and, under
                    // feature flag 2, -3 opens the upgrade flow. Any unmatched item, including the
                    // last entry, asks to quit just as the right key does.
                    case 18: {
                        if (itemId == 570360096) {
                            next = 40;
                            break;
                        }
                        if (itemId == 570360350) {
                            GameCanvas.openPlatformUrl(GameConfig.midlet, GameConfig.demoUrl);
                            break;
                        }
                        if (itemId == 570360126) {
                            GameCanvas.openPlatformUrl(GameConfig.midlet, GameConfig.upsellUrl);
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
                        if (GameConfig.featureFlags[2] && itemId == -3) {
                            MainGame.defaultReturn = 1;
                            next = 55;
                            break;
                        }
                        MainGame.menuStrings[0] = ResourceReader.readString(570360427);
                        if (GameConfig.featureFlags[2]) {
                            MainGame.pendingScreen = 55;
                        }
                        else {
                            MainGame.pendingScreen = 37;
                        }
                        next = 33;
                        break;
                    }
                    // Options. The fourth item confirms through 33 into screen 20, which erases
                    // the stores. The sound and vibration items toggle and rebuild the menu on the
                    // same item so their labels refresh.
                    case 19: {
                        if (itemId == 570360160) {
                            MainGame.menuStrings[0] = ResourceReader.readString(570360160);
                            MainGame.pendingScreen = 20;
                            next = 39;
                            break;
                        }
                        if (itemId == 570360412) {
                            MainGame.menuStrings[0] = ResourceReader.readString(570360304);
                            MainGame.pendingScreen = 20;
                            next = 33;
                            break;
                        }
                        if (itemId == 570360284) {
                            toggleSoundOrVibration(false);
                        }
                        if (itemId == 570360529) {
                            toggleSoundOrVibration(true);
                            SoundManager.stopClip();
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
                    // Pause menu. One item asks through 33 before going to 47 and another before
                    // going to 46. The map item flips GameEngine.scrollingMap and resumes, and an
                    // unmatched item resumes as the right key does. KeyInput.releaseKey(-1) runs
                    // after any choice.
                    case 32: {
                        if (itemId == 570360099) {
                            next = 21;
                        }
                        else if (itemId == 570360239) {
                            next = 19;
                        }
                        else if (itemId == 570360475) {
                            MainGame.menuStrings[0] = ResourceReader.readString(570360452);
                            MainGame.pendingScreen = 47;
                            next = 33;
                        }
                        else if (itemId == 570360356) {
                            if (GameEngine.scrollingMap) {
                                GameEngine.scrollingMap = false;
                            }
                            else {
                                GameEngine.scrollingMap = true;
                            }
                            ScrollMenu.font = GameEngine.fontRenderer;
                            if (GameConfig.supportLooping || !GameConfig.stopRequested) {
                                playLevelMusic();
                            }
                            GameEngine.exitRequested = false;
                            if (!GameEngine.helpOpen && !GameEngine.scrollingMap) {
                                KeyInput.updateLabels(24);
                            }
                            else {
                                KeyInput.updateLabels(72);
                            }
                            if (GameEngine.helpOpen) {
                                GameEngine.helpOpen = false;
                            }
                            if (GameEngine.tutorialMode && GameEngine.dialogOpen) {
                                --GameEngine.dialogIndex;
                                GameEngine.openDialog();
                                ScrollMenu.boxed = true;
                            }
                            else {
                                if (GameEngine.menuOpen) {
                                    GameEngine.menuOpen = false;
                                }
                                ScrollMenu.ready = false;
                            }
                            next = 102;
                        }
                        else if (itemId == 570360273) {
                            MainGame.menuStrings[0] = ResourceReader.readString(570360104);
                            MainGame.pendingScreen = 46;
                            next = 33;
                        }
                        else {
                            if (GameConfig.supportLooping || !GameConfig.stopRequested) {
                                playLevelMusic();
                            }
                            GameEngine.exitRequested = false;
                            if (!GameEngine.helpOpen && !GameEngine.scrollingMap) {
                                KeyInput.updateLabels(24);
                            }
                            else {
                                KeyInput.updateLabels(72);
                            }
                            ScrollMenu.font = GameEngine.fontRenderer;
                            if (GameEngine.tutorialMode && GameEngine.dialogOpen) {
                                --GameEngine.dialogIndex;
                                GameEngine.openDialog();
                                ScrollMenu.boxed = true;
                            }
                            else {
                                if (GameEngine.menuOpen) {
                                    GameEngine.menuOpen = false;
                                }
                                ScrollMenu.ready = false;
                            }
                            next = 102;
                        }
                        KeyInput.releaseKey(-1);
                        break;
                    }
                    // Level pick, ignored for locked levels. Under feature flag 2, tutorial entry
                    // 3 opens screen 44; outside the tutorial, level type 0 uses the pick, type 1
                    // always loads mission 3, and any other type starts nothing. Otherwise the
                    // chosen index becomes GameEngine.missionIndex and screen 48 starts loading.
                    case 39: {
                        if (MainGame.levelAvailable[choice]) {
                            if (GameConfig.featureFlags[2]) {
                                if (GameEngine.tutorialMode) {
                                    if (choice == 3) {
                                        next = 44;
                                        break;
                                    }
                                    GameEngine.missionIndex = (byte) choice;
                                    next = 48;
                                    break;
                                }
                                if (GameEngine.levelType == 0) {
                                    GameEngine.missionIndex = (byte) choice;
                                    next = 48;
                                    break;
                                }
                                if (GameEngine.levelType == 1) {
                                    GameEngine.missionIndex = 3;
                                    next = 48;
                                }
                                break;
                            }
                            GameEngine.missionIndex = (byte) choice;
                            next = 48;
                        }
                        break;
                    }
                    // Mode pick. Each branch records the item id, loads the mode's table with
                    // caching off (exceptions are caught and ignored), copies its two arrays,
                    // unloads the table and moves to level list 39. The tutorial branch builds
                    // four fresh entries, all available except entry 3 under feature flag 2. The
                    // other branches read saved flags with GameConfig.loadLevelFlags for types 0,
                    // 1 and 2.
                    case 40: {
                        if (itemId == 570360358) {
                            MainGame.currentMenuKey = 570360358;
                            try {
                                TableLoader.unloadTables(530);
                                TableLoader.unloadTables(622);
                                TableLoader.unloadTables(402);
                                ResourceReader.noCache = true;
                                TableLoader.loadTables(609);
                                ResourceReader.noCache = false;
                            }
                            catch (Exception ex) {}
                            MainGame.menuItems = TableLoader.table609a;
                            MainGame.menuAux = TableLoader.table609b;
                            MainGame.levelDone = new boolean[4];
                            MainGame.levelAvailable = new boolean[4];
                            MainGame.levelCleared = new boolean[4];
                            for (int j = 0; j < MainGame.levelDone.length; ++j) {
                                MainGame.levelAvailable[j] = true;
                            }
                            if (GameConfig.featureFlags[2]) {
                                MainGame.levelDone[3] = false;
                                MainGame.levelAvailable[3] = false;
                            }
                            GameEngine.tutorialMode = true;
                            next = 39;
                        }
                        else if (itemId == 570360245) {
                            MainGame.currentMenuKey = 570360245;
                            try {
                                ResourceReader.noCache = true;
                                TableLoader.loadTables(402);
                                ResourceReader.noCache = false;
                            }
                            catch (Exception ex) {}
                            MainGame.menuItems = TableLoader.table402a;
                            MainGame.menuAux = TableLoader.table402b;
                            TableLoader.unloadTables(402);
                            GameConfig.loadLevelFlags(0);
                            GameEngine.tutorialMode = false;
                            next = 39;
                        }
                        else if (itemId == 570360524) {
                            MainGame.currentMenuKey = 570360524;
                            try {
                                TableLoader.unloadTables(402);
                                ResourceReader.noCache = true;
                                TableLoader.loadTables(622);
                                ResourceReader.noCache = false;
                            }
                            catch (Exception ex) {}
                            MainGame.menuItems = TableLoader.table622a;
                            MainGame.menuAux = TableLoader.table622b;
                            TableLoader.unloadTables(622);
                            GameConfig.loadLevelFlags(1);
                            GameEngine.tutorialMode = false;
                            next = 39;
                        }
                        else if (itemId == 570360454) {
                            MainGame.currentMenuKey = 570360454;
                            try {
                                ResourceReader.noCache = true;
                                TableLoader.loadTables(530);
                                ResourceReader.noCache = false;
                            }
                            catch (Exception ex) {}
                            MainGame.menuItems = TableLoader.table530a;
                            MainGame.menuAux = TableLoader.table530b;
                            TableLoader.unloadTables(530);
                            GameConfig.loadLevelFlags(2);
                            GameEngine.tutorialMode = false;
                            next = 39;
                        }
                        if (MainGame.resetLevels) {
                            for (int j = 0; j < MainGame.levelAvailable.length; ++j) {
                                MainGame.levelAvailable[j] = true;
                            }
                        }
                        break;
                    }
                    // Continuing from the results screen. Tutorial runs save and return to the
                    // list. A short run asks through 33 whether to retry (48) or return to the
                    // list (52). A success checks whether every mission of the current type is
                    // cleared or done, shows 50 or 51 once all three types reach that state, and
                    // otherwise saves and returns to the list. GameEngine.reset runs on every
                    // path.
                    case 42: {
                        if (GameEngine.tutorialMode) {
                            GameConfig.saveState();
                            if (ArraySearch.nextBinary() == 0) {
                                SoundManager.playClip(1, true);
                            }
                            else {
                                SoundManager.playClip(2, true);
                            }
                            next = 39;
                            GameEngine.reset();
                            break;
                        }
                        if (GameEngine.exitCount < GameEngine.levelNumber) {
                            MainGame.pendingScreen = 48;
                            MainGame.returnScreen = 52;
                            MainGame.menuStrings[0] = ResourceReader.readString(570360316);
                            GameEngine.reset();
                            next = 33;
                            break;
                        }
                        GameEngine.reset();
                        if (!MainGame.allCleared0 || !MainGame.allCleared2 || !MainGame.allCleared1) {
                            if (GameEngine.levelType == 0) {
                                int count = 0;
                                // The count stops at the first false entry, so it equals the
                                // length only when all entries are true; {true, true, false, true}
                                // gives 2.
                                for (int k = 0; k < MainGame.levelCleared.length && MainGame.levelCleared[k]; ++k) {
                                    ++count;
                                }
                                if (count == MainGame.levelCleared.length) {
                                    MainGame.allCleared0 = true;
                                }
                            }
                            else if (GameEngine.levelType == 2) {
                                int count = 0;
                                for (int k = 0; k < MainGame.levelCleared.length && MainGame.levelCleared[k]; ++k) {
                                    ++count;
                                }
                                if (count == MainGame.levelCleared.length) {
                                    MainGame.allCleared2 = true;
                                }
                            }
                            else if (GameEngine.levelType == 1) {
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
                            if (GameEngine.levelType == 0) {
                                for (int k = 0; k < MainGame.levelDone.length && MainGame.levelDone[k]; ++k) {
                                    ++count;
                                }
                                if (count == MainGame.levelDone.length) {
                                    MainGame.allDone0 = true;
                                }
                            }
                            else if (GameEngine.levelType == 2) {
                                for (int k = 0; k < MainGame.levelDone.length && MainGame.levelDone[k]; ++k) {
                                    ++count;
                                }
                                if (count == MainGame.levelDone.length) {
                                    MainGame.allDone2 = true;
                                }
                            }
                            else if (GameEngine.levelType == 1) {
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
                        GameConfig.saveState();
                        if (ArraySearch.nextBinary() == 0) {
                            SoundManager.playClip(1, true);
                        }
                        else {
                            SoundManager.playClip(2, true);
                        }
                        next = 39;
                        break;
                    }
                    case 43: {
                        next = 40;
                        break;
                    }
                    case 44: {
                        GameCanvas.openPlatformUrl(GameConfig.midlet, GameConfig.demoUrl);
                        break;
                    }
                    case 50:
                    case 51: {
                        next = 39;
                        break;
                    }
                    // Only ten non-blank characters are submitted. fetchUrl runs within this tick,
                    // holding it through up to three attempts, and its result picks the text of
                    // screen 63. Anything shorter goes to 64.
                    case 62: {
                        if (new String(GameConfig.phoneDigits).trim().length() == 10) {
                            GameConfig.exitFlag_unused = fetchUrl(buildUrl(new String(GameConfig.phoneDigits)));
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
                // Any left-key move pushes the current screen and selection so that screen 1 can
                // return to it. Answers on 33 are handled after this step, so the confirmation
                // itself is not pushed.
                if (next != 0) {
                    pushState();
                }
                switch (MainGame.screenState) {
                    case 33: {
                        if (!MainGame.confirmMode) {
                            // A plain answer goes to pendingScreen for the first item and to
                            // returnScreen for any other, and the choice is kept in soundState for
                            // screens 7 and 8.
                            if ((next = ((itemId == 570360362) ? MainGame.pendingScreen : MainGame.returnScreen)) == 55) {
                                MainGame.altReturn = true;
                            }
                            MainGame.soundState = (itemId == 570360362);
                            break;
                        }
                        // In confirm mode, GameConfig.defaultFlag records whether the first answer
                        // was taken, and buildUrl turns it into the request type. With push the
                        // address is built without a number and the flow moves to 37; other types
                        // go to number entry 62.
                        GameConfig.defaultFlag = (itemId == -6);
                        if (GameConfig.wapType.equals("push")) {
                            GameConfig.nextScreenName = buildUrl("");
                            next = 37;
                            break;
                        }
                        next = 62;
                        break;
                    }
                    case 54: {
                        SoundManager.stopClip();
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
                // Moves to 3 without calling setState, so one frame of "..." is painted before the
                // loads of screen 3 run inside update.
                case 2: {
                    MainGame.screenState = 3;
                    break;
                }
                // Start-up loading: the resource index, a first font, the configuration, buffer
                // sizes from the canvas, the panel images and the animated sprite. Each image is
                // decoded only if its field is still null.
                case 3: {
                    ResourceReader.loadIndex();
                    ResourceReader.noCache = true;
                    MainGame.font = new FontRenderer(-65536L);
                    ResourceReader.noCache = false;
                    ScrollMenu.font = MainGame.font;
                    GameConfig.loadConfig(false);
                    GameConfig.resizeBuffers(GameConfig.gameCanvas.getWidth(), GameConfig.gameCanvas.getHeight());
                    ScrollMenu.setMode(0);
                    ResourceReader.noCache = true;
                    if (MainGame.panelTop == null) {
                        MainGame.panelTop = new Glyph(ImageDecoder.loadBytes(570556730));
                    }
                    if (MainGame.panelBottom == null) {
                        MainGame.panelBottom = new Glyph(ImageDecoder.loadBytes(570557013));
                    }
                    if (MainGame.panelMiddle == null) {
                        MainGame.panelMiddle = new Glyph(ImageDecoder.loadBytes(570556745));
                    }
                    ResourceReader.noCache = false;
                    if (MainGame.animSprite == null) {
                        try {
                            MainGame.animSprite = new AnimatedSprite(587268431, 570491367, 680, TableLoader.table680a);
                            MainGame.animSprite.setSequence(0, -1);
                        }
                        catch (Exception ex) {}
                    }
                    next = 5;
                    break;
                }
                // Loads the saved state and the first resource batch, decodes loadingImage and
                // evicts its bytes, swaps in the main font and reads the soft-key label strings,
                // then goes to 6, the start-up question.
                case 5: {
                    GameConfig.loadSavedState();
                    ResourceReader.loadBatch(ResourceReader.readIntArray(621084928));
                    MainGame.loadingImage = new Glyph(ImageDecoder.loadBytes(33_554_958));
                    ResourceReader.evict(33_554_958);
                    MainGame.font = new FontRenderer(144_117_052_141_994_321L);
                    ScrollMenu.font = MainGame.font;
                    KeyInput.okLabel = ResourceReader.readString(570360434).toCharArray();
                    KeyInput.backLabel = ResourceReader.readString(570360392).toCharArray();
                    KeyInput.selectLabel = ResourceReader.readString(570360492).toCharArray();
                    KeyInput.nextLabel = ResourceReader.readString(570360184).toCharArray();
                    KeyInput.helpLabel = ResourceReader.readString(570360200).toCharArray();
                    KeyInput.menuLabel = ResourceReader.readString(570360514).toCharArray();
                    KeyInput.prevLabel = ResourceReader.readString(570360532).toCharArray();
                    SoundManager.loadTables();
                    SoundManager.loadTables();
                    SoundManager.loadTables();
                    SoundManager.loadTables();
                    SoundManager.loadTables();
                    SoundManager.loadTables();
                    SoundManager.loadTables();
                    SoundManager.loadTables();
                    SoundManager.loadTables();
                    GameConfig.reloadDemoStrings();
                    next = 6;
                    break;
                }
                // First answer of the start-up question: toggleSoundOrVibration(false) plays or
                // stops a clip, then soundEnabled is taken from soundState. Screen 8 sets it
                // without the toggle.
                case 7: {
                    toggleSoundOrVibration(false);
                    SoundManager.soundEnabled = MainGame.soundState;
                    next = 9;
                    break;
                }
                case 8: {
                    SoundManager.soundEnabled = MainGame.soundState;
                    next = 9;
                    break;
                }
                case 9: {
                    next = 10;
                    break;
                }
                // Splash: each countdown fire shows the next of the three frames, and after the
                // last one screen 11 holds the full image.
                case 10: {
                    if (Countdown.tick(1, delta)) {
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
                    // Any held key ends the wait early.
                    if (!anyKey && !Countdown.tick(1, delta)) {
                        break;
                    }
                    next = 12;
                    break;
                }
                // Waits for the thread started in 12 to clear GameConfig.threads[0], then decodes
                // the menu images.
                case 12: {
                    if (GameConfig.threads[0] == null) {
                        loadMenuImages();
                        next = 13;
                    }
                    break;
                }
                // Until the countdown fires or a key is held, elapsed milliseconds accumulate in
                // loadIndex for the bar.
                case 13: {
                    if (!anyKey && !Countdown.tick(1, delta)) {
                        MainGame.loadIndex += delta;
                        break;
                    }
                    MainGame.loadingImage = null;
                    next = 14;
                    break;
                }
                case 14: {
                    // ScrollMenu mode 6, read at the top of this tick, re-enters 14, which shows
                    // the next image or ends the sequence.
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
                    SoundManager.stopClip();
                    next = 100;
                    break;
                }
                case 35: {
                    GameConfig.nextScreenName = MainGame.pendingName;
                    next = 37;
                    break;
                }
                case 40: {
                    // hidden key sequence on the mode menu
                    if (GameConfig.cheatsEnabled && !GameConfig.featureFlags[2]) {
                        // Matching compares the exact held mask on each tick. A key held for
                        // longer than one tick must also equal the next entry, or that nonzero
                        // mask resets the count, while idle ticks with mask 0 keep progress. Once
                        // all eight match, resetLevels stays set.
                        if (MainGame.keyIndex >= 8) {
                            MainGame.resetLevels = true;
                        }
                        else if (KeyInput.heldKeys == MainGame.keySequence[MainGame.keyIndex]) {
                            ++MainGame.keyIndex;
                        }
                        else if (KeyInput.heldKeys != 0) {
                            MainGame.keyIndex = 0;
                        }
                    }
                    break;
                }
                case 49: {
                    // Waits for exitRequested under stateLock. Once it is seen, level music
                    // starts, the game menu is flagged open, the font switches to the game's and
                    // play begins at 100.
                    synchronized (MainGame.stateLock) {
                        if (MainGame.exitRequested) {
                            playLevelMusic();
                            GameEngine.menuOpen = true;
                            ScrollMenu.font = GameEngine.fontRenderer;
                            MainGame.exitRequested = false;
                            next = 100;
                        }
                    }
                    break;
                }
                case 62: {
                    // phone number entry: digit keys type, key 512 deletes
                    int typed = 32;
                    if (KeyInput.isHeld(512)) {
                        // On delete, if the cursor is at slot 9 and that slot holds a digit, the
                        // digit is cleared in place. Otherwise the cursor steps back first (never
                        // below 0) and clears the slot it lands on. Example: after ten digits the
                        // cursor sits at 9, so the first delete clears slot 9 and the second
                        // clears slot 8.
                        if ((MainGame.inputCursor != 9 && MainGame.inputCursor > 0) || (MainGame.inputCursor == 9 && GameConfig.phoneDigits[MainGame.inputCursor] == ' ')) {
                            --MainGame.inputCursor;
                        }
                        GameConfig.phoneDigits[MainGame.inputCursor] = ' ';
                    }
                    else {
                        // Typed keys become the characters '0' to '9' (codes 48 to 57), and the
                        // first matching mask wins.
                        if (KeyInput.isHeld(1_048_576)) {
                            typed = 48;
                        }
                        else if (KeyInput.isHeld(524_288)) {
                            typed = 49;
                        }
                        else if (KeyInput.isHeld(262_144)) {
                            typed = 50;
                        }
                        else if (KeyInput.isHeld(131_072)) {
                            typed = 51;
                        }
                        else if (KeyInput.isHeld(65_536)) {
                            typed = 52;
                        }
                        else if (KeyInput.isHeld(32_768)) {
                            typed = 53;
                        }
                        else if (KeyInput.isHeld(16_384)) {
                            typed = 54;
                        }
                        else if (KeyInput.isHeld(8_192)) {
                            typed = 55;
                        }
                        else if (KeyInput.isHeld(4_096)) {
                            typed = 56;
                        }
                        else if (KeyInput.isHeld(2_048)) {
                            typed = 57;
                        }
                        if (typed != 32) {
                            // The cursor stops at 9, so further digits overwrite the last slot.
                            GameConfig.phoneDigits[MainGame.inputCursor++] = (char)typed;
                            if (MainGame.inputCursor > 9) {
                                MainGame.inputCursor = 9;
                            }
                        }
                    }
                    // Re-entering 62 each tick rebuilds the displayed number. A soft-key press
                    // this tick leaves the left or right handling above in charge instead.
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
            // Advances the current menu's animation by delta through FrameStepper mode 3.
            FrameStepper.stepFrame(0, 3, new Object[] { new int[] { delta } }, MainGame.menuData);
        }
        ScrollMenu.handleInput(delta);
        // Scroll coordinates and press flags are cleared so a tap or soft key counts for one tick
        // only.
        ScrollState.resetScroll();
        MainGame.leftPressed = false;
        MainGame.rightPressed = false;
    }
    
    /**
     * Draws one frame: ScreenPainter from 200, GameEngine from 100 with exceptions ignored, and
     * otherwise the background for the front-end screen. The ScrollMenu layer and, when present,
     * the menu (FrameStepper mode 2) are drawn on top every frame.
     */
    public static void paint(final Graphics graphics) {
        if (MainGame.screenState >= 200) {
            ScreenPainter.paintScreen(graphics);
        }
        else if (MainGame.screenState >= 100) {
            try {
                GameEngine.render(graphics);
            }
            catch (Exception ex) {}
        }
        else {
            switch (MainGame.screenState) {
                case 2:
                case 3:
                case 5: {
                    GraphicsState.resetClip(graphics);
                    GraphicsState.clearScreen(graphics);
                    graphics.setColor(16_777_215);
                    // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so the dots are centred
                    // horizontally with their top at mid-height.
                    graphics.drawString("...", GameConfig.halfScreenWidth, GameConfig.screenHeight / 2, 17);
                    break;
                }
                case 9:
                case 10:
                case 11: {
                    GameConfig.needsRedraw = true;
                    if (MainGame.currentImage != null) {
                        MainGame.currentImage.draw(graphics, MainGame.drawX, MainGame.drawY);
                    }
                    break;
                }
                case 12: {
                    GameConfig.needsRedraw = true;
                    graphics.setColor(0);
                    MainGame.loadingImage.draw(graphics, MainGame.loadingX, MainGame.loadingY);
                    break;
                }
                case 13: {
                    GameConfig.needsRedraw = true;
                    graphics.setColor(0);
                    MainGame.loadingImage.draw(graphics, MainGame.loadingX, MainGame.loadingY);
                    // Line thickness grows with elapsed time. With image height 100 and loadIndex
                    // 750, it is 100*750*4/1000/10/3 + 1 = 11 rows, drawn at the top of each of
                    // ten bands spaced height/10 apart, so the bands fill in as the 1000 ms
                    // countdown runs.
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
                    GraphicsState.clearScreen(graphics);
                    if (MainGame.headerImage != null) {
                        // The header image is centred horizontally and drawn 2 pixels above the
                        // top edge.
                        MainGame.headerImage.draw(graphics, (GameConfig.screenWidth >> 1) - (MainGame.headerImage.getWidth() >> 1), -2);
                    }
                    break;
                }
                case 33: {
                    if (!MainGame.menuStrings[0].equals(ResourceReader.readString(570360223))) {
                        GraphicsState.clearScreen(graphics);
                        break;
                    }
                    GraphicsState.clearScreen(graphics);
                    break;
                }
                case 49: {
                    GraphicsState.clearScreen(graphics);
                    // Each paint hides 3, 2, 1 and then 0 trailing characters, while the x
                    // position uses the full text width so the text does not shift. currentText
                    // needs at least 3 characters.
                    if (--MainGame.dotCount < 0) {
                        MainGame.dotCount = 3;
                    }
                    ScrollMenu.font.drawString(graphics, MainGame.currentText.substring(0, MainGame.currentText.length() - MainGame.dotCount), (GameConfig.screenWidth >> 1) - (ScrollMenu.font.stringWidth(MainGame.currentText) >> 1), GameConfig.screenHeight >> 1);
                    break;
                }
                case 53: {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    ScrollMenu.font.drawString(graphics, ResourceReader.readString(570360375), (GameConfig.screenWidth >> 1) - (ScrollMenu.font.stringWidth(MainGame.currentText) >> 1), GameConfig.screenHeight >> 1);
                    break;
                }
                case 56:
                case 58: {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    GraphicsState.clearScreen(graphics);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        try {
            // ScrollMenu is painted on every screen, game screens included, with any exception
            // ignored.
            ScrollMenu.paintMenu(graphics);
        }
        catch (Exception ex) {}
        if (MainGame.menuData != null) {
            FrameStepper.stepFrame(0, 2, new Object[] { graphics }, MainGame.menuData);
        }
    }
    
    /**
     * Saves the current screen in the low 16 bits and menuData's selection above it, so screen 39
     * with item 2 becomes 0x00020027. Entries are dropped without notice once the stack holds 9,
     * and menuData must be non-null.
     */
    public static void pushState() {
        if (MainGame.stackTop + 1 < MainGame.maxStack) {
            MainGame.stack[MainGame.stackTop++] = (MainGame.screenState | ((int[]) MainGame.menuData[1])[3] << 16);
        }
    }
    
    /**
     * Flips sound when vibration is false and flips vibration when it is true, leaving the other
     * setting as it was. Turning vibration on buzzes for 800, and turning sound off stops the
     * clip. Turning sound on plays clip 0 once; when looping is unsupported and a level is loaded,
     * it also sets GameConfig.levelMusicPending so that resuming restarts the level music.
     */
    private static void toggleSoundOrVibration(final boolean vibration) {
        final boolean soundWasOn = SoundManager.soundEnabled;
        final boolean vibrationWasOn = SoundManager.vibrateEnabled;
        SoundManager.soundEnabled = ((!vibration && !soundWasOn) || (vibration & soundWasOn));
        SoundManager.vibrateEnabled = ((vibration && !vibrationWasOn) || (!vibration & vibrationWasOn));
        if (vibration && !vibrationWasOn) {
            SoundManager.vibrate(800);
            return;
        }
        if (!vibration) {
            if (soundWasOn) {
                SoundManager.stopClip();
                return;
            }
            SoundManager.playClip(0, false);
            if (!GameConfig.supportLooping && GameEngine.loaded) {
                GameConfig.levelMusicPending = true;
            }
        }
    }
    
    /**
     * After a 20 ms pause, reads two id lists and prepares the engine. It loads the first list as
     * a batch (progress 2), then decodes each image of the second list into loadImages (progress
     * rises by one each, so 5 images end at 7). Finally it lets GameEngine load its resources, all
     * with caching off. It replaces loadImages wholesale.
     */
    public static void loadAssets() {
        ArraySearch.sleep(20L);
        final int[] batchIds = ResourceReader.readIntArray(621_084_929);
        final int[] imageIds = ResourceReader.readIntArray(621_084_930);
        GameEngine.prepareAssets();
        MainGame.loadProgress = 0;
        ResourceReader.loadBatch(batchIds);
        MainGame.loadProgress += 2;
        ResourceReader.noCache = true;
        MainGame.loadImages = new Glyph[imageIds.length];
        for (int i = 0; i < imageIds.length; ++i) {
            MainGame.loadImages[i] = new Glyph(ImageDecoder.loadBytes(imageIds[i]));
            ++MainGame.loadProgress;
        }
        GameEngine.loadResources();
        ResourceReader.noCache = false;
    }
    
    /**
     * Mode 0 turns each item id of a menu into a label. Mode 1 returns the two soft-key labels
     * from the int pair in args[5], or null when that slot is null. Any other mode returns null.
     */
    public static Object[] buildLabels(final int owner, final int mode, final Object[] args) {
        if (mode == 0) {
            // The label source comes from index 2 of the menu's int array. -1 takes
            // ResourceReader.values, -5 builds on/off labels for the first two items, and -8
            // numbers items from 1. Any other source, and any item those sources leave null, falls
            // back to its id.
            final int labelSource = ((int[]) args[1])[2];
            final int[] ids = (int[]) args[0];
            final int length = ids.length;
            final String[] labels = new String[length];
            for (int i = 0; i < length; ++i) {
                String label = null;
                if (labelSource == -1) {
                    label = ResourceReader.values[i];
                }
                else if (labelSource == -5) {
                    if (i == 0) {
                        label = new StringBuffer().append(ResourceReader.readString(570360284)).append(" ").append(SoundManager.soundEnabled ? ResourceReader.readString(570360344) : ResourceReader.readString(570360426)).toString();
                    }
                    else if (i == 1) {
                        label = new StringBuffer().append(ResourceReader.readString(570360529)).append(" ").append(SoundManager.vibrateEnabled ? ResourceReader.readString(570360344) : ResourceReader.readString(570360426)).toString();
                    }
                }
                else if (labelSource == -8) {
                    label = new StringBuffer().append("").append(i + 1).toString();
                }
                if (label == null) {
                    final int id = ids[i];
                    // Non-negative ids are string resources, and a negative id -n reads
                    // menuStrings[n]; for example, -6 reads slot 6.
                    label = (id >= 0) ? ResourceReader.readString(id) : MainGame.menuStrings[-id];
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
            final String leftLabel = (leftId >= 0) ? ResourceReader.readString(leftId) : MainGame.menuStrings[-leftId];
            final String rightLabel = (rightId >= 0) ? ResourceReader.readString(rightId) : MainGame.menuStrings[-rightId];
            return new String[] { leftLabel, rightLabel };
        }
        return null;
    }
    
    /**
     * Lays out the current menu through FrameStepper mode 1 at (x, y), with the trailing 0, 0, 240
     * values shared by every caller.
     */
    private static Object[] buildOptions(final int x, final int y) {
        return FrameStepper.stepFrame(0, 1, new Object[] { new int[] { x, y, 0, 0, 240 } }, MainGame.menuData);
    }
    
    /**
     * Builds options menu 19 with label source -5. Only selections 0 and 1 are restored, and
     * anything else starts at 0. The vibration item is enabled unless GameConfig.noVibration is
     * set, the third item is disabled, and the fourth item, which leads to erasing the stores, is
     * disabled while GameEngine.exitRequested is set.
     */
    private static void showMenu(final int labelSource, final int selected) {
        int selection = selected;
        if (selected != 0 && selected != 1) {
            selection = 0;
        }
        final int pack = BitMasks.pack(new boolean[] { true, !GameConfig.noVibration, false, !GameEngine.exitRequested });
        MainGame.menuData = FrameStepper.stepFrame(0, 0, new Object[] { new int[] { 570360284, 570360529, 570360289, 570360412 }, new int[] { pack, pack, -5, selection }, new int[] { 570360239, 32767 } }, null);
        buildOptions(GameConfig.halfScreenWidth, GameConfig.halfScreenHeight);
        ScrollMenu.advanceCursor();
    }
    
    /**
     * Decodes each menu image only while its field is null, so repeat calls only fill gaps. The
     * sprite is built from table680a, and a failure there is ignored.
     */
    public static void loadMenuImages() {
        ResourceReader.noCache = true;
        if (MainGame.headerImage == null) {
            MainGame.headerImage = new Glyph(ImageDecoder.loadBytes(570557070));
        }
        if (MainGame.panelTop == null) {
            MainGame.panelTop = new Glyph(ImageDecoder.loadBytes(570556730));
        }
        if (MainGame.panelBottom == null) {
            MainGame.panelBottom = new Glyph(ImageDecoder.loadBytes(570557013));
        }
        if (MainGame.panelMiddle == null) {
            MainGame.panelMiddle = new Glyph(ImageDecoder.loadBytes(570556745));
        }
        if (MainGame.upArrow == null) {
            MainGame.upArrow = new Glyph(ImageDecoder.loadBytes(570556810));
        }
        if (MainGame.animSprite == null) {
            try {
                MainGame.animSprite = new AnimatedSprite(587268431, 570491367, 680, TableLoader.table680a);
                MainGame.animSprite.setSequence(0, -1);
            }
            catch (Exception ex) {}
        }
        if (MainGame.downArrow == null) {
            MainGame.downArrow = new Glyph(ImageDecoder.loadBytes(570556708));
        }
        if (MainGame.lockedIcon == null) {
            MainGame.lockedIcon = new Glyph(ImageDecoder.loadBytes(570556723));
        }
        if (MainGame.clearedIcon == null) {
            MainGame.clearedIcon = new Glyph(ImageDecoder.loadBytes(570556744));
        }
        if (MainGame.doneIcon == null) {
            MainGame.doneIcon = new Glyph(ImageDecoder.loadBytes(570557131));
        }
        ResourceReader.noCache = false;
        GameConfig.runGarbageCollection();
    }
    
    /**
     * Stops the current clip and starts one of two clips for GameEngine.levelType, chosen by
     * ArraySearch.nextBinary: 3 or 4 looping for type 0, 5 looping or 6 once for type 1, and 7
     * looping or 8 once for type 2. Any other type stays silent.
     */
    private static void playLevelMusic() {
        SoundManager.stopClip();
        final int pick = ArraySearch.nextBinary();
        if (GameEngine.levelType == 0) {
            if (pick == 1) {
                SoundManager.playClip(3, true);
            }
            else {
                SoundManager.playClip(4, true);
            }
        }
        else if (GameEngine.levelType == 1) {
            if (pick == 1) {
                SoundManager.playClip(5, true);
            }
            else {
                SoundManager.playClip(6, false);
            }
        }
        else if (GameEngine.levelType == 2) {
            if (pick == 1) {
                SoundManager.playClip(7, true);
            }
            else {
                SoundManager.playClip(8, false);
            }
        }
    }
    
    /**
     * Builds GameConfig.apUrl followed by type=mrc when GameConfig.defaultFlag is set or
     * type=non_mrc otherwise, then &gid= and mrcGameId. The push path passes "" and gets no &phNo=
     * part, and &placeHolder=null is added unless wapType is "push". Example: flag set, id 7,
     * number 0123456789 and a non-push type give apUrl +
     * type=mrc&gid=7&phNo=0123456789&placeHolder=null.
     */
    private static String buildUrl(final String phoneNumber) {
        String url;
        if (GameConfig.defaultFlag) {
            url = new StringBuffer().append(GameConfig.apUrl).append("type=").append("mrc").append("&gid=").append(String.valueOf(GameConfig.mrcGameId)).toString();
        }
        else {
            url = new StringBuffer().append(GameConfig.apUrl).append("type=").append("non_mrc").append("&gid=").append(String.valueOf(GameConfig.mrcGameId)).toString();
        }
        if (phoneNumber != "") {
            url = new StringBuffer().append(url).append("&phNo=").append(phoneNumber).toString();
        }
        if (!GameConfig.wapType.equals("push")) {
            url = new StringBuffer().append(url).append("&placeHolder=null").toString();
        }
        return url;
    }
    
    // the server answers '0' when the code is accepted and '1' when it is not; other answers are retried
    private static boolean fetchUrl(final String s) {
        // Sends a GET with fixed headers and reads up to 6 bytes. A non-200 status, an unexpected
        // first byte or any exception each count as one attempt and retry, and the third failure
        // returns false; three 500 responses, for example, end after the third request. The
        // finally block closes the connection and stream after every attempt, and a failure while
        // closing returns false at once.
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
                    // Only array[0] is examined, so a response with no bytes leaves it at 0 and
                    // counts as a failed attempt.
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
    
    /**
     * Formats GameConfig.phoneDigits as "1 - (ddd) ddd - dddd", so the digits 0123456789 give "1 -
     * (012) 345 - 6789" and blank slots show as spaces. If the array has fewer than 10 entries,
     * the text built so far is returned.
     */
    private static String codeText() {
        String string = "1 - (";
        try {
            for (int i = 0; i < 3; ++i) {
                string = new StringBuffer().append(string).append(String.valueOf(GameConfig.phoneDigits[i])).toString();
            }
            string = new StringBuffer().append(string).append(") ").toString();
            for (int j = 3; j < 6; ++j) {
                string = new StringBuffer().append(string).append(String.valueOf(GameConfig.phoneDigits[j])).toString();
            }
            string = new StringBuffer().append(string).append(" - ").toString();
            for (int k = 6; k < 10; ++k) {
                string = new StringBuffer().append(string).append(String.valueOf(GameConfig.phoneDigits[k])).toString();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return string;
    }
    
    static {
        // Start state: screen 2, return and default screens 1, a 10-slot back stack, all progress
        // flags clear and the number cursor at 0.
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
