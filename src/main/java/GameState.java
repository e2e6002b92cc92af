/*
 * Runs the play state of one level. Level streams fill parallel static arrays and a
 * one-bit-per-pixel solid map. Each simulation step moves every creep through a state machine
 * keyed by its current action code, and the cursor or the aimed-at creep receives the action of
 * the selected slot. Control flows from updateGame through updateCreeps and spawnCreep
 * (simulation), handleInput and handleAction (player actions), camera clamping and updateCamera,
 * then drawScene, which repaints the map layer only when needRepaint is set; render then draws
 * mapImage and everything that moves. All state is static and shared, so loadCommon and loadLevel
 * must run before enterState and updateGame, and reset must run before the next level loads.
 * Terrain changes go through fillSolid, stampTiles or the wall-box list, paired with an effect or
 * brick record so the repainted map matches the solid bits.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Never instantiated. Creeps, traps, effects, bricks and walls each live in parallel arrays that
 * share one index, so any change to one array's length must be made to its partners too.
 */
public final class GameState {
	/**
	 * Added to a creep's x and subtracted from its y when measuring its distance to the cursor, so
	 * nearest-creep picks in updateGame and handleInput measure from a point inside the creep body
	 * rather than from its foot corner.
	 */
	private static short cursorOffsetY = 6;
	private static short cursorOffsetX = 4;
	/**
	 * Set when an action key press applied a slot to a creep. render draws no cursor while it is
	 * set in free mode, and updateGame clears it on the next call, so the cursor disappears for
	 * one frame.
	 */
	private static boolean collided = false;
	/**
	 * idleSprite is the cursor drawn when no creep is under it; alertSprite is drawn over a creep,
	 * in pointer mode and on the aimed target.
	 */
	private static SpriteImage idleSprite;
	private static SpriteImage alertSprite;
	/**
	 * Map size in pixels from the level header; solidBitmap, the camera clamps and every bounds
	 * test depend on it.
	 */
	private static int mapWidth;
	private static int mapHeight;
	/**
	 * One entry per tile record of the level file: world position and kind, where kind indexes
	 * tileSprites.
	 */
	private static short[] tileXs;
	private static short[] tileYs;
	private static short[] tileTypes;
	/**
	 * Carved areas for drawScene. Types 0 to 2 draw effectSprites, types 3 and 4 draw plain black
	 * rectangles.
	 */
	private static short[] effectXs;
	private static short[] effectYs;
	private static short[] effectTypes;
	/**
	 * One-bit carving masks paired with effect sprites: floorTiles with explosions, overlayTiles
	 * with arrow cuts, markerTiles with particle hits. stampTiles clears solid pixels where a mask
	 * bit is set.
	 */
	private static byte[] floorTiles;
	private static byte[] markerTiles;
	private static byte[] overlayTiles;
	/**
	 * Brick marks laid by action 4, drawn as white 8 by 2 blocks. An x of -1 marks a record
	 * removed by clearHoles.
	 */
	private static short[] holeXs;
	private static short[] holeYs;
	/**
	 * Pickup cells drawn with pickupSprite; the loader makes each one a solid 24 by 24 block with
	 * a matching wall box.
	 */
	private static short[] pickupXs;
	private static short[] pickupYs;
	private static SpriteImage pickupSprite;
	/**
	 * Positions of the marks that world 0 type 5 traps add, drawn with markSprite.
	 */
	private static short[] markXs;
	private static short[] markYs;
	private static SpriteImage[] effectSprites;
	private static SpriteImage[] tileSprites = null;
	/**
	 * One bit per map pixel. Pixel (x, y) is bit (y * mapWidth + x) % 8 of byte (y * mapWidth + x)
	 * / 8, and a set bit means solid ground.
	 */
	private static byte[] solidBitmap;
	/**
	 * Drawn at every spawn point by render; spawnCreep also uses its width to centre new creeps.
	 */
	private static SpriteImage obstacleSprite = null;
	/**
	 * Starts at -1 so updateGame and render do nothing until enterState sets 102.
	 */
	private static short state = -1;
	/**
	 * Cursor position in screen pixels, not world pixels; -20 keeps it off-screen until loadCommon
	 * or the aim logic places it.
	 */
	private static int playerX = -20;
	private static int playerY = -20;
	/**
	 * Cursor velocity in 16.16 fixed point, so 65536 is one pixel per call.
	 */
	private static int scrollVelX = 0;
	private static int scrollVelY = 0;
	/**
	 * True while a living creep's body is under the probe point; render uses it to choose the
	 * cursor sprite.
	 */
	private static boolean enemyNear = false;
	/**
	 * The point tested against creep bodies, one pixel above and left of the cursor centre.
	 */
	private static int probeX;
	private static int probeY;
	/**
	 * Next creep to ignite once allSpawned is set; spawnCreep walks it up one creep per call.
	 */
	public static short updateIndex = 0;
	private static SpriteImage selectedSlotSprite;
	private static SpriteImage barSprite;
	private static SpriteImage emptySlotSprite;
	private static SpriteImage[] typeIcons;
	private static SpriteImage pauseSprite;
	private static SpriteImage resumeSprite;
	private static SpriteImage hudBarSprite;
	/**
	 * Icon sprite resource for each slot type, indexed by the type byte read for each slot in the
	 * level header.
	 */
	private static int[] iconResourceIds;
	/**
	 * Uses left for each slot, indexed like slotTypes. The selected slot's entry is at slotCount -
	 * 1 - selectedSlot.
	 */
	private static int[] typeCounts;
	/**
	 * World position of the view's top-left corner. It goes negative on an axis where the map is
	 * smaller than the view.
	 */
	private static int cameraX;
	private static int cameraY;
	/**
	 * Slot position counted from the right edge of the bottom bar; the matching data index is
	 * slotCount - 1 - selectedSlot.
	 */
	private static byte selectedSlot;
	/**
	 * Index of the creep the cursor follows in aim mode and pointer mode.
	 */
	private static byte targetIndex;
	private static byte slotCount;
	private static int[] slotTypes;
	/**
	 * When true, the direction keys jump between creeps instead of moving the cursor.
	 */
	public static boolean aimMode;
	/**
	 * Private, set true and not assigned again, so render's comparison with aimMode is a plain
	 * test of aimMode.
	 */
	private static boolean aimModeTarget;
	/**
	 * Per-creep state, indexed from 0 to creepCount - 1. creepX and creepY give the left edge and
	 * the foot line; the body spans 8 pixels right and 12 pixels up. creepType holds the current
	 * action code, and 23 means dead.
	 */
	private static int[] creepX;
	private static int[] creepY;
	private static int[] creepType;
	/**
	 * 3 means moving right and 2 moving left for nudgeCreep, flipCreep and the walkers. Values 4
	 * to 9 are used only by action 8 and record which face of a wall box the creep is on.
	 */
	private static int[] creepFacing;
	/**
	 * Per-creep scratch value that setCreepAction resets to 0. It holds a 16.16 vertical speed for
	 * actions 10, 12, 13 and 31, the distance fallen for 15, the brick counter for 4, the path
	 * step for 30, and for a blocker (action 3) the index of its wall box's last entry, used by
	 * removeWall.
	 */
	private static int[] creepTimer;
	/**
	 * Survives setCreepAction only when it holds 18, which action 18 stores. The next pass through
	 * action 4 sees it, moves the creep 8 pixels and sets it to -1.
	 */
	private static int[] creepAux;
	/**
	 * Counts creeps that finished action 17, which only reachedExit starts; drawHud shows it over
	 * totalCreeps.
	 */
	private static byte killCount;
	/**
	 * Counts creeps given action 23. setCreepAction returns early for creeps already at 23, so
	 * each creep is counted once. It is compared with totalCreeps and creepCount to end the level.
	 */
	private static byte deadCount;
	/**
	 * Pointer mode: set by the snap key in free mode so the cursor follows targetIndex like aim
	 * mode. Any cursor movement or the pause menu clears it.
	 */
	private static boolean pointerActive;
	private static Animation[] creepAnims;
	private static SpriteImage explosionSprite;
	private static SpriteImage particleSprite;
	private static SpriteImage arrowSprite;
	/**
	 * Number of creep slots filled by spawnCreep. Dead creeps keep their slot with action 23, so
	 * every loop over creeps has to skip that code.
	 */
	private static byte creepCount;
	public static byte collectedCount;
	/**
	 * Read from the level header and lowered by one every 14 simulation steps outside the
	 * tutorial; reaching 0 ends the level after the 30-step grace period.
	 */
	public static short movesLeft;
	public static byte levelNumber;
	public static byte spawnedCount;
	/**
	 * Counts steps between spawns. A creep appears on the call after it reaches 45, so spawns are
	 * 46 calls apart.
	 */
	private static byte spawnCountdown;
	public static byte worldType;
	/**
	 * Step counter that lets creep animations advance only when it reaches 2, that is every second
	 * step; it is reset to 0 after such a pass.
	 */
	private static byte animTick;
	private static int secondTick;
	public static byte totalCreeps;
	public static byte spawnInterval;
	/**
	 * Grace counter: once an end condition holds, 30 more steps pass before the end code is
	 * returned.
	 */
	private static short idleTicks;
	public static byte characterType;
	/**
	 * Particle pool of up to 10 entries, allocated when a slot of type 9 is read. X and y are
	 * 16.16 fixed point, particleVy is the 16.16 vertical speed, and particleKind is 2 for
	 * leftward, 3 for rightward and 1 for a particle that has hit ground.
	 */
	private static int[] particleX;
	private static int[] particleY;
	private static int[] particleVy;
	private static int[] particleKind;
	private static int particleCount;
	/**
	 * Exit hitbox relative to each exit's position, chosen by worldType in readLevelFile;
	 * reachedExit tests a foot corner of the creep against it.
	 */
	private static int hitboxOffsetX;
	private static int hitboxOffsetY;
	private static int hitboxW;
	private static int hitboxH;
	/**
	 * Spawn points in world pixels, grown by one entry per spawn record. spawnIndex holds the last
	 * valid index, and nextSpawnIndex is the point the next creep uses, wrapping to 0 after
	 * spawnIndex.
	 */
	private static int[] spawnXs;
	private static int[] spawnYs;
	private static byte spawnIndex;
	private static byte nextSpawnIndex;
	private static SpriteImage spawnSprite;
	/**
	 * Exit positions in world pixels, grown by one entry per exit record and tested by
	 * reachedExit.
	 */
	private static int[] exitXs;
	private static int[] exitYs;
	/**
	 * Parallel trap arrays grown together by addTrap. trapAnims drives trap timing, trapOverlays
	 * holds a second animation for some trap types, and trapTriggered is set when a creep sets a
	 * trap off and cleared when its animation reaches the last frame.
	 */
	private static int[] trapXs;
	private static int[] trapYs;
	private static int[] trapTypes;
	private static Animation[] trapAnims;
	private static Animation[] trapOverlays;
	private static boolean[] trapTriggered;
	private static SpriteImage turretSprite;
	private static SpriteImage markSprite;
	/**
	 * One PortalLink per portal trap, in the order they were added. Entries pair up as 0-1, 2-3
	 * and so on. Each stores its trap index, whether it is running, and the creep waiting to come
	 * out of it, with -1 read as none.
	 */
	private static PortalLink[] portals;
	/**
	 * One more than the number of portals stored, because addTrap writes the new portal at
	 * portalCount - 1 before incrementing.
	 */
	private static byte portalCount;
	/**
	 * Rectangles as x, y, width, height quads, built by addHitbox from tiles 24 to 26. A walking
	 * creep whose foot point lands inside one switches to action 19.
	 */
	private static int[] hitboxes;
	/**
	 * Loaded once from table 957 and kept across reset. Each template is four ints: x offset, y
	 * offset, width and height.
	 */
	private static int[] hitboxTemplates;
	/**
	 * Per-step offsets for action 30, which adds moveDx and subtracts moveDy for path steps 0 to
	 * 5.
	 */
	private static int[] moveDx;
	private static int[] moveDy;
	/**
	 * Solid rectangles as x, y, width, height quads, from wall tiles, pickups, portals, some traps
	 * and blockers. hitsWall and collectWallIds scan it, and removeWall deletes one quad by
	 * shifting the rest down.
	 */
	private static int[] wallBoxes;
	/**
	 * Y of the launching trap in world 2. A thrown creep (action 31) that lands 49 or more pixels
	 * below it dies instead of walking.
	 */
	private static int dropY;
	/**
	 * Per-creep flags set by slot types 0, 1 and 2 in applyTrapOnCreep. creepArmored lets a walker
	 * climb tall steps (action 0), creepFlipped makes falls use the slow action 1, and
	 * creepBurning starts the countdown to action 2.
	 */
	private static boolean[] creepFlipped;
	private static boolean[] creepArmored;
	private static boolean[] creepBurning;
	public static int hudHeight;
	/**
	 * burnTicks counts steps up to 15 and then adds one to burnStacks; five stacks, or 75 steps,
	 * set off action 2. render shows 5 minus burnStacks above the creep.
	 */
	private static short[] burnTicks;
	private static short[] burnStacks;
	public static boolean levelFailed;
	public static boolean showResult;
	public static boolean paused;
	public static boolean allSpawned;
	public static boolean pauseMenu;
	private static boolean hasSpecialTile;
	/**
	 * mapImage is drawn by render at the letterbox offset; screenGraphics is what drawScene paints
	 * the map layer with. needRepaint is set whenever terrain or the view changes.
	 */
	public static Image mapImage;
	public static Graphics screenGraphics;
	public static boolean needRepaint;
	private static boolean animate;
	/**
	 * Holds the viewOffset of the last change so updateCamera can tell when the view moved.
	 */
	private static int lastCameraY;
	/**
	 * Width and height from the header of the last mask stream read; each mask read overwrites
	 * them.
	 */
	private static int bufferW;
	private static int bufferH;
	/**
	 * Tutorial tables for the current characterType, all indexed by step. After showTutorialStep,
	 * entry tutorialStep - 1 describes the step being played: select rectangle, message string id
	 * and position, pointer target, and a command code. The command code is a slot type to select,
	 * 32 for a creep to reach the rectangle, or -1 for a step that completes by itself.
	 */
	private static int[] selectX;
	private static int[] selectY;
	private static int[] selectW;
	private static int[] selectH;
	private static int[] messageIds;
	/**
	 * One flag per tutorial step. When true, the pointer line's target is a map position shifted
	 * by the camera; otherwise it is a fixed screen position.
	 */
	private static boolean[] commandHorizontal;
	private static int[] messageXs;
	private static int[] messageYs;
	private static int[] targetXs;
	private static int[] targetYs;
	private static int[] commandCodes;
	public static boolean tutorialMode;
	public static boolean awaitingTap;
	private static boolean tutorialStepDone;
	public static int tutorialStep;
	/**
	 * Screen offset of the map when it is smaller than the view; updateCamera sets it and makes
	 * the camera negative by the same amount on that axis.
	 */
	private static int letterboxX;
	private static int letterboxY;
	/**
	 * cameraX plus cameraY times mapWidth, counting only axes that are not letterboxed; a change
	 * in it marks the map layer for repainting.
	 */
	private static int viewOffset;

	static {
		int[] zeros = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		// Fourteen entries, so slot types 0 to 13 have an icon.
		iconResourceIds = new int[]{33554794, 33555263, 33555218, 33555037, 33555377, 33554797, 33555031, 33555134, 33555214, 33555471, 33554745, 33555178, 33554967, 33555036};
		cameraX = 0;
		cameraY = 0;
		targetIndex = 0;
		aimMode = false;
		aimModeTarget = true;
		pointerActive = false;
		animTick = 0;
		new Random();
		secondTick = 0;
		particleCount = 0;
		// Starts at -1 so the first spawn record read makes it 0, the index of the only spawn
		// point.
		spawnIndex = -1;
		nextSpawnIndex = 0;
		portalCount = 1;
		allSpawned = false;
		pauseMenu = false;
		hasSpecialTile = false;
		needRepaint = false;
		animate = true;
		lastCameraY = 0;
		tutorialMode = false;
		awaitingTap = false;
		tutorialStepDone = false;
		tutorialStep = 0;
		letterboxX = 0;
		letterboxY = 0;
		viewOffset = 0;
	}

	/**
	 * Loads what every level shares: the empty-slot sprite, the explosion, pause, resume and
	 * top-bar sprites, the two cursor sprites and, once, the hitbox templates. Each resource load
	 * sits in its own try, so a failed resource leaves that field unset instead of stopping the
	 * rest.
	 */
	public static void loadCommon() {
		GameMain.collectGarbage();
		ResourceCache.releaseAfterUse = true;
		// releaseAfterUse is turned on only around selected loads and set back to false right
		// after, so loads outside these pairs run with it off.
		emptySlotSprite = new SpriteImage(ComposedResources.loadCombined(33554997));
		ResourceCache.releaseAfterUse = false;
		try {
			try {
				ResourceTables.loadTable(661);
			} catch (Exception ignored) {
			}

			// The Animation is built and not stored; only the work its construction does happens
			// here.
			new Animation(50332268, 661, ResourceTables.table661);
		} catch (Exception ignored) {
		}

		// Centres the cursor on the 176 by 205 view, at half of each size. In aim mode updateGame
		// places it on the target creep instead.
		if (!aimMode) {
			playerX = 88;
			playerY = 102;
		}

		try {
			// Loaded only once, because reset does not clear hitboxTemplates and later levels
			// reuse them.
			if (hitboxTemplates == null) {
				ResourceTables.loadTable(957);
				hitboxTemplates = ResourceTables.table957;
			}
		} catch (Exception ignored) {
		}

		ResourceCache.releaseAfterUse = true;

		try {
			pauseSprite = new SpriteImage(ComposedResources.loadCombined(33555362));
			explosionSprite = new SpriteImage(ComposedResources.loadCombined(33555415));
			resumeSprite = new SpriteImage(ComposedResources.loadCombined(33554708));
			hudBarSprite = new SpriteImage(ComposedResources.loadCombined(33555166));
		} catch (Exception ignored) {
		}

		ResourceCache.releaseAfterUse = false;
		idleSprite = new SpriteImage(ComposedResources.loadCombined(33555300));
		alertSprite = new SpriteImage(ComposedResources.loadCombined(33555289));
	}

	/**
	 * Drops every per-level array, sprite and counter so the next level starts from empty lists.
	 * The grow-by-one helpers such as addTrap, addWall, addEffect and the spawn and exit readers
	 * only start fresh arrays when theirs is null, so this must run between levels. Header values
	 * are not touched here because readLevelFile overwrites them.
	 */
	public static void reset() {
		totalCreeps = 0;
		moveDx = null;
		moveDy = null;
		tileXs = null;
		tileYs = null;
		tileTypes = null;
		effectXs = null;
		effectYs = null;
		effectTypes = null;
		floorTiles = null;
		markerTiles = null;
		overlayTiles = null;
		holeXs = null;
		holeYs = null;
		pickupXs = null;
		pickupYs = null;
		pickupSprite = null;
		markXs = null;
		markYs = null;
		MessageBox.focused = false;
		spawnXs = null;
		spawnYs = null;
		spawnIndex = -1;
		nextSpawnIndex = 0;
		obstacleSprite = null;
		exitXs = null;
		exitYs = null;
		creepX = null;
		creepY = null;
		creepType = null;
		creepFacing = null;
		creepFlipped = null;
		creepArmored = null;
		creepBurning = null;
		burnTicks = null;
		burnStacks = null;
		wallBoxes = null;
		hitboxes = null;
		trapXs = null;
		trapYs = null;
		trapTypes = null;
		trapAnims = null;
		trapOverlays = null;
		trapTriggered = null;
		portals = null;
		portalCount = 1;
		particleCount = 0;
		dropY = 0;
		creepTimer = null;
		creepAux = null;
		selectedSlotSprite = null;
		barSprite = null;
		emptySlotSprite = null;
		typeIcons = null;
		spawnSprite = null;
		System.gc();
		pauseMenu = false;
		trapXs = null;
		trapYs = null;
		explosionSprite = null;
		particleSprite = null;
		trapTriggered = null;
		turretSprite = null;
		markSprite = null;
		// Animation.clearCaches runs only when a level set up creep animations, that is after
		// loadLevel.
		if (creepAnims != null) {
			Animation.clearCaches();
		}

		creepAnims = null;
		arrowSprite = null;
		pauseSprite = null;
		explosionSprite = null;
		hudBarSprite = null;
		resumeSprite = null;
		selectX = null;
		selectY = null;
		messageIds = null;
		messageXs = null;
		messageYs = null;
		targetXs = null;
		targetYs = null;
		commandCodes = null;
		awaitingTap = false;
		tutorialStepDone = false;
		tutorialStep = 0;
		targetIndex = 0;
		selectedSlot = 0;
		scrollVelX = 0;
		scrollVelY = 0;
		idleTicks = 0;
		cameraY = 0;
		cameraX = 0;
		creepCount = 0;
		paused = false;
		allSpawned = false;
		levelFailed = false;
		creepCount = 0;
		spawnedCount = 0;
		killCount = 0;
		deadCount = 0;
		idleTicks = 0;
		collectedCount = 0;
		// The shared resource cache is cleared last, after every reference here has been dropped,
		// and then a collection is requested.
		ResourceCache.cache.clear();
		GameMain.collectGarbage();
	}

	/**
	 * reset followed by a second collection request.
	 */
	public static void unload() {
		reset();
		GameMain.collectGarbage();
	}

	/**
	 * Steps through the entry sequence. 100 sets the key labels and moves to 101. 101 loads the
	 * tutorial tables for characterType when tutorialMode is on, shows the first message and moves
	 * to 102. 102 opens a message box with the level number and creep count when showResult is set
	 * outside the tutorial. Only 101 and 102 set the private state that updateGame and render
	 * switch on.
	 */
	public static void enterState(int newState) {
		switch(newState) {
			case 100:
				KeyHandler.setLabels(1);
				MessageBox.ready = false;
				ScreenFlow.changeState(101);
				return;
			case 101:
				if (tutorialMode) {
					// All four tutorial tables are cleared before one is loaded, so only the table
					// for the chosen character is held.
					ResourceTables.clearTable(316);
					ResourceTables.clearTable(722);
					ResourceTables.clearTable(538);
					ResourceTables.clearTable(602);
					switch(characterType) {
						case 0:
							try {
								ResourceTables.loadTable(316);
							} catch (Exception ignored) {
							}

							messageIds = ResourceTables.table316_1;
							commandCodes = ResourceTables.table316_10;
							targetXs = ResourceTables.table316_8;
							targetYs = ResourceTables.table316_9;
							messageXs = ResourceTables.table316_2;
							messageYs = ResourceTables.table316_3;
							selectX = ResourceTables.table316_4;
							selectY = ResourceTables.table316_5;
							selectW = ResourceTables.table316_6;
							selectH = ResourceTables.table316_7;
							// Built here, one flag per step of this character's tutorial; render
							// reads entry tutorialStep - 1, so the array must cover every step the
							// table has.
							commandHorizontal = new boolean[]{false, false, true, false, false, false};
							tutorialStepDone = true;
							break;
						case 1:
							try {
								ResourceTables.loadTable(722);
							} catch (Exception ignored) {
							}

							messageIds = ResourceTables.table722_1;
							commandCodes = ResourceTables.table722_10;
							targetXs = ResourceTables.table722_8;
							targetYs = ResourceTables.table722_9;
							messageXs = ResourceTables.table722_2;
							messageYs = ResourceTables.table722_3;
							selectX = ResourceTables.table722_4;
							selectY = ResourceTables.table722_5;
							selectW = ResourceTables.table722_6;
							selectH = ResourceTables.table722_7;
							commandHorizontal = new boolean[]{true, false, false};
							tutorialStepDone = true;
							break;
						case 2:
							try {
								ResourceTables.loadTable(538);
							} catch (Exception ignored) {
							}

							messageIds = ResourceTables.table538_1;
							commandCodes = ResourceTables.table538_10;
							targetXs = ResourceTables.table538_8;
							targetYs = ResourceTables.table538_9;
							messageXs = ResourceTables.table538_2;
							messageYs = ResourceTables.table538_3;
							selectX = ResourceTables.table538_4;
							selectY = ResourceTables.table538_5;
							selectW = ResourceTables.table538_6;
							selectH = ResourceTables.table538_7;
							commandHorizontal = new boolean[]{false, false, false};
							tutorialStepDone = true;
							break;
						case 3:
							try {
								ResourceTables.loadTable(602);
							} catch (Exception ignored) {
							}

							messageIds = ResourceTables.table602_1;
							commandCodes = ResourceTables.table602_10;
							targetXs = ResourceTables.table602_8;
							targetYs = ResourceTables.table602_9;
							messageXs = ResourceTables.table602_2;
							messageYs = ResourceTables.table602_3;
							selectX = ResourceTables.table602_4;
							selectY = ResourceTables.table602_5;
							selectW = ResourceTables.table602_6;
							selectH = ResourceTables.table602_7;
							commandHorizontal = new boolean[]{false};
							tutorialStepDone = true;
							break;
						default:
							break;
					}

					// Shows message 0 straight away and moves tutorialStep to 1, so from here on a
					// step's data is read at tutorialStep - 1. It also clears the tutorialStepDone
					// set above and sets awaitingTap.
					showTutorialStep();
				}

				state = 102;
				ScreenFlow.changeState(102);
				return;
			case 102:
				if (showResult && !tutorialMode) {
					MessageBox.ready = true;
					// The text is three localized strings joined with levelNumber and totalCreeps,
					// one item per line.
					MessageBox.showMessage((new StringBuffer()).append(ResourceCache.getString(570360739)).append(" ").append(levelNumber).append("\n").append(ResourceCache.getString(570360483)).append(" ").append(totalCreeps).append("\n").append(ResourceCache.getString(570360375)).toString(), null);
					MessageBox.setBounds(GameMain.halfScreenWidth, GameMain.halfScreenHeight + 10, GameMain.screenWidth - 50, GameMain.halfScreenHeight, 176);
					MessageBox.focused = true;
					MessageBox.visible = true;
				}

				state = 102;
				break;
			default:
				break;
		}
	}

	/**
	 * Loads the level from three resources chosen through ScreenFlow's per-level tables, in a fixed
	 * order: header and tiles, solid bitmap, then objects. It then sizes every per-creep array to
	 * totalCreeps and reads the three carving masks, each paired with one of effect sprites 0 to
	 * 2. reset must have run first so the object lists start empty.
	 */
	public static void loadLevel(int level) {
		ResourceCache.releaseAfterUse = true;
		readLevelFile(ScreenFlow.itemIds[level], true);
		int bitmapId = ScreenFlow.itemCodes[level];
		DataInputStream in = ResourceCache.openStream(bitmapId);

		try {
			for(int i = 0; i < solidBitmap.length; ++i) {
				solidBitmap[i] = in.readByte();
			}
		} catch (Exception ignored) {
		}

		// The object file is read after the bitmap because pickups and portals write solid blocks
		// into solidBitmap through fillSolid, and the copy loop above would overwrite them.
		readLevelFile(ScreenFlow.itemValues[level], false);
		ResourceCache.releaseAfterUse = false;
		GameMain.collectGarbage();
		// Every per-creep array is sized to totalCreeps from the header. spawnCreep stops once
		// spawnedCount reaches totalCreeps and raises creepCount with it, which keeps creepCount
		// within that length.
		creepX = new int[totalCreeps];
		creepY = new int[totalCreeps];
		creepType = new int[totalCreeps];
		creepFacing = new int[totalCreeps];
		creepFlipped = new boolean[totalCreeps];
		creepArmored = new boolean[totalCreeps];
		creepBurning = new boolean[totalCreeps];
		burnTicks = new short[totalCreeps];
		burnStacks = new short[totalCreeps];
		creepAnims = new Animation[totalCreeps];
		creepTimer = new int[totalCreeps];
		creepAux = new int[totalCreeps];

		try {
			try {
				ResourceTables.loadTable(661);
			} catch (Exception ignored) {
			}

			// Placeholder for slot 0, replaced when spawnCreep fills that slot.
			creepAnims[0] = new Animation(50332268, 661, ResourceTables.table661);
		} catch (Exception ignored) {
		}

		// Set when a slot of type 8 was read; the placeholder then comes from table 549 instead.
		if (hasSpecialTile) {
			try {
				try {
					ResourceTables.loadTable(549);
				} catch (Exception ignored) {
				}

				creepAnims[0] = new Animation(50332019, 549, ResourceTables.table549);
			} catch (Exception ignored) {
			}
		}

		GameMain.collectGarbage();
		// addEffect and stampTiles must be called with matching pairs (sprite 0 with floorTiles, 1
		// with overlayTiles, 2 with markerTiles) so the drawn shape and the cleared solid bits
		// agree.
		effectSprites = new SpriteImage[3];
		DataInputStream floorIn = ResourceCache.openStream(50332248);

		try {
			// Each mask stream starts with two ints, width and height, followed by width * height
			// bytes. stampTiles reads the mask bit by bit using the sprite's size, not these
			// header values.
			bufferW = floorIn.readInt();
			bufferH = floorIn.readInt();
			floorTiles = new byte[bufferW * bufferH];

			for(int i = 0; i < floorTiles.length; ++i) {
				floorTiles[i] = floorIn.readByte();
			}

			floorIn.close();
		} catch (Exception ignored) {
		}

		effectSprites[0] = new SpriteImage(ComposedResources.loadCombined(33555457));
		DataInputStream overlayIn = ResourceCache.openStream(50332702);

		try {
			bufferW = overlayIn.readInt();
			bufferH = overlayIn.readInt();
			overlayTiles = new byte[bufferW * bufferH];

			for(int i = 0; i < overlayTiles.length; ++i) {
				overlayTiles[i] = overlayIn.readByte();
			}

			overlayIn.close();
		} catch (Exception ignored) {
		}

		effectSprites[1] = new SpriteImage(ComposedResources.loadCombined(33555043));
		DataInputStream markerIn = ResourceCache.openStream(50332187);

		try {
			bufferW = markerIn.readInt();
			bufferH = markerIn.readInt();
			markerTiles = new byte[bufferW * bufferH];

			for(int i = 0; i < markerTiles.length; ++i) {
				markerTiles[i] = markerIn.readByte();
			}

			markerIn.close();
		} catch (Exception ignored) {
		}

		effectSprites[2] = new SpriteImage(ComposedResources.loadCombined(33554983));
		pickupSprite = new SpriteImage(ComposedResources.loadCombined(33554741));
	}

	/**
	 * One frame of play while state is 102. The soft key works through a priority chain, quitting
	 * raises levelFailed, then the simulation steps, input moves the cursor, the camera follows
	 * the target or scrolls at the screen edges, and the map layer is repainted. Returns 53 when
	 * the level is quit, the last simulation code otherwise (102 while running, 42 or 44 when the
	 * level ends), and 0 while the result box is up or in any other state.
	 */
	public static int updateGame(int tick) {
		int result = 0;
		switch(state) {
			case 102:
				boolean exitPressed = KeyHandler.isPressed(2097152);
				boolean softPressed = KeyHandler.isPressed(4194304);
				// Only the first matching case runs per press: leave pause, close the result box,
				// close a waiting tutorial message, open the pause menu, or close it.
				if (softPressed) {
					if (paused) {
						paused = false;
						KeyHandler.setLabels(24);
					} else if (showResult) {
						awaitingTap = false;
						MessageBox.visible = false;
						MessageBox.ready = false;
						KeyHandler.setLabels(24);
						showResult = false;
					} else if (tutorialMode && awaitingTap) {
						KeyHandler.setLabels(24);
						awaitingTap = false;
						MessageBox.visible = false;
						MessageBox.ready = false;
					} else if (!pauseMenu) {
						pauseMenu = true;
						pointerActive = false;
						KeyHandler.setLabels(72);
					} else if (pauseMenu) {
						pauseMenu = false;
						KeyHandler.setLabels(24);
						// Closing the pause menu in aim mode retargets the living creep nearest
						// the cursor centre, because handleInput lets the cursor move freely while
						// the menu is open.
						if (aimMode) {
							int nearest = 0;
							int best = 100000;

							for(int creep = 0; creep < creepCount; ++creep) {
								int dist;
								if (creepType[creep] != 23 && (dist = distance(creepX[creep] + cursorOffsetX - cameraX, creepY[creep] - cursorOffsetY - cameraY, playerX + 7, playerY + 7)) < best) {
									nearest = creep;
									best = dist;
								}
							}

							targetIndex = (byte)nearest;
						}
					}
				}

				// Quitting is ignored while a tutorial message or the result box waits for a tap.
				if (exitPressed && !awaitingTap && !showResult) {
					Options.stopSound();
					levelFailed = true;
				}

				// Pushes 102 onto ScreenFlow's state stack while keeping its current state, then
				// returns 53 without simulating this frame.
				if (levelFailed) {
					int savedState = ScreenFlow.state;
					ScreenFlow.state = 102;
					ScreenFlow.pushState();
					ScreenFlow.state = savedState;
					MessageBox.focused = false;
					result = 53;
					break;
				}

				if (!showResult) {
					// The cursor is 14 pixels across and centred at +7; the probe sits one pixel
					// above and left of that centre.
					probeX = playerX + 7 - 1;
					probeY = playerY + 7 - 1;
					// The simulation is stepped twice per frame, and three times while paused is
					// set; only the last step's return code is kept in result.
					updateCreeps();
					result = updateCreeps();
					if (paused) {
						result = updateCreeps();
					}

					handleInput();
					// Only whole pixels of the 16.16 velocity move the cursor; for example, 196608
					// moves it 3 pixels.
					playerX += scrollVelX >> 16;
					playerY += scrollVelY >> 16;
					// Aim mode outside the pause menu, and pointer mode, lock the cursor to the
					// target creep. The camera is centred on that creep and clamped to the map,
					// and the cursor is placed on the creep in screen coordinates.
					if (aimMode && !pauseMenu || pointerActive) {
						if (!pauseMenu) {
							// Horizontal clamp with the 176-pixel view. creepX 50 gives 50 - 88 <=
							// 0, so cameraX is 0. On a 320-pixel map, creepX 300 gives 388 > 320,
							// so cameraX is 144. Otherwise the creep sits at the view centre.
							if (creepX[targetIndex] - 88 <= 0) {
								cameraX = 0;
							} else if (creepX[targetIndex] + 88 > mapWidth) {
								cameraX = mapWidth - 176;
							} else {
								cameraX = creepX[targetIndex] - 88;
							}

							// The same clamp vertically, around the creep's middle (creepY - 12),
							// with a view height of 205 - hudHeight. With hudHeight 29 that height
							// is 176, so a creep at y 80 gives 80 - 12 - 88 < 0 and cameraY 0.
							if (creepY[targetIndex] - 12 - (205 - hudHeight >> 1) <= 0) {
								cameraY = 0;
							} else if (creepY[targetIndex] - 12 + (205 - hudHeight >> 1) > mapHeight) {
								cameraY = mapHeight - (205 - hudHeight);
							} else {
								cameraY = creepY[targetIndex] - 12 - (205 - hudHeight >> 1) - 1;
							}

							// When the map is narrower than the view the camera is negative, so
							// the letterbox offset is added instead to place the cursor; the same
							// holds for height.
							if (176 > mapWidth) {
								playerX = creepX[targetIndex] + letterboxX - 1;
							} else {
								playerX = creepX[targetIndex] - cameraX - 1;
							}

							if (205 - hudHeight > mapHeight) {
								playerY = creepY[targetIndex] + letterboxY - 14;
							} else {
								playerY = creepY[targetIndex] - cameraY - 14;
							}
						}

						if (collided && collided) {
							collided = false;
						}

						// enemyNear ends true only when the loop breaks on a creep under the
						// probe; every miss before that resets it to false.
						for(int creep = 0; creep < creepCount; ++creep) {
							if (pointInRect(probeX - cameraX, probeY - cameraY, creepX[creep] - cameraX, creepY[creep] - cameraY - 12, 8, 12)) {
								enemyNear = true;
								break;
							}

							enemyNear = false;
						}
					} else {
						if (collided && collided) {
							collided = false;
						}

						enemyNear = false;

						// The probe is in screen coordinates, so each creep's 8 by 12 box, with
						// its feet at creepY, is shifted by the camera before the test; dead
						// creeps are skipped.
						for(int creep = 0; creep < creepCount; ++creep) {
							if (creepType[creep] != 23 && pointInRect(probeX, probeY, creepX[creep] - cameraX, creepY[creep] - cameraY - 12, 8, 12)) {
								enemyNear = true;
								break;
							}
						}

						// Friction of 67728 (about 1.03 pixels) per call toward zero. handleInput
						// adds 196608 per call while a key is held, so the net gain is 128880.
						if (scrollVelX > 0) {
							scrollVelX -= 67728;
						} else if (scrollVelX < 0) {
							scrollVelX += 67728;
						}

						if (scrollVelY > 0) {
							scrollVelY -= 67728;
						} else if (scrollVelY < 0) {
							scrollVelY += 67728;
						}

						// Pushing past the left edge scrolls the camera by the whole-pixel speed,
						// stopping at 0, and holds the cursor at x 0.
						if (playerX < 0) {
							if (Math.abs(scrollVelX >> 16) != 0) {
								if (cameraX - Math.abs(scrollVelX >> 16) > 0) {
									cameraX -= Math.abs(scrollVelX >> 16);
								} else {
									cameraX = 0;
								}

								playerX = 0;
							}
						} else if (playerX + 14 > 176 && Math.abs(scrollVelX >> 16) != 0) {
							if (cameraX + 176 + (scrollVelX >> 16) < mapWidth) {
								cameraX += scrollVelX >> 16;
							} else {
								cameraX = mapWidth - 176;
							}

							playerX = 162;
						}

						// Top edge: like the left edge, scrolling up and holding the cursor at y
						// 0.
						if (playerY < 0 && Math.abs(scrollVelY >> 16) != 0) {
							if (cameraY - Math.abs(scrollVelY >> 16) > 0) {
								cameraY -= Math.abs(scrollVelY >> 16);
							} else {
								cameraY = 0;
							}

							playerY = 0;
						}

						// Bottom edge: scrolls only while the view's bottom stays inside the map,
						// and holds the cursor at 191, which is 205 minus 14.
						if (playerY + 7 >= 205) {
							if (cameraY + (scrollVelY >> 16) + (205 - hudHeight) < mapHeight) {
								cameraY += scrollVelY >> 16;
							}

							playerY = 191;
						}
					}

					// updateCamera works out the letterbox and marks a repaint if the view moved;
					// drawScene then repaints the map layer if anything marked it.
					updateCamera();
					if (!levelFailed) {
						drawScene();
					}
					break;
				}

				if (showResult) {
					handleInput();
				}
				break;
			default:
				break;
		}

		return result;
	}

	/**
	 * Adds one creep every 46 calls until totalCreeps have spawned, cycling through the spawn
	 * points in order. Once allSpawned is set, it sets one living creep burning per call, and
	 * after every spawned creep is dead it waits 30 calls before returning 42 or 44. Returns state
	 * (102) to mean keep playing.
	 */
	private static int spawnCreep() {
		if (spawnedCount < totalCreeps && !allSpawned) {
			if (spawnCountdown >= 45) {
				// nextSpawnIndex wraps to 0 after the last spawn point, spawnIndex, so points are
				// used round-robin.
				if (nextSpawnIndex > spawnIndex) {
					nextSpawnIndex = 0;
				}

				// Centres the 8-pixel-wide creep on the spawn marker (half the marker width minus
				// 4). The foot line is 12 below the marker's top, so the creep's body starts at
				// that top.
				creepX[creepCount] = spawnXs[nextSpawnIndex] + (obstacleSprite.getWidth() >> 1) - 4;
				creepY[creepCount] = spawnYs[nextSpawnIndex] + 12;
				// New creeps start falling (action 15) facing right, with a fresh animation on
				// sequence 7, the same sequence setCreepAction uses for 15.
				creepType[creepCount] = 15;
				creepFacing[creepCount] = 3;

				try {
					try {
						ResourceTables.loadTable(661);
					} catch (Exception ignored) {
					}

					creepAnims[creepCount] = new Animation(50332268, 661, ResourceTables.table661);
					creepAnims[creepCount].setSequence(7, -1);
				} catch (Exception ignored) {
				}

				spawnCountdown = 0;
				creepTimer[creepCount] = 0;
				creepFlipped[creepCount] = false;
				creepArmored[creepCount] = false;
				creepBurning[creepCount] = false;
				burnTicks[creepCount] = 0;
				++creepCount;
				++spawnedCount;
				++nextSpawnIndex;
			} else {
				++spawnCountdown;
			}
		}

		// After allSpawned, each call ignites the creep at updateIndex unless it is dead (23) or
		// leaving through an exit (17), so creeps catch fire one per call.
		if (allSpawned && updateIndex < creepCount) {
			if (creepType[updateIndex] != 23 && creepType[updateIndex] != 17) {
				creepBurning[updateIndex] = true;
				burnTicks[updateIndex] = 0;
				burnStacks[updateIndex] = 0;
			}

			++updateIndex;
		} else if (allSpawned && creepCount == deadCount && ++idleTicks >= 30) {
			ScreenFlow.loadMenuSprites();
			MessageBox.focused = false;
			Options.stopSound();
			if (GameMain.flags[2]) {
				return 44;
			}

			return 42;
		}

		// 102 while the level runs; updateCreeps treats any other value as an end code.
		return state;
	}

	/**
	 * One simulation step, skipped while the pause menu is open: tutorial progress, spawning, the
	 * move timer and end checks, each living creep's action, trap animations, then particles.
	 * Returns an end code from spawnCreep or the end check, or state otherwise, which updateGame
	 * passes on.
	 */
	private static int updateCreeps() {
		if (!pauseMenu) {
			if (tutorialMode) {
				// A finished step shows the next tutorial message, which sets awaitingTap and
				// advances tutorialStep.
				if (tutorialStepDone && !awaitingTap) {
					showTutorialStep();
					KeyHandler.setLabels(1);
				}

				// A step counts as done when the selected slot's type equals the step's command
				// code, or, for code 32, when any creep's foot point is inside the step's select
				// rectangle.
				if (tutorialStep > 0) {
					if (slotTypes[slotCount - 1 - selectedSlot] == commandCodes[tutorialStep - 1]) {
						tutorialStepDone = true;
					}

					if (commandCodes[tutorialStep - 1] == 32) {
						for(int creep = 0; creep < creepCount; ++creep) {
							if (pointInRect(creepX[creep], creepY[creep], selectX[tutorialStep - 1], selectY[tutorialStep - 1], selectW[tutorialStep - 1], selectH[tutorialStep - 1])) {
								tutorialStepDone = true;
							}
						}
					}
				}

				// A command code of -1 marks a step that completes by itself once its message is
				// dismissed.
				if (commandCodes[tutorialStep - 1] == -1) {
					tutorialStepDone = true;
					KeyHandler.setLabels(1);
				}

				// While a tutorial message waits for a tap, the simulation is frozen.
				if (awaitingTap) {
					return state;
				}
			}

			int spawnResult;
			if ((spawnResult = spawnCreep()) != 102) {
				return spawnResult;
			}

			// Every 14 steps the move timer drops by one outside the tutorial.
			if (++secondTick >= 14 && movesLeft > 0) {
				if (!tutorialMode) {
					--movesLeft;
				}

				secondTick = 0;
			}

			// The level ends when every creep has died or the timer has run out; the 30-step grace
			// lets final animations play. The exit codes match spawnCreep's.
			if ((deadCount >= totalCreeps || movesLeft == 0) && ++idleTicks >= 30) {
				ScreenFlow.loadMenuSprites();
				MessageBox.focused = false;
				Options.stopSound();
				if (GameMain.flags[2]) {
					return 44;
				}

				return 42;
			}

			if (creepCount > 0) {
				// animTick makes animations advance on every second step; it is reset after the
				// creep loop.
				++animTick;
				if (animate) {
					creepLoop:
					for(int creep = 0; creep < creepCount; ++creep) {
						if (creepType[creep] != 23) {
							// Burning adds one stack per 15 steps, and at 5 stacks (75 steps) the
							// creep switches to action 2. Creeps in actions 19, 21 and 22 do not
							// count down.
							if (creepBurning[creep] && creepType[creep] != 19 && creepType[creep] != 22 && creepType[creep] != 21) {
								++burnTicks[creep];
								if (burnTicks[creep] >= 15) {
									burnTicks[creep] = 0;
									++burnStacks[creep];
								}

								if (burnStacks[creep] >= 5) {
									// A blocker (action 3) removes its wall box before changing
									// action, because removeWall reads the box index from
									// creepTimer, which setCreepAction resets to 0.
									if (creepType[creep] == 3) {
										removeWall(creep);
									}

									setCreepAction(2, creep);
									burnTicks[creep] = 0;
									burnStacks[creep] = 0;
									creepBurning[creep] = false;
								}
							}

							if (animTick >= 2) {
								creepAnims[creep].advanceFrame();
							}

							// Dispatch on the creep's current action; each case moves the creep
							// and changes action only through setCreepAction.
							switch(creepType[creep]) {
								case 0: {
									// Action 0, wall climbing: the creep rises one pixel per step
									// and starts a fall through reverseCreep if its head touches
									// solid on the leading side.
									--creepY[creep];
									if (creepFacing[creep] == 2) {
										if (isSolid(creepX[creep] + 5, creepY[creep] - 12)) {
											reverseCreep(creep);
											creepFacing[creep] = 3;
											continue;
										}
									} else if (isSolid(creepX[creep] + 8 - 5, creepY[creep] - 12)) {
										reverseCreep(creep);
										creepFacing[creep] = 2;
										continue;
									}

									// Scans the foot row at the leading edge to keep the creep
									// against the wall. A negative step means the edge is inside
									// solid by that many pixels; a positive one means that much
									// open space before solid. Each scan stops at 5.
									int footY = creepY[creep];
									int step;
									if (creepFacing[creep] == 3) {
										int edgeX = creepX[creep] + 8;
										int back;
										for(back = 0; back < 5 && isSolid(edgeX - 1 - back, footY); ++back) {
										}

										if ((step = -back) == 0) {
											for(step = 0; step < 5 && !isSolid(edgeX + 1 + step, footY); ++step) {
											}
										}
									} else {
										int edgeX = creepX[creep];
										for(step = 0; step < 5 && isSolid(edgeX + 1 + step, footY); ++step) {
										}

										if (step == 0) {
											int back;
											for(back = 0; back < 5 && !isSolid(edgeX - 1 - back, footY); ++back) {
											}

											step = -back;
										}
									}

									// A run of 5 or more means the wall has ended. Toward the
									// facing side the creep has topped out and walks on (action
									// 14); otherwise it turns and falls. Smaller offsets only
									// shift the creep so it stays against the wall.
									int offset = step;
									if (step > 0) {
										if (offset >= 5) {
											if (creepFacing[creep] == 3) {
												creepX[creep] += offset;
												setCreepAction(14, creep);
												continue;
											}

											creepFacing[creep] = 3;
											reverseCreep(creep);
											continue;
										}

										creepX[creep] += offset;
										break;
									}

									if (offset <= -5) {
										if (creepFacing[creep] == 2) {
											creepX[creep] -= Math.abs(offset);
											setCreepAction(14, creep);
											continue;
										}

										creepFacing[creep] = 2;
										reverseCreep(creep);
										continue;
									}

									creepX[creep] -= Math.abs(offset);
									break;
								}
								case 1:
									// Action 1, slow fall, moves 2 pixels per step. It does not
									// add to creepTimer, which setCreepAction set to 0, so
									// adjustCreepHeight lands it walking instead of dead.
									creepY[creep] += 2;
									adjustCreepHeight(2, creep);
									break;
								case 2:
									// Action 2 falls 4 pixels per step while both foot corners are
									// over open space. Five frames before the end of its animation
									// it switches to action 20, the explosion.
									if (!isSolid(creepX[creep], creepY[creep]) && !isSolid(creepX[creep] + 8, creepY[creep])) {
										creepY[creep] += 4;
										adjustCreepHeight(4, creep);
										checkTrapTrigger(creep);
									}

									if (creepAnims[creep].getCurrentFrame() == creepAnims[creep].getFrameCount() - 5 && creepType[creep] != 16) {
										setCreepAction(20, creep);
									}
									break;
								case 3:
									// Action 3, blocker: it stands still until both foot corners
									// lose ground one pixel below. It then drops its wall box,
									// walks, and clears rows creepY - 17 to creepY, which covers
									// the column applyTrapOnCreep made solid.
									if (!isSolid(creepX[creep], creepY[creep] + 1) && !isSolid(creepX[creep] + 8, creepY[creep] + 1)) {
										removeWall(creep);
										setCreepAction(14, creep);
										fillSolid(creepX[creep], creepY[creep] - 12 - 6, 8, 18, true, false, true);
									}
									break;
								case 4: {
									// Action 4 builds a stair. Each animation cycle lays an 8 by 2
									// solid brick ahead of the creep, rows creepY - 1 and creepY -
									// 2 (see fillSolid), and records it as a brick mark that
									// drawScene draws white. A leftover creepAux of 18 first moves
									// the creep 8 pixels once.
									if (creepAux[creep] == 18) {
										creepAux[creep] = -1;
										nudgeCreep(creep, 8);
									}

									// At the start of each cycle, a wall box 4 pixels ahead just
									// above the feet turns the creep around and back to walking.
									if (creepAnims[creep].getCurrentFrame() == 0) {
										if (creepFacing[creep] == 3) {
											if (isSolid(creepX[creep] + 8 + 4, creepY[creep] - 1)) {
												creepFacing[creep] = 2;
												setCreepAction(14, creep);
												break;
											}
										} else if (isSolid(creepX[creep] - 4, creepY[creep] - 1)) {
											creepFacing[creep] = 3;
											setCreepAction(14, creep);
											break;
										}
									}

									// Three frames before the end of the cycle the brick goes
									// down: the first (creepTimer 0) 1 pixel ahead, the third
									// (creepTimer 2) 5 pixels ahead, and all others 9 pixels
									// ahead, with matching offsets to the left.
									if (creepAnims[creep].getCurrentFrame() == creepAnims[creep].getFrameCount() - 3) {
										if (creepTimer[creep] == 0) {
											if (creepFacing[creep] == 3) {
												addHole(creepX[creep] + 1, creepY[creep]);
												fillSolid(creepX[creep] + 1, creepY[creep], 8, 2, false, true, true);
											} else {
												addHole(creepX[creep] - 1, creepY[creep]);
												fillSolid(creepX[creep] - 1, creepY[creep], 8, 2, false, true, true);
											}

											needRepaint = true;
											break;
										}

										if (creepTimer[creep] == 2) {
											if (creepFacing[creep] == 3) {
												addHole(creepX[creep] + 4 + 1, creepY[creep]);
												fillSolid(creepX[creep] + 4 + 1, creepY[creep], 8, 2, false, true, true);
											} else {
												addHole(creepX[creep] - 4, creepY[creep]);
												fillSolid(creepX[creep] - 4, creepY[creep], 8, 2, false, true, true);
											}

											needRepaint = true;
										} else {
											if (creepFacing[creep] == 3) {
												addHole(creepX[creep] + 8 + 1, creepY[creep]);
												fillSolid(creepX[creep] + 8 + 1, creepY[creep], 8, 2, false, true, true);
											} else {
												addHole(creepX[creep] - 8 - 1, creepY[creep]);
												fillSolid(creepX[creep] - 8 - 1, creepY[creep], 8, 2, false, true, true);
											}

											needRepaint = true;
										}
									}

									// On the last frame the creep steps 2 pixels forward (from the
									// fourth brick on), climbs a gap of 1 or 2 pixels onto the new
									// brick, and after 24 bricks switches to action 18.
									if (creepAnims[creep].getCurrentFrame() == creepAnims[creep].getFrameCount() - 1) {
										if (creepTimer[creep] > 2) {
											nudgeCreep(creep, 2);
										}

										int gap;
										if ((gap = probeGap(creep)) > 0 && gap < 3) {
											creepY[creep] -= Math.abs(gap);
										}

										++creepTimer[creep];
										if (creepTimer[creep] >= 24) {
											setCreepAction(18, creep);
										}
									}
									break;
								}
								case 5:
									// Action 5 bashes sideways once per animation cycle. It steps
									// 1 pixel, turns back to walking at a wall box, and otherwise
									// searches a 7 by 11 area ahead for solid pixels. Finding any
									// clears a 13 by 12 block, rows creepY - 12 to creepY - 1, and
									// the bashing goes on; finding none returns the creep to
									// walking.
									if (creepAnims[creep].getCurrentFrame() == creepAnims[creep].getFrameCount() - 1) {
										boolean blocked = false;
										int gap;
										if ((gap = probeGap(creep)) < 0 && gap <= -5) {
											reverseCreep(creep);
										}

										boolean keepWalking = true;
										if (creepFacing[creep] == 3) {
											++creepX[creep];
											int frontX = creepX[creep] + 8;
											int startX = creepX[creep];
											if (hitsWall(creepX[creep] + 8 + 4, creepY[creep] - 6)) {
												flipCreep(creep);
												setCreepAction(14, creep);
												continue;
											}

											// Wall boxes overlapping the area ahead are gathered
											// once, so the per-pixel scan tests only those.
											int[] walls = collectWallIds(frontX, creepY[creep] - 12 - 1, 6, 13);

											for(int dx = 0; dx <= 6; ++dx) {
												for(int dy = 1; dy < 12; ++dy) {
													if (hitsAnyWall(frontX + dx, creepY[creep] - dy, walls)) {
														flipCreep(creep);
														setCreepAction(14, creep);
														continue creepLoop;
													}

													if (isSolid(frontX + dx, creepY[creep] - dy)) {
														blocked = true;
														break;
													}
												}
											}

											if (blocked) {
												fillSolid(startX, creepY[creep] - 12 - 1, 13, 12, true, false, true);
												addEffect(startX, creepY[creep] - 12 - 1, 4);
												keepWalking = false;
												needRepaint = true;
											}
										} else {
											--creepX[creep];
											int frontX = creepX[creep];
											int startX = creepX[creep];
											if (hitsWall(creepX[creep] - 4, creepY[creep] - 6)) {
												flipCreep(creep);
												setCreepAction(14, creep);
												continue;
											}

											int[] walls = collectWallIds(frontX - 6, creepY[creep] - 12 - 1, 6, 13);

											for(int dx = 0; dx <= 6; ++dx) {
												for(int dy = 1; dy < 12; ++dy) {
													if (hitsAnyWall(frontX - dx, creepY[creep] - dy, walls)) {
														flipCreep(creep);
														setCreepAction(14, creep);
														continue creepLoop;
													}

													if (isSolid(frontX - dx, creepY[creep] - dy)) {
														blocked = true;
														break;
													}
												}

												if (blocked) {
													fillSolid(startX, creepY[creep] - 12 - 1, 13, 12, true, false, true);
													addEffect(startX, creepY[creep] - 12 - 1, 4);
													keepWalking = false;
													needRepaint = true;
												}
											}
										}

										if (keepWalking) {
											setCreepAction(14, creep);
										}
									}
									break;
								case 6:
									// Action 6 digs diagonally downward. On frame 4 it steps 2
									// pixels forward and 2 down unless a wall box is there, and
									// cuts the arrow-shaped overlay mask out of the terrain. Small
									// drops below it are followed; drops of 5 or more start a
									// fall.
									if (creepAnims[creep].getCurrentFrame() == 4) {
										int gap;
										if ((gap = probeGap(creep)) < 0) {
											if (gap <= -5) {
												reverseCreep(creep);
											} else {
												creepY[creep] += Math.abs(gap);
											}
										}

										if (creepFacing[creep] == 3) {
											if (hitsWall(creepX[creep] + 8 + 2, creepY[creep] + 2)) {
												setCreepAction(14, creep);
											} else {
												creepX[creep] += 2;
												creepY[creep] += 2;
											}
										} else if (hitsWall(creepX[creep] - 2, creepY[creep] + 2)) {
											setCreepAction(14, creep);
										} else {
											creepX[creep] -= 2;
											creepY[creep] += 2;
										}

										// The effect and the stamp use the same position and
										// arrowSprite's size, so the drawn hole matches the
										// cleared bits.
										addEffect(creepX[creep], creepY[creep] - arrowSprite.getHeight(), 1);
										stampTiles(overlayTiles, creepX[creep], creepY[creep] - arrowSprite.getHeight(), arrowSprite.getWidth(), arrowSprite.getHeight());
										needRepaint = true;
									}
									break;
								case 7:
									// Action 7 digs straight down. Each cycle clears 13 by 14
									// pixels, rows creepY - 11 to creepY + 2, unless the feet
									// overlap a wall box, which ends the dig. Reaching within 2
									// pixels of the map bottom kills the creep.
									if (creepAnims[creep].getCurrentFrame() == creepAnims[creep].getFrameCount() - 1) {
										if (creepY[creep] + 2 < mapHeight) {
											int footX = creepX[creep];
											int footY = creepY[creep];
											boolean onWall = false;
											if (wallBoxes != null) {
												for(int box = 0; box < wallBoxes.length; box += 4) {
													if (rectsOverlap(footX, footY, 13, 2, wallBoxes[box], wallBoxes[box + 1], wallBoxes[box + 2], wallBoxes[box + 3])) {
														onWall = true;
														break;
													}
												}
											}

											if (!onWall) {
												fillSolid(creepX[creep], creepY[creep] - 12, 13, 14, true, false, true);
												addEffect(creepX[creep], creepY[creep] - 12, 3);
												int gap;
												if ((gap = probeGap(creep)) < 0) {
													if (gap <= -5) {
														reverseCreep(creep);
														continue;
													}

													creepY[creep] += Math.abs(gap);
												}
											} else {
												setCreepAction(14, creep);
											}

											needRepaint = true;
											break;
										}

										setCreepAction(23, creep);
										killCreep(creep);
										continue;
									}
									break;
								case 8:
									// Action 8 walks around wall boxes. Facings 3 and 2 walk right
									// and left on top, 5 and 4 go up a side, 7 and 6 go down a
									// side, and 9 and 8 move along an underside. Each branch moves
									// one pixel, reads probeGap for that facing, turns the corner
									// when the gap reaches 5, and returns to falling (15) or
									// walking (14) once no wall box is beside it.
									if (creepFacing[creep] == 3 || creepFacing[creep] == 2) {
										// Only while on top of a box does the creep check exits
										// and traps.
										if (!reachedExit(creep)) {
											checkTrapTrigger(creep);
											nudgeCreep(creep, 1);

											for(int pass = 0; pass < 1; ++pass) {
												int gap;
												if ((gap = probeGap(creep)) > 0) {
													if (gap < 5) {
														creepY[creep] -= gap;
													} else if (creepFacing[creep] == 3) {
														creepFacing[creep] = 5;
														creepAnims[creep].setSequence(6, -1);
													} else {
														creepFacing[creep] = 4;
														creepAnims[creep].setSequence(7, -1);
													}
												} else if (gap > -5) {
													creepY[creep] += Math.abs(gap);
												} else if (creepFacing[creep] == 3) {
													creepFacing[creep] = 7;
													creepAnims[creep].setSequence(4, -1);
													++creepY[creep];
													--creepX[creep];
												} else {
													creepFacing[creep] = 6;
													creepAnims[creep].setSequence(5, -1);
													++creepY[creep];
													++creepX[creep];
												}
											}

											// Once neither foot corner is over a wall box,
											// climbing ends and the creep walks.
											if (!hitsWall(creepX[creep], creepY[creep] + 1) && !hitsWall(creepX[creep] + 8, creepY[creep] + 1)) {
												setCreepAction(14, creep);
											}
										}
										break;
									} else if (creepFacing[creep] == 5 || creepFacing[creep] == 4) {
										--creepY[creep];
										int gap;
										if ((gap = probeGap(creep)) > 0) {
											if (gap >= 5) {
												if (creepFacing[creep] == 5) {
													creepFacing[creep] = 3;
													creepAnims[creep].setSequence(0, -1);
													break;
												}

												creepFacing[creep] = 9;
												creepAnims[creep].setSequence(3, -1);
												break;
											}

											if (!isSolid(creepX[creep] + 8, creepY[creep] - 12)) {
												creepX[creep] += gap;
											}
										} else {
											if (gap <= -5) {
												if (creepFacing[creep] == 4) {
													if (!isSolid(creepX[creep], creepY[creep] - 12)) {
														creepFacing[creep] = 2;
														creepAnims[creep].setSequence(1, -1);
													}
													break;
												}

												creepFacing[creep] = 8;
												creepAnims[creep].setSequence(2, -1);
												break;
											}

											creepX[creep] -= Math.abs(gap);
										}

										if (creepFacing[creep] == 5) {
											if (!hitsWall(creepX[creep] + 8 + 1, creepY[creep]) && !hitsWall(creepX[creep] + 8 + 1, creepY[creep] - 12)) {
												setCreepAction(15, creep);
												creepFacing[creep] = 2;
											}
											break;
										}

										if (!hitsWall(creepX[creep], creepY[creep]) && !hitsWall(creepX[creep], creepY[creep] - 12)) {
											setCreepAction(15, creep);
											creepFacing[creep] = 3;
										}
										break;
									} else if (creepFacing[creep] == 7 || creepFacing[creep] == 6) {
										++creepY[creep];
										int gap;
										if ((gap = probeGap(creep)) > 0) {
											if (gap >= 5) {
												if (creepFacing[creep] == 7) {
													creepFacing[creep] = 3;
													creepAnims[creep].setSequence(0, -1);
													break;
												}

												if (!isSolid(creepX[creep] + 8, creepY[creep] + 1 - 12)) {
													creepFacing[creep] = 9;
													creepAnims[creep].setSequence(3, -1);
													break;
												}
											} else {
												creepX[creep] += gap;
											}
										} else {
											if (gap <= -5) {
												if (creepFacing[creep] == 6) {
													creepFacing[creep] = 2;
													creepAnims[creep].setSequence(1, -1);
													break;
												}

												if (!isSolid(creepX[creep] - Math.abs(gap), creepY[creep] + 1 - 12)) {
													creepFacing[creep] = 8;
													creepAnims[creep].setSequence(2, -1);
													creepX[creep] -= 8;
												}
												break;
											}

											creepX[creep] -= Math.abs(gap);
										}

										if (creepFacing[creep] == 6) {
											if (!hitsWall(creepX[creep] + 8 + 1, creepY[creep]) && !hitsWall(creepX[creep] + 8 + 1, creepY[creep] - 12)) {
												setCreepAction(15, creep);
												creepFacing[creep] = 2;
											}
											break;
										}

										if (!hitsWall(creepX[creep], creepY[creep]) && !hitsWall(creepX[creep], creepY[creep] - 12)) {
											setCreepAction(15, creep);
											creepFacing[creep] = 3;
										}
										break;
									} else if (creepFacing[creep] == 9 || creepFacing[creep] == 8) {
										nudgeCreep(creep, 1);
										int gap;
										if ((gap = probeGap(creep)) >= 5) {
											if (gap >= 5) {
												if (creepFacing[creep] == 9) {
													creepFacing[creep] = 6;
													creepAnims[creep].setSequence(5, -1);
													break;
												}

												creepFacing[creep] = 7;
												creepAnims[creep].setSequence(4, -1);
												break;
											}

											creepY[creep] -= gap;
										} else {
											if (gap <= -5) {
												if (creepFacing[creep] == 8) {
													creepFacing[creep] = 5;
													creepAnims[creep].setSequence(6, -1);
													creepY[creep] -= 12;
													break;
												}

												if (!isSolid(creepX[creep] + 8, creepY[creep] - 12)) {
													creepFacing[creep] = 4;
													creepAnims[creep].setSequence(7, -1);
												}
												break;
											}

											creepY[creep] += gap;
										}

										if (!hitsWall(creepX[creep], creepY[creep] - 12) && !hitsWall(creepX[creep] + 8, creepY[creep] - 12)) {
											if (creepFacing[creep] == 9) {
												creepFacing[creep] = 3;
											} else {
												creepFacing[creep] = 2;
											}

											setCreepAction(15, creep);
										}
									}
									break;
								case 9:
									// Action 9 throws a particle on frame 5 and skips past that
									// frame at once, so only one particle leaves per cycle: kind 3
									// flies right from the front edge, kind 2 flies left. The last
									// frame returns the creep to walking.
									if (creepAnims[creep].getCurrentFrame() == 5) {
										creepAnims[creep].advanceFrame();
										if (creepFacing[creep] == 3) {
											addParticle(creepX[creep] + 8 + 4, creepY[creep] - 12, 3);
										} else {
											addParticle(creepX[creep], creepY[creep] - 12, 2);
										}
									}

									if (creepAnims[creep].getCurrentFrame() == creepAnims[creep].getFrameCount() - 1) {
										setCreepAction(14, creep);
									}
									break;
								case 10:
									// Action 10 is a jump. The creep moves 4 pixels forward per
									// step, and creepTimer is a 16.16 vertical speed that starts
									// at -138375 and gains 9375 per step, so the rise ends after
									// 15 steps (-138375 + 15 * 9375 = 2250). The animation is held
									// on frame 1 while rising and frame 3 while falling.
									if (creepAnims[creep].getCurrentFrame() > 0) {
										if (creepTimer[creep] < 0) {
											creepAnims[creep].setCurrentFrame(1);
										} else if (creepAnims[creep].getCurrentFrame() != 2) {
											creepAnims[creep].setCurrentFrame(3);
										}
									}

									if (creepFacing[creep] == 2) {
										creepX[creep] -= 4;
										creepY[creep] += creepTimer[creep] >> 16;
										creepTimer[creep] += 9375;
										// Outside the map nothing else is tested; the bounds check
										// after the switch removes the creep.
										if (outOfBounds(creepX[creep], creepY[creep] - 12, 8, 12) && outOfBounds(creepX[creep] + 8, creepY[creep] - 12, 8, 12)) {
											break;
										}

										// Head in solid on the leading side: the creep falls and
										// slides back out of the wall by up to 7 pixels. Feet in
										// solid: it lands walking and rises until clear.
										if (isSolid(creepX[creep], creepY[creep] - 12)) {
											setCreepAction(15, creep);

											for(int i = 0; i < 7 && isSolid(creepX[creep], creepY[creep]); ++i) {
												++creepX[creep];
											}
											break;
										}

										if (isSolid(creepX[creep], creepY[creep])) {
											setCreepAction(14, creep);

											do {
												--creepY[creep];
											} while(isSolid(creepX[creep] + 8, creepY[creep]));
										}
										break;
									}

									if (creepFacing[creep] == 3) {
										creepX[creep] += 4;
										creepY[creep] += creepTimer[creep] >> 16;
										creepTimer[creep] += 9375;
										if (outOfBounds(creepX[creep], creepY[creep] - 12, 8, 12) && outOfBounds(creepX[creep] + 8, creepY[creep] - 12, 8, 12)) {
											break;
										}

										if (isSolid(creepX[creep] + 8, creepY[creep] - 12)) {
											setCreepAction(15, creep);

											for(int i = 0; i < 7 && isSolid(creepX[creep], creepY[creep]); ++i) {
												--creepX[creep];
											}
											break;
										}

										if (isSolid(creepX[creep], creepY[creep])) {
											setCreepAction(14, creep);

											do {
												--creepY[creep];
											} while(isSolid(creepX[creep], creepY[creep]));
										}
									}
									break;
								case 11: {
									// Action 11. From frame 8 on, the creep walks forward one
									// pixel per step, climbing steps of up to 5 pixels and falling
									// at drops of 5 or more. Before that, it looks ahead over
									// arrowSprite's width at mid-body height: a wall box turns it
									// back to walking, solid terrain is cut with two overlapping
									// arrow-shaped holes, and open space returns it to walking.
									if (creepAnims[creep].getCurrentFrame() >= 8) {
										int gap;
										if ((gap = probeGap(creep)) > 0) {
											creepY[creep] -= gap;
										} else if (gap <= -5) {
											reverseCreep(creep);
											break;
										}

										nudgeCreep(creep, 1);
										break;
									}

									boolean clear = true;
									if (creepFacing[creep] == 3) {
										for(int i = 0; i <= arrowSprite.getWidth(); ++i) {
											if (hitsWall(creepX[creep] + 8 + i, creepY[creep] - 6)) {
												clear = false;
												flipCreep(creep);
												setCreepAction(14, creep);
												break;
											}
										}

										if (clear) {
											boolean hit = false;

											for(int i = 0; i <= arrowSprite.getWidth(); ++i) {
												if (isSolid(creepX[creep] + 8 + i, creepY[creep] - 6)) {
													hit = true;
													break;
												}
											}

											if (hit) {
												addEffect(creepX[creep] + 1, creepY[creep] - arrowSprite.getHeight() - 1, 1);
												stampTiles(overlayTiles, creepX[creep] + 1, creepY[creep] - arrowSprite.getHeight() - 1, arrowSprite.getWidth(), arrowSprite.getHeight());
												addEffect(creepX[creep] + 8, creepY[creep] - arrowSprite.getHeight() - 1, 1);
												stampTiles(overlayTiles, creepX[creep] + 8, creepY[creep] - arrowSprite.getHeight() - 1, arrowSprite.getWidth(), arrowSprite.getHeight());
												needRepaint = true;
											} else {
												setCreepAction(14, creep);
											}
										}
										break;
									}

									for(int i = 0; i <= arrowSprite.getWidth(); ++i) {
										if (hitsWall(creepX[creep] - i, creepY[creep] - 6)) {
											clear = false;
											flipCreep(creep);
											setCreepAction(14, creep);
											break;
										}
									}

									if (clear) {
										boolean hit = false;

										for(int i = 0; i <= arrowSprite.getWidth(); ++i) {
											if (isSolid(creepX[creep] - i, creepY[creep] - 6)) {
												hit = true;
												break;
											}
										}

										if (hit) {
											addEffect(creepX[creep] - 1, creepY[creep] - arrowSprite.getHeight() - 1, 1);
											stampTiles(overlayTiles, creepX[creep] - 1, creepY[creep] - arrowSprite.getHeight() - 1, arrowSprite.getWidth(), arrowSprite.getHeight());
											addEffect(creepX[creep] - arrowSprite.getWidth(), creepY[creep] - arrowSprite.getHeight() - 1, 1);
											stampTiles(overlayTiles, creepX[creep] - arrowSprite.getWidth(), creepY[creep] - arrowSprite.getHeight() - 1, arrowSprite.getWidth(), arrowSprite.getHeight());
											needRepaint = true;
										} else {
											setCreepAction(14, creep);
										}
									}
									break;
								}
								case 12: {
									// Action 12 jumps straight up, with creepTimer as a 16.16
									// upward speed. 375000, less 37500 per step, gives rises of 5,
									// 5, 4, 4, 3, 2, 2, 1, 1 and 0 pixels, 27 in all, and then the
									// creep falls. If the head meets solid on the way, creepTimer
									// becomes -1 and the creep hangs under the ceiling instead.
									if (creepTimer[creep] != -1) {
										if (creepTimer[creep] <= 0) {
											setCreepAction(15, creep);
											break;
										}

										// Every pixel of this step's rise is checked before
										// moving, so the creep stops under the ceiling instead of
										// passing into it.
										for(int i = 0; i < creepTimer[creep] >> 16; ++i) {
											if (isSolid(creepX[creep], creepY[creep] - 12 - i) || isSolid(creepX[creep] + 8, creepY[creep] - 12 - i)) {
												creepTimer[creep] = -1;
												break;
											}
										}

										if (creepTimer[creep] != -1) {
											creepY[creep] -= creepTimer[creep] >> 16;
											creepTimer[creep] -= 37500;
										}
										break;
									}

									// Hanging: solid at the feet ahead drops the creep. Otherwise
									// it moves 1 pixel and drops once the 7 pixels above its head
									// are all open.
									if (creepFacing[creep] == 3) {
										if (isSolid(creepX[creep] + 8 + 1, creepY[creep])) {
											creepFacing[creep] = 2;
											setCreepAction(15, creep);
											continue;
										}
									} else if (isSolid(creepX[creep] - 1, creepY[creep])) {
										creepFacing[creep] = 3;
										setCreepAction(15, creep);
										continue;
									}

									nudgeCreep(creep, 1);
									int clearance = 0;

									for(int i = 0; i < 7 && !isSolid(creepX[creep], creepY[creep] - 12 - i) && !isSolid(creepX[creep] + 8, creepY[creep] - 12 - i); ++i) {
										clearance = i;
									}

									if (clearance >= 6) {
										setCreepAction(15, creep);
									}
									break;
								}
								case 13:
									// Action 13 is a long low jump: 1 pixel forward per step, with
									// creepTimer starting at -318750 and gaining 9375, so the rise
									// lasts exactly 34 steps (318750 / 9375). Landing and wall
									// handling follow the same pattern as action 10.
									if (creepFacing[creep] == 2) {
										--creepX[creep];
										creepY[creep] += creepTimer[creep] >> 16;
										creepTimer[creep] += 9375;
										if (outOfBounds(creepX[creep], creepY[creep] - 12, 8, 12) && outOfBounds(creepX[creep] + 8, creepY[creep] - 12, 8, 12)) {
											break;
										}

										if (isSolid(creepX[creep], creepY[creep] - 12)) {
											setCreepAction(15, creep);

											do {
												++creepX[creep];
											} while(isSolid(creepX[creep], creepY[creep]));
											break;
										}

										if (isSolid(creepX[creep], creepY[creep])) {
											setCreepAction(14, creep);

											do {
												--creepY[creep];
											} while(isSolid(creepX[creep], creepY[creep]));
										}
										break;
									}

									if (creepFacing[creep] == 3) {
										++creepX[creep];
										creepY[creep] += creepTimer[creep] >> 16;
										creepTimer[creep] += 9375;
										if (outOfBounds(creepX[creep], creepY[creep] - 12, 8, 12) && outOfBounds(creepX[creep] + 8, creepY[creep] - 12, 8, 12)) {
											break;
										}

										if (isSolid(creepX[creep] + 8, creepY[creep] - 12)) {
											setCreepAction(15, creep);

											do {
												--creepX[creep];
											} while(isSolid(creepX[creep] + 8, creepY[creep]));
											break;
										}

										if (isSolid(creepX[creep], creepY[creep])) {
											setCreepAction(14, creep);

											do {
												--creepY[creep];
											} while(isSolid(creepX[creep], creepY[creep]));
										}
									}
									break;
								case 14:
									// Action 14 walks. An exit ends it in action 17 and a hitbox
									// sends it to 19; then traps are checked and probeGap decides
									// the step. Steps under 5 are climbed and drops under 5
									// followed. A taller step turns the creep, or starts a climb
									// (action 0) for an armored creep, and a deeper drop starts a
									// fall.
									if (!reachedExit(creep)) {
										if (hitboxes != null) {
											for(int box = 0; box < hitboxes.length; box += 4) {
												if (pointInRect(creepX[creep], creepY[creep], hitboxes[box], hitboxes[box + 1], hitboxes[box + 2], hitboxes[box + 3])) {
													setCreepAction(19, creep);
													continue creepLoop;
												}
											}
										}

										checkTrapTrigger(creep);

										for(int pass = 0; pass < 1; ++pass) {
											int gap;
											if ((gap = probeGap(creep)) > 0) {
												if (gap < 5) {
													creepY[creep] -= gap;
												} else {
													// An armored creep that overlaps a blocker (action
													// 3) turns instead of climbing, so blockers also
													// hold back climbers.
													if (creepArmored[creep]) {
														boolean blockerFound = false;

														for(int other = 0; other < creepCount; ++other) {
															if (rectsOverlap(creepX[creep], creepY[creep] - 12, 8, 12, creepX[other], creepY[other] - 12, 8, 12) && creepType[other] == 3) {
																blockerFound = true;
																flipCreep(creep);
																break;
															}
														}

														if (!blockerFound) {
															setCreepAction(0, creep);
														}
														continue creepLoop;
													}

													flipCreep(creep);
												}
											} else {
												if (gap <= -5) {
													reverseCreep(creep);
													continue creepLoop;
												}

												creepY[creep] += Math.abs(gap);
											}

											nudgeCreep(creep, 1);
										}
									}
									break;
								case 15:
									// Action 15 falls 4 pixels per step and adds 4 to creepTimer
									// as the distance fallen. adjustCreepHeight kills the creep on
									// landing once that exceeds 49, which takes 13 steps (52
									// pixels). A creep with creepFlipped switches to the slow
									// fall.
									creepY[creep] += 4;
									creepTimer[creep] += 4;
									adjustCreepHeight(4, creep);
									checkTrapTrigger(creep);
									if (creepFlipped[creep]) {
										setCreepAction(1, creep);
									}
									break;
								case 16:
								case 19:
								case 21:
									// Death animations (16, 19, 21) mark the creep dead on their
									// last frame.
									if (creepAnims[creep].getCurrentFrame() == creepAnims[creep].getFrameCount() - 1) {
										setCreepAction(23, creep);
										killCreep(creep);
									}
									break;
								case 17:
									// Action 17, leaving through an exit: on the last frame the
									// creep is counted in killCount and marked dead.
									if (creepAnims[creep].getCurrentFrame() == creepAnims[creep].getFrameCount() - 1) {
										setCreepAction(23, creep);
										++killCount;
										killCreep(creep);
									}
									break;
								case 18:
									if (creepAnims[creep].getCurrentFrame() == creepAnims[creep].getFrameCount() - 1) {
										setCreepAction(14, creep);
									}
									break;
								case 20:
									// Action 20 lasts one step. The explosion sprite and the floor
									// mask are centred on the creep's middle (creepX + 4, creepY -
									// 6), the terrain is cut, and the creep dies.
									addEffect(creepX[creep] + (4 - (explosionSprite.getWidth() >> 1)), creepY[creep] - (6 + (explosionSprite.getHeight() >> 1)), 0);
									stampTiles(floorTiles, creepX[creep] + (4 - (explosionSprite.getWidth() >> 1)), creepY[creep] - (6 + (explosionSprite.getHeight() >> 1)), explosionSprite.getWidth(), explosionSprite.getHeight());
									needRepaint = true;
									setCreepAction(23, creep);
									killCreep(creep);
									Options.vibrate(200);
									break;
								case 30:
									// Action 30 follows moveDx and moveDy for six steps, using
									// creepTimer as the step index, and then becomes the throw,
									// action 31.
									if (creepTimer[creep] < 6) {
										creepX[creep] += moveDx[creepTimer[creep]];
										creepY[creep] -= moveDy[creepTimer[creep]];
										++creepTimer[creep];
										break;
									}

									setCreepAction(31, creep);
									break;
								case 31:
									// Action 31 is a throw to the right: 3 pixels per step, with a
									// 16.16 vertical speed starting at -150000 and gaining 9375.
									// On touching solid ahead, the creep dies if it is 49 or more
									// pixels below dropY and walks otherwise. It is then lifted
									// out of the ground by up to 9 pixels and pulled back by up to
									// 2, facing left if it was pulled back.
									creepX[creep] += 3;
									creepY[creep] += creepTimer[creep] >> 16;
									creepTimer[creep] += 9375;
									if (isSolid(creepX[creep] + 8, creepY[creep])) {
										if (creepY[creep] - dropY >= 49) {
											setCreepAction(16, creep);
										} else {
											setCreepAction(14, creep);
										}

										int lift = 0;

										for(int i = 0; i < 10; ++i) {
											if (!isSolid(creepX[creep] + 8, creepY[creep] - i)) {
												lift = i;
												break;
											}
										}

										creepY[creep] -= lift;
										int shift = 0;

										for(int i = 0; i < 3; ++i) {
											if (isSolid(creepX[creep] + 8 - i, creepY[creep])) {
												continue;
											}

											shift = i;
											if (i > 0) {
												creepFacing[creep] = 2;
											}
											break;
										}

										creepX[creep] -= shift;
									}
									break;
								default:
									break;
							}

							// Any creep whose 8 by 12 box leaves the map is marked dead and
							// removed, whatever its action.
							if (outOfBounds(creepX[creep], creepY[creep], 8, 12)) {
								setCreepAction(23, creep);
								killCreep(creep);
							}
						}
					}

					if (animTick >= 2) {
						animTick = 0;
					}
				}
			}

			// Trap animations advance only while triggered, except idle portals, which loop. Kill
			// tests run against every creep on the trap's frame 4.
			if (trapXs != null) {
				for(int trap = 0; trap < trapXs.length; ++trap) {
					if (trapTriggered[trap]) {
						// Portal traps (type 6, world 1). While this portal is not active, a creep
						// at its mouth during frames 8 to 10 is hidden (action 22) and stored as
						// the partner portal's linkedCreep. The partner then sees linkedCreep set,
						// starts, and on its frame 6 places that creep at its own position,
						// walking.
						if (trapTypes[trap] == 6 && worldType == 1) {
							PortalLink portal = portals[findPortalIndex(trap)];
							if (!portal.active) {
								int portalIndex = findPortalIndex(trap);
								int partner;
								// Portals are stored in pairs; the partner is the other entry of the pair.
								if ((portalIndex + 1) % 2 == 0) {
									partner = portalIndex - 1;
								} else {
									partner = portalIndex + 1;
								}

								// Only one creep is captured per portal cycle, because the
								// partner's linkedCreep must still be free.
								if (portals[partner].linkedCreep == -1 && trapAnims[trap].getCurrentFrame() > 7 && trapAnims[trap].getCurrentFrame() < 11) {
									for(int creep = 0; creep < creepCount; ++creep) {
										if (creepType[creep] != 22 && creepType[creep] != 2 && pointInRect(trapXs[trap] + 12 - 1, trapYs[trap] - 5 - 24, creepX[creep], creepY[creep] - 12, 8, 12)) {
											PortalLink target = portals[partner];
											if (target.linkedCreep == -1) {
												target.linkedCreep = creep;
											}

											setCreepAction(22, creep);
											break;
										}
									}
								}
							} else if (trapAnims[trap].getCurrentFrame() == 6) {
								// Frame 6 of an active portal: the creep stored here comes out at
								// the portal's mouth, at the object's original y (24 above the
								// shifted trap y), and starts walking.
								PortalLink source = portals[findPortalIndex(trap)];
								int linked = -1;
								if (source.linkedCreep != -1) {
									linked = source.linkedCreep;
									source.linkedCreep = -1;
								}

								creepX[linked] = trapXs[trap] + 12 - 4;
								creepY[linked] = trapYs[trap] - 24;
								setCreepAction(14, linked);
							}

							// At the last frame the portal resets to idle. The break leaves the
							// trap loop, so later traps wait until the next step.
							if (trapAnims[trap].getCurrentFrame() == trapAnims[trap].getFrameCount() - 1) {
								trapTriggered[trap] = false;
								trapAnims[trap].setSequence(0, -1);
								trapAnims[trap].setCurrentFrame(0);
								portals[findPortalIndex(trap)].active = false;
								break;
							}

							trapAnims[trap].advanceFrame();
						} else {
							// Other traps test every creep on frame 4. Type 5 in world 0 sends a
							// creep touching its 2 by 2 point into action 21, type 3 kills a creep
							// whose body contains its point, and type 11 kills one overlapping its
							// 15 by 5 strip.
							for(int creep = 0; creep < creepCount; ++creep) {
								if (trapTypes[trap] == 5 && worldType == 0) {
									if (trapAnims[trap].getCurrentFrame() == 4 && rectsOverlap(creepX[creep], creepY[creep] - 12, 8, 12, trapXs[trap] + 3, trapYs[trap], 2, 2)) {
										setCreepAction(21, creep);
									}
								} else if (trapTypes[trap] == 3) {
									if (trapAnims[trap].getCurrentFrame() == 4 && pointInRect(trapXs[trap] + 12, trapYs[trap] + 47, creepX[creep], creepY[creep] - 12, 8, 12)) {
										setCreepAction(23, creep);
										killCreep(creep);
										trapOverlays[trap].setCurrentFrame(-1);
									}
								} else if (trapTypes[trap] == 11 && trapAnims[trap].getCurrentFrame() == 4 && rectsOverlap(creepX[creep], creepY[creep] - 12, 8, 12, trapXs[trap] + 5, trapYs[trap] + 62, 15, 5)) {
									setCreepAction(23, creep);
									killCreep(creep);
								}
							}

							// Reaching the last frame disarms the trap; as with portals, the break
							// ends this step's trap loop.
							if (trapAnims[trap].getCurrentFrame() == trapAnims[trap].getFrameCount() - 1) {
								trapTriggered[trap] = false;
								trapAnims[trap].setCurrentFrame(0);
								break;
							}

							trapAnims[trap].advanceFrame();
							// Type 2 overlays run from frame 3 to 6 and are reset after that; type
							// 3 overlays advance from frame 4 to 11.
							if (trapTypes[trap] == 2) {
								if (trapAnims[trap].getCurrentFrame() > 2 && trapAnims[trap].getCurrentFrame() <= 6) {
									trapOverlays[trap].advanceFrame();
								} else if (trapAnims[trap].getCurrentFrame() > 6) {
									trapOverlays[trap].setCurrentFrame(0);
								}
							}

							if (trapTypes[trap] == 3 && trapAnims[trap].getCurrentFrame() >= 4 && trapAnims[trap].getCurrentFrame() < 12) {
								trapOverlays[trap].advanceFrame();
							}
						}
					} else if (trapTypes[trap] == 6) {
						PortalLink portal = portals[findPortalIndex(trap)];
						if (portal.linkedCreep != -1) {
							trapTriggered[trap] = true;
							trapAnims[trap].setSequence(1, -1);
							portals[findPortalIndex(trap)].active = true;
						} else if (trapAnims[trap].getCurrentFrame() < trapAnims[trap].getFrameCount() - 1) {
							trapAnims[trap].advanceFrame();
						} else {
							trapAnims[trap].setCurrentFrame(0);
						}
					}
				}
			}

			// Particles fly sideways at 600000 (about 9.2 pixels) per step, starting upward at
			// -337500 and gaining 37500 per step. Each step sweeps every pixel of the horizontal
			// move for solid, so a fast particle cannot skip over thin terrain.
			particleLoop:
			for(int particle = 0; particle < particleCount; ++particle) {
				// Particles that leave the map, and those that already hit (kind 1), are removed.
				if (outOfBounds(particleX[particle] >> 16, particleY[particle] >> 16, 1, 1)) {
					removeParticle(particle);
				} else if (particleKind[particle] == 1) {
					removeParticle(particle);
				} else {
					if (particleKind[particle] == 2) {
						// steps is the length of this step's move; the loop tests that many pixels
						// along x at the current y.
						int steps = distance(particleX[particle] >> 16, particleY[particle] >> 16, particleX[particle] - 600000 >> 16, particleY[particle] + particleVy[particle] >> 16);

						for(int step = 0; step < steps; ++step) {
							if (isSolid((particleX[particle] >> 16) - step, particleY[particle] >> 16)) {
								// The hit snaps x to the solid pixel and carves the marker mask
								// there; the labelled break then stops all particle updates for
								// this step.
								particleX[particle] = (particleX[particle] >> 16) - step << 16;
								collectParticle(particle);
								break particleLoop;
							}
						}

						particleX[particle] -= 600000;
						particleY[particle] += particleVy[particle];
					} else {
						int steps = distance(particleX[particle] >> 16, particleY[particle] >> 16, particleX[particle] + 600000 >> 16, particleY[particle] + particleVy[particle] >> 16);

						for(int step = 0; step < steps; ++step) {
							if (isSolid((particleX[particle] >> 16) + step, particleY[particle] >> 16)) {
								particleX[particle] = (particleX[particle] >> 16) + step << 16;
								collectParticle(particle);
								break particleLoop;
							}
						}

						particleX[particle] += 600000;
						particleY[particle] += particleVy[particle];
					}

					particleVy[particle] += 37500;
				}
			}
		}

		return state;
	}

	/**
	 * Repaints the map layer through screenGraphics only when needRepaint is set: black background
	 * over the view, then tile sprites, effects, white brick marks, pickups and marks, all offset
	 * by the camera. A negative camera from letterboxing is set to 0 while drawing, because render
	 * adds the letterbox offset when it draws mapImage, and is restored afterward.
	 */
	public static void drawScene() {
		if (needRepaint) {
			int savedCameraX = 0;
			int savedCameraY = 0;
			if (cameraX < 0) {
				savedCameraX = cameraX;
				cameraX = 0;
			}

			if (cameraY < 0) {
				savedCameraY = cameraY;
				cameraY = 0;
			}

			screenGraphics.setColor(0);
			screenGraphics.fillRect(0, 0, 176, 205 - hudHeight);

			// Tiles with no loaded sprite are skipped; tileSprites is filled by kind as the level
			// file is read.
			for(int i = 0; i < tileXs.length; ++i) {
				if (tileSprites[tileTypes[i]] != null) {
					tileSprites[tileTypes[i]].draw(screenGraphics, tileXs[i] - cameraX, tileYs[i] - cameraY);
				}
			}

			if (effectXs != null) {
				screenGraphics.setColor(0);

				for(int i = 0; i < effectXs.length; ++i) {
					// Effect types 3 and 4 are black rectangles for the areas actions 7 and 5
					// clear; other types draw their effectSprites entry.
					if (effectTypes[i] == 3) {
						screenGraphics.fillRect(effectXs[i] - cameraX, effectYs[i] - cameraY, 13, 14);
					} else if (effectTypes[i] == 4) {
						screenGraphics.fillRect(effectXs[i] - cameraX, effectYs[i] - cameraY, 13, 13);
					} else {
						effectSprites[effectTypes[i]].draw(screenGraphics, effectXs[i] - cameraX, effectYs[i] - cameraY);
					}
				}
			}

			if (holeXs != null) {
				screenGraphics.setColor(16777215);

				for(int i = 0; i < holeXs.length; ++i) {
					// Marks removed by clearHoles have x set to -1 and are skipped.
					if (holeXs[i] != -1) {
						screenGraphics.fillRect(holeXs[i] - cameraX, holeYs[i] - 1 - cameraY, 8, 2);
					}
				}
			}

			if (pickupXs != null) {
				for(int i = 0; i < pickupXs.length; ++i) {
					pickupSprite.draw(screenGraphics, pickupXs[i] - cameraX, pickupYs[i] - cameraY);
				}
			}

			if (markXs != null) {
				for(int i = 0; i < markXs.length; ++i) {
					markSprite.draw(screenGraphics, markXs[i] - cameraX, markYs[i] - cameraY);
				}
			}

			if (savedCameraX < 0) {
				cameraX = savedCameraX;
			}

			if (savedCameraY < 0) {
				cameraY = savedCameraY;
			}
		}
	}

	/**
	 * Linear search of portals for the entry owning this trap index. Returns -1 when none does,
	 * and callers use the result directly as an array index, so every type 6 trap needs a
	 * PortalLink.
	 */
	private static int findPortalIndex(int trap) {
		int found = -1;

		for(int i = 0; i < portals.length; ++i) {
			if (portals[i].trapIndex == trap) {
				found = i;
				break;
			}
		}

		return found;
	}

	/**
	 * Reads keys for the cursor. In aim mode outside the pause menu, the eight direction keys pick
	 * the next creep in that direction and the action key applies the slot. Otherwise held
	 * direction keys accelerate the cursor, the action key acts, another key snaps to the nearest
	 * creep in pointer mode, and releasing every direction stops the cursor. Two keys then cycle
	 * the selected slot in both modes.
	 */
	private static void handleInput() {
		if (aimMode && !pauseMenu) {
			// Direction numbers follow chooseCreepTarget: 0 up, 1 down, 2 right, 3 left, 4 to 7
			// the diagonals.
			if (KeyHandler.isPressed(64)) {
				chooseCreepTarget(3);
			} else if (KeyHandler.isPressed(32)) {
				chooseCreepTarget(2);
			} else if (KeyHandler.isPressed(256)) {
				chooseCreepTarget(0);
			} else if (KeyHandler.isPressed(128)) {
				chooseCreepTarget(1);
			} else if (KeyHandler.isPressed(524288)) {
				chooseCreepTarget(4);
			} else if (KeyHandler.isPressed(131072)) {
				chooseCreepTarget(5);
			} else if (KeyHandler.isPressed(8192)) {
				chooseCreepTarget(6);
			} else if (KeyHandler.isPressed(2048)) {
				chooseCreepTarget(7);
			}

			if (KeyHandler.isPressed(16)) {
				handleAction();
			}
		} else {
			// Each held direction adds 196608 (3 pixels) to the velocity per call while it is
			// inside ±1572864 (24 pixels); diagonal keys change both axes. Any cursor key ends
			// pointer mode.
			if (KeyHandler.isHeld(64)) {
				pointerActive = false;
				if (scrollVelX > -1572864) {
					scrollVelX -= 196608;
				}
			} else if (KeyHandler.isHeld(32)) {
				pointerActive = false;
				if (scrollVelX < 1572864) {
					scrollVelX += 196608;
				}
			} else if (KeyHandler.isHeld(256)) {
				pointerActive = false;
				if (scrollVelY > -1572864) {
					scrollVelY -= 196608;
				}
			} else if (KeyHandler.isHeld(128)) {
				pointerActive = false;
				if (scrollVelY < 1572864) {
					scrollVelY += 196608;
				}
			} else if (KeyHandler.isHeld(524288)) {
				pointerActive = false;
				if (scrollVelY > -1572864) {
					scrollVelY -= 196608;
				}

				if (scrollVelX > -1572864) {
					scrollVelX -= 196608;
				}
			} else if (KeyHandler.isHeld(131072)) {
				pointerActive = false;
				if (scrollVelY > -1572864) {
					scrollVelY -= 196608;
				}

				if (scrollVelX < 1572864) {
					scrollVelX += 196608;
				}
			} else if (KeyHandler.isHeld(8192)) {
				pointerActive = false;
				if (scrollVelY < 1572864) {
					scrollVelY += 196608;
				}

				if (scrollVelX > -1572864) {
					scrollVelX -= 196608;
				}
			} else if (KeyHandler.isHeld(2048)) {
				pointerActive = false;
				if (scrollVelX < 1572864) {
					scrollVelX += 196608;
				}

				if (scrollVelY < 1572864) {
					scrollVelY += 196608;
				}
			} else if (KeyHandler.isPressed(16)) {
				handleAction();
			} else if (KeyHandler.isPressed(1048576) && !pauseMenu) {
				// The snap needs at least one spawned creep. It picks the living creep nearest the
				// cursor and turns on pointer mode, which updateGame then handles like aim mode.
				if (creepCount <= 0) {
					return;
				}

				int nearest = 0;
				int best = 100000;

				for(int creep = 0; creep < creepCount; ++creep) {
					int dist;
					if (creepType[creep] != 23 && (dist = distance(creepX[creep] + cursorOffsetX - cameraX, creepY[creep] - cursorOffsetY - cameraY, playerX + 7, playerY + 7)) < best) {
						nearest = creep;
						best = dist;
					}
				}

				targetIndex = (byte)nearest;
				pointerActive = true;
			}

			// With no direction held, velocity drops to 0 at once, so updateGame's friction only
			// acts while a key is held.
			if (!KeyHandler.isHeld(64) && !KeyHandler.isHeld(32) && !KeyHandler.isHeld(256) && !KeyHandler.isHeld(128) && !KeyHandler.isHeld(524288) && !KeyHandler.isHeld(131072) && !KeyHandler.isHeld(8192) && !KeyHandler.isHeld(2048)) {
				scrollVelY = 0;
				scrollVelX = 0;
			}
		}

		// The slot keys wrap around: going down from 0 gives slotCount - 1, going up from the last
		// slot gives 0.
		if (KeyHandler.isPressed(1024)) {
			if (selectedSlot > 0) {
				--selectedSlot;
				return;
			}

			selectedSlot = (byte)(slotCount - 1);
			return;
		}

		if (KeyHandler.isPressed(512)) {
			if (selectedSlot < slotCount - 1) {
				++selectedSlot;
				return;
			}

			selectedSlot = 0;
		}
	}

	/**
	 * Handles the action key. It first closes a waiting tutorial message, or the result box, which
	 * ends the press. In free cursor mode, a cursor over the bottom bar selects the slot under it;
	 * elsewhere the slot is applied to the first creep overlapping the cursor that accepts it. In
	 * aim or pointer mode the slot is applied to targetIndex.
	 */
	private static void handleAction() {
		if (tutorialMode && awaitingTap) {
			awaitingTap = false;
			MessageBox.visible = false;
			MessageBox.ready = false;
			KeyHandler.setLabels(24);
		}

		if (showResult) {
			awaitingTap = false;
			MessageBox.visible = false;
			MessageBox.ready = false;
			KeyHandler.setLabels(24);
			showResult = false;
			return;
		}

		if (!aimMode && !pointerActive || pauseMenu) {
			if (!aimMode || pauseMenu) {
				// The bar fills the bottom hudHeight rows of the 205-pixel view; the test point is
				// 3 pixels inside the cursor's top-left.
				if (pointInRect(playerX + 3, playerY + 3, 0, 205 - hudHeight, 176, 205)) {
					for(int slot = 0; slot <= slotCount; ++slot) {
						// Slot k covers x from 176 - k * width to 176 - k * width + width,
						// matching drawHud's layout from the right edge, so k = 1 is selected slot
						// 0. With a width of 22, a point at x 170 falls in k = 1, the range 154 to
						// 176.
						if (pointInRect(playerX + 3, playerY + 3, 176 - slot * barSprite.getWidth(), 205 - hudHeight, barSprite.getWidth(), barSprite.getHeight())) {
							selectedSlot = (byte)(slot - 1);
							return;
						}
					}

					return;
				}

				// The cursor box is 7 by 7. A creep is used only if the slot still has uses and
				// applyTrapOnCreep accepts it; collided then hides the cursor for a frame.
				for(int creep = 0; creep < creepCount; ++creep) {
					if (rectsOverlap(playerX + 3, playerY + 3, 7, 7, creepX[creep] - cameraX, creepY[creep] - cameraY - 12, 8, 12) && typeCounts[slotCount - 1 - selectedSlot] > 0 && applyTrapOnCreep(creep)) {
						collided = true;
						return;
					}
				}
			}
		} else if (typeCounts[slotCount - 1 - selectedSlot] > 0 && creepCount > 0) {
			// The target receives the slot's action when the slot has uses left and at least one
			// creep has spawned.
			applyTrapOnCreep(targetIndex);
			collided = true;
		}
	}

	/**
	 * Moves targetIndex to the nearest living creep lying strictly in the given direction from the
	 * current target (0 above, 1 below, 2 right, 3 left, 4 up-left, 5 up-right, 6 down-left, 7
	 * down-right), comparing foot positions. The target stays put when there is only one creep or
	 * none qualifies.
	 */
	private static void chooseCreepTarget(int direction) {
		if (creepCount > 1) {
			int nearest = -1;
			int best = 100000;
			if (direction == 0) {
				for(int creep = 0; creep < creepCount; ++creep) {
					int dist;
					if (creep != targetIndex && creepType[creep] != 23 && creepY[creep] < creepY[targetIndex] && (dist = distance(creepX[creep] + 4 - cameraX, creepY[creep] - 6 - cameraY, creepX[targetIndex] + 4 - cameraX, creepY[targetIndex] - 6 - cameraY)) < best) {
						nearest = creep;
						best = dist;
					}
				}
			} else if (direction == 1) {
				for(int creep = 0; creep < creepCount; ++creep) {
					int dist;
					if (creep != targetIndex && creepType[creep] != 23 && creepY[creep] > creepY[targetIndex] && (dist = distance(creepX[creep] + 4 - cameraX, creepY[creep] - 6 - cameraY, creepX[targetIndex] + 4 - cameraX, creepY[targetIndex] - 6 - cameraY)) < best) {
						nearest = creep;
						best = dist;
					}
				}
			} else if (direction == 2) {
				for(int creep = 0; creep < creepCount; ++creep) {
					int dist;
					if (creep != targetIndex && creepType[creep] != 23 && creepX[creep] > creepX[targetIndex] && (dist = distance(creepX[creep] + 4 - cameraX, creepY[creep] - 6 - cameraY, creepX[targetIndex] + 4 - cameraX, creepY[targetIndex] - 6 - cameraY)) < best) {
						nearest = creep;
						best = dist;
					}
				}
			} else if (direction == 3) {
				for(int creep = 0; creep < creepCount; ++creep) {
					int dist;
					if (creep != targetIndex && creepType[creep] != 23 && creepX[creep] < creepX[targetIndex] && (dist = distance(creepX[creep] + 4 - cameraX, creepY[creep] - 6 - cameraY, creepX[targetIndex] + 4 - cameraX, creepY[targetIndex] - 6 - cameraY)) < best) {
						nearest = creep;
						best = dist;
					}
				}
			} else if (direction == 4) {
				for(int creep = 0; creep < creepCount; ++creep) {
					int dist;
					if (creep != targetIndex && creepType[creep] != 23 && creepX[creep] < creepX[targetIndex] && creepY[creep] < creepY[targetIndex] && (dist = distance(creepX[creep] + 4 - cameraX, creepY[creep] - 6 - cameraY, creepX[targetIndex] + 4 - cameraX, creepY[targetIndex] - 6 - cameraY)) < best) {
						nearest = creep;
						best = dist;
					}
				}
			} else if (direction == 5) {
				for(int creep = 0; creep < creepCount; ++creep) {
					int dist;
					if (creep != targetIndex && creepType[creep] != 23 && creepX[creep] > creepX[targetIndex] && creepY[creep] < creepY[targetIndex] && (dist = distance(creepX[creep] + 4 - cameraX, creepY[creep] - 6 - cameraY, creepX[targetIndex] + 4 - cameraX, creepY[targetIndex] - 6 - cameraY)) < best) {
						nearest = creep;
						best = dist;
					}
				}
			} else if (direction == 6) {
				for(int creep = 0; creep < creepCount; ++creep) {
					int dist;
					if (creep != targetIndex && creepType[creep] != 23 && creepX[creep] < creepX[targetIndex] && creepY[creep] > creepY[targetIndex] && (dist = distance(creepX[creep] + 4 - cameraX, creepY[creep] - 6 - cameraY, creepX[targetIndex] + 4 - cameraX, creepY[targetIndex] - 6 - cameraY)) < best) {
						nearest = creep;
						best = dist;
					}
				}
			} else if (direction == 7) {
				for(int creep = 0; creep < creepCount; ++creep) {
					int dist;
					if (creep != targetIndex && creepType[creep] != 23 && creepX[creep] > creepX[targetIndex] && creepY[creep] > creepY[targetIndex] && (dist = distance(creepX[creep] + 4 - cameraX, creepY[creep] - 6 - cameraY, creepX[targetIndex] + 4 - cameraX, creepY[targetIndex] - 6 - cameraY)) < best) {
						nearest = creep;
						best = dist;
					}
				}
			}

			if (nearest != -1) {
				targetIndex = (byte)nearest;
			}
		}
	}

	/**
	 * Straight-line distance as FixedMath.isqrt of the squared differences; for (0, 0) and (3, 4)
	 * it is isqrt(25).
	 */
	private static int distance(int x1, int y1, int x2, int y2) {
		int dx = x1 - x2;
		int dy = y1 - y2;
		return FixedMath.isqrt(dx * dx + dy * dy);
	}

	/**
	 * Centres a map narrower than 176 pixels, and bottom-aligns one shorter than the view, by
	 * giving the camera a negative offset mirrored in letterboxX or letterboxY; otherwise it keeps
	 * cameraY non-negative. It marks a repaint when the combined offset changes.
	 */
	public static void updateCamera() {
		viewOffset = 0;
		// Example: mapWidth 120 gives letterboxX (176 - 120) >> 1 = 28 and cameraX -28.
		if (176 > mapWidth) {
			cameraX = -(letterboxX = 176 - mapWidth >> 1);
		} else {
			letterboxX = 0;
			viewOffset = cameraX;
		}

		if (205 - hudHeight > mapHeight) {
			cameraY = -(letterboxY = 205 - hudHeight - mapHeight);
		} else {
			letterboxY = 0;
			if (cameraY < 0) {
				cameraY = 0;
			}

			// Combines both camera coordinates into one number that is compared with the value
			// from the last change.
			viewOffset += cameraY * mapWidth;
		}

		if (viewOffset != lastCameraY) {
			lastCameraY = viewOffset;
			needRepaint = true;
		}
	}

	/**
	 * Draws the frame in layers: background and mapImage at the letterbox offset, with a border
	 * when letterboxed; spawn markers and exits; floor traps and overlays; creeps with burn
	 * countdowns; particles; the remaining traps; the tutorial rectangle; the bars and pause
	 * sprites; then the tutorial pointer line and finally the cursor. A drawing error inside the
	 * try is printed and the rest of that block skipped.
	 */
	public static void render(Graphics graphics) {
		switch(state) {
			case 102:
				try {
					graphics.setColor(0);
					graphics.fillRect(0, 0, 176, 205 - hudHeight);
					// Anchor 20 is Graphics.TOP | Graphics.LEFT.
					graphics.drawImage(mapImage, letterboxX, letterboxY, 20);
					if (176 > mapWidth || 205 - hudHeight > mapHeight) {
						graphics.setColor(7461179);
						graphics.drawRect(letterboxX - 1, letterboxY - 1, mapWidth + 1, mapHeight);
					}

					// Spawn points are drawn with obstacleSprite and exits with spawnSprite, the
					// pairing readLevelFile loads for each world.
					for(int i = 0; i < spawnXs.length; ++i) {
						obstacleSprite.draw(graphics, spawnXs[i] - cameraX, spawnYs[i] - cameraY);
					}

					for(int i = 0; i < exitXs.length; ++i) {
						spawnSprite.draw(graphics, exitXs[i] - cameraX, exitYs[i] - cameraY);
					}

					// Types 3, 5 and 11 are drawn before the creeps; drawTraps draws the type 3
					// turret sprite and all other types after them.
					if (trapXs != null) {
						for(int i = 0; i < trapXs.length; ++i) {
							if ((trapTypes[i] == 3 || trapTypes[i] == 5 || trapTypes[i] == 11) && trapAnims[i] != null) {
								trapAnims[i].draw(graphics, trapXs[i] - cameraX, trapYs[i] - cameraY);
							}
						}
					}

					if (trapOverlays != null) {
						for(int i = 0; i < trapOverlays.length; ++i) {
							if (trapTypes[i] == 3) {
								if (trapAnims[i].getCurrentFrame() >= 4 && trapAnims[i].getCurrentFrame() <= 12) {
									trapOverlays[i].draw(graphics, trapXs[i] - cameraX, trapYs[i] - cameraY);
								}
							} else if (trapTypes[i] == 2 && trapAnims[i].getCurrentFrame() >= 2 && trapAnims[i].getCurrentFrame() <= 6) {
								trapOverlays[i].draw(graphics, trapXs[i] - cameraX, trapYs[i] - cameraY);
							}
						}
					}

					// Action 20 draws the explosion sprite centred on the creep's middle. Dead
					// creeps (23) and creeps inside a portal (22) are not drawn, which also keeps
					// the dropped animations of dead creeps from being touched.
					if (creepCount > 0) {
						for(int creep = 0; creep < creepCount; ++creep) {
							if (creepType[creep] == 20) {
								explosionSprite.draw(graphics, creepX[creep] + (4 - (explosionSprite.getWidth() >> 1)) - cameraX, creepY[creep] - (6 + (explosionSprite.getHeight() >> 1)) - cameraY);
							} else if (creepType[creep] != 23 && creepType[creep] != 22) {
								creepAnims[creep].draw(graphics, creepX[creep] - cameraX, creepY[creep] - cameraY);
							}

							int burnLeft;
							// The digit counts down the stacks left before a burning creep
							// explodes, from 5 to 1, centred over its head.
							if (creepBurning[creep] && (burnLeft = 5 - burnStacks[creep]) > 0 && creepType[creep] != 22) {
								graphics.setColor(-1);
								graphics.drawString((new StringBuffer()).append("").append(burnLeft).toString(), creepX[creep] + 4 - (graphics.getFont().charWidth('X') >> 1) - cameraX, creepY[creep] - cameraY - 12 - graphics.getFont().getHeight(), 20);
							}
						}
					}

					drawParticles(graphics);
					drawTraps(graphics);
					if (tutorialMode && tutorialStep > 0 && commandCodes[tutorialStep - 1] == 32) {
						graphics.setColor(3430144);
						graphics.fillRect(selectX[tutorialStep - 1] - cameraX, selectY[tutorialStep - 1] - cameraY, selectW[tutorialStep - 1], selectH[tutorialStep - 1]);
						graphics.setColor(7461179);
						graphics.drawRect(selectX[tutorialStep - 1] - cameraX, selectY[tutorialStep - 1] - cameraY, selectW[tutorialStep - 1], selectH[tutorialStep - 1]);
					}

					drawHud(graphics);
					if (pauseMenu) {
						pauseSprite.draw(graphics, 0, 1 + hudBarSprite.getHeight() + 1);
					} else if (paused) {
						resumeSprite.draw(graphics, 0, 1 + hudBarSprite.getHeight() + 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The pointer line runs from the message box's centre to the step's target,
				// shifted by the camera only for steps flagged in commandHorizontal.
				if (tutorialMode) {
					if (awaitingTap && targetXs[tutorialStep - 1] != -1) {
						graphics.setColor(7461179);
						if (commandHorizontal[tutorialStep - 1]) {
							graphics.drawLine(MessageBox.originX + (MessageBox.width >> 1), MessageBox.originY + (MessageBox.height >> 1), targetXs[tutorialStep - 1] - cameraX, targetYs[tutorialStep - 1] - cameraY);
						} else {
							graphics.drawLine(MessageBox.originX + (MessageBox.width >> 1), MessageBox.originY + (MessageBox.height >> 1), targetXs[tutorialStep - 1], targetYs[tutorialStep - 1]);
						}
					}
				}

				if (!tutorialMode && showResult) {
					break;
				}

				// Free cursor: alertSprite over a creep or in pointer mode, idleSprite elsewhere,
				// and nothing on the frame after an action set collided.
				if (!aimMode) {
					if (enemyNear && !collided || pointerActive) {
						alertSprite.draw(graphics, playerX, playerY);
						return;
					}

					if (!enemyNear && !collided) {
						idleSprite.draw(graphics, playerX, playerY);
						return;
					}
					break;
				}

				// In aim mode the cursor is drawn only when a creep exists or the pause menu is
				// open. In the menu it follows the free-mode rule; otherwise alertSprite marks the
				// target.
				if (aimMode == aimModeTarget && (creepCount > 0 || pauseMenu)) {
					if (pauseMenu) {
						if (enemyNear && !collided || pointerActive) {
							alertSprite.draw(graphics, playerX, playerY);
							return;
						}

						if (!enemyNear && !collided) {
							idleSprite.draw(graphics, playerX, playerY);
							return;
						}
						break;
					}

					if (!collided) {
						alertSprite.draw(graphics, playerX, playerY);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Reads one of the two level streams. With withHeader, it reads the header (level number, move
	 * timer, world type, spawn interval, creep total, slots with type and count, map size) and
	 * then 5-byte tile records. Without it, it reads 5-byte object records for spawns, exits,
	 * traps and pickups. Any read error ends reading silently and keeps what was read.
	 */
	private static void readLevelFile(int resourceId, boolean withHeader) {
		try {
			DataInputStream in = ResourceCache.openStream(resourceId);
			int[] tileIds = null;
			if (withHeader) {
				levelNumber = in.readByte();
				movesLeft = in.readShort();
				// worldType picks the exit hitbox, the tile sprite table and, for worlds 0 and 2,
				// their own bar sprites.
				if ((worldType = in.readByte()) == 0) {
					hitboxOffsetX = 17;
					hitboxOffsetY = 26;
					hitboxW = 8;
					hitboxH = 17;

					try {
						ResourceTables.loadTable(754);
						tileIds = ResourceTables.table754;
						ResourceTables.clearTable(754);
					} catch (Exception ignored) {
					}

					selectedSlotSprite = new SpriteImage(ComposedResources.loadCombined(33555209));
					barSprite = new SpriteImage(ComposedResources.loadCombined(33555309));
				} else if (worldType == 2) {
					hitboxOffsetX = 17;
					hitboxOffsetY = 40;
					hitboxW = 9;
					hitboxH = 13;

					try {
						ResourceTables.loadTable(926);
						tileIds = ResourceTables.table926;
						ResourceTables.clearTable(926);
					} catch (Exception ignored) {
					}

					selectedSlotSprite = new SpriteImage(ComposedResources.loadCombined(33555076));
					barSprite = new SpriteImage(ComposedResources.loadCombined(33555149));
				} else {
					hitboxOffsetX = 20;
					hitboxOffsetY = 7;
					hitboxW = 8;
					hitboxH = 18;

					try {
						ResourceTables.loadTable(495);
						tileIds = ResourceTables.table495;
						ResourceTables.clearTable(495);
					} catch (Exception ignored) {
					}
				}

				// These two loads run for every world type, so these are the bar sprites in use.
				// hudHeight, the bar's height, shrinks the playfield view to 205 - hudHeight.
				selectedSlotSprite = new SpriteImage(ComposedResources.loadCombined(33555106));
				barSprite = new SpriteImage(ComposedResources.loadCombined(33555225));
				hudHeight = barSprite.getHeight();
				spawnInterval = in.readByte();
				totalCreeps = in.readByte();
				int slots;
				// Each slot is a type byte and a count byte. For most types the matching creep
				// animation is built once here ahead of use, and the type's icon comes from
				// iconResourceIds.
				slotCount = (byte)(slots = in.readByte());
				typeCounts = new int[slots];
				slotTypes = new int[slots];
				typeIcons = new SpriteImage[slots];
				int slot = 0;

				try {
					for(; slot < slots; ++slot) {
						byte type = in.readByte();
						byte count = in.readByte();
						slotTypes[slot] = type;
						typeCounts[slot] = count;
						switch(type) {
							case 1:
								try {
									try {
										ResourceTables.loadTable(461);
									} catch (Exception ignored) {
									}

									new Animation(50331988, 461, ResourceTables.table461);
								} catch (Exception ignored) {
								}
								break;
							case 3:
								try {
									try {
										ResourceTables.loadTable(1005);
									} catch (Exception ignored) {
									}

									new Animation(50332358, 1005, ResourceTables.table1005);
								} catch (Exception ignored) {
								}
								break;
							case 4:
							case 18:
								try {
									try {
										ResourceTables.loadTable(980);
									} catch (Exception ignored) {
									}

									new Animation(50332432, 980, ResourceTables.table980);
								} catch (Exception ignored) {
								}
								break;
							case 5:
								try {
									try {
										ResourceTables.loadTable(917);
									} catch (Exception ignored) {
									}

									new Animation(50332720, 917, ResourceTables.table917);
								} catch (Exception ignored) {
								}
								break;
							case 6:
								try {
									try {
										ResourceTables.loadTable(497);
									} catch (Exception ignored) {
									}

									new Animation(50332236, 497, ResourceTables.table497);
									if (arrowSprite == null) {
										ResourceCache.releaseAfterUse = true;
										arrowSprite = new SpriteImage(ComposedResources.loadCombined(33555151));
										ResourceCache.releaseAfterUse = false;
									}
								} catch (Exception ignored) {
								}
								break;
							case 7:
								try {
									try {
										ResourceTables.loadTable(607);
									} catch (Exception ignored) {
									}

									new Animation(50332346, 607, ResourceTables.table607);
								} catch (Exception ignored) {
								}
								break;
							case 8:
								// A type 8 slot makes loadLevel build its creep placeholder from
								// table 549.
								hasSpecialTile = true;
								break;
							case 9:
								try {
									try {
										ResourceTables.loadTable(832);
									} catch (Exception ignored) {
									}

									new Animation(50332089, 832, ResourceTables.table832);
									if (particleSprite == null) {
										ResourceCache.releaseAfterUse = true;
										particleSprite = new SpriteImage(ComposedResources.loadCombined(33554728));
										ResourceCache.releaseAfterUse = false;
									}

									// The particle pool exists only when some slot has type 9, the
									// only action that throws particles.
									particleX = new int[10];
									particleY = new int[10];
									particleVy = new int[10];
									particleKind = new int[10];
								} catch (Exception ignored) {
								}
								break;
							case 10:
								try {
									try {
										ResourceTables.loadTable(732);
									} catch (Exception ignored) {
									}

									new Animation(50332590, 732, ResourceTables.table732);
								} catch (Exception ignored) {
								}
								break;
							case 11:
								try {
									try {
										ResourceTables.loadTable(469);
									} catch (Exception ignored) {
									}

									new Animation(50332333, 469, ResourceTables.table469);
									if (arrowSprite == null) {
										arrowSprite = new SpriteImage(ComposedResources.loadCombined(33555151));
									}
								} catch (Exception ignored) {
								}
								break;
							case 12:
								try {
									try {
										ResourceTables.loadTable(1006);
									} catch (Exception ignored) {
									}

									new Animation(50332113, 1006, ResourceTables.table1006);
								} catch (Exception ignored) {
								}
								break;
							case 13:
								try {
									try {
										ResourceTables.loadTable(922);
									} catch (Exception ignored) {
									}

									new Animation(50332468, 922, ResourceTables.table922);
								} catch (Exception ignored) {
								}
								break;
							default:
								break;
						}

						typeIcons[slot] = new SpriteImage(ComposedResources.loadCombined(iconResourceIds[type]));
					}
				} catch (Exception ignored) {
				}

				// solidBitmap holds one bit per map pixel, so a 320 by 240 map takes 9600 bytes.
				mapWidth = in.readShort();
				mapHeight = in.readShort();
				solidBitmap = new byte[mapWidth * mapHeight / 8];
				slots += 5;
				// The tile count comes from the bytes left in the stream, not from a stored count.
				// Example: 102 bytes left and 2 slots give slots 7, end 112 and capacity 30. After
				// the skipped short, 100 bytes hold 20 records, and the 21st read throws, which
				// ends the loop through the catch.
				int end = in.available() + 10;
				in.readShort();
				int capacity;
				tileXs = new short[capacity = (end - slots - 5) / 5 + 10];
				tileYs = new short[capacity];
				tileTypes = new short[capacity];
				tileSprites = new SpriteImage[tileIds.length];

				try {
					// Each tile record is 5 bytes: kind, y, x.
					for(int pos = slots; pos < end; pos += 5) {
						int tile = (pos - slots) / 5;
						byte kind = in.readByte();
						short tileY = in.readShort();
						short tileX = in.readShort();
						if (tileSprites[kind] == null) {
							tileSprites[kind] = new SpriteImage(ComposedResources.loadCombined(tileIds[kind]));
						}

						tileTypes[tile] = (short)kind;
						tileYs[tile] = (short)tileY;
						tileXs[tile] = (short)tileX;
						// In worlds 0 and 2, tile kinds 24 to 31 are 24 by 24 wall boxes for
						// hitsWall. Kinds 24, 25 and 26 also add the hitbox from templates 0, 1
						// and 2, which sends a walker into action 19.
						if ((worldType == 0 || worldType == 2) && kind >= 24 && kind <= 31) {
							if (kind == 24) {
								addWall(tileX, tileY, 24, 24);
								addHitbox(tileX, tileY, 0);
							} else if (kind == 25) {
								addWall(tileX, tileY, 24, 24);
								addHitbox(tileX, tileY, 1);
							} else if (kind == 26) {
								addWall(tileX, tileY, 24, 24);
								addHitbox(tileX, tileY, 2);
							} else if (kind >= 27 && kind <= 31) {
								addWall(tileX, tileY, 24, 24);
							}
						}
					}
				} catch (Exception ignored) {
				}

				GameMain.collectGarbage();
			} else {
				// Object stream: three header shorts are skipped, then 5-byte records of kind, y
				// and x are read until the byte count taken before the header is used up, giving
				// (available - 6) / 5 records.
				int available = in.available();
				in.readShort();
				in.readShort();
				in.readShort();

				for(int pos = 6; pos < available; pos += 5) {
					byte kind = in.readByte();
					short objectY = in.readShort();
					short objectX = in.readShort();
					if (kind == 0) {
						if (spawnYs == null) {
							spawnYs = new int[1];
							spawnXs = new int[1];
						} else {
							int[] grownYs = new int[spawnYs.length + 1];
							int[] grownXs = new int[spawnXs.length + 1];
							spawnXs = copyInts(spawnXs, grownXs, spawnXs.length);
							spawnYs = copyInts(spawnYs, grownYs, spawnYs.length);
						}

						++spawnIndex;
						spawnXs[spawnXs.length - 1] = objectX;
						spawnYs[spawnYs.length - 1] = objectY;
						// The camera starts centred on the first spawn point, clamped to the map;
						// every spawn record recomputes it from spawnXs[0].
						cameraX = spawnXs[0] - 88;
						cameraY = spawnYs[0] - 102;
						if (cameraX < 0) {
							cameraX = 0;
						} else if (cameraX + 176 > mapWidth) {
							cameraX = mapWidth - 176;
						}

						if (cameraY < 0) {
							cameraY = 0;
						} else if (cameraY + 205 > mapHeight) {
							cameraY = mapHeight - 205;
						}
					} else if (kind == 1) {
						if (exitYs == null) {
							exitYs = new int[1];
							exitXs = new int[1];
						} else {
							int[] grownYs = new int[exitYs.length + 1];
							int[] grownXs = new int[exitXs.length + 1];
							exitXs = copyInts(exitXs, grownXs, exitXs.length);
							exitYs = copyInts(exitYs, grownYs, exitYs.length);
						}

						exitXs[exitXs.length - 1] = objectX;
						exitYs[exitYs.length - 1] = objectY;
					}

					// World 0 loads its marker sprites on the first record and adds traps for
					// kinds 3 and 5 (kind 5 also gets an 8 by 3 wall box); kind 6 is a pickup.
					if (worldType == 0) {
						if (spawnSprite == null) {
							spawnSprite = new SpriteImage(ComposedResources.loadCombined(33554978));
							ResourceCache.releaseAfterUse = true;
							obstacleSprite = new SpriteImage(ComposedResources.loadCombined(33555251));
							ResourceCache.releaseAfterUse = false;
						}

						if (kind == 3) {
							addTrap(objectX, objectY, 3);
						} else if (kind == 5) {
							addTrap(objectX, objectY, 5);
							addWall(objectX, objectY, 8, 3);
						} else if (kind == 6) {
							// Pickup: fillSolid upward from y + 24 sets rows y to y + 23, making
							// the 24 by 24 cell solid, and the matching wall box lets action 8
							// climbers use it.
							fillSolid(objectX, objectY + 24, 24, 24, false, true, true);
							addPickup(objectX, objectY);
							addWall(objectX, objectY, 24, 24);
						}
					} else if (worldType == 2) {
						if (spawnSprite == null) {
							spawnSprite = new SpriteImage(ComposedResources.loadCombined(33555420));
							ResourceCache.releaseAfterUse = true;
							obstacleSprite = new SpriteImage(ComposedResources.loadCombined(33555251));
							ResourceCache.releaseAfterUse = false;
						}

						if (kind == 3) {
							addTrap(objectX, objectY, 3);
						} else if (kind == 5) {
							// The launch path for action 30 and the trap's y for action 31's
							// landing test.
							moveDx = new int[]{3, 5, 5, 9, 9, 9, 7};
							moveDy = new int[]{4, 7, 6, 6, 6, 0, 0};
							addTrap(objectX, objectY, 5);
							dropY = objectY;
						} else if (kind == 11) {
							addTrap(objectX, objectY + 20, 11);
						} else if (kind == 6) {
							fillSolid(objectX, objectY + 24, 24, 24, false, true, true);
							addPickup(objectX, objectY);
							addWall(objectX, objectY, 24, 24);
						}
					} else if (worldType == 1) {
						if (spawnSprite == null) {
							spawnSprite = new SpriteImage(ComposedResources.loadCombined(33555227));
							ResourceCache.releaseAfterUse = true;
							obstacleSprite = new SpriteImage(ComposedResources.loadCombined(33555268));
							ResourceCache.releaseAfterUse = false;
						}

						// World 1 has trap kinds 2 and 6 (portals) and uses kind 7 for pickups.
						if (kind == 2) {
							addTrap(objectX, objectY, 2);
						} else if (kind == 6) {
							addTrap(objectX, objectY, 6);
						} else if (kind == 7) {
							fillSolid(objectX, objectY + 24, 24, 24, false, true, true);
							addPickup(objectX, objectY);
							addWall(objectX, objectY, 24, 24);
						}
					}
				}

				in.close();
			}

			GameMain.collectGarbage();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Appends one trap to all six parallel arrays, then builds its animation by world and type;
	 * types without a case here keep a null animation. A world 1 portal is stored 24 pixels lower,
	 * its object cell becomes solid with a wall box over it, and it gets a PortalLink. A world 1
	 * type 2 trap is also stored 24 lower and gets an overlay. Load failures are printed and the
	 * trap stays.
	 */
	private static void addTrap(int x, int y, int type) {
		if (trapXs == null) {
			trapXs = new int[1];
			trapYs = new int[1];
			trapTypes = new int[1];
			trapAnims = new Animation[1];
			trapOverlays = new Animation[1];
			trapTriggered = new boolean[1];
		} else {
			// All six arrays grow by one together and stay the same length.
			int[] grownXs = new int[trapXs.length + 1];
			int[] grownYs = new int[trapYs.length + 1];
			int[] grownTypes = new int[trapTypes.length + 1];
			Animation[] grownAnims = new Animation[trapAnims.length + 1];
			Animation[] grownOverlays = new Animation[trapAnims.length + 1];
			boolean[] grownTriggered = new boolean[trapOverlays.length + 1];
			trapXs = copyInts(trapXs, grownXs, trapXs.length);
			trapYs = copyInts(trapYs, grownYs, trapYs.length);
			trapTypes = copyInts(trapTypes, grownTypes, trapTypes.length);
			trapAnims = (Animation[])copyObjects(trapAnims, grownAnims);
			trapOverlays = (Animation[])copyObjects(trapOverlays, grownOverlays);
			System.arraycopy(trapTriggered, 0, grownTriggered, 0, trapTriggered.length);
			trapTriggered = grownTriggered;
		}

		trapXs[trapXs.length - 1] = x;
		trapYs[trapYs.length - 1] = y;
		// The new trap is the last index of every array.
		trapTypes[trapYs.length - 1] = type;
		trapTriggered[trapYs.length - 1] = false;

		try {
			if (worldType == 2) {
				if (type == 3) {
					if (turretSprite == null) {
						turretSprite = new SpriteImage(ComposedResources.loadCombined(570556788));
					}

					try {
						ResourceTables.loadTable(676);
					} catch (Exception ignored) {
					}

					trapAnims[trapAnims.length - 1] = new Animation(587334333, 676, ResourceTables.table676);
					return;
				}

				if (type == 5) {
					try {
						ResourceTables.loadTable(827);
					} catch (Exception ignored) {
					}

					trapAnims[trapAnims.length - 1] = new Animation(587268374, 827, ResourceTables.table827);
					return;
				}

				if (type == 11) {
					try {
						ResourceTables.loadTable(417);
					} catch (Exception ignored) {
					}

					trapAnims[trapAnims.length - 1] = new Animation(587268641, 417, ResourceTables.table417);
					return;
				}
			} else if (worldType == 0) {
				if (type == 3) {
					if (turretSprite == null) {
						turretSprite = new SpriteImage(ComposedResources.loadCombined(570556788));
					}

					try {
						ResourceTables.loadTable(676);
					} catch (Exception ignored) {
					}

					trapAnims[trapAnims.length - 1] = new Animation(587334333, 676, ResourceTables.table676);

					try {
						ResourceTables.loadTable(676);
					} catch (Exception ignored) {
					}

					// A world 0 turret gets a second animation on sequence 1 as its overlay, which
					// render shows while the trap runs frames 4 to 12.
					trapOverlays[trapOverlays.length - 1] = new Animation(587334333, 0, ResourceTables.table676);
					trapOverlays[trapOverlays.length - 1].setSequence(1, -1);
					return;
				}

				if (type == 5) {
					if (markSprite == null) {
						markSprite = new SpriteImage(ComposedResources.loadCombined(570556690));
					}

					// Kind 5 in world 0 also records a mark that drawScene draws at the trap's
					// position.
					if (markXs == null) {
						markXs = new short[1];
						markYs = new short[1];
					} else {
						short[] grownXs = new short[markXs.length + 1];
						markXs = copyShorts(markXs, grownXs, markXs.length);
						short[] grownYs = new short[markYs.length + 1];
						markYs = copyShorts(markYs, grownYs, markYs.length);
					}

					markXs[markXs.length - 1] = (short)x;
					markYs[markYs.length - 1] = (short)y;

					try {
						ResourceTables.loadTable(1071);
					} catch (Exception ignored) {
					}

					trapAnims[trapAnims.length - 1] = new Animation(587334499, 1071, ResourceTables.table1071);
					return;
				}
			} else if (worldType == 1) {
				if (type == 6) {
					trapYs[trapYs.length - 1] += 24;
					fillSolid(trapXs[trapXs.length - 1], trapYs[trapYs.length - 1], 24, 24, false, true, true);
					addWall(trapXs[trapXs.length - 1], trapYs[trapYs.length - 1] - 24, 24, 24);

					try {
						ResourceTables.loadTable(548);
					} catch (Exception ignored) {
					}

					trapAnims[trapAnims.length - 1] = new Animation(587399468, 548, ResourceTables.table548);
					trapAnims[trapAnims.length - 1].setSequence(0, -1);
					// The first portal creates the array and later ones grow it by one, so
					// portals[portalCount - 1] is always the new last entry.
					if (portals == null) {
						portals = new PortalLink[1];
						portals[portalCount - 1] = new PortalLink(trapAnims.length - 1);
						++portalCount;
						return;
					}

					PortalLink[] grownPortals = new PortalLink[portals.length + 1];
					portals = (PortalLink[])copyObjects(portals, grownPortals);
					portals[portalCount - 1] = new PortalLink(trapAnims.length - 1);
					++portalCount;
					return;
				}

				if (type == 2) {
					trapYs[trapYs.length - 1] += 24;

					try {
						ResourceTables.loadTable(286);
					} catch (Exception ignored) {
					}

					trapAnims[trapAnims.length - 1] = new Animation(587400006, 286, ResourceTables.table286);

					try {
						ResourceTables.loadTable(286);
					} catch (Exception ignored) {
					}

					trapOverlays[trapOverlays.length - 1] = new Animation(587400006, 286, ResourceTables.table286);
					trapOverlays[trapOverlays.length - 1].setSequence(1, -1);
				}
			}
		} catch (Exception e) {
			System.out.println((new StringBuffer()).append("<----- Exception: ").append(e).toString());
			e.printStackTrace();
		}
	}

	/**
	 * Appends one x, y, width, height quad to wallBoxes. The new box's last entry is at
	 * wallBoxes.length - 1, which setCreepAction stores for blockers.
	 */
	private static void addWall(int x, int y, int width, int height) {
		if (wallBoxes == null) {
			wallBoxes = new int[4];
		} else {
			int[] grown = new int[wallBoxes.length + 4];
			wallBoxes = copyInts(wallBoxes, grown, wallBoxes.length);
		}

		wallBoxes[wallBoxes.length - 4] = x;
		wallBoxes[wallBoxes.length - 3] = y;
		wallBoxes[wallBoxes.length - 2] = width;
		wallBoxes[wallBoxes.length - 1] = height;
	}

	/**
	 * Appends a hitbox from template number 'template', read at base template * 4 in
	 * hitboxTemplates and offset by the tile's position.
	 */
	private static void addHitbox(int x, int y, int template) {
		if (hitboxes == null) {
			hitboxes = new int[4];
		} else {
			int[] grown = new int[hitboxes.length + 4];
			hitboxes = copyInts(hitboxes, grown, hitboxes.length);
		}

		int base = template << 2;
		hitboxes[hitboxes.length - 4] = x + hitboxTemplates[base];
		hitboxes[hitboxes.length - 3] = y + hitboxTemplates[base + 1];
		hitboxes[hitboxes.length - 2] = hitboxTemplates[base + 2];
		hitboxes[hitboxes.length - 1] = hitboxTemplates[base + 3];
	}

	/**
	 * Marks every brick mark whose point lies inside the rectangle, edges included, as removed by
	 * setting its x to -1.
	 */
	private static void clearHoles(int x, int y, int width, int height) {
		if (holeXs != null) {
			for(int i = 0; i < holeXs.length; ++i) {
				if (holeXs[i] != -1 && pointInRect(holeXs[i], holeYs[i], x, y, width, height)) {
					holeXs[i] = -1;
				}
			}
		}
	}

	/**
	 * Records a carved area for drawScene. Brick marks under it are removed first, since the
	 * carving also clears their solid bits. Types 3 and 4 use the fixed sizes of actions 7 and 5;
	 * other types use their sprite size.
	 */
	private static void addEffect(int x, int y, int type) {
		if (type == 4) {
			clearHoles(x, y, 13, 12);
		} else if (type == 3) {
			clearHoles(x, y, 13, 14);
		} else {
			clearHoles(x, y, effectSprites[type].getWidth(), effectSprites[type].getHeight());
		}

		if (effectXs == null) {
			effectXs = new short[1];
			effectYs = new short[1];
			effectTypes = new short[1];
		} else {
			short[] grownXs = new short[effectXs.length + 1];
			effectXs = copyShorts(effectXs, grownXs, effectXs.length);
			short[] grownYs = new short[effectYs.length + 1];
			effectYs = copyShorts(effectYs, grownYs, effectYs.length);
			short[] grownTypes = new short[effectTypes.length + 1];
			effectTypes = copyShorts(effectTypes, grownTypes, effectTypes.length);
		}

		effectXs[effectXs.length - 1] = (short)x;
		effectYs[effectYs.length - 1] = (short)y;
		effectTypes[effectTypes.length - 1] = (short)type;
	}

	private static void addHole(int x, int y) {
		if (holeXs == null) {
			holeXs = new short[1];
			holeYs = new short[1];
		} else {
			short[] grownXs = new short[holeXs.length + 1];
			holeXs = copyShorts(holeXs, grownXs, holeXs.length);
			short[] grownYs = new short[holeYs.length + 1];
			holeYs = copyShorts(holeYs, grownYs, holeYs.length);
		}

		holeXs[holeXs.length - 1] = (short)x;
		holeYs[holeYs.length - 1] = (short)y;
	}

	private static void addPickup(int x, int y) {
		if (pickupXs == null) {
			pickupXs = new short[1];
			pickupYs = new short[1];
		} else {
			short[] grownXs = new short[pickupXs.length + 1];
			pickupXs = copyShorts(pickupXs, grownXs, pickupXs.length);
			short[] grownYs = new short[pickupYs.length + 1];
			pickupYs = copyShorts(pickupYs, grownYs, pickupYs.length);
		}

		pickupXs[pickupXs.length - 1] = (short)x;
		pickupYs[pickupYs.length - 1] = (short)y;
	}

	/**
	 * Copies the first length elements into the larger target and returns it, so callers can grow
	 * an array in one assignment.
	 */
	private static short[] copyShorts(short[] source, short[] target, int length) {
		System.arraycopy(source, 0, target, 0, length);
		return target;
	}

	/**
	 * Same as copyShorts for int arrays.
	 */
	private static int[] copyInts(int[] source, int[] target, int length) {
		System.arraycopy(source, 0, target, 0, length);
		return target;
	}

	/**
	 * Copies every element of source, so target must be at least as long.
	 */
	private static Object[] copyObjects(Object[] source, Object[] target) {
		System.arraycopy(source, 0, target, 0, source.length);
		return target;
	}

	/**
	 * Tests one pixel of solidBitmap; with mapWidth 100, (10, 2) is bit 2 of byte 26.
	 */
	private static boolean isSolid(int x, int y) {
		if (x < mapWidth && y < mapHeight && y >= 0 && x >= 0) {
			int index = (y * mapWidth + x) / 8;
			if (((byte)(1 << (y * mapWidth + x) % 8) & solidBitmap[index]) != 0) {
				return true;
			}
		}

		// Points above the map (y < 0) count as solid; points off the other sides count as empty.
		if (y < 0) {
			return true;
		}

		return false;
	}

	// Clears the solid bits covered by the set bits of the given mask.
	private static void stampTiles(byte[] mask, int x, int y, int width, int height) {
		int mapX = x;
		int column = 0;
		int row = 0;

		// Walks the width by height rectangle row by row from (x, y); mask bit row * width +
		// column pairs with map pixel (mapX, y). Cells outside the map are skipped, so stamps at
		// the map edge are clipped.
		for(int i = 0; i < width * height; ++i) {
			if (column == width) {
				column = 0;
				++row;
				mapX = x;
				++y;
			}

			if (mapX < mapWidth && y < mapHeight && y >= 0 && mapX >= 0) {
				int mapIndex = (y * mapWidth + mapX) / 8;
				byte mapBit = (byte)(1 << (y * mapWidth + mapX) % 8);
				int maskIndex = (row * width + column) / 8;
				if (((byte)(1 << (row * width + column) % 8) & mask[maskIndex]) != 0 && (mapBit & solidBitmap[mapIndex]) != 0) {
					solidBitmap[mapIndex] &= ~mapBit;
				}
			}

			++mapX;
			++column;
		}
	}

	/**
	 * True when the point lies in any wall box, edges included; false when there are none.
	 */
	private static boolean hitsWall(int x, int y) {
		if (wallBoxes != null) {
			for(int box = 0; box < wallBoxes.length; box += 4) {
				if (pointInRect(x, y, wallBoxes[box], wallBoxes[box + 1], wallBoxes[box + 2], wallBoxes[box + 3])) {
					return true;
				}
			}

			return false;
		}

		return false;
	}

	/**
	 * Tests only the boxes listed by collectWallIds and stops at the first -1 entry.
	 */
	private static boolean hitsAnyWall(int x, int y, int[] wallIds) {
		if (wallIds != null) {
			int box;
			for(int i = 0; i < wallIds.length && (box = wallIds[i]) != -1; ++i) {
				if (pointInRect(x, y, wallBoxes[box], wallBoxes[box + 1], wallBoxes[box + 2], wallBoxes[box + 3])) {
					return true;
				}
			}

			return false;
		}

		return false;
	}

	/**
	 * Returns the start index of each wall box overlapping the rectangle, in a nine-entry array
	 * padded with -1, or null when there are no wall boxes.
	 */
	private static int[] collectWallIds(int x, int y, int width, int height) {
		if (wallBoxes != null) {
			int[] found = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1};
			int count = 0;

			for(int box = 0; box < wallBoxes.length; box += 4) {
				if (rectsOverlap(x, y, width, height, wallBoxes[box], wallBoxes[box + 1], wallBoxes[box + 2], wallBoxes[box + 3])) {
					found[count++] = box;
				}
			}

			return found;
		}

		return null;
	}

	/**
	 * Sets every pixel of a width by height block starting at x when solid is true, and clears it
	 * otherwise. The row moves before the first row is written, so downward covers y + 1 to y +
	 * height and upward covers y - 1 to y - height. Bits outside the map are skipped.
	 */
	private static void fillSolid(int x, int y, int width, int height, boolean downward, boolean solid, boolean unused) {
		int mapX = x;
		int mapY = y;
		collectWallIds(x, y, width, height);

		for(int i = 0; i < width * height; ++i) {
			if (i % width == 0) {
				mapX = x;
				if (downward) {
					++mapY;
				} else {
					--mapY;
				}
			}

			int bit = mapY * mapWidth + mapX;
			if (mapX < 0 || mapX >= mapWidth || mapY < 0 || mapY >= mapHeight) {
				// Outside the map: no bit to set or clear.
			} else if (solid) {
				solidBitmap[bit / 8] |= 1 << bit % 8;
			} else {
				solidBitmap[bit / 8] &= ~(1 << bit % 8);
			}

			++mapX;
		}
	}

	/**
	 * Shows the message for tutorialStep at its stored position, makes the box wait for a tap,
	 * clears tutorialStepDone and moves on to the next step. The tutorial tables must already be
	 * loaded, which enterState does in tutorialMode.
	 */
	public static void showTutorialStep() {
		String message = ResourceCache.getString(messageIds[tutorialStep]);
		int messageX = messageXs[tutorialStep];
		int messageY = messageYs[tutorialStep];
		MessageBox.ready = true;
		MessageBox.showMessage(message, null);
		MessageBox.setBounds(messageX, messageY, GameMain.halfScreenWidth, GameMain.screenHeight, 197);
		MessageBox.focused = true;
		MessageBox.visible = true;
		tutorialStepDone = false;
		awaitingTap = true;
		++tutorialStep;
	}

	/**
	 * Applies the selected slot's type to one creep. Dead creeps and creeps leaving through an
	 * exit are refused, and each type has its own list of actions it cannot interrupt. Types 0 to
	 * 2 set a flag instead of an action. On success one use is taken outside the tutorial and true
	 * is returned; the caller checks that a use is left.
	 */
	private static boolean applyTrapOnCreep(int creep) {
		boolean applied = false;
		if (creepType[creep] == 23) {
			return false;
		}

		if (creepType[creep] == 17) {
			return false;
		}

		// The selected slot counts from the right, so its data is at slotCount - 1 - selectedSlot.
		switch(slotTypes[slotCount - 1 - selectedSlot]) {
			// Type 0 makes the creep a climber, type 1 gives it slow falls, and type 2 restarts
			// the burn countdown whatever its action.
			case 0:
				if (creepType[creep] != 19 && creepType[creep] != 21 && creepType[creep] != 20 && creepType[creep] != 16 && !creepArmored[creep]) {
					if (!tutorialMode) {
						--typeCounts[slotCount - 1 - selectedSlot];
					}

					creepArmored[creep] = true;
					applied = true;
				}
				break;
			case 1:
				if (creepType[creep] != 19 && creepType[creep] != 21 && creepType[creep] != 20 && creepType[creep] != 16 && !creepFlipped[creep]) {
					if (!tutorialMode) {
						--typeCounts[slotCount - 1 - selectedSlot];
					}

					creepFlipped[creep] = true;
					applied = true;
				}
				break;
			case 2:
				if (!creepBurning[creep]) {
					if (!tutorialMode) {
						--typeCounts[slotCount - 1 - selectedSlot];
					}

					creepBurning[creep] = true;
					burnTicks[creep] = 0;
					burnStacks[creep] = 0;
					applied = true;
				}
				break;
			// Type 3 turns the creep into a blocker: an 8 by 17 column ending at its feet (rows
			// creepY - 16 to creepY) becomes solid, and setCreepAction adds its wall box.
			case 3:
				if (creepType[creep] != 3 && creepType[creep] != 16 && creepType[creep] != 15 && creepType[creep] != 1 && creepType[creep] != 0 && creepType[creep] != 9 && creepType[creep] != 10 && creepType[creep] != 12 && creepType[creep] != 13 && creepType[creep] != 19 && creepType[creep] != 21 && creepType[creep] != 20 && creepType[creep] != 8) {
					if (!tutorialMode) {
						--typeCounts[slotCount - 1 - selectedSlot];
					}

					fillSolid(creepX[creep], creepY[creep] - 12 - 5, 8, 17, true, true, false);
					setCreepAction(3, creep);
					applied = true;
				}
				break;
			case 4:
				if (creepType[creep] != 3 && creepType[creep] != 4 && creepType[creep] != 16 && creepType[creep] != 15 && creepType[creep] != 1 && creepType[creep] != 19 && creepType[creep] != 21 && creepType[creep] != 20 && creepType[creep] != 8) {
					if (!tutorialMode) {
						--typeCounts[slotCount - 1 - selectedSlot];
					}

					setCreepAction(4, creep);
					applied = true;
				}
				break;
			case 5:
				if (creepType[creep] != 5 && creepType[creep] != 16 && creepType[creep] != 15 && creepType[creep] != 1 && creepType[creep] != 3 && creepType[creep] != 10 && creepType[creep] != 9 && creepType[creep] != 11 && creepType[creep] != 12 && creepType[creep] != 13 && creepType[creep] != 19 && creepType[creep] != 21 && creepType[creep] != 20 && creepType[creep] != 8) {
					if (!tutorialMode) {
						--typeCounts[slotCount - 1 - selectedSlot];
					}

					setCreepAction(5, creep);
					applied = true;
				}
				break;
			case 6:
				if (creepType[creep] != 6 && creepType[creep] != 16 && creepType[creep] != 15 && creepType[creep] != 1 && creepType[creep] != 0 && creepType[creep] != 3 && creepType[creep] != 9 && creepType[creep] != 10 && creepType[creep] != 11 && creepType[creep] != 12 && creepType[creep] != 13 && creepType[creep] != 19 && creepType[creep] != 21 && creepType[creep] != 20 && creepType[creep] != 8) {
					if (!tutorialMode) {
						--typeCounts[slotCount - 1 - selectedSlot];
					}

					setCreepAction(6, creep);
					applied = true;
				}
				break;
			case 7:
				if (creepType[creep] != 7 && creepType[creep] != 16 && creepType[creep] != 15 && creepType[creep] != 1 && creepType[creep] != 0 && creepType[creep] != 9 && creepType[creep] != 10 && creepType[creep] != 11 && creepType[creep] != 12 && creepType[creep] != 13 && creepType[creep] != 19 && creepType[creep] != 21 && creepType[creep] != 20 && creepType[creep] != 3 && creepType[creep] != 8) {
					if (!tutorialMode) {
						--typeCounts[slotCount - 1 - selectedSlot];
					}

					setCreepAction(7, creep);
					applied = true;
				}
				break;
			// Type 8 needs wall boxes under both foot corners, one pixel down.
			case 8:
				if (creepType[creep] != 9 && creepType[creep] != 16 && creepType[creep] != 8 && creepType[creep] != 3 && creepType[creep] != 19 && creepType[creep] != 21 && creepType[creep] != 20 && creepType[creep] != 8 && hitsWall(creepX[creep], creepY[creep] + 1) && hitsWall(creepX[creep] + 8, creepY[creep] + 1)) {
					if (!tutorialMode) {
						--typeCounts[slotCount - 1 - selectedSlot];
					}

					setCreepAction(8, creep);
					applied = true;
				}
				break;
			case 9:
				if (creepType[creep] != 1 && creepType[creep] != 15 && creepType[creep] != 8 && creepType[creep] != 3 && creepType[creep] != 16 && creepType[creep] != 9 && creepType[creep] != 19 && creepType[creep] != 21 && creepType[creep] != 20) {
					if (!tutorialMode) {
						--typeCounts[slotCount - 1 - selectedSlot];
					}

					setCreepAction(9, creep);
					applied = true;
				}
				break;
			case 10:
				if (creepType[creep] != 3 && creepType[creep] != 16 && creepType[creep] != 10 && creepType[creep] != 8) {
					if (!tutorialMode) {
						--typeCounts[slotCount - 1 - selectedSlot];
					}

					setCreepAction(10, creep);
					applied = true;
				}
				break;
			case 11:
				if (creepType[creep] != 3 && creepType[creep] != 16 && creepType[creep] != 11 && creepType[creep] != 1) {
					if (!tutorialMode) {
						--typeCounts[slotCount - 1 - selectedSlot];
					}

					setCreepAction(11, creep);
					applied = true;
				}
				break;
			case 12:
				if (creepType[creep] != 1 && (creepType[creep] != 16 & creepType[creep] != 19) && creepType[creep] != 3 && creepType[creep] != 12 && creepType[creep] != 15) {
					if (!tutorialMode) {
						--typeCounts[slotCount - 1 - selectedSlot];
					}

					setCreepAction(12, creep);
					applied = true;
				}
				break;
			case 13:
				if (creepType[creep] != 3 && creepType[creep] != 16 && creepType[creep] != 13) {
					if (!tutorialMode) {
						--typeCounts[slotCount - 1 - selectedSlot];
					}

					setCreepAction(13, creep);
					applied = true;
				}
				break;
			case 19:
				if (creepType[creep] != 19) {
					if (!tutorialMode) {
						--typeCounts[slotCount - 1 - selectedSlot];
					}

					setCreepAction(19, creep);
					applied = true;
				}
				break;
			default:
				break;
		}

		return applied;
	}

	/**
	 * Switches a living creep to 'action'. It resets creepTimer to 0 and resets creepAux unless
	 * creepAux holds 18, loads the action's animation through setCreepSprite, picks the sequence
	 * by facing (0 right and 1 left for most actions), and stores action in creepType. Some cases
	 * do nothing when the creep already has that action, but creepType is always written. Action
	 * 23 records death by raising deadCount.
	 */
	private static void setCreepAction(int action, int creep) {
		if (creepType[creep] == 23) {
			return;
		}

		creepTimer[creep] = 0;
		if (creepAux[creep] != 18) {
			creepAux[creep] = 0;
		}

		switch(action) {
			case 0:
				if (creepType[creep] != 0) {
					setCreepSprite(creep, 0);
					if (creepFacing[creep] == 3) {
						creepAnims[creep].setSequence(3, -1);
						break;
					}

					creepAnims[creep].setSequence(2, -1);
				}
				break;
			case 1:
				if (creepType[creep] != 1) {
					setCreepSprite(creep, 1);
					creepAnims[creep].setSequence(0, 1);
				}
				break;
			case 2:
				if (creepType[creep] != 2) {
					setCreepSprite(creep, 2);
					creepAnims[creep].setSequence(5, 1);
				}
				break;
			case 3:
				if (creepType[creep] != 3) {
					setCreepSprite(creep, 3);
					creepAnims[creep].setSequence(0, -1);
					// The blocker's 6 by 4 wall box sits just above its feet; creepTimer keeps the
					// index of the box's last entry so removeWall can find it.
					addWall(creepX[creep] + 2, creepY[creep] - 5, 6, 4);
					creepTimer[creep] = wallBoxes.length - 1;
				}
				break;
			case 4:
				if (creepType[creep] == 3 && creepType[creep] == 15 && creepType[creep] == 1) {
					break;
				}

				setCreepSprite(creep, 4);
				if (creepFacing[creep] == 3) {
					creepAnims[creep].setSequence(0, -1);
					break;
				}

				creepAnims[creep].setSequence(1, -1);
				break;
			case 5:
				if (creepType[creep] == 5 && creepType[creep] == 15 && creepType[creep] == 1) {
					break;
				}

				setCreepSprite(creep, 5);
				if (creepFacing[creep] == 3) {
					creepAnims[creep].setSequence(0, -1);
					break;
				}

				creepAnims[creep].setSequence(1, -1);
				break;
			case 6:
				if (creepType[creep] != 6 && creepType[creep] != 15 && creepType[creep] != 1) {
					setCreepSprite(creep, 6);
					if (creepFacing[creep] == 3) {
						creepAnims[creep].setSequence(0, -1);
						break;
					}

					creepAnims[creep].setSequence(1, -1);
				}
				break;
			case 7:
				if (creepType[creep] == 7 && creepType[creep] == 15 && creepType[creep] == 1) {
					break;
				}

				setCreepSprite(creep, 7);
				creepAnims[creep].setSequence(0, -1);
				break;
			case 8:
				setCreepSprite(creep, 8);
				if (creepFacing[creep] == 3) {
					creepAnims[creep].setSequence(0, -1);
					break;
				}

				creepAnims[creep].setSequence(1, -1);
				break;
			case 9:
				if (creepType[creep] != 9) {
					setCreepSprite(creep, 9);
					if (creepFacing[creep] == 3) {
						creepAnims[creep].setSequence(0, -1);
						break;
					}

					creepAnims[creep].setSequence(1, -1);
				}
				break;
			case 10:
				if (creepType[creep] != 10) {
					setCreepSprite(creep, 10);
					// Starting speeds in 16.16: -138375 here, 375000 for action 12 (applied
					// upward), -318750 for 13 and -150000 for 31.
					creepTimer[creep] = -138375;
					if (creepFacing[creep] == 3) {
						creepAnims[creep].setSequence(0, -1);
						break;
					}

					creepAnims[creep].setSequence(1, -1);
				}
				break;
			case 11:
				setCreepSprite(creep, 11);
				if (creepFacing[creep] == 3) {
					creepAnims[creep].setSequence(0, -1);
					break;
				}

				creepAnims[creep].setSequence(1, -1);
				break;
			case 12:
				setCreepSprite(creep, 12);
				if (creepFacing[creep] == 3) {
					creepAnims[creep].setSequence(0, -1);
				} else {
					creepAnims[creep].setSequence(1, -1);
				}

				creepTimer[creep] = 375000;
				break;
			case 13:
				setCreepSprite(creep, 13);
				creepTimer[creep] = -318750;
				if (creepFacing[creep] == 3) {
					creepAnims[creep].setSequence(0, -1);
					break;
				}

				creepAnims[creep].setSequence(1, -1);
				break;
			case 14:
				setCreepSprite(creep, 14);
				if (creepFacing[creep] == 3) {
					creepAnims[creep].setSequence(0, -1);
					break;
				}

				creepAnims[creep].setSequence(1, -1);
				break;
			case 15:
				setCreepSprite(creep, 15);
				creepAnims[creep].setSequence(7, -1);
				break;
			case 16:
				if (creepType[creep] != 16) {
					setCreepSprite(creep, 16);
					creepAnims[creep].setSequence(9, -1);
				}
				break;
			case 17:
				if (creepType[creep] != 17) {
					setCreepSprite(creep, 17);
					creepAnims[creep].setSequence(4, -1);
				}
				break;
			case 18:
				if (creepType[creep] != 18) {
					creepAux[creep] = 18;
					setCreepSprite(creep, 18);
					creepAnims[creep].setSequence(2, -1);
				}
				break;
			case 19:
				if (creepType[creep] != 19) {
					setCreepSprite(creep, 19);
					creepAnims[creep].setSequence(6, -1);
				}
				break;
			case 21:
				if (creepType[creep] != 21) {
					setCreepSprite(creep, 21);
					creepAnims[creep].setSequence(8, -1);
				}
				break;
			case 23:
				++deadCount;
				break;
			case 30:
				setCreepSprite(creep, 30);
				creepAnims[creep].setSequence(7, -1);
				break;
			case 31:
				creepTimer[creep] = -150000;
				setCreepSprite(creep, 31);
				creepAnims[creep].setSequence(7, -1);
				break;
			default:
				break;
		}

		creepType[creep] = action;
	}

	/**
	 * Resets the current animation to frame 0, then replaces it with a new Animation from the
	 * table for that action group; actions sharing a table share a case. A failed load leaves the
	 * old animation in place. Callers set the sequence afterwards on the new object.
	 */
	private static void setCreepSprite(int creep, int action) {
		creepAnims[creep].setCurrentFrame(0);

		try {
			switch(action) {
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
					try {
						try {
							ResourceTables.loadTable(661);
						} catch (Exception ignored) {
						}

						creepAnims[creep] = new Animation(50332268, 661, ResourceTables.table661);
					} catch (Exception ignored) {
					}
					return;
				case 1:
					try {
						try {
							ResourceTables.loadTable(461);
						} catch (Exception ignored) {
						}

						creepAnims[creep] = new Animation(50331988, 461, ResourceTables.table461);
					} catch (Exception ignored) {
					}
					return;
				case 3:
					try {
						try {
							ResourceTables.loadTable(1005);
						} catch (Exception ignored) {
						}

						creepAnims[creep] = new Animation(50332358, 1005, ResourceTables.table1005);
					} catch (Exception ignored) {
					}
					return;
				case 4:
				case 18:
					try {
						try {
							ResourceTables.loadTable(980);
						} catch (Exception ignored) {
						}

						creepAnims[creep] = new Animation(50332432, 980, ResourceTables.table980);
					} catch (Exception ignored) {
					}
					return;
				case 5:
					try {
						try {
							ResourceTables.loadTable(917);
						} catch (Exception ignored) {
						}

						creepAnims[creep] = new Animation(50332720, 917, ResourceTables.table917);
					} catch (Exception ignored) {
					}
					return;
				case 6:
					try {
						try {
							ResourceTables.loadTable(497);
						} catch (Exception ignored) {
						}

						creepAnims[creep] = new Animation(50332236, 497, ResourceTables.table497);
					} catch (Exception ignored) {
					}
					return;
				case 7:
					try {
						try {
							ResourceTables.loadTable(607);
						} catch (Exception ignored) {
						}

						creepAnims[creep] = new Animation(50332346, 607, ResourceTables.table607);
					} catch (Exception ignored) {
					}
					return;
				case 8:
					try {
						try {
							ResourceTables.loadTable(549);
						} catch (Exception ignored) {
						}

						creepAnims[creep] = new Animation(50332019, 549, ResourceTables.table549);
					} catch (Exception ignored) {
					}
					return;
				case 9:
					try {
						try {
							ResourceTables.loadTable(832);
						} catch (Exception ignored) {
						}

						creepAnims[creep] = new Animation(50332089, 832, ResourceTables.table832);
					} catch (Exception ignored) {
					}
					return;
				case 10:
					try {
						try {
							ResourceTables.loadTable(732);
						} catch (Exception ignored) {
						}

						creepAnims[creep] = new Animation(50332590, 732, ResourceTables.table732);
					} catch (Exception ignored) {
					}
					return;
				case 11:
					try {
						try {
							ResourceTables.loadTable(469);
						} catch (Exception ignored) {
						}

						if (arrowSprite == null) {
							arrowSprite = new SpriteImage(ComposedResources.loadCombined(33555151));
						}

						creepAnims[creep] = new Animation(50332333, 469, ResourceTables.table469);
					} catch (Exception ignored) {
					}
					return;
				case 12:
					try {
						try {
							ResourceTables.loadTable(1006);
						} catch (Exception ignored) {
						}

						creepAnims[creep] = new Animation(50332113, 1006, ResourceTables.table1006);
					} catch (Exception ignored) {
					}
					return;
				case 13:
					try {
						try {
							ResourceTables.loadTable(922);
						} catch (Exception ignored) {
						}

						creepAnims[creep] = new Animation(50332468, 922, ResourceTables.table922);
					} catch (Exception ignored) {
					}
					return;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lands a falling creep. When either foot corner is inside solid, the creep is lifted out,
	 * then walks if creepTimer, the distance fallen, is 49 or less, and dies (action 16) beyond
	 * that. Action 2 keeps its own fall instead of walking.
	 */
	private static void adjustCreepHeight(int maxLift, int creep) {
		if (isSolid(creepX[creep], creepY[creep]) || isSolid(creepX[creep] + 8, creepY[creep])) {
			for(int lift = 0; lift < maxLift; ++lift) {
				if (!isSolid(creepX[creep], creepY[creep] - lift) && !isSolid(creepX[creep] + 8, creepY[creep] - lift)) {
					// Lifting by lift - 1 leaves creepY on the topmost solid row: with the foot
					// row and the row above solid and the next row free, lift is 2 and the creep
					// rises 1. If no free row is found within maxLift, the creep is not moved.
					creepY[creep] -= lift - 1;
					break;
				}
			}

			if (creepTimer[creep] <= 49) {
				if (creepType[creep] != 2) {
					setCreepAction(14, creep);
				}
				return;
			}

			setCreepAction(16, creep);
		}
	}

	/**
	 * Moves forward by amount: right for facings 3 and 9, left for 2 and 8, and not at all for
	 * other facings.
	 */
	private static void nudgeCreep(int creep, int amount) {
		if (creepFacing[creep] != 3 && creepFacing[creep] != 9) {
			if (creepFacing[creep] == 2 || creepFacing[creep] == 8) {
				creepX[creep] -= amount;
			}
			return;
		}

		creepX[creep] += amount;
	}

	// Positive: height of the step ahead; negative: depth of the drop below.
	private static int probeGap(int creep) {
		int gap = 0;
		// For walking facings 2 and 3, a positive result counts solid pixels rising in front of
		// the leading foot (a step). When there is none, a negative result counts open pixels
		// under both foot corners (a drop). Facings 4 to 9 probe along the face being climbed in
		// action 8. Each count stops at 5, so callers' tests of 5 or more mean too far.
		switch(creepFacing[creep]) {
			case 2:
				for(gap = 0; gap < 5 && isSolid(creepX[creep], creepY[creep] - 1 - gap); ++gap) {
				}

				if (gap == 0) {
					int drop;
					for(drop = 0; drop < 5 && !isSolid(creepX[creep] + 8, creepY[creep] + drop) && !isSolid(creepX[creep], creepY[creep] + drop); ++drop) {
					}

					gap = -drop;
				}
				break;
			case 3:
				for(gap = 0; gap < 5 && isSolid(creepX[creep] + 8, creepY[creep] - 1 - gap); ++gap) {
				}

				if (gap == 0) {
					int drop;
					for(drop = 0; drop < 5 && !isSolid(creepX[creep], creepY[creep] + drop) && !isSolid(creepX[creep] + 8, creepY[creep] + drop); ++drop) {
					}

					gap = -drop;
				}
				break;
			case 4:
				for(gap = 0; gap < 5 && isSolid(creepX[creep] + 1 + gap, creepY[creep] - 12); ++gap) {
				}

				if (gap == 0) {
					int drop;
					for(drop = 0; drop < 5 && !isSolid(creepX[creep] - drop, creepY[creep]); ++drop) {
					}

					gap = -drop;
				}
				break;
			case 5: {
				int back;
				for(back = 0; back < 5 && isSolid(creepX[creep] - 1 + 8 - back, creepY[creep] - 12 - 1); ++back) {
				}

				if ((gap = -back) == 0) {
					for(gap = 0; gap < 5 && !isSolid(creepX[creep] + 8 + gap, creepY[creep]); ++gap) {
					}
				}
				break;
			}
			case 6:
				for(gap = 0; gap < 5 && !isSolid(creepX[creep] + 8 + gap, creepY[creep]); ++gap) {
				}

				if (gap == 0) {
					int back;
					for(back = 0; back < 5 && isSolid(creepX[creep] + 8 - 1 - back, creepY[creep]); ++back) {
					}

					gap = -back;
				}
				break;
			case 7: {
				int back;
				for(back = 0; back < 5 && !isSolid(creepX[creep] - back, creepY[creep]); ++back) {
				}

				if ((gap = -back) == 0) {
					for(gap = 0; gap < 5 && isSolid(creepX[creep] + 1 + gap, creepY[creep]); ++gap) {
					}
				}
				break;
			}
			case 8:
				for(gap = 0; gap < 5 && isSolid(creepX[creep], creepY[creep] - 12 + 1 + gap); ++gap) {
				}

				if (gap == 0) {
					int back;
					for(back = 0; back < 5 && !isSolid(creepX[creep] + 8, creepY[creep] - 12 - back); ++back) {
					}

					gap = -back;
				}
				break;
			case 9:
				for(gap = 0; gap < 5 && isSolid(creepX[creep] + 8, creepY[creep] - 12 + 1 + gap); ++gap) {
				}

				if (gap == 0) {
					int back;
					for(back = 0; back < 5 && !isSolid(creepX[creep] + 1, creepY[creep] - 12); ++back) {
					}

					gap = -back;
				}
				break;
			default:
				break;
		}

		return gap;
	}

	/**
	 * Reverses a walker's facing and sets the walk sequence on its current animation: 1 for left,
	 * 0 for right.
	 */
	private static void flipCreep(int creep) {
		if (creepFacing[creep] == 3) {
			creepFacing[creep] = 2;
			creepAnims[creep].setSequence(1, -1);
			return;
		}

		creepFacing[creep] = 3;
		creepAnims[creep].setSequence(0, -1);
	}

	/**
	 * True when the box with bottom y lies wholly off the left or right, reaches the top row (y <=
	 * 0), or lies wholly below the map. With height 12 and mapHeight 200, y 211 is still inside
	 * and y 212 is out.
	 */
	private static boolean outOfBounds(int x, int y, int width, int height) {
		if (x > mapWidth) {
			return true;
		}

		if (x + width < 0) {
			return true;
		}

		if (y - 1 < 0) {
			return true;
		}

		if (y - height > mapHeight - 1) {
			return true;
		}

		return false;
	}

	/**
	 * Tests the back foot corner against each exit's hitbox: the left corner when facing right,
	 * the right corner otherwise. A hit starts action 17 and adds to collectedCount.
	 */
	private static boolean reachedExit(int creep) {
		for(int exit = 0; exit < exitXs.length; ++exit) {
			if (creepFacing[creep] == 3) {
				if (pointInRect(creepX[creep], creepY[creep], exitXs[exit] + hitboxOffsetX, exitYs[exit] + hitboxOffsetY, hitboxW, hitboxH)) {
					setCreepAction(17, creep);
					++collectedCount;
					return true;
				}
			} else if (pointInRect(creepX[creep] + 8, creepY[creep], exitXs[exit] + hitboxOffsetX, exitYs[exit] + hitboxOffsetY, hitboxW, hitboxH)) {
				setCreepAction(17, creep);
				++collectedCount;
				return true;
			}
		}

		return false;
	}

	/**
	 * Starts a fall: the slow action 1 for a creep with creepFlipped, action 15 otherwise.
	 */
	private static void reverseCreep(int creep) {
		if (creepFlipped[creep]) {
			setCreepAction(1, creep);
			return;
		}

		setCreepAction(15, creep);
	}

	/**
	 * Tests one creep against each trap and stops at the first trap it sets off. Types 5, 3 and 11
	 * trigger on small zones. An idle portal triggers when the creep covers its mouth on the side
	 * the creep faces. Type 2 triggers on its top strip and, on frame 2, kills creeps whose feet
	 * are in its 62-pixel end zones.
	 */
	private static void checkTrapTrigger(int creep) {
		if (trapXs == null) {
			return;
		}

		for(int trap = 0; trap < trapAnims.length; ++trap) {
			// In world 2 a falling creep is tested only against type 5 traps. Landing on one
			// during frames 0 to 2 launches it (action 30).
			if ((creepType[creep] == 15) & (worldType == 2)) {
				if (trapTypes[trap] == 5 && rectsOverlap(creepX[creep], creepY[creep] - 12, 8, 12, trapXs[trap], trapYs[trap] + 4, 30, 4)) {
					if (trapAnims[trap].getCurrentFrame() < 3) {
						trapTriggered[trap] = true;
						setCreepAction(30, creep);
						return;
					}
					return;
				}
			} else if (trapTypes[trap] == 5) {
				if (rectsOverlap(creepX[creep], creepY[creep] - 12, 8, 12, trapXs[trap] + 3, trapYs[trap] + 1, 2, 2)) {
					trapTriggered[trap] = true;
					return;
				}
			} else if (trapTypes[trap] == 3) {
				if (rectsOverlap(creepX[creep], creepY[creep] - 12, 8, 12, trapXs[trap] + turretSprite.getWidth() + 1, trapYs[trap] + 47, 24 - turretSprite.getWidth() * 3, 5)) {
					trapTriggered[trap] = true;
					return;
				}
			} else if (trapTypes[trap] == 11) {
				if (rectsOverlap(creepX[creep], creepY[creep], 8, 12, trapXs[trap] + 5, trapYs[trap] + 62, 2, 5)) {
					trapTriggered[trap] = true;
					return;
				}
			} else if (trapTypes[trap] == 6) {
				// A portal accepts a creep only when it is idle, not triggered and not holding a
				// creep for its partner.
				if (!portals[findPortalIndex(trap)].active && !trapTriggered[trap] && portals[findPortalIndex(trap)].linkedCreep == -1) {
					if (creepFacing[creep] == 3) {
						if (pointInRect(trapXs[trap] + 8, trapYs[trap] - 5 - 24, creepX[creep], creepY[creep] - 12, 8, 12)) {
							trapTriggered[trap] = true;
							trapAnims[trap].setSequence(1, -1);
							return;
						}
					} else if (pointInRect(trapXs[trap] + 24 - 1 - 8, trapYs[trap] - 5 - 24, creepX[creep], creepY[creep] - 12, 8, 12)) {
						trapTriggered[trap] = true;
						trapAnims[trap].setSequence(1, -1);
						return;
					}
				}
			} else if (trapTypes[trap] == 2) {
				if (rectsOverlap(trapXs[trap], trapYs[trap], trapAnims[trap].getWidth(), 2, creepX[creep], creepY[creep] - 12, 8, 12)) {
					trapTriggered[trap] = true;
				}

				if (trapTriggered[trap]) {
					if (trapAnims[trap].getCurrentFrame() == 2) {
						if (pointInRect(creepX[creep], creepY[creep] - 1, trapXs[trap], trapYs[trap] - trapAnims[trap].getHeight(), 62, trapAnims[trap].getHeight())) {
							setCreepAction(23, creep);
							killCreep(creep);
						}

						if (pointInRect(creepX[creep], creepY[creep] - 1, trapXs[trap] + trapAnims[trap].getWidth() - 62, trapYs[trap] - trapAnims[trap].getHeight(), 62, trapAnims[trap].getHeight())) {
							setCreepAction(23, creep);
							killCreep(creep);
						}
					}
				} else if (rectsOverlap(trapXs[trap], trapYs[trap], trapAnims[trap].getWidth(), 2, creepX[creep], creepY[creep] - 12, 8, 12)) {
					trapTriggered[trap] = true;
					setCreepAction(3, creep);
				}
			}
		}
	}

	/**
	 * Adds a particle at a pixel position converted to 16.16, with an upward speed of -337500
	 * (about 5.1 pixels per step); when all 10 entries are in use the new particle is dropped.
	 */
	private static void addParticle(int x, int y, int kind) {
		if (particleCount < 10) {
			particleX[particleCount] = x << 16;
			particleY[particleCount] = y << 16;
			particleKind[particleCount] = kind;
			particleVy[particleCount] = -337500;
			++particleCount;
		}
	}

	/**
	 * Carves the marker mask centred on the hit point and records effect 2 there, then sets kind 1
	 * so the particle is drawn as a sprite this frame and removed on the next step.
	 */
	private static void collectParticle(int particle) {
		addEffect((particleX[particle] >> 16) - (particleSprite.getWidth() >> 1), (particleY[particle] >> 16) - (particleSprite.getHeight() >> 1), 2);
		stampTiles(markerTiles, (particleX[particle] >> 16) - (particleSprite.getWidth() >> 1), (particleY[particle] >> 16) - (particleSprite.getHeight() >> 1), particleSprite.getWidth(), particleSprite.getHeight());
		particleKind[particle] = 1;
		Options.vibrate(200);
		needRepaint = true;
	}

	/**
	 * Shifts later particles down by one to keep the pool packed and in order.
	 */
	private static void removeParticle(int particle) {
		for(; particle < particleCount - 1; ++particle) {
			particleX[particle] = particleX[particle + 1];
			particleY[particle] = particleY[particle + 1];
			particleKind[particle] = particleKind[particle + 1];
			particleVy[particle] = particleVy[particle + 1];
		}

		--particleCount;
	}

	/**
	 * Deletes the blocker's wall box. Starting from the quad's last entry stored in creepTimer, it
	 * copies each following quad four places down, then trims four entries. Example: with 12
	 * entries and the box at 4 to 7 (stored 7), entries 8 to 11 move to 4 to 7 and the array
	 * shrinks to 8. Boxes after it move down by one quad.
	 */
	private static void removeWall(int creep) {
		for(int i = creepTimer[creep]; i < wallBoxes.length - 1; i += 4) {
			wallBoxes[i] = wallBoxes[i + 4];
			wallBoxes[i - 1] = wallBoxes[i - 1 + 4];
			wallBoxes[i - 2] = wallBoxes[i - 2 + 4];
			wallBoxes[i - 3] = wallBoxes[i - 3 + 4];
		}

		// Later blockers' boxes have moved down one quad, and so must their stored indices.
		for(int other = 0; other < creepCount; ++other) {
			if (creepType[other] == 3 && creepTimer[other] > creepTimer[creep]) {
				creepTimer[other] -= 4;
			}
		}

		int[] shrunk = new int[wallBoxes.length - 4];
		wallBoxes = copyInts(wallBoxes, shrunk, shrunk.length);
	}

	/**
	 * Pads values below 10 with a leading zero: 7 becomes "07", and 12 stays "12".
	 */
	private static String formatTwoDigits(int value) {
		if (value < 10) {
			return (new StringBuffer()).append("0").append(value).toString();
		}

		return (new StringBuffer()).append("").append(value).toString();
	}

	/**
	 * Draws the top bar with living creeps (spawned minus dead), exited creeps over totalCreeps,
	 * and the move timer. It then fills the bottom bar and draws eight slots from the right edge;
	 * slot i shows the data at slotCount - 1 - i, and slots beyond slotCount get the empty sprite.
	 * The tutorial shows fixed text instead of counts.
	 */
	private static void drawHud(Graphics graphics) {
		try {
			hudBarSprite.draw(graphics, 88 - (hudBarSprite.getWidth() >> 1), 1);
			MessageBox.menuStyle.drawText(graphics, formatTwoDigits(spawnedCount - deadCount), 88 - (hudBarSprite.getWidth() >> 1) + 26, 5);
			MessageBox.menuStyle.drawText(graphics, (new StringBuffer()).append(formatTwoDigits(killCount)).append("/").append(totalCreeps).toString(), 88 - (hudBarSprite.getWidth() >> 1) + 72, 5);
			MessageBox.menuStyle.drawText(graphics, tutorialMode ? "===" : formatTwoDigits(movesLeft), 88 - (hudBarSprite.getWidth() >> 1) + 134, 5);
			int slotWidth = barSprite.getWidth();
			graphics.setColor(789516);
			graphics.fillRect(0, 205 - hudHeight, 176, 205);

			for(int slot = 0; slot < 8; ++slot) {
				if (slot < slotCount) {
					if (slot != selectedSlot) {
						barSprite.draw(graphics, 176 - slotWidth * (slot + 1), 205 - hudHeight);
					} else {
						selectedSlotSprite.draw(graphics, 176 - slotWidth * (slot + 1), 205 - hudHeight);
					}

					MessageBox.menuStyle.drawText(graphics, tutorialMode ? "==" : formatTwoDigits(typeCounts[slotCount - 1 - slot]), 176 - slotWidth * (slot + 1) + 2, 205 - hudHeight + 5);
					typeIcons[slotCount - 1 - slot].draw(graphics, 176 - slotWidth * (slot + 1), 205 - hudHeight + 17);
				} else {
					emptySlotSprite.draw(graphics, 176 - slotWidth * (slot + 1), 205 - hudHeight);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws type 3 turrets with turretSprite at an offset of 11, 6, and the animations of every
	 * type that render did not draw before the creeps.
	 */
	private static void drawTraps(Graphics graphics) {
		if (trapXs == null) {
			return;
		}

		for(int trap = 0; trap < trapXs.length; ++trap) {
			if (trapTypes[trap] == 3) {
				turretSprite.draw(graphics, trapXs[trap] + 11 - cameraX, trapYs[trap] + 6 - cameraY);
			} else if (trapTypes[trap] != 3 && trapTypes[trap] != 5 && trapTypes[trap] != 11) {
				trapAnims[trap].draw(graphics, trapXs[trap] - cameraX, trapYs[trap] - cameraY);
			}
		}
	}

	/**
	 * Finishes removing a creep the caller has already set to action 23. It stops the burning,
	 * leaves pointer mode if the creep was the target and, in aim mode, retargets the nearest
	 * other living creep. The animation is dropped, and the 23 check in every creep loop is what
	 * keeps code from using it.
	 */
	private static void killCreep(int creep) {
		creepBurning[creep] = false;
		if (targetIndex == creep) {
			pointerActive = false;
		}

		if (targetIndex == creep && aimMode) {
			int nearest = 0;
			int best = 100000;

			for(int other = 0; other < creepCount; ++other) {
				int dist;
				if (other != creep && creepType[other] != 23 && Math.abs(dist = distance(creepX[other], creepY[other], creepX[targetIndex] - 4, creepY[targetIndex] - 6)) < best) {
					nearest = other;
					best = dist;
				}
			}

			targetIndex = (byte)nearest;
		}

		creepAnims[creep] = null;
		GameMain.collectGarbage();
	}

	/**
	 * Flying particles are drawn as 2 by 2 squares; particles that have hit (kind 1) are drawn as
	 * particleSprite centred on the hit point.
	 */
	private static void drawParticles(Graphics graphics) {
		if (particleCount < 1) {
			return;
		}

		graphics.setColor(15987324);

		for(int particle = 0; particle < particleCount; ++particle) {
			if (particleKind[particle] != 1) {
				graphics.fillRect((particleX[particle] >> 16) - cameraX, (particleY[particle] >> 16) - cameraY, 2, 2);
			} else {
				particleSprite.draw(graphics, (particleX[particle] >> 16) - (particleSprite.getWidth() >> 1) - cameraX, (particleY[particle] >> 16) - (particleSprite.getHeight() >> 1) - cameraY);
			}
		}
	}

	/**
	 * Edges are inclusive, so the rectangle covers width + 1 by height + 1 pixels: (8, 0) is
	 * inside (0, 0, 8, 12).
	 */
	private static boolean pointInRect(int px, int py, int x, int y, int width, int height) {
		if (px >= x && px <= x + width && py >= y && py <= y + height) {
			return true;
		}

		return false;
	}

	/**
	 * Inclusive overlap test in which touching edges count, so (0, 0, 8, 12) and (8, 0, 2, 2)
	 * overlap.
	 */
	private static boolean rectsOverlap(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
		if (x1 >= x2 && x1 <= x2 + width2 && y1 >= y2 && y1 <= y2 + height2 || x1 + width1 >= x2 && x1 <= x2 + width2 && y1 + height1 >= y2 && y1 <= y2 + height2) {
			return true;
		}

		return false;
	}

	/**
	 * Sleeps 20 milliseconds through ThreadUtil between frames.
	 */
	public static void waitFrame() {
		ThreadUtil.sleep(20L);
	}
}
