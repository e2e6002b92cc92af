import javax.microedition.lcdui.Graphics;

// Text/menu panel renderer for short dialogs, confirmation windows, and selectable lists.
// Handles panel layout, highlighted row rendering, paging indicators, and optional countdown-driven state transitions.
public final class MessageBox {
    public static BitmapFont menuStyle = null;
    
    public static boolean focused = false;
    
    // Message models
    private static SpriteImage menuModel;
    private static Object[] menuItems;
    static int[] menuIndices; // original indices of the listed items
    private static char[][] lines;


    // Metadata
    private static int timeout;
    public static int mode; // 1=list 2=message 3=plain 4=sprite
    private static char[] header;
    private static char[] footer;
    
    // Positioning
    public static int originX, originY;
    public static int width, height;
    private static int flags;
    
    public static boolean ready;

    private static int[] resultBuffer = new int[2];

    // Interaction & visibility
    public static int selectedIndex;
    private static int visibleCount;
    private static int maxScroll, firstVisible;
    public static boolean visible = true;

    // Extra visual state
    private static byte animFrame = 0;
    private static int titleY;

    private static int selectedWidth = 0;
    private static int lastSelected = -1;
    static int resultIndex = -1;
    
    public static void setMode(int newMode) {
        mode = newMode;
        ready = false;
        originX = 0;
        originY = 0;
        width = GameMain.screenWidth;
        height = GameMain.screenHeight;
        flags = 0;
        menuModel = null;
        menuItems = null;
        lines = null;
        setTexts(null, null);
    }
    
    // Prepare selectable list data from a mask and show the panel.
    
    public static void showList(String[] items, int mask, String title, String footer) {
        setMode(1);
        int n = Math.min(items.length, 32);
        int count = 0;
        for (int i = 0; i < n; i++) {
            int bit = BitMasks.masks[i];
            if ((mask & bit) == bit)
                count++;
        }

        Object[] filtered = new Object[count];
        int[] indices = new int[count];
        int k = 0;
        for (int i = 0; i < n; i++) {
            int bit = BitMasks.masks[i];
            if ((mask & bit) == bit) {
                filtered[k] = items[i];
                indices[k++] = i;
            }
        }

        Object[] pair = {filtered, indices};
        menuItems = (Object[])pair[0];
        menuIndices = (int[])pair[1];
        selectedIndex = 0;
        lastSelected = -1;
        setTexts(title, footer);
        refresh();
    }

    private static void setTexts(String title, String subtitle) {
        header = null;
        footer = null;
        if (title != null)
            header = title.toCharArray();
        if (subtitle != null)
            footer = subtitle.toCharArray();
    }

    public static void showMessage(String text, String caption) {
        setMode(2);
        menuItems = new String[] { text };
        setTexts(caption, null);
        refresh();
    }

    public static void showPlain() {
        setMode(3);
        timeout = 0;
        setTexts(null, null);
        refresh();
    }

    public static void showMenu(SpriteImage model) {
        setMode(4);
        menuModel = model;
        timeout = 3000;
        refresh();
    }
    
    // Rebuild the current panel contents after mode or input state changes.
    
    private static void refresh() {
        String text = null;

        if (ScreenFlow.state != 19) selectedIndex = 0;
        switch (mode) {
        case 3:
            layoutAll(width, height);
            break;
        case 1:
            StringBuffer sb = new StringBuffer(500);
            for (int k = 0; k < menuItems.length; k++)
                sb.append('\u000b').append(menuItems[k]).append('\n');
            text = sb.toString();
            break;
        case 4:
            layoutAll(menuModel.getWidth(), menuModel.getHeight());
            break;
        case 2:
            text = (String)menuItems[0];
            break;
        }
        if (text != null)
            layoutText(text);
        ready = true;
    }
    
    // Perform word wrapping and compute paging / clipped bounds for text content.
    
    private static void layoutText(String text) {
        if (text != null) {
            lines = menuStyle.wrapText(text, width - 4 - 4 - 10);
            visibleCount = Math.min(lines[1].length, textAreaHeight() / menuStyle.getLineHeight());
            maxScroll = lines[1].length - visibleCount + 1;
            firstVisible = 0;
            int w = 0;
            if ((flags & 0x40) != 0) {
                for (int i = 0; i < lines[3].length; i++) {
                    int tmp = lines[3][i];
                    if (lines[2][i] <= 2)
                        tmp += menuStyle.getCharWidth('1');
                    w = Math.max(tmp, w);
                }
            }
            else {
                w = width;
            }
            layoutAll(w + 4 + 4, visibleCount * menuStyle.getLineHeight() + 4);
        }
    }
    
    // Wrap selection movement across list items and keep the selected row visible.
    
    public static void moveSelection(int delta) {
        if (mode == 1) {
            selectedIndex = (delta + menuItems.length) % menuItems.length;
            if (selectedIndex < firstVisible)
                firstVisible = selectedIndex;
            else if (selectedIndex >= firstVisible + visibleCount)
                firstVisible = selectedIndex - visibleCount + 1;
        }
    }

    // Poll current key state for the active panel mode.
    
    public static void handleInput(int elapsed) {
        if (!ready)
            return;
        boolean anyKey = KeyHandler.pressedCount != 0;
        boolean upHeld = KeyHandler.isKeyDown(256);
        boolean downHeld = KeyHandler.isKeyDown(128);

        switch (mode) {
        case 1:
            if (upHeld) {
                moveSelection(selectedIndex - 1);
            } else if (downHeld) {
                moveSelection(selectedIndex + 1);
            }
            break;
        case 2:
            if (upHeld) {
                firstVisible = Math.max(0, firstVisible - 1);
            } else if (downHeld) {
                firstVisible = Math.min(firstVisible + 1, maxScroll - 1);
            }
            break;
        case 4:
            if (!Countdown.isFlagSet())
                Countdown.start(0, timeout);
            else if (Countdown.tick(0, elapsed) || anyKey)
                mode = 6;
            break;
        }
    }

    public static void paintPanel(Graphics g) {
        if (!ready)
            return;
        if (!visible) {
            ThreadUtil.sleep(85L);
            return;
        }

        int curX = originX;
        int curY = originY;
        int curWidth = width;
        int curHeight = height;
        int titleYOffset ;
        titleYOffset= curY;    
        int footerYOffset = curY;

        int lineH = menuStyle.getLineHeight() + 2;
        int maxWidth = curWidth;
        if (footer != null) {
            footerYOffset -= lineH;
            maxWidth = Math.max(maxWidth, menuStyle.measureChars(footer));
        }
        
        if (header != null) {
            titleYOffset = footerYOffset - lineH;
            maxWidth = Math.max(maxWidth, menuStyle.measureChars(header));
        }

        titleY = titleYOffset;
        
        if (ScreenFlow.state == 18) {
            if (GameMain.flags[0]) {
                curHeight += 4;
                titleYOffset+= 3;
                footerYOffset += 3;
                
            }
            if (GameMain.flags[2]) {
                curHeight += 4;
                titleYOffset+= 3;
                footerYOffset += 3;
            }
        }
        
        
        switch (mode) {
        case 4:
            menuModel.draw(g, curX, curY);
            if (GameMain.flags[2]) {
                menuStyle.drawString(g, GameMain.demoText2, 88 - (menuStyle.getStringWidth(GameMain.demoText2) >> 1), 85);
            }
            break;
        case 2:
        case 1: {
            if (ScreenFlow.state == 4 && mode != 2 && mode != 5) {
                g.setColor(0x000000);
                g.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
            }
            if (lines != null) {
                
                // Height including title and footer, used to stretch the background
                int textHeight = curHeight;
                if (header != null)
                    textHeight += menuStyle.getLineHeight() + 4;
                if (footer != null)
                    textHeight += menuStyle.getLineHeight() + 4;
                int extra = 0;
                if (textHeight > 94)
                    extra = textHeight - 94;

                // Highlight when focused
                if (focused) {
                    g.setColor(0x345700);
                    g.fillRoundRect(curX, curY, MessageBox.width - 4 - 4 + 15, MessageBox.textAreaHeight() + 9, 2, 2);
                    g.setColor(0x71D93B);
                    g.drawRoundRect(curX, curY, MessageBox.width - 4 - 4 + 15 - 1, MessageBox.textAreaHeight() + 9 - 1, 2, 2);
                } else {
                    if (extra > 0) {
                        ScreenFlow.leftArrowSprite.draw(g, 5, titleY);
                        for (int i = 0; i < extra; i++)
                            ScreenFlow.selectSprite.draw(g, 5, titleY + 47 + i);
                        ScreenFlow.rightArrowSprite.draw(g, 5, titleY + extra + 47);
                    } else {
                        ScreenFlow.leftArrowSprite.draw(g, 5, titleY + (curHeight >> 1) - 47 + 5);
                        ScreenFlow.rightArrowSprite.draw(g, 5, titleY + (curHeight >> 1) + 5);
                    }
                }

                int scrollY = curY;
                if (ScreenFlow.state == 18) {
                    if (GameMain.flags[0]) {
                        scrollY += 3;
                    }
                    if (GameMain.flags[2]) {
                        scrollY += 3;
                    }
                }
                
                // Scroll bar and paging arrows
                g.setColor(0xFFFFFF); 
                if (maxScroll > 1) {
                    int h = textAreaHeight();      
                    int thumb = Math.max(10, h / maxScroll);
                    g.fillRect(172, scrollY + 2 + (h - thumb) * 100 * firstVisible / (maxScroll - 1) / 100, 3, thumb);
                    if (firstVisible != 0)
                        ScreenFlow.helpSprite.draw(g, GameMain.halfScreenWidth - (ScreenFlow.helpSprite.getWidth() >> 1), scrollY);
                    if (firstVisible != maxScroll - 1)
                        ScreenFlow.cursorSprite.draw(g, GameMain.halfScreenWidth - (ScreenFlow.helpSprite.getWidth() >> 1), scrollY + curHeight - ScreenFlow.cursorSprite.getHeight());
                    scrollY += ScreenFlow.cursorSprite.getHeight();
                } else {
                    curX += 2;
                    if (ScreenFlow.state == 18 || ScreenFlow.state == 19)
                        curWidth -= 4;
                }
                int charX = 0;
                int charY = scrollY + 2;
                if (mode == 2)
                    charY += 5;
                boolean idle = true;
                for (int i = firstVisible; i < firstVisible + visibleCount; i++) {
                    // Make one line blink while the flag is set
                    if (ScreenFlow.state == 18) {
                        if (GameMain.flags[0]) {
                            if (i == (GameMain.flags[2] ? 1 : 0) + 1) {
                                animFrame++;
                                if (animFrame >= 4) {   
                                    idle = false;
                                    if (animFrame == 7)
                                        animFrame = 0;
                                }
                            } else {
                                idle = true;
                            }
                        }
                    }
                    // Graphics anchor used for the line
                    int textOffset = 20;
                    int count = 0;
                    charX = curX + 2;
                    
                    char[] charBuffer = lines[0];
                    char[] startIndices = lines[1];
                    char[] qualifiers = lines[2];
                    switch (charBuffer[startIndices[i]]) {
                    case '\u000b':
                        textOffset = 17;
                        charX = curX + curWidth / 2 - ((curWidth % 2) << 1);
                        count++;
                        break;
                    case '\f':
                        textOffset = 24;
                        charX += width - 4 - 4;
                        count++;
                        break;
                    }
                    if (mode == 2)
                        charX += 7;
                    if (ScreenFlow.state == 39) {
                        if (ScreenFlow.itemAvailable[i]) {
                            if (ScreenFlow.itemDone[i] && !GameState.hidden) {
                                if (ScreenFlow.itemCompleted[i])
                                    ScreenFlow.infoSprite.draw(g, charX - 15, charY);
                                else
                                    ScreenFlow.iconSprite.draw(g, charX - 15, charY);
                            }
                        } else {
                            ScreenFlow.panelSprite.draw(g, charX - 15, charY);
                        }
                    }
                   
                    if (idle)
                        menuStyle.drawClipped(g, charBuffer, startIndices[i] + count, qualifiers[i] - count, charX, charY, curX, scrollY, curWidth, curHeight, textOffset);
                    charY += menuStyle.getLineHeight();
                    if (selectedIndex != lastSelected) {
                        lastSelected = selectedIndex;
                        selectedWidth = menuStyle.getStringWidth(new String(charBuffer).substring(startIndices[selectedIndex] + count, startIndices[selectedIndex] + count + (qualifiers[selectedIndex] - count)))
                                + menuStyle.getCharWidth('W');
                        if (ScreenFlow.state == 39)
                            selectedWidth += ScreenFlow.infoSprite.getWidth() << 1;
                    }
                }
                
                g.setColor(0xF2B700);
                int off = selectedIndex - firstVisible;
                if (ScreenFlow.state == 4 || ScreenFlow.state == 5)
                    scrollY += 3;
                if (mode != 2 && mode != 5) {
                    ScreenFlow.downSprite.draw(g, charX + (selectedWidth >> 1), scrollY + off * menuStyle.getLineHeight());
                    ScreenFlow.upSprite.draw(g, charX - (selectedWidth >> 1) - ScreenFlow.upSprite.getWidth(), scrollY + off * menuStyle.getLineHeight());
                }
            }
            break;
        }
        }
        int footerY = footerYOffset;
        int headerY = titleYOffset;
        if (ScreenFlow.state != 39 && ScreenFlow.state == 41) {
            headerY -= 8;
            footerY -= 8;
        }
        if (header != null)
            menuStyle.drawChars(g, header, GameMain.halfScreenWidth, headerY);
        if (footer != null)
            menuStyle.drawChars(g, footer, GameMain.halfScreenWidth, footerY);
    }
    
    private static int textAreaHeight() {
        int h = height - 4;
        int lineH = menuStyle.getLineHeight() + 2;
        if (header != null) h -= lineH;
        if (footer != null) h -= lineH;
        return h;
    }
    
    public static void setBounds(int x, int y, int w, int h, int f) {
        originX = x;
        originY = y;
        width = w;
        height = h;
        flags = f;
        layoutAxis(originX, width, GameMain.screenWidth, (flags & 0x10) != 0, (flags & 2) != 0, (flags & 0x100) != 0, (flags & 0x40) != 0);
        originX = resultBuffer[0];
        width = resultBuffer[1];
        layoutAxis(originY, height, GameMain.screenHeight, (flags & 0x20) != 0, (flags & 8) != 0, (flags & 0x200) != 0, (flags & 0x80) != 0);
        originY = resultBuffer[0];
        height = resultBuffer[1];
        refresh();
    }
    
    private static void layoutAll(int w, int h) {
        layoutAxisSimple(originX, width, w, (flags & 0x10) != 0, (flags & 2) != 0, (flags & 0x40) != 0);
        originX = resultBuffer[0];
        width = resultBuffer[1];
        layoutAxisSimple(originY, height, h, (flags & 0x20) != 0, (flags & 8) != 0, (flags & 0x80) != 0);
        originY = resultBuffer[0];
        height = resultBuffer[1];
        flags = 0;
    }
    
    private static void layoutAxis(int origin, int length, int max, boolean first, boolean centered, boolean rotation, boolean resetOffset) {
        if (rotation || resetOffset) {
            if (first) {
                length = max;
            } else if (centered) {
                length = origin;
            } else {
                length = max - origin;
            }
        }
        if (first) {
            origin -= length / 2;
        } else if (centered) {
            origin -= length;
        }
        resultBuffer[0] = origin;
        resultBuffer[1] = length;
    }
    
    private static void layoutAxisSimple(int origin, int length, int max, boolean first, boolean centered, boolean autosize) {
        if (autosize) {
            if (first) {
                origin += (length - max) / 2;
            } else if (centered) {
                origin += length - max;
            }
            length = max;
        }
        resultBuffer[0] = origin;
        resultBuffer[1] = length;
    }
    
    public static void scrollDown() {
        originY += 45;
    }
}
