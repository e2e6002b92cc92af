/*
 * Simulates a level of small walking figures on a per-pixel collision map and draws it. loadLevel
 * reads a stage descriptor and a layout stream into pixels, where any nonzero int is solid, along
 * with spawn markers, exit points, scenery and blocker rectangles. Each frame, updateState turns
 * input into cursor and camera movement and calls runFrame, which spawns figures, steps each
 * figure's state machine against the map, then advances scenery, projectiles and particles; render
 * draws the visible part of the map, the sprites and the HUD. All methods share the same static
 * fields, so init and loadLevel must run before updateState or render, and reset clears the level.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Every member is static, so the class holds one level at a time; per-figure data lives in
 * parallel arrays indexed by figure number, and scenery data in parallel arrays indexed by scenery
 * number.
 */
public final class GameEngine
	implements Palette
{
	/**
	 * Prepares assets that outlive a level: the HUD font, banner images, the 125-slot particle
	 * pool and the cursor sprite. Each load sits in its own try block that drops any exception, so
	 * a failed load leaves its field null and later draws through that field will throw. loaded is
	 * set before any work is done, so the flag does not mean the loads succeeded.
	 */
	public static void init()
	{
		loaded = true;
		GameConfig.runGarbageCollection();
		
		// Loads between the two noCache assignments run with ResourceReader.noCache set; afterwards it
		// is forced back to false rather than restored to its earlier value.
		ResourceReader.noCache = true;
		fontRenderer = new FontRenderer(144118100114014728L);
		emptyIcon = new Glyph(ImageDecoder.loadBytes(570491288));
		ResourceReader.noCache = false;
		
		try
		{
			// The sprite is built and then discarded; no field keeps it, and a failure is ignored.
			new AnimatedSprite(587268822, 570491224, 0, TableLoader.table493g);
		}
		catch (Exception e)
		{
		}
		
		// In demo mode the cursor keeps its previous position; otherwise its top-left starts at
		// the screen centre, for example (120, 160) on a 240x320 screen.
		if (!demoMode)
		{
			viewX = GameConfig.screenWidth >> 1;
			viewY = GameConfig.screenHeight >> 1;
		}
		
		try
		{
			// hazardSrc is loaded only once, because reset never clears it; addHazard reads four
			// ints per hazard type from it.
			if (hazardSrc == null)
			{
				TableLoader.loadTables(585);
				hazardSrc = TableLoader.table585a;
			}
		}
		catch (Exception e)
		{
		}
		
		ResourceReader.noCache = true;
		try
		{
			pauseBanner = new Glyph(ImageDecoder.loadBytes(570491471));
			anchorImage = new Glyph(ImageDecoder.loadBytes(570491431));
			resumeBanner = new Glyph(ImageDecoder.loadBytes(570491338));
			titleImage = new Glyph(ImageDecoder.loadBytes(570491600));
		}
		catch (Exception e)
		{
		}
		ResourceReader.noCache = false;
		
		// Particle state is five parallel arrays of 125 entries; positions and velocities are
		// 16.16 fixed point.
		particleVx = new int[125];
		particleVy = new int[125];
		particleX = new int[125];
		particleY = new int[125];
		particleColor = new int[125];
		// A particleVx of -1 marks a free slot: spawnParticle claims the first such slot and
		// drawParticles skips free ones, so every entry must start at -1.
		fillInts(-1, particleVx);
		
		try
		{
			// The cursor sprite is shared by every level; render and pressAction set its frame
			// directly, so it must exist before the first call to either.
			cursorSprite = new AnimatedSprite(587268637, 570491583, 455, TableLoader.table455a);
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Drops every per-level array and image and zeroes the counters, so the garbage collector can
	 * reclaim them and the next loadLevel starts from scratch. hazardSrc, the frame sets,
	 * tilePixels, fontRenderer and the particle arrays are left alone, so loadResources need not
	 * run again for later levels. It ends by clearing ResourceReader.cache and requesting a collection.
	 */
	public static void reset()
	{
		GameConfig.reservedFlag2 = false;
		loaded = false;
		actorSlots = 0;
		jumpDx = null;
		jumpDy = null;
		ScrollMenu.boxed = false;
		markerXs = null;
		markerYs = null;
		// markerIndex goes back to -1 because loadStage increments it once per marker, leaving it
		// at the index of the last marker.
		markerIndex = -1;
		markerTick = 0;
		exitXs = null;
		exitYs = null;
		spawnCooldown = 0;
		actorX = null;
		actorY = null;
		actorState = null;
		actorDir = null;
		stunned = null;
		alerted = null;
		burning = null;
		burnTicks = null;
		burnStacks = null;
		blockRects = null;
		hazardRects = null;
		enemyXs = null;
		enemyYs = null;
		enemyKinds = null;
		enemySprites = null;
		enemyAux = null;
		enemyActive = null;
		fallStartY = 0;
		actorTimer = null;
		actorCounter = null;
		selectedIcon = null;
		iconNormal = null;
		// emptyIcon and cursorSprite are created by init, not by loadLevel, so after reset init
		// has to run again before drawHud or render can use them.
		emptyIcon = null;
		slotGlyphs = null;
		slotBadges = null;
		cursorSprite = null;
		markerSprite = null;
		exitIcon = null;
		System.gc();
		scrollingMap = false;
		enemyXs = null;
		enemyYs = null;
		anchorImage = null;
		ballImage = null;
		enemyActive = null;
		pinIcon = null;
		crateIcon = null;
		// Only when a level has allocated figure sprites is the id list built at the end of
		// loadResources passed to AnimatedSprite.retainSprites, before the array reference is
		// dropped.
		if (actorSprites != null)
			AnimatedSprite.retainSprites(retainIds);
		actorSprites = null;
		platformImage = null;
		pauseBanner = null;
		anchorImage = null;
		titleImage = null;
		resumeBanner = null;
		dialogX = null;
		dialogY = null;
		dialogTextIds = null;
		dialogBoxX = null;
		dialogBoxY = null;
		arrowX = null;
		arrowY = null;
		conditionCodes = null;
		pixels = null;
		dialogOpen = false;
		dialogReady = false;
		dialogIndex = 0;
		targetIndex = 0;
		selectedSlot = 0;
		scrollVelX = 0;
		scrollVelY = 0;
		timeoutTicks = 0;
		cameraY = 0;
		cameraX = 0;
		actorCount = 0;
		helpOpen = false;
		stageFailed = false;
		exitRequested = false;
		actorCount = 0;
		spawnedCount = 0;
		savedCount = 0;
		killedCount = 0;
		timeoutTicks = 0;
		exitCount = 0;
		ResourceReader.cache.clear();
		System.gc();
	}
	
	/**
	 * Equivalent to reset followed by GameConfig.runGarbageCollection.
	 */
	public static void restart()
	{
		reset();
		GameConfig.runGarbageCollection();
	}
	
	/**
	 * Steps through the start-of-level states. 100 refreshes the soft-key labels and moves
	 * MainGame to 101. 101 prepares the tutorial dialogs, then both MainGame and this class enter
	 * 102. 102, the playing state, can open the level summary box. After that, updateState and
	 * render handle only 102.
	 */
	public static void handleState(int id)
	{
		switch (id)
		{
		case 100:
			KeyInput.updateLabels(1);
			ScrollMenu.ready = false;
			MainGame.setState(101);
			return;
			
		case 101:
			// Before one mission's dialog tables are loaded, all four groups are unloaded, so at
			// most one set stays resident. missionIndex 0 to 3 selects the group; any other value
			// leaves the dialog arrays as they were before openDialog is called.
			if (tutorialMode)
			{
				TableLoader.unloadTables(445);
				TableLoader.unloadTables(417);
				TableLoader.unloadTables(723);
				TableLoader.unloadTables(410);
				switch (missionIndex)
				{
				case 0:
					try
					{
						TableLoader.loadTables(445);
					}
					catch (Exception e)
					{
					}
					// Each dialog field becomes a reference into the loaded tables, indexed by
					// dialog number: text id, condition code, arrow end point, box position and
					// trigger rectangle.
					dialogTextIds = TableLoader.table445a;
					conditionCodes = TableLoader.table445j;
					arrowX = TableLoader.table445h;
					arrowY = TableLoader.table445i;
					dialogBoxX = TableLoader.table445b;
					dialogBoxY = TableLoader.table445c;
					dialogX = TableLoader.table445d;
					dialogY = TableLoader.table445e;
					dialogW = TableLoader.table445f;
					dialogH = TableLoader.table445g;
					// One flag per dialog entry: true means that entry's arrow end is in map
					// coordinates and render subtracts the camera; false means it is already a
					// screen position. Mission 0 has six entries, and only its third arrow follows
					// the camera.
					dialogArrowFlags = new boolean[] { false, false, true, false, false, false };
					dialogReady = true;
					break;

				case 1:
					try
					{
						TableLoader.loadTables(417);
					}
					catch (Exception e)
					{
					}
					dialogTextIds = TableLoader.table417a;
					conditionCodes = TableLoader.table417j;
					arrowX = TableLoader.table417h;
					arrowY = TableLoader.table417i;
					dialogBoxX = TableLoader.table417b;
					dialogBoxY = TableLoader.table417c;
					dialogX = TableLoader.table417d;
					dialogY = TableLoader.table417e;
					dialogW = TableLoader.table417f;
					dialogH = TableLoader.table417g;
					dialogArrowFlags = new boolean[] { true, false, false };
					dialogReady = true;
					break;

				case 2:
					try
					{
						TableLoader.loadTables(723);
					}
					catch (Exception e)
					{
					}
					dialogTextIds = TableLoader.table723a;
					conditionCodes = TableLoader.table723j;
					arrowX = TableLoader.table723h;
					arrowY = TableLoader.table723i;
					dialogBoxX = TableLoader.table723b;
					dialogBoxY = TableLoader.table723c;
					dialogX = TableLoader.table723d;
					dialogY = TableLoader.table723e;
					dialogW = TableLoader.table723f;
					dialogH = TableLoader.table723g;
					dialogArrowFlags = new boolean[] { false, false, false };
					dialogReady = true;
					break;

				case 3:
					try
					{
						TableLoader.loadTables(410);
					}
					catch (Exception e)
					{
					}
					dialogTextIds = TableLoader.table410a;
					conditionCodes = TableLoader.table410j;
					arrowX = TableLoader.table410h;
					arrowY = TableLoader.table410i;
					dialogBoxX = TableLoader.table410b;
					dialogBoxY = TableLoader.table410c;
					dialogX = TableLoader.table410d;
					dialogY = TableLoader.table410e;
					dialogW = TableLoader.table410f;
					dialogH = TableLoader.table410g;
					dialogArrowFlags = new boolean[] { false };
					dialogReady = true;
					break;
					
				default:
					break;
				}
				// Opens the first dialog at once; openDialog advances dialogIndex to 1, which
				// runFrame and render read as the current entry plus one.
				openDialog();
			}
			state = 102;
			MainGame.setState(102);
			return;
			
		case 102:
			// The summary box appears only when the caller has already set menuOpen. It lists the
			// level number and actorSlots, the number of figures the level spawns.
			if (menuOpen && !tutorialMode)
			{
				ScrollMenu.ready = true;
				ScrollMenu.setText(new StringBuffer().append(ResourceReader.readString(570360373)).append(" ").append(levelNumber).append("\n").append(ResourceReader.readString(570360333)).append(" ").append(actorSlots).append("\n").append(ResourceReader.readString(570360467)).toString(), null);
				// The box sits 55 pixels below the screen centre and is 50 pixels narrower than
				// the screen; 176 is passed straight through to ScrollMenu.setLayout.
				ScrollMenu.setLayout(GameConfig.halfScreenWidth, GameConfig.halfScreenHeight + 55, GameConfig.screenWidth - 50, GameConfig.halfScreenHeight, 176);
				ScrollMenu.boxed = true;
				ScrollMenu.visible = true;
			}
			state = 102;
			break;
			
		default:
			break;
		}
	}
    
	/**
	 * Builds a playable level from entry index of MainGame's two id tables. The descriptor must
	 * load first, because it sets actorSlots, mapWidth, mapHeight, levelType and pixels, which the
	 * layout pass blits into and tests against. Only then are the per-figure arrays allocated,
	 * each actorSlots long, which caps how many figures spawnActors can create.
	 */
	public static void loadLevel(int index)
	{
		ResourceReader.noCache = true;
		loadStage(MainGame.menuItems[index], true);
		loadStage(MainGame.menuAux[index], false);
		ResourceReader.noCache = false;
		GameConfig.runGarbageCollection();
		
		actorX = new int[actorSlots];
		actorY = new int[actorSlots];
		actorState = new int[actorSlots];
		actorDir = new int[actorSlots];
		stunned = new boolean[actorSlots];
		alerted = new boolean[actorSlots];
		burning = new boolean[actorSlots];
		burnTicks = new short[actorSlots];
		burnStacks = new short[actorSlots];
		actorSprites = new AnimatedSprite[actorSlots];
		actorTimer = new int[actorSlots];
		actorCounter = new int[actorSlots];
		
		try
		{
			// Slot 0 gets a sprite immediately; spawnActors replaces it with a fresh one when the
			// first figure actually spawns.
			actorSprites[0] = new AnimatedSprite(587268822, 570491224, 0, TableLoader.table493g);
		}
		catch (Exception e)
		{
		}
		GameConfig.runGarbageCollection();
	}
	
	/**
	 * Runs one tick of the playing state. It returns 0 to stay, 32 when the player leaves the
	 * level, or whatever runFrame returns (42 ends the stage, otherwise state). The id argument is
	 * never read; the switch uses the field state.
	 */
	public static int updateState(int id)
	{
		int result = 0;
		switch (state)
		{
		case 102:
		{
			// The two soft keys can also come from touch: a 15x16 box in the bottom-left corner
			// counts as the right key, and one in the bottom-right corner counts as the left key.
			boolean startLeft = KeyInput.isHeld(2097152);
			boolean startRight = KeyInput.isHeld(4194304);
			
			if (isInside(ScrollState.scrollX, ScrollState.scrollY, 0, GameConfig.screenHeight - 16, 15, 16))
			{
				startRight = true;
			}
			else if (isInside(ScrollState.scrollX, ScrollState.scrollY, GameConfig.screenWidth - 15, GameConfig.screenHeight - 16, 15, 16))
			{
				startLeft = true;
			}
			
			// The right key closes the topmost open layer, in this order: help, the summary menu,
			// a tutorial dialog. With nothing open, it toggles free map scrolling.
			if (startRight)
			{
				if (helpOpen)
				{
					helpOpen = false;
					KeyInput.updateLabels(24);
				}
				else if (menuOpen)
				{
					dialogOpen = false;
					ScrollMenu.visible = false;
					ScrollMenu.ready = false;
					KeyInput.updateLabels(24);
					menuOpen = false;
				}
				else if (tutorialMode && dialogOpen)
				{
					KeyInput.updateLabels(24);
					dialogOpen = false;
					ScrollMenu.visible = false;
					ScrollMenu.ready = false;
				}
				else if (!scrollingMap)
				{
					scrollingMap = true;
					followTarget = false;
					KeyInput.updateLabels(72);
				}
				else if (scrollingMap)
				{
					scrollingMap = false;
					KeyInput.updateLabels(24);
					// On leaving scroll mode in demo mode, the living figure nearest the cursor
					// centre becomes the target. The search starts from a bound of 100000, so a
					// figure whose distance value is not below that is never chosen, and index 0
					// is the fallback.
					if (demoMode)
					{
						int shortest = 0;
						int dist = 100000;
						for (int j = 0; j < actorCount; j++)
						{
							int candidate;
							if (actorState[j] != 23 && (candidate = distanceSquared(actorX[j] + pointerOffsetX - cameraX, actorY[j] - pointerOffsetY - cameraY, viewX + 9, viewY + 9)) < dist)
							{
								shortest = j;
								dist = candidate;
							}
						}
						targetIndex = (byte) shortest;
					}
				}
			}
			// The left key quits only when no dialog or menu is showing, so a key meant to close a
			// dialog cannot end the level.
			if (startLeft && !dialogOpen && !menuOpen)
			{
				SoundManager.stopClip();
				exitRequested = true;
			}
			
			// To leave, MainGame briefly pretends to be in state 102 so that pushState pushes
			// that state, then its real state is put back. The return value 32 tells the caller
			// the level ended.
			if (exitRequested)
			{
				int previousState = MainGame.screenState;
				MainGame.screenState = 102;
				MainGame.pushState();
				MainGame.screenState = previousState;
				ScrollMenu.font = MainGame.font;
				ScrollMenu.boxed = false;
				result = 32;
				break;
			}
			
			if (!menuOpen)
			{
				// pointX and pointY are the cursor hot spot in screen coordinates, one pixel up
				// and left of the centre of the 18-pixel cursor; setPointer at (100, 50) gives
				// viewX 91 and pointX 99.
				pointX = viewX + 9 - 1;
				pointY = viewY + 9 - 1;
				// With help open, two simulation frames run per call, so the level plays at double
				// speed; only the second result is kept.
				result = runFrame();
				if (helpOpen)
					result = runFrame();
				handleInput();
				
				// The scroll velocities are 16.16 fixed point, and the shift keeps whole pixels.
				// Two presses of 0x40000 give 0x80000, which moves the cursor 8 pixels per tick.
				viewX += scrollVelX >> 16;
				viewY += scrollVelY >> 16;
				
				// This parses as (demoMode && !scrollingMap) || followTarget: the camera tracks
				// the target figure either in demo mode or after the player has locked onto one.
				if (demoMode && !scrollingMap || followTarget)
				{
					if (!scrollingMap)
					{
						// The camera centres the target horizontally and is clamped to 0..mapWidth
						// - screenWidth. With a 240-wide screen, a 600-wide map and the figure at
						// x 500, 500 + 120 exceeds 600, so cameraX becomes 360.
						if (actorX[targetIndex] - (GameConfig.screenWidth >> 1) <= 0)
							cameraX = 0;
						else if (actorX[targetIndex] + (GameConfig.screenWidth >> 1) > mapWidth)
							cameraX = mapWidth - GameConfig.screenWidth;
						else
							cameraX = actorX[targetIndex] - (GameConfig.screenWidth >> 1);
						// Vertical tracking uses the playfield height above the HUD and the
						// figure's top edge, actorY - 17; figures are 17 pixels tall, with actorY
						// at their feet.
						if (actorY[targetIndex] - 17 - ((GameConfig.screenHeight - hudHeight) >> 1) <= 0)
							cameraY = 0;
						else if (actorY[targetIndex] - 17 + ((GameConfig.screenHeight - hudHeight) >> 1) > mapHeight)
							cameraY = mapHeight - (GameConfig.screenHeight - hudHeight);
						else
							cameraY = actorY[targetIndex] - 17 - ((GameConfig.screenHeight - hudHeight) >> 1) - 1;
						// When the map is narrower than the screen, clampView sets cameraX to
						// -marginX, so adding marginX is the same as subtracting cameraX.
						if (GameConfig.screenWidth > mapWidth)
							viewX = actorX[targetIndex] + marginX;
						else
							viewX = actorX[targetIndex] - cameraX;
						if (GameConfig.screenHeight - hudHeight > mapHeight)
							viewY = actorY[targetIndex] + marginY - 19;
						else
							viewY = actorY[targetIndex] - cameraY - 19;
					}
					// A press plays the cursor animation once. Here it stops on frame 6, the
					// locked-on look; in free mode below, it rewinds to frame 0.
					if (pointerPressed)
					{
						cursorSprite.nextFrame();
						if (cursorSprite.getFrame() == 6)
						{
							cursorSprite.setFrame(6);
							pointerPressed = false;
						}
					}
					// collided ends true only if some figure's 12x17 box, which isInside treats as
					// inclusive, contains the cursor hot spot; each miss before a hit resets it to
					// false.
					for (int i = 0; i < actorCount; i++)
					{
						if (isInside(pointX - cameraX, pointY - cameraY, actorX[i] - cameraX, actorY[i] - cameraY - 17, 12, 17))
						{
							collided = true;
							break;
						}
						collided = false;
					}
				}
				else
				{
					if (pointerPressed)
					{
						cursorSprite.nextFrame();
						if (cursorSprite.getFrame() == 6)
						{
							cursorSprite.setFrame(0);
							pointerPressed = false;
						}
					}
					collided = false;
					for (int j = 0; j < actorCount; j++)
					{
						if (actorState[j] != 23 && isInside(pointX, pointY, actorX[j] - cameraX, actorY[j] - cameraY - 17, 12, 17))
						{
							collided = true;
							break;
						}
					}

					// Free cursor velocity loses 90304 (about 1.38 pixels in 16.16) per tick in
					// either direction; handleInput also zeroes it whenever no direction key is
					// pressed.
					if (scrollVelX > 0)
						scrollVelX -= 90304;
					else if (scrollVelX < 0)
						scrollVelX += 90304;
					if (scrollVelY > 0)
						scrollVelY -= 90304;
					else if (scrollVelY < 0)
						scrollVelY += 90304;
					// The cursor has hit the left edge. With no velocity, a physical pointer in
					// the left half (ScrollState.clipX) drags the camera 4 pixels per tick until it
					// reaches 0; otherwise the cursor is pinned at 0. With velocity, the camera
					// absorbs the movement instead of the cursor.
					if (viewX < 0)
					{
						if (Math.abs(scrollVelX >> 16) == 0)
						{
							if (cameraX - 4 > 0 && ScrollState.clipX != -1 && ScrollState.clipX < GameConfig.screenWidth >> 1)
								cameraX -= 4;
							else if (ScrollState.clipX != -1 && ScrollState.clipX < GameConfig.screenWidth >> 1)
								cameraX = 0;
							else
								viewX = 0;
						}
						else
						{
							if (cameraX - Math.abs(scrollVelX >> 16) > 0)
								cameraX -= Math.abs(scrollVelX >> 16);
							else
								cameraX = 0;
							viewX = 0;
						}
					}
					else if (viewX + 18 > GameConfig.screenWidth)
					{
						// The cursor is 18 pixels wide, so it meets the right edge once viewX + 18
						// passes the screen width. The camera can then advance until its right
						// edge reaches mapWidth.
						if (Math.abs(scrollVelX >> 16) == 0)
						{
							if (cameraX + GameConfig.screenWidth + 4 < mapWidth && ScrollState.clipX > GameConfig.screenWidth >> 1)
								cameraX += 4;
							else if (ScrollState.clipX > GameConfig.screenWidth >> 1)
								cameraX = mapWidth - GameConfig.screenWidth;
							else
								viewX = GameConfig.screenWidth - 18;
						}
						else
						{
							if (cameraX + GameConfig.screenWidth + (scrollVelX >> 16) < mapWidth)
								cameraX += scrollVelX >> 16;
							else
								cameraX = mapWidth - GameConfig.screenWidth;
							viewX = GameConfig.screenWidth - 18;
						}
					}
					if (viewY < 0)
					{
						if (Math.abs(scrollVelY >> 16) == 0)
						{
							if (cameraY - 4 > 0 && ScrollState.clipY != -1 && ScrollState.clipY < GameConfig.screenHeight >> 1)
								cameraY -= 4;
							else if (ScrollState.clipX != -1 && ScrollState.clipY < GameConfig.screenHeight >> 1)
								cameraY = 0;
							else
								viewY = 0;
						}
						else
						{
							if (cameraY - Math.abs(scrollVelY >> 16) > 0)
								cameraY -= Math.abs(scrollVelY >> 16);
							else
								cameraY = 0;
							viewY = 0;
						}
					}
					// The bottom edge is reached when the cursor centre touches the HUD icon row;
					// the camera then scrolls down until the playfield bottom meets mapHeight.
					if (viewY + 9 >= GameConfig.screenHeight - KeyInput.iconSheet.getHeight())
					{
						if (Math.abs(scrollVelY >> 16) == 0 && ScrollState.clipY > GameConfig.screenHeight >> 1)
						{
							if (cameraY + 4 + (GameConfig.screenHeight - hudHeight) < mapHeight)
								cameraY += 4;
							else
								cameraY = mapHeight - (GameConfig.screenHeight - hudHeight);
						}
						else
						{
							if (cameraY + (scrollVelY >> 16) + (GameConfig.screenHeight - hudHeight) < mapHeight && scrollVelY >> 16 > 0)
								cameraY += scrollVelY >> 16;
							else if (scrollVelY >> 16 > 0)
								cameraY = mapHeight - (GameConfig.screenHeight - hudHeight);
							viewY = GameConfig.screenHeight - 18;
						}
					}
				}
				// The camera changes above become final only after clampView recomputes the
				// margins, cameraOffset and the vertical lower bound.
				clampView();
				break;
			}
			if (menuOpen)
				handleInput();
			break;
		}
		default:
			break;
		}
		return result;
	}
	
	/**
	 * Creates figures and drives the failure sequence; it never touches scenery. It returns 102 to
	 * keep playing, or 42 once a failed stage has finished. A figure appears once spawnTicks has
	 * counted to 60, so one spawns every 61 calls until actorSlots figures have appeared.
	 */
	private static int spawnActors()
	{
		if (spawnedCount < actorSlots && !stageFailed)
		{
			if (spawnTicks >= 60)
			{
				// markerTick cycles through the spawn markers. With two markers, markerIndex is 1,
				// so markerTick runs 0, 1, then 2, which exceeds 1 and wraps to 0.
				if (markerTick > markerIndex)
					markerTick = 0;
				if (markerSprite == null)
					actorX[actorCount] = markerXs[markerTick] + (((Glyph) null).getWidth() >> 1) - 6;
				else
					actorX[actorCount] = markerXs[markerTick] + (markerSprite.getWidth() >> 1) - 6;
				// The new figure is centred under the marker (half the marker width minus half the
				// 12-pixel figure width), with its feet 17 pixels below the marker's top. It
				// starts in the falling state 15, facing direction 3, which nudgeActor moves
				// toward increasing x.
				actorY[actorCount] = markerYs[markerTick] + 17;
				actorState[actorCount] = 15;
				actorDir[actorCount] = 3;
				try
				{
					actorSprites[actorCount] = new AnimatedSprite(587268822, 570491224, 0, TableLoader.table493g);
					actorSprites[actorCount].setSequence(5, -1);
				}
				catch (Exception e)
				{
				}
				spawnTicks = 0;
				actorTimer[actorCount] = 0;
				stunned[actorCount] = false;
				alerted[actorCount] = false;
				burning[actorCount] = false;
				burnTicks[actorCount] = 0;
				actorCount++;
				spawnedCount++;
				markerTick++;
			}
			else
			{
				spawnTicks++;
			}
		}
		// After stageFailed, each call sets one more figure burning, skipping figures that are
		// removed (23) or leaving (17), so they ignite one by one. Once every figure is counted in
		// killedCount, 30 more calls pass, then the stage ends and 42 is returned.
		if (stageFailed && scanIndex < actorCount)
		{
			if (actorState[scanIndex] != 23 && actorState[scanIndex] != 17)
			{
				burning[scanIndex] = true;
				burnTicks[scanIndex] = 0;
				burnStacks[scanIndex] = 0;
			}
			scanIndex++;
		}
		else if (stageFailed && actorCount == killedCount && ++timeoutTicks >= 30)
		{
			MainGame.loadMenuImages();
			ScrollMenu.boxed = false;
			ScrollMenu.font = MainGame.font;
			SoundManager.stopClip();
			return 42;
		}
		return state;
	}
	
	/**
	 * Advances the level by one frame unless the player is scrolling the map. The order is:
	 * tutorial dialog gating, spawning, the timer, win or lose checks, figures, scenery,
	 * projectiles and particles. It returns state to continue, or 42 when the stage is over.
	 */
	private static int runFrame()
	{
		if (!scrollingMap)
		{
			if (tutorialMode)
			{
				// Tutorial progression: a pending dialog opens as soon as it is ready, and meeting
				// the shown dialog's condition (its conditionCodes entry) marks the next one ready.
				if (dialogReady && !dialogOpen)
				{
					openDialog();
					KeyInput.updateLabels(1);
				}
				if (dialogIndex > 0)
				{
					// Slots are stored in reverse of their on-screen order, so selectedSlot s
					// refers to element slotCount - 1 - s. Choosing the item whose type equals the
					// code makes the next dialog ready.
					if (slotTypes[slotCount - 1 - selectedSlot] == conditionCodes[dialogIndex - 1])
						dialogReady = true;
					// Code 32 requires a figure to stand inside the dialog's rectangle (dialogX,
					// dialogY, dialogW, dialogH); code -1 advances without any condition.
					if (conditionCodes[dialogIndex - 1] == 32)
					{
						for (int j = 0; j < actorCount; j++)
							if (isInside(actorX[j], actorY[j], dialogX[dialogIndex - 1], dialogY[dialogIndex - 1], dialogW[dialogIndex - 1], dialogH[dialogIndex - 1]))
								dialogReady = true;
					}
				}
				if (conditionCodes[dialogIndex - 1] == -1)
				{
					dialogReady = true;
					KeyInput.updateLabels(1);
				}
				// While a tutorial dialog is showing, the world is frozen.
				if (dialogOpen)
					return state;
			}
			
			// Figures spawn only after the marker animation reaches its last frame. Before that,
			// 11 ticks of spawnCooldown pass, then the marker advances one frame per tick.
			if (markerSprite == null)
			{
				int next;
				if ((next = spawnActors()) != 102)
					return next;
			}
			else if (markerSprite.getFrame() == markerSprite.getFrameCount() - 1)
			{
				int next;
				if ((next = spawnActors()) != 102)
					return next;
			}
			else if (spawnCooldown >= 11)
			{
				markerSprite.nextFrame();
			}
			else
			{
				spawnCooldown++;
			}
			
			// timeLeft drops by one every 14 frames, except in the tutorial, so a value of 100
			// lasts 1400 frames.
			if (++clockTicks >= 14 && timeLeft > 0)
			{
				if (!tutorialMode)
					timeLeft--;
				clockTicks = 0;
			}
			// killedCount counts every transition to state 23, including figures that reached the
			// exit. The stage therefore ends 30 frames after all actorSlots figures are gone, or
			// after the time runs out.
			if ((killedCount >= actorSlots || timeLeft == 0) && ++timeoutTicks >= 30)
			{
				ScrollMenu.boxed = false;
				ScrollMenu.font = MainGame.font;
				SoundManager.stopClip();
				return 42;
			}
			if (actorCount > 0)
			{
				// frameCounter lets sprites advance only on every second frame: when it reaches 2,
				// sprites step, and it is reset after the loop.
				frameCounter++;
				// autoPlay is private and never reassigned, so this branch always runs.
				if (autoPlay)
				{
					actorLoop: for (int actor = 0; actor < actorCount; actor++)
					{
						if (actorState[actor] == 23)
							continue;
						// burnTicks counts frames; every 15 frames adds a stack, and at 5 stacks
						// (75 frames after ignition) the figure goes to state 2. A figure in state
						// 3 first gives back its blocker rectangle, so the map keeps no blocker
						// for a figure that no longer stands there.
						if (burning[actor] && actorState[actor] != 19 && actorState[actor] != 22 && actorState[actor] != 21)
						{
							burnTicks[actor]++;
							if (burnTicks[actor] >= 15)
							{
								burnTicks[actor] = 0;
								burnStacks[actor]++;
							}
							if (burnStacks[actor] >= 5)
							{
								if (actorState[actor] == 3)
									removeBlocker(actor);
								setActorState(2, actor);
								burnTicks[actor] = 0;
								burnStacks[actor] = 0;
								burning[actor] = false;
							}
						}
						if (frameCounter >= 2)
							actorSprites[actor].nextFrame();
						switch (actorState[actor])
						{
						// Climbing up beside a wall, entered from walking when the figure is
						// alerted. Each frame the figure rises 1 pixel, and it drops off
						// (startFall) if its head meets solid ground on the side it climbs.
						case 0:
						{
							actorY[actor]--;
							if (actorDir[actor] == 2)
							{
								if (isSolid(actorX[actor] + 7, actorY[actor] - 17))
								{
									startFall(actor);
									actorDir[actor] = 3;
									continue actorLoop;
								}
							}
							else if (isSolid(actorX[actor] + 12 - 7, actorY[actor] - 17))
							{
								startFall(actor);
								actorDir[actor] = 2;
								continue actorLoop;
							}
							// horizontal step to the next floor pixel, negative when going back
							int baseY = actorY[actor];
							// A positive step moves right and a negative one left, each by at most
							// 7 pixels. A magnitude of 7 ends the climb: if the step points the
							// way the figure faces, it steps over the top and walks (state 14);
							// otherwise it turns round and drops through startFall.
							int step;
							if (actorDir[actor] == 3)
							{
								int edgeX = actorX[actor] + 12;
								int back;
								for (back = 0; back < 7 && isSolid(edgeX - 1 - back, baseY); back++)
									;
								if ((step = -back) == 0)
								{
									for (step = 0; step < 7 && !isSolid(edgeX + 1 + step, baseY); step++)
										;
								}
							}
							else
							{
								int edgeX = actorX[actor];
								for (step = 0; step < 7 && isSolid(edgeX + 1 + step, baseY); step++)
									;
								if (step == 0)
								{
									int back;
									for (back = 0; back < 7 && !isSolid(edgeX - 1 - back, baseY); back++)
										;
									step = -back;
								}
							}
							if (step > 0)
							{
								if (step >= 7)
								{
									if (actorDir[actor] == 3)
									{
										actorX[actor] += step;
										setActorState(14, actor);
										continue actorLoop;
									}
									actorDir[actor] = 3;
									startFall(actor);
									continue actorLoop;
								}
								actorX[actor] += step;
								break;
							}
							if (step <= -7)
							{
								if (actorDir[actor] == 2)
								{
									actorX[actor] -= Math.abs(step);
									setActorState(14, actor);
									continue actorLoop;
								}
								actorDir[actor] = 2;
								startFall(actor);
								continue actorLoop;
							}
							actorX[actor] -= Math.abs(step);
							break;
						}
						
						// Slow fall for stunned figures: 2 pixels per frame, and actorTimer does
						// not advance, so stepUp always treats the landing as short and the figure
						// survives it.
						case 1:
							actorY[actor] += 2;
							stepUp(2, actor);
							break;

						// The figure drops 5 pixels a frame while both feet are over empty space.
						// Five frames before its animation ends, it switches to state 20, unless
						// its state has already become 16.
						case 2:
							if (!isSolid(actorX[actor], actorY[actor]) && !isSolid(actorX[actor] + 12, actorY[actor]))
							{
								actorY[actor] += 5;
								stepUp(5, actor);
								checkTriggers(actor);
							}
							if (actorSprites[actor].getFrame() == actorSprites[actor].getFrameCount() - 5 && actorState[actor] != 16)
								setActorState(20, actor);
							break;
					
						// A standing blocker. When both feet lose support, its blocker rectangle
						// is removed and it starts walking. Two 2-pixel columns at the same
						// offsets applyItem painted are cleared, from head height down to the
						// searched depth.
						case 3:
						{
							if (!isSolid(actorX[actor], actorY[actor] + 1) && !isSolid(actorX[actor] + 12, actorY[actor] + 1))
							{
								removeBlocker(actor);
								setActorState(14, actor);
								int depth = 0;
								int blockX = actorX[actor] + 2;
								int blockY = actorY[actor];
								boolean searching = true;
								// Searches downward from the feet at x + 2 until it reaches an
								// in-map pixel that is not 16711680, counting the rows in depth.
								do
								{
									depth++;
									blockY++;
									if (blockX < mapWidth && blockY < mapHeight && blockY >= 0 && blockX >= 0 && pixels[blockY * mapWidth + blockX] != 16711680)
										searching = false;
								} while (searching);
								fillPixels(actorX[actor] + 2, actorY[actor] - 17, 2, depth + 17 - 1, 0, true, true);
								searching = true;
								depth = 0;
								blockX = actorX[actor] + 12 - 2;
								blockY = actorY[actor];
								do
								{
									depth++;
									blockY++;
									if (blockX < mapWidth && blockY < mapHeight && blockY >= 0 && blockX >= 0 && pixels[blockY * mapWidth + blockX] != 16711680)
										searching = false;
								} while (searching);
								fillPixels(actorX[actor] + 12 - 2, actorY[actor] - 17, 2, depth + 17 - 1, 0, true, true);
							}
							break;
						}

						// Builds steps. On the third-to-last animation frame it paints a 12x2
						// strip of -1, which is nonzero and therefore solid, just above its feet;
						// on the last frame it climbs a rise of up to 2 pixels. The first strip
						// starts 1 pixel in, the third 6 or 7 pixels in, and the others just past
						// the front edge. After 24 steps it pauses in state 18.
						case 4:
						{
							// actorCounter 18 survives setActorState only when the figure leaves
							// state 18, so resuming after a pause moves it 12 pixels forward once;
							// -1 prevents a repeat.
							if (actorCounter[actor] == 18)
							{
								actorCounter[actor] = -1;
								nudgeActor(actor, 12);
							}
							// Building stops and the figure walks when the next step would leave
							// the map sideways, or when its head reaches the top row.
							if (actorDir[actor] == 3)
							{
								if (actorX[actor] + 12 + 12 >= mapWidth)
									setActorState(14, actor);
								if (actorY[actor] - 17 <= 0)
									setActorState(14, actor);
							}
							else
							{
								if (actorX[actor] - 12 <= 0)
									setActorState(14, actor);
								if (actorY[actor] - 17 <= 0)
									setActorState(14, actor);
							}
							// At the start of each cycle, a solid pixel 6 pixels beyond the front,
							// just above the feet, turns the figure round and ends building.
							if (actorSprites[actor].getFrame() == 0)
							{
								if (actorDir[actor] == 3)
								{
									if (isSolid(actorX[actor] + 12 + 6, actorY[actor] - 1))
									{
										actorDir[actor] = 2;
										setActorState(14, actor);
										break;
									}
								}
								else if (isSolid(actorX[actor] - 6, actorY[actor] - 1))
								{
									actorDir[actor] = 3;
									setActorState(14, actor);
									break;
								}
							}
							if (actorSprites[actor].getFrame() == actorSprites[actor].getFrameCount() - 3)
							{
								if (actorTimer[actor] == 0)
								{
									if (actorDir[actor] == 3)
									{
										fillPixels(actorX[actor] + 1, actorY[actor], 12, 2, -1, false, true);
										break;
									}
									fillPixels(actorX[actor] - 1, actorY[actor], 12, 2, -1, false, true);
									break;
								}
								if (actorTimer[actor] == 2)
								{
									if (actorDir[actor] == 3)
										fillPixels(actorX[actor] + 6 + 1, actorY[actor], 12, 2, -1, false, true);
									else
										fillPixels(actorX[actor] - 6, actorY[actor], 12, 2, -1, false, true);
								}
								else if (actorDir[actor] == 3)
									fillPixels(actorX[actor] + 12 + 1, actorY[actor], 12, 2, -1, false, true);
								else
									fillPixels(actorX[actor] - 12 - 1, actorY[actor], 12, 2, -1, false, true);
							}
							if (actorSprites[actor].getFrame() == actorSprites[actor].getFrameCount() - 1)
							{
								if (actorTimer[actor] > 2)
									nudgeActor(actor, 3);
								int value;
								if ((value = probeWall(actor)) > 0 && value < 3)
									actorY[actor] -= Math.abs(value);
								actorTimer[actor]++;
								if (actorTimer[actor] >= 24)
									setActorState(18, actor);
							}
							break;
						}

						// Tunnels horizontally. On the last animation frame the figure moves 1
						// pixel. A blocker 6 pixels ahead at mid height, or in its front two
						// columns, turns it round into walking. Solid ground there clears a 13x17
						// area from its left edge. Open space ends the tunnel.
						case 5:
						{
							if (actorSprites[actor].getFrame() == actorSprites[actor].getFrameCount() - 1)
							{
								boolean blocked = false;
								int value;
								if ((value = probeWall(actor)) < 0 && value <= -7)
									startFall(actor);
								boolean walkOn = true;
								if (actorDir[actor] == 3)
								{
									actorX[actor]++;
									int frontX = actorX[actor] + 12;
									int startX = actorX[actor];
									if (hitsBlocker(actorX[actor] + 12 + 6, actorY[actor] - 8))
									{
										flipDirection(actor);
										setActorState(14, actor);
										continue actorLoop;
									}
									for (int i = 0; i <= 1; i++)
									{
										for (int k = 1; k < 17; k++)
										{
											if (hitsBlocker(frontX + i, actorY[actor] - k))
											{
												flipDirection(actor);
												setActorState(14, actor);
												continue actorLoop;
											}
											if (isSolid(frontX + i, actorY[actor] - k))
											{
												blocked = true;
												break;
											}
										}
									}
									if (blocked)
									{
										fillPixels(startX, actorY[actor] - 17 - 1, 13, 17, 0, true, true);
										walkOn = false;
									}
								}
								else
								{
									actorX[actor]--;
									int frontX = actorX[actor];
									int startX = actorX[actor];
									if (hitsBlocker(actorX[actor] - 6, actorY[actor] - 8))
									{
										flipDirection(actor);
										setActorState(14, actor);
										continue actorLoop;
									}
									for (int i = 0; i <= 1; i++)
									{
										for (int k = 1; k < 17; k++)
										{
											if (hitsBlocker(frontX - i, actorY[actor] - k))
											{
												flipDirection(actor);
												setActorState(14, actor);
												continue actorLoop;
											}
											if (isSolid(frontX - i, actorY[actor] - k))
											{
												blocked = true;
												break;
											}
										}
										if (blocked)
										{
											fillPixels(startX, actorY[actor] - 17 - 1, 13, 17, 0, true, true);
											walkOn = false;
										}
									}
								}
								if (walkOn)
									setActorState(14, actor);
							}
							break;
						}

						// Digs diagonally down. On frame 4 it drops onto ground up to 6 pixels
						// below, or falls if the ground is deeper. It then moves 2 pixels forward
						// and 2 down and erases a platformImage-shaped hole whose bottom row is
						// just above its feet. A blocker in the way makes it walk instead.
						case 6:
						{
							if (actorSprites[actor].getFrame() == 4)
							{
								int value;
								if ((value = probeWall(actor)) < 0)
								{
									if (value <= -7)
										startFall(actor);
									else
										actorY[actor] += Math.abs(value);
								}
								if (actorDir[actor] == 3)
								{
									if (hitsBlocker(actorX[actor] + 12 + 2, actorY[actor] + 2))
									{
										setActorState(14, actor);
									}
									else
									{
										actorX[actor] += 2;
										actorY[actor] += 2;
									}
								}
								else if (hitsBlocker(actorX[actor] - 2, actorY[actor] + 2))
								{
									setActorState(14, actor);
								}
								else
								{
									actorX[actor] -= 2;
									actorY[actor] += 2;
								}
								// platformImage's pixels are read into a fresh buffer each time;
								// blit with erase set clears every map pixel where the image has a
								// nonzero alpha byte.
								int[] buffer = new int[platformImage.getWidth() * platformImage.getHeight()];
								platformImage.image.getRGB(buffer, 0, platformImage.getWidth(), 0, 0, platformImage.getWidth(), platformImage.getHeight());
								blit(pixels, mapWidth, buffer, platformImage.getWidth(), actorX[actor], actorY[actor] - platformImage.getHeight(), true, true, false);
							}
							break;
						}

						// Digs straight down. On the last animation frame, unless a blocker
						// overlaps the 17x3 area at its feet, it clears a 17x20 block reaching 3
						// pixels below its feet and drops into it. Within 3 pixels of the map
						// bottom, the figure is removed instead.
						case 7:
						{
							if (actorSprites[actor].getFrame() == actorSprites[actor].getFrameCount() - 1)
							{
								if (actorY[actor] + 3 < mapHeight)
								{
									int blockX = actorX[actor];
									int blockY = actorY[actor];
									boolean foundBlocker = false;
									if (blockRects != null)
									{
										for (int i = 0; i < blockRects.length; i += 4)
										{
											if (overlaps(blockX, blockY, 17, 3, blockRects[i], blockRects[i + 1], blockRects[i + 2], blockRects[i + 3]))
											{
												foundBlocker = true;
												break;
											}
										}
									}
									if (!foundBlocker)
									{
										fillPixels(actorX[actor], actorY[actor] - 17, 17, 20, 0, true, true);
										int value;
										if ((value = probeWall(actor)) < 0)
										{
											if (value <= -7)
											{
												startFall(actor);
												continue actorLoop;
											}
											actorY[actor] += Math.abs(value);
										}
										break;
									}
									setActorState(14, actor);
									break;
								}
								setActorState(23, actor);
								despawnActor(actor);
								continue actorLoop;
							}
							break;
						}
							
						// Moves only along blocker surfaces. actorDir 2 and 3 walk on top, 4 and 5
						// climb up a wall, 6 and 7 climb down, and 8 and 9 hang from a ceiling;
						// each probeWall result of magnitude 7 rotates the figure onto the next
						// surface. Losing all blocker contact returns it to walking or falling.
						case 8:
						{
							if (actorDir[actor] != 3 && actorDir[actor] != 2)
							{
								if (actorDir[actor] != 5 && actorDir[actor] != 4)
								{
									if (actorDir[actor] != 7 && actorDir[actor] != 6)
									{
										if (actorDir[actor] != 9 && actorDir[actor] != 8)
											break;
										// upside down along a ceiling
										nudgeActor(actor, 1);
										int value;
										if ((value = probeWall(actor)) >= 7)
										{
											if (value >= 7)
											{
												if (actorDir[actor] == 9)
												{
													actorDir[actor] = 6;
													actorSprites[actor].setSequence(2, -1);
													break;
												}
												actorDir[actor] = 7;
												actorSprites[actor].setSequence(3, -1);
												break;
											}
											actorY[actor] -= value;
										}
										else
										{
											if (value <= -7)
											{
												if (actorDir[actor] == 8)
												{
													actorDir[actor] = 5;
													actorSprites[actor].setSequence(7, -1);
													actorY[actor] -= 17;
													break;
												}
												if (!isSolid(actorX[actor] + 12, actorY[actor] - 17))
												{
													actorDir[actor] = 4;
													actorSprites[actor].setSequence(6, -1);
												}
												break;
											}
											actorY[actor] += value;
										}
										if (!hitsBlocker(actorX[actor], actorY[actor] - 17) && !hitsBlocker(actorX[actor] + 12, actorY[actor] - 17))
										{
											if (actorDir[actor] == 9)
												actorDir[actor] = 3;
											else
												actorDir[actor] = 2;
											setActorState(15, actor);
										}
										break;
									}
									// climbing down a wall
									actorY[actor]++;
									int value;
									if ((value = probeWall(actor)) > 0)
									{
										if (value >= 7)
										{
											if (actorDir[actor] == 7)
											{
												actorDir[actor] = 3;
												actorSprites[actor].setSequence(0, -1);
												break;
											}
											if (!isSolid(actorX[actor] + 12, actorY[actor] + 1 - 17))
											{
												actorDir[actor] = 9;
												actorSprites[actor].setSequence(4, -1);
												break;
											}
										}
										else
										{
											actorX[actor] += value;
										}
									}
									else
									{
										if (value <= -7)
										{
											if (actorDir[actor] == 6)
											{
												actorDir[actor] = 2;
												actorSprites[actor].setSequence(1, -1);
												break;
											}
											if (!isSolid(actorX[actor] - Math.abs(value), actorY[actor] + 1 - 17))
											{
												actorDir[actor] = 8;
												actorSprites[actor].setSequence(5, -1);
												actorX[actor] -= 12;
											}
											break;
										}
										actorX[actor] -= Math.abs(value);
									}
									if (actorDir[actor] == 6)
									{
										if (!hitsBlocker(actorX[actor] + 12 + 1, actorY[actor]) && !hitsBlocker(actorX[actor] + 12 + 1, actorY[actor] - 17))
										{
											setActorState(15, actor);
											actorDir[actor] = 2;
										}
										break;
									}
									if (!hitsBlocker(actorX[actor], actorY[actor]) && !hitsBlocker(actorX[actor], actorY[actor] - 17))
									{
										setActorState(15, actor);
										actorDir[actor] = 3;
									}
									break;
								}
								// climbing up a wall
								actorY[actor]--;
								int value;
								if ((value = probeWall(actor)) > 0)
								{
									if (value >= 7)
									{
										if (actorDir[actor] == 5)
										{
											actorDir[actor] = 3;
											actorSprites[actor].setSequence(0, -1);
											break;
										}
										actorDir[actor] = 9;
										actorSprites[actor].setSequence(4, -1);
										break;
									}
									if (!isSolid(actorX[actor] + 12, actorY[actor] - 17))
										actorX[actor] += value;
								}
								else
								{
									if (value <= -7)
									{
										if (actorDir[actor] == 4)
										{
											if (!isSolid(actorX[actor], actorY[actor] - 17))
											{
												actorDir[actor] = 2;
												actorSprites[actor].setSequence(1, -1);
											}
											break;
										}
										actorDir[actor] = 8;
										actorSprites[actor].setSequence(5, -1);
										break;
									}
									actorX[actor] -= Math.abs(value);
								}
								if (actorDir[actor] == 5)
								{
									if (!hitsBlocker(actorX[actor] + 12 + 1, actorY[actor]) && !hitsBlocker(actorX[actor] + 12 + 1, actorY[actor] - 17))
									{
										setActorState(15, actor);
										actorDir[actor] = 2;
									}
									break;
								}
								if (!hitsBlocker(actorX[actor], actorY[actor]) && !hitsBlocker(actorX[actor], actorY[actor] - 17))
								{
									setActorState(15, actor);
									actorDir[actor] = 3;
								}
								break;
							}
							// walking on the floor
							if (!reachedExit(actor))
							{
								checkTriggers(actor);
								nudgeActor(actor, 1);
								for (int j = 0; j < 1; j++)
								{
									int value;
									// On top of a surface, a rise below 7 is stepped up, and a
									// higher wall starts the climb up (5 facing right, 4
									// otherwise). A small drop is stepped down; a drop of 7 or
									// more starts the climb down the far side, shifting 1 pixel to
									// hug the edge.
									if ((value = probeWall(actor)) > 0)
									{
										if (value < 7)
										{
											actorY[actor] -= value;
										}
										else if (actorDir[actor] == 3)
										{
											actorDir[actor] = 5;
											actorSprites[actor].setSequence(7, -1);
										}
										else
										{
											actorDir[actor] = 4;
											actorSprites[actor].setSequence(6, -1);
										}
									}
									else if (value > -7)
									{
										actorY[actor] += Math.abs(value);
									}
									else if (actorDir[actor] == 3)
									{
										actorDir[actor] = 7;
										actorSprites[actor].setSequence(3, -1);
										actorY[actor]++;
										actorX[actor]--;
									}
									else
									{
										actorDir[actor] = 6;
										actorSprites[actor].setSequence(2, -1);
										actorY[actor]++;
										actorX[actor]++;
									}
								}
								// Once neither foot stands on a blocker, the figure returns to
								// ordinary walking.
								if (!hitsBlocker(actorX[actor], actorY[actor] + 1) && !hitsBlocker(actorX[actor] + 12, actorY[actor] + 1))
									setActorState(14, actor);
							}
							break;
						}

						// Throws a projectile. On frame 5 the sprite is pushed past that frame so
						// only one effect spawns, then addEffect starts it at head height on the
						// facing side: type 3 heads right and type 2 left. The effect arrays exist
						// only if the descriptor listed item type 9.
						case 9:
							if (actorSprites[actor].getFrame() == 5)
							{
								actorSprites[actor].nextFrame();
								if (actorDir[actor] == 3)
									addEffect(actorX[actor] + 12 + 4, actorY[actor] - 17, 3);
								else
									addEffect(actorX[actor], actorY[actor] - 17, 2);
							}
							if (actorSprites[actor].getFrame() == actorSprites[actor].getFrameCount() - 1)
								setActorState(14, actor);
							break;

						// A long jump: 6 pixels a frame sideways, with vertical speed in
						// actorTimer as 16.16, starting at -184500 and gaining 12500 each frame.
						// -184500 >> 16 is -3, so the figure rises about 3 pixels at first and
						// starts descending after 15 frames.
						case 10:
						{
							if (actorSprites[actor].getFrame() > 0)
							{
								if (actorTimer[actor] < 0)
									actorSprites[actor].setFrame(1);
								else if (actorSprites[actor].getFrame() != 2)
									actorSprites[actor].setFrame(3);
							}
							if (actorDir[actor] == 2)
							{
								actorX[actor] -= 6;
								actorY[actor] += actorTimer[actor] >> 16;
								actorTimer[actor] += 12500;
								// While the whole box is outside the map, nothing else is checked;
								// the bounds test after the switch removes the figure.
								if (outOfBounds(actorX[actor], actorY[actor] - 17, 12, 17) && outOfBounds(actorX[actor] + 12, actorY[actor] - 17, 12, 17))
									break;
								// Hitting a wall at head height turns the jump into a fall and
								// shifts the figure back out of solid ground by at most 7 pixels.
								// Landing on the floor switches it to walking and raises it until
								// its feet are free.
								if (isSolid(actorX[actor], actorY[actor] - 17))
								{
									setActorState(15, actor);
									for (int i = 0; i < 7 && isSolid(actorX[actor], actorY[actor]); i++)
										actorX[actor]++;
									break;
								}
								if (isSolid(actorX[actor], actorY[actor]))
								{
									setActorState(14, actor);
									do
										actorY[actor]--;
									while (isSolid(actorX[actor] + 12, actorY[actor]));
								}
								break;
							}
							if (actorDir[actor] == 3)
							{
								actorX[actor] += 6;
								actorY[actor] += actorTimer[actor] >> 16;
								actorTimer[actor] += 12500;
								if (outOfBounds(actorX[actor], actorY[actor] - 17, 12, 17) && outOfBounds(actorX[actor] + 12, actorY[actor] - 17, 12, 17))
									break;
								if (isSolid(actorX[actor] + 12, actorY[actor] - 17))
								{
									setActorState(15, actor);
									for (int i = 0; i < 7 && isSolid(actorX[actor], actorY[actor]); i++)
										actorX[actor]--;
									break;
								}
								if (isSolid(actorX[actor], actorY[actor]))
								{
									setActorState(14, actor);
									do
										actorY[actor]--;
									while (isSolid(actorX[actor], actorY[actor]));
								}
							}
							break;
						}

						// Carves a platform-shaped passage. On frames 8 and later it walks 1 pixel
						// a frame. Before that, a blocker within platformImage's width ahead turns
						// it round; a solid pixel there makes it erase two platformImage copies
						// ahead, their bottom rows 4 pixels above its feet. Open space ends the
						// action.
						case 11:
						{
							int[] buffer = new int[platformImage.getWidth() * platformImage.getHeight()];
							platformImage.image.getRGB(buffer, 0, platformImage.getWidth(), 0, 0, platformImage.getWidth(), platformImage.getHeight());
							if (actorSprites[actor].getFrame() >= 8)
							{
								int value;
								if ((value = probeWall(actor)) > 0)
								{
									actorY[actor] -= value;
								}
								else if (value <= -7)
								{
									startFall(actor);
									break;
								}
								nudgeActor(actor, 1);
								break;
							}
							boolean unblocked = true;
							if (actorDir[actor] == 3)
							{
								for (int j = 0; j <= platformImage.getWidth(); j++)
								{
									if (hitsBlocker(actorX[actor] + 12 + j, actorY[actor] - 8))
									{
										unblocked = false;
										flipDirection(actor);
										setActorState(14, actor);
										break;
									}
								}
								if (unblocked)
								{
									boolean wall = false;
									for (int j = 0; j <= platformImage.getWidth(); j++)
									{
										if (isSolid(actorX[actor] + 12 + j, actorY[actor] - 8))
										{
											wall = true;
											break;
										}
									}
									if (wall)
									{
										blit(pixels, mapWidth, buffer, platformImage.getWidth(), actorX[actor] + 1, actorY[actor] - platformImage.getHeight() - 3, true, true, false);
										blit(pixels, mapWidth, buffer, platformImage.getWidth(), actorX[actor] + 12, actorY[actor] - platformImage.getHeight() - 3, true, true, false);
									}
									else
									{
										setActorState(14, actor);
									}
								}
								break;
							}
							for (int j = 0; j <= platformImage.getWidth(); j++)
							{
								if (hitsBlocker(actorX[actor] - j, actorY[actor] - 8))
								{
									unblocked = false;
									flipDirection(actor);
									setActorState(14, actor);
									break;
								}
							}
							if (unblocked)
							{
								boolean wall = false;
								for (int j = 0; j <= platformImage.getWidth(); j++)
								{
									if (isSolid(actorX[actor] - j, actorY[actor] - 8))
									{
										wall = true;
										break;
									}
								}
								if (wall)
								{
									blit(pixels, mapWidth, buffer, platformImage.getWidth(), actorX[actor] - 1, actorY[actor] - platformImage.getHeight() - 3, true, true, false);
									blit(pixels, mapWidth, buffer, platformImage.getWidth(), actorX[actor] - platformImage.getWidth(), actorY[actor] - platformImage.getHeight() - 3, true, true, false);
								}
								else
								{
									setActorState(14, actor);
								}
							}
							break;
						}

						// A high jump. actorTimer starts at 500000 in 16.16 and loses 50000 per
						// frame, so the figure rises 7, then 6 pixels and so on, and falls once
						// the timer reaches 0 after 10 frames. Any solid pixel above the head
						// along the way sets actorTimer to -1, which switches the figure to
						// hanging under the ceiling.
						case 12:
						{
							if (actorTimer[actor] != -1)
							{
								if (actorTimer[actor] <= 0)
								{
									setActorState(15, actor);
									break;
								}
								for (int i = 0; i < actorTimer[actor] >> 16; i++)
								{
									if (isSolid(actorX[actor], actorY[actor] - 17 - i) || isSolid(actorX[actor] + 12, actorY[actor] - 17 - i))
									{
										actorTimer[actor] = -1;
										break;
									}
								}
								if (actorTimer[actor] != -1)
								{
									actorY[actor] -= actorTimer[actor] >> 16;
									actorTimer[actor] -= 50000;
								}
								break;
							}
							// While hanging, the figure moves 1 pixel a frame. It drops, turned
							// away, when it meets a wall, and also drops once 9 or more free rows
							// open above its head.
							if (actorDir[actor] == 3)
							{
								if (isSolid(actorX[actor] + 12 + 1, actorY[actor]))
								{
									actorDir[actor] = 2;
									setActorState(15, actor);
									continue actorLoop;
								}
							}
							else if (isSolid(actorX[actor] - 1, actorY[actor]))
							{
								actorDir[actor] = 3;
								setActorState(15, actor);
								continue actorLoop;
							}
							nudgeActor(actor, 1);
							int value = 0;
							for (int i = 0; i < 10 && !isSolid(actorX[actor], actorY[actor] - 17 - i) && !isSolid(actorX[actor] + 12, actorY[actor] - 17 - i); i++)
								value = i;
							if (value >= 9)
								setActorState(15, actor);
							break;
						}

						// A short hop: 2 pixels sideways per frame with the same 12500 gravity.
						// -425000 >> 16 is -7, so it starts by rising 7 pixels.
						case 13:
							if (actorDir[actor] == 2)
							{
								actorX[actor] -= 2;
								actorY[actor] += actorTimer[actor] >> 16;
								actorTimer[actor] += 12500;
								if (outOfBounds(actorX[actor], actorY[actor] - 17, 12, 17) && outOfBounds(actorX[actor] + 12, actorY[actor] - 17, 12, 17))
									break;
								if (isSolid(actorX[actor], actorY[actor] - 17))
								{
									setActorState(15, actor);
									do
										actorX[actor]++;
									while (isSolid(actorX[actor], actorY[actor]));
									break;
								}
								if (isSolid(actorX[actor], actorY[actor]))
								{
									setActorState(14, actor);
									do
										actorY[actor]--;
									while (isSolid(actorX[actor], actorY[actor]));
								}
								break;
							}
							if (actorDir[actor] == 3)
							{
								actorX[actor] += 2;
								actorY[actor] += actorTimer[actor] >> 16;
								actorTimer[actor] += 12500;
								if (outOfBounds(actorX[actor], actorY[actor] - 17, 12, 17) && outOfBounds(actorX[actor] + 12, actorY[actor] - 17, 12, 17))
									break;
								if (isSolid(actorX[actor] + 12, actorY[actor] - 17))
								{
									setActorState(15, actor);
									do
										actorX[actor]--;
									while (isSolid(actorX[actor] + 12, actorY[actor]));
									break;
								}
								if (isSolid(actorX[actor], actorY[actor]))
								{
									setActorState(14, actor);
									do
										actorY[actor]--;
									while (isSolid(actorX[actor], actorY[actor]));
								}
							}
							break;

						// Ordinary walking. Reaching an exit point is handled by reachedExit,
						// which skips the rest; standing inside a hazard rectangle kills the
						// figure (state 19).
						case 14:
						{
							if (!reachedExit(actor))
							{
								if (hazardRects != null)
								{
									for (int j = 0; j < hazardRects.length; j += 4)
									{
										if (isInside(actorX[actor], actorY[actor], hazardRects[j], hazardRects[j + 1], hazardRects[j + 2], hazardRects[j + 3]))
										{
											setActorState(19, actor);
											continue actorLoop;
										}
									}
								}
								checkTriggers(actor);
								for (int j = 0; j < 1; j++)
								{
									int value;
									// probeWall returns the rise ahead as a positive number and
									// the drop below as a negative one; a magnitude of 7 means a
									// wall or cliff, and smaller values are stepped over.
									if ((value = probeWall(actor)) > 0)
									{
										if (value < 7)
										{
											actorY[actor] -= value;
										}
										else
										{
											// An alerted figure climbs the wall (state 0), unless
											// it overlaps a blocker figure (state 3), in which
											// case it turns round like any other figure.
											if (alerted[actor])
											{
												boolean blocked = false;
												for (int i = 0; i < actorCount; i++)
												{
													if (overlaps(actorX[actor], actorY[actor] - 17, 12, 17, actorX[i], actorY[i] - 17, 12, 17) && actorState[i] == 3)
													{
														blocked = true;
														flipDirection(actor);
														break;
													}
												}
												if (!blocked)
													setActorState(0, actor);
												continue actorLoop;
											}
											flipDirection(actor);
										}
									}
									else
									{
										if (value <= -7)
										{
											startFall(actor);
											continue actorLoop;
										}
										actorY[actor] += Math.abs(value);
									}
									nudgeActor(actor, 1);
								}
							}
							break;
						}

						// Free fall of 5 pixels a frame. actorTimer counts the distance so stepUp
						// can decide on landing whether the fall was survivable. A stunned figure
						// switches to the slow fall on its first frame.
						case 15:
							actorY[actor] += 5;
							actorTimer[actor] += 5;
							stepUp(5, actor);
							checkTriggers(actor);
							if (stunned[actor])
								setActorState(1, actor);
							break;

						// Death animations; when one ends, the figure is removed, and
						// setActorState counts it in killedCount.
						case 16:
						case 19:
						case 21:
							if (actorSprites[actor].getFrame() == actorSprites[actor].getFrameCount() - 1)
							{
								setActorState(23, actor);
								despawnActor(actor);
							}
							break;

						// Reaching the exit: when the animation ends, the figure counts as saved
						// and is removed, which also adds to killedCount.
						case 17:
							if (actorSprites[actor].getFrame() == actorSprites[actor].getFrameCount() - 1)
							{
								setActorState(23, actor);
								savedCount++;
								despawnActor(actor);
							}
							break;

						case 18:
							if (actorSprites[actor].getFrame() == actorSprites[actor].getFrameCount() - 1)
								setActorState(14, actor);
							break;

						// Explodes: erases an anchorImage-shaped crater centred on the figure's
						// middle (x + 6, y - 8), throws 20 particles alternately toward larger and
						// smaller x, vibrates, and removes the figure.
						case 20:
						{
							int[] buffer = new int[anchorImage.getWidth() * anchorImage.getHeight()];
							anchorImage.image.getRGB(buffer, 0, anchorImage.getWidth(), 0, 0, anchorImage.getWidth(), anchorImage.getHeight());
							blit(pixels, mapWidth, buffer, anchorImage.getWidth(), actorX[actor] + (6 - (anchorImage.getWidth() >> 1)), actorY[actor] - (8 + (anchorImage.getHeight() >> 1)), true, true, false);
							setActorState(23, actor);
							int baseX = actorX[actor];
							int baseY = actorY[actor];
							for (int j = 0; j < 20; j++)
							{
								int pick;
								// randomUpTo(n + 1) returns 0..n + 1, so two of its n + 2 outcomes
								// fall outside the palette and take the level type's default
								// colour.
								int color = (pick = randomUpTo(Palette.colorPalette.length + 1)) < Palette.colorPalette.length ? Palette.colorPalette[pick]
										: levelType == 0 ? 9062171 : levelType == 1 ? 4223072 : 7627799;
								if (j % 2 == 0)
									spawnParticle(baseX + 6, baseY - 8, randomUpTo(325000), randomUpTo(700000), color);
								else
									spawnParticle(baseX + 6, baseY - 8, -randomUpTo(325000), randomUpTo(700000), color);
							}
							despawnActor(actor);
							SoundManager.vibrate(200);
							break;
						}

						// A scripted launch triggered by level type 2's kind 5 scenery. For six
						// frames the figure moves by jumpDx and up by jumpDy from the tables
						// loadStage set, then continues as a ballistic fall.
						case 30:
							if (actorTimer[actor] < 6)
							{
								actorX[actor] += jumpDx[actorTimer[actor]];
								actorY[actor] -= jumpDy[actorTimer[actor]];
								actorTimer[actor]++;
								break;
							}
							setActorState(31, actor);
							break;

						// Falls forward 4 pixels per frame; the 16.16 vertical speed starts at
						// -200000, whose first shift gives -4, and gains 12500 per frame. On
						// landing, a drop of 65 or more below fallStartY kills the figure (state
						// 16). Otherwise it walks, is lifted out of the floor by up to 9 pixels,
						// and is stepped back up to 3 pixels, turning to direction 2 if it had to
						// move back.
						case 31:
						{
							actorX[actor] += 4;
							actorY[actor] += actorTimer[actor] >> 16;
							actorTimer[actor] += 12500;
							if (isSolid(actorX[actor] + 12, actorY[actor]))
							{
								if (actorY[actor] - fallStartY >= 65)
									setActorState(16, actor);
								else
									setActorState(14, actor);
								int value = 0;
								for (int j = 0; j < 10; j++)
								{
									if (!isSolid(actorX[actor] + 12, actorY[actor] - j))
									{
										value = j;
										break;
									}
								}
								actorY[actor] -= value;
								int back = 0;
								int j = 0;
								while (j < 4)
								{
									if (isSolid(actorX[actor] + 12 - j, actorY[actor]))
									{
										j++;
										continue;
									}
									back = j;
									if (j > 0)
										actorDir[actor] = 2;
									break;
								}
								actorX[actor] -= back;
							}
							break;
						}

						default:
							break;
						}
						// Applies to every state: a figure whose box leaves the map is removed.
						if (outOfBounds(actorX[actor], actorY[actor], 12, 17))
						{
							setActorState(23, actor);
							despawnActor(actor);
						}
					}
				}
				if (frameCounter >= 2)
					frameCounter = 0;
			}
			// Advances scenery. Kind 6 in level type 1 works as linked pairs: slot records pair
			// even and odd entries, one machine swallows a figure into its partner's slot, and the
			// partner then releases it. The other kinds animate once after a trigger and kill
			// figures on a fixed frame.
			if (enemyXs != null)
			{
				for (int c = 0; c < enemyXs.length; c++)
				{
					if (enemyActive[c])
					{
						if (enemyKinds[c] == 6 && levelType == 1)
						{
							if (!slots[findSlot(c)].active)
							{
								// Entries pair as (0,1), (2,3) and so on: slot 2 pairs with 3, and
								// slot 3 with 2.
								int slot = findSlot(c);
								int partner;
								if ((slot + 1) % 2 == 0)
									partner = slot - 1;
								else
									partner = slot + 1;
								// Only during frames 8 to 10, and only while the partner holds no
								// passenger, a figure at the intake point (15 pixels in from the
								// machine's x, 37 above its base) is taken. It is hidden in state
								// 22, and its index is stored in the partner's slot.
								if (slots[partner].index == -1 && enemySprites[c].getFrame() > 7 && enemySprites[c].getFrame() < 11)
								{
									for (int k = 0; k < actorCount; k++)
									{
										if (actorState[k] != 22 && actorState[k] != 2 && isInside(enemyXs[c] + 16 - 1, enemyYs[c] - 5 - 32, actorX[k], actorY[k] - 17, 12, 17))
										{
											Slot target = slots[partner];
											if (target.index == -1)
												target.index = k;
											setActorState(22, k);
											break;
										}
									}
								}
							}
							else if (enemySprites[c].getFrame() == 6)
							{
								// On frame 6, the machine holding a passenger places it centred on
								// itself, 32 pixels above its base, sets it walking and frees the
								// slot.
								Slot slotRef = slots[findSlot(c)];
								int actorIndex = -1;
								if (slotRef.index != -1)
								{
									actorIndex = slotRef.index;
									slotRef.index = -1;
								}
								actorX[actorIndex] = enemyXs[c] + 16 - 6;
								actorY[actorIndex] = enemyYs[c] - 32;
								setActorState(14, actorIndex);
							}
							if (enemySprites[c].getFrame() == enemySprites[c].getFrameCount() - 1)
							{
								enemyActive[c] = false;
								enemySprites[c].setSequence(0, -1);
								enemySprites[c].setFrame(0);
								slots[findSlot(c)].active = false;
								break;
							}
							enemySprites[c].nextFrame();
						}
						else
						{
							// These kinds act on figures only on sprite frame 4. Kind 5 in level
							// type 0 kills figures touching its 3x3 spot. Kind 3 removes any
							// figure containing the point 13 right of and 61 below its position.
							// Kind 11 removes figures in a 30x5 strip.
							for (int k = 0; k < actorCount; k++)
							{
								if (enemyKinds[c] == 5 && levelType == 0)
								{
									if (enemySprites[c].getFrame() == 4 && overlaps(actorX[k], actorY[k] - 17, 12, 17, enemyXs[c] + 4, enemyYs[c], 3, 3))
										setActorState(21, k);
								}
								else if (enemyKinds[c] == 3)
								{
									if (enemySprites[c].getFrame() == 4 && isInside(enemyXs[c] + 13, enemyYs[c] + 61, actorX[k], actorY[k] - 17, 12, 17))
									{
										setActorState(23, k);
										despawnActor(k);
										enemyAux[c].setFrame(-1);
									}
								}
								else if (enemyKinds[c] == 11 && enemySprites[c].getFrame() == 4
										&& overlaps(actorX[k], actorY[k] - 17, 12, 17, enemyXs[c] - 10, enemyYs[c] + 80, 30, 5))
								{
									setActorState(23, k);
									despawnActor(k);
								}
							}
							if (enemySprites[c].getFrame() == enemySprites[c].getFrameCount() - 1)
							{
								enemyActive[c] = false;
								enemySprites[c].setFrame(0);
								break;
							}
							enemySprites[c].nextFrame();
							// Kind 2's second sprite animates only while the main sprite is
							// between frames 3 and 6, and rewinds afterwards; kind 3's animates
							// from frame 4 through 11.
							if (enemyKinds[c] == 2)
							{
								if (enemySprites[c].getFrame() > 2 && enemySprites[c].getFrame() <= 6)
									enemyAux[c].nextFrame();
								else if (enemySprites[c].getFrame() > 6)
									enemyAux[c].setFrame(0);
							}
							if (enemyKinds[c] == 3 && enemySprites[c].getFrame() >= 4 && enemySprites[c].getFrame() < 12)
								enemyAux[c].nextFrame();
						}
					}
					else if (enemyKinds[c] == 6)
					{
						// An idle machine whose slot has received a passenger starts its release
						// animation; otherwise it loops its idle animation.
						if (slots[findSlot(c)].index != -1)
						{
							enemyActive[c] = true;
							enemySprites[c].setSequence(1, -1);
							slots[findSlot(c)].active = true;
						}
						else if (enemySprites[c].getFrame() < enemySprites[c].getFrameCount() - 1)
						{
							enemySprites[c].nextFrame();
						}
						else
						{
							enemySprites[c].setFrame(0);
						}
					}
				}
			}
			// Projectiles move 800000 in 16.16 (about 12 pixels) sideways per frame, toward
			// smaller x for type 2 and larger x otherwise. Vertical speed starts at the -450000
			// set by addEffect and gains 50000 per frame. Type 1 marks a burst, which is dropped
			// one frame later.
			effectLoop: for (int effect = 0; effect < effectCount; effect++)
			{
				if (outOfBounds(effectX[effect] >> 16, effectY[effect] >> 16, 1, 1))
				{
					removeEffect(effect);
				}
				else if (effectType[effect] == 1)
				{
					removeEffect(effect);
				}
				else
				{
					if (effectType[effect] == 2)
					{
						int length = distanceSquared(effectX[effect] >> 16, effectY[effect] >> 16, (effectX[effect] - 800000) >> 16, (effectY[effect] + effectVy[effect]) >> 16);
						// Every pixel along the step is tested, so a fast projectile cannot pass
						// through a thin wall; the first hit snaps it to that column and bursts
						// it.
						for (int k = 0; k < length; k++)
						{
							if (isSolid((effectX[effect] >> 16) - k, effectY[effect] >> 16))
							{
								effectX[effect] = ((effectX[effect] >> 16) - k) << 16;
								triggerBurst(effect);
								break effectLoop;
							}
						}
						effectX[effect] -= 800000;
						effectY[effect] += effectVy[effect];
					}
					else
					{
						int length = distanceSquared(effectX[effect] >> 16, effectY[effect] >> 16, (effectX[effect] + 800000) >> 16, (effectY[effect] + effectVy[effect]) >> 16);
						for (int k = 0; k < length; k++)
						{
							if (isSolid((effectX[effect] >> 16) + k, effectY[effect] >> 16))
							{
								effectX[effect] = ((effectX[effect] >> 16) + k) << 16;
								triggerBurst(effect);
								break effectLoop;
							}
						}
						effectX[effect] += 800000;
						effectY[effect] += effectVy[effect];
					}
					effectVy[effect] += 50000;
				}
			}

			// Particles use vy positive upward (y decreases by vy). Hitting ground reverses and
			// halves the velocity on that axis, and gravity subtracts 50000 per frame. A particle
			// is freed, with all four fields reset to -1, when |vy| falls below 8000, when it
			// leaves the map, or when it lands on a blocker.
			for (int p = 0; p < 125; p++)
			{
				if (outOfBounds(particleX[p] >> 16, particleY[p] >> 16, 1, 1))
				{
					particleX[p] = -1;
					particleY[p] = -1;
					particleVx[p] = -1;
					particleVy[p] = -1;
				}
				else if (particleVx[p] != -1)
				{
					if (isSolid(particleX[p] >> 16, (particleY[p] - particleVy[p]) >> 16))
					{
						if (hitsBlocker(particleX[p] >> 16, particleY[p] >> 16))
						{
							particleX[p] = -1;
							particleY[p] = -1;
							particleVx[p] = -1;
							particleVy[p] = -1;
							continue;
						}
						if (particleVy[p] < 0)
							particleVy[p] = Math.abs(particleVy[p] >> 1);
						else
							particleVy[p] = -(particleVy[p] >> 1);
					}
					particleY[p] -= particleVy[p];
					if (isSolid((particleX[p] + particleVx[p]) >> 16, particleY[p] >> 16))
					{
						if (particleVx[p] > 0)
							particleVx[p] = -(particleVx[p] >> 1);
						else
							particleVx[p] = Math.abs(particleVx[p] >> 1);
					}
					particleX[p] += particleVx[p];
					particleVy[p] -= 50000;
					if (Math.abs(particleVy[p]) < 8000)
					{
						particleX[p] = -1;
						particleY[p] = -1;
						particleVx[p] = -1;
						particleVy[p] = -1;
					}
				}
			}
		}
		return state;
	}
	
	/**
	 * Returns the index of the slot whose value is enemyIndex, or -1 if no slot belongs to it;
	 * addSprite gives each kind 6 scenery entry its slot.
	 */
	private static int findSlot(int enemyIndex)
	{
		int found = -1;
		for (int i = 0; i < slots.length; i++)
		{
			if (slots[i].value == enemyIndex)
			{
				found = i;
				break;
			}
		}
		return found;
	}
	
	/**
	 * Turns keys into targeting or cursor movement. In demo mode, the eight direction codes pick
	 * the next target in that direction and 16 uses the current item; otherwise the same codes
	 * accelerate the cursor. Codes 1024 and 512 then move the HUD selection with wrap-around, in
	 * either mode.
	 */
	private static void handleInput()
	{
		if (demoMode && !scrollingMap)
		{
			// The mapping follows cycleTarget: 64 to 3 (smaller x), 32 to 2 (larger x), 256 to 0
			// (smaller y), 128 to 1 (larger y), and the four diagonal codes to 4 through 7.
			if (KeyInput.isHeld(64))
				cycleTarget(3);
			else if (KeyInput.isHeld(32))
				cycleTarget(2);
			else if (KeyInput.isHeld(256))
				cycleTarget(0);
			else if (KeyInput.isHeld(128))
				cycleTarget(1);
			else if (KeyInput.isHeld(524288))
				cycleTarget(4);
			else if (KeyInput.isHeld(131072))
				cycleTarget(5);
			else if (KeyInput.isHeld(8192))
				cycleTarget(6);
			else if (KeyInput.isHeld(2048))
				cycleTarget(7);
			if (KeyInput.isHeld(16))
				pressAction();
		}
		else
		{
			if (KeyInput.isPressed(64))
			{
				followTarget = false;
				// Each tick with a direction pressed adds 0x40000 (4 pixels) of velocity, up to
				// ±0x180000 (24 pixels); moving the cursor by hand drops any lock on a figure.
				if (scrollVelX > -0x180000)
					scrollVelX -= 0x40000;
			}
			else if (KeyInput.isPressed(32))
			{
				followTarget = false;
				if (scrollVelX < 0x180000)
					scrollVelX += 0x40000;
			}
			else if (KeyInput.isPressed(256))
			{
				followTarget = false;
				if (scrollVelY > -0x180000)
					scrollVelY -= 0x40000;
			}
			else if (KeyInput.isPressed(128))
			{
				followTarget = false;
				if (scrollVelY < 0x180000)
					scrollVelY += 0x40000;
			}
			else if (KeyInput.isPressed(524288))
			{
				followTarget = false;
				if (scrollVelY > -0x180000)
					scrollVelY -= 0x40000;
				if (scrollVelX > -0x180000)
					scrollVelX -= 0x40000;
			}
			else if (KeyInput.isPressed(131072))
			{
				followTarget = false;
				if (scrollVelY > -0x180000)
					scrollVelY -= 0x40000;
				if (scrollVelX < 0x180000)
					scrollVelX += 0x40000;
			}
			else if (KeyInput.isPressed(8192))
			{
				followTarget = false;
				if (scrollVelY < 0x180000)
					scrollVelY += 0x40000;
				if (scrollVelX > -0x180000)
					scrollVelX -= 0x40000;
			}
			else if (KeyInput.isPressed(2048))
			{
				followTarget = false;
				if (scrollVelX < 0x180000)
					scrollVelX += 0x40000;
				if (scrollVelY < 0x180000)
					scrollVelY += 0x40000;
			}
			else if (KeyInput.isHeld(16))
			{
				pressAction();
			}
			else if (KeyInput.isHeld(0x100000) && !scrollingMap && !scrollingMap)
			{
				// Code 0x100000 locks onto the living figure nearest the cursor and turns on
				// followTarget; with no figures, the method returns before the slot keys are read.
				if (actorCount <= 0)
					return;
				int shortest = 0;
				int dist = 100000;
				for (int i = 0; i < actorCount; i++)
				{
					int candidate;
					if (actorState[i] != 23 && (candidate = distanceSquared(actorX[i] + pointerOffsetX - cameraX, actorY[i] - pointerOffsetY - cameraY, viewX + 9, viewY + 9)) < dist)
					{
						shortest = i;
						dist = candidate;
					}
				}
				targetIndex = (byte) shortest;
				followTarget = true;
			}
			// With no direction pressed, the cursor stops at once instead of drifting.
			if (!KeyInput.isPressed(64) && !KeyInput.isPressed(32) && !KeyInput.isPressed(256) && !KeyInput.isPressed(128) && !KeyInput.isPressed(0x80000) && !KeyInput.isPressed(0x20000) && !KeyInput.isPressed(8192) && !KeyInput.isPressed(2048))
			{
				scrollVelY = 0;
				scrollVelX = 0;
			}
		}
		// With three slots, pressing 1024 at selection 0 wraps to 2, and pressing 512 at 2 wraps
		// to 0.
		if (KeyInput.isHeld(1024))
		{
			if (selectedSlot > 0)
			{
				selectedSlot--;
				return;
			}
			selectedSlot = (byte) (slotCount - 1);
			return;
		}
		if (KeyInput.isHeld(512))
		{
			if (selectedSlot < slotCount - 1)
			{
				selectedSlot++;
				return;
			}
			selectedSlot = 0;
		}
	}
	
	/**
	 * Performs the action key. It first closes a tutorial dialog or the summary menu; closing the
	 * menu consumes the press. In cursor mode, a press over the HUD selects the slot under the
	 * cursor; otherwise the selected item goes to the first figure under the cursor. When
	 * following a target, the item goes straight to that figure. A successful use restarts the
	 * cursor's press animation.
	 */
	public static void pressAction()
	{
		if (tutorialMode && dialogOpen)
		{
			dialogOpen = false;
			ScrollMenu.visible = false;
			ScrollMenu.ready = false;
			KeyInput.updateLabels(24);
		}
		if (menuOpen)
		{
			dialogOpen = false;
			ScrollMenu.visible = false;
			ScrollMenu.ready = false;
			KeyInput.updateLabels(24);
			menuOpen = false;
			return;
		}
		if (!demoMode && !followTarget || scrollingMap)
		{
			if (!demoMode || scrollingMap)
			{
				// The HUD strip is everything below GameConfig.screenHeight - hudHeight; the cursor's
				// test point is 4 pixels inside its top-left corner.
				if (isInside(viewX + 4, viewY + 4, 0, GameConfig.screenHeight - hudHeight, GameConfig.screenWidth, GameConfig.screenHeight))
				{
					// Icons are laid out right to left, so the icon starting at screenWidth - i *
					// width is slot i - 1: with 30-pixel icons on a 240-wide screen, the icon at
					// 210 is slot 0.
					for (int i = 0; i <= slotCount; i++)
					{
						if (isInside(viewX + 4, viewY + 4, GameConfig.screenWidth - i * iconNormal.getWidth(), GameConfig.screenHeight - hudHeight, iconNormal.getWidth(), iconNormal.getHeight()))
						{
							selectedSlot = (byte) (i - 1);
							return;
						}
					}
					return;
				}
				for (int i = 0; i < actorCount; i++)
				{
					// The cursor's 9x9 core must overlap the figure's 12x17 box, and the slot must
					// still hold at least one use; applyItem decides whether the figure can take
					// it.
					if (overlaps(viewX + 4, viewY + 4, 9, 9, actorX[i] - cameraX, actorY[i] - cameraY - 17, 12, 17) && slotCounts[slotCount - 1 - selectedSlot] > 0
							&& applyItem(i))
					{
						cursorSprite.setFrame(0);
						pointerPressed = true;
						return;
					}
				}
			}
		}
		else if (slotCounts[slotCount - 1 - selectedSlot] > 0 && actorCount > 0)
		{
			applyItem(targetIndex);
			cursorSprite.setFrame(0);
			pointerPressed = true;
		}
	}
	
	/**
	 * Moves the target to the nearest living figure strictly in the given direction: 0 smaller y,
	 * 1 larger y, 2 larger x, 3 smaller x, 4 smaller x and y, 5 larger x and smaller y, 6 smaller
	 * x and larger y, 7 larger x and y. Nothing changes if there is at most one figure, or if none
	 * lies that way.
	 */
	private static void cycleTarget(int direction)
	{
		if (actorCount <= 1)
			return;
		int shortest = -1;
		int dist = 100000;
		if (direction == 0)
		{
			for (int i = 0; i < actorCount; i++)
			{
				int candidate;
				if (i != targetIndex && actorState[i] != 23 && actorY[i] < actorY[targetIndex] && (candidate = distanceSquared(actorX[i] + 6 - cameraX, actorY[i] - 8 - cameraY, actorX[targetIndex] + 6 - cameraX, actorY[targetIndex] - 8 - cameraY)) < dist)
				{
					shortest = i;
					dist = candidate;
				}
			}
		}
		else if (direction == 1)
		{
			for (int i = 0; i < actorCount; i++)
			{
				int candidate;
				if (i != targetIndex && actorState[i] != 23 && actorY[i] > actorY[targetIndex] && (candidate = distanceSquared(actorX[i] + 6 - cameraX, actorY[i] - 8 - cameraY, actorX[targetIndex] + 6 - cameraX, actorY[targetIndex] - 8 - cameraY)) < dist)
				{
					shortest = i;
					dist = candidate;
				}
			}
		}
		else if (direction == 2)
		{
			for (int i = 0; i < actorCount; i++)
			{
				int candidate;
				if (i != targetIndex && actorState[i] != 23 && actorX[i] > actorX[targetIndex] && (candidate = distanceSquared(actorX[i] + 6 - cameraX, actorY[i] - 8 - cameraY, actorX[targetIndex] + 6 - cameraX, actorY[targetIndex] - 8 - cameraY)) < dist)
				{
					shortest = i;
					dist = candidate;
				}
			}
		}
		else if (direction == 3)
		{
			for (int i = 0; i < actorCount; i++)
			{
				int candidate;
				if (i != targetIndex && actorState[i] != 23 && actorX[i] < actorX[targetIndex] && (candidate = distanceSquared(actorX[i] + 6 - cameraX, actorY[i] - 8 - cameraY, actorX[targetIndex] + 6 - cameraX, actorY[targetIndex] - 8 - cameraY)) < dist)
				{
					shortest = i;
					dist = candidate;
				}
			}
		}
		else if (direction == 4)
		{
			for (int i = 0; i < actorCount; i++)
			{
				int candidate;
				if (i != targetIndex && actorState[i] != 23 && actorX[i] < actorX[targetIndex] && actorY[i] < actorY[targetIndex] && (candidate = distanceSquared(actorX[i] + 6 - cameraX, actorY[i] - 8 - cameraY, actorX[targetIndex] + 6 - cameraX, actorY[targetIndex] - 8 - cameraY)) < dist)
				{
					shortest = i;
					dist = candidate;
				}
			}
		}
		else if (direction == 5)
		{
			for (int i = 0; i < actorCount; i++)
			{
				int candidate;
				if (i != targetIndex && actorState[i] != 23 && actorX[i] > actorX[targetIndex] && actorY[i] < actorY[targetIndex] && (candidate = distanceSquared(actorX[i] + 6 - cameraX, actorY[i] - 8 - cameraY, actorX[targetIndex] + 6 - cameraX, actorY[targetIndex] - 8 - cameraY)) < dist)
				{
					shortest = i;
					dist = candidate;
				}
			}
		}
		else if (direction == 6)
		{
			for (int i = 0; i < actorCount; i++)
			{
				int candidate;
				if (i != targetIndex && actorState[i] != 23 && actorX[i] < actorX[targetIndex] && actorY[i] > actorY[targetIndex] && (candidate = distanceSquared(actorX[i] + 6 - cameraX, actorY[i] - 8 - cameraY, actorX[targetIndex] + 6 - cameraX, actorY[targetIndex] - 8 - cameraY)) < dist)
				{
					shortest = i;
					dist = candidate;
				}
			}
		}
		else if (direction == 7)
		{
			for (int i = 0; i < actorCount; i++)
			{
				int candidate;
				if (i != targetIndex && actorState[i] != 23 && actorX[i] > actorX[targetIndex] && actorY[i] > actorY[targetIndex] && (candidate = distanceSquared(actorX[i] + 6 - cameraX, actorY[i] - 8 - cameraY, actorX[targetIndex] + 6 - cameraX, actorY[targetIndex] - 8 - cameraY)) < dist)
				{
					shortest = i;
					dist = candidate;
				}
			}
		}
		if (shortest != -1)
			targetIndex = (byte) shortest;
	}
	
	/**
	 * Sums the squared x and y differences and passes the total through
	 * TriangularMath.triangularIndex. Most callers only compare results with each other or with an
	 * initial bound of 100000; the projectile loop uses the result as the number of pixels to
	 * test.
	 */
	private static int distanceSquared(int x0, int y0, int x1, int y1)
	{
		int dx = x0 - x1;
		int dy = y0 - y1;
		return TriangularMath.triangularIndex(dx * dx + dy * dy);
	}
	
	/**
	 * Derives the drawing window from the camera. A map narrower than the screen is centred, with
	 * cameraX set to -marginX. Otherwise cameraOffset is the index in pixels of the top-left
	 * visible pixel: camera (100, 20) on a 600-wide map gives 100 + 20 * 600 = 12100.
	 */
	public static void clampView()
	{
		cameraOffset = 0;
		if (GameConfig.screenWidth > mapWidth)
		{
			cameraX = -(marginX = (GameConfig.screenWidth - mapWidth) >> 1);
			visibleWidth = mapWidth;
		}
		else
		{
			marginX = 0;
			cameraOffset = cameraX;
			visibleWidth = GameConfig.screenWidth;
		}
		if (GameConfig.screenHeight - hudHeight > mapHeight)
		{
			// marginY takes the whole spare height rather than half of it, so a short map sits
			// directly above the HUD, with cameraY at -marginY.
			cameraY = -(marginY = GameConfig.screenHeight - hudHeight - mapHeight);
			visibleHeight = mapHeight;
		}
		else
		{
			marginY = 0;
			visibleHeight = GameConfig.screenHeight - hudHeight;
			if (cameraY < 0)
				cameraY = 0;
			cameraOffset += cameraY * mapWidth;
		}
		if (cameraOffset != cachedOffset)
			cachedOffset = cameraOffset;
	}
	
	/**
	 * Draws the playing state in layers: the map, spawn markers, exit points, background scenery,
	 * figures with burn countdowns, particles, projectiles, foreground scenery, the tutorial
	 * target zone, the HUD, edge arrows and banners, then the tutorial arrow and the cursor. An
	 * exception in the map layers is printed, and drawing continues with the rest.
	 */
	public static void render(Graphics g)
	{
		switch (state)
		{
		case 102:
		{
			try
			{
				g.setColor(0);
				g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight - hudHeight);
				// drawRGB copies visibleWidth x visibleHeight pixels straight out of the collision
				// map, so the map's ints are also its colours; a scanlength of mapWidth steps one
				// map row per screen row.
				g.drawRGB(pixels, cameraOffset, mapWidth, marginX, marginY, visibleWidth, visibleHeight, false);
				if (GameConfig.screenWidth > mapWidth || GameConfig.screenHeight - hudHeight > mapHeight)
				{
					g.setColor(7461179);
					g.drawRect(marginX - 1, marginY - 1, mapWidth + 1, mapHeight);
				}
				// Markers draw at their map positions shifted by the camera; exit points use
				// exitIcon.
				for (int i = 0; i < markerXs.length; i++)
				{
					if (markerSprite == null)
						((Glyph) null).draw(g, markerXs[i] - cameraX, markerYs[i] - cameraY);
					else
						markerSprite.paint(g, markerXs[i] - cameraX, markerYs[i] - cameraY);
				}
				for (int i = 0; i < exitXs.length; i++)
					exitIcon.draw(g, exitXs[i] - cameraX, exitYs[i] - cameraY);

				// Kinds 3, 5 and 11 are drawn behind the figures; drawSprites draws the other
				// kinds in front of them.
				if (enemyXs != null)
				{
					for (int i = 0; i < enemyXs.length; i++)
						if (enemyKinds[i] == 3 || enemyKinds[i] == 5 || enemyKinds[i] == 11)
							enemySprites[i].paint(g, enemyXs[i] - cameraX, enemyYs[i] - cameraY);
				}
				if (enemyAux != null)
				{
					for (int i = 0; i < enemyAux.length; i++)
					{
						if (enemyKinds[i] == 3)
						{
							if (enemySprites[i].getFrame() >= 4 && enemySprites[i].getFrame() <= 12)
								enemyAux[i].paint(g, enemyXs[i] - cameraX, enemyYs[i] - cameraY);
						}
						else if (enemyKinds[i] == 2 && enemySprites[i].getFrame() >= 2 && enemySprites[i].getFrame() <= 6)
						{
							enemyAux[i].paint(g, enemyXs[i] - cameraX, enemyYs[i] - cameraY);
						}
					}
				}
				if (actorCount > 0)
				{
					for (int i = 0; i < actorCount; i++)
					{
						// A figure in state 20 shows anchorImage at the spot where the crater is
						// cut; figures in state 22 (inside a machine) or state 23 are not drawn.
						if (actorState[i] == 20)
							anchorImage.draw(g, actorX[i] + (6 - (anchorImage.getWidth() >> 1)) - cameraX, actorY[i] - (8 + (anchorImage.getHeight() >> 1)) - cameraY);
						else if (actorState[i] != 23 && actorState[i] != 22)
							actorSprites[i].paint(g, actorX[i] - cameraX, actorY[i] - cameraY);
						int shots;
						// A burning figure shows, above its head, how many stacks remain before it
						// blows: 5 minus burnStacks.
						if (burning[i] && (shots = 5 - burnStacks[i]) > 0 && actorState[i] != 22)
						{
							g.setColor(-1);
							ScrollMenu.font.drawString(g, new StringBuffer().append("").append(shots).toString(), actorX[i] + 6 - (g.getFont().charWidth('X') >> 1) - cameraX, actorY[i] - cameraY - 17 - g.getFont().getHeight(), 20);
						}
					}
				}
				drawParticles(g);
				drawProjectiles(g);
				drawSprites(g);
				if (tutorialMode && dialogIndex > 0 && conditionCodes[dialogIndex - 1] == 32)
				{
					g.setColor(3430144);
					g.fillRect(dialogX[dialogIndex - 1] - cameraX, dialogY[dialogIndex - 1] - cameraY, dialogW[dialogIndex - 1], dialogH[dialogIndex - 1]);
					g.setColor(7461179);
					g.drawRect(dialogX[dialogIndex - 1] - cameraX, dialogY[dialogIndex - 1] - cameraY, dialogW[dialogIndex - 1], dialogH[dialogIndex - 1]);
				}
				drawHud(g);
				// Arrows mark which edges have more map beyond the view, drawing the up arrow with
				// transforms 0, 3, 6 and 5 (none, rot180, rot270, rot90) for top, bottom, left and right.
				if (cameraY > 0)
					MainGame.upArrow.draw(g, GameConfig.screenWidth >> 1, 1, 0);
				if (cameraY + GameConfig.screenHeight - hudHeight < mapHeight)
					MainGame.upArrow.draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight - MainGame.upArrow.getHeight() - 1, 3);
				if (cameraX > 0)
					MainGame.upArrow.draw(g, 1, (GameConfig.screenHeight - hudHeight) >> 1, 6);
				if (cameraX + GameConfig.screenWidth < mapWidth)
					MainGame.upArrow.draw(g, GameConfig.screenWidth - MainGame.upArrow.getHeight() - 1, (GameConfig.screenHeight - hudHeight) >> 1, 5);
				if (scrollingMap)
					pauseBanner.draw(g, 0, 10 + titleImage.getHeight() + 1);
				else if (helpOpen)
					resumeBanner.draw(g, 0, 10 + titleImage.getHeight() + 1);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (tutorialMode)
			{
				// The arrow runs from the dialog box centre to the entry's arrow point; an arrowX
				// of -1 means the entry has no arrow.
				if (dialogOpen && arrowX[dialogIndex - 1] != -1)
				{
					g.setColor(7461179);
					if (dialogArrowFlags[dialogIndex - 1])
					{
						g.drawLine(ScrollMenu.posX + (ScrollMenu.width >> 1),
								ScrollMenu.posY + (ScrollMenu.height >> 1),
								arrowX[dialogIndex - 1] - cameraX,
								arrowY[dialogIndex - 1] - cameraY);
					}
					else
					{
						g.drawLine(ScrollMenu.posX + (ScrollMenu.width >> 1),
								ScrollMenu.posY + (ScrollMenu.height >> 1),
								arrowX[dialogIndex - 1],
								arrowY[dialogIndex - 1]);
					}
				}
			}
			// While the summary menu is open outside the tutorial, the cursor is not drawn.
			if (!tutorialMode && menuOpen)
				break;
			if (!demoMode)
			{
				// Frame 6 shows that the cursor is on a figure or locked onto one, frame 0 that it
				// is not; during a press, the animation controls the frame.
				if (collided && !pointerPressed || followTarget)
					cursorSprite.setFrame(6);
				else if (!collided && !pointerPressed)
					cursorSprite.setFrame(0);
			}
			else if (demoMode == demoCursor && (actorCount > 0 || scrollingMap))
			{
				// demoCursor is private and never reassigned, so this branch runs whenever
				// demoMode is true; there, the cursor shows frame 6 unless the map is scrolling
				// freely.
				if (scrollingMap)
				{
					if (collided && !pointerPressed || followTarget)
						cursorSprite.setFrame(6);
					else if (!collided && !pointerPressed)
						cursorSprite.setFrame(0);
				}
				else if (!pointerPressed)
				{
					cursorSprite.setFrame(6);
				}
			}
			cursorSprite.paint(g, viewX, viewY);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Reads one stream into level state; isDescriptor picks the format. Any exception, including
	 * running out of data, is swallowed, so a truncated stream leaves whatever had been read so
	 * far.
	 */
	private static void loadStage(int id, boolean isDescriptor)
	{
		DataInputStream dis = null;
		try
		{
			dis = ResourceReader.openStream(id);
			if (isDescriptor)
			{
				// Descriptor layout: a level number byte, a time short and a level type byte, then
				// a stage parameter byte, a figure count byte and a slot count byte. Each slot
				// follows as an item type byte and a use-count byte, then come the map width and
				// height shorts, one ignored short and the tile records.
				levelNumber = dis.readByte();
				timeLeft = dis.readShort();
				int templateId;
				// The level type selects the exit hit box, relative to each exit point, that
				// reachedExit uses, the tile sheet template and the slot cell images; type 1 and
				// any unknown value share the last branch.
				if ((levelType = dis.readByte()) == 0)
				{
					hitOffsetX = 23;
					hitOffsetY = 35;
					hitWidth = 12;
					hitHeight = 21;
					templateId = 570491491;
					selectedIcon = new Glyph(ImageDecoder.loadBytes(570491255));
					iconNormal = new Glyph(ImageDecoder.loadBytes(570491450));
				}
				else if (levelType == 2)
				{
					hitOffsetX = 24;
					hitOffsetY = 50;
					hitWidth = 8;
					hitHeight = 18;
					templateId = 570491588;
					selectedIcon = new Glyph(ImageDecoder.loadBytes(570491257));
					iconNormal = new Glyph(ImageDecoder.loadBytes(570491467));
				}
				else
				{
					hitOffsetX = 27;
					hitOffsetY = 13;
					hitWidth = 9;
					hitHeight = 20;
					templateId = 570491412;
					selectedIcon = new Glyph(ImageDecoder.loadBytes(570491514));
					iconNormal = new Glyph(ImageDecoder.loadBytes(570491349));
				}
				// hudHeight is the slot icon height plus 16; render, the camera limits and the
				// touch tests all use it as the height of the bottom strip.
				hudHeight = iconNormal.getHeight();
				hudHeight += 16;
				
				stageParam = dis.readByte();
				actorSlots = dis.readByte();
				int count;
				slotCount = (byte) (count = dis.readByte());
	
				slotCounts = new int[count];
				slotTypes = new int[count];
				slotBadges = new Glyph[count];
				slotGlyphs = new Glyph[count];
				
				try
				{
					for (int i = 0; i < count; i++)
					{
						byte type = dis.readByte();
						byte amount = dis.readByte();
						slotTypes[i] = type;
						slotCounts[i] = amount;
						// Each item type builds its state's sprite once at load time and discards
						// it, as init does; some types also load the images their states stamp
						// into the map. Type 9 allocates the 10-entry projectile arrays, so
						// projectiles exist only in levels that offer that item.
						switch (type)
						{
						case 1:
							try
							{
								new AnimatedSprite(587268723, 570491527, 0, TableLoader.table493e);
							}
							catch (Exception e)
							{
							}
							break;
						case 3:
							try
							{
								new AnimatedSprite(587268379, 570491379, 0, TableLoader.table493b);
							}
							catch (Exception e)
							{
							}
							break;
						case 4:
						case 18:
							try
							{
								new AnimatedSprite(587268731, 570491504, 0, TableLoader.table493c);
							}
							catch (Exception e)
							{
							}
							break;
						case 5:
							try
							{
								new AnimatedSprite(587268495, 570491398, 0, TableLoader.table493a);
							}
							catch (Exception e)
							{
							}
							break;
						case 6:
							try
							{
								new AnimatedSprite(587268717, 570491496, 0, TableLoader.table493f);
								if (platformImage == null)
								{
									ResourceReader.noCache = true;
									platformImage = new Glyph(ImageDecoder.loadBytes(570491293));
									ResourceReader.noCache = false;
								}
							}
							catch (Exception e)
							{
							}
							break;
						case 7:
							try
							{
								new AnimatedSprite(587268401, 570491184, 0, TableLoader.table493d);
							}
							catch (Exception e)
							{
							}
							break;
						case 8:
							try
							{
								new AnimatedSprite(587268469, 570491483, 0, TableLoader.table461a);
							}
							catch (Exception e)
							{
							}
							break;
						case 9:
							try
							{
								new AnimatedSprite(587268408, 570491271, 0, TableLoader.table461c);
								if (ballImage == null)
								{
									ResourceReader.noCache = true;
									ballImage = new Glyph(ImageDecoder.loadBytes(570491278));
									ResourceReader.noCache = false;
								}
								effectX = new int[10];
								effectY = new int[10];
								effectVy = new int[10];
								effectType = new int[10];
							}
							catch (Exception e)
							{
							}
							break;
						case 10:
							try
							{
								new AnimatedSprite(587268460, 570491193, 0, TableLoader.table461b);
							}
							catch (Exception e)
							{
							}
							break;
						case 11:
							try
							{
								new AnimatedSprite(587268376, 570491413, 0, TableLoader.table433b);
								if (platformImage == null)
									platformImage = new Glyph(ImageDecoder.loadBytes(570491293));
							}
							catch (Exception e)
							{
							}
							break;
						case 12:
							try
							{
								new AnimatedSprite(587268458, 570491304, 0, TableLoader.table433a);
							}
							catch (Exception e)
							{
							}
							break;
						case 13:
							try
							{
								new AnimatedSprite(587268396, 570491318, 0, TableLoader.table433c);
							}
							catch (Exception e)
							{
							}
							break;
						default:
							break;
						}
						// glyphIds and slotIds are indexed by item type, giving the HUD icon and
						// the badge shown for the selected slot.
						slotGlyphs[i] = new Glyph(ImageDecoder.loadBytes(glyphIds[type]));
						slotBadges[i] = new Glyph(ImageDecoder.loadBytes(slotIds[type]));
					}
				}
				catch (Exception e)
				{
				}
				 
				mapWidth = dis.readShort();
				mapHeight = dis.readShort();
				// The map starts all zero, meaning empty; tile blits then write nonzero pixels,
				// which isSolid treats as ground.
				pixels = new int[mapWidth * mapHeight];
				fillInts(0, pixels);
				count += 5;
				int length = dis.available() + 10;
				dis.readShort();
				try
				{
					// A tile index beyond the normal set selects the mirrored set at index -
					// images.length; level type 1's sheet has no mirrored set.
					int[][] images;
					int[][] imagesFlipped;
					if (templateId == 570491491)
					{
						images = frameSetA;
						imagesFlipped = frameSetAFlip;
					}
					else if (templateId == 570491588)
					{
						images = frameSetB;
						imagesFlipped = frameSetBFlip;
					}
					else
					{
						images = frameSetC;
						imagesFlipped = null;
					}
					// each tile record: index byte, y short, x short
					for (int i = count; i < length; i += 5)
					{
						GameConfig.runGarbageCollection();
						byte imageIndex;
						int[] image;
						if ((imageIndex = dis.readByte()) >= images.length)
							image = imagesFlipped[imageIndex - images.length];
						else
							image = images[imageIndex];
						short y = dis.readShort();
						short x = dis.readShort();
						// Tiles are 32 pixels wide; they are blitted with ignoreBlockers, so
						// earlier blocker rectangles do not mask them.
						blit(pixels, mapWidth, image, 32, x, y, false, false, true);
						// In level types 0 and 2, tiles 24 to 31 become blocker rectangles, which
						// fillPixels and blits without ignoreBlockers leave untouched; tiles 24,
						// 25 and 26 also add hazard rectangles of hazard types 0, 1 and 2.
						if ((levelType == 0 || levelType == 2) && imageIndex >= 24 && imageIndex <= 31)
						{
							if (levelType == 0 || levelType == 2)
							{
								if (imageIndex == 24)
								{
									addBlocker(x, y, 32, 32);
									addHazard(x, y, 0);
								}
								else if (imageIndex == 25)
								{
									addBlocker(x, y, 32, 32);
									addHazard(x, y, 1);
								}
								else if (imageIndex == 26)
								{
									addBlocker(x, y, 32, 32);
									addHazard(x, y, 2);
								}
								else if (imageIndex >= 27 && imageIndex <= 31)
								{
									addBlocker(x, y, 32, 32);
								}
							}
						}
					}
				}
				catch (Exception e)
				{
				}
				finally
				{
					GameConfig.runGarbageCollection();
				}
			}
			else
			{
				// Layout records follow three ignored shorts and are five bytes each: a kind byte,
				// then y and x shorts. Kind 0 adds a spawn marker and kind 1 an exit point; the
				// other kinds depend on levelType.
				int length = dis.available();
				dis.readShort();
				dis.readShort();
				dis.readShort();
				int[] frame = tilePixels;
				for (int i = 6; i < length; i += 5)
				{
					byte kind = dis.readByte();
					short y = dis.readShort();
					short x = dis.readShort();
					if (kind == 0)
					{
						if (markerYs == null)
						{
							markerYs = new int[1];
							markerXs = new int[1];
						}
						else
						{
							// The marker arrays grow by one element per record, copying the old
							// contents, because the count is not known in advance.
							int[] grownY = new int[markerYs.length + 1];
							int[] grownX = new int[markerXs.length + 1];
							markerXs = copyInts(markerXs, grownX, markerXs.length);
							markerYs = copyInts(markerYs, grownY, markerYs.length);
						}
						markerIndex++;
						markerXs[markerXs.length - 1] = x;
						markerYs[markerYs.length - 1] = y;
						
						// The camera starts centred on the first marker, clamped to the map: a
						// marker at x 50 on a 240-wide screen gives -70, which is clamped to 0.
						cameraX = markerXs[0] - (GameConfig.screenWidth >> 1);
						cameraY = markerYs[0] - (GameConfig.screenHeight >> 1);
						if (cameraX < 0)
							cameraX = 0;
						else if (cameraX + GameConfig.screenWidth > mapWidth)
							cameraX = mapWidth - GameConfig.screenWidth;
						if (cameraY < 0)
							cameraY = 0;
						else if (cameraY + GameConfig.screenHeight > mapHeight)
							cameraY = mapHeight - GameConfig.screenHeight;
					}
					else if (kind == 1)
					{
						if (exitYs == null)
						{
							exitYs = new int[1];
							exitXs = new int[1];
						}
						else
						{
							int[] grownY = new int[exitYs.length + 1];
							int[] grownX = new int[exitXs.length + 1];
							exitXs = copyInts(exitXs, grownX, exitXs.length);
							exitYs = copyInts(exitYs, grownY, exitYs.length);
						}
						exitXs[exitXs.length - 1] = x;
						exitYs[exitYs.length - 1] = y;
					}
	
					// Level type 0: kinds 3 and 5 are scenery (kind 5 also gets a 12x4 blocker),
					// and kind 6 stamps tilePixels as a 32x32 block covered by a blocker. The
					// marker images are loaded once, with the first record.
					if (levelType == 0)
					{
						if (exitIcon == null)
						{
							exitIcon = new Glyph(ImageDecoder.loadBytes(570491532));
							markerSprite = new AnimatedSprite(587268738, 570491554, 0, TableLoader.table556a);
						}
						if (kind == 3)
						{
							addSprite(x, y, 3);
						}
						else if (kind == 5)
						{
							addSprite(x, y, 5);
							addBlocker(x, y, 12, 4);
						}
						else if (kind == 6)
						{
							blit(pixels, mapWidth, frame, 32, x, y, false, true, true);
							addBlocker(x, y, 32, 32);
						}
					}
					else if (levelType == 2)
					{
						if (exitIcon == null)
						{
							exitIcon = new Glyph(ImageDecoder.loadBytes(570491161));
							markerSprite = new AnimatedSprite(587268738, 570491554, 0, TableLoader.table556a);
						}
						if (kind == 3)
						{
							addSprite(x, y, 3);
						}
						else if (kind == 5)
						{
							// jumpDx and jumpDy feed state 30 and exist only when a level type 2
							// layout has a kind 5 record; fallStartY takes that record's y as the
							// reference for the fatal-landing test in state 31.
							jumpDx = new int[] { 3, 5, 5, 9, 9, 9, 7 };
							jumpDy = new int[] { 4, 7, 6, 6, 6, 0, 0 };
							addSprite(x, y, 5);
							fallStartY = y;
						}
						else if (kind == 11)
						{
							addSprite(x, y + 20, 11);
						}
						else if (kind == 6)
						{
							blit(pixels, mapWidth, frame, 32, x, y, false, true, true);
							addBlocker(x, y, 32, 32);
						}
					}
					else if (levelType == 1)
					{
						if (exitIcon == null)
						{
							exitIcon = new Glyph(ImageDecoder.loadBytes(570491579));
							markerSprite = new AnimatedSprite(587268695, 570491476, 0, TableLoader.table556b);
						}
						if (kind == 2)
						{
							addSprite(x, y, 2);
						}
						else if (kind == 6)
						{
							addSprite(x, y, 6);
						}
						else if (kind == 7)
						{
							blit(pixels, mapWidth, frame, 32, x, y, false, true, true);
							addBlocker(x, y, 32, 32);
						}
					}
				}
			}
			GameConfig.runGarbageCollection();
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				if (dis != null)
					dis.close();
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * Appends one scenery entry, growing all six parallel arrays by one, then creates its sprites
	 * according to kind and levelType. Kinds without a case keep a null sprite, and a load failure
	 * leaves the remaining fields unset.
	 */
	private static void addSprite(int x, int y, int type)
	{
		if (enemyXs == null)
		{
			enemyXs = new int[1];
			enemyYs = new int[1];
			enemyKinds = new int[1];
			enemySprites = new AnimatedSprite[1];
			enemyAux = new AnimatedSprite[1];
			enemyActive = new boolean[1];
		}
		else
		{
			int[] spritesX = new int[enemyXs.length + 1];
			int[] spritesY = new int[enemyYs.length + 1];
			int[] kinds = new int[enemyKinds.length + 1];
			AnimatedSprite[] sprites = new AnimatedSprite[enemySprites.length + 1];
			AnimatedSprite[] auxSprites = new AnimatedSprite[enemySprites.length + 1];
			boolean[] actives = new boolean[enemyAux.length + 1];
			enemyXs = copyInts(enemyXs, spritesX, enemyXs.length);
			enemyYs = copyInts(enemyYs, spritesY, enemyYs.length);
			enemyKinds = copyInts(enemyKinds, kinds, enemyKinds.length);
			enemySprites = (AnimatedSprite[]) copyRefs(enemySprites, sprites);
			enemyAux = (AnimatedSprite[]) copyRefs(enemyAux, auxSprites);
			System.arraycopy(enemyActive, 0, actives, 0, enemyActive.length);
			enemyActive = actives;
		}
		enemyXs[enemyXs.length - 1] = x;
		enemyYs[enemyYs.length - 1] = y;
		enemyKinds[enemyYs.length - 1] = type;
		enemyActive[enemyYs.length - 1] = false;
		
		try
		{
			if (levelType == 2)
			{
				if (type == 3)
				{
					if (pinIcon == null)
						pinIcon = new Glyph(ImageDecoder.loadBytes(570491419));
					enemySprites[enemySprites.length - 1] = new AnimatedSprite(587268725, 570491563, 0, TableLoader.table594a);
					return;
				}
				if (type == 5)
				{
					enemySprites[enemySprites.length - 1] = new AnimatedSprite(587268741, 570491461, 338, TableLoader.table338a);
					return;
				}
				if (type == 11)
				{
					enemySprites[enemySprites.length - 1] = new AnimatedSprite(587268584, 570491355, 572, TableLoader.table572a);
					return;
				}
			}
			else if (levelType == 0)
			{
				if (type == 3)
				{
					if (pinIcon == null)
						pinIcon = new Glyph(ImageDecoder.loadBytes(570491419));
					enemySprites[enemySprites.length - 1] = new AnimatedSprite(587268725, 570491563, 0, TableLoader.table594a);
					enemyAux[enemyAux.length - 1] = new AnimatedSprite(587268725, 570491563, 594, TableLoader.table594a);
					enemyAux[enemyAux.length - 1].setSequence(1, -1);
					return;
				}
				if (type == 5)
				{
					if (crateIcon == null)
						crateIcon = new Glyph(ImageDecoder.loadBytes(570491247));
					int[] pix = new int[crateIcon.getWidth() * crateIcon.getHeight()];
					crateIcon.image.getRGB(pix, 0, crateIcon.getWidth(), 0, 0, crateIcon.getWidth(), crateIcon.getHeight());
					blit(pixels, mapWidth, pix, crateIcon.getWidth(), x, y, false, true, true);
					enemySprites[enemySprites.length - 1] = new AnimatedSprite(587268510, 570491298, 0, TableLoader.table558a);
					return;
				}
			}
			else if (levelType == 1)
			{
				if (type == 6)
				{
					// Kind 6 is moved 32 pixels down, so its y is the machine's base. The 32x32
					// area above that base is filled with a nonzero value and made a blocker, so
					// figures stand on top of it.
					enemyYs[enemyYs.length - 1] += 32;
					fillPixels(enemyXs[enemyXs.length - 1], enemyYs[enemyYs.length - 1], 32, 32, -16777216, false, true);
					addBlocker(enemyXs[enemyXs.length - 1], enemyYs[enemyYs.length - 1] - 32, 32, 32);
					enemySprites[enemySprites.length - 1] = new AnimatedSprite(587268765, 570491381, 0, TableLoader.table594b);
					enemySprites[enemySprites.length - 1].setSequence(0, -1);
					// Each kind 6 entry gets a Slot holding its scenery index; findSlot later maps
					// back from scenery index to slot.
					if (slots == null)
					{
						slots = new Slot[1];
						slots[slotsUsed - 1] = new Slot(enemySprites.length - 1);
						slotsUsed++;
						return;
					}
					Slot[] newSlots = new Slot[slots.length + 1];
					slots = (Slot[]) copyRefs(slots, newSlots);
					slots[slotsUsed - 1] = new Slot(enemySprites.length - 1);
					slotsUsed++;
					return;
				}
				if (type == 2)
				{
					enemyYs[enemyYs.length - 1] += 32;
					enemySprites[enemySprites.length - 1] = new AnimatedSprite(587268457, 570491360, 0, TableLoader.table558b);
					enemyAux[enemyAux.length - 1] = new AnimatedSprite(587268457, 570491360, 0, TableLoader.table558b);
					enemyAux[enemyAux.length - 1].setSequence(1, -1);
				}
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Sets every element of array to value.
	 */
	private static void fillInts(int value, int[] array)
	{
		for (int i = 0; i < array.length; i++)
			array[i] = value;
	}
	
	/**
	 * blockRects is a flat list of x, y, width, height quadruples, grown by four per call. The new
	 * rectangle always comes last, which setActorState relies on when it records its index.
	 */
	private static void addBlocker(int x, int y, int w, int h)
	{
		if (blockRects == null)
		{
			blockRects = new int[4];
		}
		else
		{
			int[] newBlockRects = new int[blockRects.length + 4];
			blockRects = copyInts(blockRects, newBlockRects, blockRects.length);
		}
		blockRects[blockRects.length - 4] = x;
		blockRects[blockRects.length - 3] = y;
		blockRects[blockRects.length - 2] = w;
		blockRects[blockRects.length - 1] = h;
	}
	
	/**
	 * Adds a rectangle from hazardSrc, which holds four ints per hazard type: x offset, y offset,
	 * width and height. Type 2 reads hazardSrc[8..11], and the offsets are added to the tile
	 * position.
	 */
	private static void addHazard(int x, int y, int type)
	{
		if (hazardRects == null)
		{
			hazardRects = new int[4];
		}
		else
		{
			int[] newHazardRects = new int[hazardRects.length + 4];
			hazardRects = copyInts(hazardRects, newHazardRects, hazardRects.length);
		}
		int index = type << 2;
		hazardRects[hazardRects.length - 4] = x + hazardSrc[index];
		hazardRects[hazardRects.length - 3] = y + hazardSrc[index + 1];
		hazardRects[hazardRects.length - 2] = hazardSrc[index + 2];
		hazardRects[hazardRects.length - 1] = hazardSrc[index + 3];
	}
	
	/**
	 * Copies the first n elements of src into dst and returns dst. With n equal to src.length it
	 * grows an array; with a shorter dst it trims one, as removeBlocker does.
	 */
	private static int[] copyInts(int[] src, int[] dst, int n)
	{
		System.arraycopy(src, 0, dst, 0, n);
		return dst;
	}
	
	/**
	 * Copies all of src into the start of dst, which must be at least as long, and returns dst for
	 * a cast back to the element type.
	 */
	private static Object[] copyRefs(Object[] src, Object[] dst)
	{
		System.arraycopy(src, 0, dst, 0, src.length);
		return dst;
	}
	
	/**
	 * A point is solid if it lies in the map on a nonzero pixel, or anywhere above the top edge.
	 * Points left, right or below the map count as empty, so figures can walk off the sides and
	 * fall out of the bottom, where outOfBounds removes them.
	 */
	private static boolean isSolid(int x, int y)
	{
		if (x < mapWidth && y < mapHeight && y >= 0 && x >= 0 && pixels[y * mapWidth + x] != 0)
			return true;
		if (y < 0)
			return true;
		return false;
	}
	
	/**
	 * Copies a packed ARGB image onto the map at (dstX, dstY). Only source pixels with a nonzero
	 * alpha byte count: they are written, or with erase set they clear the map pixel to 0. Pixels
	 * outside the map are skipped, and pixels inside a blocker rectangle are left alone unless
	 * ignoreBlockers is set.
	 */
	private static void blit(int[] destPixels, int destWidth, int[] srcPixels, int sourceWidth, int dstX, int dstY, boolean erase, boolean settle, boolean ignoreBlockers)
	{
		int y = dstY - 1;
		int x = dstX;
		int srcHeight = srcPixels.length / sourceWidth;
		int[] values;
		// indices of the blocker rectangles touched by this blit
		if (blockRects != null)
		{
			// At most nine rectangles are collected, and -1 ends the list; each pixel is then
			// tested only against these rather than against every blocker.
			int[] found = { -1, -1, -1, -1, -1, -1, -1, -1, -1 };
			int valueIndex = 0;
			for (int i = 0; i < blockRects.length; i += 4)
			{
				if (overlaps(dstX, dstY, sourceWidth, srcHeight, blockRects[i], blockRects[i + 1], blockRects[i + 2], blockRects[i + 3]))
					found[valueIndex++] = i;
			}
			values = found;
		}
		else
		{
			values = null;
		}
		for (int a = 0; a < srcPixels.length; a++)
		{
			// y starts one row above dstY and steps down at the start of each source row, so
			// source row 0 lands on dstY.
			if (a % sourceWidth == 0)
			{
				x = dstX;
				y++;
			}
			int addr = y * destWidth + x;
			try
			{
				boolean inBlocker = false;
				if (values != null)
				{
					for (int k = 0; k < values.length && values[k] != -1; k++)
					{
						int r = values[k];
						if (isInside(x, y, blockRects[r], blockRects[r + 1], blockRects[r + 2], blockRects[r + 3]))
						{
							inBlocker = true;
							break;
						}
					}
				}
				if ((!inBlocker || ignoreBlockers) && x >= 0 && x < mapWidth && y >= 0 && y < mapHeight)
				{
					if (!erase)
					{
						if ((~0xffffff & srcPixels[a]) != 0)
						{
							destPixels[addr] = srcPixels[a];
							if (settle)
								fillPixels(x, y + 1, 1, 1, 0, false, false);
						}
					}
					else if ((~0xffffff & srcPixels[a]) != 0)
					{
						destPixels[addr] = 0;
						if (settle)
							fillPixels(x, y, 1, 1, 0, false, false);
					}
				}
			}
			catch (Exception e)
			{
			}
			x++;
		}
	}
	
	/**
	 * Returns true when the point lies inside any blocker rectangle, edges included; with no
	 * rectangles, nothing is a blocker.
	 */
	private static boolean hitsBlocker(int x, int y)
	{
		if (blockRects != null)
		{
			for (int i = 0; i < blockRects.length; i += 4)
			{
				if (isInside(x, y, blockRects[i], blockRects[i + 1], blockRects[i + 2], blockRects[i + 3]))
					return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Fills a w x h rectangle with col, skipping pixels inside blocker rectangles; nothing is
	 * written when draw is false. The row moves before each row is written, so down covers rows
	 * top + 1 to top + h, and up covers top - 1 to top - h. For example, fillPixels(10, 5, 2, 3,
	 * 0, true, true) clears x 10 and 11 on rows 6 to 8. Pixels outside the map are skipped.
	 */
	private static void fillPixels(int left, int top, int w, int h, int col, boolean down, boolean draw)
	{
		int startX = left;
		for (int i = 0; i < w * h; i++)
		{
			if (i % w == 0)
			{
				startX = left;
				if (down)
					top++;
				else
					top--;
			}
			int addr = top * mapWidth + startX;
			if (startX >= 0 && startX < mapWidth && top >= 0 && top < mapHeight && !hitsBlocker(startX, top) && draw)
				pixels[addr] = col;
			startX++;
		}
	}
	
	/**
	 * Shows dialog entry dialogIndex in the scroll box at that entry's box position, then advances
	 * the index, so everywhere else the visible entry is dialogIndex - 1. It also clears
	 * dialogReady, so the next entry waits for its condition.
	 */
	public static void openDialog()
	{
		String text = ResourceReader.readString(dialogTextIds[dialogIndex]);
		int x = dialogBoxX[dialogIndex];
		int y = dialogBoxY[dialogIndex];
		ScrollMenu.ready = true;
		ScrollMenu.setText(text, null);
		ScrollMenu.setLayout(x, y, GameConfig.halfScreenWidth, GameConfig.screenHeight, 197);
		ScrollMenu.boxed = true;
		ScrollMenu.visible = true;
		dialogReady = false;
		dialogOpen = true;
		dialogIndex++;
	}
	
	/**
	 * Applies the selected item to one figure and returns whether it took effect. Each item type
	 * lists the states it cannot interrupt; when it applies, one use is spent, except in the
	 * tutorial. Type 0 sets alerted (wall climbing while walking), 1 sets stunned (slow falls), 2
	 * starts burning, and 3 makes a blocker. The other handled types switch the figure to the
	 * state with the same number.
	 */
	private static boolean applyItem(int actorIndex)
	{
		boolean applied = false;
		if (actorState[actorIndex] == 23)
			return false;
		if (actorState[actorIndex] == 17)
			return false;
		switch (slotTypes[slotCount - 1 - selectedSlot])
		{
		case 0:
			if (actorState[actorIndex] != 19 && actorState[actorIndex] != 21 && actorState[actorIndex] != 20 && actorState[actorIndex] != 16 && !alerted[actorIndex])
			{
				if (!tutorialMode)
					slotCounts[slotCount - 1 - selectedSlot]--;
				alerted[actorIndex] = true;
				applied = true;
			}
			break;

		case 1:
			if (actorState[actorIndex] != 19 && actorState[actorIndex] != 21 && actorState[actorIndex] != 20 && actorState[actorIndex] != 16 && !stunned[actorIndex])
			{
				if (!tutorialMode)
					slotCounts[slotCount - 1 - selectedSlot]--;
				stunned[actorIndex] = true;
				applied = true;
			}
			break;

		case 2:
			if (!burning[actorIndex])
			{
				if (!tutorialMode)
					slotCounts[slotCount - 1 - selectedSlot]--;
				burning[actorIndex] = true;
				burnTicks[actorIndex] = 0;
				burnStacks[actorIndex] = 0;
				applied = true;
			}
			break;

		case 3:
			if (actorState[actorIndex] != 3 && actorState[actorIndex] != 16 && actorState[actorIndex] != 15 && actorState[actorIndex] != 1 && actorState[actorIndex] != 0 && actorState[actorIndex] != 9
					&& actorState[actorIndex] != 10 && actorState[actorIndex] != 12 && actorState[actorIndex] != 13 && actorState[actorIndex] != 19 && actorState[actorIndex] != 21
					&& actorState[actorIndex] != 20 && actorState[actorIndex] != 8)
			{
				if (!tutorialMode)
					slotCounts[slotCount - 1 - selectedSlot]--;
				// The blocker anchors itself. Under each side, 2 pixels in from the edge, it looks
				// 1 to 6 pixels below its feet for ground; if it finds some, it paints a
				// 2-pixel-wide nonzero column from head height to just above that ground.
				int leftDepth = 0;
				do
					leftDepth++;
				while (!isSolid(actorX[actorIndex], actorY[actorIndex] + leftDepth) && leftDepth < 7);
				if (leftDepth < 7)
					fillPixels(actorX[actorIndex] + 2, actorY[actorIndex] - 17, 2, leftDepth + 17 - 1, -16777216, true, true);
				int rightDepth = 0;
				do
					rightDepth++;
				while (!isSolid(actorX[actorIndex] + 12 - 2, actorY[actorIndex] + rightDepth) && rightDepth < 7);
				if (rightDepth < 7)
					fillPixels(actorX[actorIndex] + 12 - 2, actorY[actorIndex] - 17, 2, rightDepth + 17 - 1, -16777216, true, true);
				setActorState(3, actorIndex);
				applied = true;
			}
			break;

		case 4:
			if (actorState[actorIndex] != 3 && actorState[actorIndex] != 4 && actorState[actorIndex] != 16 && actorState[actorIndex] != 15 && actorState[actorIndex] != 1 && actorState[actorIndex] != 19
					&& actorState[actorIndex] != 21 && actorState[actorIndex] != 20 && actorState[actorIndex] != 8)
			{
				if (!tutorialMode)
					slotCounts[slotCount - 1 - selectedSlot]--;
				setActorState(4, actorIndex);
				applied = true;
			}
			break;

		case 5:
			if (actorState[actorIndex] != 5 && actorState[actorIndex] != 16 && actorState[actorIndex] != 15 && actorState[actorIndex] != 1 && actorState[actorIndex] != 3 && actorState[actorIndex] != 10
					&& actorState[actorIndex] != 9 && actorState[actorIndex] != 11 && actorState[actorIndex] != 12 && actorState[actorIndex] != 13 && actorState[actorIndex] != 19
					&& actorState[actorIndex] != 21 && actorState[actorIndex] != 20 && actorState[actorIndex] != 8)
			{
				if (!tutorialMode)
					slotCounts[slotCount - 1 - selectedSlot]--;
				setActorState(5, actorIndex);
				applied = true;
			}
			break;

		case 6:
			if (actorState[actorIndex] != 6 && actorState[actorIndex] != 16 && actorState[actorIndex] != 15 && actorState[actorIndex] != 1 && actorState[actorIndex] != 0 && actorState[actorIndex] != 3
					&& actorState[actorIndex] != 9 && actorState[actorIndex] != 10 && actorState[actorIndex] != 11 && actorState[actorIndex] != 12 && actorState[actorIndex] != 13
					&& actorState[actorIndex] != 19 && actorState[actorIndex] != 21 && actorState[actorIndex] != 20 && actorState[actorIndex] != 8)
			{
				if (!tutorialMode)
					slotCounts[slotCount - 1 - selectedSlot]--;
				setActorState(6, actorIndex);
				applied = true;
			}
			break;

		case 7:
			if (actorState[actorIndex] != 7 && actorState[actorIndex] != 16 && actorState[actorIndex] != 15 && actorState[actorIndex] != 1 && actorState[actorIndex] != 0 && actorState[actorIndex] != 9
					&& actorState[actorIndex] != 10 && actorState[actorIndex] != 11 && actorState[actorIndex] != 12 && actorState[actorIndex] != 13 && actorState[actorIndex] != 19
					&& actorState[actorIndex] != 21 && actorState[actorIndex] != 20 && actorState[actorIndex] != 3 && actorState[actorIndex] != 8)
			{
				if (!tutorialMode)
					slotCounts[slotCount - 1 - selectedSlot]--;
				setActorState(7, actorIndex);
				applied = true;
			}
			break;

		case 8:
			// Type 8 works only when both feet stand on blocker rectangles.
			if (actorState[actorIndex] != 9 && actorState[actorIndex] != 16 && actorState[actorIndex] != 8 && actorState[actorIndex] != 3 && actorState[actorIndex] != 19 && actorState[actorIndex] != 21
					&& actorState[actorIndex] != 20 && actorState[actorIndex] != 8 && hitsBlocker(actorX[actorIndex], actorY[actorIndex] + 1) && hitsBlocker(actorX[actorIndex] + 12, actorY[actorIndex] + 1))
			{
				if (!tutorialMode)
					slotCounts[slotCount - 1 - selectedSlot]--;
				setActorState(8, actorIndex);
				applied = true;
			}
			break;

		case 9:
			if (actorState[actorIndex] != 1 && actorState[actorIndex] != 15 && actorState[actorIndex] != 8 && actorState[actorIndex] != 3 && actorState[actorIndex] != 16 && actorState[actorIndex] != 9
					&& actorState[actorIndex] != 19 && actorState[actorIndex] != 21 && actorState[actorIndex] != 20)
			{
				if (!tutorialMode)
					slotCounts[slotCount - 1 - selectedSlot]--;
				setActorState(9, actorIndex);
				applied = true;
			}
			break;

		case 10:
			if (actorState[actorIndex] != 3 && actorState[actorIndex] != 16 && actorState[actorIndex] != 10 && actorState[actorIndex] != 8)
			{
				if (!tutorialMode)
					slotCounts[slotCount - 1 - selectedSlot]--;
				setActorState(10, actorIndex);
				applied = true;
			}
			break;

		case 11:
			if (actorState[actorIndex] != 3 && actorState[actorIndex] != 16 && actorState[actorIndex] != 11 && actorState[actorIndex] != 1)
			{
				if (!tutorialMode)
					slotCounts[slotCount - 1 - selectedSlot]--;
				setActorState(11, actorIndex);
				applied = true;
			}
			break;

		case 12:
			if (actorState[actorIndex] != 1 && (actorState[actorIndex] != 16 & actorState[actorIndex] != 19) && actorState[actorIndex] != 3
					&& actorState[actorIndex] != 12 && actorState[actorIndex] != 15)
			{
				if (!tutorialMode)
					slotCounts[slotCount - 1 - selectedSlot]--;
				setActorState(12, actorIndex);
				applied = true;
			}
			break;

		case 13:
			if (actorState[actorIndex] != 3 && actorState[actorIndex] != 16 && actorState[actorIndex] != 13)
			{
				if (!tutorialMode)
					slotCounts[slotCount - 1 - selectedSlot]--;
				setActorState(13, actorIndex);
				applied = true;
			}
			break;

		case 19:
			if (actorState[actorIndex] != 19)
			{
				if (!tutorialMode)
					slotCounts[slotCount - 1 - selectedSlot]--;
				setActorState(19, actorIndex);
				applied = true;
			}
			break;
			
		default:
			break;
		}
		return applied;
	}
	
	/**
	 * Switches a figure to state, loading that state's sprite; most states pick sequence 0 for
	 * direction 3 and 1 otherwise. Removed figures (23) never change. actorTimer is reset to 0
	 * first, and some states then set it to a starting speed or value; actorCounter is reset
	 * unless it holds the 18 left by state 18.
	 */
	private static void setActorState(int state, int actorIndex)
	{
		if (actorState[actorIndex] == 23)
			return;
		actorTimer[actorIndex] = 0;
		if (actorCounter[actorIndex] != 18)
			actorCounter[actorIndex] = 0;
		switch (state)
		{
		case 0:
			if (actorState[actorIndex] != 0)
			{
				loadSpriteFor(actorIndex, 0);
				if (actorDir[actorIndex] == 3)
					actorSprites[actorIndex].setSequence(9, -1);
				else
					actorSprites[actorIndex].setSequence(8, -1);
			}
			break;
		case 1:
			if (actorState[actorIndex] != 1)
			{
				loadSpriteFor(actorIndex, 1);
				actorSprites[actorIndex].setSequence(0, 1);
			}
			break;
		case 2:
			if (actorState[actorIndex] != 2)
			{
				loadSpriteFor(actorIndex, 2);
				actorSprites[actorIndex].setSequence(3, 1);
			}
			break;
		case 3:
			if (actorState[actorIndex] != 3)
			{
				loadSpriteFor(actorIndex, 3);
				actorSprites[actorIndex].setSequence(0, -1);
				// The 10x6 blocker rectangle, starting 2 pixels in and 7 pixels above the feet, is
				// appended last, so actorTimer stores the index of its final element: for the
				// first blocker of a level, blockRects.length is 4 and actorTimer becomes 3.
				addBlocker(actorX[actorIndex] + 2, actorY[actorIndex] - 7, 10, 6);
				actorTimer[actorIndex] = blockRects.length - 1;
			}
			break;
		case 4:
			if (actorState[actorIndex] == 3 && actorState[actorIndex] == 15 && actorState[actorIndex] == 1)
				break;
			loadSpriteFor(actorIndex, 4);
			if (actorDir[actorIndex] == 3)
				actorSprites[actorIndex].setSequence(0, -1);
			else
				actorSprites[actorIndex].setSequence(1, -1);
			break;
		case 5:
			if (actorState[actorIndex] == 5 && actorState[actorIndex] == 15 && actorState[actorIndex] == 1)
				break;
			loadSpriteFor(actorIndex, 5);
			if (actorDir[actorIndex] == 3)
				actorSprites[actorIndex].setSequence(0, -1);
			else
				actorSprites[actorIndex].setSequence(1, -1);
			break;
		case 6:
			if (actorState[actorIndex] != 6 && actorState[actorIndex] != 15 && actorState[actorIndex] != 1)
			{
				loadSpriteFor(actorIndex, 6);
				if (actorDir[actorIndex] == 3)
					actorSprites[actorIndex].setSequence(0, -1);
				else
					actorSprites[actorIndex].setSequence(1, -1);
			}
			break;
		case 7:
			if (actorState[actorIndex] == 7 && actorState[actorIndex] == 15 && actorState[actorIndex] == 1)
				break;
			loadSpriteFor(actorIndex, 7);
			actorSprites[actorIndex].setSequence(0, -1);
			break;
		case 8:
			loadSpriteFor(actorIndex, 8);
			if (actorDir[actorIndex] == 3)
				actorSprites[actorIndex].setSequence(0, -1);
			else
				actorSprites[actorIndex].setSequence(1, -1);
			break;
		case 9:
			if (actorState[actorIndex] != 9)
			{
				loadSpriteFor(actorIndex, 9);
				if (actorDir[actorIndex] == 3)
					actorSprites[actorIndex].setSequence(0, -1);
				else
					actorSprites[actorIndex].setSequence(1, -1);
			}
			break;
		case 10:
			if (actorState[actorIndex] != 10)
			{
				loadSpriteFor(actorIndex, 10);
				actorTimer[actorIndex] = -184500;
				if (actorDir[actorIndex] == 3)
					actorSprites[actorIndex].setSequence(0, -1);
				else
					actorSprites[actorIndex].setSequence(1, -1);
			}
			break;
		case 11:
			loadSpriteFor(actorIndex, 11);
			if (actorDir[actorIndex] == 3)
				actorSprites[actorIndex].setSequence(0, -1);
			else
				actorSprites[actorIndex].setSequence(1, -1);
			break;
		case 12:
			loadSpriteFor(actorIndex, 12);
			if (actorDir[actorIndex] == 3)
				actorSprites[actorIndex].setSequence(0, -1);
			else
				actorSprites[actorIndex].setSequence(1, -1);
			actorTimer[actorIndex] = 500000;
			break;
		case 13:
			loadSpriteFor(actorIndex, 13);
			actorTimer[actorIndex] = -425000;
			if (actorDir[actorIndex] == 3)
				actorSprites[actorIndex].setSequence(0, -1);
			else
				actorSprites[actorIndex].setSequence(1, -1);
			break;
		case 14:
			loadSpriteFor(actorIndex, 14);
			if (actorDir[actorIndex] == 3)
				actorSprites[actorIndex].setSequence(0, -1);
			else
				actorSprites[actorIndex].setSequence(1, -1);
			break;
		case 15:
			loadSpriteFor(actorIndex, 15);
			actorSprites[actorIndex].setSequence(5, -1);
			break;
		case 16:
			if (actorState[actorIndex] != 16)
			{
				loadSpriteFor(actorIndex, 16);
				actorSprites[actorIndex].setSequence(7, -1);
			}
			break;
		case 17:
			if (actorState[actorIndex] != 17)
			{
				loadSpriteFor(actorIndex, 17);
				actorSprites[actorIndex].setSequence(2, -1);
			}
			break;
		case 18:
			if (actorState[actorIndex] != 18)
			{
				actorCounter[actorIndex] = 18;
				loadSpriteFor(actorIndex, 18);
				actorSprites[actorIndex].setSequence(2, -1);
			}
			break;
		case 19:
			if (actorState[actorIndex] != 19)
			{
				loadSpriteFor(actorIndex, 19);
				actorSprites[actorIndex].setSequence(4, -1);
			}
			break;
		case 21:
			if (actorState[actorIndex] != 21)
			{
				loadSpriteFor(actorIndex, 21);
				actorSprites[actorIndex].setSequence(6, -1);
			}
			break;
		// Entering 23 is the only place killedCount grows; it counts removals of every kind, saved
		// figures included.
		case 23:
			killedCount++;
			break;
		case 30:
			loadSpriteFor(actorIndex, 30);
			actorSprites[actorIndex].setSequence(5, -1);
			break;
		case 31:
			actorTimer[actorIndex] = -200000;
			loadSpriteFor(actorIndex, 31);
			actorSprites[actorIndex].setSequence(5, -1);
			break;
		default:
			break;
		}
		actorState[actorIndex] = state;
	}
	
	/**
	 * Rewinds the current sprite to frame 0, then replaces it with a new sprite for the state's
	 * animation group; if construction fails, the old, rewound sprite stays. States without a
	 * case, such as 20, 22 and 23, keep the current sprite.
	 */
	private static void loadSpriteFor(int actorIndex, int state)
	{
		actorSprites[actorIndex].setFrame(0);
		try
		{
			switch (state)
			{
			case 0:
			case 2:
			case 14:
			case 15:
			case 16:
			case 17:
			case 19:
			case 21:
			case 30:
			case 31:
				try
				{
					actorSprites[actorIndex] = new AnimatedSprite(587268822, 570491224, 0, TableLoader.table493g);
				}
				catch (Exception e)
				{
				}
				break;
			case 1:
				try
				{
					actorSprites[actorIndex] = new AnimatedSprite(587268723, 570491527, 0, TableLoader.table493e);
				}
				catch (Exception e)
				{
				}
				break;
			case 3:
				try
				{
					actorSprites[actorIndex] = new AnimatedSprite(587268379, 570491379, 0, TableLoader.table493b);
				}
				catch (Exception e)
				{
				}
				break;
			case 4:
			case 18:
				try
				{
					actorSprites[actorIndex] = new AnimatedSprite(587268731, 570491504, 0, TableLoader.table493c);
				}
				catch (Exception e)
				{
				}
				break;
			case 5:
				try
				{
					actorSprites[actorIndex] = new AnimatedSprite(587268495, 570491398, 0, TableLoader.table493a);
				}
				catch (Exception e)
				{
				}
				break;
			case 6:
				try
				{
					actorSprites[actorIndex] = new AnimatedSprite(587268717, 570491496, 0, TableLoader.table493f);
				}
				catch (Exception e)
				{
				}
				break;
			case 7:
				try
				{
					actorSprites[actorIndex] = new AnimatedSprite(587268401, 570491184, 0, TableLoader.table493d);
				}
				catch (Exception e)
				{
				}
				break;
			case 8:
				try
				{
					actorSprites[actorIndex] = new AnimatedSprite(587268469, 570491483, 0, TableLoader.table461a);
				}
				catch (Exception e)
				{
				}
				break;
			case 9:
				try
				{
					actorSprites[actorIndex] = new AnimatedSprite(587268408, 570491271, 0, TableLoader.table461c);
				}
				catch (Exception e)
				{
				}
				break;
			case 10:
				try
				{
					actorSprites[actorIndex] = new AnimatedSprite(587268460, 570491193, 0, TableLoader.table461b);
				}
				catch (Exception e)
				{
				}
				break;
			case 11:
				try
				{
					if (platformImage == null)
						platformImage = new Glyph(ImageDecoder.loadBytes(570491293));
					actorSprites[actorIndex] = new AnimatedSprite(587268376, 570491413, 0, TableLoader.table433b);
				}
				catch (Exception e)
				{
				}
				break;
			case 12:
				try
				{
					actorSprites[actorIndex] = new AnimatedSprite(587268458, 570491304, 0, TableLoader.table433a);
				}
				catch (Exception e)
				{
				}
				break;
			case 13:
				try
				{
					actorSprites[actorIndex] = new AnimatedSprite(587268396, 570491318, 0, TableLoader.table433c);
				}
				catch (Exception e)
				{
				}
				break;
			default:
				break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Lands a falling figure whose foot corner is inside solid ground. It finds the first offset a
	 * below maxLift at which both corners are free and moves up by a - 1: with maxLift
	 * 5 and both corners free at y - 2, it moves up 1. A fall distance in actorTimer above 65 then
	 * means death (state 16); otherwise the figure walks, except that state 2 keeps falling.
	 */
	private static void stepUp(int maxLift, int actorIndex)
	{
		if (isSolid(actorX[actorIndex], actorY[actorIndex]) || isSolid(actorX[actorIndex] + 12, actorY[actorIndex]))
		{
			for (int a = 0; a < maxLift; a++)
			{
				if (!isSolid(actorX[actorIndex], actorY[actorIndex] - a) && !isSolid(actorX[actorIndex] + 12, actorY[actorIndex] - a))
				{
					actorY[actorIndex] -= a - 1;
					break;
				}
			}
			if (actorTimer[actorIndex] <= 65)
			{
				if (actorState[actorIndex] != 2)
					setActorState(14, actorIndex);
			}
			else
			{
				setActorState(16, actorIndex);
			}
		}
	}
	
	/**
	 * Moves the figure distance pixels along its facing: directions 3 and 9 toward larger x, 2
	 * and 8 toward smaller x, and other directions not at all.
	 */
	private static void nudgeActor(int actorIndex, int distance)
	{
		if (actorDir[actorIndex] == 3 || actorDir[actorIndex] == 9)
			actorX[actorIndex] += distance;
		else if (actorDir[actorIndex] == 2 || actorDir[actorIndex] == 8)
			actorX[actorIndex] -= distance;
	}
	
	/**
	 * Measures the ground ahead for the figure's direction and returns a signed step capped at 7.
	 * For walkers, a positive value counts the solid pixels rising above the front foot, and a
	 * negative one the free rows below both feet. Facing right with solid at rows y - 1 to y - 3
	 * and free at y - 4, it returns 3; with no rise and two free rows, -2. Climbing directions
	 * probe the surface they cling to.
	 */
	private static int probeWall(int actorIndex)
	{
		int step = 0;
		switch (actorDir[actorIndex])
		{
			case 2:
				for (step = 0; step < 7 && isSolid(actorX[actorIndex], actorY[actorIndex] - 1 - step); ++step)
					;
				if (step == 0)
				{
					int v;
					for (v = 0; v < 7 && !isSolid(actorX[actorIndex] + 12, actorY[actorIndex] + v) && !isSolid(actorX[actorIndex], actorY[actorIndex] + v); v++)
						;
					step = -v;
				}
				break;
			case 3:
				for (step = 0; step < 7 && isSolid(actorX[actorIndex] + 12, actorY[actorIndex] - 1 - step); ++step)
					;
				if (step == 0)
				{
					int v;
					for (v = 0; v < 7 && !isSolid(actorX[actorIndex], actorY[actorIndex] + v) && !isSolid(actorX[actorIndex] + 12, actorY[actorIndex] + v); v++)
						;
					step = -v;
				}
				break;
			case 4:
				for (step = 0; step < 7 && isSolid(actorX[actorIndex] + 1 + step, actorY[actorIndex] - 17); ++step)
					;
				if (step == 0)
				{
					int v;
					for (v = 0; v < 7 && !isSolid(actorX[actorIndex] - v, actorY[actorIndex]); v++)
						;
					step = -v;
				}
				break;
			case 5:
				{
					int v;
					for (v = 0; v < 7 && isSolid(actorX[actorIndex] - 1 + 12 - v, actorY[actorIndex] - 17 - 1); v++)
						;
					step = -v;
					if (step == 0)
					{
						for (step = 0; step < 7 && !isSolid(actorX[actorIndex] + 12 + step, actorY[actorIndex]); step++)
							;
					}
					break;
				}
			case 6:
				for (step = 0; step < 7 && !isSolid(actorX[actorIndex] + 12 + step, actorY[actorIndex]); ++step)
					;
				if (step == 0)
				{
					int v;
					for (v = 0; v < 7 && isSolid(actorX[actorIndex] + 12 - 1 - v, actorY[actorIndex]); v++)
						;
					step = -v;
				}
				break;
			case 7:
				{
					int v;
					for (v = 0; v < 7 && !isSolid(actorX[actorIndex] - v, actorY[actorIndex]); v++)
						;
					step = -v;
					if (step == 0)
					{
						for (step = 0; step < 7 && isSolid(actorX[actorIndex] + 1 + step, actorY[actorIndex]); step++)
							;
					}
					break;
				}
			case 8:
				for (step = 0; step < 7 && isSolid(actorX[actorIndex], actorY[actorIndex] - 17 + 1 + step); ++step)
					;
				if (step == 0)
				{
					int v;
					for (v = 0; v < 7 && !isSolid(actorX[actorIndex] + 12, actorY[actorIndex] - 17 - v); v++)
						;
					step = -v;
				}
				break;
			case 9:
				for (step = 0; step < 7 && isSolid(actorX[actorIndex] + 12, actorY[actorIndex] - 17 + 1 + step); ++step)
					;
				if (step == 0)
				{
					int v;
					for (v = 0; v < 7 && !isSolid(actorX[actorIndex] + 1, actorY[actorIndex] - 17); v++)
						;
					step = -v;
				}
				break;
			default:
				break;
		}
		return step;
	}
	
	/**
	 * Any direction other than 3 becomes 3 with sequence 0; direction 3 becomes 2 with sequence 1.
	 */
	private static void flipDirection(int actorIndex)
	{
		if (actorDir[actorIndex] == 3)
		{
			actorDir[actorIndex] = 2;
			actorSprites[actorIndex].setSequence(1, -1);
		}
		else
		{
			actorDir[actorIndex] = 3;
			actorSprites[actorIndex].setSequence(0, -1);
		}
	}
	
	/**
	 * Tests a box whose bottom edge is y. It returns true when the box lies entirely right of the
	 * map, its right edge is left of 0, its bottom is at or above row 0, or its top is below the
	 * last row.
	 */
	private static boolean outOfBounds(int x, int y, int w, int h)
	{
		if (x > mapWidth)
			return true;
		if (x + w < 0)
			return true;
		if (y - 1 < 0)
			return true;
		if (y - h > mapHeight - 1)
			return true;
		return false;
	}
	
	/**
	 * Tests the left corner when facing direction 3 and the right corner otherwise against each
	 * exit point's hit box, whose offsets and size loadStage sets per level type. A hit sends the
	 * figure to state 17, which later counts it as saved, and increments exitCount.
	 */
	private static boolean reachedExit(int actorIndex)
	{
		for (int i = 0; i < exitXs.length; i++)
		{
			if (actorDir[actorIndex] == 3)
			{
				if (isInside(actorX[actorIndex], actorY[actorIndex], exitXs[i] + hitOffsetX, exitYs[i] + hitOffsetY, hitWidth, hitHeight))
				{
					setActorState(17, actorIndex);
					exitCount++;
					return true;
				}
			}
			else if (isInside(actorX[actorIndex] + 12, actorY[actorIndex], exitXs[i] + hitOffsetX, exitYs[i] + hitOffsetY, hitWidth, hitHeight))
			{
				setActorState(17, actorIndex);
				exitCount++;
				return true;
			}
		}
		return false;
	}

	/**
	 * A stunned figure gets the slow fall; any other gets the normal one.
	 */
	private static void startFall(int actorIndex)
	{
		if (stunned[actorIndex])
		{
			setActorState(1, actorIndex);
			return;
		}
		setActorState(15, actorIndex);
	}
	
	/**
	 * Checks the figure against every scenery entry, activates the first one it triggers, then
	 * returns. In level type 2, a falling figure on kind 5 is launched (state 30) only while that
	 * scenery's frame is below 3. Kind 6 starts swallowing when its slot is idle and the figure
	 * covers the intake point on its entry side. Kind 2 activates on contact with its top 2 rows
	 * and, on frame 2, removes figures in the 62-pixel zones at either end.
	 */
	private static void checkTriggers(int actorIndex)
	{
		if (enemyXs == null)
			return;
		for (int j = 0; j < enemySprites.length; j++)
		{
			if (actorState[actorIndex] == 15 & levelType == 2)
			{
				if (enemyKinds[j] == 5 && overlaps(actorX[actorIndex], actorY[actorIndex] - 17, 12, 17, enemyXs[j], enemyYs[j] + 5, 30, 5))
				{
					if (enemySprites[j].getFrame() < 3)
					{
						enemyActive[j] = true;
						setActorState(30, actorIndex);
						return;
					}
					return;
				}
			}
			else if (enemyKinds[j] == 5)
			{
				if (overlaps(actorX[actorIndex], actorY[actorIndex] - 17, 12, 17, enemyXs[j] + 4, enemyYs[j] + 1, 3, 3))
				{
					enemyActive[j] = true;
					return;
				}
			}
			else if (enemyKinds[j] == 3)
			{
				if (overlaps(actorX[actorIndex], actorY[actorIndex] - 17, 12, 17, enemyXs[j] + pinIcon.getWidth() + 1, enemyYs[j] + 61, 27 - pinIcon.getWidth() * 3, 5))
				{
					enemyActive[j] = true;
					return;
				}
			}
			else if (enemyKinds[j] == 11)
			{
				if (overlaps(actorX[actorIndex], actorY[actorIndex], 12, 17, enemyXs[j] - 20, enemyYs[j] + 80, 2, 5))
				{
					enemyActive[j] = true;
					return;
				}
			}
			else if (enemyKinds[j] == 6)
			{
				if (!slots[findSlot(j)].active && !enemyActive[j] && slots[findSlot(j)].index == -1)
				{
					if (actorDir[actorIndex] == 3)
					{
						if (isInside(enemyXs[j] + 8, enemyYs[j] - 5 - 32, actorX[actorIndex], actorY[actorIndex] - 17, 12, 17))
						{
							enemyActive[j] = true;
							enemySprites[j].setSequence(1, -1);
							return;
						}
					}
					else if (isInside(enemyXs[j] + 32 - 1 - 8, enemyYs[j] - 5 - 32, actorX[actorIndex], actorY[actorIndex] - 17, 12, 17))
					{
						enemyActive[j] = true;
						enemySprites[j].setSequence(1, -1);
						return;
					}
				}
			}
			else if (enemyKinds[j] == 2)
			{
				if (overlaps(enemyXs[j], enemyYs[j], enemySprites[j].getWidth(), 2, actorX[actorIndex], actorY[actorIndex] - 17, 12, 17))
					enemyActive[j] = true;
				if (enemyActive[j])
				{
					if (enemySprites[j].getFrame() == 2)
					{
						if (isInside(actorX[actorIndex], actorY[actorIndex] - 1, enemyXs[j], enemyYs[j] - enemySprites[j].getHeight(), 62, enemySprites[j].getHeight()))
						{
							setActorState(23, actorIndex);
							despawnActor(actorIndex);
						}
						if (isInside(actorX[actorIndex], actorY[actorIndex] - 1, enemyXs[j] + enemySprites[j].getWidth() - 62, enemyYs[j] - enemySprites[j].getHeight(), 62, enemySprites[j].getHeight()))
						{
							setActorState(23, actorIndex);
							despawnActor(actorIndex);
						}
					}
				}
				else if (overlaps(enemyXs[j], enemyYs[j], enemySprites[j].getWidth(), 2, actorX[actorIndex], actorY[actorIndex] - 17, 12, 17))
				{
					enemyActive[j] = true;
					setActorState(3, actorIndex);
				}
			}
		}
	}
	
	/**
	 * Claims the first free particle slot, converting the position to 16.16; vx and vy become the x
	 * and y velocities. It returns false, dropping the particle, when all 125 slots are in use.
	 */
	private static boolean spawnParticle(int x, int y, int vx, int vy, int color)
	{
		boolean claimed = false;
		for (int a = 0; a < 125; a++)
		{
			if (particleVx[a] == -1)
			{
				particleX[a] = x << 16;
				particleY[a] = y << 16;
				particleVx[a] = vx;
				particleVy[a] = vy;
				particleColor[a] = color;
				claimed = true;
				break;
			}
		}
		return claimed;
	}
	
	/**
	 * Returns a value from 0 to max inclusive; the unsigned shift already makes it non-negative.
	 * randomUpTo(325000) gives speeds of up to about 5 pixels per frame in 16.16.
	 */
	private static int randomUpTo(int max)
	{
		return Math.abs(rng.nextInt() >>> 1) % (max + 1);
	}
	
	/**
	 * Starts a projectile at (x, y) with vertical speed -450000 (about 7 pixels upward); once 10
	 * are live, new ones are dropped.
	 */
	private static void addEffect(int x, int y, int type)
	{
		if (effectCount < 10)
		{
			effectX[effectCount] = x << 16;
			effectY[effectCount] = y << 16;
			effectType[effectCount] = type;
			effectVy[effectCount] = -450000;
			effectCount++;
		}
	}
	
	/**
	 * Called when a projectile hits ground. It throws 20 particles with sideways speed from 0 to
	 * -325000, so they all fly toward smaller x, in the level type's colour; erases a
	 * ballImage-shaped hole centred on the hit; and vibrates. Setting type 1 keeps the effect for
	 * one more frame, drawn as ballImage, before it is removed.
	 */
	private static void triggerBurst(int effectIndex)
	{
		int baseX = effectX[effectIndex] >> 16;
		int baseY = effectY[effectIndex] >> 16;
		int burstColor;
		if (levelType == 0)
			burstColor = 9062171;
		else if (levelType == 1)
			burstColor = 4223072;
		else
			burstColor = 7627799;
		for (int i = 0; i < 20; i++)
			spawnParticle(baseX, baseY, -randomUpTo(325000), randomUpTo(700000), burstColor);

		int[] pix = new int[ballImage.getWidth() * ballImage.getHeight()];
		ballImage.image.getRGB(pix, 0, ballImage.getWidth(), 0, 0, ballImage.getWidth(), ballImage.getHeight());
		blit(pixels, mapWidth, pix, ballImage.getWidth(), (effectX[effectIndex] >> 16) - (ballImage.getWidth() >> 1), (effectY[effectIndex] >> 16) - (ballImage.getHeight() >> 1), true, true, false);
		effectType[effectIndex] = 1;
		SoundManager.vibrate(200);
	}
	
	/**
	 * Removes an effect by shifting later entries down one place, keeping entries 0..effectCount -
	 * 1 packed.
	 */
	private static void removeEffect(int index)
	{
		for (int i = index; i < effectCount - 1; i++)
		{
			effectX[i] = effectX[i + 1];
			effectY[i] = effectY[i + 1];
			effectType[i] = effectType[i + 1];
			effectVy[i] = effectVy[i + 1];
		}
		effectCount--;
	}
	
	/**
	 * Removes the figure's rectangle by shifting every later quadruple down four places and
	 * trimming the array. With three rectangles and actorTimer 7 (the second rectangle), entries 8
	 * to 11 move to 4 to 7, and the array shrinks to 8.
	 */
	private static void removeBlocker(int actorIndex)
	{
		// actorTimer holds the index of the last entry of this actor's blocker rectangle
		for (int b = actorTimer[actorIndex]; b < blockRects.length - 1; b += 4)
		{
			blockRects[b] = blockRects[b + 4];
			blockRects[b - 1] = blockRects[b - 1 + 4];
			blockRects[b - 2] = blockRects[b - 2 + 4];
			blockRects[b - 3] = blockRects[b - 3 + 4];
		}
		// Later blockers' rectangles have moved down one quadruple, and so must their indices.
		for (int i = 0; i < actorCount; i++)
			if (actorState[i] == 3 && actorTimer[i] > actorTimer[actorIndex])
				actorTimer[i] -= 4;
		int[] trimmed = new int[blockRects.length - 4];
		blockRects = copyInts(blockRects, trimmed, trimmed.length);
	}
	
	/**
	 * Pads values 0 to 9 with a leading zero, so 7 becomes "07" and 12 stays "12".
	 */
	private static String twoDigits(int v)
	{
		if (v < 10)
			return new StringBuffer().append("0").append(v).toString();
		return new StringBuffer().append("").append(v).toString();
	}
	
	/**
	 * Moves the cursor so its top-left sits 9 pixels up and left of the pointer, unless demo mode
	 * is tracking a target. A pointer that leaves the followed figure ends follow mode.
	 */
	public static void setPointer(int x, int y)
	{
		if (!demoMode || scrollingMap)
		{
			viewX = x - 9;
			viewY = y - 9;
			if (followTarget && !isInside(ScrollState.scrollX, ScrollState.scrollY, actorX[targetIndex] - cameraX, actorY[targetIndex] - cameraY - 17, 12, 17))
				followTarget = false;
		}
	}
	
	/**
	 * Draws the top counters and the bottom item strip. The top shows figures alive (spawned minus
	 * removed), saved out of actorSlots, and time left, at fixed offsets from the centred
	 * titleImage. The strip has eight places counted from the right edge: filled places show the
	 * slot icon (highlighted when selected), the use count and the glyph, reading the slot arrays
	 * in reverse; the rest show emptyIcon. The selected slot's badge is drawn at the left.
	 */
	private static void drawHud(Graphics g)
	{
		try
		{
			titleImage.draw(g, (GameConfig.screenWidth >> 1) - (titleImage.getWidth() >> 1), 10);
			fontRenderer.drawString(g, twoDigits(spawnedCount - killedCount), (GameConfig.screenWidth >> 1) - (titleImage.getWidth() >> 1) + 26, 14);
			fontRenderer.drawString(g, new StringBuffer().append(twoDigits(savedCount)).append("/").append(actorSlots).toString(), (GameConfig.screenWidth >> 1) - (titleImage.getWidth() >> 1) + 79, 14);
			fontRenderer.drawString(g, tutorialMode ? "===" : twoDigits(timeLeft), (GameConfig.screenWidth >> 1) - (titleImage.getWidth() >> 1) + 148, 14);
			int iconWidth = iconNormal.getWidth();
			g.setColor(789516);
			g.fillRect(0, GameConfig.screenHeight - hudHeight, GameConfig.screenWidth, GameConfig.screenHeight);
			for (int a = 0; a < 8; a++)
			{
				if (a < slotCount)
				{
					if (a != selectedSlot)
						iconNormal.draw(g, GameConfig.screenWidth - iconWidth * (a + 1), GameConfig.screenHeight - hudHeight);
					else
						selectedIcon.draw(g, GameConfig.screenWidth - iconWidth * (a + 1), GameConfig.screenHeight - hudHeight);
					fontRenderer.drawString(g, tutorialMode ? "==" : twoDigits(slotCounts[slotCount - 1 - a]), GameConfig.screenWidth - iconWidth * (a + 1) + 6, GameConfig.screenHeight - hudHeight + 7);
					slotGlyphs[slotCount - 1 - a].draw(g, GameConfig.screenWidth - iconWidth * (a + 1) + 4, GameConfig.screenHeight - hudHeight + 22);
				}
				else
				{
					emptyIcon.draw(g, GameConfig.screenWidth - iconWidth * (a + 1), GameConfig.screenHeight - hudHeight);
				}
			}
			slotBadges[slotCount - 1 - selectedSlot].draw(g, 1, GameConfig.screenHeight - hudHeight + 5);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws kind 3's pin and every kind other than 3, 5 and 11 in front of the figures.
	 */
	private static void drawSprites(Graphics g)
	{
		if (enemyXs == null)
			return;
		for (int j = 0; j < enemyXs.length; j++)
		{
			if (enemyKinds[j] == 3)
				pinIcon.draw(g, enemyXs[j] + 15 - cameraX, enemyYs[j] + 8 - cameraY);
			else if (enemyKinds[j] != 3 && enemyKinds[j] != 5 && enemyKinds[j] != 11)
				enemySprites[j].paint(g, enemyXs[j] - cameraX, enemyYs[j] - cameraY);
		}
	}
	
	/**
	 * Frees a removed figure. If it was the target, follow mode ends, and in demo mode the nearest
	 * other living figure becomes the target, or index 0 if none is found. The figure's sprite is
	 * released.
	 */
	private static void despawnActor(int actorIndex)
	{
		burning[actorIndex] = false;
		if (targetIndex == actorIndex)
			followTarget = false;
		if (targetIndex == actorIndex && demoMode)
		{
			int shortest = 0;
			int dist = 100000;
			for (int i = 0; i < actorCount; i++)
			{
				int candidate;
				if (i != actorIndex && actorState[i] != 23 && Math.abs(candidate = distanceSquared(actorX[i], actorY[i], actorX[targetIndex] - 6, actorY[targetIndex] - 8)) < dist)
				{
					shortest = i;
					dist = candidate;
				}
			}
			targetIndex = (byte) shortest;
		}
		actorSprites[actorIndex] = null;
		GameConfig.runGarbageCollection();
	}
	
	/**
	 * Draws projectiles: a 2x2 square while flying, and ballImage once burst.
	 */
	private static void drawProjectiles(Graphics g)
	{
		if (effectCount < 1)
			return;
		g.setColor(15987324);
		for (int a = 0; a < effectCount; a++)
		{
			if (effectType[a] != 1)
				g.fillRect((effectX[a] >> 16) - cameraX, (effectY[a] >> 16) - cameraY, 2, 2);
			else
				ballImage.draw(g, (effectX[a] >> 16) - (ballImage.getWidth() >> 1) - cameraX, (effectY[a] >> 16) - (ballImage.getHeight() >> 1) - cameraY);
		}
	}
	
	/**
	 * Draws each live particle as a single pixel in its own colour.
	 */
	private static void drawParticles(Graphics g)
	{
		for (int a = 0; a < 125; a++)
		{
			if (particleVx[a] != -1)
			{
				g.setColor(particleColor[a]);
				g.fillRect((particleX[a] >> 16) - cameraX, (particleY[a] >> 16) - cameraY, 1, 1);
			}
		}
	}
	
	/**
	 * Point-in-rectangle test that includes both edges, so a width of 12 covers 13 columns: with
	 * bx 0, x 12 is inside and x 13 is not.
	 */
	public static boolean isInside(int x, int y, int bx, int by, int bw, int bh)
	{
		if (x >= bx && x <= bx + bw && y >= by && y <= by + bh)
			return true;
		return false;
	}
	
	/**
	 * Returns true when the two rectangles overlap, edges included, so rectangles that only touch
	 * count as overlapping.
	 */
	private static boolean overlaps(int sx, int sy, int sw, int sh, int dx, int dy, int dw, int dh)
	{
		if (sx >= dx && sx <= dx + dw && sy >= dy && sy <= dy + dh || sx + sw >= dx && sx <= dx + dw && sy + sh >= dy && sy <= dy + dh)
			return true;
		return false;
	}

	/**
	 * Resets the loading counter and returns 12, the number of times loadResources increments
	 * loadStep when every load succeeds.
	 */
	public static int prepareAssets()
	{
		loadStep = 0;
		return 12;
	}
	
	/**
	 * Loads the three 32x32 tile sheets into frame sets A, B and C (A and B with mirrored
	 * versions), the single 32x32 block that layout records stamp, and the default figure sprite.
	 * Each step increments loadStep so a caller can show progress. ResourceReader.noCache is restored
	 * to its earlier value rather than forced to false.
	 */
	public static void loadResources()
	{
		tilePixels = null;
		boolean prev = ResourceReader.noCache;
		ResourceReader.noCache = true;
		Glyph img = new Glyph(ImageDecoder.loadBytes(570491491));
		loadStep++;
		Glyph flippedImg = new Glyph(ImageDecoder.loadBytes(570491310));
		loadStep++;
		frameSetA = ImageDecoder.getPixelRows(img, 32, 32);
		loadStep++;
		frameSetAFlip = ImageDecoder.getPixelRows(flippedImg, 32, 32);
		loadStep++;
		
		img = new Glyph(ImageDecoder.loadBytes(570491588));
		loadStep++;
		flippedImg = new Glyph(ImageDecoder.loadBytes(570491246));
		loadStep++;
		frameSetB = ImageDecoder.getPixelRows(img, 32, 32);
		loadStep++;
		frameSetBFlip = ImageDecoder.getPixelRows(flippedImg, 32, 32);
		loadStep++;
		
		img = new Glyph(ImageDecoder.loadBytes(570491412));
		loadStep++;
		frameSetC = ImageDecoder.getPixelRows(img, 32, 32);
		loadStep++;
		
		img = new Glyph(ImageDecoder.loadBytes(570491196));
		img.image.getWidth();
		int[] tile = new int[1024];
		for (int i = 0; i < tile.length; i++)
			img.image.getRGB(tile, 0, 32, 0, 0, 32, 32);
		tilePixels = tile;
		loadStep++;
		
		ResourceReader.noCache = prev;
		System.gc();
		
		try
		{
			new AnimatedSprite(587268822, 570491224, 0, TableLoader.table493g);
			loadStep++;
		}
		catch (Exception e)
		{
		}
		// retainIds is the list reset passes to AnimatedSprite.retainSprites.
		retainIds = new int[] { 570491224 };
	}
    
	/**
	 * Offsets from a figure's left edge and feet to its middle, used when measuring from the
	 * cursor to a figure.
	 */
	private static short pointerOffsetY = 8;
	private static short pointerOffsetX = 6;
	private static boolean pointerPressed = false;
	
	private static int mapWidth;
	private static int mapHeight;
	/**
	 * The level's collision map and its picture at once, mapWidth ints per row; 0 is empty and any
	 * other value is solid.
	 */
	private static int[] pixels;
	
	/**
	 * handleState sets this to 102; until then, updateState and render do nothing.
	 */
	private static short state = -1;
	
	/**
	 * Cursor top-left in screen coordinates; the cursor is 18 pixels across.
	 */
	private static int viewX = -20;
	private static int viewY = -20;
	/**
	 * Cursor velocity in 16.16 fixed point, limited by handleInput to ±0x180000.
	 */
	private static int scrollVelX = 0;
	private static int scrollVelY = 0;
	private static boolean collided = false;
	
	private static int pointX;
	private static int pointY;
	
	/**
	 * Index of the next figure to ignite after stageFailed.
	 */
	public static short scanIndex = 0;
	public static FontRenderer fontRenderer;
	
	private static Glyph selectedIcon;
	private static Glyph iconNormal;
	private static Glyph emptyIcon;
	private static Glyph[] slotGlyphs;
	private static Glyph[] slotBadges;
	private static Glyph pauseBanner;
	private static Glyph resumeBanner;
	private static Glyph titleImage;
	
	/**
	 * Both tables are indexed by item type, 0 to 13.
	 */
	private static int[] slotIds = { 570491462, 570491577, 570491432, 570491535, 570491557, 570491352, 570491165, 570491442,
			570491235, 570491494, 570491516, 570491420, 570491363, 570491585 };
	private static int[] glyphIds = { 570491312, 570491470, 570491402, 570491284, 570491332, 570491327, 570491390, 570491385,
			570491175, 570491594, 570491195, 570491497, 570491550, 570491251 };
	
	private static int[] slotCounts;
	private static AnimatedSprite cursorSprite;
	
	/**
	 * Map coordinate of the screen's top-left; negative when clampView centres a small map.
	 */
	private static int cameraX = 0;
	private static int cameraY = 0;
	
	/**
	 * HUD position counted from the right; the slot arrays are read at slotCount - 1 -
	 * selectedSlot.
	 */
	private static byte selectedSlot;
	private static byte targetIndex = 0;
	private static byte slotCount;
	private static int[] slotTypes;
	
	public static boolean demoMode = false;
	private static boolean demoCursor = true;
	
	private static int[] actorX;
	private static int[] actorY;
	private static int[] actorState;
	private static int[] actorDir;
	/**
	 * Per-state scratch value: fall distance, 16.16 vertical speed, step count, or, in state 3,
	 * the index of the figure's blocker rectangle.
	 */
	private static int[] actorTimer;
	private static int[] actorCounter;
	
	private static byte savedCount;
	private static byte killedCount;
	private static boolean followTarget = false;
	
	private static AnimatedSprite[] actorSprites;
	private static Glyph anchorImage;
	private static Glyph ballImage;
	private static Glyph platformImage;
	
	/**
	 * Number of figures spawned so far; entries from actorCount to actorSlots - 1 are not yet in
	 * use.
	 */
	private static byte actorCount;
	public static byte exitCount;
	public static short timeLeft;
	public static byte levelNumber;
	public static byte spawnedCount;
	private static byte spawnCooldown;
	private static byte spawnTicks;
	public static byte levelType;
	private static byte frameCounter = 0;
	private static Random rng = new Random();
	private static int clockTicks = 0;
	public static byte actorSlots;
	public static byte stageParam;
	private static short timeoutTicks;
	public static byte missionIndex;
	
	private static int[] particleVx;
	private static int[] particleVy;
	private static int[] particleX;
	private static int[] particleY;
	private static int[] particleColor;
	
	private static int[] effectX;
	private static int[] effectY;
	private static int[] effectVy;
	private static int[] effectType;
	private static int effectCount = 0;
	
	private static int hitOffsetX;
	private static int hitOffsetY;
	private static int hitWidth;
	private static int hitHeight;
	
	private static AnimatedSprite markerSprite;
	private static int[] markerXs;
	private static int[] markerYs;
	/**
	 * Index of the last spawn marker; -1 until the layout adds one.
	 */
	private static byte markerIndex = -1;
	private static byte markerTick = 0;
	private static Glyph exitIcon;
	
	/**
	 * Exit points, tested by reachedExit and drawn with exitIcon.
	 */
	private static int[] exitXs;
	private static int[] exitYs;
	
	private static int[] enemyXs;
	private static int[] enemyYs;
	private static int[] enemyKinds;
	private static AnimatedSprite[] enemySprites;
	private static AnimatedSprite[] enemyAux;
	private static boolean[] enemyActive;
	
	private static Glyph pinIcon;
	private static Glyph crateIcon;
	
	/**
	 * One Slot per kind 6 scenery entry; partners sit at neighbouring even and odd positions.
	 */
	private static Slot[] slots;
	private static byte slotsUsed = 1;
	
	private static int[] hazardRects;
	private static int[] hazardSrc;
	private static int[] jumpDx;
	private static int[] jumpDy;
	/**
	 * Flat x, y, width, height quadruples that fillPixels and blits without ignoreBlockers never
	 * write into.
	 */
	private static int[] blockRects;
	private static int fallStartY;
	
	private static boolean[] stunned;
	private static boolean[] alerted;
	private static boolean[] burning;
	private static int hudHeight;
	/**
	 * Frames toward the next burn stack, and stacks reached so far; 5 stacks send the figure to
	 * state 2.
	 */
	private static short[] burnTicks;
	private static short[] burnStacks;
	
	public static boolean exitRequested;
	public static boolean menuOpen;
	public static boolean helpOpen;
	public static boolean stageFailed = false;
	public static boolean scrollingMap = false;
	
	private static int loadStep;
	private static int[][] frameSetA;
	private static int[][] frameSetAFlip;
	private static int[][] frameSetB;
	private static int[][] frameSetBFlip;
	private static int[][] frameSetC;
	/**
	 * One 32x32 ARGB block, stamped by layout records.
	 */
	private static int[] tilePixels;
	private static int[] retainIds;
	
	public static boolean loaded = false;
	private static boolean autoPlay = true;
	private static int cachedOffset = 0;
	
	private static int[] dialogX;
	private static int[] dialogY;
	private static int[] dialogW;
	private static int[] dialogH;
	private static int[] dialogTextIds;
	private static boolean[] dialogArrowFlags;
	private static int[] dialogBoxX;
	private static int[] dialogBoxY;
	private static int[] arrowX;
	private static int[] arrowY;
	/**
	 * Per-dialog condition: an item type, 32 for a zone a figure must enter, or -1 for none.
	 */
	private static int[] conditionCodes;
	
	public static boolean tutorialMode = false;
	public static boolean dialogOpen = false;
	private static boolean dialogReady = false;
	/**
	 * One past the dialog entry being shown.
	 */
	public static int dialogIndex = 0;
	
	private static int marginX = 0;
	private static int marginY = 0;
	/**
	 * Index in pixels of the first drawn pixel; visibleWidth and visibleHeight are the size of the
	 * drawn area.
	 */
	private static int cameraOffset = 0;
	private static int visibleWidth = 0;
	private static int visibleHeight = 0;
}
