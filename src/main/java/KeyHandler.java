/*
 * Turns device key codes into bit masks held in static fields that the rest of the program polls.
 * onKey receives every press and release. It routes the two soft keys to commands, which
 * handleCommand turns into action bits, and maps other keys through keyToMask into keysJustPressed
 * and keysHeld. init must run first, since it builds the commands and icon sheet and sets their
 * priorities, swapped for left-handed play. setLabels picks the soft-key texts and icon positions,
 * and paint draws those icons in the bottom corners.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class KeyHandler {
    public static int keysPressed;
    public static int keysJustPressed;
    public static int keysHeld;
    public static int softLeftKey;
    public static int softRightKey;
    public static int menuKey;
    private static boolean leftHanded;
    private static Command leftCommand;
    private static Command rightCommand;
    private static char[] currentLeftText;
    private static char[] currentRightText;
    public static char[] labelOne;
    public static char[] labelTwo;
    public static char[] labelThree;
    public static char[] labelFour;
    public static char[] labelFive;
    public static char[] labelOk;
    private static SpriteImage iconSheet;
    private static int labelIndex;
    private static int iconIndex;
    private static int plusPriority;
    private static int minusPriority;
    private static final char[] EMPTY_TEXT;
    public static int labelWidth;

    static {
        EMPTY_TEXT = new char[0];
        labelWidth = 0;
    }

    /**
     * handleCommand tells the two commands apart by priority alone, so swapping the priorities
     * here swaps which action bits each soft key produces.
     */
    public static void init(boolean isLeftHanded) {
        KeyHandler.leftHanded = isLeftHanded;
        if (isLeftHanded) {
            KeyHandler.plusPriority = 2;
            KeyHandler.minusPriority = 1;
        } else {
            KeyHandler.plusPriority = 1;
            KeyHandler.minusPriority = 2;
        }
        iconSheet = new SpriteImage(ResourceCache.getBytes(33554742));
        labelOk = "OK".toCharArray();
        leftCommand = new Command("+", 1, KeyHandler.plusPriority);
        rightCommand = new Command("-", 1, KeyHandler.minusPriority);
    }

    /**
     * A soft key matches whether its code arrives positive or negated. Side 1 takes leftCommand
     * and the left text, -1 takes the right ones, and left-handed play swaps them.
     */
    public static void onKey(int keyCode, boolean pressed) {
        int key = KeyHandler.keyToMask(keyCode);
        if (pressed) {
            int baseKey = keyCode;
            int leftR = 1;
            int rightR = -1;
            if (leftHanded) {
                leftR = -1;
                rightR = 1;
            }
            // soft keys fire their command and are not handled further
            boolean processed = false;
            int side = 0;
            if (baseKey == softLeftKey || baseKey == -softLeftKey) {
                side = leftR;
            } else if (baseKey == softRightKey || baseKey == -softRightKey) {
                side = rightR;
            } else if (baseKey == Integer.MIN_VALUE || baseKey == Integer.MIN_VALUE) {
                processed = true;
            }
            if (side != 0) {
                Command cmd = leftCommand;
                char[] text = currentLeftText;
                if (side == -1) {
                    cmd = rightCommand;
                    text = currentRightText;
                }
                // A soft key whose side shows no label is still consumed, but it fires nothing.
                if (text != EMPTY_TEXT) {
                    KeyHandler.handleCommand(cmd);
                }
                processed = true;
            }
            if (processed) {
                return;
            }
            // The menu key raises the same bits as the minus-priority command, then also goes
            // through the normal handling below.
            if (keyCode == menuKey) {
                KeyHandler.pressKey(10485760);
            }
        }
        if (pressed) {
            int bit = key;
            // These two masks are reported as just pressed but are never recorded as held.
            if (key != 4194304 && bit != 2097152) {
                KeyHandler.keysHeld |= bit;
            }
            KeyHandler.pressKey(key);
        } else {
            KeyHandler.releaseKey(key);
        }
    }

    /**
     * Digits, '*' and '#' map straight to masks, and some carry several bits. '2' gives 262400,
     * which is 262144 plus the 256 returned for game action UP, so it also counts as up. Other
     * codes go through getGameAction; an unmatched or failing lookup yields 33554432.
     */
    private static int keyToMask(int keyCode) {
        switch (keyCode) {
            case 35: {
                return 1024;
            }
            case 42: {
                return 512;
            }
            case 48: {
                return 1048576;
            }
            case 49: {
                return 524288;
            }
            case 50: {
                return 262400;
            }
            case 51: {
                return 131072;
            }
            case 52: {
                return 65600;
            }
            case 53: {
                return 16810000;
            }
            case 54: {
                return 16416;
            }
            case 55: {
                return 8192;
            }
            case 56: {
                return 4224;
            }
            case 57: {
                return 2048;
            }
        }
        int action = 0;
        try {
            action = ((Canvas)GameMain.canvas).getGameAction(keyCode);
        }
        catch (Exception exception) {
            // empty catch block
        }
        switch (action) {
            case 1: {
                return 256;
            }
            case 6: {
                return 128;
            }
            case 2: {
                return 64;
            }
            case 5: {
                return 32;
            }
            case 8: {
                return 16777232;
            }
            case 12: {
                return 1;
            }
            case 9: {
                return 8;
            }
            case 11: {
                return 2;
            }
            case 10: {
                return 4;
            }
        }
        return 33554432;
    }

    /**
     * True only when every bit of key is set, so a combined mask needs all its keys; a key of 0 is
     * always true.
     */
    public static boolean isHeld(int key) {
        if ((keysHeld & key) == key) {
            return true;
        }
        return false;
    }

    public static boolean isPressed(int key) {
        if ((keysPressed & key) == key) {
            return true;
        }
        return false;
    }

    private static void pressKey(int key) {
        keysJustPressed |= key;
    }

    /**
     * key ^ -1 is the bitwise complement, so only the given bits are cleared; keysJustPressed is
     * not touched.
     */
    public static void releaseKey(int key) {
        keysHeld &= key ^ -1;
    }

    /**
     * Only the priority is compared, so any command sharing a priority with one of the two
     * soft-key commands produces the same bits.
     */
    public static void handleCommand(Command command) {
        int action;
        if (command == null) {
            return;
        }
        if ((action = command.getPriority()) == plusPriority) {
            KeyHandler.pressKey(20971520);
        } else if (action == minusPriority) {
            KeyHandler.pressKey(10485760);
        }
    }

    /**
     * Only one of the left bits 1, 4, 16, 32 or 64 may be set; two at once match no case and leave
     * the left side empty. The right side likewise takes bit 8 or bit 2 alone. labelIndex and
     * iconIndex are positions in the five-icon sheet, with -1 meaning none.
     */
    public static void setLabels(int options) {
        switch (options & 0x75) {
            case 1: {
                currentLeftText = labelOk;
                labelIndex = 0;
                break;
            }
            case 4: {
                currentLeftText = labelOne;
                labelIndex = 0;
                break;
            }
            case 32: {
                currentLeftText = labelTwo;
                labelIndex = 1;
                break;
            }
            case 16: {
                currentLeftText = labelFive;
                labelIndex = 3;
                break;
            }
            case 64: {
                currentLeftText = labelFour;
                labelIndex = 4;
                break;
            }
            default: {
                currentLeftText = EMPTY_TEXT;
                labelIndex = -1;
            }
        }
        switch (options & 0xA) {
            case 8: {
                currentRightText = labelThree;
                iconIndex = 2;
                break;
            }
            case 2: {
                currentRightText = labelTwo;
                iconIndex = 1;
                break;
            }
            default: {
                currentRightText = EMPTY_TEXT;
                iconIndex = -1;
            }
        }
        // A nonzero labelWidth is what turns on icon drawing in paint; it holds the sheet height,
        // which is used as the icon height.
        labelWidth = iconSheet.getHeight();
    }

    public static void paint(Graphics g) {
        // In states 43 and 44, while flags[2] is set, text captions are drawn in place of the
        // icons.
        if (GameMain.flags[2] && ScreenFlow.state == 43) {
            MessageBox.menuStyle.drawText(g, GameMain.demoText8, 1, 205 - MessageBox.menuStyle.getLineHeight());
            MessageBox.menuStyle.drawText(g, GameMain.demoText6, 176 - (MessageBox.menuStyle.getTextWidth(GameMain.demoText6) + 1), 205 - MessageBox.menuStyle.getLineHeight());
            return;
        }
        if (GameMain.flags[2] && ScreenFlow.state == 44) {
            MessageBox.menuStyle.drawText(g, GameMain.demoText5, 1, 205 - MessageBox.menuStyle.getLineHeight());
            MessageBox.menuStyle.drawText(g, GameMain.demoText7, 176 - (MessageBox.menuStyle.getTextWidth(GameMain.demoText7) + 1), 205 - MessageBox.menuStyle.getLineHeight());
            return;
        }
        if (labelWidth > 0) {
            Painter.resetClip(g);
            // the icon sheet holds five icons side by side
            int w = iconSheet.getWidth() / 5;
            // Left-handed play swaps which index is drawn on the left and which on the right.
            int idx = leftHanded ? iconIndex : labelIndex;
            if (idx != -1) {
                iconSheet.drawPart(g, w * idx, w, labelWidth, 0, GameMain.screenHeight - labelWidth);
            }
            if ((idx = leftHanded ? labelIndex : iconIndex) != -1) {
                iconSheet.drawPart(g, w * idx, w, labelWidth, GameMain.screenWidth - w, GameMain.screenHeight - labelWidth);
            }
        }
    }
}
