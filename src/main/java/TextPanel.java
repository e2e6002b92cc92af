import javax.microedition.lcdui.Graphics;

public final class TextPanel {
   public static ColorScheme textRenderer;
   private static Menu menu;
   private static Object[] items;
   static int[] itemIndices;
   private static int timeout;
   public static int mode;
   private static char[] topText;
   private static char[] bottomText;
   public static boolean highlighted = false;
   private static int panelX;
   private static int panelY;
   private static int panelWidth;
   private static int panelHeight;
   private static int flags;
   public static boolean ready;
   private static int[] layoutResult = new int[2];
   public static int selectedIndex;
   // wrapped text: [0] characters, [1] line starts, [2] line lengths, [3] line widths
   private static char[][] lines;
   private static int visibleLines;
   private static int scrollRange;
   private static int scrollOffset;
   public static boolean enabled = true;
   private static byte blinkPhase = 0;
   private static int titleY;
   private static int cachedWidth = 0;
   private static int lastSelected = -1;
   static int lastIndex = -1;

   public static void setMode(int newMode) {
      mode = newMode;
      ready = false;
      panelX = 0;
      panelY = 0;
      panelWidth = Display.screenWidth;
      panelHeight = Display.screenHeight;
      flags = 0;
      menu = null;
      items = null;
      lines = null;
      setTexts(null, null);
   }

   public static void openList(String[] labels, int mask, String top, String bottom) {
      setMode(1);
      int count = labels.length;
      count = Math.min(count, 32);
      int selectedCount = 0;

      for(int bit = 0; bit < count; ++bit) {
         int bitMask = FlagEncoder.bitMasks[bit];
         if ((mask & bitMask) == bitMask) {
            ++selectedCount;
         }
      }

      Object[] selected = new Object[selectedCount];
      int[] indices = new int[selectedCount];
      int slot = 0;

      for(int bit = 0; bit < count; ++bit) {
         if ((mask & FlagEncoder.bitMasks[bit]) == FlagEncoder.bitMasks[bit]) {
            selected[slot] = labels[bit];
            indices[slot++] = bit;
         }
      }

      items = selected;
      itemIndices = indices;
      selectedIndex = 0;
      lastSelected = -1;
      setTexts(top, bottom);
      layoutContent();
   }

   private static void setTexts(String top, String bottom) {
      topText = null;
      bottomText = null;
      if (top != null) {
         topText = top.toCharArray();
      }

      if (bottom != null) {
         bottomText = bottom.toCharArray();
      }

   }

   public static void openText(String text, String top) {
      setMode(2);
      items = new String[]{text};
      setTexts(top, null);
      layoutContent();
   }

   public static void showEmpty() {
      setMode(3);
      timeout = 0;
      setTexts(null, null);
      layoutContent();
   }

   public static void openMenu(Menu newMenu) {
      setMode(4);
      menu = newMenu;
      timeout = 3000;
      layoutContent();
   }

   private static void layoutContent() {
      String text = null;
      if (GameStateMachine.state != 19) {
         selectedIndex = 0;
      }

      switch(mode) {
      case 0:
      case 5:
      default:
         break;
      case 1:
         StringBuffer buffer = new StringBuffer(500);

         // a leading vertical tab centres each entry
         for(int index = 0; index < items.length; ++index) {
            buffer.append('\u000b').append(items[index]).append('\n');
         }

         text = buffer.toString();
         break;
      case 2:
         text = (String)items[0];
         break;
      case 3:
         layoutBoth(panelWidth, panelHeight);
         break;
      case 4:
         layoutBoth(menu.getWidth(), menu.getHeight());
      }

      if (text != null) {
         layoutLines(text);
      }

      ready = true;
   }

   private static void layoutLines(String text) {
      if (text != null) {
         int lineCount;
         lines = textRenderer.wrap(text, panelWidth - 4 - 4 - 10);
         visibleLines = Math.min(lineCount = lines[1].length, availableHeight() / textRenderer.getLineHeight());
         scrollRange = lineCount - visibleLines + 1;
         scrollOffset = 0;
         int lineWidth = 0;
         int maxWidth = 0;
         if ((flags & 64) != 0) {
            for(int line = 0; line < lines[3].length; ++line) {
               lineWidth = lines[3][line];
               if (lines[2][line] <= 2) {
                  lineWidth += textRenderer.charWidth('1');
               }

               maxWidth = Math.max(lineWidth, maxWidth);
            }
         } else {
            maxWidth = panelWidth;
         }

         layoutBoth(maxWidth + 4 + 4, visibleLines * textRenderer.getLineHeight() + 4);
      }

   }

   public static void moveSelection(int index) {
      if (mode == 1) {
         selectedIndex = (index + items.length) % items.length;
         if (selectedIndex < scrollOffset) {
            scrollOffset = selectedIndex;
         } else if (selectedIndex >= scrollOffset + visibleLines) {
            scrollOffset = selectedIndex - visibleLines + 1;
         }
      }

   }

   public static void handleKeys(int elapsed) {
      if (ready) {
         boolean anyKey = KeyState.pressedKeys != 0;
         boolean up = KeyState.isPressed(256);
         boolean down = KeyState.isPressed(128);
         switch(mode) {
         case 1:
            if (up) {
               moveSelection(selectedIndex - 1);
            } else if (down) {
               moveSelection(selectedIndex + 1);
            }
            break;
         case 2:
            if (up) {
               scrollOffset = Math.max(0, scrollOffset - 1);
            } else if (down) {
               scrollOffset = Math.min(scrollOffset + 1, scrollRange - 1);
            }
            break;
         case 4:
            if (!Cursor.isRunning()) {
               Cursor.start(0, timeout);
            } else if (Cursor.tick(0, elapsed) || anyKey) {
               mode = 6;
            }
         }

      }
   }

   public static void paint(Graphics graphics) {
      if (ready) {
         if (!enabled) {
            LoadingTask.pause(85L);
         } else {
            int x = panelX;
            int y = panelY;
            int width = panelWidth;
            int height = panelHeight;
            int topY = y;
            int bottomY = y;
            int textLine = textRenderer.getLineHeight() + 2;
            int textWidth = width;
            if (bottomText != null) {
               bottomY -= textLine;
               textWidth = Math.max(width, textRenderer.textWidth(bottomText));
            }

            if (topText != null) {
               topY = bottomY - textLine;
               Math.max(textWidth, textRenderer.textWidth(topText));
            }

            titleY = topY;
            switch(mode) {
            case 1:
            case 2:
               int boxHeight = height;
               int boxWidth = width;
               int boxY = y;
               int boxX = x;
               if (lines != null) {
                  int overflow = 0;
                  int fullHeight = boxHeight;
                  if (topText != null) {
                     fullHeight += textRenderer.getLineHeight() + 4;
                  }

                  if (bottomText != null) {
                     fullHeight += textRenderer.getLineHeight() + 4;
                  }

                  if (fullHeight > 130) {
                     overflow = fullHeight - 130;
                  }

                  if (highlighted) {
                     graphics.setColor(3430144);
                     graphics.fillRoundRect(boxX, boxY, panelWidth - 4 - 4 + 15, availableHeight() + 9, 2, 2);
                     graphics.setColor(7461179);
                     graphics.drawRoundRect(boxX, boxY, panelWidth - 4 - 4 + 15 - 1, availableHeight() + 9 - 1, 2, 2);
                  } else if (overflow > 0) {
                     // stretch the frame's middle over the extra height
                     GameStateMachine.iconSprite.draw(graphics, 7, titleY - 12);

                     for(int row = 0; row < overflow + 10; ++row) {
                        GameStateMachine.cursorSprite.draw(graphics, 7, titleY + 65 - 12 + row);
                     }

                     GameStateMachine.buttonSprite.draw(graphics, 7, titleY + overflow + 65 - 12 + 10);
                  } else {
                     GameStateMachine.iconSprite.draw(graphics, 7, titleY + (boxHeight >> 1) - 65 + 5);
                     GameStateMachine.buttonSprite.draw(graphics, 7, titleY + (boxHeight >> 1) + 5);
                  }

                  graphics.setColor(16777215);
                  if (GameStateMachine.state == 39) {
                     boxY += 5;
                  }

                  if (scrollRange > 1) {
                     int available = availableHeight();
                     int barHeight = Math.max(10, available / scrollRange);
                     graphics.fillRect(234, boxY + 2 + 100 * (available - barHeight) * scrollOffset / (scrollRange - 1) / 100, 3, barHeight);
                     if (scrollOffset != 0) {
                        GameStateMachine.labelSprite.draw(graphics, Display.centerX - (GameStateMachine.labelSprite.getWidth() >> 1), boxY);
                     }

                     if (scrollOffset != scrollRange - 1) {
                        GameStateMachine.panelSprite.draw(graphics, Display.centerX - (GameStateMachine.labelSprite.getWidth() >> 1), boxY + boxHeight - GameStateMachine.panelSprite.getHeight() + 5);
                     }

                     boxY += GameStateMachine.panelSprite.getHeight();
                  } else {
                     boxX += 2;
                     if (GameStateMachine.state == 18 || GameStateMachine.state == 19) {
                        boxWidth -= 4;
                     }
                  }

                  int textX = 0;
                  int textY = boxY + 2;
                  if (mode == 2) {
                     textY += 5;
                  }

                  int visible = 1;

                  for(int line = scrollOffset; line < scrollOffset + visibleLines; ++line) {
                     // one line blinks while state 18 shows it
                     if (GameStateMachine.state == 18 && Display.options[0]) {
                        if (line == 1 + (Display.options[2] ? 1 : 0)) {
                           ++blinkPhase;
                           if (blinkPhase >= 4) {
                              visible = 0;
                           } else {
                              visible = 1;
                           }

                           if (blinkPhase == 7) {
                              blinkPhase = 0;
                           }
                        } else {
                           visible = 1;
                        }
                     }

                     int anchor = 20;
                     int skip = 0;
                     textX = boxX + 2;
                     char[] chars = lines[0];
                     char[] starts = lines[1];
                     char[] lengths = lines[2];
                     // a leading control character selects centred or right alignment
                     switch(chars[starts[line]]) {
                     case 11:
                        anchor = 17;
                        textX = boxX + boxWidth / 2 - 2 * (boxWidth % 2);
                        skip = 1;
                        break;
                     case 12:
                        anchor = 24;
                        textX += panelWidth - 4 - 4;
                        skip = 1;
                     }

                     if (mode == 2) {
                        textX += 7;
                     }

                     if (GameStateMachine.state == 39) {
                        if (!GameStateMachine.levelUnlocked[line]) {
                           GameStateMachine.bannerSprite.draw(graphics, textX - 15, textY);
                        } else if (GameStateMachine.levelSolved[line] && !Hitbox.marksHidden) {
                           if (GameStateMachine.levelCleared[line]) {
                              GameStateMachine.arrowSprite.draw(graphics, textX - 15, textY);
                           } else {
                              GameStateMachine.badgeSprite.draw(graphics, textX - 15, textY);
                           }
                        }
                     }

                     if (visible != 0) {
                        textRenderer.drawTextRange(graphics, chars, starts[line] + skip, lengths[line] - skip, textX, textY, boxX, boxY, boxWidth, boxHeight, anchor);
                     }

                     textY += textRenderer.getLineHeight();
                     if (selectedIndex != lastSelected) {
                        lastSelected = selectedIndex;
                        cachedWidth = textRenderer.textWidth((new String(chars)).substring(starts[selectedIndex] + skip, starts[selectedIndex] + skip + (lengths[selectedIndex] - skip))) + textRenderer.charWidth('W');
                        if (GameStateMachine.state == 39) {
                           cachedWidth += GameStateMachine.arrowSprite.getWidth() << 1;
                        }
                     }
                  }

                  graphics.setColor(15906560);
                  int selectedRow = selectedIndex - scrollOffset;
                  if (GameStateMachine.state == 4 || GameStateMachine.state == 5) {
                     boxY += 3;
                  }

                  if (mode != 2 && mode != 5) {
                     GameStateMachine.textLabel.draw(graphics, textX + (cachedWidth >> 1), boxY + selectedRow * textRenderer.getLineHeight() + 3);
                     GameStateMachine.textLabel.draw(graphics, textX - (cachedWidth >> 1) - GameStateMachine.textLabel.getFrameWidth(), boxY + selectedRow * textRenderer.getLineHeight() + 3);
                  }
               }
               break;
            case 3:
            case 5:
            default:
               break;
            case 4:
               menu.paint(graphics, x, y);
               if (Display.options[2]) {
                  textRenderer.drawText(graphics, Display.noticeText, 120 - (textRenderer.textWidth(Display.noticeText) >> 1), 120);
               }
            }

            if (GameStateMachine.state == 39) {
               topY += 5;
            } else if (GameStateMachine.state == 41) {
               topY -= 10;
               bottomY -= 10;
            }

            if (topText != null) {
               textRenderer.drawText(graphics, topText, Display.centerX, topY);
            }

            if (bottomText != null) {
               textRenderer.drawText(graphics, bottomText, Display.centerX, bottomY);
            }

         }
      }
   }

   private static int availableHeight() {
      int height = panelHeight - 4;
      int textLine = textRenderer.getLineHeight() + 2;
      if (topText != null) {
         height -= textLine;
      }

      if (bottomText != null) {
         height -= textLine;
      }

      return height;
   }

   public static void layout(int x, int y, int width, int height, int layoutFlags) {
      panelX = x;
      panelY = y;
      panelWidth = width;
      panelHeight = height;
      flags = layoutFlags;
      alignAxisFull(panelX, panelWidth, Display.screenWidth, (flags & 16) != 0, (flags & 2) != 0, (flags & 256) != 0, (flags & 64) != 0);
      panelX = layoutResult[0];
      panelWidth = layoutResult[1];
      alignAxisFull(panelY, panelHeight, Display.screenHeight, (flags & 32) != 0, (flags & 8) != 0, (flags & 512) != 0, (flags & 128) != 0);
      panelY = layoutResult[0];
      panelHeight = layoutResult[1];
      layoutContent();
   }

   private static void layoutBoth(int width, int height) {
      alignAxisPartial(panelX, panelWidth, width, (flags & 16) != 0, (flags & 2) != 0, (flags & 64) != 0);
      panelX = layoutResult[0];
      panelWidth = layoutResult[1];
      alignAxisPartial(panelY, panelHeight, height, (flags & 32) != 0, (flags & 8) != 0, (flags & 128) != 0);
      panelY = layoutResult[0];
      panelHeight = layoutResult[1];
      flags = 0;
   }

   private static void alignAxisFull(int position, int size, int limit, boolean centered, boolean fromEnd, boolean fill, boolean fit) {
      if (fill || fit) {
         if (centered) {
            size = limit;
         } else if (fromEnd) {
            size = position;
         } else {
            size = limit - position;
         }
      }

      if (centered) {
         position -= size / 2;
      } else if (fromEnd) {
         position -= size;
      }

      layoutResult[0] = position;
      layoutResult[1] = size;
   }

   private static void alignAxisPartial(int position, int size, int newSize, boolean centered, boolean fromEnd, boolean fit) {
      if (fit) {
         if (centered) {
            position += (size - newSize) / 2;
         } else if (fromEnd) {
            position += size - newSize;
         }

         size = newSize;
      }

      layoutResult[0] = position;
      layoutResult[1] = size;
   }

   public static void scrollDown() {
      panelY += 55;
   }

   public static void handlePointer(int pointerX, int pointerY) {
      int top = panelY;
      if (GameStateMachine.state == 39) {
         top += 5;
      }

      switch(GameStateMachine.state) {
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
      case 42:
         if (scrollRange > 1) {
            if (scrollOffset != 0 && Hitbox.contains(pointerX, pointerY, Display.centerX - (GameStateMachine.labelSprite.image.getWidth() >> 1), top, GameStateMachine.panelSprite.image.getWidth(), GameStateMachine.panelSprite.image.getHeight())) {
               --scrollOffset;
               if (mode != 2) {
                  --selectedIndex;
               }

               return;
            }

            if (scrollOffset != scrollRange - 1 && Hitbox.contains(pointerX, pointerY, Display.centerX - (GameStateMachine.labelSprite.image.getWidth() >> 1), top + panelHeight - GameStateMachine.panelSprite.image.getHeight(), GameStateMachine.panelSprite.image.getWidth(), GameStateMachine.panelSprite.image.getHeight())) {
               ++scrollOffset;
               if (mode != 2) {
                  ++selectedIndex;
               }

               return;
            }
         }
      case 23:
      case 31:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      default:
         switch(GameStateMachine.state) {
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
         case 41:
            int rowOffset = 2;
            if (GameStateMachine.state == 39) {
               rowOffset = 2 + 5;
            }

            for(int line = scrollOffset; line < scrollOffset + visibleLines; ++line) {
               if (Hitbox.contains(pointerX, pointerY, panelX, panelY + rowOffset, panelWidth, textRenderer.getLineHeight())) {
                  if (line != selectedIndex) {
                     selectedIndex = line;
                  } else {
                     GameStateMachine.primaryClicked = true;
                  }

                  return;
               }

               rowOffset += textRenderer.getLineHeight();
            }
         }

      }
   }
}
