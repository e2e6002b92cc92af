import javax.microedition.lcdui.Graphics;

public final class MessageDialog {
    public static BitmapFont font;
    private static Widget image;
    private static Object[] items;
    static int[] itemIds;
    private static int timeout;
    public static int mode;
    private static char[] title;
    private static char[] footer;
    public static boolean plainBackground = false;
    public static int x;
    public static int y;
    public static int width;
    public static int height;
    private static int alignFlags;
    public static boolean ready;
    private static int[] layoutResult = new int[2];
    public static int selected;
    private static char[][] lines;
    private static int visibleLines;
    private static int scrollSteps;
    private static int scrollTop;
    public static boolean drawEnabled = true;
    private static byte blinkCounter = 0;
    private static int titleY;
    private static int selectionWidth = 0;
    private static int lastSelected = -1;
    static int result = -1;

    public static void reset(int newMode) {
        mode = newMode;
        ready = false;
        x = 0;
        y = 0;
        width = Game.screenWidth;
        height = Game.screenHeight;
        alignFlags = 0;
        image = null;
        items = null;
        lines = null;
        setCaptions(null, null);
    }

    public static void showList(String[] labels, int mask, String titleText, String footerText) {
        reset(1);
        int count = Math.min(labels.length, 32);
        int matches = 0;

        // only labels whose bit is set in the mask are listed
        for (int bit = 0; bit < count; bit++) {
            int flag = Masks.bits[bit];
            if ((mask & flag) == flag) {
                matches++;
            }
        }

        Object[] shownLabels = new Object[matches];
        int[] ids = new int[matches];
        int index = 0;

        for (int bit = 0; bit < count; bit++) {
            int flag = Masks.bits[bit];
            if ((mask & flag) == flag) {
                shownLabels[index] = labels[bit];
                ids[index++] = bit;
            }
        }

        items = shownLabels;
        itemIds = ids;
        selected = 0;
        lastSelected = -1;
        setCaptions(titleText, footerText);
        layout();
    }

    private static void setCaptions(String titleText, String footerText) {
        title = null;
        footer = null;
        if (titleText != null) {
            title = titleText.toCharArray();
        }
        if (footerText != null) {
            footer = footerText.toCharArray();
        }
    }

    public static void showText(String text, String titleText) {
        reset(2);
        items = new String[]{text};
        setCaptions(titleText, null);
        layout();
    }

    public static void showBox() {
        reset(3);
        timeout = 0;
        setCaptions(null, null);
        layout();
    }

    public static void showImage(Widget picture) {
        reset(4);
        image = picture;
        timeout = 3000;
        layout();
    }

    private static void layout() {
        String text = null;

        if (Resources.state != 19) {
            selected = 0;
        }

        switch (mode) {
        case 1: {
            StringBuffer stringBuffer = new StringBuffer(500);
            for (int i = 0; i < items.length; ++i) {
                stringBuffer.append('\u000b').append(items[i]).append('\n');
            }
            text = stringBuffer.toString();
            break;
        }
        case 2:
            text = (String) items[0];
            break;
        case 3:
            fitSize(width, height);
            break;
        case 4:
            // packed size: width in the low 16 bits, height in the high 16 bits
            fitSize(image.packedSize & 0xFFFF, image.packedSize >>> 16);
            break;
        default:
            break;
        }

        if (text != null) {
            setText(text);
        }
        ready = true;
    }

    private static void setText(String text) {
        if (text != null) {
            lines = font.wrapText(text, width - 4 - 4 - 10);
            int lineCount = lines[1].length;
            visibleLines = Math.min(lineCount, contentHeight() / font.getLineHeight());

            scrollSteps = lineCount - visibleLines + 1;
            scrollTop = 0;

            int textWidth = 0;
            if ((alignFlags & 0x40) != 0) {
                for (int line = 0; line < lines[3].length; ++line) {
                    int lineWidth = lines[3][line];

                    if (lines[2][line] <= '\u0002') {
                        lineWidth += font.charWidth('1');
                    }
                    textWidth = Math.max(lineWidth, textWidth);
                }
            } else {
                textWidth = width;
            }

            fitSize(textWidth + 4 + 4, visibleLines * font.getLineHeight() + 4);
        }
    }

    public static void select(int index) {
        if (mode == 1) {
            selected = (index + items.length) % items.length;

            if (selected < scrollTop) {
                scrollTop = selected;
                return;
            }

            if (selected >= scrollTop + visibleLines) {
                scrollTop = selected - visibleLines + 1;
            }
        }
    }

    public static void update(int elapsed) {
        if (!ready) {
            return;
        }
        boolean anyKey = Input.keyState != 0;
        boolean upPressed = Input.isPressed(256);
        boolean downPressed = Input.isPressed(128);

        switch (mode) {
        case 1:
            if (upPressed) {
                select(selected - 1);
            } else if (downPressed) {
                select(selected + 1);
            }
            break;

        case 2:
            if (upPressed) {
                scrollTop = Math.max(0, scrollTop - 1);
            } else if (downPressed) {
                scrollTop = Math.min(scrollTop + 1, scrollSteps - 1);
            }
            break;

        case 4:
            if (!Menu.isActive()) {
                Menu.start(0, timeout);
            } else if (Menu.tick(0, elapsed) || anyKey) {
                mode = 6;
            }
            break;

        default:
            break;
        }
    }

    public static void paint(Graphics graphics) {
        if (!ready) {
            return;
        }

        if (!drawEnabled) {
            Delay.sleep(85L);
            return;
        }

        int left = x;
        int top = y;
        int boxWidth = width;
        int boxHeight = height;

        int titleTop = top;
        int footerTop = top;
        int captionHeight = font.getLineHeight() + 2;
        int maxWidth = boxWidth;

        if (footer != null) {
            footerTop -= captionHeight;
            maxWidth = Math.max(maxWidth, font.charsWidth(footer));
        }

        if (title != null) {
            titleTop = footerTop - captionHeight;
            Math.max(maxWidth, font.charsWidth(title));
        }

        titleY = titleTop;

        switch (mode) {
        case 1:
        case 2: {
            int areaHeight = boxHeight;
            int areaWidth = boxWidth;
            int rowTop = top;
            int rowLeft = left;

            if (lines != null) {
                int extra = 0;
                int frameHeight = areaHeight;

                if (title != null) {
                    frameHeight += font.getLineHeight() + 4;
                }
                if (footer != null) {
                    frameHeight += font.getLineHeight() + 4;
                }

                if (frameHeight > 10) {
                    extra = frameHeight - 10;
                }

                if (plainBackground) {
                    graphics.setColor(3430144);
                    graphics.fillRoundRect(rowLeft, rowTop, width - 4 - 4 + 15, contentHeight() + 9, 2, 2);

                    graphics.setColor(7461179);
                    graphics.drawRoundRect(rowLeft, rowTop, width - 4 - 4 + 15 - 1, contentHeight() + 9 - 1, 2, 2);
                } else if (extra > 0) {
                    Resources.frameTop.draw(graphics, 5, titleY - 5);
                    for (int row = 0; row < extra + 12; ++row) {
                        Resources.frameMiddle.draw(graphics, 5, titleY + 5 - 5 + row);
                    }
                    Resources.frameBottom.draw(graphics, 5, titleY + extra + 5 - 5 + 12);
                } else {
                    Resources.frameTop.draw(graphics, 5, titleY + (areaHeight >> 1) - 5 + 50);
                    Resources.frameBottom.draw(graphics, 5, titleY + (areaHeight >> 1) + 50);
                }

                graphics.setColor(16777215);

                if (scrollSteps > 1) {
                    int trackHeight = contentHeight();
                    int thumbHeight = Math.max(10, trackHeight / scrollSteps);

                    graphics.fillRect(172, rowTop + 2 + (trackHeight - thumbHeight) * 100 * scrollTop / (scrollSteps - 1) / 100, 3, thumbHeight);
                    if (scrollTop != 0) {
                        Resources.arrowUp.draw(graphics, Game.centerX - ((Resources.arrowUp.packedSize & 0xFFFF) >> 1), rowTop);
                    }
                    if (scrollTop != scrollSteps - 1) {
                        Resources.arrowDown.draw(graphics, Game.centerX - ((Resources.arrowUp.packedSize & 0xFFFF) >> 1),
                                rowTop + areaHeight - (Resources.arrowDown.packedSize >>> 16));
                    }

                    rowTop += Resources.arrowDown.packedSize >>> 16;
                } else {
                    rowLeft += 2;
                    if (Resources.state == 18 || Resources.state == 19) {
                        areaWidth -= 4;
                    }
                }

                int textX = 0;
                int rowY = rowTop + 2;

                if (mode == 2) {
                    rowY += 4;
                }

                boolean showLine = true;
                for (int line = scrollTop; line < scrollTop + visibleLines; ++line) {
                    // in state 18 one line blinks
                    if ((Resources.state == 18) && (Game.flags[0])) {
                        if (line == 1 + (Game.flags[2] ? 1 : 0)) {
                            if (++blinkCounter >= 4) {
                                showLine = false;
                                if (blinkCounter == 7)
                                    blinkCounter = 0;
                            }
                        } else
                            showLine = true;
                    }
                    int anchor = 20;
                    int skip = 0;
                    textX = rowLeft + 2;

                    char[] chars = lines[0];
                    char[] starts = lines[1];
                    char[] lengths = lines[2];
                    // a leading control character selects centered or right alignment
                    switch (chars[starts[line]]) {
                    case '\u000b':
                        anchor = 17;
                        textX = rowLeft + areaWidth / 2 - 2 * (areaWidth % 2);
                        skip = 1;
                        break;
                    case '\f':
                        anchor = 24;
                        textX += width - 4 - 4;
                        skip = 1;
                        break;
                    default:
                        break;
                    }

                    if (mode == 2) {
                        textX += 7;
                    }
                    if (Resources.state == 39) {
                        if (Resources.itemUnlocked[line]) {
                            if (Resources.itemMarked[line] && !Settings.marksHidden) {
                                if (Resources.itemChecked[line]) {
                                    Resources.checkedIcon.draw(graphics, textX - 15, rowY);
                                } else {
                                    Resources.uncheckedIcon.draw(graphics, textX - 15, rowY);
                                }
                            }
                        } else {
                            Resources.lockedIcon.draw(graphics, textX - 15, rowY);
                        }
                    }

                    if (showLine) {
                        font.drawText(graphics, chars, starts[line] + skip,
                                lengths[line] - skip, textX, rowY, rowLeft, rowTop, areaWidth, areaHeight, anchor);
                    }
                    rowY += font.getLineHeight();

                    if (selected != lastSelected) {
                        lastSelected = selected;

                        selectionWidth = font.stringWidth(new String(chars).substring(starts[selected] + skip, starts[selected]
                                        + skip + (lengths[selected] - skip))) + font.charWidth('W');

                        if (Resources.state == 39) {
                            selectionWidth += (Resources.checkedIcon.packedSize & 0xFFFF) << 1;
                        }
                    }
                }

                graphics.setColor(15906560);
                int cursorRow = selected - scrollTop;
                if ((Resources.state == 4) || (Resources.state == 5)) {
                    rowTop += 3;
                }
                if ((mode != 2) && (mode != 5)) {
                    Resources.cursorRight.draw(graphics, textX + (selectionWidth >> 1), rowTop + cursorRow * font.getLineHeight() + 3);

                    Resources.cursorLeft.draw(graphics, textX - (selectionWidth >> 1) - (Resources.cursorLeft.packedSize & 0xFFFF),
                            rowTop + cursorRow * font.getLineHeight() + 3);
                }
            }
            break;
        }

        case 4:
            image.draw(graphics, left, top);
            if (Game.flags[2]) {
                font.drawString(graphics, Game.statusText, 88 - (font.stringWidth(Game.statusText) >> 1), 85);
            }
            break;

        default:
            break;
        }

        int footerY = footerTop;
        int titleTextY = titleTop;

        if (Resources.state != 39 && Resources.state == 41) {
            titleTextY -= 5;
            footerY -= 5;
        }
        if (title != null)
            font.drawChars(graphics, title, Game.centerX, titleTextY + 4);
        if (footer != null)
            font.drawChars(graphics, footer, Game.centerX, footerY);
    }

    private static int contentHeight() {
        int available = height - 4;
        int captionHeight = font.getLineHeight() + 2;
        if (title != null) {
            available -= captionHeight;
        }
        if (footer != null) {
            available -= captionHeight;
        }
        return available;
    }

    public static void setBounds(int newX, int newY, int newWidth, int newHeight, int flags) {
        x = newX;
        y = newY;

        width = newWidth;
        height = newHeight;

        alignFlags = flags;
        alignAxis(x, width, Game.screenWidth, (alignFlags & 0x10) != 0,
                (alignFlags & 0x2) != 0, (alignFlags & 0x100) != 0,
                (alignFlags & 0x40) != 0);

        x = layoutResult[0];
        width = layoutResult[1];

        alignAxis(y, height, Game.screenHeight, (alignFlags & 0x20) != 0,
                (alignFlags & 0x8) != 0, (alignFlags & 0x200) != 0,
                (alignFlags & 0x80) != 0);

        y = layoutResult[0];
        height = layoutResult[1];

        layout();
    }

    private static void fitSize(int targetWidth, int targetHeight) {
        fitAxis(x, width, targetWidth, (alignFlags & 0x10) != 0, (alignFlags & 0x2) != 0,
                (alignFlags & 0x40) != 0);

        x = layoutResult[0];
        width = layoutResult[1];

        fitAxis(y, height, targetHeight, (alignFlags & 0x20) != 0, (alignFlags & 0x8) != 0,
                (alignFlags & 0x80) != 0);

        y = layoutResult[0];
        height = layoutResult[1];

        alignFlags = 0;
    }

    private static void alignAxis(int position, int size, int extent, boolean center, boolean end, boolean stretch, boolean fitContent) {
        if (stretch || fitContent) {
            if (center) {
                size = extent;
            } else if (end) {
                size = position;
            } else {
                size = extent - position;
            }
        }
        if (center) {
            position -= size / 2;
        } else if (end) {
            position -= size;
        }
        layoutResult[0] = position;
        layoutResult[1] = size;
    }

    private static void fitAxis(int position, int size, int target, boolean center, boolean end, boolean fit) {
        if (fit) {
            if (center)
                position += (size - target) / 2;
            else if (end)
                position += size - target;
            size = target;
        }

        layoutResult[0] = position;
        layoutResult[1] = size;
    }

    public static void shiftDown() {
        y += 30;
    }
}
