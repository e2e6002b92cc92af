/*
 * Runs one level of a game in which spawned units walk over pixel terrain and take skills from a
 * slot bar. loadLevel reads a header, a raw terrain bitmap and an object list into shared static
 * arrays. updateGame then turns input into several simulation ticks per frame: spawning, per-unit
 * state machines, obstacle animations and projectiles. render draws the world, HUD and cursor from
 * those same arrays. Terrain is a one-bit-per-pixel bitmap (solidBits) that skills carve with
 * masks or stamp with blocks, while solidRects holds separate collision rectangles that some
 * movement tests read. Nearly all state is static and many arrays grow by copying, so
 * clearLevelData must run between levels.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class LevelScreen {
    /**
     * Offsets added to a unit's position when updateGame and handleInput measure its distance to
     * the cursor centre while picking the nearest unit.
     */
    private static short cursorOffsetY = 6;
    private static short cursorOffsetX = 4;
    /**
     * Set when a skill is applied. updateCamera then steps cursorAnim until frame 6 before
     * clearing it, and render leaves the cursor frame alone until then.
     */
    private static boolean animQueued = false;
    /**
     * Map size in pixels, read from the terrain header. isSolid, applyMask and the seven-argument
     * addSolidRect all index solidBits as y * mapWidth + x.
     */
    private static int mapWidth;
    private static int mapHeight;
    /**
     * Decorative objects from the terrain header. render draws them first, using objectSprites
     * indexed by objectType, so every later layer covers them.
     */
    private static short[] objectX;
    private static short[] objectY;
    private static short[] objectType;
    /**
     * Appended by addEffect. Types 0 to 2 are drawn with tileSprites[type], while types 3 and 4
     * are drawn as black rectangles that hide terrain images drawn earlier.
     */
    private static short[] effectX;
    private static short[] effectY;
    private static short[] effectType;
    /**
     * Masks read in loadLevel, one bit per pixel in row-major order. applyMask clears terrain
     * wherever a mask bit is set.
     */
    private static byte[] wallMask;
    private static byte[] explosionMask;
    private static byte[] digMask;
    /**
     * Strips added by the state-4 handler and drawn as white 8x2 rectangles. eraseDebris sets an x
     * to -1 instead of removing the entry, so the arrays only grow.
     */
    private static short[] debrisX;
    private static short[] debrisY;
    /**
     * Positions added by the two-argument addMarker while object records are read; render draws
     * markerSprite at each.
     */
    private static short[] markerX;
    private static short[] markerY;
    private static Glyph markerSprite;
    /**
     * One position is recorded for each type-5 obstacle in levelType 0, and render draws
     * doorSprite there.
     */
    private static short[] arrowX;
    private static short[] arrowY;
    private static Glyph[] tileSprites;
    private static Glyph[] objectSprites = null;
    /**
     * Terrain bitmap holding pixel (x, y) in bit (y * mapWidth + x) % 8 of byte (y * mapWidth + x)
     * / 8. loadLevelData sizes it and loadLevel fills it from a stream.
     */
    private static byte[] solidBits;
    private static Glyph spawnSprite = null;
    /**
     * Screen state. updateGame and render act only while it is 102, which initState sets.
     */
    private static short nextState = -1;
    /**
     * Cursor position in screen pixels. Code treats +7 on each axis as its centre, and the edge
     * tests treat the cursor as 14 pixels wide.
     */
    private static int cursorScreenX = -20;
    private static int cursorScreenY = -20;
    /**
     * Free-cursor scroll speed in 16.16 fixed point. handleInput adds 3 pixels per frame up to 24,
     * and updateCamera decays it.
     */
    private static int scrollVelX = 0;
    private static int scrollVelY = 0;
    /**
     * Recomputed by updateCamera. render shows cursor frame 6 over a unit and frame 0 elsewhere.
     */
    private static boolean cursorOverUnit = false;
    /**
     * Selection point one pixel left of and above the cursor centre. updateGame sets it each frame
     * before the unit ticks run.
     */
    private static int selectX;
    private static int selectY;
    /**
     * Index of the next unit to arm once endingMode is set. tickSpawner advances it by one per
     * tick.
     */
    public static short unitCursor = 0;
    private static Glyph selectedSlotSprite;
    private static Glyph slotSprite;
    private static Glyph[] slotIconSprites;
    private static Glyph pauseSprite;
    private static Glyph confirmSprite;
    private static Glyph headerSprite;
    /**
     * Icon image ids indexed by slot skill type; loadLevelData loads slotIconSprites[i] from the
     * entry for slotTypes[i].
     */
    private static int[] unitSpriteIds = new int[]{
        33554851, 33555389, 33554931, 33555225, 33554867, 33555257, 33555315,
        33555308, 33554735, 33555098, 33554746, 33555413, 33555067, 33555193
    };
    /**
     * Remaining uses per slot in file order. The HUD draws file slot slotCount - 1 - i at position
     * i counted from the right.
     */
    private static int[] slotCounts;
    private static Animation cursorAnim;
    /**
     * Top-left corner of the view in map pixels. It goes negative when clampCamera letterboxes a
     * map smaller than the view.
     */
    private static int cameraX = 0;
    private static int cameraY = 0;
    /**
     * HUD position of the chosen slot, counted from the right edge. The matching index into
     * slotTypes and slotCounts is slotCount - 1 - selectedSlot.
     */
    private static byte selectedSlot;
    /**
     * Unit that pointer-mode navigation, camera follow and follow-mode skill use act on.
     */
    private static byte selectedUnit = 0;
    private static byte slotCount;
    private static int[] slotTypes;
    /**
     * When true, direction keys jump the selection between units instead of moving a free cursor,
     * except while paused.
     */
    public static boolean pointerMode = false;
    private static boolean defaultPointerMode = true;
    /**
     * Parallel per-unit arrays sized to totalUnits. unitX is the left edge of an 8-pixel-wide body
     * and unitY is its feet row, so the body spans rows unitY - 12 to unitY.
     */
    private static int[] unitX;
    private static int[] unitY;
    /**
     * State code per unit. 23 marks a removed unit: every loop skips it and setUnitState refuses
     * to leave it.
     */
    private static int[] unitState;
    /**
     * Heading code per unit. moveUnit steps toward +x for 3 and 9 and toward -x for 2 and 8, while
     * 4 to 7 are the vertical headings of state 8.
     */
    private static int[] unitDirection;
    /**
     * Per-state scratch value. It is the fall distance in state 15, the 16.16 vertical speed in
     * states 10, 12, 13 and 31, the solidRects offset in state 3, a cycle count in state 4 and a
     * step index in state 30.
     */
    private static int[] unitTimer;
    /**
     * Holds 18 after state 18, so that the next entry into state 4 shifts the unit 8 pixels once.
     * setUnitState clears any other value.
     */
    private static int[] unitExtra;
    /**
     * savedCount counts units that finished state 17. removedCount counts entries into state 23,
     * and the level ends once it reaches totalUnits.
     */
    private static byte savedCount;
    private static byte removedCount;
    /**
     * When set, updateCamera centres the view on selectedUnit instead of scrolling with the
     * cursor.
     */
    private static boolean cameraFollow = false;
    private static Animation[] unitAnims;
    private static Glyph effectSprite;
    private static Glyph projectileSprite;
    private static Glyph digSprite;
    /**
     * Number of units spawned so far. Only indices below it hold live data in the per-unit arrays.
     */
    private static byte unitCount;
    /**
     * Incremented each time checkTargetHit moves a unit into state 17.
     */
    public static byte hitCount;
    /**
     * Decremented once every 14 unit ticks outside tutorial mode. Reaching 0 starts the 30-tick
     * end countdown.
     */
    public static short timeRemaining;
    public static byte levelNumber;
    public static byte spawnedCount;
    /**
     * Counts ticks between spawns. tickSpawner spawns on the call after it reaches 60, so a spawn
     * happens every 61 calls.
     */
    private static byte spawnTimer;
    public static byte levelType;
    /**
     * Counts unit ticks. Animations step only when it reaches 2, after which it resets, so they
     * advance every second tick.
     */
    private static byte animTick = 0;
    /**
     * Counts unit ticks toward the next decrement of timeRemaining.
     */
    private static int secondTick = 0;
    public static byte totalUnits;
    public static byte startDelay;
    /**
     * Counts ticks while an end condition holds. The level finishes when it reaches 30.
     */
    private static short endTimer;
    /**
     * Selects which of the four hint tables initState loads in tutorial mode.
     */
    public static byte stageIndex;
    // projectile positions and vertical speed are 16.16 fixed point
    private static int[] projectileX;
    private static int[] projectileY;
    private static int[] projectileVy;
    /**
     * Type 2 flies toward -x and any other live type toward +x. explodeProjectile sets type 1,
     * which is drawn as the explosion sprite for one frame and then removed.
     */
    private static int[] projectileType;
    /**
     * Number of live entries, kept at the front of the projectile arrays. addProjectile caps it at
     * 10.
     */
    private static int projectileCount = 0;
    /**
     * Rectangle relative to each exit position that checkTargetHit tests. loadLevelData sets it
     * per levelType.
     */
    private static int targetOffsetX;
    private static int targetOffsetY;
    private static int targetWidth;
    private static int targetHeight;
    /**
     * Spawn points in file order. startIndex is the last valid index and nextStartIndex is the
     * next one to use, wrapping back to 0.
     */
    private static int[] startX;
    private static int[] startY;
    private static byte startIndex = -1;
    private static byte nextStartIndex = 0;
    private static Glyph exitSprite;
    /**
     * Exit positions. The exit sprite is drawn at each, and checkTargetHit adds the target offsets
     * to them.
     */
    private static int[] exitX;
    private static int[] exitY;
    /**
     * Parallel obstacle arrays grown by addObstacle. obstacleActive is set when a unit triggers
     * the obstacle and cleared when its animation reaches the last frame.
     */
    private static int[] obstacleX;
    private static int[] obstacleY;
    private static int[] obstacleType;
    private static Animation[] obstacleAnims;
    private static Animation[] obstacleOverlays;
    private static boolean[] obstacleActive;
    private static Glyph trapSprite;
    private static Glyph doorSprite;
    /**
     * One Portal per type-6 obstacle in levelType 1, stored in creation order. Slots 2k and 2k + 1
     * form a pair, and findPortalIndex maps an obstacle index to its slot.
     */
    private static Portal[] portals;
    private static byte nextPortalId = 1;
    /**
     * Hazard rectangles stored as (x, y, w, h) quads, built from spriteRects by the three-argument
     * addMarker. A walking unit whose feet fall inside one enters state 19.
     */
    private static int[] hazardRects;
    /**
     * Offset and size quads loaded by loadSprites. clearLevelData leaves them in place, and
     * addMarker reads quad index * 4.
     */
    private static int[] spriteRects;
    /**
     * Step tables for the state-30 launch, set when a type-5 obstacle is read in levelType 2. Only
     * indices 0 to 5 are read.
     */
    private static int[] jumpDx;
    private static int[] jumpDy;
    /**
     * Collision rectangles as consecutive (x, y, w, h) quads, read by hitsSolidRect, hitsRects and
     * findHitRects. A unit in state 3 owns one quad and keeps the index of its last element in
     * unitTimer.
     */
    private static int[] solidRects;
    /**
     * y of the levelType-2 launch pad. A state-31 landing 49 or more pixels below it leads to
     * state 16.
     */
    private static int fallLimitY;
    /**
     * blockerFlag makes a stopped unit fall in state 1 (2 pixels per tick, never a fatal landing).
     * floaterFlag lets a walker switch to state 0 at a tall step. bombFlag arms the countdown.
     */
    private static boolean[] blockerFlag;
    private static boolean[] floaterFlag;
    private static boolean[] bombFlag;
    /**
     * Height of the slot strip at the bottom of the 240x320 screen, taken from the slot sprite.
     * The playfield is therefore 320 - hudHeight pixels tall.
     */
    private static int hudHeight;
    /**
     * bombTicks counts to 15 and then advances bombStage. At stage 5, that is after 75 ticks, the
     * unit enters state 2.
     */
    private static short[] bombTicks;
    private static short[] bombStage;
    public static boolean quitRequested;
    /**
     * While set, updateGame holds the simulation and only handles input. Back or select clears it.
     */
    public static boolean levelComplete;
    /**
     * While set, the confirm image is drawn and updateGame runs one extra unit tick per frame.
     */
    public static boolean confirmQuit;
    /**
     * Stops spawning, and makes tickSpawner arm every remaining unit one per tick.
     */
    public static boolean endingMode = false;
    public static boolean pauseMenu = false;
    public static boolean abortRequested = false;
    /**
     * Set when a slot of type 8 is read; loadLevel then gives unit 0 the state-8 animation.
     */
    private static boolean hasExtraUnit = false;
    private static boolean animEnabled = true;
    private static int lastCameraOffset = 0;
    /**
     * Dimensions read from the header of each mask stream. Each stream overwrites the previous
     * values.
     */
    private static int maskCols;
    private static int maskRows;
    /**
     * Tutorial hint tables indexed by hint number: text id, completing action, pointer-line end,
     * box position and highlight rectangle.
     */
    private static int[] hintRectX;
    private static int[] hintRectY;
    private static int[] hintRectWidth;
    private static int[] hintRectHeight;
    private static int[] hintTextIds;
    /**
     * When true, the hint line's end point is in map coordinates and is shifted by the camera.
     * When false, it is a screen position.
     */
    private static boolean[] hintLineFlipped;
    private static int[] hintX;
    private static int[] hintY;
    private static int[] hintLineX;
    private static int[] hintLineY;
    /**
     * Value that completes each hint: a slot skill type, 32 when a unit enters the highlight
     * rectangle, or -1 to advance at once.
     */
    private static int[] hintActions;
    public static boolean tutorialMode = false;
    public static boolean hintShowing = false;
    private static boolean hintPending = false;
    /**
     * Number of hints shown. showHint increments it after display, so the hint on screen is
     * hintIndex - 1.
     */
    public static int hintIndex = 0;
    /**
     * Screen offset of the map when it is narrower than 240 or shorter than the playfield.
     * clampCamera sets it.
     */
    private static int letterboxX = 0;
    private static int letterboxY = 0;
    /**
     * cameraX + cameraY * mapWidth when the map fills the view, recomputed by clampCamera.
     */
    private static int cameraByteOffset = 0;

    /**
     * Loads resources shared by every level and places the cursor. Each load sits in its own try,
     * so one failure leaves the others in place.
     */
    public static void loadSprites() {
        GameCanvas.refresh();
        try {
            try { ResourceTables.loadTables(737); } catch (Exception ignored) { }
            // The Animation is built and dropped at once; only what its constructor does persists.
            new Animation(50332737, 737, ResourceTables.table737_1);
        } catch (Exception ignored) { }

        // Free-cursor mode starts the cursor at (120, 160), the centre of the 240x320 screen.
        if (!pointerMode) {
            cursorScreenX = 120;
            cursorScreenY = 160;
        }

        try {
            // spriteRects is loaded only when missing; clearLevelData does not null it.
            if (spriteRects == null) {
                ResourceTables.loadTables(550);
                spriteRects = ResourceTables.table550_1;
            }
        } catch (Exception ignored) { }

        try {
            pauseSprite = new Glyph(GlyphImages.load(33554986));
            effectSprite = new Glyph(GlyphImages.load(33554962));
            confirmSprite = new Glyph(GlyphImages.load(33555267));
            headerSprite = new Glyph(GlyphImages.load(33555515));
        } catch (Exception ignored) { }

        try {
            try { ResourceTables.loadTables(438); } catch (Exception ignored) { }
            cursorAnim = new Animation(50332564, 438, ResourceTables.table438_1);
        } catch (Exception ignored) { }
    }

    /**
     * Drops per-level arrays and sprites and resets counters and flags. Obstacle, portal, marker,
     * effect and start arrays grow from null when appended, so they must start at null for the
     * next load.
     */
    public static void clearLevelData() {
        totalUnits = 0;
        jumpDx = null;
        jumpDy = null;
        objectX = null;
        objectY = null;
        objectType = null;
        effectX = null;
        effectY = null;
        effectType = null;
        wallMask = null;
        explosionMask = null;
        digMask = null;
        debrisX = null;
        debrisY = null;
        markerX = null;
        markerY = null;
        markerSprite = null;
        arrowX = null;
        arrowY = null;
        HudOverlay.panelOpen = false;
        startX = null;
        startY = null;
        startIndex = -1;
        nextStartIndex = 0;
        spawnSprite = null;
        exitX = null;
        exitY = null;
        unitX = null;
        unitY = null;
        unitState = null;
        unitDirection = null;
        blockerFlag = null;
        floaterFlag = null;
        bombFlag = null;
        bombTicks = null;
        bombStage = null;
        solidRects = null;
        hazardRects = null;
        obstacleX = null;
        obstacleY = null;
        obstacleType = null;
        obstacleAnims = null;
        obstacleOverlays = null;
        obstacleActive = null;
        portals = null;
        nextPortalId = 1;
        projectileCount = 0;
        fallLimitY = 0;
        unitTimer = null;
        unitExtra = null;
        selectedSlotSprite = null;
        slotSprite = null;
        slotIconSprites = null;
        cursorAnim = null;
        exitSprite = null;
        // Requests a collection after most references are dropped, before the remaining sprites
        // are released.
        System.gc();
        pauseMenu = false;
        obstacleX = null;
        obstacleY = null;
        effectSprite = null;
        projectileSprite = null;
        obstacleActive = null;
        trapSprite = null;
        doorSprite = null;
        // Animation.clearCache runs only if the level had created unit animations.
        if (unitAnims != null) {
            Animation.clearCache();
        }
        unitAnims = null;
        digSprite = null;
        pauseSprite = null;
        effectSprite = null;
        headerSprite = null;
        confirmSprite = null;
        hintRectX = null;
        hintRectY = null;
        hintTextIds = null;
        hintX = null;
        hintY = null;
        hintLineX = null;
        hintLineY = null;
        hintActions = null;
        hintShowing = false;
        hintPending = false;
        hintIndex = 0;
        selectedUnit = 0;
        selectedSlot = 0;
        scrollVelX = 0;
        scrollVelY = 0;
        endTimer = 0;
        cameraY = 0;
        cameraX = 0;
        unitCount = 0;
        confirmQuit = false;
        endingMode = false;
        quitRequested = false;
        abortRequested = false;
        unitCount = 0;
        spawnedCount = 0;
        savedCount = 0;
        removedCount = 0;
        endTimer = 0;
        hitCount = 0;
        // Resources cached by ResourceLoader are discarded as well, then the canvas refreshes.
        ResourceLoader.cache.clear();
        GameCanvas.refresh();
    }

    /**
     * Same as clearLevelData followed by one more canvas refresh.
     */
    public static void resetLevel() {
        clearLevelData();
        GameCanvas.refresh();
    }

    /**
     * Moves the screen from state 100 through 101 to 102 via LevelNavigator.setState. 101 loads
     * tutorial hints and 102 opens the level panel.
     */
    public static void initState(int state) {
        switch (state) {
            case 100:
                KeyState.consume(1);
                HudOverlay.textShown = false;
                LevelNavigator.setState(101);
                return;
            case 101:
                // All four tutorial tables are unloaded first, and only the table for stageIndex
                // is loaded again.
                if (tutorialMode) {
                    ResourceTables.unloadTables(823);
                    ResourceTables.unloadTables(798);
                    ResourceTables.unloadTables(675);
                    ResourceTables.unloadTables(402);
                    switch (stageIndex) {
                        case 0:
                            try { ResourceTables.loadTables(823); } catch (Exception ignored) { }
                            hintTextIds = ResourceTables.table823_1;
                            hintActions = ResourceTables.table823_2;
                            hintLineX = ResourceTables.table823_3;
                            hintLineY = ResourceTables.table823_4;
                            hintX = ResourceTables.table823_5;
                            hintY = ResourceTables.table823_6;
                            hintRectX = ResourceTables.table823_7;
                            hintRectY = ResourceTables.table823_8;
                            hintRectWidth = ResourceTables.table823_9;
                            hintRectHeight = ResourceTables.table823_10;
                            // One flag per hint in this table. render indexes this array by
                            // hintIndex - 1, so it must be at least as long as the table.
                            hintLineFlipped = new boolean[]{false, false, true, false, false, false};
                            hintPending = true;
                            break;
                        case 1:
                            try { ResourceTables.loadTables(798); } catch (Exception ignored) { }
                            hintTextIds = ResourceTables.table798_1;
                            hintActions = ResourceTables.table798_2;
                            hintLineX = ResourceTables.table798_3;
                            hintLineY = ResourceTables.table798_4;
                            hintX = ResourceTables.table798_5;
                            hintY = ResourceTables.table798_6;
                            hintRectX = ResourceTables.table798_7;
                            hintRectY = ResourceTables.table798_8;
                            hintRectWidth = ResourceTables.table798_9;
                            hintRectHeight = ResourceTables.table798_10;
                            hintLineFlipped = new boolean[]{true, false, false};
                            hintPending = true;
                            break;
                        case 2:
                            try { ResourceTables.loadTables(675); } catch (Exception ignored) { }
                            hintTextIds = ResourceTables.table675_1;
                            hintActions = ResourceTables.table675_2;
                            hintLineX = ResourceTables.table675_3;
                            hintLineY = ResourceTables.table675_4;
                            hintX = ResourceTables.table675_5;
                            hintY = ResourceTables.table675_6;
                            hintRectX = ResourceTables.table675_7;
                            hintRectY = ResourceTables.table675_8;
                            hintRectWidth = ResourceTables.table675_9;
                            hintRectHeight = ResourceTables.table675_10;
                            hintLineFlipped = new boolean[]{false, false, false};
                            hintPending = true;
                            break;
                        case 3:
                            try { ResourceTables.loadTables(402); } catch (Exception ignored) { }
                            hintTextIds = ResourceTables.table402_1;
                            hintActions = ResourceTables.table402_2;
                            hintLineX = ResourceTables.table402_3;
                            hintLineY = ResourceTables.table402_4;
                            hintX = ResourceTables.table402_5;
                            hintY = ResourceTables.table402_6;
                            hintRectX = ResourceTables.table402_7;
                            hintRectY = ResourceTables.table402_8;
                            hintRectWidth = ResourceTables.table402_9;
                            hintRectHeight = ResourceTables.table402_10;
                            hintLineFlipped = new boolean[]{false};
                            hintPending = true;
                            break;
                        default:
                            break;
                    }
                    // Shows hint 0 immediately and advances hintIndex to 1.
                    showHint();
                }
                nextState = 102;
                LevelNavigator.setState(102);
                return;
            case 102:
                // Outside tutorial mode the panel lists the level number and the total unit count.
                // updateGame keeps the units still until levelComplete is cleared.
                if (levelComplete && !tutorialMode) {
                    HudOverlay.textShown = true;
                    HudOverlay.setMessage(new StringBuffer().append(ResourceLoader.getString(570360746)).append(" ").append(levelNumber).append("\n")
                            .append(ResourceLoader.getString(570360705)).append(" ").append(totalUnits).append("\n").append(ResourceLoader.getString(570360837))
                            .toString(), null);
                    HudOverlay.setBox(GameCanvas.centerX, GameCanvas.panelTop + 55, GameCanvas.panelWidth - 50, GameCanvas.panelTop, 176);
                    HudOverlay.panelOpen = true;
                    HudOverlay.buttonsShown = true;
                }
                nextState = 102;
                break;
            default:
                break;
        }
    }

    /**
     * Builds a level in a fixed order. The header comes first, since it sets totalUnits and sizes
     * solidBits. The raw terrain bits follow, then the object list, whose records stamp bits and
     * rectangles over that terrain.
     */
    public static void loadLevel(int levelIndex) {
        loadLevelData(LevelNavigator.levelIds[levelIndex], true);
        int dataId = LevelNavigator.dataIds[levelIndex];

        DataInputStream stream = ResourceLoader.openStream(dataId);
        try {
            // Reads exactly solidBits.length bytes. A short stream throws, the catch ends the
            // loop, and the remaining bytes stay clear.
            for (int i = 0; i < solidBits.length; ++i) {
                solidBits[i] = stream.readByte();
            }
        } catch (Exception ignored) { }
        try { stream.close(); } catch (Exception ignored) { }

        loadLevelData(LevelNavigator.objectIds[levelIndex], false);
        GameCanvas.refresh();
        // Per-unit arrays are sized once to totalUnits, and tickSpawner fills them in spawn order.
        unitX = new int[totalUnits];
        unitY = new int[totalUnits];
        unitState = new int[totalUnits];
        unitDirection = new int[totalUnits];
        blockerFlag = new boolean[totalUnits];
        floaterFlag = new boolean[totalUnits];
        bombFlag = new boolean[totalUnits];
        bombTicks = new short[totalUnits];
        bombStage = new short[totalUnits];
        unitAnims = new Animation[totalUnits];
        unitTimer = new int[totalUnits];
        unitExtra = new int[totalUnits];

        try {
            try { ResourceTables.loadTables(737); } catch (Exception ignored) { }
            unitAnims[0] = new Animation(50332737, 737, ResourceTables.table737_1);
        } catch (Exception ignored) { }

        // With a type-8 slot, unit 0's preloaded animation is replaced by the resource that
        // setUnitSprite uses for state 8.
        if (hasExtraUnit) {
            try {
                try { ResourceTables.loadTables(625); } catch (Exception ignored) { }
                unitAnims[0] = new Animation(50332010, 625, ResourceTables.table625_1);
            } catch (Exception ignored) { }
        }

        GameCanvas.refresh();
        // tileSprites[t] draws effect type t. The order wall, dig, explosion matches addEffect's
        // callers: 0 for the state-20 blast, 1 for digging, 2 for explosions.
        tileSprites = new Glyph[3];

        // Each mask stream starts with two ints, columns then rows, followed by columns * rows
        // bytes.
        DataInputStream wallMaskStream = ResourceLoader.openStream(50332206);
        try {
            maskCols = wallMaskStream.readInt();
            maskRows = wallMaskStream.readInt();
            wallMask = new byte[maskCols * maskRows];

            for (int i = 0; i < wallMask.length; ++i) {
                wallMask[i] = wallMaskStream.readByte();
            }
            wallMaskStream.close();
        } catch (Exception ignored) { }
        tileSprites[0] = new Glyph(GlyphImages.load(33555014));

        DataInputStream digMaskStream = ResourceLoader.openStream(50332626);
        try {
            maskCols = digMaskStream.readInt();
            maskRows = digMaskStream.readInt();
            digMask = new byte[maskCols * maskRows];

            for (int i = 0; i < digMask.length; ++i) {
                digMask[i] = digMaskStream.readByte();
            }
            digMaskStream.close();
        } catch (Exception ignored) { }
        tileSprites[1] = new Glyph(GlyphImages.load(33554828));

        DataInputStream explosionMaskStream = ResourceLoader.openStream(50332002);
        try {
            maskCols = explosionMaskStream.readInt();
            maskRows = explosionMaskStream.readInt();
            explosionMask = new byte[maskCols * maskRows];

            for (int i = 0; i < explosionMask.length; ++i) {
                explosionMask[i] = explosionMaskStream.readByte();
            }
            explosionMaskStream.close();
        } catch (Exception ignored) { }
        tileSprites[2] = new Glyph(GlyphImages.load(33554987));

        markerSprite = new Glyph(GlyphImages.load(33555138));
    }

    /**
     * Runs one frame of level logic while nextState is 102 and returns the next screen id. It
     * returns 53 after a quit and 42 or 44 from the final unit tick when the level ends. Otherwise
     * it returns that tick's 102, or 0 while the level panel is up.
     */
    public static int updateGame(int delta) {
        int result = 0;
        switch (nextState) {
            case 102: {
                boolean quitPressed = KeyState.isPressed(2097152);
                boolean backPressed = KeyState.isPressed(4194304);
                // Back-key precedence: first close the quit confirmation, then dismiss the level
                // panel, then dismiss a tutorial hint, then toggle pause.
                if (backPressed) {
                    if (confirmQuit) {
                        confirmQuit = false;
                        KeyState.consume(24);
                    } else if (levelComplete) {
                        hintShowing = false;
                        HudOverlay.buttonsShown = false;
                        HudOverlay.textShown = false;
                        KeyState.consume(24);
                        levelComplete = false;
                    } else if (tutorialMode && hintShowing) {
                        KeyState.consume(24);
                        hintShowing = false;
                        HudOverlay.buttonsShown = false;
                        HudOverlay.textShown = false;
                    } else if (!pauseMenu) {
                        pauseMenu = true;
                        cameraFollow = false;
                        KeyState.consume(72);
                    } else if (pauseMenu) {
                        pauseMenu = false;
                        KeyState.consume(24);
                        // While paused the free cursor can move, so leaving pause in pointer mode
                        // reselects the live unit nearest the cursor centre.
                        if (pointerMode) {
                            int selectedIdx = 0;
                            // 100000 is a starting bound larger than any screen distance. With no
                            // live unit, selectedUnit falls back to 0.
                            int minDist = 100000;

                            for (int i = 0; i < unitCount; ++i) {
                                int dist;
                                if (unitState[i] != 23
                                        && (dist = distance(unitX[i] + cursorOffsetX - cameraX, unitY[i] - cursorOffsetY - cameraY, cursorScreenX + 7, cursorScreenY + 7)) < minDist) {
                                    selectedIdx = i;
                                    minDist = dist;
                                }
                            }
                            selectedUnit = (byte) selectedIdx;
                        }
                    }
                }
                // The quit key is ignored while a hint or the level panel is showing.
                if (quitPressed && !hintShowing && !levelComplete) {
                    SoundPlayer.stopMusic();
                    quitRequested = true;
                }
                if (quitRequested) {
                    // LevelNavigator.run() is called with currentState forced to 102, and the
                    // previous value is restored afterwards.
                    int savedState = LevelNavigator.currentState;
                    LevelNavigator.currentState = 102;
                    LevelNavigator.run();
                    LevelNavigator.currentState = savedState;
                    HudOverlay.panelOpen = false;
                    result = 53;
                    break;
                }
                if (!levelComplete) {
                    selectX = cursorScreenX + 7 - 1;
                    selectY = cursorScreenY + 7 - 1;
                    // Two unit ticks run first, a third runs during a quit confirmation, then
                    // input is read and one final tick runs. Only that final tick's result is
                    // returned.
                    updateUnits();
                    updateUnits();
                    if (confirmQuit) {
                        updateUnits();
                    }

                    handleInput();
                    result = updateUnits();
                    // Key bit 1024 decrements selectedSlot, wrapping to the last slot, and key bit
                    // 512 increments it, wrapping to 0. The selection moves one slot per frame
                    // while the key is held.
                    if (KeyState.isHeld(1024)) {
                        if (selectedSlot > 0) {
                            --selectedSlot;
                        } else {
                            selectedSlot = (byte) (slotCount - 1);
                        }
                    } else if (KeyState.isHeld(512)) {
                        if (selectedSlot < slotCount - 1) {
                            ++selectedSlot;
                        } else {
                            selectedSlot = 0;
                        }
                    }

                    // scroll velocities are 16.16 fixed point
                    cursorScreenX += scrollVelX >> 16;
                    cursorScreenY += scrollVelY >> 16;
                    // updateCamera runs twice per frame, so scroll decay and cursor-animation
                    // steps happen twice per frame.
                    updateCamera();
                    updateCamera();
                    break;
                }
                if (levelComplete) {
                    handleInput();
                }
                break;
            }
            default:
                break;
        }
        return result;
    }

    /**
     * Spawns the next unit every 61 calls until totalUnits have appeared, cycling through the
     * spawn points, and in endingMode arms the remaining units. Returns nextState normally, or 42
     * or 44 once every unit is removed in endingMode.
     */
    private static int tickSpawner() {
        if (spawnedCount < totalUnits && !endingMode) {
            if (spawnTimer >= 60) {
                // startIndex is the highest valid spawn index, so this wraps the round robin. With
                // two spawn points the order is 0, 1, 0, 1.
                if (nextStartIndex > startIndex) {
                    nextStartIndex = 0;
                }

                // A new unit is centred under the spawn sprite: half its width (the low 16 bits of
                // packedSize) minus half the 8-pixel body. Its feet start 12 pixels below the
                // sprite's top.
                unitX[unitCount] = startX[nextStartIndex] + ((spawnSprite.packedSize & 0xffff) >> 1) - 4;
                unitY[unitCount] = startY[nextStartIndex] + 12;
                // New units start in state 15, falling, with heading 3 toward +x.
                unitState[unitCount] = 15;
                unitDirection[unitCount] = 3;

                try {
                    try { ResourceTables.loadTables(737); } catch (Exception ignored) { }
                    unitAnims[unitCount] = new Animation(50332737, 737, ResourceTables.table737_1);
                    unitAnims[unitCount].play(7, -1);
                } catch (Exception ignored) { }

                spawnTimer = 0;
                unitTimer[unitCount] = 0;
                blockerFlag[unitCount] = false;
                floaterFlag[unitCount] = false;
                bombFlag[unitCount] = false;
                bombTicks[unitCount] = 0;
                ++unitCount;
                ++spawnedCount;
                ++nextStartIndex;
            } else {
                ++spawnTimer;
            }
        }

        // endingMode arms one unit per tick and skips removed (23) and saved (17) units.
        if (endingMode && unitCursor < unitCount) {
            if (unitState[unitCursor] != 23 && unitState[unitCursor] != 17) {
                bombFlag[unitCursor] = true;
                bombTicks[unitCursor] = 0;
                bombStage[unitCursor] = 0;
            }

            ++unitCursor;
        } else if (endingMode && unitCount == removedCount && ++endTimer >= 30) {
            LevelNavigator.finish();
            HudOverlay.panelOpen = false;
            SoundPlayer.stopMusic();
            if (GameCanvas.unlocked[2]) {
                return 44;
            }
            return 42;
        }

        return nextState;
    }

    /**
     * One simulation tick, in order: tutorial gating, spawning, the timer, the end check, every
     * unit's state machine, obstacle animations and projectiles. Nothing runs while paused.
     */
    private static int updateUnits() {
        if (!pauseMenu) {
            if (tutorialMode) {
                // A pending hint is shown as soon as the previous one is dismissed.
                if (hintPending && !hintShowing) {
                    showHint();
                    KeyState.consume(1);
                }

                if (hintIndex > 0) {
                    // Choosing the slot whose skill type matches the current hint's action
                    // completes that hint.
                    if (slotTypes[slotCount - 1 - selectedSlot] == hintActions[hintIndex - 1]) {
                        hintPending = true;
                    }

                    // Action 32 completes when any unit's feet enter the highlight rectangle.
                    if (hintActions[hintIndex - 1] == 32) {
                        for (int i = 0; i < unitCount; ++i) {
                            if (pointInRect(unitX[i], unitY[i], hintRectX[hintIndex - 1], hintRectY[hintIndex - 1], hintRectWidth[hintIndex - 1], hintRectHeight[hintIndex - 1])) {
                                hintPending = true;
                            }
                        }
                    }
                }

                // Action -1 completes the current hint without any player action.
                if (hintActions[hintIndex - 1] == -1) {
                    hintPending = true;
                    KeyState.consume(1);
                }

                // While a hint is on screen the rest of the tick is skipped, so units stand still.
                if (hintShowing) {
                    return nextState;
                }
            }

            int spawnResult;
            // A result other than 102 means tickSpawner finished the level in endingMode, so it is
            // passed straight up.
            if ((spawnResult = tickSpawner()) != 102) {
                return spawnResult;
            }
            // timeRemaining drops by one every 14 ticks. Tutorial mode resets the counter but
            // leaves the time unchanged.
            if (++secondTick >= 14 && timeRemaining > 0) {
                if (!tutorialMode) {
                    --timeRemaining;
                }

                secondTick = 0;
            }

            // Short-circuit evaluation makes endTimer advance only while an end condition holds.
            // After 30 such ticks the level finishes.
            if ((removedCount >= totalUnits || timeRemaining == 0) && ++endTimer >= 30) {
                LevelNavigator.finish();
                HudOverlay.panelOpen = false;
                SoundPlayer.stopMusic();
                // GameCanvas.unlocked[2] chooses between the follow-on screens 44 and 42.
                if (GameCanvas.unlocked[2]) {
                    return 44;
                }
                return 42;
            }

            if (unitCount > 0) {
                ++animTick;
                if (animEnabled) {
                    unitLoop:
                    for (int i = 0; i < unitCount; ++i) {
                        if (unitState[i] != 23) {
                            // The bomb countdown pauses in states 19, 21 and 22. After 5 stages of
                            // 15 ticks the unit switches to state 2.
                            if (bombFlag[i] && unitState[i] != 19 && unitState[i] != 22 && unitState[i] != 21) {
                                bombTicks[i]++;
                                if (bombTicks[i] >= 15) {
                                    bombTicks[i] = 0;
                                    bombStage[i]++;
                                }

                                if (bombStage[i] >= 5) {
                                    // A unit in state 3 owns a collision quad, and setUnitState
                                    // will reset unitTimer, which holds the quad's offset. The
                                    // quad therefore has to be removed first.
                                    if (unitState[i] == 3) {
                                        removeSolidRect(i);
                                    }

                                    setUnitState(2, i);
                                    bombTicks[i] = 0;
                                    bombStage[i] = 0;
                                    bombFlag[i] = false;
                                }
                            }

                            if (animTick >= 2) {
                                unitAnims[i].step();
                            }

                            int groundDistance;
                            switch (unitState[i]) {
                                // State 0 climbs one pixel per tick. If the head meets terrain
                                // just ahead, stopUnit starts a fall and the heading reverses.
                                case 0: {
                                    --unitY[i];
                                    if (unitDirection[i] == 2) {
                                        if (isSolid(unitX[i] + 5, unitY[i] - 12)) {
                                            stopUnit(i);
                                            unitDirection[i] = 3;
                                            continue;
                                        }
                                    } else if (isSolid(unitX[i] + 8 - 5, unitY[i] - 12)) {
                                        stopUnit(i);
                                        unitDirection[i] = 2;
                                        continue;
                                    }

                                    // Keeps the body against the wall along the feet row. For
                                    // heading 3 it counts up to 5 solid pixels back from the front
                                    // edge, and if there are none, up to 5 clear pixels ahead. The
                                    // sign of the result tells which way to shift.
                                    int groundY = unitY[i];
                                    int groundDelta;
                                    if (unitDirection[i] == 3) {
                                        int edgeX = unitX[i] + 8;
                                        int back;
                                        for (back = 0; back < 5 && isSolid(edgeX - 1 - back, groundY); back++) {
                                        }
                                        if ((groundDelta = -back) == 0) {
                                            for (groundDelta = 0; groundDelta < 5 && !isSolid(edgeX + 1 + groundDelta, groundY); groundDelta++) {
                                            }
                                        }
                                    } else {
                                        int edgeX = unitX[i];
                                        for (groundDelta = 0; groundDelta < 5 && isSolid(edgeX + 1 + groundDelta, groundY); groundDelta++) {
                                        }
                                        if (groundDelta == 0) {
                                            int back;
                                            for (back = 0; back < 5 && !isSolid(edgeX - 1 - back, groundY); back++) {
                                            }
                                            groundDelta = -back;
                                        }
                                    }

                                    // A shift of 5 or more means the wall has ended. Heading 3
                                    // steps over the top and walks in state 14, while any other
                                    // heading turns to 3 and falls.
                                    if (groundDelta > 0) {
                                        if (groundDelta >= 5) {
                                            if (unitDirection[i] == 3) {
                                                unitX[i] += groundDelta;
                                                setUnitState(14, i);
                                                continue;
                                            }
                                            unitDirection[i] = 3;
                                            stopUnit(i);
                                            continue;
                                        }
                                        unitX[i] += groundDelta;
                                        break;
                                    }
                                    // A shift of -5 or less is the mirror case: heading 2 steps
                                    // over the top, and any other heading turns to 2 and falls.
                                    if (groundDelta <= -5) {
                                        if (unitDirection[i] == 2) {
                                            unitX[i] -= Math.abs(groundDelta);
                                            setUnitState(14, i);
                                            continue;
                                        }
                                        unitDirection[i] = 2;
                                        stopUnit(i);
                                        continue;
                                    }
                                    unitX[i] -= Math.abs(groundDelta);
                                    break;
                                }
                                // State 1 falls 2 pixels per tick. unitTimer never grows here, so
                                // landUnit always ends the fall in state 14.
                                case 1:
                                    unitY[i] += 2;
                                    landUnit(2, i);
                                    break;
                                // State 2 keeps falling 4 pixels per tick while both feet are
                                // unsupported. Five frames before its animation ends, it turns
                                // into the state-20 blast.
                                case 2:
                                    if (!isSolid(unitX[i], unitY[i]) && !isSolid(unitX[i] + 8, unitY[i])) {
                                        unitY[i] += 4;
                                        landUnit(4, i);
                                        checkHazards(i);
                                    }

                                    if (unitAnims[i].getFrame() == unitAnims[i].getLength() - 5 && unitState[i] != 16) {
                                        setUnitState(20, i);
                                    }
                                    break;
                                // State 3 stands still until both feet lose support. It then drops
                                // its collision quad, walks, and clears the terrain it wrote. The
                                // clear covers rows unitY - 17 to unitY over 8 columns, because
                                // fillDown advances the row before the first line.
                                case 3:
                                    if (!isSolid(unitX[i], unitY[i] + 1) && !isSolid(unitX[i] + 8, unitY[i] + 1)) {
                                        removeSolidRect(i);
                                        setUnitState(14, i);
                                        addSolidRect(unitX[i], unitY[i] - 12 - 6, 8, 18, true, false, true);
                                    }
                                    break;
                                case 4:
                                    // After a state-18 pause, the first tick here moves the unit 8
                                    // pixels forward once and sets unitExtra to -1.
                                    if (unitExtra[i] == 18) {
                                        unitExtra[i] = -1;
                                        moveUnit(i, 8);
                                    }

                                    // At frame 0 of each cycle, terrain 4 pixels beyond the front
                                    // edge, one row above the feet, turns the unit around and back
                                    // to walking.
                                    if (unitAnims[i].getFrame() == 0) {
                                        if (unitDirection[i] == 3) {
                                            if (isSolid(unitX[i] + 8 + 4, unitY[i] - 1)) {
                                                unitDirection[i] = 2;
                                                setUnitState(14, i);
                                                break;
                                            }
                                        } else if (isSolid(unitX[i] - 4, unitY[i] - 1)) {
                                            unitDirection[i] = 3;
                                            setUnitState(14, i);
                                            break;
                                        }
                                    }

                                    // Three frames before the cycle ends, a strip 8 wide is
                                    // written solid at rows unitY - 2 and unitY - 1 and drawn as
                                    // debris. On cycle 0 it sits 1 pixel out, on cycle 2 about 4
                                    // pixels out, and on other cycles 9 pixels out.
                                    if (unitAnims[i].getFrame() == unitAnims[i].getLength() - 3) {
                                        if (unitTimer[i] == 0) {
                                            if (unitDirection[i] == 3) {
                                                addDebris(unitX[i] + 1, unitY[i]);
                                                addSolidRect(unitX[i] + 1, unitY[i], 8, 2, false, true, true);
                                                break;
                                            }
                                            addDebris(unitX[i] - 1, unitY[i]);
                                            addSolidRect(unitX[i] - 1, unitY[i], 8, 2, false, true, true);
                                            break;
                                        }
                                        if (unitTimer[i] == 2) {
                                            if (unitDirection[i] == 3) {
                                                addDebris(unitX[i] + 4 + 1, unitY[i]);
                                                addSolidRect(unitX[i] + 4 + 1, unitY[i], 8, 2, false, true, true);
                                            } else {
                                                addDebris(unitX[i] - 4, unitY[i]);
                                                addSolidRect(unitX[i] - 4, unitY[i], 8, 2, false, true, true);
                                            }
                                        } else if (unitDirection[i] == 3) {
                                            addDebris(unitX[i] + 8 + 1, unitY[i]);
                                            addSolidRect(unitX[i] + 8 + 1, unitY[i], 8, 2, false, true, true);
                                        } else {
                                            addDebris(unitX[i] - 8 - 1, unitY[i]);
                                            addSolidRect(unitX[i] - 8 - 1, unitY[i], 8, 2, false, true, true);
                                        }
                                    }

                                    // At the end of each cycle, from the fourth cycle on, the unit
                                    // moves 2 pixels and climbs steps of 1 or 2. After 24 cycles
                                    // it enters state 18.
                                    if (unitAnims[i].getFrame() == unitAnims[i].getLength() - 1) {
                                        if (unitTimer[i] > 2) {
                                            moveUnit(i, 2);
                                        }

                                        if ((groundDistance = measureGround(i)) > 0 && groundDistance < 3) {
                                            unitY[i] -= Math.abs(groundDistance);
                                        }

                                        unitTimer[i]++;
                                        if (unitTimer[i] >= 24) {
                                            setUnitState(18, i);
                                        }
                                    }
                                    break;
                                // State 5 acts once per animation cycle. It advances 1 pixel and
                                // turns back at a collision quad 4 pixels ahead; otherwise it
                                // scans a 7-column area of rows 1 to 11 in front of the body.
                                case 5:
                                    if (unitAnims[i].getFrame() == unitAnims[i].getLength() - 1) {
                                        boolean hitWall = false;
                                        // A drop of 5 or more starts a fall, but the rest of this
                                        // tick's handler still runs.
                                        if ((groundDistance = measureGround(i)) < 0 && groundDistance <= -5) {
                                            stopUnit(i);
                                        }

                                        boolean keepWalking = true;
                                        if (unitDirection[i] == 3) {
                                            ++unitX[i];
                                            int frontX = unitX[i] + 8;
                                            int baseX = unitX[i];
                                            if (hitsSolidRect(unitX[i] + 8 + 4, unitY[i] - 6)) {
                                                reverseUnit(i);
                                                setUnitState(14, i);
                                                continue;
                                            }

                                            // Only quads overlapping the scan area are collected,
                                            // so the per-pixel test reads just those offsets.
                                            int[] hitRects = findHitRects(frontX, unitY[i] - 12 - 1, 6, 13);
                                            // Rows 1 to 11 above the feet are scanned in each
                                            // column. A terrain hit breaks only the row loop, so
                                            // the remaining columns are still checked against the
                                            // quads.
                                            for (int col = 0; col <= 6; ++col) {
                                                for (int row = 1; row < 12; ++row) {
                                                    if (hitsRects(frontX + col, unitY[i] - row, hitRects)) {
                                                        reverseUnit(i);
                                                        setUnitState(14, i);
                                                        continue unitLoop;
                                                    }

                                                    if (isSolid(frontX + col, unitY[i] - row)) {
                                                        hitWall = true;
                                                        break;
                                                    }
                                                }
                                            }

                                            // terrain ahead: clear a 13x12 block and leave an
                                            // effect of type 4 (drawn as a 13x13 hole)
                                            if (hitWall) {
                                                addSolidRect(baseX, unitY[i] - 12 - 1, 13, 12, true, false, true);
                                                addEffect(baseX, unitY[i] - 12 - 1, 4);
                                                keepWalking = false;
                                            }
                                        } else {
                                            --unitX[i];
                                            int frontX = unitX[i];
                                            int baseX = unitX[i];
                                            if (hitsSolidRect(unitX[i] - 4, unitY[i] - 6)) {
                                                reverseUnit(i);
                                                setUnitState(14, i);
                                                continue;
                                            }

                                            int[] hitRects = findHitRects(frontX - 6, unitY[i] - 12 - 1, 6, 13);
                                            for (int col = 0; col <= 6; ++col) {
                                                for (int row = 1; row < 12; ++row) {
                                                    if (hitsRects(frontX - col, unitY[i] - row, hitRects)) {
                                                        reverseUnit(i);
                                                        setUnitState(14, i);
                                                        continue unitLoop;
                                                    }

                                                    if (isSolid(frontX - col, unitY[i] - row)) {
                                                        hitWall = true;
                                                        break;
                                                    }
                                                }

                                                // For heading 2 this clearing step sits inside the
                                                // column loop, so it runs each time a column has met
                                                // terrain.
                                                if (hitWall) {
                                                    addSolidRect(baseX, unitY[i] - 12 - 1, 13, 12, true, false, true);
                                                    addEffect(baseX, unitY[i] - 12 - 1, 4);
                                                    keepWalking = false;
                                                }
                                            }
                                        }

                                        // With no terrain found ahead, the unit returns to
                                        // walking.
                                        if (keepWalking) {
                                            setUnitState(14, i);
                                        }
                                    }
                                    break;
                                // State 6 acts on animation frame 4. It settles onto the ground,
                                // steps 2 pixels down and forward unless a collision quad is in
                                // the way, and carves the dig mask at the new position.
                                case 6:
                                    if (unitAnims[i].getFrame() == 4) {
                                        if ((groundDistance = measureGround(i)) < 0) {
                                            if (groundDistance <= -5) {
                                                stopUnit(i);
                                            } else {
                                                unitY[i] += Math.abs(groundDistance);
                                            }
                                        }

                                        if (unitDirection[i] == 3) {
                                            if (hitsSolidRect(unitX[i] + 8 + 2, unitY[i] + 2)) {
                                                setUnitState(14, i);
                                            } else {
                                                unitX[i] += 2;
                                                unitY[i] += 2;
                                            }
                                        } else if (hitsSolidRect(unitX[i] - 2, unitY[i] + 2)) {
                                            setUnitState(14, i);
                                            SoundPlayer.play(14);
                                        } else {
                                            unitX[i] -= 2;
                                            unitY[i] += 2;
                                        }

                                        // The effect and the mask sit with their bottom edge on
                                        // the feet row. digSprite's height is the high 16 bits of
                                        // packedSize and its width the low 16.
                                        addEffect(unitX[i], unitY[i] - (digSprite.packedSize >>> 16), 1);
                                        applyMask(digMask, unitX[i], unitY[i] - (digSprite.packedSize >>> 16), digSprite.packedSize & 0xffff, digSprite.packedSize >>> 16);
                                        SoundPlayer.play(10);
                                    }
                                    break;
                                // State 7 acts on the last frame of each cycle. If unitY + 2
                                // reaches the map bottom, the unit is removed. Otherwise, unless a
                                // quad touches the 13x2 strip at its feet, it clears rows unitY -
                                // 11 to unitY + 2 over 13 columns and sinks to the new floor.
                                case 7:
                                    if (unitAnims[i].getFrame() == unitAnims[i].getLength() - 1) {
                                        if (unitY[i] + 2 < mapHeight) {
                                            int baseX = unitX[i];
                                            int baseY = unitY[i];
                                            boolean blocked = false;
                                            if (solidRects != null) {
                                                for (int r = 0; r < solidRects.length; r += 4) {
                                                    if (rectsOverlap(baseX, baseY, 13, 2, solidRects[r], solidRects[r + 1], solidRects[r + 2], solidRects[r + 3])) {
                                                        blocked = true;
                                                        break;
                                                    }
                                                }
                                            }

                                            if (!blocked) {
                                                addSolidRect(unitX[i], unitY[i] - 12, 13, 14, true, false, true);
                                                addEffect(unitX[i], unitY[i] - 12, 3);
                                                if ((groundDistance = measureGround(i)) < 0) {
                                                    if (groundDistance <= -5) {
                                                        stopUnit(i);
                                                        continue;
                                                    }
                                                    unitY[i] += Math.abs(groundDistance);
                                                }
                                                break;
                                            }
                                            setUnitState(14, i);
                                            break;
                                        }
                                        setUnitState(23, i);
                                        killUnit(i);
                                        continue;
                                    }
                                    break;
                                // State 8 moves along any surface using headings: 2 and 3 on a
                                // floor, 4 and 5 up a wall, 6 and 7 down a wall, 8 and 9 along a
                                // ceiling. At a step or drop of 5 it turns the corner, and it
                                // leaves the state once no collision quad touches the body.
                                case 8:
                                    if (unitDirection[i] != 3 && unitDirection[i] != 2) {
                                        if (unitDirection[i] != 5 && unitDirection[i] != 4) {
                                            if (unitDirection[i] != 7 && unitDirection[i] != 6) {
                                                if (unitDirection[i] != 9 && unitDirection[i] != 8) {
                                                    break;
                                                }

                                                // Ceiling headings move 1 pixel along x, and
                                                // measureGround measures at the head row.
                                                moveUnit(i, 1);
                                                if ((groundDistance = measureGround(i)) >= 5) {
                                                    if (groundDistance >= 5) {
                                                        if (unitDirection[i] == 9) {
                                                            unitDirection[i] = 6;
                                                            unitAnims[i].play(5, -1);
                                                            break;
                                                        }
                                                        unitDirection[i] = 7;
                                                        unitAnims[i].play(4, -1);
                                                        break;
                                                    }
                                                    unitY[i] -= groundDistance;
                                                } else {
                                                    if (groundDistance <= -5) {
                                                        if (unitDirection[i] == 8) {
                                                            unitDirection[i] = 5;
                                                            unitAnims[i].play(6, -1);
                                                            unitY[i] -= 12;
                                                            break;
                                                        }
                                                        if (!isSolid(unitX[i] + 8, unitY[i] - 12)) {
                                                            unitDirection[i] = 4;
                                                            unitAnims[i].play(7, -1);
                                                        }
                                                        break;
                                                    }
                                                    unitY[i] += groundDistance;
                                                }

                                                if (!hitsSolidRect(unitX[i], unitY[i] - 12) && !hitsSolidRect(unitX[i] + 8, unitY[i] - 12)) {
                                                    if (unitDirection[i] == 9) {
                                                        unitDirection[i] = 3;
                                                    } else {
                                                        unitDirection[i] = 2;
                                                    }

                                                    setUnitState(15, i);
                                                }
                                                break;
                                            }

                                            // Headings 6 and 7 move down 1 pixel per tick.
                                            ++unitY[i];
                                            if ((groundDistance = measureGround(i)) > 0) {
                                                if (groundDistance >= 5) {
                                                    if (unitDirection[i] == 7) {
                                                        unitDirection[i] = 3;
                                                        unitAnims[i].play(0, -1);
                                                        break;
                                                    }
                                                    if (!isSolid(unitX[i] + 8, unitY[i] + 1 - 12)) {
                                                        unitDirection[i] = 9;
                                                        unitAnims[i].play(3, -1);
                                                        break;
                                                    }
                                                } else {
                                                    unitX[i] += groundDistance;
                                                }
                                            } else {
                                                if (groundDistance <= -5) {
                                                    if (unitDirection[i] == 6) {
                                                        unitDirection[i] = 2;
                                                        unitAnims[i].play(1, -1);
                                                        break;
                                                    }
                                                    if (!isSolid(unitX[i] - Math.abs(groundDistance), unitY[i] + 1 - 12)) {
                                                        unitDirection[i] = 8;
                                                        unitAnims[i].play(2, -1);
                                                        unitX[i] -= 8;
                                                    }
                                                    break;
                                                }
                                                unitX[i] -= Math.abs(groundDistance);
                                            }

                                            if (unitDirection[i] == 6) {
                                                if (!hitsSolidRect(unitX[i] + 8 + 1, unitY[i]) && !hitsSolidRect(unitX[i] + 8 + 1, unitY[i] - 12)) {
                                                    setUnitState(15, i);
                                                    unitDirection[i] = 2;
                                                }
                                                break;
                                            }
                                            if (!hitsSolidRect(unitX[i], unitY[i]) && !hitsSolidRect(unitX[i], unitY[i] - 12)) {
                                                setUnitState(15, i);
                                                unitDirection[i] = 3;
                                            }
                                            break;
                                        }

                                        // Headings 4 and 5 move up 1 pixel per tick.
                                        --unitY[i];
                                        if ((groundDistance = measureGround(i)) > 0) {
                                            if (groundDistance >= 5) {
                                                if (unitDirection[i] == 5) {
                                                    unitDirection[i] = 3;
                                                    unitAnims[i].play(0, -1);
                                                    break;
                                                }
                                                unitDirection[i] = 9;
                                                unitAnims[i].play(3, -1);
                                                break;
                                            }
                                            if (!isSolid(unitX[i] + 8, unitY[i] - 12)) {
                                                unitX[i] += groundDistance;
                                            }
                                        } else {
                                            if (groundDistance <= -5) {
                                                if (unitDirection[i] == 4) {
                                                    if (!isSolid(unitX[i], unitY[i] - 12)) {
                                                        unitDirection[i] = 2;
                                                        unitAnims[i].play(1, -1);
                                                    }
                                                    break;
                                                }
                                                unitDirection[i] = 8;
                                                unitAnims[i].play(2, -1);
                                                break;
                                            }
                                            unitX[i] -= Math.abs(groundDistance);
                                        }

                                        if (unitDirection[i] == 5) {
                                            if (!hitsSolidRect(unitX[i] + 8 + 1, unitY[i]) && !hitsSolidRect(unitX[i] + 8 + 1, unitY[i] - 12)) {
                                                setUnitState(15, i);
                                                unitDirection[i] = 2;
                                            }
                                            break;
                                        }
                                        if (!hitsSolidRect(unitX[i], unitY[i]) && !hitsSolidRect(unitX[i], unitY[i] - 12)) {
                                            setUnitState(15, i);
                                            unitDirection[i] = 3;
                                        }
                                        break;
                                    }

                                    // Headings 2 and 3 walk the floor as in state 14. A tall step
                                    // or a drop switches to a wall heading instead of reversing or
                                    // falling.
                                    if (!checkTargetHit(i)) {
                                        checkHazards(i);
                                        moveUnit(i, 1);

                                        // This loop runs exactly once, as a block.
                                        for (int pass = 0; pass < 1; ++pass) {
                                            if ((groundDistance = measureGround(i)) > 0) {
                                                if (groundDistance < 5) {
                                                    unitY[i] -= groundDistance;
                                                } else if (unitDirection[i] == 3) {
                                                    unitDirection[i] = 5;
                                                    unitAnims[i].play(6, -1);
                                                } else {
                                                    unitDirection[i] = 4;
                                                    unitAnims[i].play(7, -1);
                                                }
                                            } else if (groundDistance > -5) {
                                                unitY[i] += Math.abs(groundDistance);
                                            } else if (unitDirection[i] == 3) {
                                                unitDirection[i] = 7;
                                                unitAnims[i].play(4, -1);
                                                ++unitY[i];
                                                --unitX[i];
                                            } else {
                                                unitDirection[i] = 6;
                                                unitAnims[i].play(5, -1);
                                                ++unitY[i];
                                                ++unitX[i];
                                            }
                                        }

                                        // Once neither foot stands on a collision quad, the unit
                                        // goes back to plain walking.
                                        if (!hitsSolidRect(unitX[i], unitY[i] + 1) && !hitsSolidRect(unitX[i] + 8, unitY[i] + 1)) {
                                            setUnitState(14, i);
                                        }
                                    }
                                    break;
                                // At frame 5 the animation is stepped an extra time, so the next
                                // tick no longer sees frame 5 and the shot fires once. The
                                // projectile starts at head height on the facing side.
                                case 9:
                                    if (unitAnims[i].getFrame() == 5) {
                                        unitAnims[i].step();
                                        if (unitDirection[i] == 3) {
                                            addProjectile(unitX[i] + 8 + 4, unitY[i] - 12, 3);
                                        } else {
                                            addProjectile(unitX[i], unitY[i] - 12, 2);
                                        }
                                    }

                                    if (unitAnims[i].getFrame() == unitAnims[i].getLength() - 1) {
                                        setUnitState(14, i);
                                    }
                                    break;
                                // State 10 is a jump: 4 pixels per tick along x, with a 16.16
                                // vertical speed starting at -138375 (about -2.1 pixels) that
                                // grows by 9375 per tick. The unit therefore rises for 15 ticks,
                                // and the animation shows frame 1 while rising and frame 3 while
                                // falling.
                                case 10:
                                    if (unitAnims[i].getFrame() > 0) {
                                        if (unitTimer[i] < 0) {
                                            unitAnims[i].play(1);
                                        } else if (unitAnims[i].getFrame() != 2) {
                                            unitAnims[i].play(3);
                                        }
                                    }

                                    if (unitDirection[i] == 2) {
                                        unitX[i] -= 4;
                                        unitY[i] += unitTimer[i] >> 16;
                                        unitTimer[i] += 9375;
                                        // While the body is off the map, the terrain tests below
                                        // are skipped. The bounds check after the switch decides
                                        // removal.
                                        if (isOutOfBounds(unitX[i], unitY[i] - 12, 8, 12) && isOutOfBounds(unitX[i] + 8, unitY[i] - 12, 8, 12)) {
                                            break;
                                        }

                                        // Terrain at head height ahead ends the jump in a fall,
                                        // and the unit is nudged up to 7 pixels back out of
                                        // terrain at its feet.
                                        if (isSolid(unitX[i], unitY[i] - 12)) {
                                            setUnitState(15, i);

                                            for (int n = 0; n < 7 && isSolid(unitX[i], unitY[i]); ++n) {
                                                ++unitX[i];
                                            }
                                            break;
                                        }
                                        // Terrain at the feet lands the unit, and it is lifted
                                        // until the pixel tested is clear.
                                        if (isSolid(unitX[i], unitY[i])) {
                                            setUnitState(14, i);

                                            do {
                                                --unitY[i];
                                            } while (isSolid(unitX[i] + 8, unitY[i]));
                                        }
                                        break;
                                    }
                                    if (unitDirection[i] == 3) {
                                        unitX[i] += 4;
                                        unitY[i] += unitTimer[i] >> 16;
                                        unitTimer[i] += 9375;
                                        if (isOutOfBounds(unitX[i], unitY[i] - 12, 8, 12) && isOutOfBounds(unitX[i] + 8, unitY[i] - 12, 8, 12)) {
                                            break;
                                        }

                                        if (isSolid(unitX[i] + 8, unitY[i] - 12)) {
                                            setUnitState(15, i);

                                            for (int n = 0; n < 7 && isSolid(unitX[i], unitY[i]); ++n) {
                                                --unitX[i];
                                            }
                                            break;
                                        }
                                        if (isSolid(unitX[i], unitY[i])) {
                                            setUnitState(14, i);

                                            do {
                                                --unitY[i];
                                            } while (isSolid(unitX[i], unitY[i]));
                                        }
                                    }
                                    break;
                                // State 11 digs sideways during its first 8 frames. From frame 8
                                // on, the unit settles onto the ground and moves 1 pixel per tick.
                                case 11: {
                                    if (unitAnims[i].getFrame() >= 8) {
                                        if ((groundDistance = measureGround(i)) > 0) {
                                            unitY[i] -= groundDistance;
                                        } else if (groundDistance <= -5) {
                                            stopUnit(i);
                                            break;
                                        }

                                        moveUnit(i, 1);
                                        break;
                                    }

                                    boolean clear = true;
                                    if (unitDirection[i] == 3) {
                                        // A collision quad within a dig width ahead, at mid-body
                                        // height, turns the unit back to walking the other way.
                                        for (int n = 0; n <= (digSprite.packedSize & 0xffff); ++n) {
                                            if (hitsSolidRect(unitX[i] + 8 + n, unitY[i] - 6)) {
                                                clear = false;
                                                reverseUnit(i);
                                                setUnitState(14, i);
                                                break;
                                            }
                                        }

                                        if (clear) {
                                            boolean touching = false;

                                            // With terrain ahead, the dig mask is applied at two x
                                            // positions, bottom edge one pixel above the feet: x +
                                            // 1 and x + 8 for heading 3, or x - 1 and x minus the
                                            // dig width for heading 2. With nothing ahead, the
                                            // unit walks.
                                            for (int n = 0; n <= (digSprite.packedSize & 0xffff); ++n) {
                                                if (isSolid(unitX[i] + 8 + n, unitY[i] - 6)) {
                                                    touching = true;
                                                    break;
                                                }
                                            }

                                            if (touching) {
                                                addEffect(unitX[i] + 1, unitY[i] - (digSprite.packedSize >>> 16) - 1, 1);
                                                applyMask(digMask, unitX[i] + 1, unitY[i] - (digSprite.packedSize >>> 16) - 1,
                                                        digSprite.packedSize & 0xffff, digSprite.packedSize >>> 16);
                                                addEffect(unitX[i] + 8, unitY[i] - (digSprite.packedSize >>> 16) - 1, 1);
                                                applyMask(digMask, unitX[i] + 8, unitY[i] - (digSprite.packedSize >>> 16) - 1,
                                                        digSprite.packedSize & 0xffff, digSprite.packedSize >>> 16);
                                            } else {
                                                setUnitState(14, i);
                                            }
                                        }
                                        break;
                                    }

                                    for (int n = 0; n <= (digSprite.packedSize & 0xffff); ++n) {
                                        if (hitsSolidRect(unitX[i] - n, unitY[i] - 6)) {
                                            clear = false;
                                            reverseUnit(i);
                                            setUnitState(14, i);
                                            break;
                                        }
                                    }

                                    if (clear) {
                                        boolean touching = false;

                                        for (int n = 0; n <= (digSprite.packedSize & 0xffff); ++n) {
                                            if (isSolid(unitX[i] - n, unitY[i] - 6)) {
                                                touching = true;
                                                break;
                                            }
                                        }

                                        if (touching) {
                                            addEffect(unitX[i] - 1, unitY[i] - (digSprite.packedSize >>> 16) - 1, 1);
                                            applyMask(digMask, unitX[i] - 1, unitY[i] - (digSprite.packedSize >>> 16) - 1,
                                                    digSprite.packedSize & 0xffff, digSprite.packedSize >>> 16);
                                            addEffect(unitX[i] - (digSprite.packedSize & 0xffff), unitY[i] - (digSprite.packedSize >>> 16) - 1, 1);
                                            applyMask(digMask, unitX[i] - (digSprite.packedSize & 0xffff), unitY[i] - (digSprite.packedSize >>> 16) - 1,
                                                    digSprite.packedSize & 0xffff, digSprite.packedSize >>> 16);
                                        } else {
                                            setUnitState(14, i);
                                        }
                                    }
                                    break;
                                }
                                // State 12 rises with a 16.16 speed starting at 375000 and
                                // dropping by 37500 per tick. That gives 5, 5, 4, 4, 3, 2, 2, 1, 1
                                // and 0 pixels, 27 in all, before the unit falls.
                                case 12: {
                                    if (unitTimer[i] != -1) {
                                        if (unitTimer[i] <= 0) {
                                            setUnitState(15, i);
                                            break;
                                        }

                                        // Every row the unit is about to pass is checked first. A
                                        // ceiling sets the timer to -1, which switches to hanging.
                                        for (int n = 0; n < unitTimer[i] >> 16; ++n) {
                                            if (isSolid(unitX[i], unitY[i] - 12 - n) || isSolid(unitX[i] + 8, unitY[i] - 12 - n)) {
                                                unitTimer[i] = -1;
                                                break;
                                            }
                                        }

                                        if (unitTimer[i] != -1) {
                                            unitY[i] -= unitTimer[i] >> 16;
                                            unitTimer[i] -= 37500;
                                        }
                                        break;
                                    }

                                    // Hanging moves 1 pixel along under the ceiling. A wall turns
                                    // the unit and drops it, and it also drops once the seven rows
                                    // above its head are all clear.
                                    if (unitDirection[i] == 3) {
                                        if (isSolid(unitX[i] + 8 + 1, unitY[i])) {
                                            unitDirection[i] = 2;
                                            setUnitState(15, i);
                                            continue;
                                        }
                                    } else if (isSolid(unitX[i] - 1, unitY[i])) {
                                        unitDirection[i] = 3;
                                        setUnitState(15, i);
                                        continue;
                                    }

                                    moveUnit(i, 1);
                                    int clearance = 0;

                                    for (int n = 0; n < 7 && !isSolid(unitX[i], unitY[i] - 12 - n) && !isSolid(unitX[i] + 8, unitY[i] - 12 - n); ++n) {
                                        clearance = n;
                                    }

                                    if (clearance >= 6) {
                                        setUnitState(15, i);
                                    }
                                    break;
                                }
                                // State 13 is a slower jump: 1 pixel per tick along x, with a
                                // speed from -318750 (about -4.9 pixels) gaining 9375 per tick, so
                                // it rises for 34 ticks. Collisions are handled as in state 10,
                                // but the nudges repeat until clear.
                                case 13:
                                    if (unitDirection[i] == 2) {
                                        --unitX[i];
                                        unitY[i] += unitTimer[i] >> 16;
                                        unitTimer[i] += 9375;
                                        if (isOutOfBounds(unitX[i], unitY[i] - 12, 8, 12) && isOutOfBounds(unitX[i] + 8, unitY[i] - 12, 8, 12)) {
                                            break;
                                        }

                                        if (isSolid(unitX[i], unitY[i] - 12)) {
                                            setUnitState(15, i);

                                            do {
                                                ++unitX[i];
                                            } while (isSolid(unitX[i], unitY[i]));
                                            break;
                                        }
                                        if (isSolid(unitX[i], unitY[i])) {
                                            setUnitState(14, i);

                                            do {
                                                --unitY[i];
                                            } while (isSolid(unitX[i], unitY[i]));
                                        }
                                        break;
                                    }
                                    if (unitDirection[i] == 3) {
                                        ++unitX[i];
                                        unitY[i] += unitTimer[i] >> 16;
                                        unitTimer[i] += 9375;
                                        if (isOutOfBounds(unitX[i], unitY[i] - 12, 8, 12) && isOutOfBounds(unitX[i] + 8, unitY[i] - 12, 8, 12)) {
                                            break;
                                        }

                                        if (isSolid(unitX[i] + 8, unitY[i] - 12)) {
                                            setUnitState(15, i);

                                            do {
                                                --unitX[i];
                                            } while (isSolid(unitX[i] + 8, unitY[i]));
                                            break;
                                        }
                                        if (isSolid(unitX[i], unitY[i])) {
                                            setUnitState(14, i);

                                            do {
                                                --unitY[i];
                                            } while (isSolid(unitX[i], unitY[i]));
                                        }
                                    }
                                    break;
                                // State 14 is walking. It checks the exit, then hazard rectangles
                                // (state 19), then obstacles, then follows the ground and steps 1
                                // pixel.
                                case 14:
                                    if (!checkTargetHit(i)) {
                                        if (hazardRects != null) {
                                            for (int r = 0; r < hazardRects.length; r += 4) {
                                                if (pointInRect(unitX[i], unitY[i], hazardRects[r], hazardRects[r + 1], hazardRects[r + 2], hazardRects[r + 3])) {
                                                    setUnitState(19, i);
                                                    continue unitLoop;
                                                }
                                            }
                                        }

                                        checkHazards(i);

                                        // This loop also runs once; continue unitLoop inside it
                                        // moves straight to the next unit.
                                        for (int pass = 0; pass < 1; ++pass) {
                                            if ((groundDistance = measureGround(i)) > 0) {
                                                // Steps up to 4 pixels high are climbed. A step of 5
                                                // reverses the unit, but with floaterFlag it starts
                                                // a climb unless it overlaps a unit in state 3,
                                                // which reverses it instead.
                                                if (groundDistance < 5) {
                                                    unitY[i] -= groundDistance;
                                                } else {
                                                    if (floaterFlag[i]) {
                                                        boolean onBlocker = false;

                                                        for (int other = 0; other < unitCount; ++other) {
                                                            if (rectsOverlap(unitX[i], unitY[i] - 12, 8, 12, unitX[other], unitY[other] - 12, 8, 12) && unitState[other] == 3) {
                                                                onBlocker = true;
                                                                reverseUnit(i);
                                                                break;
                                                            }
                                                        }

                                                        if (!onBlocker) {
                                                            setUnitState(0, i);
                                                        }
                                                        continue unitLoop;
                                                    }
                                                    reverseUnit(i);
                                                }
                                            } else {
                                                // A drop of 5 or more starts a fall before the step.
                                                // Smaller drops are followed down.
                                                if (groundDistance <= -5) {
                                                    stopUnit(i);
                                                    continue unitLoop;
                                                }
                                                unitY[i] += Math.abs(groundDistance);
                                            }

                                            moveUnit(i, 1);
                                        }
                                    }
                                    break;
                                // State 15 falls 4 pixels per tick and adds 4 to unitTimer, so
                                // landUnit sees the fall distance. setUnitState resets the timer
                                // to 0, so up to 12 ticks (48 pixels) is survived and 13 or more
                                // gives state 16.
                                case 15:
                                    unitY[i] += 4;
                                    unitTimer[i] += 4;
                                    landUnit(4, i);
                                    checkHazards(i);
                                    // With blockerFlag set, the fall switches to the slower state
                                    // 1.
                                    if (blockerFlag[i]) {
                                        setUnitState(1, i);
                                    }
                                    break;
                                // These states end with an animation. On its last frame the unit
                                // is removed (state 23) and its animation released.
                                case 16:
                                case 19:
                                case 21:
                                    if (unitAnims[i].getFrame() == unitAnims[i].getLength() - 1) {
                                        setUnitState(23, i);
                                        killUnit(i);
                                    }
                                    break;
                                // Units that reach the end of state 17 are counted as saved before
                                // removal.
                                case 17:
                                    if (unitAnims[i].getFrame() == unitAnims[i].getLength() - 1) {
                                        setUnitState(23, i);
                                        ++savedCount;
                                        killUnit(i);
                                    }
                                    break;
                                case 18:
                                    if (unitAnims[i].getFrame() == unitAnims[i].getLength() - 1) {
                                        setUnitState(14, i);
                                    }
                                    break;
                                // State 20 applies the wall mask centred on the body centre (x +
                                // 4, y - 6) in a single tick, then removes the unit.
                                case 20:
                                    addEffect(unitX[i] + (4 - ((effectSprite.packedSize & 0xffff) >> 1)), unitY[i] - (6 + (effectSprite.packedSize >>> 16 >> 1)), 0);
                                    applyMask(wallMask, unitX[i] + (4 - ((effectSprite.packedSize & 0xffff) >> 1)),
                                            unitY[i] - (6 + (effectSprite.packedSize >>> 16 >> 1)), effectSprite.packedSize & 0xffff, effectSprite.packedSize >>> 16);
                                    setUnitState(23, i);
                                    killUnit(i);
                                    break;
                                // State 30 follows six table steps, jumpDx toward +x and jumpDy
                                // upward, then continues as the arc of state 31.
                                case 30:
                                    if (unitTimer[i] < 6) {
                                        unitX[i] += jumpDx[unitTimer[i]];
                                        unitY[i] -= jumpDy[unitTimer[i]];
                                        unitTimer[i]++;
                                        break;
                                    }
                                    setUnitState(31, i);
                                    break;
                                // State 31 moves 3 pixels toward +x per tick, with speed starting
                                // at -150000 and growing by 9375. When the front foot touches
                                // terrain it lands, and the landing is fatal if it is 49 or more
                                // pixels below fallLimitY.
                                case 31:
                                    unitX[i] += 3;
                                    unitY[i] += unitTimer[i] >> 16;
                                    unitTimer[i] += 9375;
                                    if (isSolid(unitX[i] + 8, unitY[i])) {
                                        if (unitY[i] - fallLimitY >= 49) {
                                            setUnitState(16, i);
                                        } else {
                                            setUnitState(14, i);
                                        }

                                        // The feet are lifted to the first clear row within 10
                                        // pixels. The unit then backs off terrain at the front
                                        // foot by up to 2 pixels, and if it had to back off it
                                        // turns toward -x.
                                        int lift = 0;

                                        for (int n = 0; n < 10; ++n) {
                                            if (!isSolid(unitX[i] + 8, unitY[i] - n)) {
                                                lift = n;
                                                break;
                                            }
                                        }

                                        unitY[i] -= lift;
                                        int shift = 0;
                                        int n = 0;

                                        while (n < 3) {
                                            if (isSolid(unitX[i] + 8 - n, unitY[i])) {
                                                ++n;
                                                continue;
                                            }
                                            shift = n;
                                            if (n > 0) {
                                                unitDirection[i] = 2;
                                            }
                                            break;
                                        }

                                        unitX[i] -= shift;
                                    }
                                    break;
                                default:
                                    break;
                            }

                            // After any state handler the unit is removed when its body is past
                            // either side, has its feet at row 0 or above, or lies wholly below
                            // the map.
                            if (isOutOfBounds(unitX[i], unitY[i], 8, 12)) {
                                setUnitState(23, i);
                                killUnit(i);
                            }
                        }
                    }

                    // animTick is reset only after all units have used it, so every unit steps on
                    // the same ticks.
                    if (animTick >= 2) {
                        animTick = 0;
                    }
                }
            }

            // Advances each obstacle. Active ones run their animation and act at set frames, and
            // inactive portals wake up when a unit has been queued for them.
            if (obstacleX != null) {
                for (int i = 0; i < obstacleX.length; ++i) {
                    if (obstacleActive[i]) {
                        // An active portal that is not blocked acts as the entrance. During frames
                        // 8 to 10, if its partner is free, the first unit whose body contains the
                        // entry point becomes the partner's occupant and is hidden in state 22.
                        if (obstacleType[i] == 6 && levelType == 1) {
                            if (!portals[findPortalIndex(i)].blocked) {
                                int portalIdx = findPortalIndex(i);
                                int pairIdx;
                                // Portals pair by slot: an odd slot's partner is the one before
                                // it, and an even slot's partner is the one after. So 0 pairs with
                                // 1 and 2 with 3.
                                if ((portalIdx + 1) % 2 == 0) {
                                    pairIdx = portalIdx - 1;
                                } else {
                                    pairIdx = portalIdx + 1;
                                }

                                if (portals[pairIdx].occupant == -1 && obstacleAnims[i].getFrame() > 7 && obstacleAnims[i].getFrame() < 11) {
                                    for (int u = 0; u < unitCount; ++u) {
                                        if (unitState[u] != 22 && unitState[u] != 2
                                                && pointInRect(obstacleX[i] + 12 - 1, obstacleY[i] - 5 - 24, unitX[u], unitY[u] - 12, 8, 12)) {
                                            Portal pair = portals[pairIdx];
                                            if (pair.occupant == -1) {
                                                pair.occupant = u;
                                            }

                                            setUnitState(22, u);
                                            break;
                                        }
                                    }
                                }
                            } else if (obstacleAnims[i].getFrame() == 6) {
                                // A blocked portal acts as the exit. At frame 6 it releases its
                                // occupant centred on its 24-pixel width (x + 12 - 4), feet 24
                                // pixels above its stored y, walking.
                                Portal portal = portals[findPortalIndex(i)];
                                int arriving = -1;
                                if (portal.occupant != -1) {
                                    arriving = portal.occupant;
                                    portal.occupant = -1;
                                }

                                unitX[arriving] = obstacleX[i] + 12 - 4;
                                unitY[arriving] = obstacleY[i] - 24;
                                setUnitState(14, arriving);
                            }

                            // At the last frame the portal resets and unblocks. The break then
                            // leaves the obstacle loop for this tick.
                            if (obstacleAnims[i].getFrame() == obstacleAnims[i].getLength() - 1) {
                                obstacleActive[i] = false;
                                obstacleAnims[i].play(0, -1);
                                obstacleAnims[i].play(0);
                                portals[findPortalIndex(i)].blocked = false;
                                break;
                            }
                            obstacleAnims[i].step();
                        } else {
                            for (int u = 0; u < unitCount; ++u) {
                                // Other obstacle types act on units at frame 4. Type 5 in
                                // levelType 0 sets state 21 on units touching a 2x2 point. Type 3
                                // removes units containing its base point and starts its overlay.
                                // Type 11 removes units in a 15x5 strip 62 pixels below its top.
                                if (obstacleType[i] == 5 && levelType == 0) {
                                    if (obstacleAnims[i].getFrame() == 4 && rectsOverlap(unitX[u], unitY[u] - 12, 8, 12, obstacleX[i] + 3, obstacleY[i], 2, 2)) {
                                        setUnitState(21, u);
                                    }
                                } else if (obstacleType[i] == 3) {
                                    if (obstacleAnims[i].getFrame() == 4 && pointInRect(obstacleX[i] + 12, obstacleY[i] + 47, unitX[u], unitY[u] - 12, 8, 12)) {
                                        setUnitState(23, u);
                                        killUnit(u);
                                        obstacleOverlays[i].play(-1);
                                    }
                                } else if (obstacleType[i] == 11 && obstacleAnims[i].getFrame() == 4
                                        && rectsOverlap(unitX[u], unitY[u] - 12, 8, 12, obstacleX[i] + 5, obstacleY[i] + 62, 15, 5)) {
                                    setUnitState(23, u);
                                    killUnit(u);
                                }
                            }

                            // At the last frame the obstacle rests on frame 0 and waits to be
                            // triggered again. The break ends the obstacle loop for this tick.
                            if (obstacleAnims[i].getFrame() == obstacleAnims[i].getLength() - 1) {
                                obstacleActive[i] = false;
                                obstacleAnims[i].play(0);
                                break;
                            }
                            obstacleAnims[i].step();
                            // Type 2's overlay advances during frames 3 to 6 and rewinds after
                            // them. Type 3's overlay advances during frames 4 to 11.
                            if (obstacleType[i] == 2) {
                                if (obstacleAnims[i].getFrame() > 2 && obstacleAnims[i].getFrame() <= 6) {
                                    obstacleOverlays[i].step();
                                } else if (obstacleAnims[i].getFrame() > 6) {
                                    obstacleOverlays[i].play(0);
                                }
                            }

                            if (obstacleType[i] == 3 && obstacleAnims[i].getFrame() >= 4 && obstacleAnims[i].getFrame() < 12) {
                                obstacleOverlays[i].step();
                            }
                        }
                    } else if (obstacleType[i] == 6) {
                        // An inactive portal with an occupant waiting wakes up as an exit and is
                        // marked blocked. Otherwise it loops its idle animation.
                        if (portals[findPortalIndex(i)].occupant != -1) {
                            obstacleActive[i] = true;
                            obstacleAnims[i].play(1, -1);
                            portals[findPortalIndex(i)].blocked = true;
                        } else if (obstacleAnims[i].getFrame() < obstacleAnims[i].getLength() - 1) {
                            obstacleAnims[i].step();
                        } else {
                            obstacleAnims[i].play(0);
                        }
                    }
                }
            }

            // Projectiles are handled after units and obstacles, so a shot fired this tick moves
            // in the same tick.
            projectileLoop:
            for (int p = 0; p < projectileCount; ++p) {
                // Shots that have left the map, or that exploded on the previous tick (type 1),
                // are removed.
                if (isOutOfBounds(projectileX[p] >> 16, projectileY[p] >> 16, 1, 1)) {
                    removeProjectile(p);
                } else if (projectileType[p] == 1) {
                    removeProjectile(p);
                } else {
                    if (projectileType[p] == 2) {
                        // Horizontal speed is 600000 in 16.16, about 9.2 pixels per tick. steps is
                        // the length of this tick's move, and every pixel along x on the current
                        // row is tested, so thin terrain between two positions is still found.
                        int steps = distance(projectileX[p] >> 16, projectileY[p] >> 16, (projectileX[p] - 600000) >> 16, (projectileY[p] + projectileVy[p]) >> 16);

                        for (int s = 0; s < steps; ++s) {
                            if (isSolid((projectileX[p] >> 16) - s, projectileY[p] >> 16)) {
                                projectileX[p] = ((projectileX[p] >> 16) - s) << 16;
                                explodeProjectile(p);
                                // A hit ends projectile processing for the whole tick.
                                break projectileLoop;
                            }
                        }

                        projectileX[p] -= 600000;
                        projectileY[p] += projectileVy[p];
                    } else {
                        int steps = distance(projectileX[p] >> 16, projectileY[p] >> 16, (projectileX[p] + 600000) >> 16, (projectileY[p] + projectileVy[p]) >> 16);

                        for (int s = 0; s < steps; ++s) {
                            if (isSolid((projectileX[p] >> 16) + s, projectileY[p] >> 16)) {
                                projectileX[p] = ((projectileX[p] >> 16) + s) << 16;
                                explodeProjectile(p);
                                break projectileLoop;
                            }
                        }

                        projectileX[p] += 600000;
                        projectileY[p] += projectileVy[p];
                    }

                    // Gravity adds 37500, about 0.57 pixels per tick, to the vertical speed.
                    projectileVy[p] += 37500;
                }
            }
        }
        return nextState;
    }

    /**
     * Linear search for the portal whose id equals the given obstacle index. Returns -1 when there
     * is none.
     */
    private static int findPortalIndex(int targetId) {
        int foundIndex = -1;

        for (int i = 0; i < portals.length; ++i) {
            if (portals[i].id == targetId) {
                foundIndex = i;
                break;
            }
        }

        return foundIndex;
    }

    /**
     * Reads keys for one frame. In pointer mode outside pause, direction keys jump to the nearest
     * unit that way and key bit 16 applies a skill. Otherwise held direction keys accelerate the
     * free cursor, key bit 16 applies a skill at the cursor, and key bit 1048576 locks the camera
     * on the unit nearest the cursor.
     */
    private static void handleInput() {
        if (pointerMode && !pauseMenu) {
            if (KeyState.isPressed(64)) {
                selectUnitInDirection(3);
            } else if (KeyState.isPressed(32)) {
                selectUnitInDirection(2);
            } else if (KeyState.isPressed(256)) {
                selectUnitInDirection(0);
            } else if (KeyState.isPressed(128)) {
                selectUnitInDirection(1);
            } else if (KeyState.isPressed(524288)) {
                selectUnitInDirection(4);
            } else if (KeyState.isPressed(131072)) {
                selectUnitInDirection(5);
            } else if (KeyState.isPressed(8192)) {
                selectUnitInDirection(6);
            } else if (KeyState.isPressed(2048)) {
                selectUnitInDirection(7);
            }

            if (KeyState.isPressed(16)) {
                handleSelect();
            }
        } else {
            if (KeyState.isHeld(64)) {
                cameraFollow = false;
                // Each held frame adds 196608 (3 pixels) per axis until the speed reaches 1572864
                // (24 pixels), in 16.16.
                if (scrollVelX > -1572864) {
                    scrollVelX -= 196608;
                }
            } else if (KeyState.isHeld(32)) {
                cameraFollow = false;
                if (scrollVelX < 1572864) {
                    scrollVelX += 196608;
                }
            } else if (KeyState.isHeld(256)) {
                cameraFollow = false;
                if (scrollVelY > -1572864) {
                    scrollVelY -= 196608;
                }
            } else if (KeyState.isHeld(128)) {
                cameraFollow = false;
                if (scrollVelY < 1572864) {
                    scrollVelY += 196608;
                }
            } else if (KeyState.isHeld(524288)) {
                cameraFollow = false;
                if (scrollVelY > -1572864) {
                    scrollVelY -= 196608;
                }

                if (scrollVelX > -1572864) {
                    scrollVelX -= 196608;
                }
            } else if (KeyState.isHeld(131072)) {
                cameraFollow = false;
                if (scrollVelY > -1572864) {
                    scrollVelY -= 196608;
                }

                if (scrollVelX < 1572864) {
                    scrollVelX += 196608;
                }
            } else if (KeyState.isHeld(8192)) {
                cameraFollow = false;
                if (scrollVelY < 1572864) {
                    scrollVelY += 196608;
                }

                if (scrollVelX > -1572864) {
                    scrollVelX -= 196608;
                }
            } else if (KeyState.isHeld(2048)) {
                cameraFollow = false;
                if (scrollVelX < 1572864) {
                    scrollVelX += 196608;
                }

                if (scrollVelY < 1572864) {
                    scrollVelY += 196608;
                }
            } else if (KeyState.isPressed(16)) {
                handleSelect();
            } else if (KeyState.isPressed(1048576) && !pauseMenu) {
                if (unitCount <= 0) {
                    return;
                }

                int selectedIdx = 0;
                int minDist = 100000;

                for (int i = 0; i < unitCount; ++i) {
                    int dist;
                    if (unitState[i] != 23
                            && (dist = distance(unitX[i] + cursorOffsetX - cameraX, unitY[i] - cursorOffsetY - cameraY, cursorScreenX + 7, cursorScreenY + 7)) < minDist) {
                        selectedIdx = i;
                        minDist = dist;
                    }
                }

                selectedUnit = (byte) selectedIdx;
                cameraFollow = true;
            }

            // Releasing every direction key stops scrolling at once rather than waiting for
            // updateCamera's decay.
            if (!KeyState.isHeld(64) && !KeyState.isHeld(32) && !KeyState.isHeld(256) && !KeyState.isHeld(128) && !KeyState.isHeld(524288) && !KeyState.isHeld(131072) && !KeyState.isHeld(8192) && !KeyState.isHeld(2048)) {
                scrollVelY = 0;
                scrollVelX = 0;
                return;
            }
        }
    }

    /**
     * Applies the selected skill or picks a slot, after dismissing any tutorial hint. A press that
     * dismisses the level panel does nothing else.
     */
    private static void handleSelect() {
        if (tutorialMode && hintShowing) {
            hintShowing = false;
            HudOverlay.buttonsShown = false;
            HudOverlay.textShown = false;
            KeyState.consume(24);
        }

        if (levelComplete) {
            hintShowing = false;
            HudOverlay.buttonsShown = false;
            HudOverlay.textShown = false;
            KeyState.consume(24);
            levelComplete = false;
            return;
        }
        // With a free cursor, or while paused, a click in the bottom HUD strip picks a slot.
        // Otherwise the skill goes to the first unit under the 7x7 cursor box that accepts it.
        if (!pointerMode && !cameraFollow || pauseMenu) {
            if (!pointerMode || pauseMenu) {
                if (pointInRect(cursorScreenX + 3, cursorScreenY + 3, 0, 320 - hudHeight, 240, 320)) {
                    for (int i = 0; i <= slotCount; ++i) {
                        // Rectangles are tested leftward from the right edge. The one starting at
                        // 240 - i * width is drawn slot i - 1: with a slot width of 30, a cursor
                        // at x 205 first matches i = 2 (x 180 to 210) and selects slot 1.
                        if (pointInRect(cursorScreenX + 3, cursorScreenY + 3, 240 - i * (slotSprite.packedSize & 0xffff), 320 - hudHeight,
                                slotSprite.packedSize & 0xffff, slotSprite.packedSize >>> 16)) {
                            selectedSlot = (byte) (i - 1);
                            return;
                        }
                    }
                    return;
                }
                // The count check comes before tryApplySkill, so an empty slot never reaches it.
                // The loop stops at the first unit that accepts the skill.
                for (int i = 0; i < unitCount; ++i) {
                    if (rectsOverlap(cursorScreenX + 3, cursorScreenY + 3, 7, 7, unitX[i] - cameraX, unitY[i] - cameraY - 12, 8, 12)
                            && slotCounts[slotCount - 1 - selectedSlot] > 0 && tryApplySkill(i)) {
                        cursorAnim.play(0);
                        animQueued = true;
                        return;
                    }
                }
            }
        } else if (slotCounts[slotCount - 1 - selectedSlot] > 0 && unitCount > 0) {
            // Pointer or follow mode applies the skill to selectedUnit. The click animation plays
            // even when the unit refuses.
            tryApplySkill(selectedUnit);
            cursorAnim.play(0);
            animQueued = true;
            return;
        }
    }

    /**
     * Moves selectedUnit to the nearest live unit strictly on the requested side: 0 smaller y, 1
     * larger y, 2 larger x, 3 smaller x. 4 to 7 are the diagonals: both smaller, larger x with
     * smaller y, smaller x with larger y, and both larger. Nothing changes with fewer than two
     * units or no candidate.
     */
    private static void selectUnitInDirection(int direction) {
        if (unitCount > 1) {
            int selectedIdx = -1;
            int minDist = 100000;

            int dist;
            int i;
            if (direction == 0) {
                for (i = 0; i < unitCount; ++i) {
                    if (i != selectedUnit && unitState[i] != 23 && unitY[i] < unitY[selectedUnit]) {
                        // Distances are measured between body centres (x + 4, y - 6). The camera
                        // terms cancel in the difference.
                        dist = distance(unitX[i] + 4 - cameraX, unitY[i] - 6 - cameraY, unitX[selectedUnit] + 4 - cameraX, unitY[selectedUnit] - 6 - cameraY);
                        if (dist < minDist) {
                            selectedIdx = i;
                            minDist = dist;
                        }
                    }
                }
            } else if (direction == 1) {
                for (i = 0; i < unitCount; ++i) {
                    if (i != selectedUnit && unitState[i] != 23 && unitY[i] > unitY[selectedUnit]) {
                        dist = distance(unitX[i] + 4 - cameraX, unitY[i] - 6 - cameraY, unitX[selectedUnit] + 4 - cameraX, unitY[selectedUnit] - 6 - cameraY);
                        if (dist < minDist) {
                            selectedIdx = i;
                            minDist = dist;
                        }
                    }
                }
            } else if (direction == 2) {
                for (i = 0; i < unitCount; ++i) {
                    if (i != selectedUnit && unitState[i] != 23 && unitX[i] > unitX[selectedUnit]) {
                        dist = distance(unitX[i] + 4 - cameraX, unitY[i] - 6 - cameraY, unitX[selectedUnit] + 4 - cameraX, unitY[selectedUnit] - 6 - cameraY);
                        if (dist < minDist) {
                            selectedIdx = i;
                            minDist = dist;
                        }
                    }
                }
            } else if (direction == 3) {
                for (i = 0; i < unitCount; ++i) {
                    if (i != selectedUnit && unitState[i] != 23 && unitX[i] < unitX[selectedUnit]) {
                        dist = distance(unitX[i] + 4 - cameraX, unitY[i] - 6 - cameraY, unitX[selectedUnit] + 4 - cameraX, unitY[selectedUnit] - 6 - cameraY);
                        if (dist < minDist) {
                            selectedIdx = i;
                            minDist = dist;
                        }
                    }
                }
            } else if (direction == 4) {
                for (i = 0; i < unitCount; ++i) {
                    if (i != selectedUnit && unitState[i] != 23 && unitX[i] < unitX[selectedUnit] && unitY[i] < unitY[selectedUnit]) {
                        dist = distance(unitX[i] + 4 - cameraX, unitY[i] - 6 - cameraY, unitX[selectedUnit] + 4 - cameraX, unitY[selectedUnit] - 6 - cameraY);
                        if (dist < minDist) {
                            selectedIdx = i;
                            minDist = dist;
                        }
                    }
                }
            } else if (direction == 5) {
                for (i = 0; i < unitCount; ++i) {
                    if (i != selectedUnit && unitState[i] != 23 && unitX[i] > unitX[selectedUnit] && unitY[i] < unitY[selectedUnit]) {
                        dist = distance(unitX[i] + 4 - cameraX, unitY[i] - 6 - cameraY, unitX[selectedUnit] + 4 - cameraX, unitY[selectedUnit] - 6 - cameraY);
                        if (dist < minDist) {
                            selectedIdx = i;
                            minDist = dist;
                        }
                    }
                }
            } else if (direction == 6) {
                for (i = 0; i < unitCount; ++i) {
                    if (i != selectedUnit && unitState[i] != 23 && unitX[i] < unitX[selectedUnit] && unitY[i] > unitY[selectedUnit]) {
                        dist = distance(unitX[i] + 4 - cameraX, unitY[i] - 6 - cameraY, unitX[selectedUnit] + 4 - cameraX, unitY[selectedUnit] - 6 - cameraY);
                        if (dist < minDist) {
                            selectedIdx = i;
                            minDist = dist;
                        }
                    }
                }
            } else if (direction == 7) {
                for (i = 0; i < unitCount; ++i) {
                    if (i != selectedUnit && unitState[i] != 23 && unitX[i] > unitX[selectedUnit] && unitY[i] > unitY[selectedUnit]) {
                        dist = distance(unitX[i] + 4 - cameraX, unitY[i] - 6 - cameraY, unitX[selectedUnit] + 4 - cameraX, unitY[selectedUnit] - 6 - cameraY);
                        if (dist < minDist) {
                            selectedIdx = i;
                            minDist = dist;
                        }
                    }
                }
            }

            if (selectedIdx != -1) {
                selectedUnit = (byte) selectedIdx;
            }
        }
    }

    /**
     * Passes the squared Euclidean distance to MathUtil.sqrt; for (0, 0) and (3, 4) that is 25.
     */
    private static int distance(int x1, int y1, int x2, int y2) {
        int dx = x1 - x2;
        int dy = y1 - y2;
        return MathUtil.sqrt(dx * dx + dy * dy);
    }

    /**
     * Updates the view. In free-cursor mode it decays scrolling and pushes the camera when the
     * cursor reaches an edge. In follow mode it centres on selectedUnit and puts the cursor on it.
     * clampCamera then applies letterboxing.
     */
    private static void updateCamera() {
        if ((!pointerMode || pauseMenu) && !cameraFollow) {
            // After a skill, the click animation runs until frame 6 and then rests on frame 0.
            if (animQueued) {
                cursorAnim.step();
                if (cursorAnim.getFrame() == 6) {
                    cursorAnim.play(0);
                    animQueued = false;
                }
            }

            cursorOverUnit = false;

            for (int i = 0; i < unitCount; ++i) {
                if (unitState[i] != 23 && pointInRect(selectX, selectY, unitX[i] - cameraX, unitY[i] - cameraY - 12, 8, 12)) {
                    cursorOverUnit = true;
                    break;
                }
            }

            // Speed decays by 67728, just over 1 pixel, on each call, and there are two calls per
            // frame.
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

            // Past the left edge the camera scrolls by the current speed, stops at 0, and pins the
            // cursor at 0.
            if (cursorScreenX < 0) {
                if (Math.abs(scrollVelX >> 16) != 0) {
                    if (cameraX - Math.abs(scrollVelX >> 16) > 0) {
                        cameraX -= Math.abs(scrollVelX >> 16);
                    } else {
                        cameraX = 0;
                    }

                    cursorScreenX = 0;
                }
            } else if (cursorScreenX + 14 > 240 && Math.abs(scrollVelX >> 16) != 0) {
                // The cursor is 14 pixels wide, so pinning it at 226 keeps it inside 240. The
                // camera stops at mapWidth - 240.
                if (cameraX + 240 + (scrollVelX >> 16) < mapWidth) {
                    cameraX += scrollVelX >> 16;
                } else {
                    cameraX = mapWidth - 240;
                }

                cursorScreenX = 226;
            }

            if (cursorScreenY < 0 && Math.abs(scrollVelY >> 16) != 0) {
                if (cameraY - Math.abs(scrollVelY >> 16) > 0) {
                    cameraY -= Math.abs(scrollVelY >> 16);
                } else {
                    cameraY = 0;
                }

                cursorScreenY = 0;
            }

            // At the bottom the cursor is pinned at 306, and the camera only moves while the view
            // stays inside the map.
            if (cursorScreenY + 7 >= 320) {
                if (cameraY + (scrollVelY >> 16) + (320 - hudHeight) < mapHeight) {
                    cameraY += scrollVelY >> 16;
                }

                cursorScreenY = 306;
            }
        } else {
            if (!pauseMenu) {
                // Centres x on the unit with clamping. With mapWidth 800, unitX 500 gives cameraX
                // 380 and unitX 700 gives 560.
                if (unitX[selectedUnit] - 120 <= 0) {
                    cameraX = 0;
                } else if (unitX[selectedUnit] + 120 > mapWidth) {
                    cameraX = mapWidth - 240;
                } else {
                    cameraX = unitX[selectedUnit] - 120;
                }

                // The vertical centre puts half the playfield above the unit's head (unitY - 12),
                // clamped to the map.
                if (unitY[selectedUnit] - 12 - ((320 - hudHeight) >> 1) <= 0) {
                    cameraY = 0;
                } else if (unitY[selectedUnit] - 12 + ((320 - hudHeight) >> 1) > mapHeight) {
                    cameraY = mapHeight - (320 - hudHeight);
                } else {
                    cameraY = unitY[selectedUnit] - 12 - ((320 - hudHeight) >> 1) - 1;
                }

                // On a map narrower or shorter than the view, the cursor uses the letterbox offset
                // instead of the camera.
                if (240 > mapWidth) {
                    cursorScreenX = unitX[selectedUnit] + letterboxX - 1;
                } else {
                    cursorScreenX = unitX[selectedUnit] - cameraX - 1;
                }

                if (320 - hudHeight > mapHeight) {
                    cursorScreenY = unitY[selectedUnit] + letterboxY - 14;
                } else {
                    cursorScreenY = unitY[selectedUnit] - cameraY - 14;
                }
            }

            // In this mode the click animation rests on frame 6 afterwards.
            if (animQueued) {
                cursorAnim.step();
                if (cursorAnim.getFrame() == 6) {
                    cursorAnim.play(6);
                    animQueued = false;
                }
            }

            // Each miss resets cursorOverUnit, so it stays true only when the loop breaks on a
            // hit.
            for (int i = 0; i < unitCount; ++i) {
                if (pointInRect(selectX - cameraX, selectY - cameraY, unitX[i] - cameraX, unitY[i] - cameraY - 12, 8, 12)) {
                    cursorOverUnit = true;
                    break;
                }

                cursorOverUnit = false;
            }
        }

        clampCamera();
    }

    /**
     * Centres a map narrower than 240 with a negative cameraX, aligns a map shorter than the
     * playfield to its bottom, and otherwise clamps cameraY at 0. For example mapWidth 200 gives
     * letterboxX 20 and cameraX -20, so map x 0 draws at screen x 20.
     */
    public static void clampCamera() {
        cameraByteOffset = 0;
        if (240 > mapWidth) {
            letterboxX = (240 - mapWidth) >> 1;
            cameraX = -letterboxX;
        } else {
            letterboxX = 0;
            cameraByteOffset = cameraX;
        }

        if (320 - hudHeight > mapHeight) {
            // The whole vertical gap goes above the map, so its bottom edge meets the HUD strip.
            letterboxY = 320 - hudHeight - mapHeight;
            cameraY = -letterboxY;
        } else {
            letterboxY = 0;
            if (cameraY < 0) {
                cameraY = 0;
            }

            cameraByteOffset += cameraY * mapWidth;
        }

        if (cameraByteOffset != lastCameraOffset) {
            lastCameraOffset = cameraByteOffset;
        }
    }

    /**
     * Draws the level in layers while nextState is 102: background, objects, holes, debris,
     * markers, doors, spawn and exit sprites, some obstacles, overlays, units, projectiles, other
     * obstacles, the tutorial highlight, HUD and menus. The hint line and cursor are drawn last.
     */
    public static void render(Graphics graphics) {
        switch (nextState) {
            case 102: {
                Graphics g = graphics;
                try {
                    g.setColor(0);
                    // Only the playfield is cleared here; drawHud fills the strip below it.
                    g.fillRect(0, 0, 240, 320 - hudHeight);

                    int i;
                    for (i = 0; i < objectX.length; ++i) {
                        // Object types whose sprite was never loaded are skipped.
                        if (objectSprites[objectType[i]] != null) {
                            objectSprites[objectType[i]].draw(g, objectX[i] - cameraX, objectY[i] - cameraY);
                        }
                    }

                    if (effectX != null) {
                        g.setColor(0);

                        for (i = 0; i < effectX.length; ++i) {
                            // Effects are drawn after objects, so dug holes cover the terrain
                            // images.
                            if (effectType[i] == 3) {
                                g.fillRect(effectX[i] - cameraX, effectY[i] - cameraY, 13, 14);
                            } else if (effectType[i] == 4) {
                                g.fillRect(effectX[i] - cameraX, effectY[i] - cameraY, 13, 13);
                            } else {
                                tileSprites[effectType[i]].draw(g, effectX[i] - cameraX, effectY[i] - cameraY);
                            }
                        }
                    }

                    if (debrisX != null) {
                        g.setColor(16777215);

                        for (i = 0; i < debrisX.length; ++i) {
                            // An x of -1 marks debris erased by a later effect.
                            if (debrisX[i] != -1) {
                                g.fillRect(debrisX[i] - cameraX, debrisY[i] - 1 - cameraY, 8, 2);
                            }
                        }
                    }

                    if (markerX != null) {
                        for (i = 0; i < markerX.length; ++i) {
                            markerSprite.draw(g, markerX[i] - cameraX, markerY[i] - cameraY);
                        }
                    }

                    if (arrowX != null) {
                        for (i = 0; i < arrowX.length; ++i) {
                            doorSprite.draw(g, arrowX[i] - cameraX, arrowY[i] - cameraY);
                        }
                    }

                    for (i = 0; i < startX.length; ++i) {
                        spawnSprite.draw(g, startX[i] - cameraX, startY[i] - cameraY);
                    }

                    for (i = 0; i < exitX.length; ++i) {
                        exitSprite.draw(g, exitX[i] - cameraX, exitY[i] - cameraY);
                    }

                    if (obstacleX != null) {
                        for (i = 0; i < obstacleX.length; ++i) {
                            // Types 3, 5 and 11 draw their animation here, below the units.
                            // drawObstacles later draws type 3's trap sprite and the other types'
                            // animations above the units.
                            if ((obstacleType[i] == 3 || obstacleType[i] == 5 || obstacleType[i] == 11) && obstacleAnims[i] != null) {
                                obstacleAnims[i].draw(g, obstacleX[i] - cameraX, obstacleY[i] - cameraY);
                            }
                        }
                    }

                    if (obstacleOverlays != null) {
                        for (i = 0; i < obstacleOverlays.length; ++i) {
                            if (obstacleType[i] == 3) {
                                if (obstacleAnims[i].getFrame() >= 4 && obstacleAnims[i].getFrame() <= 12) {
                                    obstacleOverlays[i].draw(g, obstacleX[i] - cameraX, obstacleY[i] - cameraY);
                                }
                            } else if (obstacleType[i] == 2 && obstacleAnims[i].getFrame() >= 2 && obstacleAnims[i].getFrame() <= 6) {
                                obstacleOverlays[i].draw(g, obstacleX[i] - cameraX, obstacleY[i] - cameraY);
                            }
                        }
                    }

                    if (unitCount > 0) {
                        for (i = 0; i < unitCount; ++i) {
                            // A unit in state 20 is drawn as the blast sprite centred on its body.
                            // Hidden (22) and removed (23) units are not drawn.
                            if (unitState[i] == 20) {
                                effectSprite.draw(g, unitX[i] + (4 - ((effectSprite.packedSize & 0xffff) >> 1)) - cameraX,
                                        unitY[i] - (6 + (effectSprite.packedSize >>> 16 >> 1)) - cameraY);
                            } else if (unitState[i] != 23 && unitState[i] != 22) {
                                unitAnims[i].draw(g, unitX[i] - cameraX, unitY[i] - cameraY);
                            }

                            int remainingBombTicks;
                            // The countdown shows 5 - bombStage, so 5 down to 1, centred above the
                            // head.
                            if (bombFlag[i] && (remainingBombTicks = 5 - bombStage[i]) > 0 && unitState[i] != 22) {
                                g.setColor(-1);
                                g.drawString(new StringBuffer().append("").append(remainingBombTicks).toString(),
                                        unitX[i] + 4 - (g.getFont().charWidth('X') >> 1) - cameraX,
                                        unitY[i] - cameraY - 12 - g.getFont().getHeight(), 20);
                            }
                        }
                    }

                    drawProjectiles(g);
                    drawObstacles(g);
                    // Hints with action 32 show their target rectangle, filled and outlined.
                    if (tutorialMode && hintIndex > 0 && hintActions[hintIndex - 1] == 32) {
                        g.setColor(3430144);
                        g.fillRect(hintRectX[hintIndex - 1] - cameraX, hintRectY[hintIndex - 1] - cameraY, hintRectWidth[hintIndex - 1], hintRectHeight[hintIndex - 1]);
                        g.setColor(7461179);
                        g.drawRect(hintRectX[hintIndex - 1] - cameraX, hintRectY[hintIndex - 1] - cameraY, hintRectWidth[hintIndex - 1], hintRectHeight[hintIndex - 1]);
                    }

                    drawHud(g);
                    if (pauseMenu) {
                        pauseSprite.draw(g, 0, 10 + (headerSprite.packedSize >>> 16) + 1);
                    } else if (confirmQuit) {
                        confirmSprite.draw(g, 0, 10 + (headerSprite.packedSize >>> 16) + 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (tutorialMode) {
                    // A hintLineX of -1 means the hint has no pointer line. The line starts at the
                    // centre of the overlay box.
                    if (hintShowing && hintLineX[hintIndex - 1] != -1) {
                        g.setColor(7461179);
                        if (hintLineFlipped[hintIndex - 1]) {
                            g.drawLine(HudOverlay.boxX + (HudOverlay.boxW >> 1), HudOverlay.boxY + (HudOverlay.boxH >> 1), hintLineX[hintIndex - 1] - cameraX, hintLineY[hintIndex - 1] - cameraY);
                        } else {
                            g.drawLine(HudOverlay.boxX + (HudOverlay.boxW >> 1), HudOverlay.boxY + (HudOverlay.boxH >> 1), hintLineX[hintIndex - 1], hintLineY[hintIndex - 1]);
                        }
                    }
                }

                // The cursor is hidden only while the level panel is up outside tutorial mode.
                if (tutorialMode || !levelComplete) {
                    // With a free cursor, frame 6 shows over a unit or while following and frame 0
                    // otherwise, unless the click animation is running.
                    if (!pointerMode) {
                        if (cursorOverUnit && !animQueued || cameraFollow) {
                            cursorAnim.play(6);
                        } else if (!cursorOverUnit && !animQueued) {
                            cursorAnim.play(0);
                        }
                    } else if (pointerMode == defaultPointerMode && (unitCount > 0 || pauseMenu)) {
                        if (pauseMenu) {
                            if (cursorOverUnit && !animQueued || cameraFollow) {
                                cursorAnim.play(6);
                            } else if (!cursorOverUnit && !animQueued) {
                                cursorAnim.play(0);
                            }
                        } else if (!animQueued) {
                            cursorAnim.play(6);
                        }
                    }

                    cursorAnim.draw(graphics, cursorScreenX, cursorScreenY);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Reads one of two record streams. The header form sets level number, time, levelType, unit
     * count, skill slots, map size and decorative objects. The other form reads spawn points,
     * exits and obstacles for the levelType. Any read error ends parsing silently, and finally
     * closes the stream.
     */
    private static void loadLevelData(int dataId, boolean isTerrainData) {
        DataInputStream stream = null;
        try {
            stream = ResourceLoader.openStream(dataId);
            int[] iconIds = null;
            if (isTerrainData) {
                levelNumber = stream.readByte();
                timeRemaining = stream.readShort();
                // levelType 0, levelType 2 and any other value each get their own exit target
                // rectangle, object icon table and slot sprites.
                if ((levelType = stream.readByte()) == 0) {
                    targetOffsetX = 17;
                    targetOffsetY = 26;
                    targetWidth = 8;
                    targetHeight = 17;

                    try {
                        ResourceTables.loadTables(336);
                        iconIds = ResourceTables.table336_1;
                        ResourceTables.unloadTables(336);
                    } catch (Exception ignored) { }

                    selectedSlotSprite = new Glyph(GlyphImages.load(33554795));
                    slotSprite = new Glyph(GlyphImages.load(33555377));
                } else if (levelType == 2) {
                    targetOffsetX = 17;
                    targetOffsetY = 40;
                    targetWidth = 9;
                    targetHeight = 13;

                    try {
                        ResourceTables.loadTables(999);
                        iconIds = ResourceTables.table999_1;
                        ResourceTables.unloadTables(999);
                    } catch (Exception ignored) { }

                    selectedSlotSprite = new Glyph(GlyphImages.load(33554797));
                    slotSprite = new Glyph(GlyphImages.load(33555387));
                } else {
                    targetOffsetX = 20;
                    targetOffsetY = 7;
                    targetWidth = 8;
                    targetHeight = 18;

                    try {
                        ResourceTables.loadTables(777);
                        iconIds = ResourceTables.table777_1;
                        ResourceTables.unloadTables(777);
                    } catch (Exception ignored) { }

                    selectedSlotSprite = new Glyph(GlyphImages.load(33555019));
                    slotSprite = new Glyph(GlyphImages.load(33554883));
                }

                // sprite size is packed as width in the low and height in the high 16 bits
                hudHeight = slotSprite.packedSize >>> 16;
                // After the level type come startDelay and totalUnits, one byte each, and then the
                // slot count.
                startDelay = stream.readByte();
                totalUnits = stream.readByte();
                int numSlots;
                // The slot count is followed by that many (type, count) byte pairs.
                slotCount = (byte) (numSlots = stream.readByte());
                slotCounts = new int[numSlots];
                slotTypes = new int[numSlots];
                slotIconSprites = new Glyph[numSlots];

                try {
                    for (int i = 0; i < numSlots; ++i) {
                        byte slotType = stream.readByte();
                        byte count = stream.readByte();
                        slotTypes[i] = slotType;
                        slotCounts[i] = count;
                        // The animation each skill will need is built and dropped, so only what
                        // its constructor does persists. Types 6 and 11 also load digSprite, and
                        // type 9 allocates the 10-entry projectile arrays.
                        switch (slotType) {
                            case 1:
                                try {
                                    try { ResourceTables.loadTables(872); } catch (Exception ignored) { }
                                    new Animation(50332642, 872, ResourceTables.table872_1);
                                } catch (Exception ignored) { }
                                break;
                            case 3:
                                try {
                                    try { ResourceTables.loadTables(520); } catch (Exception ignored) { }
                                    new Animation(50331931, 520, ResourceTables.table520_1);
                                } catch (Exception ignored) { }
                                break;
                            case 4:
                            case 18:
                                try {
                                    try { ResourceTables.loadTables(434); } catch (Exception ignored) { }
                                    new Animation(50332237, 434, ResourceTables.table434_1);
                                } catch (Exception ignored) { }
                                break;
                            case 5:
                                try {
                                    try { ResourceTables.loadTables(644); } catch (Exception ignored) { }
                                    new Animation(50332435, 644, ResourceTables.table644_1);
                                } catch (Exception ignored) { }
                                break;
                            case 6:
                                try {
                                    try { ResourceTables.loadTables(774); } catch (Exception ignored) { }
                                    new Animation(50332634, 774, ResourceTables.table774_1);
                                    if (digSprite == null) {
                                        digSprite = new Glyph(GlyphImages.load(33555229));
                                    }
                                } catch (Exception ignored) { }
                                break;
                            case 7:
                                try {
                                    try { ResourceTables.loadTables(606); } catch (Exception ignored) { }
                                    new Animation(50332345, 606, ResourceTables.table606_1);
                                } catch (Exception ignored) { }
                                break;
                            case 8:
                                hasExtraUnit = true;
                                break;
                            case 9:
                                try {
                                    try { ResourceTables.loadTables(361); } catch (Exception ignored) { }
                                    new Animation(50332349, 361, ResourceTables.table361_1);
                                    if (projectileSprite == null) {
                                        projectileSprite = new Glyph(GlyphImages.load(33555218));
                                    }
                                    projectileX = new int[10];
                                    projectileY = new int[10];
                                    projectileVy = new int[10];
                                    projectileType = new int[10];
                                } catch (Exception ignored) { }
                                break;
                            case 10:
                                try {
                                    try { ResourceTables.loadTables(399); } catch (Exception ignored) { }
                                    new Animation(50332006, 399, ResourceTables.table399_1);
                                } catch (Exception ignored) { }
                                break;
                            case 11:
                                try {
                                    try { ResourceTables.loadTables(664); } catch (Exception ignored) { }
                                    new Animation(50331925, 664, ResourceTables.table664_1);
                                    if (digSprite == null) {
                                        digSprite = new Glyph(GlyphImages.load(33555229));
                                    }
                                } catch (Exception ignored) { }
                                break;
                            case 12:
                                try {
                                    try { ResourceTables.loadTables(485); } catch (Exception ignored) { }
                                    new Animation(50332005, 485, ResourceTables.table485_1);
                                } catch (Exception ignored) { }
                                break;
                            case 13:
                                try {
                                    try { ResourceTables.loadTables(784); } catch (Exception ignored) { }
                                    new Animation(50331956, 784, ResourceTables.table784_1);
                                } catch (Exception ignored) { }
                                break;
                            default:
                                break;
                        }

                        // The slot icon comes from unitSpriteIds, indexed by skill type.
                        slotIconSprites[i] = new Glyph(GlyphImages.load(unitSpriteIds[slotType]));
                    }
                } catch (Exception ignored) { }

                mapWidth = stream.readShort();
                mapHeight = stream.readShort();
                // One bit per pixel, so a 480x320 map needs 19200 bytes.
                solidBits = new byte[mapWidth * mapHeight / 8];
                // dataStart and dataEnd bound the object records by byte count. The object arrays
                // get at least eight more entries than the record loop fills, and the extra
                // entries stay at 0.
                int dataStart = numSlots + 5;
                int dataEnd = stream.available() + 10;
                // One short is skipped before the object records.
                stream.readShort();
                int objectCount;
                objectX = new short[objectCount = (dataEnd - dataStart - 5) / 5 + 10];
                objectY = new short[objectCount];
                objectType = new short[objectCount];
                objectSprites = new Glyph[iconIds.length];

                try {
                    // each object record is 5 bytes: type, y, x
                    for (int pos = dataStart; pos < dataEnd; pos += 5) {
                        int index = (pos - dataStart) / 5;
                        byte type = stream.readByte();
                        short y = stream.readShort();
                        short x = stream.readShort();
                        // Object images are loaded lazily, once per type.
                        if (objectSprites[type] == null) {
                            objectSprites[type] = new Glyph(GlyphImages.load(iconIds[type]));
                        }

                        objectType[index] = type;
                        objectY[index] = y;
                        objectX[index] = x;
                        // In levelTypes 0 and 2, types 24 to 31 register a 24x24 collision quad.
                        // Types 24, 25 and 26 also add a hazard rectangle from spriteRects quad 0,
                        // 1 or 2.
                        if ((levelType == 0 || levelType == 2) && type >= 24 && type <= 31) {
                            if (levelType == 0 || levelType == 2) {
                                if (type == 24) {
                                    addSolidRect(x, y, 24, 24);
                                    addMarker(x, y, 0);
                                } else if (type == 25) {
                                    addSolidRect(x, y, 24, 24);
                                    addMarker(x, y, 1);
                                } else if (type == 26) {
                                    addSolidRect(x, y, 24, 24);
                                    addMarker(x, y, 2);
                                } else if (type >= 27 && type <= 31) {
                                    addSolidRect(x, y, 24, 24);
                                }
                            }
                        }
                    }
                } catch (Exception ignored) { }

                GameCanvas.refresh();
            } else {
                // The record count comes from available(). Records begin after the three skipped
                // shorts, at byte 6, and take 5 bytes each: kind, y, x.
                int available = stream.available();
                stream.readShort();
                stream.readShort();
                stream.readShort();

                for (int pos = 6; pos < available; pos += 5) {
                    byte kind = stream.readByte();
                    short y = stream.readShort();
                    short x = stream.readShort();
                    // Kind 0 appends a spawn point by copying into arrays one entry longer.
                    // startIndex stays the last valid index.
                    if (kind == 0) {
                        if (startY == null) {
                            startY = new int[1];
                            startX = new int[1];
                        } else {
                            int[] newStartY = new int[startY.length + 1];
                            int[] newStartX = new int[startX.length + 1];
                            startX = copyIntArray(startX, newStartX, startX.length);
                            startY = copyIntArray(startY, newStartY, startY.length);
                        }

                        ++startIndex;
                        startX[startX.length - 1] = x;
                        startY[startY.length - 1] = y;
                        // Every spawn record re-centres the camera on the first spawn point,
                        // clamped to the full screen size.
                        cameraX = startX[0] - 120;
                        cameraY = startY[0] - 160;
                        if (cameraX < 0) {
                            cameraX = 0;
                        } else if (cameraX + 240 > mapWidth) {
                            cameraX = mapWidth - 240;
                        }

                        if (cameraY < 0) {
                            cameraY = 0;
                        } else if (cameraY + 320 > mapHeight) {
                            cameraY = mapHeight - 320;
                        }
                    } else if (kind == 1) {
                        // Kind 1 appends an exit in the same way.
                        if (exitY == null) {
                            exitY = new int[1];
                            exitX = new int[1];
                        } else {
                            int[] newExitY = new int[exitY.length + 1];
                            int[] newExitX = new int[exitX.length + 1];
                            exitX = copyIntArray(exitX, newExitX, exitX.length);
                            exitY = copyIntArray(exitY, newExitY, exitY.length);
                        }

                        exitX[exitX.length - 1] = x;
                        exitY[exitY.length - 1] = y;
                    }

                    // Spawn and exit images depend on levelType and load with the first record.
                    if (levelType == 0) {
                        if (exitSprite == null) {
                            exitSprite = new Glyph(GlyphImages.load(33555044));
                            spawnSprite = new Glyph(GlyphImages.load(33554886));
                        }

                        if (kind == 3) {
                            addObstacle(x, y, 3);
                        } else if (kind == 5) {
                            addObstacle(x, y, 5);
                            addSolidRect(x, y, 8, 3);
                        } else if (kind == 6) {
                            // For kind 6 here, and kind 7 in levelType 1, the seven-argument call
                            // fills map rows y to y + 23 solid: it starts at y + 24 and steps up
                            // before each row. A marker sprite and a 24x24 collision quad then
                            // cover the same square.
                            addSolidRect(x, y + 24, 24, 24, false, true, true);
                            addMarker(x, y);
                            addSolidRect(x, y, 24, 24);
                        }
                    } else if (levelType == 2) {
                        if (exitSprite == null) {
                            exitSprite = new Glyph(GlyphImages.load(33554711));
                            spawnSprite = new Glyph(GlyphImages.load(33554886));
                        }

                        if (kind == 3) {
                            addObstacle(x, y, 3);
                        } else if (kind == 5) {
                            // Launch-pad step tables read by state 30. fallLimitY keeps the pad's
                            // y for the landing test.
                            jumpDx = new int[]{3, 5, 5, 9, 9, 9, 7};
                            jumpDy = new int[]{4, 7, 6, 6, 6, 0, 0};
                            addObstacle(x, y, 5);
                            fallLimitY = y;
                        } else if (kind == 11) {
                            // Type 11 obstacles are stored 20 pixels below their record position.
                            addObstacle(x, y + 20, 11);
                        } else if (kind == 6) {
                            addSolidRect(x, y + 24, 24, 24, false, true, true);
                            addMarker(x, y);
                            addSolidRect(x, y, 24, 24);
                        }
                    } else if (levelType == 1) {
                        if (exitSprite == null) {
                            exitSprite = new Glyph(GlyphImages.load(33555497));
                            spawnSprite = new Glyph(GlyphImages.load(33555053));
                        }

                        if (kind == 2) {
                            addObstacle(x, y, 2);
                        } else if (kind == 6) {
                            addObstacle(x, y, 6);
                        } else if (kind == 7) {
                            addSolidRect(x, y + 24, 24, 24, false, true, true);
                            addMarker(x, y);
                            addSolidRect(x, y, 24, 24);
                        }
                    }
                }
            }

            GameCanvas.refresh();
        } catch (Exception ignored) {
        } finally {
            try { if (stream != null) stream.close(); } catch (Exception ignored) { }
        }
    }

    /**
     * Appends one obstacle by copying every parallel array into a copy one entry longer, then
     * loads its animations for the current levelType. Every new obstacle starts inactive.
     */
    private static void addObstacle(int x, int y, int type) {
        if (obstacleX == null) {
            obstacleX = new int[1];
            obstacleY = new int[1];
            obstacleType = new int[1];
            obstacleAnims = new Animation[1];
            obstacleOverlays = new Animation[1];
            obstacleActive = new boolean[1];
        } else {
            int[] newX = new int[obstacleX.length + 1];
            int[] newY = new int[obstacleY.length + 1];
            int[] newType = new int[obstacleType.length + 1];
            Animation[] newAnims = new Animation[obstacleAnims.length + 1];
            Animation[] newOverlays = new Animation[obstacleAnims.length + 1];
            boolean[] newActive = new boolean[obstacleOverlays.length + 1];
            obstacleX = copyIntArray(obstacleX, newX, obstacleX.length);
            obstacleY = copyIntArray(obstacleY, newY, obstacleY.length);
            obstacleType = copyIntArray(obstacleType, newType, obstacleType.length);
            obstacleAnims = (Animation[]) copyObjectArray(obstacleAnims, newAnims);
            obstacleOverlays = (Animation[]) copyObjectArray(obstacleOverlays, newOverlays);
            System.arraycopy(obstacleActive, 0, newActive, 0, obstacleActive.length);
            obstacleActive = newActive;
        }

        obstacleX[obstacleX.length - 1] = x;
        obstacleY[obstacleY.length - 1] = y;
        // The parallel arrays share one length, so obstacleY's length gives the new index for all
        // of them.
        obstacleType[obstacleY.length - 1] = type;
        obstacleActive[obstacleY.length - 1] = false;

        try {
            if (levelType == 2) {
                if (type == 3) {
                    if (trapSprite == null) {
                        trapSprite = new Glyph(GlyphImages.load(570884617));
                    }

                    try { ResourceTables.loadTables(753); } catch (Exception ignored) { }
                    obstacleAnims[obstacleAnims.length - 1] = new Animation(587662308, 753, ResourceTables.table753_1);
                    return;
                }
                if (type == 5) {
                    try { ResourceTables.loadTables(733); } catch (Exception ignored) { }
                    obstacleAnims[obstacleAnims.length - 1] = new Animation(587334232, 733, ResourceTables.table733_1);
                    return;
                }
                if (type == 11) {
                    try { ResourceTables.loadTables(541); } catch (Exception ignored) { }
                    obstacleAnims[obstacleAnims.length - 1] = new Animation(587334494, 541, ResourceTables.table541_1);
                    return;
                }
            } else if (levelType == 0) {
                if (type == 3) {
                    if (trapSprite == null) {
                        trapSprite = new Glyph(GlyphImages.load(570884617));
                    }

                    try { ResourceTables.loadTables(753); } catch (Exception ignored) { }
                    obstacleAnims[obstacleAnims.length - 1] = new Animation(587662308, 753, ResourceTables.table753_1);
                    try { ResourceTables.loadTables(753); } catch (Exception ignored) { }
                    obstacleOverlays[obstacleOverlays.length - 1] = new Animation(587662308, 0, ResourceTables.table753_1);
                    obstacleOverlays[obstacleOverlays.length - 1].play(1, -1);
                    return;
                }
                if (type == 5) {
                    if (doorSprite == null) {
                        doorSprite = new Glyph(GlyphImages.load(570884455));
                    }

                    // Each type-5 obstacle in levelType 0 also records a door sprite position.
                    if (arrowX == null) {
                        arrowX = new short[1];
                        arrowY = new short[1];
                    } else {
                        short[] newArrowX = new short[arrowX.length + 1];
                        arrowX = copyShortArray(arrowX, newArrowX, arrowX.length);
                        short[] newArrowY = new short[arrowY.length + 1];
                        arrowY = copyShortArray(arrowY, newArrowY, arrowY.length);
                    }

                    arrowX[arrowX.length - 1] = (short) x;
                    arrowY[arrowY.length - 1] = (short) y;
                    try { ResourceTables.loadTables(556); } catch (Exception ignored) { }
                    obstacleAnims[obstacleAnims.length - 1] = new Animation(587661718, 556, ResourceTables.table556_1);
                    return;
                }
            } else if (levelType == 1) {
                // Portals are stored 24 pixels lower. The square at the record position is filled
                // solid (rows y to y + 23, stepping up from the stored y) and also registered as a
                // collision quad.
                if (type == 6) {
                    obstacleY[obstacleY.length - 1] += 24;
                    addSolidRect(obstacleX[obstacleX.length - 1], obstacleY[obstacleY.length - 1], 24, 24, false, true, true);
                    addSolidRect(obstacleX[obstacleX.length - 1], obstacleY[obstacleY.length - 1] - 24, 24, 24);

                    try { ResourceTables.loadTables(667); } catch (Exception ignored) { }
                    obstacleAnims[obstacleAnims.length - 1] = new Animation(587400207, 667, ResourceTables.table667_1);
                    obstacleAnims[obstacleAnims.length - 1].play(0, -1);
                    // A portal's id is its obstacle index. nextPortalId - 1 is the new portal's
                    // slot, so portals stay in creation order and consecutive creations pair up.
                    if (portals == null) {
                        (portals = new Portal[1])[nextPortalId - 1] = new Portal(obstacleAnims.length - 1);
                        ++nextPortalId;
                        return;
                    }
                    Portal[] newPortals = new Portal[portals.length + 1];
                    (portals = (Portal[]) copyObjectArray(portals, newPortals))[nextPortalId - 1] = new Portal(obstacleAnims.length - 1);
                    ++nextPortalId;
                    return;
                }
                if (type == 2) {
                    obstacleY[obstacleY.length - 1] += 24;

                    try { ResourceTables.loadTables(695); } catch (Exception ignored) { }
                    obstacleAnims[obstacleAnims.length - 1] = new Animation(587399521, 695, ResourceTables.table695_1);
                    try { ResourceTables.loadTables(695); } catch (Exception ignored) { }
                    obstacleOverlays[obstacleOverlays.length - 1] = new Animation(587399521, 695, ResourceTables.table695_1);
                    obstacleOverlays[obstacleOverlays.length - 1].play(1, -1);
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("<----- Exception: ").append(e).toString());
            e.printStackTrace();
        }
    }

    /**
     * Appends a collision quad (x, y, w, h) by copying into an array 4 entries longer. Tests treat
     * its edges as inclusive, so it covers w + 1 by h + 1 pixels.
     */
    private static void addSolidRect(int x, int y, int w, int h) {
        if (solidRects == null) {
            solidRects = new int[4];
        } else {
            int[] grown = new int[solidRects.length + 4];
            solidRects = copyIntArray(solidRects, grown, solidRects.length);
        }

        solidRects[solidRects.length - 4] = x;
        solidRects[solidRects.length - 3] = y;
        solidRects[solidRects.length - 2] = w;
        solidRects[solidRects.length - 1] = h;
    }

    /**
     * Appends a hazard rectangle. spriteRects quad index gives an offset from (x, y) and a size;
     * index 2, for example, reads spriteRects[8] to [11].
     */
    private static void addMarker(int x, int y, int index) {
        if (hazardRects == null) {
            hazardRects = new int[4];
        } else {
            int[] grown = new int[hazardRects.length + 4];
            hazardRects = copyIntArray(hazardRects, grown, hazardRects.length);
        }

        int base = index << 2;
        hazardRects[hazardRects.length - 4] = x + spriteRects[base];
        hazardRects[hazardRects.length - 3] = y + spriteRects[base + 1];
        hazardRects[hazardRects.length - 2] = spriteRects[base + 2];
        hazardRects[hazardRects.length - 1] = spriteRects[base + 3];
    }

    /**
     * Marks as erased each debris strip whose origin lies inside the rectangle, edges included.
     */
    private static void eraseDebris(int x, int y, int w, int h) {
        if (debrisX != null) {
            for (int i = 0; i < debrisX.length; ++i) {
                if (debrisX[i] != -1 && pointInRect(debrisX[i], debrisY[i], x, y, w, h)) {
                    debrisX[i] = -1;
                }
            }
        }
    }

    /**
     * Erases debris under the effect's area first: 13x12 for type 4, 13x14 for type 3, and the
     * tile sprite's size for other types.
     */
    private static void addEffect(int x, int y, int type) {
        if (type == 4) {
            eraseDebris(x, y, 13, 12);
        } else if (type == 3) {
            eraseDebris(x, y, 13, 14);
        } else {
            eraseDebris(x, y, tileSprites[type].packedSize & 0xffff, tileSprites[type].packedSize >>> 16);
        }

        if (effectX == null) {
            effectX = new short[1];
            effectY = new short[1];
            effectType = new short[1];
        } else {
            short[] grownX = new short[effectX.length + 1];
            effectX = copyShortArray(effectX, grownX, effectX.length);
            short[] grownY = new short[effectY.length + 1];
            effectY = copyShortArray(effectY, grownY, effectY.length);
            short[] grownType = new short[effectType.length + 1];
            effectType = copyShortArray(effectType, grownType, effectType.length);
        }

        // Coordinates are narrowed to short, so effects must lie within the short range.
        effectX[effectX.length - 1] = (short) x;
        effectY[effectY.length - 1] = (short) y;
        effectType[effectType.length - 1] = (short) type;
    }

    /**
     * Appends one debris strip, growing both arrays by copying.
     */
    private static void addDebris(int x, int y) {
        if (debrisX == null) {
            debrisX = new short[1];
            debrisY = new short[1];
        } else {
            short[] grownX = new short[debrisX.length + 1];
            debrisX = copyShortArray(debrisX, grownX, debrisX.length);
            short[] grownY = new short[debrisY.length + 1];
            debrisY = copyShortArray(debrisY, grownY, debrisY.length);
        }

        debrisX[debrisX.length - 1] = (short) x;
        debrisY[debrisY.length - 1] = (short) y;
    }

    /**
     * Appends a marker position, growing both arrays by copying.
     */
    private static void addMarker(int x, int y) {
        if (markerX == null) {
            markerX = new short[1];
            markerY = new short[1];
        } else {
            short[] grownX = new short[markerX.length + 1];
            markerX = copyShortArray(markerX, grownX, markerX.length);
            short[] grownY = new short[markerY.length + 1];
            markerY = copyShortArray(markerY, grownY, markerY.length);
        }

        markerX[markerX.length - 1] = (short) x;
        markerY[markerY.length - 1] = (short) y;
    }

    /**
     * Copies the first count elements into dst and returns dst, so callers can grow and assign in
     * one statement.
     */
    private static short[] copyShortArray(short[] src, short[] dst, int count) {
        System.arraycopy(src, 0, dst, 0, count);
        return dst;
    }

    private static int[] copyIntArray(int[] src, int[] dst, int count) {
        System.arraycopy(src, 0, dst, 0, count);
        return dst;
    }

    private static Object[] copyObjectArray(Object[] src, Object[] dst) {
        System.arraycopy(src, 0, dst, 0, src.length);
        return dst;
    }

    // the terrain is a bitmap with one bit per pixel; everything above the map counts as solid
    private static boolean isSolid(int x, int y) {
        if (x < mapWidth && y < mapHeight && y >= 0 && x >= 0) {
            // With mapWidth 100, pixel (10, 2) is bit 210: byte 26, bit 2, least significant bit
            // first.
            int byteIndex = (y * mapWidth + x) / 8;
            if (((byte) (1 << (y * mapWidth + x) % 8) & solidBits[byteIndex]) != 0) {
                return true;
            }
        }
        // Pixels past the sides or below the bottom read as clear.
        if (y < 0) {
            return true;
        }
        return false;
    }

    // clears terrain pixels covered by the set bits of the mask
    private static void applyMask(byte[] mask, int x, int y, int w, int h) {
        int mapX = x;
        int maskCol = 0;
        int maskRow = 0;

        // Walks w * h cells row by row. The mask is indexed with the same w, so it must be packed
        // at that row width.
        for (int i = 0; i < w * h; ++i) {
            if (maskCol == w) {
                maskCol = 0;
                ++maskRow;
                mapX = x;
                ++y;
            }

            // Cells outside the map are skipped, and only set bits are cleared, so a mask never
            // adds terrain.
            if (mapX < mapWidth && y < mapHeight && y >= 0 && mapX >= 0) {
                int mapByte = (y * mapWidth + mapX) / 8;
                byte mapBit = (byte) (1 << (y * mapWidth + mapX) % 8);
                int maskByte = (maskRow * w + maskCol) / 8;
                if (((byte) (1 << (maskRow * w + maskCol) % 8) & mask[maskByte]) != 0 && (mapBit & solidBits[mapByte]) != 0) {
                    solidBits[mapByte] &= ~mapBit;
                }
            }

            ++mapX;
            ++maskCol;
        }
    }

    /**
     * True if the point lies in any collision quad, edges included; false when no quads exist.
     */
    private static boolean hitsSolidRect(int x, int y) {
        if (solidRects != null) {
            for (int i = 0; i < solidRects.length; i += 4) {
                if (pointInRect(x, y, solidRects[i], solidRects[i + 1], solidRects[i + 2], solidRects[i + 3])) {
                    return true;
                }
            }

            return false;
        }
        return false;
    }

    /**
     * Same test as hitsSolidRect, but only over the quad offsets from findHitRects, stopping at
     * the first -1.
     */
    private static boolean hitsRects(int x, int y, int[] rectIds) {
        if (rectIds != null) {
            int rectIndex;
            for (int i = 0; i < rectIds.length && (rectIndex = rectIds[i]) != -1; ++i) {
                if (pointInRect(x, y, solidRects[rectIndex], solidRects[rectIndex + 1], solidRects[rectIndex + 2], solidRects[rectIndex + 3])) {
                    return true;
                }
            }

            return false;
        }
        return false;
    }

    /**
     * Collects the solidRects offsets of quads overlapping the area into a 9-slot array padded
     * with -1. Returns null when no quads exist.
     */
    private static int[] findHitRects(int x, int y, int w, int h) {
        if (solidRects != null) {
            int[] ids = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1};
            int count = 0;

            for (int i = 0; i < solidRects.length; i += 4) {
                if (rectsOverlap(x, y, w, h, solidRects[i], solidRects[i + 1], solidRects[i + 2], solidRects[i + 3])) {
                    ids[count++] = i;
                }
            }

            return ids;
        }
        return null;
    }

    /**
     * Writes terrain bits over a w by h block, where the four-argument form records a collision
     * quad instead. fillDown advances the row before each line, so rows run y + 1 to y + h going
     * down or y - 1 to y - h going up. setSolid sets the bits, otherwise they are cleared; for
     * example (x, 100, 8, 2, false, ...) touches rows 99 and 98.
     */
    private static void addSolidRect(int x, int y, int w, int h, boolean fillDown, boolean setSolid, boolean extraFlag) {
        int col = x;
        int row = y;
        findHitRects(x, y, w, h);

        for (int i = 0; i < w * h; ++i) {
            if (i % w == 0) {
                col = x;
                if (fillDown) {
                    ++row;
                } else {
                    --row;
                }
            }

            int bitIndex = row * mapWidth + col;
            if (col < 0 || col >= mapWidth || row < 0 || row >= mapHeight) {
                // outside the map: no bit to set or clear
            } else if (setSolid) {
                solidBits[bitIndex / 8] |= 1 << bitIndex % 8;
            } else {
                solidBits[bitIndex / 8] &= ~(1 << bitIndex % 8);
            }

            ++col;
        }
    }

    /**
     * Puts hint hintIndex into the overlay box at its table position, marks it showing, clears
     * hintPending and advances hintIndex.
     */
    public static void showHint() {
        String text = ResourceLoader.getString(hintTextIds[hintIndex]);
        int boxX = hintX[hintIndex];
        int boxY = hintY[hintIndex];
        HudOverlay.textShown = true;
        HudOverlay.setMessage(text, null);
        HudOverlay.setBox(boxX, boxY, GameCanvas.centerX, GameCanvas.centerY, 197);
        HudOverlay.panelOpen = true;
        HudOverlay.buttonsShown = true;
        hintPending = false;
        hintShowing = true;
        ++hintIndex;
    }

    /**
     * Applies the chosen slot's skill to one unit when the unit's state allows it, spending one
     * use outside tutorial mode, and returns whether it applied. Removed (23) and saved (17) units
     * always refuse.
     */
    private static boolean tryApplySkill(int unitIndex) {
        boolean applied = false;
        if (unitState[unitIndex] == 23) {
            return false;
        }
        if (unitState[unitIndex] == 17) {
            return false;
        }
        switch (slotTypes[slotCount - 1 - selectedSlot]) {
            // Types 0, 1 and 2 only set a flag (floaterFlag, blockerFlag, bombFlag) and keep the
            // unit's state. Each applies only while its flag is clear.
            case 0:
                if (unitState[unitIndex] != 19 && unitState[unitIndex] != 21 && unitState[unitIndex] != 20 && unitState[unitIndex] != 16 && !floaterFlag[unitIndex]) {
                    if (!tutorialMode) {
                        --slotCounts[slotCount - 1 - selectedSlot];
                    }

                    floaterFlag[unitIndex] = true;
                    applied = true;
                }
                break;
            case 1:
                if (unitState[unitIndex] != 19 && unitState[unitIndex] != 21 && unitState[unitIndex] != 20 && unitState[unitIndex] != 16 && !blockerFlag[unitIndex]) {
                    if (!tutorialMode) {
                        --slotCounts[slotCount - 1 - selectedSlot];
                    }

                    blockerFlag[unitIndex] = true;
                    applied = true;
                }
                break;
            case 2:
                if (!bombFlag[unitIndex]) {
                    if (!tutorialMode) {
                        --slotCounts[slotCount - 1 - selectedSlot];
                    }

                    bombFlag[unitIndex] = true;
                    bombTicks[unitIndex] = 0;
                    bombStage[unitIndex] = 0;
                    applied = true;
                }
                break;
            case 3:
                if (unitState[unitIndex] != 3 && unitState[unitIndex] != 16 && unitState[unitIndex] != 15 && unitState[unitIndex] != 1 && unitState[unitIndex] != 0 && unitState[unitIndex] != 9 && unitState[unitIndex] != 10 && unitState[unitIndex] != 12 && unitState[unitIndex] != 13 && unitState[unitIndex] != 19 && unitState[unitIndex] != 21 && unitState[unitIndex] != 20 && unitState[unitIndex] != 8) {
                    if (!tutorialMode) {
                        --slotCounts[slotCount - 1 - selectedSlot];
                    }
                    // Type 3 writes the unit's body into the terrain, rows unitY - 16 to unitY
                    // over 8 columns, before setUnitState(3) registers its collision quad.
                    addSolidRect(unitX[unitIndex], unitY[unitIndex] - 12 - 5, 8, 17, true, true, false);
                    setUnitState(3, unitIndex);
                    applied = true;
                }
                break;
            case 4:
                if (unitState[unitIndex] != 3 && unitState[unitIndex] != 4 && unitState[unitIndex] != 16 && unitState[unitIndex] != 15 && unitState[unitIndex] != 1 && unitState[unitIndex] != 19 && unitState[unitIndex] != 21 && unitState[unitIndex] != 20 && unitState[unitIndex] != 8) {
                    if (!tutorialMode) {
                        --slotCounts[slotCount - 1 - selectedSlot];
                    }
                    setUnitState(4, unitIndex);
                    applied = true;
                }
                break;
            case 5:
                if (unitState[unitIndex] != 5 && unitState[unitIndex] != 16 && unitState[unitIndex] != 15 && unitState[unitIndex] != 1 && unitState[unitIndex] != 3 && unitState[unitIndex] != 10 && unitState[unitIndex] != 9 && unitState[unitIndex] != 11 && unitState[unitIndex] != 12 && unitState[unitIndex] != 13 && unitState[unitIndex] != 19 && unitState[unitIndex] != 21 && unitState[unitIndex] != 20 && unitState[unitIndex] != 8) {
                    if (!tutorialMode) {
                        --slotCounts[slotCount - 1 - selectedSlot];
                    }
                    setUnitState(5, unitIndex);
                    applied = true;
                }
                break;
            case 6:
                if (unitState[unitIndex] != 6 && unitState[unitIndex] != 16 && unitState[unitIndex] != 15 && unitState[unitIndex] != 1 && unitState[unitIndex] != 0 && unitState[unitIndex] != 3 && unitState[unitIndex] != 9 && unitState[unitIndex] != 10 && unitState[unitIndex] != 11 && unitState[unitIndex] != 12 && unitState[unitIndex] != 13 && unitState[unitIndex] != 19 && unitState[unitIndex] != 21 && unitState[unitIndex] != 20 && unitState[unitIndex] != 8) {
                    if (!tutorialMode) {
                        --slotCounts[slotCount - 1 - selectedSlot];
                    }
                    setUnitState(6, unitIndex);
                    applied = true;
                }
                break;
            case 7:
                if (unitState[unitIndex] != 7 && unitState[unitIndex] != 16 && unitState[unitIndex] != 15 && unitState[unitIndex] != 1 && unitState[unitIndex] != 0 && unitState[unitIndex] != 9 && unitState[unitIndex] != 10 && unitState[unitIndex] != 11 && unitState[unitIndex] != 12 && unitState[unitIndex] != 13 && unitState[unitIndex] != 19 && unitState[unitIndex] != 21 && unitState[unitIndex] != 20 && unitState[unitIndex] != 3 && unitState[unitIndex] != 8) {
                    if (!tutorialMode) {
                        --slotCounts[slotCount - 1 - selectedSlot];
                    }
                    setUnitState(7, unitIndex);
                    applied = true;
                }
                break;
            case 8:
                // Type 8 also requires both feet on a collision quad, so it works only on
                // registered rectangles such as the 24x24 blocks.
                if (unitState[unitIndex] != 9 && unitState[unitIndex] != 16 && unitState[unitIndex] != 8 && unitState[unitIndex] != 3 && unitState[unitIndex] != 19 && unitState[unitIndex] != 21 && unitState[unitIndex] != 20 && unitState[unitIndex] != 8 && hitsSolidRect(unitX[unitIndex], unitY[unitIndex] + 1) && hitsSolidRect(unitX[unitIndex] + 8, unitY[unitIndex] + 1)) {
                    if (!tutorialMode) {
                        --slotCounts[slotCount - 1 - selectedSlot];
                    }
                    setUnitState(8, unitIndex);
                    applied = true;
                }
                break;
            case 9:
                if (unitState[unitIndex] != 1 && unitState[unitIndex] != 15 && unitState[unitIndex] != 8 && unitState[unitIndex] != 3 && unitState[unitIndex] != 16 && unitState[unitIndex] != 9 && unitState[unitIndex] != 19 && unitState[unitIndex] != 21 && unitState[unitIndex] != 20) {
                    if (!tutorialMode) {
                        --slotCounts[slotCount - 1 - selectedSlot];
                    }
                    setUnitState(9, unitIndex);
                    applied = true;
                }
                break;
            case 10:
                if (unitState[unitIndex] != 3 && unitState[unitIndex] != 16 && unitState[unitIndex] != 10 && unitState[unitIndex] != 8) {
                    if (!tutorialMode) {
                        --slotCounts[slotCount - 1 - selectedSlot];
                    }
                    setUnitState(10, unitIndex);
                    applied = true;
                }
                break;
            case 11:
                if (unitState[unitIndex] != 3 && unitState[unitIndex] != 16 && unitState[unitIndex] != 11 && unitState[unitIndex] != 1) {
                    if (!tutorialMode) {
                        --slotCounts[slotCount - 1 - selectedSlot];
                    }
                    setUnitState(11, unitIndex);
                    applied = true;
                }
                break;
            case 12:
                if (unitState[unitIndex] != 1 && unitState[unitIndex] != 16 & unitState[unitIndex] != 19 && unitState[unitIndex] != 3 && unitState[unitIndex] != 12 && unitState[unitIndex] != 15) {
                    if (!tutorialMode) {
                        --slotCounts[slotCount - 1 - selectedSlot];
                    }
                    setUnitState(12, unitIndex);
                    applied = true;
                }
                break;
            case 13:
                if (unitState[unitIndex] != 3 && unitState[unitIndex] != 16 && unitState[unitIndex] != 13) {
                    if (!tutorialMode) {
                        --slotCounts[slotCount - 1 - selectedSlot];
                    }
                    setUnitState(13, unitIndex);
                    applied = true;
                }
                break;
            case 19:
                // Type 19 applies to any unit not already in state 19, whatever else it is doing.
                if (unitState[unitIndex] != 19) {
                    if (!tutorialMode) {
                        --slotCounts[slotCount - 1 - selectedSlot];
                    }
                    setUnitState(19, unitIndex);
                    applied = true;
                }
                break;
            default:
                break;
        }

        return applied;
    }

    /**
     * Moves a unit to a new state. It resets unitTimer, and unitExtra unless that holds 18, swaps
     * the animation through setUnitSprite, picks the row for the heading, and sets per-state start
     * values. State 23 is final: later calls return at once, so removedCount counts each unit
     * once.
     */
    private static void setUnitState(int state, int unitIndex) {
        if (unitState[unitIndex] == 23) {
            return;
        }

        unitTimer[unitIndex] = 0;
        if (unitExtra[unitIndex] != 18) {
            unitExtra[unitIndex] = 0;
        }

        switch (state) {
            case 0:
                if (unitState[unitIndex] != 0) {
                    setUnitSprite(unitIndex, 0);
                    if (unitDirection[unitIndex] == 3) {
                        unitAnims[unitIndex].play(3, -1);
                        break;
                    }
                    unitAnims[unitIndex].play(2, -1);
                }
                break;
            case 1:
                if (unitState[unitIndex] != 1) {
                    setUnitSprite(unitIndex, 1);
                    unitAnims[unitIndex].play(0, 1);
                }
                break;
            case 2:
                if (unitState[unitIndex] != 2) {
                    SoundPlayer.play(12);
                    setUnitSprite(unitIndex, 2);
                    unitAnims[unitIndex].play(5, 1);
                }
                break;
            case 3:
                if (unitState[unitIndex] != 3) {
                    setUnitSprite(unitIndex, 3);
                    unitAnims[unitIndex].play(0, -1);
                    // The blocker's collision quad is 6x4 at (x + 2, y - 5). unitTimer keeps the
                    // index of its last element for removeSolidRect.
                    addSolidRect(unitX[unitIndex] + 2, unitY[unitIndex] - 5, 6, 4);
                    unitTimer[unitIndex] = solidRects.length - 1;
                }
                break;
            case 4:
                if (unitState[unitIndex] == 3 && unitState[unitIndex] == 15 && unitState[unitIndex] == 1) {
                    break;
                }

                setUnitSprite(unitIndex, 4);
                if (unitDirection[unitIndex] == 3) {
                    unitAnims[unitIndex].play(0, -1);
                    break;
                }
                unitAnims[unitIndex].play(1, -1);
                break;
            case 5:
                if (unitState[unitIndex] == 5 && unitState[unitIndex] == 15 && unitState[unitIndex] == 1) {
                    break;
                }

                setUnitSprite(unitIndex, 5);
                if (unitDirection[unitIndex] == 3) {
                    unitAnims[unitIndex].play(0, -1);
                    break;
                }
                unitAnims[unitIndex].play(1, -1);
                break;
            case 6:
                if (unitState[unitIndex] != 6 && unitState[unitIndex] != 15 && unitState[unitIndex] != 1) {
                    setUnitSprite(unitIndex, 6);
                    if (unitDirection[unitIndex] == 3) {
                        unitAnims[unitIndex].play(0, -1);
                        break;
                    }
                    unitAnims[unitIndex].play(1, -1);
                }
                break;
            case 7:
                if (unitState[unitIndex] == 7 && unitState[unitIndex] == 15 && unitState[unitIndex] == 1) {
                    break;
                }

                setUnitSprite(unitIndex, 7);
                unitAnims[unitIndex].play(0, -1);
                break;
            case 8:
                setUnitSprite(unitIndex, 8);
                if (unitDirection[unitIndex] == 3) {
                    unitAnims[unitIndex].play(0, -1);
                    break;
                }
                unitAnims[unitIndex].play(1, -1);
                break;
            case 9:
                if (unitState[unitIndex] != 9) {
                    setUnitSprite(unitIndex, 9);
                    if (unitDirection[unitIndex] == 3) {
                        unitAnims[unitIndex].play(0, -1);
                        break;
                    }
                    unitAnims[unitIndex].play(1, -1);
                }
                break;
            case 10:
                if (unitState[unitIndex] != 10) {
                    setUnitSprite(unitIndex, 10);
                    // Initial 16.16 vertical speeds are -138375 for state 10, -318750 for state 13
                    // and -150000 for state 31. State 12 instead uses 375000, which is subtracted
                    // from y.
                    unitTimer[unitIndex] = -138375;
                    if (unitDirection[unitIndex] == 3) {
                        unitAnims[unitIndex].play(0, -1);
                        break;
                    }
                    unitAnims[unitIndex].play(1, -1);
                }
                break;
            case 11:
                setUnitSprite(unitIndex, 11);
                if (unitDirection[unitIndex] == 3) {
                    unitAnims[unitIndex].play(0, -1);
                    break;
                }
                unitAnims[unitIndex].play(1, -1);
                break;
            case 12:
                setUnitSprite(unitIndex, 12);
                if (unitDirection[unitIndex] == 3) {
                    unitAnims[unitIndex].play(0, -1);
                } else {
                    unitAnims[unitIndex].play(1, -1);
                }

                unitTimer[unitIndex] = 375000;
                break;
            case 13:
                setUnitSprite(unitIndex, 13);
                unitTimer[unitIndex] = -318750;
                if (unitDirection[unitIndex] == 3) {
                    unitAnims[unitIndex].play(0, -1);
                    break;
                }
                unitAnims[unitIndex].play(1, -1);
                break;
            case 14:
                setUnitSprite(unitIndex, 14);
                if (unitDirection[unitIndex] == 3) {
                    unitAnims[unitIndex].play(0, -1);
                    break;
                }
                unitAnims[unitIndex].play(1, -1);
                break;
            case 15:
                setUnitSprite(unitIndex, 15);
                unitAnims[unitIndex].play(7, -1);
                break;
            case 16:
                if (unitState[unitIndex] != 16) {
                    SoundPlayer.play(13);
                    setUnitSprite(unitIndex, 16);
                    unitAnims[unitIndex].play(9, -1);
                }
                break;
            case 17:
                if (unitState[unitIndex] != 17) {
                    SoundPlayer.play(9);
                    setUnitSprite(unitIndex, 17);
                    unitAnims[unitIndex].play(4, -1);
                }
                break;
            case 18:
                if (unitState[unitIndex] != 18) {
                    unitExtra[unitIndex] = 18;
                    setUnitSprite(unitIndex, 18);
                    unitAnims[unitIndex].play(2, -1);
                }
                break;
            case 19:
                if (unitState[unitIndex] != 19) {
                    setUnitSprite(unitIndex, 19);
                    unitAnims[unitIndex].play(6, -1);
                }
                break;
            case 21:
                if (unitState[unitIndex] != 21) {
                    setUnitSprite(unitIndex, 21);
                    unitAnims[unitIndex].play(8, -1);
                }
                break;
            case 23:
                // Only counts the removal; callers then release the animation through killUnit.
                ++removedCount;
                break;
            case 30:
                setUnitSprite(unitIndex, 30);
                unitAnims[unitIndex].play(7, -1);
                break;
            case 31:
                unitTimer[unitIndex] = -150000;
                setUnitSprite(unitIndex, 31);
                unitAnims[unitIndex].play(7, -1);
                break;
            default:
                break;
        }

        unitState[unitIndex] = state;
    }

    /**
     * Rewinds the current animation, then replaces it with a new Animation from the state's
     * resource group. States without a case keep the rewound animation.
     */
    private static void setUnitSprite(int unitIndex, int state) {
        unitAnims[unitIndex].play(0);

        try {
            switch (state) {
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
                        try { ResourceTables.loadTables(737); } catch (Exception ignored) { }
                        unitAnims[unitIndex] = new Animation(50332737, 737, ResourceTables.table737_1);
                    } catch (Exception ignored) { }
                    return;
                case 1:
                    try {
                        try { ResourceTables.loadTables(872); } catch (Exception ignored) { }
                        unitAnims[unitIndex] = new Animation(50332642, 872, ResourceTables.table872_1);
                    } catch (Exception ignored) { }
                    return;
                case 3:
                    try {
                        try { ResourceTables.loadTables(520); } catch (Exception ignored) { }
                        unitAnims[unitIndex] = new Animation(50331931, 520, ResourceTables.table520_1);
                    } catch (Exception ignored) { }
                    return;
                case 4:
                case 18:
                    try {
                        try { ResourceTables.loadTables(434); } catch (Exception ignored) { }
                        unitAnims[unitIndex] = new Animation(50332237, 434, ResourceTables.table434_1);
                    } catch (Exception ignored) { }
                    return;
                case 5:
                    try {
                        try { ResourceTables.loadTables(644); } catch (Exception ignored) { }
                        unitAnims[unitIndex] = new Animation(50332435, 644, ResourceTables.table644_1);
                    } catch (Exception ignored) { }
                    return;
                case 6:
                    try {
                        try { ResourceTables.loadTables(774); } catch (Exception ignored) { }
                        unitAnims[unitIndex] = new Animation(50332634, 774, ResourceTables.table774_1);
                    } catch (Exception ignored) { }
                    return;
                case 7:
                    try {
                        try { ResourceTables.loadTables(606); } catch (Exception ignored) { }
                        unitAnims[unitIndex] = new Animation(50332345, 606, ResourceTables.table606_1);
                    } catch (Exception ignored) { }
                    return;
                case 8:
                    try {
                        try { ResourceTables.loadTables(625); } catch (Exception ignored) { }
                        unitAnims[unitIndex] = new Animation(50332010, 625, ResourceTables.table625_1);
                    } catch (Exception ignored) { }
                    return;
                case 9:
                    try {
                        try { ResourceTables.loadTables(361); } catch (Exception ignored) { }
                        unitAnims[unitIndex] = new Animation(50332349, 361, ResourceTables.table361_1);
                    } catch (Exception ignored) { }
                    return;
                case 10:
                    try {
                        try { ResourceTables.loadTables(399); } catch (Exception ignored) { }
                        unitAnims[unitIndex] = new Animation(50332006, 399, ResourceTables.table399_1);
                    } catch (Exception ignored) { }
                    return;
                case 11:
                    try {
                        try { ResourceTables.loadTables(664); } catch (Exception ignored) { }
                        if (digSprite == null) {
                            digSprite = new Glyph(GlyphImages.load(33555229));
                        }
                        unitAnims[unitIndex] = new Animation(50331925, 664, ResourceTables.table664_1);
                    } catch (Exception ignored) { }
                    return;
                case 12:
                    try {
                        try { ResourceTables.loadTables(485); } catch (Exception ignored) { }
                        unitAnims[unitIndex] = new Animation(50332005, 485, ResourceTables.table485_1);
                    } catch (Exception ignored) { }
                    return;
                case 13:
                    try {
                        try { ResourceTables.loadTables(784); } catch (Exception ignored) { }
                        unitAnims[unitIndex] = new Animation(50331956, 784, ResourceTables.table784_1);
                    } catch (Exception ignored) { }
                    return;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If either foot is in terrain, lifts the unit and ends the fall. It finds the first clear row
     * i within depth rows and moves up i - 1: feet solid at y and y - 1 but clear at y - 2 give i
     * = 2 and a lift of 1. A fall distance (unitTimer) over 49 is then fatal (state 16); otherwise
     * the unit walks, except that state 2 keeps its state.
     */
    private static void landUnit(int depth, int unitIndex) {
        if (isSolid(unitX[unitIndex], unitY[unitIndex]) || isSolid(unitX[unitIndex] + 8, unitY[unitIndex])) {
            for (int i = 0; i < depth; ++i) {
                if (!isSolid(unitX[unitIndex], unitY[unitIndex] - i) && !isSolid(unitX[unitIndex] + 8, unitY[unitIndex] - i)) {
                    unitY[unitIndex] -= i - 1;
                    break;
                }
            }

            if (unitTimer[unitIndex] <= 49) {
                if (unitState[unitIndex] != 2) {
                    setUnitState(14, unitIndex);
                }
                return;
            }
            setUnitState(16, unitIndex);
        }
    }

    /**
     * Shifts along x by dx in the heading's direction: plus for 3 and 9, minus for 2 and 8, and no
     * move for the vertical headings.
     */
    private static void moveUnit(int unitIndex, int dx) {
        if (unitDirection[unitIndex] != 3 && unitDirection[unitIndex] != 9) {
            if (unitDirection[unitIndex] == 2 || unitDirection[unitIndex] == 8) {
                unitX[unitIndex] -= dx;
            }
            return;
        }
        unitX[unitIndex] += dx;
    }

    // positive: step up needed, negative: drop below the feet, 0 when level
    private static int measureGround(int unitIndex) {
        int result = 0;
        switch (unitDirection[unitIndex]) {
            // For headings 2 and 3, the front foot counts solid pixels above the feet, up to 5. If
            // there are none, both feet count clear rows downward, up to 5, and the count is
            // negated. A 3-pixel ledge ahead gives 3, and ground two rows below the feet gives -2.
            case 2:
                for (result = 0; result < 5 && isSolid(unitX[unitIndex], unitY[unitIndex] - 1 - result); ++result) {
                }
                if (result == 0) {
                    int drop;
                    for (drop = 0; drop < 5 && !isSolid(unitX[unitIndex] + 8, unitY[unitIndex] + drop) && !isSolid(unitX[unitIndex], unitY[unitIndex] + drop); ++drop) {
                    }
                    result = -drop;
                }
                break;
            case 3:
                for (result = 0; result < 5 && isSolid(unitX[unitIndex] + 8, unitY[unitIndex] - 1 - result); ++result) {
                }
                if (result == 0) {
                    int drop;
                    for (drop = 0; drop < 5 && !isSolid(unitX[unitIndex], unitY[unitIndex] + drop) && !isSolid(unitX[unitIndex] + 8, unitY[unitIndex] + drop); ++drop) {
                    }
                    result = -drop;
                }
                break;
            // Wall and ceiling headings apply the same measurement along the surface they cling
            // to, with the roles of x and y exchanged.
            case 4:
                for (result = 0; result < 5 && isSolid(unitX[unitIndex] + 1 + result, unitY[unitIndex] - 12); ++result) {
                }
                if (result == 0) {
                    int drop;
                    for (drop = 0; drop < 5 && !isSolid(unitX[unitIndex] - drop, unitY[unitIndex]); ++drop) {
                    }
                    result = -drop;
                }
                break;
            case 5: {
                int back;
                for (back = 0; back < 5 && isSolid(unitX[unitIndex] - 1 + 8 - back, unitY[unitIndex] - 12 - 1); ++back) {
                }
                if ((result = -back) == 0) {
                    for (result = 0; result < 5 && !isSolid(unitX[unitIndex] + 8 + result, unitY[unitIndex]); ++result) {
                    }
                }
                break;
            }
            case 6:
                for (result = 0; result < 5 && !isSolid(unitX[unitIndex] + 8 + result, unitY[unitIndex]); ++result) {
                }
                if (result == 0) {
                    int drop;
                    for (drop = 0; drop < 5 && isSolid(unitX[unitIndex] + 8 - 1 - drop, unitY[unitIndex]); ++drop) {
                    }
                    result = -drop;
                }
                break;
            case 7: {
                int back;
                for (back = 0; back < 5 && !isSolid(unitX[unitIndex] - back, unitY[unitIndex]); ++back) {
                }
                if ((result = -back) == 0) {
                    for (result = 0; result < 5 && isSolid(unitX[unitIndex] + 1 + result, unitY[unitIndex]); ++result) {
                    }
                }
                break;
            }
            case 8:
                for (result = 0; result < 5 && isSolid(unitX[unitIndex], unitY[unitIndex] - 12 + 1 + result); ++result) {
                }
                if (result == 0) {
                    int drop;
                    for (drop = 0; drop < 5 && !isSolid(unitX[unitIndex] + 8, unitY[unitIndex] - 12 - drop); ++drop) {
                    }
                    result = -drop;
                }
                break;
            case 9:
                for (result = 0; result < 5 && isSolid(unitX[unitIndex] + 8, unitY[unitIndex] - 12 + 1 + result); ++result) {
                }
                if (result == 0) {
                    int drop;
                    for (drop = 0; drop < 5 && !isSolid(unitX[unitIndex] + 1, unitY[unitIndex] - 12); ++drop) {
                    }
                    result = -drop;
                }
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Flips between headings 3 and 2 and restarts the matching animation row. Any other heading
     * becomes 3.
     */
    private static void reverseUnit(int unitIndex) {
        if (unitDirection[unitIndex] == 3) {
            unitDirection[unitIndex] = 2;
            unitAnims[unitIndex].play(1, -1);
            return;
        }
        unitDirection[unitIndex] = 3;
        unitAnims[unitIndex].play(0, -1);
    }

    /**
     * y is the bottom edge of the box. It is out when past the right edge, wholly left of 0, with
     * its bottom at row 0 or above, or with its top below the last row.
     */
    private static boolean isOutOfBounds(int x, int y, int w, int h) {
        if (x > mapWidth) {
            return true;
        }
        if (x + w < 0) {
            return true;
        }
        if (y - 1 < 0) {
            return true;
        }
        if (y - h > mapHeight - 1) {
            return true;
        }
        return false;
    }

    /**
     * Tests the foot at the back of the body against each exit's target rectangle, offset from the
     * exit position and sized per levelType. A hit sends the unit to state 17 and counts it.
     */
    private static boolean checkTargetHit(int unitIndex) {
        for (int i = 0; i < exitX.length; ++i) {
            if (unitDirection[unitIndex] == 3) {
                if (pointInRect(unitX[unitIndex], unitY[unitIndex], exitX[i] + targetOffsetX, exitY[i] + targetOffsetY, targetWidth, targetHeight)) {
                    setUnitState(17, unitIndex);
                    ++hitCount;
                    return true;
                }
            } else if (pointInRect(unitX[unitIndex] + 8, unitY[unitIndex], exitX[i] + targetOffsetX, exitY[i] + targetOffsetY, targetWidth, targetHeight)) {
                setUnitState(17, unitIndex);
                ++hitCount;
                return true;
            }
        }

        return false;
    }

    /**
     * Starts a fall: state 1 when blockerFlag is set, state 15 otherwise.
     */
    private static void stopUnit(int unitIndex) {
        if (blockerFlag[unitIndex]) {
            setUnitState(1, unitIndex);
            return;
        }
        setUnitState(15, unitIndex);
    }

    /**
     * Checks the unit against obstacles, triggers the first one it touches and returns. What a
     * trigger does depends on the obstacle type and levelType.
     */
    private static void checkHazards(int unitIndex) {
        if (obstacleX == null) {
            return;
        }
        for (int i = 0; i < obstacleAnims.length; ++i) {
            // A falling unit (state 15) in levelType 2 that lands on a type-5 pad before the pad's
            // frame 3 activates it and is launched into state 30.
            if (unitState[unitIndex] == 15 & levelType == 2) {
                if (obstacleType[i] == 5 && rectsOverlap(unitX[unitIndex], unitY[unitIndex] - 12, 8, 12, obstacleX[i], obstacleY[i] + 4, 30, 4)) {
                    if (obstacleAnims[i].getFrame() < 3) {
                        obstacleActive[i] = true;
                        setUnitState(30, unitIndex);
                        return;
                    }
                    return;
                }
            } else if (obstacleType[i] == 5) {
                if (rectsOverlap(unitX[unitIndex], unitY[unitIndex] - 12, 8, 12, obstacleX[i] + 3, obstacleY[i] + 1, 2, 2)) {
                    obstacleActive[i] = true;
                    return;
                }
            } else if (obstacleType[i] == 3) {
                // The type-3 trigger strip lies 47 pixels down, starting one trap-sprite width
                // plus 1 pixel in, and is 24 minus three sprite widths wide.
                if (rectsOverlap(unitX[unitIndex], unitY[unitIndex] - 12, 8, 12, obstacleX[i] + (trapSprite.packedSize & 0xffff) + 1, obstacleY[i] + 47,
                        24 - (trapSprite.packedSize & 0xffff) * 3, 5)) {
                    obstacleActive[i] = true;
                    return;
                }
            } else if (obstacleType[i] == 11) {
                if (rectsOverlap(unitX[unitIndex], unitY[unitIndex], 8, 12, obstacleX[i] + 5, obstacleY[i] + 62, 2, 5)) {
                    obstacleActive[i] = true;
                    return;
                }
            } else if (obstacleType[i] == 6) {
                // A free, unblocked, idle portal activates when its entry point, 8 pixels in from
                // the side the unit comes from, lies inside the body.
                if (!portals[findPortalIndex(i)].blocked && !obstacleActive[i] && portals[findPortalIndex(i)].occupant == -1) {
                    if (unitDirection[unitIndex] == 3) {
                        if (pointInRect(obstacleX[i] + 8, obstacleY[i] - 5 - 24, unitX[unitIndex], unitY[unitIndex] - 12, 8, 12)) {
                            obstacleActive[i] = true;
                            obstacleAnims[i].play(1, -1);
                            return;
                        }
                    } else if (pointInRect(obstacleX[i] + 24 - 1 - 8, obstacleY[i] - 5 - 24, unitX[unitIndex], unitY[unitIndex] - 12, 8, 12)) {
                        obstacleActive[i] = true;
                        obstacleAnims[i].play(1, -1);
                        return;
                    }
                }
            } else if (obstacleType[i] == 2) {
                // Type 2 activates when its top 2-pixel strip touches the body. While active, at
                // frame 2 it removes units whose feet stand within 62 pixels of either end.
                if (rectsOverlap(obstacleX[i], obstacleY[i], obstacleAnims[i].getWidth(), 2, unitX[unitIndex], unitY[unitIndex] - 12, 8, 12)) {
                    obstacleActive[i] = true;
                }

                if (obstacleActive[i]) {
                    if (obstacleAnims[i].getFrame() == 2) {
                        if (pointInRect(unitX[unitIndex], unitY[unitIndex] - 1, obstacleX[i], obstacleY[i] - obstacleAnims[i].getHeight(), 62, obstacleAnims[i].getHeight())) {
                            setUnitState(23, unitIndex);
                            killUnit(unitIndex);
                        }

                        if (pointInRect(unitX[unitIndex], unitY[unitIndex] - 1, obstacleX[i] + obstacleAnims[i].getWidth() - 62, obstacleY[i] - obstacleAnims[i].getHeight(), 62, obstacleAnims[i].getHeight())) {
                            setUnitState(23, unitIndex);
                            killUnit(unitIndex);
                        }
                    }
                } else if (rectsOverlap(obstacleX[i], obstacleY[i], obstacleAnims[i].getWidth(), 2, unitX[unitIndex], unitY[unitIndex] - 12, 8, 12)) {
                    obstacleActive[i] = true;
                    setUnitState(3, unitIndex);
                }
            }
        }
    }

    /**
     * Adds a shot in 16.16 at the given pixel, with upward speed -337500, about 5.1 pixels per
     * tick. The shot is silently dropped when 10 are already live.
     */
    private static void addProjectile(int x, int y, int type) {
        if (projectileCount < 10) {
            projectileX[projectileCount] = x << 16;
            projectileY[projectileCount] = y << 16;
            projectileType[projectileCount] = type;
            projectileVy[projectileCount] = -337500;
            ++projectileCount;
        }
    }

    /**
     * Centres the explosion sprite on the shot, records it as effect 2 and clears terrain through
     * explosionMask. Type 1 then draws the explosion once before removal on the next tick.
     */
    private static void explodeProjectile(int index) {
        addEffect((projectileX[index] >> 16) - ((projectileSprite.packedSize & 0xffff) >> 1), (projectileY[index] >> 16) - (projectileSprite.packedSize >>> 16 >> 1), 2);
        applyMask(explosionMask, (projectileX[index] >> 16) - ((projectileSprite.packedSize & 0xffff) >> 1), (projectileY[index] >> 16) - (projectileSprite.packedSize >>> 16 >> 1),
                projectileSprite.packedSize & 0xffff, projectileSprite.packedSize >>> 16);
        projectileType[index] = 1;
    }

    /**
     * Shifts later shots down one place so the live shots stay contiguous.
     */
    private static void removeProjectile(int index) {
        for (; index < projectileCount - 1; ++index) {
            projectileX[index] = projectileX[index + 1];
            projectileY[index] = projectileY[index + 1];
            projectileType[index] = projectileType[index + 1];
            projectileVy[index] = projectileVy[index + 1];
        }

        --projectileCount;
    }

    /**
     * Deletes the unit's quad, whose last index is in unitTimer, by shifting later quads down and
     * shrinking the array by 4. With 12 entries and offset 7, entries 8 to 11 move to 4 to 7 and
     * the array becomes 8 long. For the last quad the loop does nothing and the shrink drops it.
     */
    private static void removeSolidRect(int unitIndex) {
        for (int i = unitTimer[unitIndex]; i < solidRects.length - 1; i += 4) {
            solidRects[i] = solidRects[i + 4];
            solidRects[i - 1] = solidRects[i - 1 + 4];
            solidRects[i - 2] = solidRects[i - 2 + 4];
            solidRects[i - 3] = solidRects[i - 3 + 4];
        }

        // later blockers' quads have moved down 4 entries, and so must their stored offsets
        for (int i = 0; i < unitCount; ++i) {
            if (unitState[i] == 3 && unitTimer[i] > unitTimer[unitIndex]) {
                unitTimer[i] -= 4;
            }
        }

        int[] shrunk = new int[solidRects.length - 4];
        solidRects = copyIntArray(solidRects, shrunk, shrunk.length);
    }

    /**
     * Pads values below 10 with a leading zero, so 7 becomes 07 and 12 stays 12. Negative values
     * are padded as well.
     */
    private static String formatTwoDigits(int value) {
        if (value < 10) {
            return new StringBuffer().append("0").append(value).toString();
        }
        return new StringBuffer().append("").append(value).toString();
    }

    /**
     * Draws the header with units on the map (spawned minus removed), saved over total and the
     * time, then the slot strip across the bottom. Slot i sits i + 1 widths from the right edge
     * and shows data slot slotCount - 1 - i, and at most 8 slots are drawn.
     */
    private static void drawHud(Graphics graphics) {
        try {
            headerSprite.draw(graphics, 120 - ((headerSprite.packedSize & 0xffff) >> 1), 10);
            HudOverlay.textFont.drawString(graphics, formatTwoDigits(spawnedCount - removedCount), 120 - ((headerSprite.packedSize & 0xffff) >> 1) + 26, 14);
            HudOverlay.textFont.drawString(graphics, new StringBuffer().append(formatTwoDigits(savedCount)).append("/").append(totalUnits).toString(),
                    120 - ((headerSprite.packedSize & 0xffff) >> 1) + 79, 14);
            HudOverlay.textFont.drawString(graphics, tutorialMode ? "===" : formatTwoDigits(timeRemaining), 120 - ((headerSprite.packedSize & 0xffff) >> 1) + 148, 14);
            int slotWidth = slotSprite.packedSize & 0xffff;
            graphics.setColor(789516);
            graphics.fillRect(0, 320 - hudHeight, 240, 320);

            for (int i = 0; i < 8; ++i) {
                if (i < slotCount) {
                    if (i != selectedSlot) {
                        slotSprite.draw(graphics, 240 - slotWidth * (i + 1), 320 - hudHeight);
                    } else {
                        selectedSlotSprite.draw(graphics, 240 - slotWidth * (i + 1), 320 - hudHeight);
                    }

                    HudOverlay.textFont.drawString(graphics, tutorialMode ? "==" : formatTwoDigits(slotCounts[slotCount - 1 - i]), 240 - slotWidth * (i + 1) + 4, 320 - hudHeight + 7);
                    slotIconSprites[slotCount - 1 - i].draw(graphics, 240 - slotWidth * (i + 1) + 2, 320 - hudHeight + 19);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws obstacles above the units: type 3 as its trap sprite offset by (11, 6), and types
     * other than 3, 5 and 11 through their animation.
     */
    private static void drawObstacles(Graphics graphics) {
        if (obstacleX == null) {
            return;
        }
        for (int i = 0; i < obstacleX.length; ++i) {
            if (obstacleType[i] == 3) {
                trapSprite.draw(graphics, obstacleX[i] + 11 - cameraX, obstacleY[i] + 6 - cameraY);
            } else if (obstacleType[i] != 3 && obstacleType[i] != 5 && obstacleType[i] != 11) {
                obstacleAnims[i].draw(graphics, obstacleX[i] - cameraX, obstacleY[i] - cameraY);
            }
        }
    }

    /**
     * Completes a removal after setUnitState(23). It disarms the bomb, ends camera follow if this
     * was the selected unit, and in pointer mode selects the nearest other live unit (0 if none).
     * It then releases the animation, which is safe to drop because every loop skips state 23.
     */
    private static void killUnit(int unitIndex) {
        bombFlag[unitIndex] = false;
        if (selectedUnit == unitIndex) {
            cameraFollow = false;
        }

        if (selectedUnit == unitIndex && pointerMode) {
            int nearest = 0;
            int minDist = 100000;

            for (int i = 0; i < unitCount; ++i) {
                int dist;
                if (i != unitIndex && unitState[i] != 23
                        && Math.abs(dist = distance(unitX[i], unitY[i], unitX[selectedUnit] - 4, unitY[selectedUnit] - 6)) < minDist) {
                    nearest = i;
                    minDist = dist;
                }
            }

            selectedUnit = (byte) nearest;
        }

        unitAnims[unitIndex] = null;
        GameCanvas.refresh();
    }

    /**
     * Live shots are drawn as 2x2 squares, and type 1 shots as the explosion sprite centred on the
     * hit.
     */
    private static void drawProjectiles(Graphics graphics) {
        if (projectileCount < 1) {
            return;
        }
        graphics.setColor(15987324);

        for (int i = 0; i < projectileCount; ++i) {
            if (projectileType[i] != 1) {
                graphics.fillRect((projectileX[i] >> 16) - cameraX, (projectileY[i] >> 16) - cameraY, 2, 2);
            } else {
                projectileSprite.draw(graphics, (projectileX[i] >> 16) - ((projectileSprite.packedSize & 0xffff) >> 1) - cameraX,
                        (projectileY[i] >> 16) - (projectileSprite.packedSize >>> 16 >> 1) - cameraY);
            }
        }
    }

    /**
     * Edges are inclusive, so a rectangle at 10 with width 5 accepts x from 10 to 15.
     */
    private static boolean pointInRect(int px, int py, int rx, int ry, int rw, int rh) {
        if (px >= rx && px <= rx + rw && py >= ry && py <= ry + rh) {
            return true;
        }
        return false;
    }

    /**
     * Inclusive overlap test. For non-negative sizes, the second clause alone accepts any pair
     * whose spans meet on both axes, and the first clause is a special case of it. (0, 0, 8, 12)
     * and (8, 5, 2, 2) touch at x 8 and count as overlapping.
     */
    private static boolean rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        if (ax >= bx && ax <= bx + bw && ay >= by && ay <= by + bh
                || ax + aw >= bx && ax <= bx + bw && ay + ah >= by && ay <= by + bh) {
            return true;
        }
        return false;
    }

    /**
     * Calls ArraySearch.pause with 20.
     */
    public static void sleepFrame() {
        ArraySearch.pause(20L);
    }
}
