/*
 * Runs the front-end screens as a state machine keyed by small integers, and hands every state of
 * 100 or above to GameState. update is called once per frame with the elapsed milliseconds. It
 * latches the soft and fire keys, picks a next state from the current state and the selected menu
 * entry, pushes the current state onto a packed back stack, and then calls changeState.
 * changeState runs exit actions for the old state, rewrites redirect states, sets up menus,
 * message boxes, sprites and soft keys for the new one, and only then stores it in state. render
 * paints each state; resolveStrings is the callback through which CommandDispatcher gets menu and
 * soft-key labels built from scriptArgs and messages.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class ScreenFlow
{
    /**
     * Menu object returned by CommandDispatcher command 0. Element 0 holds the entry ids. Element
     * 1 is an int array whose index 2 is the list type and index 3 the selected entry. update,
     * pushState and buildMenu all read it, so it must be set before any of them runs for a menu
     * state.
     */
    private static Object[] scriptArgs;
    /**
     * Runtime strings, four slots. Slot 0 is the prompt text for state 33; slots 1 and 2 take its
     * title and body, or a bracketed label in state 41. Negative entry ids -1 and -2 reach these
     * slots through resolveStrings.
     */
    private static String[] messages;
    /**
     * Per-mode level tables. They are swapped in when a mode is chosen in state 40 and then listed
     * in state 39.
     */
    public static int[] itemIds;
    public static int[] itemValues;
    public static int[] itemCodes;
    /**
     * Per-slot flags indexed by GameState.slotIndex. itemDone is set when the goal is reached,
     * itemAvailable unlocks a slot for selection, and itemCompleted is set when the threshold is
     * also met.
     */
    public static boolean[] itemDone;
    public static boolean[] itemAvailable;
    public static boolean[] itemCompleted;
    /**
     * Current screen; it starts at 2. Values below 100 are handled in this class and values from
     * 100 up go to GameState. It is written only at the end of changeState, or directly for the 2
     * to 3 step in update.
     */
    public static int state;
    private static BitmapFont menuFont;
    private static boolean soundOn;
    /**
     * Where the state 33 prompt leads when its first entry is chosen (returnState) or any other
     * entry (fallbackState). Leaving 33 resets them to 0 and 1, the same defaults as the static
     * initialiser.
     */
    private static int returnState;
    private static int fallbackState;
    /**
     * Back stack of ten ints. Each holds a state in the low 16 bits and that screen's selected
     * entry above it, so a pop can reopen a menu on the same entry.
     */
    private static int[] stack;
    private static int stackSize;
    public static final Object renderLock;
    /**
     * Lock guarding pauseRequested, which state 49 polls in update.
     */
    public static final Object stateLock;
    /**
     * Request flag set outside this class. While state 49 is shown, update consumes it under
     * stateLock and moves on to state 100.
     */
    public static boolean pauseRequested;
    /**
     * Id of the mode entry last chosen in state 40. State 39 uses it as its soft-key label id, and
     * in one branch it maps to a fixed slot.
     */
    private static int selectedOption;
    /**
     * Milliseconds accumulated toward the next 500 ms step of KeyHandler.pendingSteps during
     * gameplay states.
     */
    private static int elapsedMs;
    /**
     * Draw position for the intro frames. Each update call resets it to offsetX and offsetY.
     */
    private static int drawX;
    private static int drawY;
    /**
     * Despite its name, this holds the vertical centring offset computed in state 9, which is then
     * copied into offsetY.
     */
    private static int startX;
    /**
     * Reused by several states: it is the intro frame index in state 10 and a millisecond
     * accumulator for the wipe effect in state 13.
     */
    private static int levelIndex;
    private static int offsetX;
    private static int offsetY;
    private static SpriteImage levelSprite;
    private static SpriteImage currentSprite;
    /**
     * Frames walked through by states 10 and 14. State 9 fills it with three crops, startLoad
     * fills it with loaded sprites, and the state 14 redirect clears it once it is exhausted.
     */
    private static SpriteImage[] levelSprites;
    /**
     * Once set, every item in itemAvailable is made available whenever a mode is chosen in state
     * 40.
     */
    public static boolean cheatUnlocked;
    /**
     * Eight key states that must be seen in order while state 40 is shown.
     */
    private static int[] cheatCode;
    private static int cheatIndex;
    /**
     * Progress counters for the bar drawn in state 12. startLoad fills them, and the bar is drawn
     * only while loadTotal is above zero.
     */
    private static int loadProgress;
    private static int loadTotal;
    private static int loadIndex;
    /**
     * Next position in levelSprites for the state 14 redirect in changeState.
     */
    private static int spriteIndex;
    private static SpriteImage titleSprite;
    public static SpriteImage leftArrowSprite;
    public static SpriteImage rightArrowSprite;
    public static SpriteImage selectSprite;
    public static SpriteImage upSprite;
    public static SpriteImage downSprite;
    public static SpriteImage helpSprite;
    public static SpriteImage cursorSprite;
    public static SpriteImage panelSprite;
    public static SpriteImage infoSprite;
    public static SpriteImage iconSprite;
    /**
     * Set in state 42 once every slot of difficulty 0, 2 or 1 is done (solvedGroup) or completed
     * (completedGroup). All three of a kind together lead to state 51 or 50.
     */
    public static boolean solvedGroup0;
    public static boolean solvedGroup2;
    public static boolean solvedGroup1;
    public static boolean completedGroup0;
    public static boolean completedGroup2;
    public static boolean completedGroup1;
    /**
     * Text shown in state 49, drawn with up to three trailing characters trimmed for an animated
     * effect.
     */
    private static String titleText;
    /**
     * Whether the dispatcher draws its overlay in render. It is true between loadMenuSprites and
     * releaseMenuSprites.
     */
    private static boolean overlayVisible;
    /**
     * Key presses latched at the start of update and cleared at its end, so each press is acted on
     * in one frame only.
     */
    private static boolean fireKeyPressed;
    private static boolean softKeyPressed;
    /**
     * Count of trailing characters hidden in state 49. It cycles 3, 2, 1, 0 once per rendered
     * frame.
     */
    private static int dotCount;
    
    /**
     * Moves to state next in four steps: garbage collection, exit actions for the old state,
     * rewriting of redirect values, then entry setup for the resolved state. selection is the
     * entry to preselect; it is zero unless a pop restores it. A popped value of 1 recurses, so
     * pops can chain.
     */
    public static void changeState(int next) {
        GameMain.collectGarbage();
        int selection = 0;
        // Exit actions depend on the old state. Leaving 19 saves options. Leaving 33 drops its
        // prompt and restores the default return and fallback, so a later prompt cannot inherit
        // stale targets.
        switch (state) {
            case 19: {
                GameMain.saveOptions();
                break;
            }
            case 33: {
                ScreenFlow.messages[0] = null;
                ScreenFlow.returnState = 0;
                ScreenFlow.fallbackState = 1;
                break;
            }
        }
        int softKeys = 0;
        // Redirect values: these are never stored as state. They run side effects and replace next
        // with the state that is actually entered.
        switch (next) {
            case 1: {
                // pop the previous state together with its selected entry
                int value;
                // Popping requires stackSize above zero; update only asks for 1 when it is.
                // Example: a stored 0x00020012 gives next 18 and selection 2.
                next = (value = ScreenFlow.stack[--ScreenFlow.stackSize]) & 0xFFFF;
                selection = value >>> 16;
                break;
            }
            // State 6 becomes a prompt whose answer leads to 7 or 8. Both apply soundOn, which
            // update records from the prompt answer.
            case 6: {
                ScreenFlow.returnState = 7;
                ScreenFlow.fallbackState = 8;
                ScreenFlow.messages[0] = ResourceCache.getString(570360188);
                next = 33;
                break;
            }
            // Each visit shows the next levelSprites frame. When the array is used up it is
            // released and the flow moves to 17, which update turns into the main menu 18.
            case 14: {
                softKeys = 1;
                ScreenFlow.stackSize = 0;
                if (ScreenFlow.spriteIndex < ScreenFlow.levelSprites.length) {
                    ScreenFlow.currentSprite = ScreenFlow.levelSprites[ScreenFlow.spriteIndex];
                    ++ScreenFlow.spriteIndex;
                    break;
                }
                ScreenFlow.levelSprites = null;
                ScreenFlow.spriteIndex = 0;
                ScreenFlow.currentSprite = null;
                next = 17;
                softKeys = 1;
                ScreenFlow.stackSize = 0;
                break;
            }
            case 20: {
                // Deletes the six save stores 0 to 5, then pops back to the screen that asked for
                // it.
                for (int i = 0; i < 6; ++i) {
                    SaveStore.deleteStore(i);
                }
                next = 1;
                break;
            }
            case 46: {
                // Restarts the music on track 1 or 2 at random, then shows the main menu.
                Options.stopMusic();
                if (ThreadUtil.coinFlip() == 0) {
                    Options.playTrack(1);
                }
                else {
                    Options.playTrack(2);
                }
                next = 18;
                break;
            }
            // Resumes gameplay. It picks music for the difficulty and sets soft keys from
            // showHelp. A campaign with extraLife costs a life and clears the selection; otherwise
            // a pending reset is dropped. Menu sprites are released before state 102 is handed to
            // GameState.
            case 47: {
                GameState.finished = true;
                GameState.phase = 0;
                selectMusic();
                GameState.helpActive = false;
                if (GameState.showHelp) {
                    KeyHandler.setSoftKeys(72);
                }
                else {
                    KeyHandler.setSoftKeys(24);
                }
                if (GameState.campaignMode && GameState.extraLife) {
                    --GameState.lives;
                    GameState.clearSelection();
                    MessageBox.focused = true;
                }
                else {
                    if (GameState.pendingReset) {
                        GameState.pendingReset = false;
                    }
                    MessageBox.ready = false;
                }
                releaseMenuSprites();
                next = 102;
                break;
            }
            // Starts loading a level. The arrow sprites are dropped and memory collected before a
            // RenderTask thread starts. State 49 then shows titleText until pauseRequested is set.
            // The stack is cleared so back cannot return into the menus.
            case 48: {
                MessageBox.ready = false;
                ScreenFlow.leftArrowSprite = null;
                ScreenFlow.rightArrowSprite = null;
                ScreenFlow.selectSprite = null;
                GameMain.collectGarbage();
                ScreenFlow.titleText = ResourceCache.getString(570360114);
                if (Options.soundEnabled) {
                    Options.stopMusic();
                }
                final RenderTask task = new RenderTask();
                new Thread(task).start();
                ScreenFlow.stackSize = 0;
                next = 49;
                break;
            }
            case 52: {
                // Same random music restart as redirect 46, but leads back to the level list 39.
                Options.stopMusic();
                if (ThreadUtil.coinFlip() == 0) {
                    Options.playTrack(1);
                }
                else {
                    Options.playTrack(2);
                }
                next = 39;
                break;
            }
        }
        // Gameplay states clear the back stack and are entered through GameState. No menu soft
        // keys are set for them here.
        if (next >= 100) {
            ScreenFlow.stackSize = 0;
            GameState.enterState(next);
        }
        else {
            switch (next) {
                // Language picker. The arrow sprites are loaded only when missing, while the up
                // and down sprites are always reloaded. The list uses ResourceCache.names with
                // type -1, so resolveStrings labels entries by position from localeNames.
                case 4: {
                    ResourceCache.releaseAfterUse = true;
                    if (ScreenFlow.leftArrowSprite == null) {
                        ScreenFlow.leftArrowSprite = new SpriteImage(ComposedResources.loadCombined(33555118));
                    }
                    if (ScreenFlow.rightArrowSprite == null) {
                        ScreenFlow.rightArrowSprite = new SpriteImage(ComposedResources.loadCombined(33555395));
                    }
                    if (ScreenFlow.selectSprite == null) {
                        ScreenFlow.selectSprite = new SpriteImage(ComposedResources.loadCombined(33555470));
                    }
                    // The flag is cleared and set again between the two load groups. It is true
                    // only while the sprites are being loaded.
                    ResourceCache.releaseAfterUse = false;
                    ResourceCache.releaseAfterUse = true;
                    ScreenFlow.upSprite = new SpriteImage(ComposedResources.loadCombined(33554743));
                    ScreenFlow.downSprite = new SpriteImage(ComposedResources.loadCombined(33554795));
                    ResourceCache.releaseAfterUse = false;
                    // The second array gives the enabled masks, the list type read by
                    // resolveStrings and the initial selection. No soft-key id array is passed for
                    // this list.
                    ScreenFlow.scriptArgs = CommandDispatcher.dispatchCall(0, 0, new Object[] { ResourceCache.names, new int[] { BitMasks.lowBits(ResourceCache.names.length), BitMasks.lowBits(ResourceCache.names.length), -1, selection }, null }, null);
                    buildMenu(GameMain.halfScreenWidth, GameMain.halfScreenHeight, 0);
                    softKeys = 1;
                    break;
                }
                // Builds three intro frames cropped from the left of levelSprite: 60 wide, 79 wide
                // and the full sprite. Example: a 240 by 320 screen with a 100-pixel-high sprite
                // gives offsetY (320 - 100) / 2 = 110.
                case 9: {
                    MessageBox.ready = false;
                    final int height = ScreenFlow.levelSprite.getHeight();
                    ScreenFlow.levelSprites = new SpriteImage[3];
                    ScreenFlow.levelSprites[0] = new SpriteImage(ScreenFlow.levelSprite, 0, 0, 60, height);
                    ScreenFlow.levelSprites[1] = new SpriteImage(ScreenFlow.levelSprite, 0, 0, 79, height);
                    ScreenFlow.levelSprites[2] = ScreenFlow.levelSprite;
                    ScreenFlow.levelIndex = 0;
                    ScreenFlow.startX = (GameMain.screenHeight - height) / 2;
                    ScreenFlow.offsetX = (GameMain.screenWidth - ScreenFlow.levelSprite.getWidth()) / 2;
                    ScreenFlow.offsetY = ScreenFlow.startX;
                    Options.playTrack(0);
                    break;
                }
                case 10: {
                    // Restarts the frame walk from frame 0 at the centred position; update
                    // advances it on each countdown tick.
                    ScreenFlow.levelIndex = 0;
                    ScreenFlow.drawX = ScreenFlow.offsetX;
                    ScreenFlow.drawY = ScreenFlow.offsetY;
                    Countdown.startDefault();
                    break;
                }
                case 11: {
                    // Holds the full sprite on screen for 800 ms, or until any key is pressed.
                    ScreenFlow.currentSprite = ScreenFlow.levelSprite;
                    Countdown.start(1, 800);
                    break;
                }
                case 12: {
                    MessageBox.showPlain();
                    // Places the message panel below the sprite, one font line plus 10 pixels
                    // lower. Then starts background task 0; update waits in state 12 until thread
                    // slot 0 is empty again.
                    MessageBox.setBounds(GameMain.halfScreenWidth, ScreenFlow.offsetY + ScreenFlow.levelSprite.getHeight() + ScreenFlow.menuFont.getLineHeight() + 10, ScreenFlow.levelSprite.getWidth(), 10, 16);
                    GameMain.startTask(0, null);
                    break;
                }
                case 13: {
                    // levelIndex is reset here because state 13 adds elapsed milliseconds to it,
                    // which render uses to grow the wipe lines.
                    ScreenFlow.levelIndex = 0;
                    MessageBox.ready = false;
                    Countdown.start(1, 1000);
                    Options.stopMusic();
                    if (ThreadUtil.coinFlip() == 0) {
                        Options.playTrack(1);
                        break;
                    }
                    Options.playTrack(2);
                    break;
                }
                case 14: {
                    // Shows the frame picked by the state 14 redirect. When none is set, nothing
                    // is shown.
                    if (ScreenFlow.currentSprite != null) {
                        MessageBox.showMenu(ScreenFlow.currentSprite);
                        MessageBox.setBounds(GameMain.halfScreenWidth, GameMain.halfScreenHeight, 0, 0, 240);
                        break;
                    }
                    break;
                }
                // Main menu. It resets the game and clears the back stack. The second entry's id
                // depends on flags[2]. The mask enables the first entry only under flags[2] and
                // the third only under flags[0]; the other five are always on.
                case 18: {
                    GameState.resetGame();
                    int firstEntry = 570360698;
                    int[] menuKeys = { 32767, 32767 };
                    int[] demoKeys = null;
                    if (GameMain.flags[2]) {
                        firstEntry = 570360869;
                        demoKeys = new int[] { 570360838, 32767 };
                    }
                    int mask = BitMasks.mask(new boolean[] { GameMain.flags[2], true, GameMain.flags[0], true, true, true, true });
                    ScreenFlow.scriptArgs = CommandDispatcher.dispatchCall(0, 0, new Object[] { new int[] { 570360406, firstEntry, 570360507, 570360726, 570360281, 570360085, 570360754 }, new int[] { mask, mask, -2, selection }, new int[] { 570360101, 32767 } }, null);
                    buildMenu(GameMain.halfScreenWidth, GameMain.halfScreenHeight, GameMain.halfScreenHeight);
                    MessageBox.resetPanel();
                    softKeys = 1;
                    ScreenFlow.stackSize = 0;
                    break;
                }
                case 19: {
                    // Options menu built by showMenu, which keeps only selections 0 and 1.
                    // Soft-key value 4 is used here instead of 1.
                    showMenu(-5, selection);
                    softKeys = 4;
                    break;
                }
                case 21: {
                    // Help topics. The third entry has id 0, which the mask leaves disabled;
                    // update still routes id 0 to state 29.
                    int mask = BitMasks.mask(new boolean[] { true, true, false, true, true, true });
                    ScreenFlow.scriptArgs = CommandDispatcher.dispatchCall(0, 0, new Object[] { new int[] { 570360840, 570360122, 0, 570360441, 570360379, 570360486 }, new int[] { mask, mask, -3, selection }, new int[] { 570360281, 32767 } }, null);
                    buildMenu(GameMain.halfScreenWidth, GameMain.halfScreenHeight, 0);
                    MessageBox.resetPanel();
                    softKeys = 1;
                    break;
                }
                case 22: {
                    // Text screens 22 to 30 each show a body and title in the message panel with
                    // the same bounds; 30 uses a first argument of 6 instead of 5.
                    MessageBox.showMessage(ResourceCache.getString(570360528), ResourceCache.getString(570360352));
                    MessageBox.setBounds(5, GameMain.halfScreenHeight + 45, GameMain.halfScreenWidth, GameMain.halfScreenHeight - 60, 97);
                    break;
                }
                case 23: {
                    int mask = BitMasks.mask(new boolean[] { true, true });
                    ScreenFlow.scriptArgs = CommandDispatcher.dispatchCall(0, 0, new Object[] { new int[] { 570360441, 570360728 }, new int[] { mask, mask, -10, selection }, new int[] { 570360122, 32767 } }, null);
                    buildMenu(GameMain.halfScreenWidth, GameMain.halfScreenHeight, 0);
                    MessageBox.resetPanel();
                    softKeys = 1;
                    break;
                }
                case 24: {
                    // Body joins two strings with a blank line between them.
                    MessageBox.showMessage(String.valueOf(new StringBuffer().append(ResourceCache.getString(570360152)).append("\n\n").append(ResourceCache.getString(570360266))), ResourceCache.getString(570360758));
                    MessageBox.setBounds(5, GameMain.halfScreenHeight + 45, GameMain.halfScreenWidth, GameMain.halfScreenHeight - 60, 97);
                    break;
                }
                case 25: {
                    MessageBox.showMessage(ResourceCache.getString(570360582), ResourceCache.getString(570360648));
                    MessageBox.setBounds(5, GameMain.halfScreenHeight + 45, GameMain.halfScreenWidth, GameMain.halfScreenHeight - 60, 97);
                    break;
                }
                case 26: {
                    MessageBox.showMessage(ResourceCache.getString(570360579), ResourceCache.getString(570360748));
                    MessageBox.setBounds(5, GameMain.halfScreenHeight + 45, GameMain.halfScreenWidth, GameMain.halfScreenHeight - 60, 97);
                    break;
                }
                case 27: {
                    MessageBox.showMessage(ResourceCache.getString(570360740), ResourceCache.getString(570360645));
                    MessageBox.setBounds(5, GameMain.halfScreenHeight + 45, GameMain.halfScreenWidth, GameMain.halfScreenHeight - 60, 97);
                    break;
                }
                case 28: {
                    MessageBox.showMessage(ResourceCache.getString(570360566), ResourceCache.getString(570360812));
                    MessageBox.setBounds(5, GameMain.halfScreenHeight + 45, GameMain.halfScreenWidth, GameMain.halfScreenHeight - 60, 97);
                    break;
                }
                case 29: {
                    MessageBox.showMessage(String.valueOf(new StringBuffer().append(ResourceCache.getString(0)).append(ResourceCache.getString(0)).append("\n\n").append(ResourceCache.getString(0)).append("\n\n").append(ResourceCache.getString(0)).append("\n\n").append(ResourceCache.getString(0))), ResourceCache.getString(0));
                    MessageBox.setBounds(5, GameMain.halfScreenHeight + 45, GameMain.halfScreenWidth, GameMain.halfScreenHeight - 60, 97);
                    break;
                }
                case 30: {
                    // Fills the format string with five arguments, then appends a further string
                    // to the body.
                    final String format = StringUtil.formatArgs(ResourceCache.getString(570360427), new String[] { "Lemmings Tribes", GameMain.version, ResourceCache.getString(570360272), ResourceCache.getString(570360287), ResourceCache.getString(570360600) });
                    MessageBox.showMessage(String.valueOf(new StringBuffer().append(format).append(ResourceCache.getString(570360488))), ResourceCache.getString(570360085));
                    MessageBox.setBounds(6, GameMain.halfScreenHeight + 45, GameMain.halfScreenWidth, GameMain.halfScreenHeight - 60, 97);
                    break;
                }
                case 31: {
                    // Clears the back stack and the key combo step; on the next frame update moves
                    // to gameplay state 100.
                    ScreenFlow.stackSize = 0;
                    KeyHandler.comboStep = 0;
                    break;
                }
                // In-game menu. Music is stopped and menu sprites are loaded. The third entry is
                // disabled when the game has finished, a reset is pending or there are no slots.
                // The second entry's id follows altMode. It is placed with setBounds rather than
                // buildMenu.
                case 32: {
                    Options.stopMusic();
                    loadMenuSprites();
                    int mask = BitMasks.mask(new boolean[] { true, true, true, true, true, true });
                    if (GameState.finished || GameState.pendingReset || GameState.slotCount == 0) {
                        mask = BitMasks.mask(new boolean[] { true, true, false, true, true, true });
                    }
                    ScreenFlow.scriptArgs = CommandDispatcher.dispatchCall(0, 0, new Object[] { new int[] { 570360620, GameState.altMode ? 570360454 : 570360543, 570360344, 570360726, 570360281, 570360101 }, new int[] { mask, mask, -3, selection }, new int[] { 570360638, 32767 } }, null);
                    MessageBox.setBounds(GameMain.halfScreenWidth, GameMain.halfScreenHeight + 45, 0, GameMain.halfScreenHeight - 60, 112);
                    softKeys = 1;
                    break;
                }
                case 33: {
                    // the message may hold a title and a body separated by '|'
                    final String text = ScreenFlow.messages[0];
                    // Example: "A|B" gives title "A" in messages[1] and body "B" in messages[2].
                    // Text without a bar keeps the whole text as title and a null body. The ids -1
                    // and -2 then resolve to those slots.
                    String title = text;
                    String body = null;
                    int index;
                    if (text != null && (index = text.indexOf(124)) != -1) {
                        title = text.substring(0, index);
                        body = text.substring(index + 1);
                    }
                    ScreenFlow.messages[1] = title;
                    ScreenFlow.messages[2] = body;
                    ScreenFlow.scriptArgs = CommandDispatcher.dispatchCall(0, 0, new Object[] { new int[] { 570360756, 570360743 }, new int[] { 3, 3, -6, selection }, new int[] { -1, -2 } }, null);
                    buildMenu(GameMain.halfScreenWidth, GameMain.halfScreenHeight, 0);
                    // The menu is built first and the dialog style is set after it.
                    MessageBox.dialogStyle = 1;
                    softKeys = 1;
                    break;
                }
                case 35:
                case 37: {
                    // States 35 and 37 hide the panel and clear the stack; update sends 35 on to
                    // 37.
                    MessageBox.ready = false;
                    ScreenFlow.stackSize = 0;
                    break;
                }
                case 39: {
                    final String message;
                    if ((message = ScreenFlow.messages[0]) != null) {
                        message.indexOf(124);
                    }
                    // Level list: every entry of itemIds is enabled, type -8 numbers them from 1,
                    // and the soft-key label is the chosen mode's id.
                    final boolean[] enabled = new boolean[ScreenFlow.itemIds.length];
                    for (int item = 0; item < enabled.length; ++item) {
                        enabled[item] = true;
                    }
                    int mask = BitMasks.mask(enabled);
                    ScreenFlow.scriptArgs = CommandDispatcher.dispatchCall(0, 0, new Object[] { ScreenFlow.itemIds, new int[] { mask, mask, -8, selection }, new int[] { ScreenFlow.selectedOption, 32767 } }, null);
                    MessageBox.setBounds(GameMain.halfScreenWidth, GameMain.halfScreenHeight + 45, 0, GameMain.halfScreenHeight - 60, 112);
                    // Preselects the first slot that is available but not done. If there is none,
                    // pendingIndex keeps its previous value.
                    for (int item = 0; item < enabled.length; ++item) {
                        if (ScreenFlow.itemAvailable[item] && !ScreenFlow.itemDone[item]) {
                            MessageBox.pendingIndex = item;
                            break;
                        }
                    }
                    MessageBox.moveSelection(MessageBox.pendingIndex);
                    softKeys = 1;
                    break;
                }
                case 40: {
                    // Mode menu with four always-enabled entries; update loads a different level
                    // table for each.
                    int mask = BitMasks.mask(new boolean[] { true, true, true, true });
                    ScreenFlow.scriptArgs = CommandDispatcher.dispatchCall(0, 0, new Object[] { new int[] { 570360112, 570360441, 570360486, 570360379 }, new int[] { mask, mask, -7, selection }, new int[] { 570360589, 32767 } }, null);
                    buildMenu(GameMain.halfScreenWidth, GameMain.halfScreenHeight, 0);
                    MessageBox.resetPanel();
                    softKeys = 1;
                    break;
                }
                case 41: {
                    int mask = BitMasks.mask(new boolean[] { true, true });
                    // The third string shows the current confirmFlag choice in brackets. It
                    // reaches the menu as id -2 through messages[2].
                    ScreenFlow.messages[2] = new StringBuffer().append("[ ").append(ResourceCache.getString(GameState.confirmFlag ? 570360728 : 570360441)).append(" ]").toString();
                    ScreenFlow.scriptArgs = CommandDispatcher.dispatchCall(0, 0, new Object[] { new int[] { 570360441, 570360728 }, new int[] { mask, mask, -9, selection }, new int[] { 570360416, -2, 32767 } }, null);
                    buildMenu(GameMain.halfScreenWidth, GameMain.halfScreenHeight, 0);
                    MessageBox.resetPanel();
                    // When 41 is re-entered from itself after a toggle, the cursor moves to the
                    // new value instead of resetting.
                    if (next == ScreenFlow.state) {
                        MessageBox.moveSelection(GameState.confirmFlag ? 1 : 0);
                    }
                    softKeys = 1;
                    break;
                }
                case 42: {
                    String title = "";
                    String detail = "";
                    // Result screen. There are three cases: first step with the goal missed, goal
                    // reached, and goal missed later. Each builds a title and detail, then shows
                    // progress and bonus lines above the detail.
                    if (GameState.sequenceStep == 0 && GameState.progress < GameState.goal) {
                        ResourceCache.releaseAfterUse = true;
                        title = ResourceCache.getString(570360203);
                        detail = ResourceCache.getString(570360351);
                        ResourceCache.releaseAfterUse = false;
                    }
                    else if (GameState.progress >= GameState.goal) {
                        ResourceCache.releaseAfterUse = true;
                        title = ResourceCache.getString(570360774);
                        // Reaching the goal the first time for a slot marks it done and unlocks
                        // the lowest still-unavailable slot. Example: available flags T,T,F,F
                        // unlock slot 2, and the detail shows number 3.
                        if (!ScreenFlow.itemDone[GameState.slotIndex]) {
                            ScreenFlow.itemDone[GameState.slotIndex] = true;
                            for (int item = 0; item < ScreenFlow.itemDone.length; ++item) {
                                if (!ScreenFlow.itemAvailable[item]) {
                                    ScreenFlow.itemAvailable[item] = true;
                                    detail = String.valueOf(new StringBuffer().append(ResourceCache.getString(570360742)).append(" ").append(item + 1).append(" ").append(ResourceCache.getString(570360372)));
                                    break;
                                }
                            }
                            ResourceCache.releaseAfterUse = false;
                        }
                        // Completion needs the higher threshold, not only the goal.
                        if (GameState.progress >= GameState.threshold) {
                            ScreenFlow.itemCompleted[GameState.slotIndex] = true;
                        }
                        // Progress is saved here only outside campaign mode; campaign saves
                        // options when the player continues.
                        if (!GameState.campaignMode) {
                            GameMain.saveProgress(GameState.difficulty);
                        }
                    }
                    else if (GameState.progress < GameState.goal) {
                        ResourceCache.releaseAfterUse = true;
                        title = ResourceCache.getString(570360565);
                        detail = ResourceCache.getString(570360351);
                        ResourceCache.releaseAfterUse = false;
                    }
                    ResourceCache.releaseAfterUse = true;
                    final String progressLine = String.valueOf(new StringBuffer().append(ResourceCache.getString(570360217)).append(" ").append(GameState.progress));
                    final String bonusLine = String.valueOf(new StringBuffer().append(ResourceCache.getString(570360694)).append(" ").append(GameState.bonus));
                    ResourceCache.releaseAfterUse = false;
                    MessageBox.showMessage(String.valueOf(new StringBuffer().append(progressLine).append("\n").append(bonusLine).append("\n").append(detail)), title);
                    MessageBox.setBounds(5, GameMain.halfScreenHeight + 45, GameMain.halfScreenWidth, GameMain.halfScreenHeight - 60, 97);
                    softKeys = 1;
                    // The back stack is cleared so the result screen cannot be backed out of.
                    ScreenFlow.stackSize = 0;
                    break;
                }
                case 43: {
                    // Screens 43 and 44 show demo texts. 44 forces stackSize to 1 so the back
                    // soft-key flag is added below.
                    MessageBox.showMessage(GameMain.demoText1, GameMain.demoText2);
                    MessageBox.setBounds(5, GameMain.halfScreenHeight + 45, GameMain.halfScreenWidth, GameMain.halfScreenHeight - 60, 97);
                    softKeys = 1;
                    break;
                }
                case 44: {
                    MessageBox.showMessage(GameMain.demoText4, GameMain.demoText3);
                    MessageBox.setBounds(5, GameMain.halfScreenHeight + 45, GameMain.halfScreenWidth, GameMain.halfScreenHeight - 60, 97);
                    ScreenFlow.stackSize = 1;
                    softKeys = 1;
                    break;
                }
                case 50: {
                    // Final messages shown when all three groups are completed (50) or solved
                    // (51); the stack is cleared.
                    MessageBox.showMessage(ResourceCache.getString(570360829), ResourceCache.getString(570360095));
                    MessageBox.setBounds(6, GameMain.halfScreenHeight + 45, GameMain.halfScreenWidth, GameMain.halfScreenHeight - 60, 97);
                    softKeys = 1;
                    ScreenFlow.stackSize = 0;
                    break;
                }
                case 51: {
                    MessageBox.showMessage(ResourceCache.getString(570360772), ResourceCache.getString(570360095));
                    MessageBox.setBounds(6, GameMain.halfScreenHeight + 45, GameMain.halfScreenWidth, GameMain.halfScreenHeight - 60, 97);
                    softKeys = 1;
                    ScreenFlow.stackSize = 0;
                    break;
                }
                case 53: {
                    // Splash state with no soft keys; update loads menu sprites here and moves to
                    // 32.
                    softKeys = 0;
                    ScreenFlow.stackSize = 0;
                    break;
                }
            }
            // Bit 0x2 adds the back soft key whenever the stack holds an entry.
            if (ScreenFlow.stackSize > 0) {
                softKeys |= 0x2;
            }
            KeyHandler.setSoftKeys(softKeys);
            MessageBox.visible = true;
        }
        // A resolved value of 1 means a pop produced another pop request, so it is handled by a
        // fresh call rather than stored.
        if (next == 1) {
            changeState(next);
        }
        else {
            ScreenFlow.state = next;
        }
    }
    
    /**
     * Per-frame step. Gameplay states tick GameState. Menu states handle soft keys, then fire
     * keys, then timed steps, any of which may set nextState. changeState runs after all of them,
     * followed by the dispatcher's tick, MessageBox input and clearing of the latched keys.
     */
    public static void update(final int elapsed) {
        // Any key held this frame. States 11 and 13 use it to skip their wait.
        final boolean anyKey = KeyHandler.keyState != 0;
        int mode = MessageBox.mode;
        ScreenFlow.softKeyPressed = KeyHandler.isPressed(8388608);
        ScreenFlow.fireKeyPressed = KeyHandler.isPressed(16777216);
        int nextState = 0;
        // The intro draw position is reset every frame before any state logic.
        ScreenFlow.drawX = ScreenFlow.offsetX;
        ScreenFlow.drawY = ScreenFlow.offsetY;
        if (ScreenFlow.state >= 100) {
            // During gameplay, one pending step is removed per 500 ms of accumulated time.
            // Example: 120 ms frames reach 600 after five frames, leaving 100 and removing one
            // step.
            if (KeyHandler.pendingSteps > 0 && (ScreenFlow.elapsedMs += elapsed) > 500) {
                ScreenFlow.elapsedMs -= 500;
                --KeyHandler.pendingSteps;
            }
            nextState = GameState.tickState(elapsed);
        }
        else {
            // The splash loads menu sprites and forces stackSize to 1 before going to the pause
            // menu. A key handler in the same frame may still override nextState.
            if (ScreenFlow.state == 53) {
                loadMenuSprites();
                nextState = 32;
                ScreenFlow.stackSize = 1;
            }
            // Soft-key actions per state. Unlisted states with a non-empty stack pop back. 43 ends
            // the MIDlet after dropping the game thread.
            if (ScreenFlow.softKeyPressed) {
                if (ScreenFlow.state == 44) {
                    nextState = 18;
                }
                else if (ScreenFlow.state == 43) {
                    GameMain.gameThread = null;
                    ((MIDlet)GameMain.midlet).notifyDestroyed();
                }
                else if (ScreenFlow.state == 39) {
                    // Back from the level list leads to the mode menu. The stack shrinks by one
                    // but never below one entry.
                    nextState = 40;
                    if (ScreenFlow.stackSize > 1) {
                        --ScreenFlow.stackSize;
                    }
                }
                else if (ScreenFlow.state == 19) {
                    // Options return to the pause menu when a bonus is held, otherwise to the main
                    // menu.
                    if (GameState.bonus != 0) {
                        nextState = 32;
                    }
                    else {
                        nextState = 18;
                    }
                }
                else if (ScreenFlow.state == 40) {
                    nextState = 18;
                }
                else if (ScreenFlow.state == 32) {
                    // Resumes gameplay with the same sequence as redirect 47, except that altMode
                    // also selects the soft-key value 72.
                    selectMusic();
                    GameState.helpActive = false;
                    if (GameState.showHelp || GameState.altMode) {
                        KeyHandler.setSoftKeys(72);
                    }
                    else {
                        KeyHandler.setSoftKeys(24);
                    }
                    if (GameState.campaignMode && GameState.extraLife) {
                        --GameState.lives;
                        GameState.clearSelection();
                        MessageBox.focused = true;
                    }
                    else {
                        if (GameState.pendingReset) {
                            GameState.pendingReset = false;
                        }
                        MessageBox.ready = false;
                    }
                    releaseMenuSprites();
                    nextState = 102;
                }
                else if (ScreenFlow.stackSize > 0) {
                    nextState = 1;
                }
            }
            if (ScreenFlow.fireKeyPressed) {
                // selected is the cursor index and choice the id of that entry; a screen's actions
                // test ids, not positions.
                final int selected = ((int[])ScreenFlow.scriptArgs[1])[3];
                final int choice = ((int[])ScreenFlow.scriptArgs[0])[selected];
                switch (ScreenFlow.state) {
                    case 18: {
                        // Main menu ids map to states or to posted messages. An unmatched id opens
                        // a prompt whose first entry leads to 37.
                        if (choice == 570360698) {
                            nextState = 40;
                            break;
                        }
                        if (choice == 570360406) {
                            GameCanvas.postMessage(GameMain.demoUrl);
                            break;
                        }
                        if (choice == 570360507) {
                            GameCanvas.postMessage(GameMain.upsellUrl);
                            break;
                        }
                        if (choice == 570360869) {
                            nextState = 43;
                            break;
                        }
                        if (choice == 570360726) {
                            nextState = 19;
                            break;
                        }
                        if (choice == 570360281) {
                            nextState = 21;
                            break;
                        }
                        if (choice == 570360085) {
                            nextState = 30;
                            break;
                        }
                        if (choice == 570360507) {
                            nextState = 34;
                            break;
                        }
                        ScreenFlow.messages[0] = ResourceCache.getString(570360744);
                        ScreenFlow.returnState = 37;
                        nextState = 33;
                        break;
                    }
                    case 19: {
                        // Options: one id opens the toggle screen. Two ids open prompts whose
                        // first entry deletes the saves through redirect 20. Sound and music
                        // toggle in place, and the menu is rebuilt on the same entry so its on or
                        // off labels refresh.
                        if (choice == 570360416) {
                            nextState = 41;
                            break;
                        }
                        if (choice == 570360196) {
                            ScreenFlow.messages[0] = ResourceCache.getString(570360196);
                            ScreenFlow.returnState = 20;
                            nextState = 39;
                            break;
                        }
                        if (choice == 570360448) {
                            ScreenFlow.messages[0] = ResourceCache.getString(570360588);
                            ScreenFlow.returnState = 20;
                            nextState = 33;
                            break;
                        }
                        if (choice == 570360529) {
                            setSound(false);
                        }
                        if (choice == 570360279) {
                            setSound(true);
                        }
                        showMenu(-5, selected);
                        break;
                    }
                    case 21: {
                        // Help topics: each id leads to its text screen; id 0 is the disabled
                        // entry.
                        if (choice == 570360840) {
                            nextState = 22;
                            break;
                        }
                        if (choice == 570360122) {
                            nextState = 23;
                            break;
                        }
                        if (choice == 0) {
                            nextState = 29;
                            break;
                        }
                        if (choice == 570360441) {
                            nextState = 26;
                            break;
                        }
                        if (choice == 570360379) {
                            nextState = 28;
                            break;
                        }
                        if (choice == 570360486) {
                            nextState = 27;
                            break;
                        }
                        break;
                    }
                    case 23: {
                        // Sub-topic menu with two entries leading to screens 24 and 25.
                        if (choice == 570360441) {
                            nextState = 24;
                            break;
                        }
                        if (choice == 570360728) {
                            nextState = 25;
                            break;
                        }
                        break;
                    }
                    case 32: {
                        // Pause menu. One id opens a prompt whose first entry resumes through 47.
                        // The mode ids flip altMode, clear showHelp and resume. Another id prompts
                        // toward the 46 music reset. Any other id resumes directly.
                        if (choice == 570360281) {
                            nextState = 21;
                        }
                        else if (choice == 570360726) {
                            nextState = 19;
                        }
                        else if (choice == 570360344) {
                            ScreenFlow.messages[0] = ResourceCache.getString(570360462);
                            ScreenFlow.returnState = 47;
                            nextState = 33;
                        }
                        else if (choice == 570360543 || choice == 570360454) {
                            if (GameState.altMode) {
                                GameState.altMode = false;
                            }
                            else {
                                GameState.altMode = true;
                            }
                            selectMusic();
                            GameState.helpActive = false;
                            if (GameState.showHelp || GameState.altMode) {
                                KeyHandler.setSoftKeys(72);
                            }
                            else {
                                KeyHandler.setSoftKeys(24);
                            }
                            if (GameState.showHelp) {
                                GameState.showHelp = false;
                            }
                            if (GameState.campaignMode && GameState.extraLife) {
                                --GameState.lives;
                                GameState.clearSelection();
                                MessageBox.focused = true;
                            }
                            else {
                                if (GameState.pendingReset) {
                                    GameState.pendingReset = false;
                                }
                                MessageBox.ready = false;
                            }
                            releaseMenuSprites();
                            nextState = 102;
                        }
                        else if (choice == 570360101) {
                            ScreenFlow.messages[0] = ResourceCache.getString(570360749);
                            ScreenFlow.returnState = 46;
                            nextState = 33;
                        }
                        else {
                            selectMusic();
                            GameState.helpActive = false;
                            if (GameState.showHelp || GameState.altMode) {
                                KeyHandler.setSoftKeys(72);
                            }
                            else {
                                KeyHandler.setSoftKeys(24);
                            }
                            if (GameState.campaignMode && GameState.extraLife) {
                                --GameState.lives;
                                GameState.clearSelection();
                                MessageBox.focused = true;
                            }
                            else {
                                if (GameState.pendingReset) {
                                    GameState.pendingReset = false;
                                }
                                MessageBox.ready = false;
                            }
                            releaseMenuSprites();
                            nextState = 102;
                        }
                        // Keys are cleared on every pause-menu choice so the press does not carry
                        // into gameplay.
                        KeyHandler.clearKeys(-1);
                        break;
                    }
                    case 39: {
                        // Only available slots start a level. With flags[2] in campaign, slot 3
                        // leads to screen 44 instead. Outside campaign under flags[2], the slot is
                        // fixed by the chosen mode whatever the cursor says.
                        if (ScreenFlow.itemAvailable[selected]) {
                            if (GameMain.flags[2]) {
                                if (GameState.campaignMode) {
                                    if (selected == 3) {
                                        nextState = 44;
                                        break;
                                    }
                                    GameState.slotIndex = (byte)selected;
                                    nextState = 48;
                                    break;
                                }
                                else {
                                    if (ScreenFlow.selectedOption == 570360441) {
                                        GameState.slotIndex = 5;
                                        nextState = 48;
                                        break;
                                    }
                                    if (ScreenFlow.selectedOption == 570360379) {
                                        GameState.slotIndex = 3;
                                        nextState = 48;
                                        break;
                                    }
                                    if (ScreenFlow.selectedOption == 570360486) {
                                        GameState.slotIndex = 0;
                                        nextState = 48;
                                        break;
                                    }
                                    break;
                                }
                            }
                            else {
                                GameState.slotIndex = (byte)selected;
                                nextState = 48;
                                break;
                            }
                        }
                        break;
                    }
                    case 40: {
                        // Each mode clears some tables and loads others with releaseAfterUse set
                        // around each load. A load exception is ignored, and the table fields are
                        // then read as they stand.
                        if (choice == 570360112) {
                            ScreenFlow.selectedOption = 570360112;
                            try {
                                ResourceTables.clearTable(807);
                                ResourceTables.clearTable(547);
                                ResourceTables.clearTable(1031);
                                ResourceCache.releaseAfterUse = true;
                                ResourceTables.loadTable(355);
                                ResourceCache.releaseAfterUse = false;
                                ResourceTables.clearTable(1020);
                                ResourceTables.clearTable(610);
                                ResourceTables.clearTable(369);
                                ResourceCache.releaseAfterUse = true;
                                ResourceTables.loadTable(603);
                                ResourceCache.releaseAfterUse = false;
                            }
                            catch (Exception ex) {}
                            ScreenFlow.itemIds = ResourceTables.table355_1;
                            ScreenFlow.itemValues = ResourceTables.table355_2;
                            ScreenFlow.itemCodes = ResourceTables.table355_3;
                            // Campaign gets four fresh slots, all available, except slot 3 under
                            // flags[2]. The other modes take their slot data from
                            // GameMain.loadProgress.
                            ScreenFlow.itemDone = new boolean[4];
                            ScreenFlow.itemAvailable = new boolean[4];
                            ScreenFlow.itemCompleted = new boolean[4];
                            for (int j = 0; j < ScreenFlow.itemDone.length; ++j) {
                                ScreenFlow.itemAvailable[j] = true;
                            }
                            if (GameMain.flags[2]) {
                                ScreenFlow.itemDone[3] = false;
                                ScreenFlow.itemAvailable[3] = false;
                            }
                            GameState.campaignMode = true;
                            nextState = 39;
                        }
                        else if (choice == 570360441) {
                            ScreenFlow.selectedOption = 570360441;
                            try {
                                ResourceCache.releaseAfterUse = true;
                                ResourceTables.loadTable(1031);
                                ResourceCache.releaseAfterUse = false;
                                ResourceCache.releaseAfterUse = true;
                                ResourceTables.loadTable(369);
                                ResourceCache.releaseAfterUse = false;
                            }
                            catch (Exception ex2) {}
                            ScreenFlow.itemIds = ResourceTables.table1031_1;
                            ScreenFlow.itemValues = ResourceTables.table1031_2;
                            ResourceTables.clearTable(1031);
                            ScreenFlow.itemCodes = ResourceTables.table369;
                            ResourceTables.clearTable(369);
                            GameMain.loadProgress(0);
                            GameState.campaignMode = false;
                            nextState = 39;
                        }
                        else if (choice == 570360379) {
                            ScreenFlow.selectedOption = 570360379;
                            try {
                                ResourceTables.clearTable(1031);
                                ResourceCache.releaseAfterUse = true;
                                ResourceTables.loadTable(547);
                                ResourceCache.releaseAfterUse = false;
                                ResourceCache.releaseAfterUse = true;
                                ResourceTables.loadTable(610);
                                ResourceCache.releaseAfterUse = false;
                            }
                            catch (Exception ex3) {}
                            ScreenFlow.itemIds = ResourceTables.table547_1;
                            ScreenFlow.itemValues = ResourceTables.table547_2;
                            ResourceTables.clearTable(547);
                            ScreenFlow.itemCodes = ResourceTables.table610;
                            ResourceTables.clearTable(610);
                            GameMain.loadProgress(1);
                            GameState.campaignMode = false;
                            nextState = 39;
                        }
                        else if (choice == 570360486) {
                            ScreenFlow.selectedOption = 570360486;
                            try {
                                ResourceCache.releaseAfterUse = true;
                                ResourceTables.loadTable(807);
                                ResourceCache.releaseAfterUse = false;
                                ResourceCache.releaseAfterUse = true;
                                ResourceTables.loadTable(1020);
                                ResourceCache.releaseAfterUse = false;
                            }
                            catch (Exception ex4) {}
                            ScreenFlow.itemIds = ResourceTables.table807_1;
                            ScreenFlow.itemValues = ResourceTables.table807_2;
                            ResourceTables.clearTable(807);
                            ScreenFlow.itemCodes = ResourceTables.table1020;
                            ResourceTables.clearTable(1020);
                            GameMain.loadProgress(2);
                            GameState.campaignMode = false;
                            nextState = 39;
                        }
                        // With the cheat unlocked, every slot is made available after any mode
                        // choice.
                        if (ScreenFlow.cheatUnlocked) {
                            for (int k = 0; k < ScreenFlow.itemAvailable.length; ++k) {
                                ScreenFlow.itemAvailable[k] = true;
                            }
                            break;
                        }
                        break;
                    }
                    case 41: {
                        // Setting confirmFlag and asking for 41 again rebuilds the screen with the
                        // new label. Because nextState equals state, nothing is pushed.
                        if (choice == 570360441) {
                            GameState.confirmFlag = false;
                            nextState = 41;
                            break;
                        }
                        if (choice == 570360728) {
                            GameState.confirmFlag = true;
                            nextState = 41;
                            break;
                        }
                        break;
                    }
                    case 42: {
                        // Continuing from results. Campaign saves options and moves on to the
                        // level list.
                        if (GameState.campaignMode) {
                            GameMain.saveOptions();
                            if (ThreadUtil.coinFlip() == 0) {
                                Options.playTrack(1);
                            }
                            else {
                                Options.playTrack(2);
                            }
                            nextState = 39;
                            GameState.nextLevel();
                            break;
                        }
                        // A missed goal outside campaign prompts: the first entry goes to 48 to
                        // load a level, any other to 52.
                        if (GameState.progress < GameState.goal) {
                            ScreenFlow.returnState = 48;
                            ScreenFlow.fallbackState = 52;
                            ScreenFlow.messages[0] = ResourceCache.getString(570360168);
                            GameState.nextLevel();
                            nextState = 33;
                            break;
                        }
                        GameState.nextLevel();
                        // Each count walks slots until the first unset one, so it equals the
                        // length only when all are set. Example: T,T,F,T counts 2 of 4. Only the
                        // current difficulty's flag can change.
                        if (!ScreenFlow.completedGroup0 || !ScreenFlow.completedGroup2 || !ScreenFlow.completedGroup1) {
                            int count = 0;
                            if (GameState.difficulty == 0) {
                                for (int item = 0; item < ScreenFlow.itemCompleted.length && ScreenFlow.itemCompleted[item]; ++item) {
                                    ++count;
                                }
                                if (count == ScreenFlow.itemCompleted.length) {
                                    ScreenFlow.completedGroup0 = true;
                                }
                            }
                            else if (GameState.difficulty == 2) {
                                for (int item = 0; item < ScreenFlow.itemCompleted.length && ScreenFlow.itemCompleted[item]; ++item) {
                                    ++count;
                                }
                                if (count == ScreenFlow.itemCompleted.length) {
                                    ScreenFlow.completedGroup2 = true;
                                }
                            }
                            else if (GameState.difficulty == 1) {
                                for (int item = 0; item < ScreenFlow.itemCompleted.length && ScreenFlow.itemCompleted[item]; ++item) {
                                    ++count;
                                }
                                if (count == ScreenFlow.itemCompleted.length) {
                                    ScreenFlow.completedGroup1 = true;
                                }
                            }
                            if (ScreenFlow.completedGroup0 && ScreenFlow.completedGroup2 && ScreenFlow.completedGroup1) {
                                nextState = 50;
                                break;
                            }
                        }
                        if (!ScreenFlow.solvedGroup0 || !ScreenFlow.solvedGroup2 || !ScreenFlow.solvedGroup1) {
                            int count = 0;
                            if (GameState.difficulty == 0) {
                                for (int item = 0; item < ScreenFlow.itemDone.length && ScreenFlow.itemDone[item]; ++item) {
                                    ++count;
                                }
                                if (count == ScreenFlow.itemDone.length) {
                                    ScreenFlow.solvedGroup0 = true;
                                }
                            }
                            else if (GameState.difficulty == 2) {
                                for (int item = 0; item < ScreenFlow.itemDone.length && ScreenFlow.itemDone[item]; ++item) {
                                    ++count;
                                }
                                if (count == ScreenFlow.itemDone.length) {
                                    ScreenFlow.solvedGroup2 = true;
                                }
                            }
                            else if (GameState.difficulty == 1) {
                                for (int item = 0; item < ScreenFlow.itemDone.length && ScreenFlow.itemDone[item]; ++item) {
                                    ++count;
                                }
                                if (count == ScreenFlow.itemDone.length) {
                                    ScreenFlow.solvedGroup1 = true;
                                }
                            }
                            if (ScreenFlow.solvedGroup0 && ScreenFlow.solvedGroup2 && ScreenFlow.solvedGroup1) {
                                nextState = 51;
                                break;
                            }
                        }
                        // Otherwise options are saved, music is shuffled and the level list is
                        // shown.
                        GameMain.saveOptions();
                        if (ThreadUtil.coinFlip() == 0) {
                            Options.playTrack(1);
                        }
                        else {
                            Options.playTrack(2);
                        }
                        nextState = 39;
                        break;
                    }
                    case 43: {
                        nextState = 40;
                        break;
                    }
                    case 44: {
                        GameCanvas.postMessage(GameMain.demoUrl);
                        break;
                    }
                    case 50:
                    case 51: {
                        nextState = 39;
                        break;
                    }
                }
                // Any move to a different state records the current one with its cursor. Prompt
                // answers and the language pick set nextState only after this check, so they are
                // never pushed.
                if (nextState != 0 && nextState != ScreenFlow.state) {
                    pushState();
                }
                switch (ScreenFlow.state) {
                    case 4: {
                        // The language at the cursor index is selected, then setup continues in 5.
                        ResourceCache.selectLocale(ResourceCache.localeIds[((int[])ScreenFlow.scriptArgs[1])[3]]);
                        nextState = 5;
                        break;
                    }
                    case 33: {
                        // The first entry follows returnState and any other entry fallbackState.
                        // Whether the first entry was picked is kept in soundOn for states 7 and
                        // 8.
                        nextState = ((choice == 570360756) ? ScreenFlow.returnState : ScreenFlow.fallbackState);
                        ScreenFlow.soundOn = (choice == 570360756);
                        break;
                    }
                }
            }
            // Timed and automatic steps that run whatever keys are held. They may overwrite
            // nextState chosen above.
            switch (ScreenFlow.state) {
                case 2: {
                    ScreenFlow.state = 3;
                    break;
                }
                // Boot step. It reads the resource index, sets up a font and the screen size, and
                // goes to the language picker when no locale is set; otherwise it loads the arrows
                // and continues to 5.
                case 3: {
                    ResourceCache.readIndexTable();
                    ResourceCache.releaseAfterUse = true;
                    ScreenFlow.menuFont = new BitmapFont(-65536L);
                    ResourceCache.releaseAfterUse = false;
                    MessageBox.menuStyle = ScreenFlow.menuFont;
                    GameMain.prepareDisplay();
                    GameMain.setScreenSize(((Displayable)GameMain.canvas).getWidth(), ((Displayable)GameMain.canvas).getHeight());
                    MessageBox.setMode(0);
                    if (ResourceCache.currentIndex == -1) {
                        nextState = 4;
                        break;
                    }
                    ResourceCache.releaseAfterUse = true;
                    if (ScreenFlow.leftArrowSprite == null) {
                        ScreenFlow.leftArrowSprite = new SpriteImage(ComposedResources.loadCombined(33555118));
                    }
                    if (ScreenFlow.rightArrowSprite == null) {
                        ScreenFlow.rightArrowSprite = new SpriteImage(ComposedResources.loadCombined(33555395));
                    }
                    if (ScreenFlow.selectSprite == null) {
                        ScreenFlow.selectSprite = new SpriteImage(ComposedResources.loadCombined(33555470));
                    }
                    ResourceCache.releaseAfterUse = false;
                    ResourceCache.releaseAfterUse = true;
                    ScreenFlow.upSprite = new SpriteImage(ComposedResources.loadCombined(33554743));
                    ScreenFlow.downSprite = new SpriteImage(ComposedResources.loadCombined(33554795));
                    ResourceCache.releaseAfterUse = false;
                    nextState = 5;
                    break;
                }
                case 5: {
                    // Loads options, a resource batch, the intro sprite and the real menu font,
                    // plus six soft-key labels and the demo texts, then asks the sound prompt
                    // through 6.
                    GameMain.loadOptions();
                    ResourceCache.getBytesBatch(ResourceCache.getIntArray(621412608));
                    ScreenFlow.levelSprite = new SpriteImage(ComposedResources.loadCombined(33555038));
                    ResourceCache.removeCached(33555038);
                    ScreenFlow.menuFont = new BitmapFont(144118667049697773L);
                    MessageBox.menuStyle = ScreenFlow.menuFont;
                    KeyHandler.leftLabel = ResourceCache.getString(570360336).toCharArray();
                    KeyHandler.rightLabel = ResourceCache.getString(570360868).toCharArray();
                    KeyHandler.helpLabel = ResourceCache.getString(570360361).toCharArray();
                    KeyHandler.centerLabel = ResourceCache.getString(570360302).toCharArray();
                    KeyHandler.okLabel = ResourceCache.getString(570360649).toCharArray();
                    KeyHandler.backLabel = ResourceCache.getString(570360631).toCharArray();
                    GameMain.loadDemoText();
                    nextState = 6;
                    break;
                }
                case 7:
                case 8: {
                    // Both answers of the sound prompt end here; soundOn decides the setting
                    // before the intro starts.
                    Options.soundEnabled = ScreenFlow.soundOn;
                    Options.applyAudio();
                    nextState = 9;
                    break;
                }
                case 9: {
                    nextState = 10;
                    break;
                }
                case 10: {
                    // Each countdown tick shows the next frame. After the last of the three it
                    // moves to the held full image in 11.
                    if (Countdown.tick(1, elapsed)) {
                        ++ScreenFlow.levelIndex;
                    }
                    if (ScreenFlow.levelIndex < ScreenFlow.levelSprites.length) {
                        ScreenFlow.currentSprite = ScreenFlow.levelSprites[ScreenFlow.levelIndex];
                        break;
                    }
                    nextState = 11;
                    break;
                }
                case 11: {
                    if (anyKey || Countdown.tick(1, elapsed)) {
                        nextState = 12;
                        break;
                    }
                    break;
                }
                case 12: {
                    // Waits until thread slot 0 has ended, then loads menu sprites for the wipe.
                    if (GameMain.threads[0] == null) {
                        loadMenuSprites();
                        nextState = 13;
                        break;
                    }
                    break;
                }
                case 13: {
                    // Until a key or the timeout, elapsed time grows levelIndex, which render
                    // turns into thicker wipe lines.
                    if (!anyKey && !Countdown.tick(1, elapsed)) {
                        ScreenFlow.levelIndex += elapsed;
                        break;
                    }
                    ScreenFlow.levelSprite = null;
                    nextState = 14;
                    break;
                }
                case 14: {
                    // When MessageBox.mode is 6, state 14 is requested again so the redirect shows
                    // the next frame or finishes at 17.
                    if (mode == 6) {
                        nextState = 14;
                        break;
                    }
                    break;
                }
                case 17: {
                    nextState = 18;
                    break;
                }
                case 31: {
                    Options.stopMusic();
                    nextState = 100;
                    break;
                }
                case 35: {
                    nextState = 37;
                    break;
                }
                case 40: {
                    // key sequence that unlocks every item
                    if (ScreenFlow.cheatIndex >= 8) {
                        // All eight were matched, so the flag stays set for as long as the mode
                        // menu is shown.
                        ScreenFlow.cheatUnlocked = true;
                        break;
                    }
                    // A matching key state advances the sequence. Any other non-zero state
                    // restarts it, and no key leaves it unchanged. A key held over several frames
                    // counts once per frame.
                    if (KeyHandler.keyState == ScreenFlow.cheatCode[ScreenFlow.cheatIndex]) {
                        ++ScreenFlow.cheatIndex;
                        break;
                    }
                    if (KeyHandler.keyState != 0) {
                        ScreenFlow.cheatIndex = 0;
                        break;
                    }
                    break;
                }
                case 49: {
                    // Reads pauseRequested under the lock. When it is set, music is chosen, a
                    // reset is flagged, menu sprites are dropped and gameplay state 100 starts.
                    synchronized (ScreenFlow.stateLock) {
                        if (ScreenFlow.pauseRequested) {
                            selectMusic();
                            GameState.pendingReset = true;
                            releaseMenuSprites();
                            ScreenFlow.pauseRequested = false;
                            nextState = 100;
                        }
                    }
                    break;
                }
            }
        }
        // The transition is applied before the dispatcher tick so the new menu receives this
        // frame's time.
        if (nextState != 0) {
            changeState(nextState);
        }
        if (ScreenFlow.scriptArgs != null) {
            // Command 3 advances the current menu by elapsed milliseconds.
            CommandDispatcher.dispatchCall(0, 3, new Object[] { new int[] { elapsed } }, ScreenFlow.scriptArgs);
        }
        MessageBox.handleInput(elapsed);
        ScreenFlow.softKeyPressed = (ScreenFlow.fireKeyPressed = false);
    }
    
    /**
     * Paints the current state: gameplay through GameState, menu states by case. The message panel
     * and, while overlayVisible is set, the dispatcher overlay are drawn on top. Exceptions from
     * GameState and the panel are swallowed so one bad frame does not end the loop.
     */
    public static void render(final Graphics graphics) {
        if (ScreenFlow.state >= 100) {
            try {
                GameState.renderState(graphics);
            }
            catch (Exception ex) {}
        }
        else {
            switch (ScreenFlow.state) {
                case 2:
                case 3:
                case 5: {
                    // Loading screens show a string centred on the screen; anchor 17 combines
                    // HCENTER (1) and TOP (16) of the MIDP Graphics class.
                    Painter.clear(graphics);
                    Painter.paintBackground(graphics);
                    graphics.setColor(16777215);
                    graphics.drawString("...", GameMain.halfScreenWidth, GameMain.screenHeight / 2, 17);
                    break;
                }
                case 9:
                case 10:
                case 11: {
                    // Intro frames force a full redraw, since each crop differs in width from the
                    // last.
                    GameMain.needsFullRedraw = true;
                    if (ScreenFlow.currentSprite != null) {
                        ScreenFlow.currentSprite.draw(graphics, ScreenFlow.drawX, ScreenFlow.drawY);
                        break;
                    }
                    break;
                }
                case 12: {
                    ScreenFlow.levelSprite.draw(graphics, ScreenFlow.offsetX, ScreenFlow.offsetY);
                    if (ScreenFlow.loadTotal > 0) {
                        // Progress bar in 16.16 fixed point. Example: barWidth 140, loadTotal 20
                        // and loadProgress 5 give 7 pixels per unit and 35 filled pixels.
                        final int left = (GameMain.screenWidth >> 2) - 10;
                        final int top = GameMain.screenHeight - (GameMain.screenHeight >> 3);
                        final int barWidth = GameMain.halfScreenWidth + 20;
                        final int filled = FixedMath.multiply(ScreenFlow.loadProgress << 16, FixedMath.divide(barWidth << 16, ScreenFlow.loadTotal << 16)) >> 16;
                        graphics.setColor(16038145);
                        graphics.drawRect(left - 2, top, barWidth + 2, 11);
                        graphics.fillRect(left, top + 2, filled, 8);
                        break;
                    }
                    break;
                }
                case 13: {
                    GameMain.needsFullRedraw = true;
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
                    ScreenFlow.levelSprite.draw(graphics, ScreenFlow.offsetX, ScreenFlow.offsetY);
                    // Lines per band grow with time. Example: sprite height 100 after 300 ms gives
                    // 100 × 300 × 4 = 120000, then 120, 12, 4, plus 1, so 5 lines in each of ten
                    // bands spaced a tenth of the height apart.
                    final int lineCount = (ScreenFlow.levelSprite.getHeight() * ScreenFlow.levelIndex << 2) / 1000 / 10 / 3 + 1;
                    for (int band = 0; band < 10; ++band) {
                        final int width = ScreenFlow.levelSprite.getWidth();
                        final int bandY = ScreenFlow.drawY + ScreenFlow.levelSprite.getHeight() * band / 10;
                        for (int line = 0; line < lineCount; ++line) {
                            graphics.drawLine(ScreenFlow.drawX, bandY + line, ScreenFlow.drawX + width, bandY + line);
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
                    // Menu screens draw the background, then the title sprite centred on x = 88.
                    Painter.paintBackground(graphics);
                    ScreenFlow.titleSprite.draw(graphics, 88 - (ScreenFlow.titleSprite.getWidth() >> 1), 0);
                    break;
                }
                case 33: {
                    if (!ScreenFlow.messages[0].equals(ResourceCache.getString(570360188))) {
                        Painter.paintBackground(graphics);
                        break;
                    }
                    Painter.paintBackground(graphics);
                    break;
                }
                case 49: {
                    Painter.paintBackground(graphics);
                    // dotCount goes 3, 2, 1, 0 and wraps back to 3, so trailing characters are
                    // trimmed one by one. The x is from the full text width, so the start of the
                    // string does not shift.
                    if (--ScreenFlow.dotCount < 0) {
                        ScreenFlow.dotCount = 3;
                    }
                    MessageBox.menuStyle.drawString(graphics, ScreenFlow.titleText.substring(0, ScreenFlow.titleText.length() - ScreenFlow.dotCount), 88 - (MessageBox.menuStyle.getStringWidth(ScreenFlow.titleText) >> 1), 102);
                    break;
                }
                case 53: {
                    // The splash clears to black and centres its text using titleText's width.
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
                    MessageBox.menuStyle.drawString(graphics, ResourceCache.getString(570360114), 88 - (MessageBox.menuStyle.getStringWidth(ScreenFlow.titleText) >> 1), 102);
                    break;
                }
            }
        }
        try {
            // The panel is drawn over every state, gameplay included.
            MessageBox.paintPanel(graphics);
        }
        catch (Exception ex2) {}
        if (ScreenFlow.scriptArgs != null && ScreenFlow.overlayVisible) {
            CommandDispatcher.dispatchCall(0, 2, new Object[] { graphics }, ScreenFlow.scriptArgs);
        }
    }
    
    /**
     * Stops music, then plays track 3 or 4 for difficulty 0, 5 or 6 for 1, and 7 or 8 for 2 at
     * random. Any other difficulty leaves the music stopped.
     */
    private static void selectMusic() {
        Options.stopMusic();
        final int coinFlip = ThreadUtil.coinFlip();
        if (GameState.difficulty == 0) {
            if (coinFlip == 1) {
                Options.playTrack(3);
            }
            else {
                Options.playTrack(4);
            }
        }
        else if (GameState.difficulty == 1) {
            if (coinFlip == 1) {
                Options.playTrack(5);
            }
            else {
                Options.playTrack(6);
            }
        }
        else if (GameState.difficulty == 2) {
            if (coinFlip == 1) {
                Options.playTrack(7);
            }
            else {
                Options.playTrack(8);
            }
        }
    }
    
    /**
     * Needs scriptArgs to hold the current menu. Example: state 18 with the cursor on entry 3
     * stores 0x00030012.
     */
    public static void pushState() {
        // state in the low 16 bits, selected entry above
        ScreenFlow.stack[ScreenFlow.stackSize++] = (ScreenFlow.state | ((int[])ScreenFlow.scriptArgs[1])[3] << 16);
    }
    
    /**
     * With false, sound flips and music stays; with true, music flips and sound stays. Turning
     * music on starts playback after 800 ms. Turning sound off stops music; turning sound on plays
     * track 0, or a random 1 or 2 when there is no bonus. Turning music off does nothing further.
     */
    private static void setSound(final boolean toggleMusic) {
        final boolean soundEnabled = Options.soundEnabled;
        final boolean musicEnabled = Options.musicEnabled;
        // flip the chosen setting and keep the other one
        Options.soundEnabled = !toggleMusic && !soundEnabled || toggleMusic && soundEnabled;
        Options.musicEnabled = toggleMusic && !musicEnabled || !toggleMusic && musicEnabled;
        if (toggleMusic && !musicEnabled) {
            Options.playAfter(800);
            return;
        }
        if (!toggleMusic) {
            if (soundEnabled) {
                Options.stopMusic();
                return;
            }
            if (GameState.bonus == 0) {
                if (ThreadUtil.coinFlip() == 0) {
                    Options.playTrack(1);
                    return;
                }
                Options.playTrack(2);
                return;
            }
            Options.playTrack(0);
        }
    }
    
    /**
     * Loads the level in two phases and reports progress for state 12's bar. Example: 12 batch ids
     * and 3 sprites set loadTotal to 15; progress jumps to 12 after the batch, then counts 13, 14,
     * 15. The level is set up last, still under releaseAfterUse.
     */
    public static void startLoad() {
        ThreadUtil.sleep(20L);
        final int[] bundle = ResourceCache.getIntArray(621412609);
        final int[] spriteIds = ResourceCache.getIntArray(621412610);
        ScreenFlow.loadIndex = 0;
        ScreenFlow.loadTotal = bundle.length + spriteIds.length;
        ScreenFlow.loadProgress = 0;
        ResourceCache.getBytesBatch(bundle);
        ScreenFlow.loadProgress += bundle.length;
        ResourceCache.releaseAfterUse = true;
        ScreenFlow.levelSprites = new SpriteImage[spriteIds.length];
        for (int i = 0; i < spriteIds.length; ++i) {
            ScreenFlow.levelSprites[i] = new SpriteImage(ComposedResources.loadCombined(spriteIds[i]));
            ++ScreenFlow.loadProgress;
        }
        GameState.initLevel();
        ResourceCache.releaseAfterUse = false;
    }
    
    /**
     * Label callback for CommandDispatcher. Command 0 turns a menu's entry ids into labels,
     * command 1 turns the two ids at args[5] into soft-key labels, and any other command gets
     * null. Non-negative ids are resource strings; a negative id n reads messages[-n], so -2 gives
     * messages[2].
     */
    public static Object[] resolveStrings(final int id, final int command, final Object[] args) {
        if (command == 0) {
            final int listType = ((int[])args[1])[2];
            final int[] entries = (int[])args[0];
            final int length = entries.length;
            final String[] labels = new String[length];
            for (int i = 0; i < length; ++i) {
                String label = null;
                // List types: -1 labels by locale name at position i, -5 builds on or off labels
                // for the first two options entries, and -8 numbers entries from 1. Entries
                // without a special label fall back to their ids.
                if (listType == -1) {
                    label = ResourceCache.localeNames[i];
                }
                else if (listType == -5) {
                    if (i == 0) {
                        label = String.valueOf(new StringBuffer().append(ResourceCache.getString(570360529)).append(" ").append(Options.soundEnabled ? ResourceCache.getString(570360733) : ResourceCache.getString(570360099)));
                    }
                    else if (i == 1) {
                        label = String.valueOf(new StringBuffer().append(ResourceCache.getString(570360279)).append(" ").append(Options.musicEnabled ? ResourceCache.getString(570360733) : ResourceCache.getString(570360099)));
                    }
                }
                else if (listType == -8) {
                    label = String.valueOf(new StringBuffer().append("").append(i + 1));
                }
                if (label == null) {
                    // negative ids refer to the runtime messages
                    final int entry = entries[i];
                    label = ((entry >= 0) ? ResourceCache.getString(entry) : ScreenFlow.messages[-entry]);
                }
                labels[i] = label;
            }
            return labels;
        }
        if (command == 1) {
            final Object keys;
            // With no key ids, no soft-key labels are returned.
            if ((keys = args[5]) == null) {
                return null;
            }
            final int[] keyIds = (int[])keys;
            final int leftId = keyIds[0];
            final int rightId = keyIds[1];
            return new String[] { (leftId >= 0) ? ResourceCache.getString(leftId) : ScreenFlow.messages[-leftId], (rightId >= 0) ? ResourceCache.getString(rightId) : ScreenFlow.messages[-rightId] };
        }
        return null;
    }
    
    /**
     * Lays out the current scriptArgs menu with command 1 at x and y with the given anchor value;
     * it must follow the command 0 call that built the menu.
     */
    private static Object[] buildMenu(final int x, final int y, final int anchor) {
        return CommandDispatcher.dispatchCall(0, 1, new Object[] { new int[] { x, y, 0, anchor, 240 } }, ScreenFlow.scriptArgs);
    }
    
    /**
     * Builds the options list, which has four entries. The selection is kept only when it is 0 or
     * 1; a 3, for example, becomes 0. The last entry is enabled only while help is not active.
     */
    private static void showMenu(final int listType, final int selection) {
        int entry = selection;
        if (selection != 0 && selection != 1) {
            entry = 0;
        }
        final int mask = BitMasks.mask(new boolean[] { true, true, true, !GameState.helpActive });
        ScreenFlow.scriptArgs = CommandDispatcher.dispatchCall(0, 0, new Object[] { new int[] { 570360529, 570360279, 570360416, 570360448 }, new int[] { mask, mask, -5, entry }, new int[] { 570360726, 32767 } }, null);
        buildMenu(GameMain.halfScreenWidth, GameMain.halfScreenHeight, 0);
        MessageBox.resetPanel();
    }
    
    /**
     * Loads only missing menu sprites, but always reloads up and down. Then it turns the
     * dispatcher overlay on and collects garbage. releaseMenuSprites undoes most of this.
     */
    public static void loadMenuSprites() {
        ResourceCache.releaseAfterUse = true;
        if (ScreenFlow.titleSprite == null) {
            ScreenFlow.titleSprite = new SpriteImage(ComposedResources.loadCombined(33555359));
        }
        if (ScreenFlow.leftArrowSprite == null) {
            ScreenFlow.leftArrowSprite = new SpriteImage(ComposedResources.loadCombined(33555118));
        }
        if (ScreenFlow.rightArrowSprite == null) {
            ScreenFlow.rightArrowSprite = new SpriteImage(ComposedResources.loadCombined(33555395));
        }
        if (ScreenFlow.selectSprite == null) {
            ScreenFlow.selectSprite = new SpriteImage(ComposedResources.loadCombined(33555470));
        }
        if (ScreenFlow.helpSprite == null) {
            ScreenFlow.helpSprite = new SpriteImage(ComposedResources.loadCombined(33554982));
        }
        ScreenFlow.upSprite = new SpriteImage(ComposedResources.loadCombined(33554743));
        ScreenFlow.downSprite = new SpriteImage(ComposedResources.loadCombined(33554795));
        if (ScreenFlow.cursorSprite == null) {
            ScreenFlow.cursorSprite = new SpriteImage(ComposedResources.loadCombined(33554991));
        }
        if (ScreenFlow.panelSprite == null) {
            ScreenFlow.panelSprite = new SpriteImage(ComposedResources.loadCombined(33554895));
        }
        if (ScreenFlow.infoSprite == null) {
            ScreenFlow.infoSprite = new SpriteImage(ComposedResources.loadCombined(33554900));
        }
        if (ScreenFlow.iconSprite == null) {
            ScreenFlow.iconSprite = new SpriteImage(ComposedResources.loadCombined(33555081));
        }
        ResourceCache.releaseAfterUse = false;
        ScreenFlow.overlayVisible = true;
        GameMain.collectGarbage();
    }
    
    private static void releaseMenuSprites() {
        // helpSprite and cursorSprite are not cleared, so they stay loaded between menu sessions.
        ScreenFlow.overlayVisible = false;
        ScreenFlow.titleSprite = null;
        ScreenFlow.upSprite = null;
        ScreenFlow.downSprite = null;
        ScreenFlow.leftArrowSprite = null;
        ScreenFlow.rightArrowSprite = null;
        ScreenFlow.selectSprite = null;
        ScreenFlow.panelSprite = null;
        ScreenFlow.infoSprite = null;
        ScreenFlow.iconSprite = null;
        GameMain.collectGarbage();
    }
    
    static {
        ScreenFlow.messages = new String[4];
        // Start-up begins at state 2 with an empty ten-slot stack and the default prompt targets 0
        // and 1.
        ScreenFlow.state = 2;
        ScreenFlow.returnState = 0;
        ScreenFlow.fallbackState = 1;
        ScreenFlow.stack = new int[10];
        ScreenFlow.stackSize = 0;
        renderLock = new Object();
        stateLock = new Object();
        ScreenFlow.pauseRequested = false;
        ScreenFlow.cheatUnlocked = false;
        // The sequence of eight key states that state 40 compares against KeyHandler.keyState.
        ScreenFlow.cheatCode = new int[] { 524288, 2048, 8192, 131072, 131072, 8192, 2048, 524288 };
        ScreenFlow.cheatIndex = 0;
        ScreenFlow.solvedGroup0 = false;
        ScreenFlow.solvedGroup2 = false;
        ScreenFlow.solvedGroup1 = false;
        ScreenFlow.completedGroup0 = false;
        ScreenFlow.completedGroup2 = false;
        ScreenFlow.completedGroup1 = false;
        ScreenFlow.overlayVisible = false;
        ScreenFlow.dotCount = 0;
    }
}
