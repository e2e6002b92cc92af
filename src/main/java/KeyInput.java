/*
 * Translates device key codes and commands into bit masks that the game polls. A press ORs its
 * mask into queuedKeys and, for most masks, into pressedKeys, while a release records the mask as
 * a pending action. The soft keys and the back key act through the "+" and "-" commands.
 * updateLabels chooses each side's label and icon from a flags word, and paintSoftKeys draws
 * either text strings or icons from a five-column sheet in the bottom corners. init must run
 * before updateLabels, which reads iconSheet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class KeyInput
{
    public static int heldKeys;
    public static int queuedKeys;
    public static int pressedKeys;
    public static boolean alternateKeyMap;
    public static int leftSoftKeyCode;
    public static int rightSoftKeyCode;
    public static int backKeyCode;
    public static boolean swapSoftKeys;
    private static Command plusCommand;
    private static Command minusCommand;
    private static char[] plusLabel;
    private static char[] minusLabel;
    public static char[] backLabel;
    public static char[] nextLabel;
    public static char[] prevLabel;
    public static char[] menuLabel;
    public static char[] selectLabel;
    public static char[] okLabel;
    public static char[] helpLabel;
    public static Glyph iconSheet;
    private static int leftIconIndex;
    private static int rightIconIndex;
    private static int plusPriority;
    private static int minusPriority;
    public static int pendingAction;
    public static boolean hasPendingAction = false;
    /**
     * A sentinel compared by identity: a side whose label is this array has no command, so its
     * soft key is swallowed without effect.
     */
    private static final char[] emptyLabel = new char[0];
    /**
     * Stays 0 until updateLabels runs; paintSoftKeys draws no icons while it is 0.
     */
    public static int iconHeight = 0;

    public static void init(boolean swap)
    {
        swapSoftKeys = swap;
        // Only the priorities given to the two commands change. handleCommand compares against
        // these same fields, so "+" still queues 0x1400000 and "-" still queues 0xa00000 either
        // way.
        if(swap)
        {
            plusPriority = 2;
            minusPriority = 1;
        } else
        {
            plusPriority = 1;
            minusPriority = 2;
        }
        // The sheet holds five equal-width icons side by side; paintSoftKeys divides its width by
        // 5.
        iconSheet = new Glyph(ResourceReader.loadData(0x2000129));
        okLabel = "Ok".toCharArray();
        plusCommand = new Command("+", Command.OK, plusPriority);
        minusCommand = new Command("-", Command.BACK, minusPriority);
    }

    public static void handleKeyEvent(int keyCode, boolean pressed)
    {
        // Mapping happens for both presses and releases, so a release reports the same mask as its
        // press.
        int mapped = mapKeyCode(keyCode);
        if(pressed)
        {
            // handled becomes 1 when keyCode or its negation equals a soft key code; such presses
            // fire a command and set no key bits.
            int handled = 0;
            // dir 1 selects "+" and -1 selects "-". Unswapped, the left key gets 1 and the right
            // key -1; swapSoftKeys reverses both.
            int dir = 1;
            int reverse = -1;
            if(swapSoftKeys)
            {
                dir = -1;
                reverse = 1;
            }
            // Soft keys fire the command bound to their side, if that side has a label
            if(keyCode == leftSoftKeyCode || keyCode == -leftSoftKeyCode)
                handled = 1;
            else
            if(keyCode == rightSoftKeyCode || keyCode == -rightSoftKeyCode)
            {
                handled = 1;
                dir = reverse;
            }
            if(handled != 0)
            {
                Command command = plusCommand;
                char[] label = plusLabel;
                if(dir == -1)
                {
                    command = minusCommand;
                    label = minusLabel;
                }
                if(label != emptyLabel)
                    handleCommand(command);
            }
            // Soft keys stop here whether or not a command fired.
            if(handled != 0)
                return;
            // The back key queues 0xa00000, the same bits as the - command.
            if(keyCode == backKeyCode)
            {
                queueKey(0xa00000);
                return;
            }
            // Every mask except 0x400000 and 0x200000 is also latched into pressedKeys until
            // releaseKey clears it. All masks are queued, including 0x2000000 for a key with no
            // mapping.
            if(mapped != 0x400000 && mapped != 0x200000)
                pressedKeys |= mapped;
            queueKey(mapped);
            return;
        } else
        {
            // A release clears neither pressedKeys nor queuedKeys; it only leaves the released
            // mask for the poller.
            hasPendingAction = true;
            pendingAction = mapped;
            return;
        }
    }

    private static int mapKeyCode(int keyCode)
    {
        // Digit keys, '*' and '#' map through one of two fixed tables chosen by alternateKeyMap;
        // any other code falls through to the canvas game action below.
        if(alternateKeyMap)
            switch(keyCode)
            {
            // In the alternate map each key yields only its own digit bit, so 2, 4, 6, 8 and 5 do
            // not count as directions or fire.
            case Canvas.KEY_STAR:
                return 512;

            case Canvas.KEY_NUM4:
                return 65536;

            case Canvas.KEY_NUM6:
                return 16384;

            case Canvas.KEY_NUM8:
                return 4096;

            case Canvas.KEY_NUM7:
                return 8192;

            case Canvas.KEY_NUM9:
                return 2048;

            case Canvas.KEY_NUM1:
                return 524288;

            case Canvas.KEY_NUM3:
                return 131072;

            case Canvas.KEY_POUND:
                return 1024;

            case Canvas.KEY_NUM0:
                return 0x100000;

            case Canvas.KEY_NUM2:
                return 262144;

            case Canvas.KEY_NUM5:
                return 32768;
            }
        else
            switch(keyCode)
            {
            // This table adds direction bits to the 2/4/6/8 pad and the fire bits to 5: 65600 =
            // 65536 | 64 (LEFT), 262400 = 262144 | 256 (UP), 4224 = 4096 | 128 (DOWN), 16416 =
            // 16384 | 32 (RIGHT), and 16810000 = 32768 | 0x1000010 (FIRE).
            case Canvas.KEY_NUM4:
                return 65600;

            case Canvas.KEY_NUM6:
                return 16416;

            case Canvas.KEY_NUM8:
                return 4224;

            case Canvas.KEY_NUM7:
                return 8192;

            case Canvas.KEY_NUM9:
                return 2048;

            case Canvas.KEY_STAR:
                return 512;

            case Canvas.KEY_NUM1:
                return 524288;

            case Canvas.KEY_NUM3:
                return 131072;

            case Canvas.KEY_NUM5:
                return 16810000;

            case Canvas.KEY_POUND:
                return 1024;

            case Canvas.KEY_NUM2:
                return 262400;

            case Canvas.KEY_NUM0:
                return 0x100000;
            }
        int gameAction = 0;
        try
        {
            gameAction = GameConfig.gameCanvas.getGameAction(keyCode);
        }
        catch(Exception e)
        {
            // A device may reject a code it has no game action for, such as a soft key's: it maps as
            // no game action.
        }
        switch(gameAction)
        {
        case Canvas.GAME_A:
            return 8;

        case Canvas.GAME_D:
            return 1;

        case Canvas.GAME_C:
            return 2;

        case Canvas.GAME_B:
            return 4;

        case Canvas.DOWN:
            return 128;

        case Canvas.UP:
            return 256;

        case Canvas.LEFT:
            return 64;

        case Canvas.FIRE:
            // FIRE is 0x10 plus the 0x1000000 bit that the "+" command's 0x1400000 also carries.
            return 0x1000010;

        case Canvas.RIGHT:
            return 32;
        }
        // No matching game action, including 0 after a caught exception, yields 0x2000000.
        return 0x2000000;
    }

    public static boolean isPressed(int mask)
    {
        // All bits of mask must be set, so several keys can be tested at once; a mask of 0 is
        // always true.
        if((pressedKeys & mask) == mask)
            return true;
        return false;
    }

    public static boolean isHeld(int mask)
    {
        // Same all-bits test as isPressed, but against heldKeys.
        if((heldKeys & mask) == mask)
            return true;
        return false;
    }

    private static void queueKey(int bits)
    {
        queuedKeys |= bits;
    }

    public static void releaseKey(int mask)
    {
        // Clears only pressedKeys; any bits left in queuedKeys stay there.
        pressedKeys &= ~mask;
    }

    public static void handleCommand(Command command)
    {
        // Commands are matched by priority, not by identity. Any command whose priority equals the
        // "+" priority queues 0x1400000, and one equal to the "-" priority queues 0xa00000. Null
        // and other priorities do nothing.
        if(command != null)
        {
            int priority;
            if((priority = command.getPriority()) == plusPriority)
                queueKey(0x1400000);
            else
            if(priority == minusPriority)
                queueKey(0xa00000);
        }
    }

    public static void updateLabels(int flags)
    {
        // 0x75 keeps bits 0x01, 0x04, 0x10, 0x20 and 0x40, and exactly one of them must be set to
        // pick a label. For example, flags 0x21 leaves 0x21, which matches no case and leaves the
        // left side empty.
        switch(flags & 0x75)
        {
        default:
            plusLabel = emptyLabel;
            leftIconIndex = -1;
            break;

        // Icon indices pick a column in the sheet: 0 for back and ok, 1 next, 2 prev, 3 select, 4
        // menu.
        case 4: // '\004'
            plusLabel = backLabel;
            leftIconIndex = 0;
            break;

        case 1: // '\001'
            plusLabel = okLabel;
            leftIconIndex = 0;
            break;

        case 32: // ' '
            plusLabel = nextLabel;
            leftIconIndex = 1;
            break;

        case 16: // '\020'
            plusLabel = selectLabel;
            leftIconIndex = 3;
            break;

        case 64: // '@'
            plusLabel = menuLabel;
            leftIconIndex = 4;
            break;
        }
        // 0x10a keeps bits 0x002, 0x008 and 0x100, again one at a time. For example, flags 0x102
        // has two of them and shows nothing on the right.
        switch(flags & 0x10a)
        {
        default:
            minusLabel = emptyLabel;
            rightIconIndex = -1;
            break;

        case 2: // '\002'
            minusLabel = nextLabel;
            rightIconIndex = 1;
            break;

        case 8: // '\b'
            minusLabel = prevLabel;
            rightIconIndex = 2;
            break;

        case 256:
            minusLabel = helpLabel;
            // The five-icon sheet has no help icon.
            rightIconIndex = -1;
            break;
        }
        // Refreshed on every call; a nonzero height is what enables icon drawing in paintSoftKeys.
        iconHeight = iconSheet.getHeight();
    }

    /**
     * With featureFlags[2] and MainGame.screenState 43, 44 or 56, text labels are drawn: the left at x
     * 1, the right ending 1 pixel from the edge, mirrored by swapSoftKeys. Otherwise icons go in
     * the bottom corners unless MainGame.screenState is 14.
     */
    public static void paintSoftKeys(Graphics graphics)
    {
        // In state 43, unswapped, demoString7 is on the left and demoString5 on the right;
        // swapping exchanges them. Every text label is drawn at y = screenHeight minus the font
        // height.
        if(GameConfig.featureFlags[2] && MainGame.screenState == 43)
            if(swapSoftKeys)
            {
                ScrollMenu.font.drawString(graphics, GameConfig.demoString5, 1, GameConfig.screenHeight - ScrollMenu.font.getHeight());
                ScrollMenu.font.drawString(graphics, GameConfig.demoString7, GameConfig.screenWidth - (ScrollMenu.font.stringWidth(GameConfig.demoString7) + 1), GameConfig.screenHeight - ScrollMenu.font.getHeight());
            } else
            {
                ScrollMenu.font.drawString(graphics, GameConfig.demoString7, 1, GameConfig.screenHeight - ScrollMenu.font.getHeight());
                ScrollMenu.font.drawString(graphics, GameConfig.demoString5, GameConfig.screenWidth - (ScrollMenu.font.stringWidth(GameConfig.demoString5) + 1), GameConfig.screenHeight - ScrollMenu.font.getHeight());
            }
        else
        if(GameConfig.featureFlags[2] && MainGame.screenState == 44)
            if(swapSoftKeys)
            {
                // In state 44, swapped: demoString6 on the left and demoString4 on the right.
                // Unswapped, the two exchange sides.
                ScrollMenu.font.drawString(graphics, GameConfig.demoString6, 1, GameConfig.screenHeight - ScrollMenu.font.getHeight());
                ScrollMenu.font.drawString(graphics, GameConfig.demoString4, GameConfig.screenWidth - (ScrollMenu.font.stringWidth(GameConfig.demoString4) + 1), GameConfig.screenHeight - ScrollMenu.font.getHeight());
            } else
            {
                ScrollMenu.font.drawString(graphics, GameConfig.demoString4, 1, GameConfig.screenHeight - ScrollMenu.font.getHeight());
                ScrollMenu.font.drawString(graphics, GameConfig.demoString6, GameConfig.screenWidth - (ScrollMenu.font.stringWidth(GameConfig.demoString6) + 1), GameConfig.screenHeight - ScrollMenu.font.getHeight());
            }
        else
        if(GameConfig.featureFlags[2] && MainGame.screenState == 56)
            if(swapSoftKeys)
            {
                // In state 56, demoString8 sits opposite a label that is demoString6 when
                // defaultNext is 37 and demoString5 otherwise. Here demoString8 goes on the right;
                // unswapped, it goes on the left.
                if(MainGame.defaultNext == 37)
                    ScrollMenu.font.drawString(graphics, GameConfig.demoString6, 1, GameConfig.screenHeight - ScrollMenu.font.getHeight());
                else
                    ScrollMenu.font.drawString(graphics, GameConfig.demoString5, 1, GameConfig.screenHeight - ScrollMenu.font.getHeight());
                ScrollMenu.font.drawString(graphics, GameConfig.demoString8, GameConfig.screenWidth - (ScrollMenu.font.stringWidth(GameConfig.demoString8) + 1), GameConfig.screenHeight - ScrollMenu.font.getHeight());
            } else
            {
                if(MainGame.defaultNext == 37)
                    ScrollMenu.font.drawString(graphics, GameConfig.demoString6, GameConfig.screenWidth - (ScrollMenu.font.stringWidth(GameConfig.demoString6) + 1), GameConfig.screenHeight - ScrollMenu.font.getHeight());
                else
                    ScrollMenu.font.drawString(graphics, GameConfig.demoString5, GameConfig.screenWidth - (ScrollMenu.font.stringWidth(GameConfig.demoString5) + 1), GameConfig.screenHeight - ScrollMenu.font.getHeight());
                ScrollMenu.font.drawString(graphics, GameConfig.demoString8, 1, GameConfig.screenHeight - ScrollMenu.font.getHeight());
            }
        else
        if(iconHeight > 0)
        {
            // The clip is widened to the full screen first, so a clip left by earlier drawing
            // cannot cut off icons in the corners.
            GraphicsState.resetClip(graphics);
            if(MainGame.screenState != 14)
            {
                // Each icon is a fifth of the sheet width. For example, a 100-pixel sheet gives
                // 20-pixel icons, and the menu icon (index 4) starts at srcX 80.
                int iconSize = iconSheet.getWidth() / 5;
                int leftIcon;
                // With swapSoftKeys, the right side's icon goes to the bottom-left corner and the
                // left side's to the bottom-right; an index of -1 draws nothing.
                if((leftIcon = swapSoftKeys ? rightIconIndex : leftIconIndex) != -1)
                    iconSheet.drawSubRegion(graphics, iconSize * leftIcon, iconSize, iconHeight, 0, GameConfig.screenHeight - iconHeight);
                int rightIcon;
                if((rightIcon = swapSoftKeys ? leftIconIndex : rightIconIndex) != -1)
                    iconSheet.drawSubRegion(graphics, iconSize * rightIcon, iconSize, iconHeight, GameConfig.screenWidth - iconSize, GameConfig.screenHeight - iconHeight);
            }
        }
    }
}
