import javax.microedition.lcdui.Graphics;

public final class ListScreen {
  public static final int LIST        = 1;
  public static final int TEXT        = 2;
  public static final int SPLASH      = 3;
  public static final int SIZED       = 4;
  private static final int LIST_TICKER = 5;
  private static final int LIST_EXIT   = 6;
  
  private static final int HCENTER    = 0x10;
  private static final int VCENTER    = 0x20;
  private static final int HSHRINK    = 0x40; /* fit to preferred size */
  private static final int VSHRINK    = 0x80;
  private static final int HFILL      = 0x100; /* stretch to maximum size */
  private static final int VFILL      = 0x200;
   
  static int anchor = -1;
  
  private static int originX;
  private static int originY;
  private static int areaWidth;
  private static int areaHeight;
  private static int flags; /* placement flags */
  
  public static boolean ready;
  public static int mode; /* screen type */
  public static boolean visible = true; /* draw the screen contents */

  private static int[] alignResult = new int[2]; /* output */

  public static TextUtil menu; /* text renderer */
  public static boolean highlighted = false;

  public static int selected; /* index of currently selected item */
  static int[] itemIndices;
  private static Object[] items; /* item contents */  
  private static char[][] lines; /* text lines */
  private static int textY;
  private static int scrollMax;
  private static int scrollPos;
  private static int visibleLines;
  private static Sprite icon;
  private static char[] titleChars;
  private static char[] subtitleChars;
  private static int timeout;
  private static int cachedSelected = -1;
  private static int cachedWidth = 0;

  
  public static void setMode(int mode) {
    ListScreen.mode = mode;
    
    ready = false;
    originX = originY = 0;
    areaWidth = Display.width;
    areaHeight = Display.height;
    flags = 0;
    icon = null;
    items = lines = null;
    setTitles(null, null);
  }
 
	public static void showList(String[] items, int mask, String title, String subtitle) {
	  setMode(ListScreen.LIST);

		/* create item lists */
	  Object[] filtered_items;
	  int[] list_indices;
		final int count = Math.min(items.length, 32);
		int init_count = 0;
		for(int i = 0; i < count; i++) {
			final int bit = BitMasks.masks[i];
			if((mask & bit) == bit) init_count++;
		}
		filtered_items = new Object[init_count];
		list_indices = new int[init_count];

		int k = 0;
		for(int i = 0; i < count; i++) {
			final int bit = BitMasks.masks[i];
			if((mask & bit) == bit) {
				filtered_items[k] = items[i];
				list_indices[k++] = i;
			}
		}
		ListScreen.items = filtered_items;
		itemIndices = list_indices;
		selected = 0;
		cachedSelected = -1;
		
		setTitles(title, subtitle);
		refresh();
	}
	
	private static void setTitles(String title, String subtitle) {
	  titleChars = subtitleChars = null;
		if(title != null) titleChars = title.toCharArray();
		if(subtitle != null) subtitleChars = subtitle.toCharArray();		
	}

	public static void showText(String text, String title) {
	  setMode(ListScreen.TEXT);
		items = new String[] { text };
		setTitles(title, null);
		refresh();
	}
	
	public static void showSplash() {
    setMode(ListScreen.SPLASH);
		timeout = 0;
	  setTitles(null, null);
		refresh();
	}
	
	public static void showSprite(Sprite s) {
    setMode(ListScreen.SIZED);
		icon = s;
		timeout = 3000;
		refresh();
	}
	
	private static void refresh() {
		String text = null;
		if(Assets.screen != 19) selected = 0;
		switch(mode) { 
		case LIST:
			/* create text */
			final StringBuffer sb = new StringBuffer(500);
			for(int i = 0; i < items.length; i++) sb.append('\u000B').append(items[i]).append('\n');
			text = sb.toString();
			break;
			
		case TEXT:
			text = (String)items[0];
			break;
			
		case SPLASH:
			layoutIn(areaWidth, areaHeight);
			break;
			
		case SIZED:
			layoutIn(icon.width(), icon.height());
			break;
		}
		if(text != null) layoutLines(text);
    ready = true;
	}	

  private static void layoutLines(String text) {
    if(text == null) return;
    
		lines = menu.wrap(text, areaWidth - 4 - 4 - 10);
		final int shownLines = Math.min(lines[1].length, availableHeight() / menu.lineHeight());
		scrollMax = lines[1].length - shownLines + 1;
		scrollPos = 0;
    visibleLines = shownLines;	
		int w = 0;
		if((flags & ListScreen.HSHRINK) != 0){
			/* set the width of the area to preferred item's line width */
			for(int i = 0; i < lines[3].length; i++) {
			  int width = lines[3][i];
			  if(lines[2][i] <= '\002') width += menu.charWidth('1');
				w = Math.max(width, w);
			}
		} else {
			w = areaWidth;
		}
		layoutIn(w + 4 + 4, shownLines * menu.lineHeight() + 4);
  }

  public static void moveSelection(int dir) {
    if(mode != ListScreen.LIST) return;
    if((selected = (dir + items.length) % items.length) < scrollPos) scrollPos = selected;
    else {
      if(selected >= scrollPos + visibleLines) scrollPos = selected - visibleLines + 1;
    }
  }

	public static void handleInput(int delta) {
	   if(!ready) return;
		final boolean anyKey = KeyInput.state != 0;
		final boolean upHeld = KeyInput.isHeld(256);
		final boolean downHeld = KeyInput.isHeld(128);
		switch(mode) {
		case LIST:
			if(upHeld) moveSelection(selected - 1);
      else if(downHeld) moveSelection(selected + 1);
			break;
			
		case TEXT:
      if(upHeld) scrollPos = Math.max(0, scrollPos - 1);
    	else if(downHeld) scrollPos = Math.min(scrollPos + 1, scrollMax - 1);
			break;
			
		case SIZED:
			if(!Cursor.isRunning()) {
				Cursor.start(0, timeout);
				break;
			}
			if(!Cursor.update(0, delta) && !anyKey) break;
			mode = LIST_EXIT;
			break;
		}
	}
	
	private static byte animFrame = 0; /* blink counter */
	public static void drawScreen(final Graphics g) {
	  if(!ready) return;
		if(!visible) { Pacer.sleep(85L); return; }

		int tx = originX;
		int ty = originY;
		int w = areaWidth;
		int h = areaHeight;
		int titleTop = ty;
		int subtitleTop = ty;
		final int LINE_HEIGHT = menu.lineHeight() + 2;
		int textW = w;
		if(subtitleChars != null) {
			subtitleTop -= LINE_HEIGHT;
			textW = Math.max(textW, menu.textWidth(subtitleChars));
		}
		if(titleChars != null) {
			titleTop = subtitleTop - LINE_HEIGHT;
			Math.max(textW, menu.textWidth(titleChars));
		}
		textY = titleTop;
	
		if(Assets.screen == 18) {
			if(Display.keys[0]) {
				h += 4;
				titleTop += 3;
				subtitleTop += 3;
			}
			if(Display.keys[2]) {
				h += 4;
				titleTop += 3;
				subtitleTop += 3;
			}
		}
		
		switch(mode) {
		case SIZED:
			icon.draw(g, tx, ty);
			if(Display.keys[2]) menu.drawText(g, Display.hint, 104 - (menu.textWidth(Display.hint)>>1), 85);
			break;
			
		case LIST:	
		case TEXT:		
			/* paint menu background */
      if(Assets.screen == 4) {
        if(mode != ListScreen.TEXT && mode != LIST_TICKER) {
          g.setColor(0);
          g.fillRect(0, 0, Display.width, Display.height);
        }
      }
			
			if(lines == null) break;

			/* how far the frame must grow beyond its 94 pixel base height */ 
			int extra = 0;

      int frameHeight = h;
      if(titleChars != null) frameHeight += menu.lineHeight() + 4;
      if(subtitleChars != null) frameHeight += menu.lineHeight() + 4;
			
			if(frameHeight > 94) extra = frameHeight - 94;
			
			/* draw the box around the list */
			if(highlighted) {
			  g.setColor(0x345700);
			  g.fillRoundRect(tx, ty, areaWidth - 4 - 4 + 15, availableHeight()+ 9, 2, 2);
			  g.setColor(0x71d93b);
			  g.drawRoundRect(tx, ty, areaWidth - 4 - 4 + 15 -1, availableHeight()+ 9 -1, 2, 2);
			} else if(extra > 0) {
				Assets.topEdge.draw(g, 5, textY);
				for(int i = 0; i < extra; i++) {
				  Assets.middleEdge.draw(g, 5, textY + 47 + i);
				}
				Assets.bottomEdge.draw(g, 5, textY + 47 + extra);
			} else {
				Assets.topEdge.draw(g, 5, textY + (h >> 1) - 47 + 5);
				Assets.bottomEdge.draw(g, 5, textY + (h >> 1) + 5);
			}
			
			if (Assets.screen == 18) {
				if (Display.keys[0]) {
					ty += 3;
				}
				if (Display.keys[2]) {
					ty += 3;
				}
			}
			
			g.setColor(0xffffff);
			/* draw a scroll bar */
			if(scrollMax > 1) {
				int avail = availableHeight();
				final int thumbHeight = Math.max(10, avail/scrollMax);
				avail = (avail - thumbHeight) * 100;
        g.fillRect(204,
        		ty + 2 + (avail * scrollPos / (scrollMax - 1) ) / 100,
            3, thumbHeight);
        if(scrollPos != 0) {
        	if(Assets.scrollUp == null) Assets.scrollUp = new Sprite(Strings.get(570622517));
        	if(Assets.scrollDown == null) Assets.scrollDown = new Sprite(Strings.get(570622538));
          Assets.scrollUp.draw(g, Display.centerX - (Assets.scrollUp.width() >> 1),
              ty);
        }
        if(scrollPos != scrollMax - 1) {
        	if(Assets.scrollUp == null) Assets.scrollUp = new Sprite(Strings.get(570622517));
        	if(Assets.scrollDown == null) Assets.scrollDown = new Sprite(Strings.get(570622538));
          Assets.scrollDown.draw(g, Display.centerX - (Assets.scrollUp.width() >> 1),
              ty + h - Assets.scrollDown.height());
        }
            
        ty += Assets.scrollDown.height();
			} else {
        tx += 2;
        if(Assets.screen == 18 || Assets.screen == 19) w -= 4;
			}
			/* draw the items' strings */
			int textLoopXPos = 0;
			int textLoopYPos = ty + 2;
			if(mode == ListScreen.TEXT) textLoopYPos +=5;
      int showLine = 1;
			for(int i = scrollPos; i < scrollPos + visibleLines; i++) {
				if(Assets.screen == 18 && Display.keys[0]) {
					if(i == (Display.keys[2] ? 2 : 1)) {
						if(++animFrame >= 4) {
							showLine = 0;
							if(animFrame == 7) animFrame = 0;
						}
					} else {
						showLine = 1;
					}
				}
				int color = 20;
				int args = 0;
				textLoopXPos = tx + 2;
				switch(lines[0][lines[1][i]])
				{
					case '\u000B': /* centred line */
						color = 17;
						textLoopXPos = tx + w / 2 - 2 * (w % 2);
						args = 1;
						break;

					case '\f': /* right-aligned line */
						color = 24;
						textLoopXPos += (areaWidth - 4 - 4);
						args = 1;
						break;
				}
				if(mode == TEXT) textLoopXPos += 7;

				if(Assets.screen == 39) {
					if(Assets.markable[i]) {
						if(Assets.showIcon[i] && !Settings.iconsDisabled) {
							if(Assets.checkedFlags[i]) {
								Assets.checkedIcon.draw(g, textLoopXPos - 15, textLoopYPos);
							} else {
								Assets.uncheckedIcon.draw(g, textLoopXPos - 15, textLoopYPos);
							}
						}
					} else {
						Assets.disabledIcon.draw(g, textLoopXPos - 15,
								textLoopYPos);
					}
				}
				if(showLine != 0) {
					menu.drawChars(g, lines[0], lines[1][i] + args,
							lines[2][i] - args, textLoopXPos, textLoopYPos, tx, ty, w, h,
							color);
				}
				textLoopYPos += menu.lineHeight();
				if (selected != cachedSelected) {
					cachedSelected = selected;
					cachedWidth = menu.textWidth(new String(lines[0]).substring(lines[1][selected] + args,
									lines[1][selected] + args + (lines[2][selected] - args)))
							+ menu.charWidth('W');
					if (Assets.screen == 39)
						cachedWidth += Assets.checkedIcon.width() << 1;
				}
			}
			g.setColor(0xf2b700);
      int selectedRow = (selected - scrollPos);
      if(Assets.screen == 4 || Assets.screen == 5) ty += 3;
      if(mode != ListScreen.TEXT && mode != LIST_TICKER) {
        Assets.marker.draw(g, textLoopXPos + (cachedWidth >> 1), ty + selectedRow * menu.lineHeight() + 3);
      	Assets.marker.draw(g, textLoopXPos - ((cachedWidth >> 1)) - Assets.marker.trailingWidth(),
            ty + selectedRow * menu.lineHeight() + 3);
      }
			break;
		}
		/* paint the title */
		int ypos    = subtitleTop;
		int titleY  = titleTop;
		if(Assets.screen != 39) {
			if(Assets.screen == 41) {
				titleY -= 5;
				ypos -= 5;
			}
		}
		if(titleChars != null) menu.drawText(g, titleChars, Display.centerX, titleY);
		if(subtitleChars != null) menu.drawText(g, subtitleChars, Display.centerX, ypos);

	}
	
	private static int availableHeight() {
		int h = areaHeight - 4;
		final int LINE_HEIGHT = menu.lineHeight() + 2;
		if(titleChars != null) h -= LINE_HEIGHT;
		if(subtitleChars != null) h -= LINE_HEIGHT;
		return h;
	}
		
  public static void setLayout(int x, int y, int w, int h, int pl) {
    /* copy the values */
    ListScreen.originX = x;
    ListScreen.originY = y;
    ListScreen.areaWidth = w;
    ListScreen.areaHeight = h;
    ListScreen.flags = pl;
    
    /* layout the area */
    alignRange(originX, areaWidth, Display.width, (flags & ListScreen.HCENTER) != 0, (flags & (1 << 1)) != 0,
    		(flags & ListScreen.HFILL) != 0, (flags & ListScreen.HSHRINK) != 0);
    ListScreen.originX = alignResult[0];
    ListScreen.areaWidth = alignResult[1];
    
    alignRange(originY, areaHeight, Display.height, (flags & ListScreen.VCENTER) != 0, (flags & (1 << 3)) != 0,
        (flags & ListScreen.VFILL) != 0, (flags & ListScreen.VSHRINK) != 0);
    ListScreen.originY = alignResult[0];
    ListScreen.areaHeight = alignResult[1];
    refresh();
  }
    
	private static void layoutIn(int width, int height) {
	  alignSize(originX, areaWidth, width, (flags & ListScreen.HCENTER) != 0,
			  (flags & (1 << 1)) != 0, (flags & ListScreen.HSHRINK) != 0);
	  
	  originX = alignResult[0];
	  areaWidth = alignResult[1];
	  alignSize(originY, areaHeight, height,
			  (flags & ListScreen.VCENTER) != 0, (flags & (1 << 3)) != 0,
					  (flags & ListScreen.VSHRINK) != 0);
	  originY = alignResult[0];
	  areaHeight= alignResult[1];
	  flags = 0;
	}
	
	private static void alignRange(int pos, int size, int target, boolean center, boolean end, boolean stretch, boolean fit) {
		int t = pos;
		int l = size;
		if(stretch || fit) {
			if(center) l = target;
			else if(end) l = t;
			else l = target - t;
		}
		if(center) t -= l / 2;
		else if(end) t -= l;
		alignResult[0] = t;
		alignResult[1] = l;
	}
	
	private static void alignSize(int pos, int size, int target, boolean center, boolean end, boolean fit) {
		if(fit) {
			if(center) pos += (size - target) / 2;
			else if(end) pos += size - target;
			size = target;
		}
		alignResult[0] = pos;
		alignResult[1] = size;
	}

	public static void scrollDown() {
	  originY += 45;
	}
}
