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
    
    private static void setTexts(final String top, final String bottom) {
        ScrollMenu.topText = null;
        ScrollMenu.bottomText = null;
        if (top != null) {
            ScrollMenu.topText = top.toCharArray();
        }
        if (bottom != null) {
            ScrollMenu.bottomText = bottom.toCharArray();
        }
    }
    
    public static void setText(final String text, final String title) {
        setMode(2);
        ScrollMenu.items = new String[] { text };
        setTexts(title, null);
        prepare();
    }
    
    public static void showPlain() {
        setMode(3);
        ScrollMenu.timeout = 0;
        setTexts(null, null);
        prepare();
    }
    
    public static void setDrawable(final Glyph drawable) {
        setMode(4);
        ScrollMenu.drawable = drawable;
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
                    final int lineWidth = ScrollMenu.lines[3][i];
                    max = Math.max(lineWidth + ((ScrollMenu.lines[2][i] <= 2) ? ScrollMenu.font.charWidth('1') : 0), max);
                }
            }
            else {
                max = ScrollMenu.width;
            }
            layoutBoxes(max + 4 + 4, ScrollMenu.visibleLines * ScrollMenu.font.getHeight() + 4);
        }
    }
    
    public static void moveSelection(final int index) {
        if (ScrollMenu.mode == 1) {
            if ((ScrollMenu.selected = (index + ScrollMenu.items.length) % ScrollMenu.items.length) < ScrollMenu.scrollOffset) {
                ScrollMenu.scrollOffset = ScrollMenu.selected;
            }
            else if (ScrollMenu.selected >= ScrollMenu.scrollOffset + ScrollMenu.visibleLines) {
                ScrollMenu.scrollOffset = ScrollMenu.selected - ScrollMenu.visibleLines + 1;
            }
        }
    }
    
    public static void handleInput(final int elapsed) {
        if (!ScrollMenu.ready) {
            return;
        }
        final boolean anyHeld = KeyInput.heldKeys != 0;
        final boolean upHeld = KeyInput.isHeld(256);
        final boolean downHeld = KeyInput.isHeld(128);
        switch (ScrollMenu.mode) {
            case 1: {
                if (upHeld) {
                    moveSelection(ScrollMenu.selected - 1);
                    break;
                }
                if (downHeld) {
                    moveSelection(ScrollMenu.selected + 1);
                    break;
                }
                break;
            }
            case 2: {
                if (upHeld) {
                    ScrollMenu.scrollOffset = Math.max(0, ScrollMenu.scrollOffset - 1);
                    break;
                }
                if (downHeld) {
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
                if (Countdown.tick(0, elapsed) || anyHeld) {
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
        int x = ScrollMenu.posX;
        final int y = ScrollMenu.posY;
        final int width = ScrollMenu.width;
        final int height = ScrollMenu.height;
        int topTextY = y;
        int bottomTextY = y;
        final int textHeight = ScrollMenu.font.getHeight() + 2;
        int textWidth = width;
        if (ScrollMenu.bottomText != null) {
            bottomTextY -= textHeight;
            textWidth = Math.max(textWidth, ScrollMenu.font.charsWidth(ScrollMenu.bottomText));
        }
        if (ScrollMenu.topText != null) {
            topTextY = bottomTextY - textHeight;
            textWidth = Math.max(textWidth, ScrollMenu.font.charsWidth(ScrollMenu.topText));
        }
        ScrollMenu.textY = topTextY;
        switch (ScrollMenu.mode) {
            case 1:
            case 2: {
                int boxHeight = height;
                final int boxWidth = width;
                int top = y;
                final int boxX = x;
                if (ScrollMenu.lines == null) {
                    break;
                }
                if (boxHeight >= GameConfig.screenHeight - 30) {
                    boxHeight -= ScrollMenu.font.getHeight() + 30;
                }
                int overflow = 0;
                int totalHeight = boxHeight;
                if (ScrollMenu.topText != null) {
                    totalHeight += ScrollMenu.font.getHeight() + 4;
                }
                if (ScrollMenu.bottomText != null) {
                    totalHeight += ScrollMenu.font.getHeight() + 4;
                }
                if (totalHeight > 170) {
                    overflow = totalHeight - 170;
                }
                if (ScrollMenu.boxed) {
                    graphics.setColor(3430144);
                    graphics.fillRoundRect(boxX, top, ScrollMenu.width - 4 - 4 + 15, computeVisibleHeight() + 9, 2, 2);
                    graphics.setColor(7461179);
                    graphics.drawRoundRect(boxX, top, ScrollMenu.width - 4 - 4 + 15 - 1, computeVisibleHeight() + 9 - 1, 2, 2);
                }
                else if (overflow > 0) {
                    MainGame.panelTop.draw(graphics, (GameConfig.screenWidth >> 1) - 113, ScrollMenu.textY + 15);
                    int offset = 0;
                    while (offset < overflow - 10) {
                        MainGame.panelMiddle.draw(graphics, (GameConfig.screenWidth >> 1) - 113, ScrollMenu.textY + 85 + 15 + offset);
                        ++offset;
                    }
                    MainGame.panelBottom.draw(graphics, (GameConfig.screenWidth >> 1) - 113, ScrollMenu.textY + overflow + 85 + 15 - 10);
                }
                else {
                    MainGame.panelTop.draw(graphics, (GameConfig.screenWidth >> 1) - 113, ScrollMenu.textY + (boxHeight >> 1) - 85 + 5);
                    MainGame.panelBottom.draw(graphics, (GameConfig.screenWidth >> 1) - 113, ScrollMenu.textY + (boxHeight >> 1) + 5);
                }
                graphics.setColor(16777215);
                if (MainGame.screenState == 39) {
                    top += 5;
                }
                if (ScrollMenu.maxScroll > 1) {
                    int trackHeight = boxHeight - 4;
                    final int textLineHeight = ScrollMenu.font.getHeight() + 2;
                    if (ScrollMenu.topText != null) {
                        trackHeight -= textLineHeight;
                    }
                    if (ScrollMenu.bottomText != null) {
                        trackHeight -= textLineHeight;
                    }
                    final int thumbHeight = Math.max(10, trackHeight / ScrollMenu.maxScroll);
                    graphics.fillRect((GameConfig.screenWidth >> 1) + 113 + 1, top + 2 + (trackHeight - thumbHeight) * 100 * ScrollMenu.scrollOffset / (ScrollMenu.maxScroll - 1) / 100, 3, thumbHeight);
                    if (ScrollMenu.scrollOffset != 0) {
                        MainGame.upArrow.draw(graphics, GameConfig.halfScreenWidth - (MainGame.upArrow.getWidth() >> 1), top - 2);
                    }
                    if (ScrollMenu.scrollOffset != ScrollMenu.maxScroll - 1) {
                        MainGame.downArrow.draw(graphics, GameConfig.halfScreenWidth - (MainGame.upArrow.getWidth() >> 1), top + boxHeight - MainGame.downArrow.getHeight() + 2);
                    }
                    top += MainGame.downArrow.getHeight();
                }
                else {
                    x += 2;
                }
                int lineX = 0;
                int lineY = top + 2;
                if (ScrollMenu.mode == 2) {
                    lineY += 2;
                }
                for (int j = ScrollMenu.scrollOffset; j < ScrollMenu.scrollOffset + ScrollMenu.visibleLines; ++j) {
                    int anchor = 20;
                    int skip = 0;
                    lineX = x + 2;
                    final char[] text = ScrollMenu.lines[0];
                    final char[] starts = ScrollMenu.lines[1];
                    final char[] lengths = ScrollMenu.lines[2];
                    switch (text[starts[j]]) {
                        case '\f': {
                            anchor = 24;
                            lineX += ScrollMenu.width - 4 - 4;
                            skip = 1;
                            break;
                        }
                        case '\u000b': {
                            anchor = 17;
                            lineX = x + boxWidth / 2 - (boxWidth % 2) * 2;
                            skip = 1;
                            break;
                        }
                    }
                    if (ScrollMenu.mode == 2) {
                        lineX += 7;
                    }
                    if (MainGame.screenState == 39) {
                        if (MainGame.levelAvailable[j]) {
                            if (MainGame.levelDone[j] && !GameEngine.demoMode) {
                                if (MainGame.levelCleared[j]) {
                                    MainGame.clearedIcon.draw(graphics, lineX - 17, lineY);
                                }
                                else {
                                    MainGame.doneIcon.draw(graphics, lineX - 17, lineY);
                                }
                            }
                        }
                        else {
                            MainGame.lockedIcon.draw(graphics, lineX - 17, lineY);
                        }
                    }
                    ScrollMenu.font.drawCharsAligned(graphics, text, starts[j] + skip, lengths[j] - skip, lineX, lineY, x, top, boxWidth, boxHeight, anchor);
                    lineY += ScrollMenu.font.getHeight();
                    if (ScrollMenu.selected == ScrollMenu.lastSelected) {
                        continue;
                    }
                    ScrollMenu.lastSelected = ScrollMenu.selected;
                    ScrollMenu.cachedWidth = ScrollMenu.font.stringWidth(new String(text).substring(starts[ScrollMenu.selected] + skip, starts[ScrollMenu.selected] + skip + (lengths[ScrollMenu.selected] - skip))) + ScrollMenu.font.charWidth('W');
                    if (MainGame.screenState != 39) {
                        continue;
                    }
                    ScrollMenu.cachedWidth += MainGame.clearedIcon.getWidth() << 1;
                }
                graphics.setColor(15906560);
                final int selectedRow = ScrollMenu.selected - ScrollMenu.scrollOffset;
                if (MainGame.screenState == 4 || MainGame.screenState == 5) {
                    top += 3;
                }
                if (ScrollMenu.mode == 2 || ScrollMenu.mode == 5) {
                    break;
                }
                MainGame.animSprite.paint(graphics, lineX + (ScrollMenu.cachedWidth >> 1), top + selectedRow * ScrollMenu.font.getHeight() + 2);
                MainGame.animSprite.paint(graphics, lineX - (ScrollMenu.cachedWidth >> 1) - MainGame.animSprite.getWidth(), top + selectedRow * ScrollMenu.font.getHeight() + 2);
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
        int topY = topTextY;
        if (MainGame.screenState == 39) {
            topY += 5;
        }
        if (ScrollMenu.topText != null) {
            ScrollMenu.font.drawChars(graphics, ScrollMenu.topText, GameConfig.halfScreenWidth, topY);
        }
        if (ScrollMenu.bottomText != null) {
            ScrollMenu.font.drawChars(graphics, ScrollMenu.bottomText, GameConfig.halfScreenWidth, bottomTextY);
        }
    }
    
    private static int computeVisibleHeight() {
        int available = ScrollMenu.height - 4;
        final int textHeight = ScrollMenu.font.getHeight() + 2;
        if (ScrollMenu.topText != null) {
            available -= textHeight;
        }
        if (ScrollMenu.bottomText != null) {
            available -= textHeight;
        }
        return available;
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
    
    private static void layoutBoxes(final int contentWidth, final int contentHeight) {
        alignAxisFixed(ScrollMenu.posX, ScrollMenu.width, contentWidth, (ScrollMenu.layoutFlags & 0x10) != 0x0, (ScrollMenu.layoutFlags & 0x2) != 0x0, (ScrollMenu.layoutFlags & 0x40) != 0x0);
        ScrollMenu.posX = ScrollMenu.layoutResult[0];
        ScrollMenu.width = ScrollMenu.layoutResult[1];
        alignAxisFixed(ScrollMenu.posY, ScrollMenu.height, contentHeight, (ScrollMenu.layoutFlags & 0x20) != 0x0, (ScrollMenu.layoutFlags & 0x8) != 0x0, (ScrollMenu.layoutFlags & 0x80) != 0x0);
        ScrollMenu.posY = ScrollMenu.layoutResult[0];
        ScrollMenu.height = ScrollMenu.layoutResult[1];
        ScrollMenu.layoutFlags = 0;
    }
    
    private static void alignAxis(int pos, int size, final int screenSize, final boolean centered, final boolean fromEnd, final boolean fill, final boolean fit) {
        if (fill || fit) {
            if (centered) {
                size = screenSize;
            }
            else if (fromEnd) {
                size = pos;
            }
            else {
                size = screenSize - pos;
            }
        }
        if (centered) {
            pos -= size / 2;
        }
        else if (fromEnd) {
            pos -= size;
        }
        ScrollMenu.layoutResult[0] = pos;
        ScrollMenu.layoutResult[1] = size;
    }
    
    private static void alignAxisFixed(int pos, final int size, final int contentSize, final boolean centered, final boolean fromEnd, final boolean fit) {
        int fittedSize = size;
        if (fit) {
            if (centered) {
                pos += (size - contentSize) / 2;
            }
            else if (fromEnd) {
                pos += size - contentSize;
            }
            fittedSize = contentSize;
        }
        ScrollMenu.layoutResult[0] = pos;
        ScrollMenu.layoutResult[1] = fittedSize;
    }
    
    public static void advanceCursor() {
        ScrollMenu.posY += 55;
    }
    
    public static void handlePointer(final int x, final int y) {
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
                if (ScrollMenu.scrollOffset != 0 && GameEngine.isInside(x, y, GameConfig.halfScreenWidth - (MainGame.upArrow.image.getWidth() >> 1), posY - 2, MainGame.downArrow.image.getWidth(), MainGame.downArrow.image.getHeight())) {
                    --ScrollMenu.scrollOffset;
                    if (ScrollMenu.mode != 2) {
                        --ScrollMenu.selected;
                    }
                    return;
                }
                if (ScrollMenu.scrollOffset != ScrollMenu.maxScroll - 1 && GameEngine.isInside(x, y, GameConfig.halfScreenWidth - (MainGame.upArrow.image.getWidth() >> 1), posY + ScrollMenu.height - MainGame.downArrow.image.getHeight() + 2, MainGame.downArrow.image.getWidth(), MainGame.downArrow.image.getHeight())) {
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
                int rowY = ScrollMenu.posY + 2;
                if (MainGame.screenState == 39) {
                    rowY += 5;
                    if (ScrollMenu.maxScroll > 1) {
                        rowY += 2;
                    }
                }
                for (int i = ScrollMenu.scrollOffset; i < ScrollMenu.scrollOffset + ScrollMenu.visibleLines; ++i) {
                    if (GameEngine.isInside(x, y, ScrollMenu.posX, rowY, ScrollMenu.width, ScrollMenu.font.getHeight())) {
                        if (i != ScrollMenu.selected) {
                            ScrollMenu.selected = i;
                            return;
                        }
                        MainGame.leftPressed = true;
                        return;
                    }
                    else {
                        rowY += ScrollMenu.font.getHeight();
                    }
                }
                break;
            }
        }
    }
}
