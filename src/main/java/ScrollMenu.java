import javax.microedition.lcdui.Graphics;

public final class ScrollMenu {
    public static FontRenderer font;
    private static Glyph drawable;
    private static Object[] items;
    static int[] itemIndices;
    private static int timeout;
    public static int mode;
    private static char[] topText;
    private static char[] bottomText;
    public static boolean boxed;
    public static int posX;
    public static int posY;
    public static int width;
    public static int height;
    private static int layoutFlags;
    public static boolean ready;
    private static int[] layoutResult;
    public static int selected;
    private static char[][] lines;
    private static int visibleLines;
    private static int maxScroll;
    private static int scrollOffset;
    public static boolean visible;
    private static int textY;
    private static int cachedWidth;
    private static int lastSelected;
    static int initialIndex;
    
    static {
        ScrollMenu.boxed = false;
        ScrollMenu.visible = true;
        ScrollMenu.layoutResult = new int[2];
        ScrollMenu.cachedWidth = 0;
        ScrollMenu.lastSelected = -1;
        ScrollMenu.initialIndex = -1;
    }
    
    public static void setMode(final int mode) {
        ScrollMenu.mode = mode;
        ScrollMenu.ready = false;
        ScrollMenu.posX = 0;
        ScrollMenu.posY = 0;
        ScrollMenu.width = GameConfig.screenWidth;
        ScrollMenu.height = GameConfig.screenHeight;
        ScrollMenu.layoutFlags = 0;
        ScrollMenu.drawable = null;
        ScrollMenu.items = null;
        ScrollMenu.lines = null;
        setTexts(null, null);
    }
    
    public static void setItems(final String[] items, final int signature, final String topText, final String bottomText) {
        setMode(1);
        final int min = Math.min(items.length, 32);
        // keep only the entries whose bit is set in the mask
        int count = 0;
        for (int i = 0; i < min; ++i) {
            final int bit = BitMasks.bits[i];
            if ((signature & bit) == bit) {
                ++count;
            }
        }
        final Object[] enabled = new Object[count];
        final int[] indices = new int[count];
        int n = 0;
        for (int i = 0; i < min; ++i) {
            final int bit = BitMasks.bits[i];
            if ((signature & bit) == bit) {
                enabled[n] = items[i];
                indices[n++] = i;
            }
        }
        ScrollMenu.items = enabled;
        ScrollMenu.itemIndices = indices;
        ScrollMenu.selected = 0;
        ScrollMenu.lastSelected = -1;
        setTexts(topText, bottomText);
        prepare();
    }
    
    private static void setTexts(final String s, final String s2) {
        ScrollMenu.topText = null;
        ScrollMenu.bottomText = null;
        if (s != null) {
            ScrollMenu.topText = s.toCharArray();
        }
        if (s2 != null) {
            ScrollMenu.bottomText = s2.toCharArray();
        }
    }
    
    public static void setText(final String s, final String s2) {
        setMode(2);
        ScrollMenu.items = new String[] { s };
        setTexts(s2, null);
        prepare();
    }
    
    public static void showPlain() {
        setMode(3);
        ScrollMenu.timeout = 0;
        setTexts(null, null);
        prepare();
    }
    
    public static void setDrawable(final Glyph menu_DRAWABLE) {
        setMode(4);
        ScrollMenu.drawable = menu_DRAWABLE;
        ScrollMenu.timeout = 3000;
        prepare();
    }
    
    private static void prepare() {
        String s = null;
        if (MainGame.screenState != 19) {
            ScrollMenu.selected = 0;
        }
        switch (ScrollMenu.mode) {
            case 1: {
                final StringBuffer sb = new StringBuffer(500);
                for (int i = 0; i < ScrollMenu.items.length; ++i) {
                    sb.append('\u000b').append(ScrollMenu.items[i]).append('\n');
                }
                s = sb.toString();
                break;
            }
            case 2: {
                s = (String)ScrollMenu.items[0];
                break;
            }
            case 3: {
                layoutBoxes(ScrollMenu.width, ScrollMenu.height);
                break;
            }
            case 4: {
                layoutBoxes(ScrollMenu.drawable.getWidth(), ScrollMenu.drawable.getHeight());
                break;
            }
        }
        if (s != null) {
            layoutText(s);
        }
        ScrollMenu.ready = true;
    }
    
    private static void layoutText(final String s) {
        if (s != null) {
            final int length = (ScrollMenu.lines = ScrollMenu.font.wrapText(s, ScrollMenu.width - 4 - 4 - 15))[1].length;
            ScrollMenu.visibleLines = Math.min(length, computeVisibleHeight() / ScrollMenu.font.getHeight());
            ScrollMenu.maxScroll = length - ScrollMenu.visibleLines + 1;
            ScrollMenu.scrollOffset = 0;
            int max = 0;
            if ((ScrollMenu.layoutFlags & 0x40) != 0x0) {
                for (int i = 0; i < ScrollMenu.lines[3].length; ++i) {
                    final int n2 = ScrollMenu.lines[3][i];
                    max = Math.max(n2 + ((ScrollMenu.lines[2][i] <= 2) ? ScrollMenu.font.charWidth('1') : 0), max);
                }
            }
            else {
                max = ScrollMenu.width;
            }
            layoutBoxes(max + 4 + 4, ScrollMenu.visibleLines * ScrollMenu.font.getHeight() + 4);
        }
    }
    
    public static void moveSelection(final int n) {
        if (ScrollMenu.mode == 1) {
            if ((ScrollMenu.selected = (n + ScrollMenu.items.length) % ScrollMenu.items.length) < ScrollMenu.scrollOffset) {
                ScrollMenu.scrollOffset = ScrollMenu.selected;
            }
            else if (ScrollMenu.selected >= ScrollMenu.scrollOffset + ScrollMenu.visibleLines) {
                ScrollMenu.scrollOffset = ScrollMenu.selected - ScrollMenu.visibleLines + 1;
            }
        }
    }
    
    public static void handleInput(final int n) {
        if (!ScrollMenu.ready) {
            return;
        }
        final boolean b = KeyInput.heldKeys != 0;
        final boolean held = KeyInput.isHeld(256);
        final boolean held2 = KeyInput.isHeld(128);
        switch (ScrollMenu.mode) {
            case 1: {
                if (held) {
                    moveSelection(ScrollMenu.selected - 1);
                    break;
                }
                if (held2) {
                    moveSelection(ScrollMenu.selected + 1);
                    break;
                }
                break;
            }
            case 2: {
                if (held) {
                    ScrollMenu.scrollOffset = Math.max(0, ScrollMenu.scrollOffset - 1);
                    break;
                }
                if (held2) {
                    ScrollMenu.scrollOffset = Math.min(ScrollMenu.scrollOffset + 1, ScrollMenu.maxScroll - 1);
                    break;
                }
                break;
            }
            case 4: {
                if (!Countdown.isFlagSet()) {
                    Countdown.start(0, ScrollMenu.timeout);
                    break;
                }
                if (Countdown.tick(0, n) || b) {
                    ScrollMenu.mode = 6;
                    break;
                }
                break;
            }
        }
    }
    
    public static void paintMenu(final Graphics graphics) {
        if (!ScrollMenu.ready) {
            return;
        }
        if (!ScrollMenu.visible) {
            ArraySearch.sleep(85L);
            return;
        }
        int n = ScrollMenu.posX;
        final int n2 = ScrollMenu.posY;
        final int width = ScrollMenu.width;
        final int height = ScrollMenu.height;
        int n3 = n2;
        int max = n2;
        final int n4 = ScrollMenu.font.getHeight() + 2;
        int width2 = width;
        if (ScrollMenu.bottomText != null) {
            max -= n4;
            width2 = Math.max(width2, ScrollMenu.font.charsWidth(ScrollMenu.bottomText));
        }
        if (ScrollMenu.topText != null) {
            n3 = max - n4;
            width2 = Math.max(width2, ScrollMenu.font.charsWidth(ScrollMenu.topText));
        }
        ScrollMenu.textY = n3;
        switch (ScrollMenu.mode) {
            case 1:
            case 2: {
                int n5 = height;
                final int n6 = width;
                int i = n2;
                final int n7 = n;
                final Graphics graphics2 = graphics;
                if (ScrollMenu.lines == null) {
                    break;
                }
                if (n5 >= GameConfig.screenHeight - 30) {
                    n5 -= ScrollMenu.font.getHeight() + 30;
                }
                int height2 = 0;
                int height3 = n5;
                if (ScrollMenu.topText != null) {
                    height3 += ScrollMenu.font.getHeight() + 4;
                }
                if (ScrollMenu.bottomText != null) {
                    height3 += ScrollMenu.font.getHeight() + 4;
                }
                if (height3 > 170) {
                    height2 = height3 - 170;
                }
                if (ScrollMenu.boxed) {
                    graphics2.setColor(3430144);
                    graphics2.fillRoundRect(n7, i, ScrollMenu.width - 4 - 4 + 15, computeVisibleHeight() + 9, 2, 2);
                    graphics2.setColor(7461179);
                    graphics2.drawRoundRect(n7, i, ScrollMenu.width - 4 - 4 + 15 - 1, computeVisibleHeight() + 9 - 1, 2, 2);
                }
                else if (height2 > 0) {
                    MainGame.imageA.draw(graphics2, (GameConfig.screenWidth >> 1) - 113, ScrollMenu.textY + 15);
                    int n8 = 0;
                    while (n8 < height2 - 10) {
                        MainGame.imageC.draw(graphics2, (GameConfig.screenWidth >> 1) - 113, ScrollMenu.textY + 85 + 15 + n8);
                        ++n8;
                    }
                    MainGame.imageB.draw(graphics2, (GameConfig.screenWidth >> 1) - 113, ScrollMenu.textY + height2 + 85 + 15 - 10);
                }
                else {
                    MainGame.imageA.draw(graphics2, (GameConfig.screenWidth >> 1) - 113, ScrollMenu.textY + (n5 >> 1) - 85 + 5);
                    MainGame.imageB.draw(graphics2, (GameConfig.screenWidth >> 1) - 113, ScrollMenu.textY + (n5 >> 1) + 5);
                }
                graphics2.setColor(16777215);
                if (MainGame.screenState == 39) {
                    i += 5;
                }
                if (ScrollMenu.maxScroll > 1) {
                    int n9 = n5 - 4;
                    final int n10 = ScrollMenu.font.getHeight() + 2;
                    if (ScrollMenu.topText != null) {
                        n9 -= n10;
                    }
                    if (ScrollMenu.bottomText != null) {
                        n9 -= n10;
                    }
                    final int max2 = Math.max(10, n9 / ScrollMenu.maxScroll);
                    graphics2.fillRect((GameConfig.screenWidth >> 1) + 113 + 1, i + 2 + (n9 - max2) * 100 * ScrollMenu.scrollOffset / (ScrollMenu.maxScroll - 1) / 100, 3, max2);
                    if (ScrollMenu.scrollOffset != 0) {
                        MainGame.imageD.draw(graphics2, GameConfig.halfScreenWidth - (MainGame.imageD.getWidth() >> 1), i - 2);
                    }
                    if (ScrollMenu.scrollOffset != ScrollMenu.maxScroll - 1) {
                        MainGame.imageE.draw(graphics2, GameConfig.halfScreenWidth - (MainGame.imageD.getWidth() >> 1), i + n5 - MainGame.imageE.getHeight() + 2);
                    }
                    i += MainGame.imageE.getHeight();
                }
                else {
                    n += 2;
                }
                int n11 = 0;
                int n12 = i + 2;
                if (ScrollMenu.mode == 2) {
                    n12 += 2;
                }
                for (int j = ScrollMenu.scrollOffset; j < ScrollMenu.scrollOffset + ScrollMenu.visibleLines; ++j) {
                    int n13 = 20;
                    int n14 = 0;
                    n11 = n + 2;
                    final char[] array = ScrollMenu.lines[0];
                    final char[] array2 = ScrollMenu.lines[1];
                    final char[] array3 = ScrollMenu.lines[2];
                    switch (array[array2[j]]) {
                        case '\f': {
                            n13 = 24;
                            n11 += ScrollMenu.width - 4 - 4;
                            n14 = 1;
                            break;
                        }
                        case '\u000b': {
                            n13 = 17;
                            n11 = n + n6 / 2 - (n6 % 2) * 2;
                            n14 = 1;
                            break;
                        }
                    }
                    if (ScrollMenu.mode == 2) {
                        n11 += 7;
                    }
                    if (MainGame.screenState == 39) {
                        if (MainGame.levelAvailable[j]) {
                            if (MainGame.levelDone[j] && !GameEngine.demoMode) {
                                if (MainGame.levelCleared[j]) {
                                    MainGame.imageG.draw(graphics2, n11 - 17, n12);
                                }
                                else {
                                    MainGame.imageH.draw(graphics2, n11 - 17, n12);
                                }
                            }
                        }
                        else {
                            MainGame.imageF.draw(graphics2, n11 - 17, n12);
                        }
                    }
                    ScrollMenu.font.drawCharsAligned(graphics2, array, array2[j] + n14, array3[j] - n14, n11, n12, n, i, n6, n5, n13);
                    n12 += ScrollMenu.font.getHeight();
                    if (ScrollMenu.selected == ScrollMenu.lastSelected) {
                        continue;
                    }
                    ScrollMenu.lastSelected = ScrollMenu.selected;
                    ScrollMenu.cachedWidth = ScrollMenu.font.stringWidth(new String(array).substring(array2[ScrollMenu.selected] + n14, array2[ScrollMenu.selected] + n14 + (array3[ScrollMenu.selected] - n14))) + ScrollMenu.font.charWidth('W');
                    if (MainGame.screenState != 39) {
                        continue;
                    }
                    ScrollMenu.cachedWidth += MainGame.imageG.getWidth() << 1;
                }
                graphics2.setColor(15906560);
                final int n15 = ScrollMenu.selected - ScrollMenu.scrollOffset;
                if (MainGame.screenState == 4 || MainGame.screenState == 5) {
                    i += 3;
                }
                if (ScrollMenu.mode == 2 || ScrollMenu.mode == 5) {
                    break;
                }
                MainGame.animSprite.paint(graphics2, n11 + (ScrollMenu.cachedWidth >> 1), i + n15 * ScrollMenu.font.getHeight() + 2);
                MainGame.animSprite.paint(graphics2, n11 - (ScrollMenu.cachedWidth >> 1) - MainGame.animSprite.getWidth(), i + n15 * ScrollMenu.font.getHeight() + 2);
                break;
            }
            case 4: {
                ScrollMenu.drawable.draw(graphics, ScrollMenu.posX, ScrollMenu.posY);
                if (GameConfig.featureFlags[2]) {
                    ScrollMenu.font.drawString(graphics, GameConfig.demoString1, (GameConfig.screenWidth >> 1) - (ScrollMenu.font.stringWidth(GameConfig.demoString1) >> 1), 120);
                    break;
                }
                break;
            }
        }
        int n16 = n3;
        int n17 = max;
        final Graphics graphics3 = graphics;
        if (MainGame.screenState == 39) {
            n16 += 5;
        }
        if (ScrollMenu.topText != null) {
            ScrollMenu.font.drawChars(graphics3, ScrollMenu.topText, GameConfig.halfScreenWidth, n16);
        }
        if (ScrollMenu.bottomText != null) {
            ScrollMenu.font.drawChars(graphics3, ScrollMenu.bottomText, GameConfig.halfScreenWidth, n17);
        }
    }
    
    private static int computeVisibleHeight() {
        int n = ScrollMenu.height - 4;
        final int n2 = ScrollMenu.font.getHeight() + 2;
        if (ScrollMenu.topText != null) {
            n -= n2;
        }
        if (ScrollMenu.bottomText != null) {
            n -= n2;
        }
        return n;
    }
    
    public static void setLayout(final int posX, final int posY, final int width, final int height, final int layoutFlags) {
        ScrollMenu.posX = posX;
        ScrollMenu.posY = posY;
        ScrollMenu.width = width;
        ScrollMenu.height = height;
        ScrollMenu.layoutFlags = layoutFlags;
        alignAxis(ScrollMenu.posX, ScrollMenu.width, GameConfig.screenWidth, (ScrollMenu.layoutFlags & 0x10) != 0x0, (ScrollMenu.layoutFlags & 0x2) != 0x0, (ScrollMenu.layoutFlags & 0x100) != 0x0, (ScrollMenu.layoutFlags & 0x40) != 0x0);
        ScrollMenu.posX = ScrollMenu.layoutResult[0];
        ScrollMenu.width = ScrollMenu.layoutResult[1];
        alignAxis(ScrollMenu.posY, ScrollMenu.height, GameConfig.screenHeight, (ScrollMenu.layoutFlags & 0x20) != 0x0, (ScrollMenu.layoutFlags & 0x8) != 0x0, (ScrollMenu.layoutFlags & 0x200) != 0x0, (ScrollMenu.layoutFlags & 0x80) != 0x0);
        ScrollMenu.posY = ScrollMenu.layoutResult[0];
        ScrollMenu.height = ScrollMenu.layoutResult[1];
        prepare();
    }
    
    private static void layoutBoxes(final int n, final int n2) {
        alignAxisFixed(ScrollMenu.posX, ScrollMenu.width, n, (ScrollMenu.layoutFlags & 0x10) != 0x0, (ScrollMenu.layoutFlags & 0x2) != 0x0, (ScrollMenu.layoutFlags & 0x40) != 0x0);
        ScrollMenu.posX = ScrollMenu.layoutResult[0];
        ScrollMenu.width = ScrollMenu.layoutResult[1];
        alignAxisFixed(ScrollMenu.posY, ScrollMenu.height, n2, (ScrollMenu.layoutFlags & 0x20) != 0x0, (ScrollMenu.layoutFlags & 0x8) != 0x0, (ScrollMenu.layoutFlags & 0x80) != 0x0);
        ScrollMenu.posY = ScrollMenu.layoutResult[0];
        ScrollMenu.height = ScrollMenu.layoutResult[1];
        ScrollMenu.layoutFlags = 0;
    }
    
    private static void alignAxis(int n, int n2, final int n3, final boolean b, final boolean b2, final boolean b3, final boolean b4) {
        if (b3 || b4) {
            if (b) {
                n2 = n3;
            }
            else if (b2) {
                n2 = n;
            }
            else {
                n2 = n3 - n;
            }
        }
        if (b) {
            n -= n2 / 2;
        }
        else if (b2) {
            n -= n2;
        }
        ScrollMenu.layoutResult[0] = n;
        ScrollMenu.layoutResult[1] = n2;
    }
    
    private static void alignAxisFixed(int n, final int n2, final int n3, final boolean b, final boolean b2, final boolean b3) {
        int n4 = n2;
        if (b3) {
            if (b) {
                n += (n2 - n3) / 2;
            }
            else if (b2) {
                n += n2 - n3;
            }
            n4 = n3;
        }
        ScrollMenu.layoutResult[0] = n;
        ScrollMenu.layoutResult[1] = n4;
    }
    
    public static void advanceCursor() {
        ScrollMenu.posY += 55;
    }
    
    public static void handlePointer(final int n, final int n2) {
        int posY = ScrollMenu.posY;
        if (MainGame.screenState == 39) {
            posY += 5;
        }
        switch (MainGame.screenState) {
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 32:
            case 39:
            case 42: {
                if (ScrollMenu.maxScroll <= 1) {
                    break;
                }
                if (ScrollMenu.scrollOffset != 0 && GameEngine.isInside(n, n2, GameConfig.halfScreenWidth - (MainGame.imageD.image.getWidth() >> 1), posY - 2, MainGame.imageE.image.getWidth(), MainGame.imageE.image.getHeight())) {
                    --ScrollMenu.scrollOffset;
                    if (ScrollMenu.mode != 2) {
                        --ScrollMenu.selected;
                    }
                    return;
                }
                if (ScrollMenu.scrollOffset != ScrollMenu.maxScroll - 1 && GameEngine.isInside(n, n2, GameConfig.halfScreenWidth - (MainGame.imageD.image.getWidth() >> 1), posY + ScrollMenu.height - MainGame.imageE.image.getHeight() + 2, MainGame.imageE.image.getWidth(), MainGame.imageE.image.getHeight())) {
                    ++ScrollMenu.scrollOffset;
                    if (ScrollMenu.mode != 2) {
                        ++ScrollMenu.selected;
                    }
                    return;
                }
                break;
            }
        }
        switch (MainGame.screenState) {
            case 4:
            case 6:
            case 18:
            case 19:
            case 21:
            case 23:
            case 32:
            case 33:
            case 39:
            case 40:
            case 41: {
                int n3 = ScrollMenu.posY + 2;
                if (MainGame.screenState == 39) {
                    n3 += 5;
                    if (ScrollMenu.maxScroll > 1) {
                        n3 += 2;
                    }
                }
                for (int i = ScrollMenu.scrollOffset; i < ScrollMenu.scrollOffset + ScrollMenu.visibleLines; ++i) {
                    if (GameEngine.isInside(n, n2, ScrollMenu.posX, n3, ScrollMenu.width, ScrollMenu.font.getHeight())) {
                        if (i != ScrollMenu.selected) {
                            ScrollMenu.selected = i;
                            return;
                        }
                        MainGame.leftPressed = true;
                        return;
                    }
                    else {
                        n3 += ScrollMenu.font.getHeight();
                    }
                }
                break;
            }
        }
    }
}
