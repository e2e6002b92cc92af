/*
 * Runs every non-gameplay screen as a numbered state machine: splash, language choice, intro
 * animation, loading, menus, help pages, confirm dialogs and level results. `handleState` enters a
 * state and builds that screen. `updateGame` runs once per frame, reads taps and keys, and picks
 * the next state. `paintGame` draws whatever the current state shows. States 100 and above go to
 * `Hitbox`, and state 1 means "go back": it pops a 10-deep history stack whose entries pack a
 * state with the menu row selected there. Everything lives in shared static fields, so
 * `handleState` must run for a state before its per-frame logic or painting relies on
 * `displayArgs` or on sprites it creates.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Holds only static fields and methods, so the whole program shares one machine and one navigation
 * history.
 */
public final class GameStateMachine {
    /**
     * Handle of the menu or dialog on screen, as returned by `CallbackDispatcher`. Slot 0 is read
     * as the item ids and slot 1 as an `int[]` whose index 3 is the selected row. While it is
     * non-null, `updateGame` forwards each frame's delta to it.
     */
    private static Object[] displayArgs;
    /**
     * Slot 0 holds raw dialog text, which may contain a '|' (char 124) separating title and body.
     * Slots 1 and 2 receive the split parts, and menu ids -1 and -2 resolve to those slots in
     * `resolveLabels`.
     */
    private static String[] messages = new String[4];
    /**
     * Ids of the levels offered on the level-select screen (state 39), swapped in when a mode is
     * picked on state 40.
     */
    public static int[] levelIds;
    public static int[] levelCounts;
    /**
     * Parallel per-level flags indexed by the level-select row. Solved is set when `savedCount`
     * reaches `requiredCount`, unlocked controls whether the row can be started, and cleared is
     * set when `savedCount` reaches `perfectCount`.
     */
    public static boolean[] levelSolved;
    public static boolean[] levelUnlocked;
    public static boolean[] levelCleared;
    /**
     * Values below 100 are handled by the switches in this class; 100 and above belong to
     * `Hitbox`, which gets `enterState`, `update` and `paint` for them.
     */
    public static int currentState;
    public static ColorScheme colorScheme;
    private static boolean musicEnabled;
    /**
     * Targets for the confirm dialog (state 33): the yes item leads to `okState` and the other
     * item to `cancelState`. Leaving state 33 resets them to 0 and 1, so a dialog opened without
     * setting `cancelState` goes back through the history on "no".
     */
    private static int okState;
    private static int cancelState;
    /**
     * Navigation history. Each entry is the state in the low 16 bits and the selected row shifted
     * left by 16; `stackTop` is the number of valid entries.
     */
    private static int[] stateStack;
    private static int stackTop;
    public static final Object updateLock = new Object();
    public static final Object stateLock = new Object();
    /**
     * Polled by state 49 under `stateLock`; this class only ever sets it back to false.
     */
    public static boolean pendingReturn;
    /**
     * Item id of the mode chosen on state 40. It is used as the level-select title id and to pick
     * a fixed level index in non-campaign modes.
     */
    private static int selectedModeId;
    /**
     * Accumulates frame deltas while keys are held during gameplay states.
     */
    private static int elapsedTime;
    private static int drawX;
    private static int drawY;
    /**
     * Vertical margin that centres the intro sprite, computed when state 9 is entered.
     */
    private static int frameDelta;
    /**
     * Frame index into `introSprites` during state 10; in state 13 it instead accumulates
     * milliseconds that drive the stripe wipe.
     */
    private static int animStep;
    /**
     * Top-left corner that centres `backgroundSprite` on screen; `drawX` and `drawY` are reset to
     * it every frame.
     */
    private static int offsetX;
    private static int offsetY;
    private static Menu backgroundSprite;
    private static Menu currentSprite;
    /**
     * Frames stepped through by states 10 and 14. State 9 fills it with three frames made from
     * `backgroundSprite`, and `loadLevels` replaces it with loaded sprites.
     */
    private static Menu[] introSprites;
    /**
     * Set once all eight entries of `cheatSequence` have been matched on state 40. When set,
     * choosing any mode unlocks every level.
     */
    public static boolean skipIntro;
    /**
     * Key masks that must arrive in this order on state 40; `cheatIndex` counts how many have
     * matched so far.
     */
    private static int[] cheatSequence;
    private static int cheatIndex;
    /**
     * Progress-bar counters for state 12, filled by `loadLevels`.
     */
    private static int loadedCount;
    private static int totalCount;
    private static int progressIndex;
    private static int spriteIndex;
    private static Menu headerSprite;
    private static Menu backdropSprite;
    public static Menu iconSprite;
    public static Menu buttonSprite;
    public static Menu cursorSprite;
    public static TextLabel textLabel;
    public static Menu labelSprite;
    public static Menu panelSprite;
    public static Menu bannerSprite;
    public static Menu arrowSprite;
    public static Menu badgeSprite;
    /**
     * Set on the result screen once every level of the current difficulty is solved (Done) or
     * cleared (Cleared). All three of a kind lead to state 51 or 50.
     */
    public static boolean allEasyDone;
    public static boolean allMediumDone;
    public static boolean allHardDone;
    public static boolean allEasyCleared;
    public static boolean allMediumCleared;
    public static boolean allHardCleared;
    /**
     * Text shown centred on the loading screen (state 49), set on entering state 48.
     */
    private static String statusText;
    /**
     * Becomes true in `loadSprites`; until then `paintGame` does not forward drawing to
     * `displayArgs`.
     */
    private static boolean overlayActive;
    /**
     * Per-frame soft-key results, set from key presses or from taps on the soft-key regions. They
     * are cleared at the end of `updateGame`.
     */
    public static boolean primaryClicked;
    private static boolean secondaryClicked;

    static {
        cursorSprite = null;
        // With a default cancel of state 1, answering "no" in a dialog pops the history unless a
        // caller chose another target.
        cancelState = 1;
        stateStack = new int[10];
        stackTop = 0;
        pendingReturn = false;
        skipIntro = false;
        // Eight key masks; the sequence reads the same forwards and backwards, and the middle mask
        // appears twice in a row.
        cheatSequence = new int[8];
        cheatSequence[0] = 524288;
        cheatSequence[1] = 2048;
        cheatSequence[2] = 8192;
        cheatSequence[3] = 131072;
        cheatSequence[4] = 131072;
        cheatSequence[5] = 8192;
        cheatSequence[6] = 2048;
        cheatSequence[7] = 524288;
        cheatIndex = 0;
        backdropSprite = null;
        textLabel = null;
        labelSprite = null;
        panelSprite = null;
        bannerSprite = null;
        arrowSprite = null;
        badgeSprite = null;
        allEasyDone = false;
        allMediumDone = false;
        allHardDone = false;
        allEasyCleared = false;
        allMediumCleared = false;
        allHardCleared = false;
        overlayActive = false;
        // State 2 is the first splash frame; `updateGame` moves it to 3 on the first frame so that
        // initialisation runs after one paint.
        currentState = 2;
    }

    /**
     * Enters `logicState` in four steps: it tears down the current screen, rewrites pseudo-states
     * (back, confirm setup, resume, load) into real ones, builds the screen for the resulting
     * state, and finally stores it in `currentState`. The local `action` collects soft-key bits:
     * bit 1 marks a selectable screen and bit 2, added when history exists, shows back. `stateArg`
     * carries the row to reselect when returning through the stack.
     */
    public static void handleState(int logicState) {
        Display.resetInput();
        int stateArg = 0;
        // tear down the screen that is being left
        switch (currentState) {
            case 19: {
                Display.saveData();
                break;
            }
            // Clearing the dialog text and targets here means each new dialog must set
            // `messages[0]` and `okState` before entering 33.
            case 33: {
                messages[0] = null;
                okState = 0;
                cancelState = 1;
                break;
            }
        }
        int action = 0;
        // Pseudo-states never become `currentState` themselves; each case replaces `logicState`
        // with the screen that should actually open.
        switch (logicState) {
            case 1: {
                // Pops one entry and unpacks it. For example, 0x00020012 gives state 0x12 (18)
                // with row 2 restored as `stateArg`. Popping with `stackTop` at 0 indexes -1 and
                // throws.
                int poppedEntry = stateStack[--stackTop];
                logicState = poppedEntry & 65535;
                stateArg = poppedEntry >>> 16;
                break;
            }
            // State 6 is the first-run sound prompt: it reuses the confirm dialog with yes leading
            // to 7 and no to 8. Both end up applying `musicEnabled`.
            case 6: {
                okState = 7;
                cancelState = 8;
                messages[0] = ResourceLoader.getString(570360194);
                logicState = 33;
                break;
            }
            // Resets slots 0 to 5 and then becomes state 1. Because `logicState` is only 1 after
            // the first switch, the check at the end of this method recurses to do the actual pop.
            case 20: {
                for (int slotIdx = 0; slotIdx < 6; ++slotIdx) {
                    SlotInitializer.reset(slotIdx);
                }
                logicState = 1;
                break;
            }
            // Restarts menu music with one of tracks 1 or 2, depending on
            // `DeviceState.randomIndex`, then opens level select (52) or the main menu (46).
            case 52: {
                SoundPlayer.stop();
                boolean firstTrack = DeviceState.randomIndex() == 0;
                if (firstTrack) {
                    SoundPlayer.play(1);
                } else {
                    SoundPlayer.play(2);
                }
                logicState = 39;
                break;
            }
            case 46: {
                SoundPlayer.stop();
                boolean firstTrack = DeviceState.randomIndex() == 0;
                if (firstTrack) {
                    SoundPlayer.play(1);
                } else {
                    SoundPlayer.play(2);
                }
                logicState = 18;
                break;
            }
            // Resumes play from a dialog. It resets the timer, picks difficulty music and uses the
            // gameplay font. Soft-key set 72 is chosen with `altControls` and 24 otherwise. In
            // campaign mode with `canRetry` it spends one retry; otherwise it clears `resumed` and
            // `ready`. It then enters gameplay state 102.
            case 47: {
                Hitbox.restarting = true;
                Hitbox.timer = 0;
                playDifficultyMusic();
                TextPanel.textRenderer = Hitbox.font;
                Hitbox.menuLocked = false;
                if (Hitbox.altControls) {
                    KeyState.setSoftKeys(72);
                } else {
                    KeyState.setSoftKeys(24);
                }
                if (Hitbox.campaignMode && Hitbox.canRetry) {
                    --Hitbox.retries;
                    Hitbox.retry();
                    TextPanel.highlighted = true;
                } else {
                    if (Hitbox.resumed) {
                        Hitbox.resumed = false;
                    }
                    TextPanel.ready = false;
                }
                logicState = 102;
                break;
            }
            // Starts `LoadingTask` on its own thread and shows state 49, whose per-frame code
            // waits for `pendingReturn`. The history is cleared, so back cannot leave the loading
            // screen.
            case 48: {
                TextPanel.ready = false;
                statusText = ResourceLoader.getString(570360134);
                if (SoundPlayer.soundEnabled) {
                    SoundPlayer.stop();
                }
                LoadingTask loadingTask = new LoadingTask();
                new Thread(loadingTask).start();
                stackTop = 0;
                logicState = 49;
                break;
            }
            // Each visit to 14 shows the next entry of `introSprites`. When they run out, the
            // array is dropped and the state becomes 17, which leads to the main menu on the next
            // frame.
            case 14: {
                action = 1;
                stackTop = 0;
                if (spriteIndex < introSprites.length) {
                    GameStateMachine.currentSprite = introSprites[spriteIndex];
                    ++spriteIndex;
                    break;
                }
                introSprites = null;
                spriteIndex = 0;
                currentSprite = null;
                logicState = 17;
                action = 1;
                stackTop = 0;
                break;
            }
        }
        // Gameplay states skip all menu setup and soft-key handling below, and they start with an
        // empty history.
        if (logicState >= 100) {
            stackTop = 0;
            Hitbox.enterState(logicState);
        } else {
            switch (logicState) {
                // Result screen. The title and extra line depend on the outcome: time ran out with
                // too few saved, enough saved (success), or too few saved otherwise. The body
                // always lists the saved count and the level number.
                case 42: {
                    String resultTitle;
                    String resultInfo = resultTitle = "";
                    if (Hitbox.remainingTime == 0 && Hitbox.savedCount < Hitbox.requiredCount) {
                        ResourceLoader.loading = true;
                        resultTitle = ResourceLoader.getString(570360224);
                        resultInfo = ResourceLoader.getString(570360366);
                        ResourceLoader.loading = false;
                    } else if (Hitbox.savedCount >= Hitbox.requiredCount) {
                        ResourceLoader.loading = true;
                        resultTitle = ResourceLoader.getString(570360434);
                        // Only the first win on a level unlocks something. The scan unlocks the
                        // lowest locked level and names it 1-based; for example, with unlocked
                        // flags [T,T,F,F] it unlocks index 2 and reports 3. If nothing is locked,
                        // the info line stays empty.
                        if (!GameStateMachine.levelSolved[Hitbox.levelIndex]) {
                            GameStateMachine.levelSolved[Hitbox.levelIndex] = true;
                            for (int li = 0; li < GameStateMachine.levelSolved.length; ++li) {
                                if (GameStateMachine.levelUnlocked[li]) continue;
                                GameStateMachine.levelUnlocked[li] = true;
                                resultInfo = new StringBuffer().append(ResourceLoader.getString(570360378)).append(" ").append(li + 1).append(" ").append(ResourceLoader.getString(570360410)).toString();
                                break;
                            }
                            ResourceLoader.loading = false;
                        }
                        // A level can be solved without being cleared, since `perfectCount` is a
                        // separate threshold checked only inside the success branch.
                        if (Hitbox.savedCount >= Hitbox.perfectCount) {
                            GameStateMachine.levelCleared[Hitbox.levelIndex] = true;
                        }
                        if (!Hitbox.campaignMode) {
                            Display.saveProgress(Hitbox.difficulty);
                        }
                    } else if (Hitbox.savedCount < Hitbox.requiredCount) {
                        ResourceLoader.loading = true;
                        resultTitle = ResourceLoader.getString(570360153);
                        resultInfo = ResourceLoader.getString(570360366);
                        ResourceLoader.loading = false;
                    }
                    ResourceLoader.loading = true;
                    String savedMsg = new StringBuffer().append(ResourceLoader.getString(570360231)).append(" ").append(Hitbox.savedCount).toString();
                    String bonusMsg = new StringBuffer().append(ResourceLoader.getString(570360303)).append(" ").append(Hitbox.levelNumber).toString();
                    ResourceLoader.loading = false;
                    // Body layout is the saved line, a blank line, the level line, a blank line,
                    // then the unlock or failure text.
                    String body = new StringBuffer().append(savedMsg).append("\n\n").append(bonusMsg).append("\n\n").append(resultInfo).toString();
                    TextPanel.openText(body, resultTitle);
                    TextPanel.layout(5, Display.centerY + 55, Display.centerX, Display.centerY - 60, 97);
                    action = 1;
                    stackTop = 0;
                    break;
                }
                // Intro setup: three frames are made from `backgroundSprite` (two built with
                // arguments 60 and 79, then the sprite itself), and the sprite is centred. For
                // example, a 320-high screen and a 200-high sprite give a top margin of 60. Track
                // 0 starts here.
                case 9: {
                    TextPanel.ready = false;
                    int spriteHeight = backgroundSprite.getHeight();
                    introSprites = new Menu[3];
                    introSprites[0] = new Menu(backgroundSprite, 0, 0, 60, spriteHeight);
                    introSprites[1] = new Menu(backgroundSprite, 0, 0, 79, spriteHeight);
                    introSprites[2] = backgroundSprite;
                    animStep = 0;
                    frameDelta = (Display.screenHeight - spriteHeight) / 2;
                    offsetX = (Display.screenWidth - backgroundSprite.getWidth()) / 2;
                    offsetY = frameDelta;
                    SoundPlayer.play(0);
                    break;
                }
                // The settings screen is rebuilt through `showMenu`, so the restored row is
                // clamped to 0 or 1 there.
                case 19: {
                    GameStateMachine.showMenu(-5, stateArg);
                    action = 4;
                    break;
                }
                case 22: {
                    TextPanel.openText(ResourceLoader.getString(570360122), ResourceLoader.getString(570360364));
                    TextPanel.layout(5, Display.centerY + 55, Display.centerX, Display.centerY - 60, 97);
                    break;
                }
                case 29: {
                    String rulesBody = new StringBuffer().append(ResourceLoader.getString(570360148)).append(ResourceLoader.getString(570360336)).append("\n\n").append(ResourceLoader.getString(570360453)).append("\n\n").append(ResourceLoader.getString(570360329)).append("\n\n").append(ResourceLoader.getString(570360239)).toString();
                    TextPanel.openText(rulesBody, ResourceLoader.getString(570360500));
                    TextPanel.layout(5, Display.centerY + 55, Display.centerX, Display.centerY - 60, 97);
                    break;
                }
                case 43: {
                    TextPanel.openText(Display.exitText, Display.exitTitle);
                    TextPanel.layout(5, Display.centerY + 55, Display.centerX, Display.centerY - 60, 97);
                    action = 1;
                    break;
                }
                case 24: {
                    TextPanel.openText(new StringBuffer().append(ResourceLoader.getString(570360162)).append("\n\n").append(ResourceLoader.getString(570360259)).toString(), ResourceLoader.getString(570360418));
                    TextPanel.layout(5, Display.centerY + 55, Display.centerX, Display.centerY - 60, 97);
                    break;
                }
                // Redirects straight to 24 and returns, so the rest of this call (including
                // storing `currentState`) happens in the nested call.
                case 23: {
                    GameStateMachine.handleState(24);
                    return;
                }
                case 26: {
                    TextPanel.openText(ResourceLoader.getString(570360164), ResourceLoader.getString(570360387));
                    TextPanel.layout(5, Display.centerY + 55, Display.centerX, Display.centerY - 60, 97);
                    break;
                }
                case 28: {
                    TextPanel.openText(ResourceLoader.getString(570360154), ResourceLoader.getString(570360452));
                    TextPanel.layout(5, Display.centerY + 55, Display.centerX, Display.centerY - 60, 97);
                    break;
                }
                case 27: {
                    TextPanel.openText(ResourceLoader.getString(570360376), ResourceLoader.getString(570360244));
                    TextPanel.layout(5, Display.centerY + 55, Display.centerX, Display.centerY - 60, 97);
                    break;
                }
                // Both states only hide the text panel and clear history; their follow-up
                // transitions are in `updateGame`.
                case 35:
                case 37: {
                    TextPanel.ready = false;
                    stackTop = 0;
                    break;
                }
                // Starts an animation timer with `Cursor.start(1, 1000)` for the stripe wipe and
                // restarts menu music; `animStep` then accumulates time in `updateGame`.
                case 13: {
                    animStep = 0;
                    TextPanel.ready = false;
                    Cursor.start(1, 1000);
                    SoundPlayer.stop();
                    boolean firstTrack = DeviceState.randomIndex() == 0;
                    if (firstTrack) {
                        SoundPlayer.play(1);
                        break;
                    }
                    SoundPlayer.play(2);
                    break;
                }
                // States 50 and 51 show the all-cleared and all-solved messages with panel style 6
                // and no history, so only the select key leaves them.
                case 50: {
                    TextPanel.openText(ResourceLoader.getString(570360470), ResourceLoader.getString(570360105));
                    TextPanel.layout(6, Display.centerY + 55, Display.centerX, Display.centerY - 60, 97);
                    action = 1;
                    stackTop = 0;
                    break;
                }
                case 51: {
                    TextPanel.openText(ResourceLoader.getString(570360432), ResourceLoader.getString(570360105));
                    TextPanel.layout(6, Display.centerY + 55, Display.centerX, Display.centerY - 60, 97);
                    action = 1;
                    stackTop = 0;
                    break;
                }
                // The about text is produced by `MessageFormatter.format` with a fixed title
                // string, `Display.versionText` and three resource strings, followed by one more
                // resource string.
                case 30: {
                    String aboutFmt = ResourceLoader.getString(570360493);
                    aboutFmt = MessageFormatter.format(aboutFmt, new String[]{"Lemmings Tribes", Display.versionText, ResourceLoader.getString(570360270), ResourceLoader.getString(570360293), ResourceLoader.getString(570360192)});
                    String dialogMsg = new StringBuffer().append(aboutFmt).append(ResourceLoader.getString(570360529)).toString();
                    TextPanel.openText(dialogMsg, ResourceLoader.getString(570360091));
                    TextPanel.layout(6, Display.centerY + 55, Display.centerX, Display.centerY - 60, 97);
                    break;
                }
                // Level select. Every row is passed as enabled, the row-label style is -8 (plain
                // numbers 1, 2, …) and the title is the chosen mode's id. Locking is applied only
                // when a row is picked in `updateGame`.
                case 39: {
                    if (messages[0] != null) {
                        messages[0].indexOf(124);
                    }
                    boolean[] levelAccessibility = new boolean[GameStateMachine.levelIds.length];
                    for (int li = 0; li < levelAccessibility.length; ++li) {
                        levelAccessibility[li] = true;
                    }
                    int menuEnabledMask = FlagEncoder.encode(levelAccessibility);
                    int[] menuSelectors = {menuEnabledMask, menuEnabledMask, -8, stateArg};
                    int[] titleIds = {selectedModeId, 32767};
                    displayArgs = CallbackDispatcher.dispatch(0, 0, new Object[]{levelIds, menuSelectors, titleIds}, null);
                    TextPanel.layout(Display.centerX, Display.centerY + 55, 0, Display.centerY - 60, 112);
                    // Moves the cursor to the first level that is unlocked but not yet solved. If
                    // there is none, `TextPanel.lastIndex` keeps its old value.
                    for (int li = 0; li < levelAccessibility.length; ++li) {
                        if (GameStateMachine.levelUnlocked[li] && !GameStateMachine.levelSolved[li]) {
                            TextPanel.lastIndex = li;
                            break;
                        }
                    }
                    TextPanel.moveSelection(TextPanel.lastIndex);
                    action = 1;
                    break;
                }
                // Pause menu. Sprites are loaded first because `paintGame` draws `headerSprite`
                // for this state. Row 2 is disabled right after a restart, after a resume, or
                // before any move, so there is nothing to restart yet.
                case 32: {
                    SoundPlayer.stop();
                    GameStateMachine.loadSprites();
                    boolean[] levelFlags = {true, true, true, true, true, true};
                    int menuEnabledMask = FlagEncoder.encode(levelFlags);
                    boolean fullyCompleted = Hitbox.restarting || Hitbox.resumed || Hitbox.moveCount == 0;
                    if (fullyCompleted) {
                        boolean[] simpleFlags = {true, true, false, true, true, true};
                        menuEnabledMask = FlagEncoder.encode(simpleFlags);
                    }
                    // The second row's text switches with `altView`, so the same row reads as the
                    // opposite setting; `updateGame` accepts either id for the toggle.
                    int[] texts = {570360213, Hitbox.altView ? 570360515 : 570360139, 570360344, 570360335, 570360290, 570360113};
                    int[] menuSelectors = {menuEnabledMask, menuEnabledMask, -3, stateArg};
                    int[] titleIds = {570360233, 32767};
                    displayArgs = CallbackDispatcher.dispatch(0, 0, new Object[]{texts, menuSelectors, titleIds}, null);
                    TextPanel.layout(Display.centerX, Display.centerY + 55, 0, Display.centerY - 60, 112);
                    action = 1;
                    break;
                }
                // Mode select (campaign, easy, hard, medium ids) uses row-label style -7.
                // `updateGame` also watches keys here for the key sequence.
                case 40: {
                    int[] resultCodes = {570360130, 570360503, 570360527, 570360420};
                    boolean[] buttonEnabled = {true, true, true, true};
                    int menuEnabledMask = FlagEncoder.encode(buttonEnabled);
                    int[] menuSelectors = {menuEnabledMask, menuEnabledMask, -7, stateArg};
                    int[] titleIds = {570360181, 32767};
                    displayArgs = CallbackDispatcher.dispatch(0, 0, new Object[]{resultCodes, menuSelectors, titleIds}, null);
                    buildScreenArgs(Display.centerX, Display.centerY, 0);
                    TextPanel.scrollDown();
                    action = 1;
                    break;
                }
                case 21: {
                    int[] resultCodes = {570360487, 570360147, 570360317, 570360503, 570360420, 570360527};
                    boolean[] buttonEnabled = {true, true, true, true, true, true};
                    int menuEnabledMask = FlagEncoder.encode(buttonEnabled);
                    int[] menuSelectors = {menuEnabledMask, menuEnabledMask, -3, stateArg};
                    int[] titleIds = {570360290, 32767};
                    displayArgs = CallbackDispatcher.dispatch(0, 0, new Object[]{resultCodes, menuSelectors, titleIds}, null);
                    buildScreenArgs(Display.centerX, Display.centerY, 0);
                    TextPanel.scrollDown();
                    action = 1;
                    break;
                }
                // Main menu. `Hitbox.reset` runs on every entry. When `Display.features[2]` is
                // set, row 0 is enabled and row 1 switches from the play id to an alternative id
                // that leads to state 43; row 2 follows `features[0]`.
                case 18: {
                    Hitbox.reset();
                    int titleCode = 570360315;
                    if (Display.features[2]) {
                        titleCode = 570360523;
                    }
                    boolean[] menuButtonEnabled = {Display.features[2], true, Display.features[0], true, true, true, true};
                    int menuEnabledMask = FlagEncoder.encode(menuButtonEnabled);
                    int[] texts = {570360437, titleCode, 570360100, 570360335, 570360290, 570360091, 570360404};
                    int[] menuSelectors = {menuEnabledMask, menuEnabledMask, -2, stateArg};
                    int[] titleIds = {570360113, 32767};
                    displayArgs = CallbackDispatcher.dispatch(0, 0, new Object[]{texts, menuSelectors, titleIds}, null);
                    buildScreenArgs(Display.centerX, Display.centerY, Display.centerY);
                    TextPanel.scrollDown();
                    action = 1;
                    stackTop = 0;
                    break;
                }
                case 33: {
                    // "title|body" is split into the two dialog texts
                    String titleText = messages[0];
                    String bodyText = null;
                    int sep;
                    if (titleText != null && (sep = titleText.indexOf(124)) != -1) {
                        bodyText = titleText.substring(sep + 1);
                        titleText = titleText.substring(0, sep);
                    }
                    messages[1] = titleText;
                    messages[2] = bodyText;
                    int[] texts = {570360408, 570360381};
                    // The enable masks of 3 allow both buttons. Title ids -1 and -2 make
                    // `resolveLabels` read `messages[1]` and `messages[2]`, i.e. the title and
                    // body split above.
                    int[] menuSelectors = {3, 3, -6, stateArg};
                    int[] titleIds = {-1, -2};
                    displayArgs = CallbackDispatcher.dispatch(0, 0, new Object[]{texts, menuSelectors, titleIds}, null);
                    buildScreenArgs(Display.centerX, Display.centerY, 0);
                    // The second button is preselected, so pressing select immediately gives the
                    // non-yes answer.
                    TextPanel.selectedIndex = 1;
                    action = 1;
                    break;
                }
                // Restarts the intro animation at frame 0 from the centred position;
                // `Cursor.reset` clears the timer that `updateGame` ticks.
                case 10: {
                    animStep = 0;
                    drawX = offsetX;
                    drawY = offsetY;
                    Cursor.reset();
                    break;
                }
                case 11: {
                    currentSprite = backgroundSprite;
                    Cursor.start(1, 800);
                    break;
                }
                // The empty panel is laid out just below the splash sprite plus one text line and
                // 10 pixels, and `Display.startLoader` begins loading that state 12 waits on.
                case 12: {
                    TextPanel.showEmpty();
                    TextPanel.layout(Display.centerX, offsetY + backgroundSprite.getHeight() + colorScheme.getHeight() + 10, backgroundSprite.getWidth(), 10, 16);
                    Display.startLoader();
                    break;
                }
                case 44: {
                    TextPanel.openText(Display.promoText, Display.promoTitle);
                    TextPanel.layout(5, Display.centerY + 55, Display.centerX, Display.centerY - 60, 97);
                    // Cuts history to its bottom entry; with `stackTop` still 1, bit 2 is added to
                    // the soft keys below.
                    stackTop = 1;
                    action = 1;
                    break;
                }
                // Language picker, built before any language is chosen. The sprites and spinner
                // are loaded here as in state 3; spinner failures are ignored so the picker still
                // appears. Every language row is enabled through `fullMask` and labelled by style
                // -1.
                case 4: {
                    ResourceLoader.loading = true;
                    if (GameStateMachine.iconSprite == null) {
                        GameStateMachine.iconSprite = new Menu(ResourceBytes.loadBytes(33554709));
                    }
                    if (GameStateMachine.buttonSprite == null) {
                        GameStateMachine.buttonSprite = new Menu(ResourceBytes.loadBytes(33555054));
                    }
                    if (cursorSprite == null) {
                        cursorSprite = new Menu(ResourceBytes.loadBytes(33555114));
                    }
                    ResourceLoader.loading = false;
                    if (textLabel == null) {
                        try {
                            textLabel = new TextLabel(50331986, 33555084, 517, GameDataTables.spinnerFrames);
                            textLabel.setAnimation(0, -1);
                        }
                        catch (Exception e) {
                        }
                    }
                    displayArgs = CallbackDispatcher.dispatch(0, 0, new Object[]{ResourceLoader.languageIds, new int[]{FlagEncoder.fullMask(ResourceLoader.languageIds.length), FlagEncoder.fullMask(ResourceLoader.languageIds.length), -1, stateArg}, null}, null);
                    GameStateMachine.buildScreenArgs(Display.centerX, Display.centerY, 0);
                    action = 1;
                    break;
                }
                // Second half of the intro step: it only shows `currentSprite` if the pre-switch
                // above found a frame; the exhausted case already became 17.
                case 14: {
                    if (currentSprite != null) {
                        TextPanel.showImage(currentSprite);
                        TextPanel.layout(Display.centerX, Display.centerY, 0, 0, 240);
                    }
                    break;
                }
                case 31: {
                    stackTop = 0;
                    KeyState.lastKey = 0;
                    break;
                }
                case 53: {
                    action = 0;
                    stackTop = 0;
                    break;
                }
            }
            // Any remaining history adds the back soft key, regardless of which screen was built.
            if (stackTop > 0) {
                action |= 2;
            }
            KeyState.setSoftKeys(action);
            TextPanel.enabled = true;
        }
        // Only state 20 reaches here as 1. Recursing performs the pop in a fresh call, where the
        // teardown of the current screen runs again before the history entry is reopened.
        if (logicState == 1) {
            handleState(logicState);
        } else {
            currentState = logicState;
        }
    }

    /**
     * One frame of logic. Gameplay states delegate to `Hitbox`. Other states map taps and keys to
     * `primaryClicked` and `secondaryClicked`, then resolve back actions, then the selected menu
     * item, then each state's automatic progress. The chosen next state (0 means stay) goes
     * through `handleState`, and input is cleared at the end so a press acts only once.
     */
    public static void updateGame(int delta) {
        int nextState = 0;
        // Sampled before any transition this frame, so the intro states react to keys that were
        // already down when the frame started.
        int keyPressed = KeyState.keys != 0 ? 1 : 0;
        int menuMode = TextPanel.mode;
        // Key mask 8388608 drives the secondary (back) action and 16777216 the primary (select)
        // action; taps can also set them below.
        secondaryClicked = KeyState.isPressed(8388608);
        primaryClicked = KeyState.isPressed(16777216);
        drawX = offsetX;
        drawY = offsetY;
        if (currentState >= 100) {
            if (KeyState.heldKeys > 0) {
                elapsedTime += delta;
            }
            // `Hitbox.update` returns the next state or 0. Pointer drags are forwarded every
            // frame, while presses are ignored while `Hitbox.animating` is set.
            nextState = Hitbox.update(delta);
            if (InputTracker.dragX != -1) {
                Hitbox.pointerDragged(InputTracker.dragX, InputTracker.dragY);
            }
            if (InputTracker.pressX != -1 && !Hitbox.animating) {
                Hitbox.pointerPressed();
            }
        } else {
            if (textLabel != null) {
                textLabel.update(delta);
            }
            if (InputTracker.pressX != -1) {
                TextPanel.handlePointer(InputTracker.pressX, InputTracker.pressY);
            }
            // A tap on the intro sequence re-enters 14, which advances to the next frame exactly
            // like the per-frame check below.
            if (InputTracker.pressX != -1 && currentState == 14) {
                nextState = 14;
            }
            // Soft-key hit boxes in a 240-wide layout whose bottom edge is at 260. Screens 43 and
            // 44 use their label widths; for example, with a 16-pixel font the band runs from y
            // 244 to 260. Other screens use fixed 15×16 corner boxes at x 0 and x 225 (240 minus
            // 15) in the same band.
            if (InputTracker.pressX != -1) {
                if (currentState == 43) {
                    if (Hitbox.contains(InputTracker.pressX, InputTracker.pressY, 0, 260 - TextPanel.textRenderer.getHeight(), TextPanel.textRenderer.stringWidth(Display.exitConfirmLabel), TextPanel.textRenderer.getHeight())) {
                        primaryClicked = true;
                    } else if (Hitbox.contains(InputTracker.pressX, InputTracker.pressY, 240 - TextPanel.textRenderer.stringWidth(Display.exitCancelLabel), 260 - TextPanel.textRenderer.getHeight(), TextPanel.textRenderer.stringWidth(Display.exitCancelLabel), TextPanel.textRenderer.getHeight())) {
                        secondaryClicked = true;
                    }
                } else if (currentState == 44) {
                    if (Hitbox.contains(InputTracker.pressX, InputTracker.pressY, 0, 260 - TextPanel.textRenderer.getHeight(), TextPanel.textRenderer.stringWidth(Display.promoConfirmLabel), TextPanel.textRenderer.getHeight())) {
                        primaryClicked = true;
                    } else if (Hitbox.contains(InputTracker.pressX, InputTracker.pressY, 240 - TextPanel.textRenderer.stringWidth(Display.promoCancelLabel), 260 - TextPanel.textRenderer.getHeight(), TextPanel.textRenderer.stringWidth(Display.promoCancelLabel), TextPanel.textRenderer.getHeight())) {
                        secondaryClicked = true;
                    }
                } else if (Hitbox.contains(InputTracker.pressX, InputTracker.pressY, 0, 244, 15, 16)) {
                    primaryClicked = true;
                } else if (Hitbox.contains(InputTracker.pressX, InputTracker.pressY, 225, 244, 15, 16)) {
                    secondaryClicked = true;
                }
            }
            // Back handling is per screen. Screens not listed go back by popping the history, and
            // do nothing when it is empty.
            if (secondaryClicked) {
                if (currentState == 44) {
                    nextState = 18;
                } else if (currentState == 43) {
                    // Back on state 43 ends the MIDlet after clearing the current screen.
                    Display.currentScreen = null;
                    ((MIDlet)Display.midlet).notifyDestroyed();
                } else if (currentState == 39) {
                    // Back from level select goes straight to mode select and drops the entry
                    // pushed on the way in, but only while more than one entry remains.
                    nextState = 40;
                    if (stackTop > 1) {
                        --stackTop;
                    }
                } else if (currentState == 19) {
                    // A non-zero level number means settings were opened from the pause menu, so
                    // back returns there and discards the pushed entry; otherwise it returns to
                    // the main menu.
                    if (Hitbox.levelNumber != 0) {
                        nextState = 32;
                        --stackTop;
                    } else {
                        nextState = 18;
                    }
                } else if (currentState == 40) {
                    nextState = 18;
                } else if (currentState == 32) {
                    // Back on the pause menu resumes play with the same steps as state 47. Here
                    // soft-key set 72 is chosen when either `altControls` or `altView` is set.
                    GameStateMachine.playDifficultyMusic();
                    Hitbox.menuLocked = false;
                    if (!Hitbox.altControls && !Hitbox.altView) {
                        KeyState.setSoftKeys(24);
                    } else {
                        KeyState.setSoftKeys(72);
                    }
                    TextPanel.textRenderer = Hitbox.font;
                    if (Hitbox.campaignMode && Hitbox.canRetry) {
                        --Hitbox.retries;
                        Hitbox.retry();
                        TextPanel.highlighted = true;
                    } else {
                        if (Hitbox.resumed) {
                            Hitbox.resumed = false;
                        }
                        TextPanel.ready = false;
                    }
                    nextState = 102;
                } else if (stackTop > 0) {
                    nextState = 1;
                }
            }
            // The selected row is read from slot 3 of `displayArgs[1]` and its item id from
            // `displayArgs[0]`. Items are matched by id rather than position, so rows that appear
            // or vary still map to the right action.
            if (primaryClicked) {
                int menuIndex = ((int[])displayArgs[1])[3];
                int selectedItem = ((int[])displayArgs[0])[menuIndex];
                switch (currentState) {
                    // Main-menu items either open a URL through `Launcher` with `Display.midlet`,
                    // or move to another screen. Any unmatched id, such as the last row, opens a
                    // confirm dialog whose yes leads to 37.
                    case 18: {
                        if (selectedItem == 570360315) {
                            nextState = 40;
                            break;
                        }
                        if (selectedItem == 570360437) {
                            Launcher.open(Display.midlet, Display.moreGamesUrl);
                            break;
                        }
                        if (selectedItem == 570360100) {
                            Launcher.open(Display.midlet, Display.siteUrl);
                            break;
                        }
                        if (selectedItem == 570360523) {
                            nextState = 43;
                            break;
                        }
                        if (selectedItem == 570360335) {
                            nextState = 19;
                            break;
                        }
                        if (selectedItem == 570360290) {
                            nextState = 21;
                            break;
                        }
                        if (selectedItem == 570360091) {
                            nextState = 30;
                            break;
                        }
                        if (selectedItem == 570360100) {
                            nextState = 34;
                            break;
                        }
                        messages[0] = ResourceLoader.getString(570360383);
                        okState = 37;
                        nextState = 33;
                        break;
                    }
                    // Locked rows ignore selection. With `features[2]`, campaign row 3 opens
                    // screen 44 instead of a level. The non-campaign modes ignore the row and use
                    // fixed level indices: 5 for the easy id, 3 for hard and 0 for medium. Without
                    // that feature the row is the level index.
                    case 39: {
                        if (levelUnlocked[menuIndex]) {
                            if (Display.features[2]) {
                                if (Hitbox.campaignMode) {
                                    if (menuIndex == 3) {
                                        nextState = 44;
                                    } else {
                                        Hitbox.levelIndex = (byte)menuIndex;
                                        nextState = 48;
                                    }
                                } else if (selectedModeId == 570360503) {
                                    Hitbox.levelIndex = 5;
                                    nextState = 48;
                                } else if (selectedModeId == 570360420) {
                                    Hitbox.levelIndex = 3;
                                    nextState = 48;
                                } else if (selectedModeId == 570360527) {
                                    Hitbox.levelIndex = 0;
                                    nextState = 48;
                                }
                            } else {
                                Hitbox.levelIndex = (byte)menuIndex;
                                nextState = 48;
                            }
                        }
                        break;
                    }
                    // Settings. Row 0 toggles sound and row 1 toggles vibration, after which the
                    // menu is rebuilt in place at the same row so `resolveLabels` shows the new
                    // on/off text. The remaining two items set up a message with `okState` 20
                    // before leaving.
                    case 19: {
                        if (selectedItem == 570360216) {
                            messages[0] = ResourceLoader.getString(570360216);
                            okState = 20;
                            nextState = 39;
                            break;
                        }
                        // Confirming this dialog goes to 20, which resets all six slots and then
                        // pops the history.
                        if (selectedItem == 570360510) {
                            messages[0] = ResourceLoader.getString(570360180);
                            okState = 20;
                            nextState = 33;
                            break;
                        }
                        if (selectedItem == 570360123) {
                            GameStateMachine.applySoundSetting(false);
                        }
                        if (selectedItem == 570360285) {
                            GameStateMachine.applySoundSetting(true);
                        }
                        GameStateMachine.showMenu(-5, menuIndex);
                        break;
                    }
                    // Each mode loads its level table, copies the id and count arrays and unloads
                    // the table again. The arrays stay usable after the unload. Exceptions while
                    // loading are swallowed, so the previous arrays remain if a load fails.
                    case 40: {
                        int difficulty;
                        if (selectedItem == 570360130) {
                            // Campaign first unloads all three difficulty tables, then loads its
                            // own and creates fresh four-level flag arrays with every level
                            // unlocked. With `features[2]` the last level starts locked instead.
                            selectedModeId = 570360130;
                            try {
                                GameDataTables.unloadTables(400);
                                GameDataTables.unloadTables(562);
                                GameDataTables.unloadTables(678);
                                ResourceLoader.loading = true;
                                GameDataTables.loadTables(358);
                                ResourceLoader.loading = false;
                            }
                            catch (Exception e) {
                            }
                            levelIds = GameDataTables.campaignLevels;
                            levelCounts = GameDataTables.campaignCounts;
                            levelSolved = new boolean[4];
                            levelUnlocked = new boolean[4];
                            levelCleared = new boolean[4];
                            for (int i = 0; i < levelSolved.length; ++i) {
                                levelUnlocked[i] = true;
                            }
                            if (Display.features[2]) {
                                levelSolved[3] = false;
                                levelUnlocked[3] = false;
                            }
                            Hitbox.campaignMode = true;
                            nextState = 39;
                        } else if (selectedItem == 570360503) {
                            selectedModeId = 570360503;
                            try {
                                ResourceLoader.loading = true;
                                GameDataTables.loadTables(678);
                                ResourceLoader.loading = false;
                            }
                            catch (Exception e) {
                            }
                            // The difficulty codes pair up as 0 with the easy tables, 1 with the
                            // hard tables and 2 with the medium tables; `playDifficultyMusic` and
                            // the completion checks use the same codes.
                            levelIds = GameDataTables.easyLevels;
                            levelCounts = GameDataTables.easyCounts;
                            GameDataTables.unloadTables(678);
                            difficulty = 0;
                            Display.setDifficulty(difficulty);
                            Hitbox.campaignMode = false;
                            nextState = 39;
                        } else if (selectedItem == 570360420) {
                            selectedModeId = 570360420;
                            try {
                                GameDataTables.unloadTables(678);
                                ResourceLoader.loading = true;
                                GameDataTables.loadTables(562);
                                ResourceLoader.loading = false;
                            }
                            catch (Exception e) {
                            }
                            levelIds = GameDataTables.hardLevels;
                            levelCounts = GameDataTables.hardCounts;
                            GameDataTables.unloadTables(562);
                            difficulty = 1;
                            Display.setDifficulty(difficulty);
                            Hitbox.campaignMode = false;
                            nextState = 39;
                        } else if (selectedItem == 570360527) {
                            selectedModeId = 570360527;
                            try {
                                ResourceLoader.loading = true;
                                GameDataTables.loadTables(400);
                                ResourceLoader.loading = false;
                            }
                            catch (Exception e) {
                            }
                            levelIds = GameDataTables.mediumLevels;
                            levelCounts = GameDataTables.mediumCounts;
                            GameDataTables.unloadTables(400);
                            difficulty = 2;
                            Display.setDifficulty(difficulty);
                            Hitbox.campaignMode = false;
                            nextState = 39;
                        }
                        // Applies after whichever mode was picked, overriding the locks set above.
                        if (skipIntro) {
                            for (int i = 0; i < levelUnlocked.length; ++i) {
                                levelUnlocked[i] = true;
                            }
                        }
                        break;
                    }
                    // Leaving the result screen. Campaign saves and returns to level select. A
                    // failed run asks whether to retry: yes loads again via 48, and no returns to
                    // level select with menu music via 52. A win first checks the all-cleared and
                    // all-solved flags for the current difficulty.
                    case 42: {
                        if (Hitbox.campaignMode) {
                            Display.saveData();
                            boolean firstTrack = DeviceState.randomIndex() == 0;
                            if (firstTrack) {
                                SoundPlayer.play(1);
                            } else {
                                SoundPlayer.play(2);
                            }
                            nextState = 39;
                            Hitbox.cleanup();
                            break;
                        }
                        if (Hitbox.savedCount < Hitbox.requiredCount) {
                            okState = 48;
                            cancelState = 52;
                            messages[0] = ResourceLoader.getString(570360171);
                            Hitbox.cleanup();
                            nextState = 33;
                            break;
                        }
                        Hitbox.cleanup();
                        // The cleared check runs before the solved check, so when both sets of
                        // three are complete the all-cleared screen (50) wins and the save below
                        // is skipped for this frame.
                        if (!allEasyCleared || !allMediumCleared || !allHardCleared) {
                            int cleared;
                            if (Hitbox.difficulty == 0) {
                                // The empty loop counts leading true entries; it reaches the array
                                // length only if every flag is true. For example, [T,T,F,T] stops
                                // at 2, so the flag stays false.
                                for (cleared = 0; cleared < levelCleared.length && levelCleared[cleared]; ++cleared) {
                                }
                                if (cleared == levelCleared.length) {
                                    allEasyCleared = true;
                                }
                            } else if (Hitbox.difficulty == 2) {
                                for (cleared = 0; cleared < levelCleared.length && levelCleared[cleared]; ++cleared) {
                                }
                                if (cleared == levelCleared.length) {
                                    allMediumCleared = true;
                                }
                            } else if (Hitbox.difficulty == 1) {
                                for (cleared = 0; cleared < levelCleared.length && levelCleared[cleared]; ++cleared) {
                                }
                                if (cleared == levelCleared.length) {
                                    allHardCleared = true;
                                }
                            }
                            if (allEasyCleared && allMediumCleared && allHardCleared) {
                                nextState = 50;
                                break;
                            }
                        }
                        if (!allEasyDone || !allMediumDone || !allHardDone) {
                            int solved;
                            if (Hitbox.difficulty == 0) {
                                for (solved = 0; solved < levelSolved.length && levelSolved[solved]; ++solved) {
                                }
                                if (solved == levelSolved.length) {
                                    allEasyDone = true;
                                }
                            } else if (Hitbox.difficulty == 2) {
                                for (solved = 0; solved < levelSolved.length && levelSolved[solved]; ++solved) {
                                }
                                if (solved == levelSolved.length) {
                                    allMediumDone = true;
                                }
                            } else if (Hitbox.difficulty == 1) {
                                for (solved = 0; solved < levelSolved.length && levelSolved[solved]; ++solved) {
                                }
                                if (solved == levelSolved.length) {
                                    allHardDone = true;
                                }
                            }
                            if (allEasyDone && allMediumDone && allHardDone) {
                                nextState = 51;
                                break;
                            }
                        }
                        // Ordinary win: save, restart one of the two menu tracks and show level
                        // select again.
                        Display.saveData();
                        boolean firstTrack = DeviceState.randomIndex() == 0;
                        if (firstTrack) {
                            SoundPlayer.play(1);
                        } else {
                            SoundPlayer.play(2);
                        }
                        nextState = 39;
                        break;
                    }
                    case 50: {
                        nextState = 39;
                        break;
                    }
                    case 51: {
                        nextState = 39;
                        break;
                    }
                    case 44: {
                        Launcher.open(Display.midlet, Display.moreGamesUrl);
                        break;
                    }
                    case 43: {
                        nextState = 40;
                        break;
                    }
                    // Pause-menu items. One item opens 21 and another opens 19. Restart confirms
                    // with `okState` 47, the view toggle flips `altView` and resumes at once, quit
                    // confirms with `okState` 46, and anything else (the first row) resumes.
                    case 32: {
                        if (selectedItem == 570360290) {
                            nextState = 21;
                        } else if (selectedItem == 570360335) {
                            nextState = 19;
                        } else if (selectedItem == 570360344) {
                            messages[0] = ResourceLoader.getString(570360519);
                            okState = 47;
                            nextState = 33;
                        } else if (selectedItem == 570360139 || selectedItem == 570360515) {
                            if (Hitbox.altView) {
                                Hitbox.altView = false;
                            } else {
                                Hitbox.altView = true;
                            }
                            TextPanel.textRenderer = Hitbox.font;
                            GameStateMachine.playDifficultyMusic();
                            Hitbox.menuLocked = false;
                            if (Hitbox.altControls || Hitbox.altView) {
                                KeyState.setSoftKeys(72);
                            } else {
                                KeyState.setSoftKeys(24);
                            }
                            if (Hitbox.altControls) {
                                Hitbox.altControls = false;
                            }
                            if (Hitbox.campaignMode && Hitbox.canRetry) {
                                --Hitbox.retries;
                                Hitbox.retry();
                                TextPanel.highlighted = true;
                            } else {
                                if (Hitbox.resumed) {
                                    Hitbox.resumed = false;
                                }
                                TextPanel.ready = false;
                            }
                            nextState = 102;
                        } else if (selectedItem == 570360113) {
                            messages[0] = ResourceLoader.getString(570360389);
                            okState = 46;
                            nextState = 33;
                        } else {
                            GameStateMachine.playDifficultyMusic();
                            Hitbox.menuLocked = false;
                            if (Hitbox.altControls || Hitbox.altView) {
                                KeyState.setSoftKeys(72);
                            } else {
                                KeyState.setSoftKeys(24);
                            }
                            TextPanel.textRenderer = Hitbox.font;
                            if (Hitbox.campaignMode && Hitbox.canRetry) {
                                --Hitbox.retries;
                                Hitbox.retry();
                                TextPanel.highlighted = true;
                            } else {
                                if (Hitbox.resumed) {
                                    Hitbox.resumed = false;
                                }
                                TextPanel.ready = false;
                            }
                            nextState = 102;
                        }
                        // Clears the key state so the press that chose the item is not seen again
                        // by gameplay.
                        KeyState.resetKey(-1);
                        break;
                    }
                    // Each help item maps to its own text page, and those pages are built with
                    // `TextPanel.openText` in `handleState`.
                    case 21: {
                        if (selectedItem == 570360487) {
                            nextState = 22;
                        } else if (selectedItem == 570360147) {
                            nextState = 23;
                        } else if (selectedItem == 570360317) {
                            nextState = 29;
                        } else if (selectedItem == 570360503) {
                            nextState = 26;
                        } else if (selectedItem == 570360420) {
                            nextState = 28;
                        } else if (selectedItem == 570360527) {
                            nextState = 27;
                        }
                        break;
                    }
                    case 23: {
                        nextState = 24;
                        break;
                    }
                }
                // History grows only when the selection leads to a different screen, storing the
                // current state with its selected row. Re-selecting the same state, as settings
                // does, does not push.
                if (nextState != 0 && nextState != currentState) {
                    GameStateMachine.pushState();
                }
                // These two screens pick their target after the push check, so the language picker
                // and dialogs are never left in the history.
                switch (currentState) {
                    case 4: {
                        ResourceLoader.setLanguage(ResourceLoader.languageCodes[((int[])displayArgs[1])[3]]);
                        nextState = 5;
                        break;
                    }
                    case 33: {
                        // Only the first dialog item counts as yes. The same answer is kept in
                        // `musicEnabled`, which states 7 and 8 apply to sound.
                        nextState = selectedItem == 570360408 ? okState : cancelState;
                        musicEnabled = selectedItem == 570360408;
                        break;
                    }
                }
            }
            // Automatic progress that runs whether or not anything was clicked. A state set here
            // still goes through `handleState` below.
            switch (currentState) {
                // Moves straight to 3 without `handleState`, so the splash is painted once before
                // the heavy setup in state 3.
                case 2: {
                    currentState = 3;
                    break;
                }
                // Initialises resources, the first text scheme and the screen size from the
                // canvas. A `languageIndex` of -1 means no language is stored yet, which sends the
                // player to the picker; otherwise the picker's sprite loading is repeated here.
                case 3: {
                    ResourceLoader.init();
                    ResourceLoader.loading = true;
                    GameStateMachine.colorScheme = new ColorScheme(-65536L);
                    ResourceLoader.loading = false;
                    TextPanel.textRenderer = GameStateMachine.colorScheme;
                    Display.initScreen();
                    Display.setScreenSize(((Displayable)Display.canvas).getWidth(), ((Displayable)Display.canvas).getHeight());
                    TextPanel.setMode(0);
                    if (ResourceLoader.languageIndex == -1) {
                        nextState = 4;
                        break;
                    }
                    ResourceLoader.loading = true;
                    if (GameStateMachine.iconSprite == null) {
                        GameStateMachine.iconSprite = new Menu(ResourceBytes.loadBytes(33554709));
                    }
                    if (GameStateMachine.buttonSprite == null) {
                        GameStateMachine.buttonSprite = new Menu(ResourceBytes.loadBytes(33555054));
                    }
                    if (cursorSprite == null) {
                        cursorSprite = new Menu(ResourceBytes.loadBytes(33555114));
                    }
                    ResourceLoader.loading = false;
                    if (textLabel == null) {
                        try {
                            textLabel = new TextLabel(50331986, 33555084, 517, GameDataTables.spinnerFrames);
                            textLabel.setAnimation(0, -1);
                        }
                        catch (Exception exception) {
                        }
                    }
                    nextState = 5;
                    break;
                }
                // Loads the saved settings, the id list of shared resources and the splash sprite,
                // whose raw bytes are released right after decoding. It then installs the text
                // scheme and character tables from the chosen language before asking about sound
                // (state 6).
                case 5: {
                    Display.loadSettings();
                    ResourceLoader.loadResources(ResourceLoader.getIdList(621216000));
                    backgroundSprite = new Menu(ResourceBytes.loadBytes(33555082));
                    ResourceLoader.unload(33555082);
                    colorScheme = new ColorScheme(144117228235653686L);
                    TextPanel.textRenderer = colorScheme;
                    KeyState.upperChars = ResourceLoader.getString(570360341).toCharArray();
                    KeyState.lowerChars = ResourceLoader.getString(570360521).toCharArray();
                    KeyState.digitChars = ResourceLoader.getString(570360380).toCharArray();
                    KeyState.symbolChars = ResourceLoader.getString(570360313).toCharArray();
                    KeyState.accentChars = ResourceLoader.getString(570360251).toCharArray();
                    KeyState.extraChars = ResourceLoader.getString(570360223).toCharArray();
                    Display.finishInit();
                    nextState = 6;
                    break;
                }
                // The answer from the sound prompt becomes the sound setting before the intro
                // starts.
                case 7:
                case 8: {
                    SoundPlayer.soundEnabled = musicEnabled;
                    SoundPlayer.applySettings();
                    nextState = 9;
                    break;
                }
                case 9: {
                    nextState = 10;
                    break;
                }
                // Each timer tick advances one frame. After the last of the three frames the intro
                // holds on the full sprite in state 11.
                case 10: {
                    if (Cursor.tick(1, delta)) {
                        ++animStep;
                    }
                    if (animStep >= introSprites.length) {
                        nextState = 11;
                        break;
                    }
                    GameStateMachine.currentSprite = introSprites[animStep];
                    break;
                }
                case 11: {
                    // Waits for either a key or the next timer tick.
                    if (keyPressed == 0 && !Cursor.tick(1, delta)) break;
                    nextState = 12;
                    break;
                }
                case 12: {
                    // Stays on the progress screen until `Display.loaderThreads[0]` is null, then
                    // loads the menu sprites.
                    if (Display.loaderThreads[0] != null) break;
                    GameStateMachine.loadSprites();
                    nextState = 13;
                    break;
                }
                case 13: {
                    // Until a key or the timer fires, `animStep` keeps growing by the frame delta,
                    // which widens the stripes painted for state 13.
                    if (keyPressed == 0 && !Cursor.tick(1, delta)) {
                        animStep += delta;
                        break;
                    }
                    backgroundSprite = null;
                    nextState = 14;
                    break;
                }
                // When the panel reports mode 6, the next intro frame is shown, just as a tap
                // does.
                case 14: {
                    if (menuMode != 6) break;
                    nextState = 14;
                    break;
                }
                case 17: {
                    nextState = 18;
                    break;
                }
                case 31: {
                    SoundPlayer.stop();
                    nextState = 100;
                    break;
                }
                case 35: {
                    nextState = 37;
                    break;
                }
                // Watches raw key masks while the mode menu is open. A matching mask advances the
                // index, any other non-zero mask starts over, and frames with no keys leave it
                // unchanged. After eight matches `skipIntro` is set every frame.
                case 40: {
                    if (cheatIndex >= 8) {
                        skipIntro = true;
                        break;
                    }
                    if (KeyState.keys == cheatSequence[cheatIndex]) {
                        ++cheatIndex;
                        break;
                    }
                    if (KeyState.keys == 0) break;
                    cheatIndex = 0;
                    break;
                }
                // Waits for `pendingReturn`. Checking and clearing it under `stateLock` keeps the
                // change made from another thread from being missed or handled twice. Once set,
                // gameplay starts at state 100 with difficulty music and the gameplay font.
                case 49: {
                    synchronized (stateLock) {
                        if (!pendingReturn) break;
                        GameStateMachine.playDifficultyMusic();
                        Hitbox.resumed = true;
                        TextPanel.textRenderer = Hitbox.font;
                        pendingReturn = false;
                        nextState = 100;
                        break;
                    }
                }
            }
        }
        // The transition happens inside the same frame, so the new screen's `displayArgs` receives
        // this frame's delta below.
        if (nextState != 0) {
            GameStateMachine.handleState(nextState);
        }
        if (displayArgs != null) {
            CallbackDispatcher.dispatch(0, 3, new Object[]{new int[]{delta}}, displayArgs);
        }
        // Input is consumed after the panel has seen it, so taps and the click flags never carry
        // into the next frame.
        TextPanel.handleKeys(delta);
        InputTracker.reset();
        primaryClicked = false;
        secondaryClicked = false;
    }

    /**
     * Draws the current state: gameplay through `Hitbox` with its exceptions swallowed, otherwise
     * the state's background, then the text panel, then the active menu overlay once `loadSprites`
     * has enabled it.
     */
    public static void paintGame(Graphics g) {
        if (currentState >= 100) {
            try {
                Hitbox.paint(g);
            }
            catch (Exception e) {
            }
        } else {
            // Splash states 2, 3 and 5 show the splash with a white "..." at mid-height while
            // initialisation runs.
            switch (currentState) {
                case 2: 
                case 3: 
                case 5: {
                    ScreenPainter.fillBackground(g);
                    ScreenPainter.drawSplash(g);
                    g.setColor(0xFFFFFF);
                    g.drawString("...", Display.centerX, Display.screenHeight / 2, 17);
                    break;
                }
                // Intro frames are drawn at the centred position, with a full repaint requested so
                // earlier frames do not remain.
                case 9: 
                case 10: 
                case 11: {
                    Display.fullRepaint = true;
                    if (currentSprite == null) break;
                    currentSprite.draw(g, drawX, drawY);
                    break;
                }
                case 12: {
                    backgroundSprite.draw(g, offsetX, offsetY);
                    if (totalCount <= 0) break;
                    // Bar geometry for a 240×320 screen: x 50, y 280, width 140.
                    int barX = (Display.screenWidth >> 2) - 10;
                    int barY = Display.screenHeight - (Display.screenHeight >> 3);
                    int barWidth = Display.centerX + 20;
                    // The operands are shifted into 16.16 fixed point. For example, 140 / 20 items
                    // gives 7 pixels per item, so 5 loaded items fill 35 pixels. The `totalCount`
                    // check above avoids a division by zero.
                    int fillW = FixedMath.mul(loadedCount << 16, FixedMath.div(barWidth << 16, totalCount << 16)) >> 16;
                    g.setColor(0xF4B901);
                    g.drawRect(barX - 2, barY, barWidth + 2, 11);
                    g.fillRect(barX, barY + 2, fillW, 8);
                    break;
                }
                case 13: {
                    Display.fullRepaint = true;
                    g.setColor(0);
                    g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
                    backgroundSprite.draw(g, offsetX, offsetY);
                    // Stripe count per band grows with elapsed time. For example, height 100 and
                    // `animStep` 750 give 300000 / 1000 / 10 / 3 + 1 = 11 lines, enough to cover
                    // each of the ten 10-pixel bands.
                    int stripes = (backgroundSprite.getHeight() * animStep << 2) / 1000 / 10 / 3 + 1;
                    for (int sy = 0; sy < 10; ++sy) {
                        int sw = backgroundSprite.getWidth();
                        int stripeY = drawY + backgroundSprite.getHeight() * sy / 10;
                        for (int s = 0; s < stripes; ++s) {
                            g.drawLine(drawX, stripeY + s, drawX + sw, stripeY + s);
                        }
                    }
                    break;
                }
                // Menu and text screens share the backdrop and a header centred on x 120.
                case 40: 
                case 18: 
                case 19: 
                case 21: 
                case 22: 
                case 23: 
                case 24: 
                case 25: 
                case 41: 
                case 26: 
                case 27: 
                case 28: 
                case 29: 
                case 30: 
                case 32: 
                case 39: 
                case 42: 
                case 43: 
                case 44: 
                case 45: 
                case 50: 
                case 51: {
                    GameStateMachine.drawBackdrop(g);
                    headerSprite.draw(g, 120 - (headerSprite.getWidth() >> 1), 0);
                    break;
                }
                // The first-run sound prompt is drawn over the splash; every other dialog uses the
                // menu backdrop. The comparison assumes `messages[0]` is non-null while state 33
                // is shown.
                case 33: {
                    if (!messages[0].equals(ResourceLoader.getString(570360194))) {
                        GameStateMachine.drawBackdrop(g);
                        break;
                    }
                    ScreenPainter.drawSplash(g);
                    break;
                }
                // The loading text is centred at y 130, with one spinner on each side. Measuring
                // the text plus "W" leaves roughly half a character of gap between text and
                // spinner.
                case 49: {
                    GameStateMachine.drawBackdrop(g);
                    TextPanel.textRenderer.drawString(g, statusText, 120 - (TextPanel.textRenderer.stringWidth(statusText) >> 1), 130);
                    textLabel.draw(g, 120 - (TextPanel.textRenderer.stringWidth(new StringBuffer().append(statusText).append("W").toString()) >> 1) - textLabel.getWidth(), 130);
                    textLabel.draw(g, 120 + (TextPanel.textRenderer.stringWidth(new StringBuffer().append(statusText).append("W").toString()) >> 1), 130);
                    break;
                }
                case 53: {
                    g.setColor(0);
                    g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
                    TextPanel.textRenderer.drawString(g, ResourceLoader.getString(570360134), 120 - (TextPanel.textRenderer.stringWidth(statusText) >> 1), 130);
                    break;
                }
            }
        }
        // The panel is painted after every state's background; failures are swallowed so one bad
        // frame does not stop painting.
        try {
            TextPanel.paint(g);
        }
        catch (Exception e) {
        }
        if (displayArgs != null && overlayActive) {
            CallbackDispatcher.dispatch(0, 2, new Object[]{g}, displayArgs);
        }
    }

    /**
     * Records where to come back to; `displayArgs` must hold a menu, because the selected row is
     * read from it. The stack holds 10 entries, so an eleventh push without a pop or reset throws
     * `ArrayIndexOutOfBoundsException`.
     */
    public static void pushState() {
        // low 16 bits hold the state, the high bits the selected menu item
        stateStack[stackTop++] = currentState | ((int[])displayArgs[1])[3] << 16;
    }

    /**
     * With false it flips sound and keeps vibration; with true it flips vibration and keeps sound.
     * Turning sound off stops playback. Turning it on plays menu tracks 1 or 2 outside a level
     * (`levelNumber` 0) and track 0 inside one, while turning vibration on gives an 800 ms buzz.
     */
    private static void applySoundSetting(boolean toggleVibration) {
        boolean wasSound = SoundPlayer.soundEnabled;
        boolean wasVibration = SoundPlayer.vibrationEnabled;
        // For example, with `toggleVibration` false and sound previously on, `soundOn` becomes
        // false and `vibrationOn` keeps its old value.
        boolean soundOn = !toggleVibration && !wasSound;
        soundOn |= toggleVibration & wasSound;
        boolean vibrationOn = toggleVibration && !wasVibration;
        vibrationOn |= !toggleVibration & wasVibration;
        SoundPlayer.soundEnabled = soundOn;
        SoundPlayer.vibrationEnabled = vibrationOn;
        if (toggleVibration && !wasVibration) {
            SoundPlayer.vibrate(800);
        } else if (!toggleVibration) {
            if (wasSound) {
                SoundPlayer.stop();
            } else if (Hitbox.levelNumber == 0) {
                boolean firstTrack = DeviceState.randomIndex() == 0;
                if (firstTrack) {
                    SoundPlayer.play(1);
                } else {
                    SoundPlayer.play(2);
                }
            } else {
                SoundPlayer.play(0);
            }
        }
    }

    /**
     * Loads the shared resource list, then decodes each intro sprite, counting both toward
     * `totalCount` so the state 12 bar moves as they finish. The intro sprites replace the splash
     * frames state 9 created, and `Hitbox.preload` runs last with the loading flag still set.
     */
    public static void loadLevels() {
        DeviceState.sleep(20L);
        int[] preloadIds = ResourceLoader.getIdList(621216001);
        int[] introSpriteIds = ResourceLoader.getIdList(621216002);
        progressIndex = 0;
        // The total is fixed before anything loads, so the bar jumps by the whole preload list at
        // once and then grows one sprite at a time.
        totalCount = preloadIds.length + introSpriteIds.length;
        GameStateMachine.loadedCount = 0;
        ResourceLoader.loadResources(preloadIds);
        loadedCount += preloadIds.length;
        ResourceLoader.loading = true;
        introSprites = new Menu[introSpriteIds.length];
        for (int j = 0; j < introSpriteIds.length; ++j) {
            introSprites[j] = new Menu(ResourceBytes.loadBytes(introSpriteIds[j]));
            ++GameStateMachine.loadedCount;
        }
        Hitbox.preload();
        ResourceLoader.loading = false;
    }

    /**
     * Turns a menu's item ids into display strings. For type 0, the style code in `data[1][2]`
     * decides the label: -1 uses language names, -5 adds on/off state to the first two rows, -8
     * uses 1-based numbers, and any row left unlabelled falls back to its id. Type 1 resolves the
     * pair of ids in `data[5]` into two strings. Other types return null.
     */
    public static Object[] resolveLabels(int param, int type, Object[] data) {
        if (type == 0) {
            int flags = ((int[])data[1])[2];
            int[] ids = (int[])data[0];
            String[] res = new String[ids.length];
            for (int t = 0; t < res.length; ++t) {
                String label = null;
                if (flags == -1) {
                    label = ResourceLoader.languageNames[t];
                } else if (flags == -5) {
                    // Rows 2 and up of the settings menu get no special label here and fall
                    // through to the id lookup.
                    if (t == 0) {
                        label = new StringBuffer().append(ResourceLoader.getString(570360123)).append(" ").append(SoundPlayer.soundEnabled ? ResourceLoader.getString(570360353) : ResourceLoader.getString(570360110)).toString();
                    } else if (t == 1) {
                        label = new StringBuffer().append(ResourceLoader.getString(570360285)).append(" ").append(SoundPlayer.vibrationEnabled ? ResourceLoader.getString(570360353) : ResourceLoader.getString(570360110)).toString();
                    }
                } else if (flags == -8) {
                    label = new StringBuffer().append("").append(t + 1).toString();
                }
                // negative ids refer to runtime messages
                if (label == null) {
                    // For example, id -1 reads `messages[1]`, which holds the dialog title split
                    // from "title|body".
                    label = ids[t] >= 0 ? ResourceLoader.getString(ids[t]) : messages[-ids[t]];
                }
                res[t] = label;
            }
            return res;
        }
        if (type == 1) {
            Object entry = data[5];
            if (entry == null) {
                return null;
            }
            int[] res = (int[])entry;
            String s = res[0] >= 0 ? ResourceLoader.getString(res[0]) : messages[-res[0]];
            String t = res[1] >= 0 ? ResourceLoader.getString(res[1]) : messages[-res[1]];
            return new String[]{s, t};
        }
        return null;
    }

    /**
     * Positions the current menu at (x, y) with the given height and a width of 240, passing
     * `displayArgs` as the target, so it must run after the menu has been built.
     */
    private static Object[] buildScreenArgs(int x, int y, int height) {
        int[] menuConfig = new int[]{x, y, 0, height, 240};
        return CallbackDispatcher.dispatch(0, 1, new Object[]{menuConfig}, displayArgs);
    }

    /**
     * Builds the four-row settings menu. A restored row other than 0 or 1 starts the cursor at 0.
     * Row 2 is always disabled, and row 3 is disabled while `Hitbox.menuLocked` is set.
     */
    private static void showMenu(int param, int idx) {
        if (idx != 0 && idx != 1) {
            idx = 0;
        }
        boolean[] buttonFlags = new boolean[]{true, true, false, !Hitbox.menuLocked};
        int menuEnabledMask = FlagEncoder.encode(buttonFlags);
        int[] texts = new int[]{570360123, 570360285, 570360461, 570360510};
        int[] menuSelectors = new int[]{menuEnabledMask, menuEnabledMask, -5, idx};
        int[] titleIds = new int[]{570360335, 32767};
        displayArgs = CallbackDispatcher.dispatch(0, 0, new Object[]{texts, menuSelectors, titleIds}, null);
        buildScreenArgs(Display.centerX, Display.centerY, 0);
        TextPanel.scrollDown();
    }

    private static void drawBackdrop(Graphics g) {
        backdropSprite.draw(g, 0, 0);
    }

    /**
     * Loads each menu sprite only if it is still null, so calling this again (state 12 and every
     * pause) costs nothing for sprites already present. A failure building the spinner is ignored.
     * The final input reset drops presses made while decoding.
     */
    public static void loadSprites() {
        ResourceLoader.loading = true;
        if (headerSprite == null) {
            headerSprite = new Menu(ResourceBytes.loadBytes(33554982));
        }
        if (backdropSprite == null) {
            backdropSprite = new Menu(ResourceBytes.loadBytes(33554905));
        }
        if (GameStateMachine.iconSprite == null) {
            GameStateMachine.iconSprite = new Menu(ResourceBytes.loadBytes(33554709));
        }
        if (GameStateMachine.buttonSprite == null) {
            GameStateMachine.buttonSprite = new Menu(ResourceBytes.loadBytes(33555054));
        }
        if (cursorSprite == null) {
            cursorSprite = new Menu(ResourceBytes.loadBytes(33555114));
        }
        if (labelSprite == null) {
            labelSprite = new Menu(ResourceBytes.loadBytes(33554999));
        }
        if (textLabel == null) {
            try {
                textLabel = new TextLabel(50331986, 33555084, 517, GameDataTables.spinnerFrames);
                textLabel.setAnimation(0, -1);
            }
            catch (Exception exception) {

            }
        }
        if (panelSprite == null) {
            panelSprite = new Menu(ResourceBytes.loadBytes(33555020));
        }
        if (bannerSprite == null) {
            bannerSprite = new Menu(ResourceBytes.loadBytes(33554889));
        }
        if (arrowSprite == null) {
            arrowSprite = new Menu(ResourceBytes.loadBytes(33554904));
        }
        if (badgeSprite == null) {
            badgeSprite = new Menu(ResourceBytes.loadBytes(33555141));
        }
        ResourceLoader.loading = false;
        // From here on `paintGame` forwards drawing to the active menu handle.
        overlayActive = true;
        Display.resetInput();
    }

    /**
     * Stops the current track and plays one of two tracks for the current difficulty: 3 or 4 for
     * code 0, 5 or 6 for code 1, 7 or 8 for code 2. Only a `randomIndex` of 1 picks the first of
     * each pair, and any other difficulty code leaves music stopped.
     */
    private static void playDifficultyMusic() {
        SoundPlayer.stop();
        int choice = DeviceState.randomIndex();
        if (Hitbox.difficulty == 0) {
            if (choice == 1) {
                SoundPlayer.play(3);
            } else {
                SoundPlayer.play(4);
            }
        } else if (Hitbox.difficulty == 1) {
            if (choice == 1) {
                SoundPlayer.play(5);
            } else {
                SoundPlayer.play(6);
            }
        } else if (Hitbox.difficulty == 2) {
            if (choice == 1) {
                SoundPlayer.play(7);
            } else {
                SoundPlayer.play(8);
            }
        }
    }
}
