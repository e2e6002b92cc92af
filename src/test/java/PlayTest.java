import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import org.junit.After;
import org.junit.Test;

/** Jobs 4, 5 and 6 in the demo (licence refused): mode select and level list, playing a level, results, retry, pause menu. */
public class PlayTest {
    MidletHarness h;

    @After public void stop() throws Exception { h.stop(); }

    boolean[] flags(String name) throws Exception { return (boolean[]) h.get("MainGame", name); }
    String text() throws Exception { return new String((char[]) h.get("ScrollMenu", "topText")) + " " + ((String[]) h.get("ScrollMenu", "items"))[0]; }

    /** From the main menu of the demo through the demo info and the mode select (earth tribe) to its level list. */
    void toLevelList() throws Exception {
        h = MidletHarness.toMainMenu(false);
        h.choose("down");
        h.waitFor(() -> h.state() == 43, 3000);
        h.key("fire");
        h.waitFor(() -> h.state() == 40, 3000);
        h.sleep(300);
        assertEquals(1, h.selectedIndex());                               // training is not in the demo
        h.key("up");
        h.sleep(300);
        assertEquals(3, h.selectedIndex());                               // up wraps past it
        h.choose("down");
        h.waitFor(() -> h.state() == 39, 3000);
        h.sleep(300);
    }

    /** Moves the selection of the current menu to index i and fires. */
    void choose(int i) throws Exception {
        for (int n = 0; n < 8 && h.selectedIndex() != i; n++) { h.key(h.selectedIndex() < i ? "down" : "up"); h.sleep(300); }
        assertEquals(i, h.selectedIndex());
        h.key("fire");
    }

    /** Starts level i of the list and closes the level-start box; returns when the level runs (102). */
    void play(int i) throws Exception {
        choose(i);
        h.waitFor(() -> h.state() >= 100 && h.getBool("GameEngine", "menuOpen"), 10000);
        h.key("fire");
        h.waitFor(() -> !h.getBool("GameEngine", "menuOpen"), 3000);
    }

    /** Starts level 0, waits for three figures and stops the level's frames (menuOpen holds them, as the level-start box does). */
    void threeFiguresHeld() throws Exception {
        toLevelList();
        play(0);
        h.waitFor(() -> h.getInt("GameEngine", "spawnedCount") >= 3, 20000);
        h.set("GameEngine", "menuOpen", true);
        h.sleep(300);
    }
    int[] ints(String name) throws Exception { return (int[]) h.get("GameEngine", name); }

    static int count(BufferedImage img, int rgb) {
        int n = 0;
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) if ((img.getRGB(x, y) & 0xFFFFFF) == rgb) n++;
        return n;
    }
    static final int LOCKED = 0x800000, DONE = 0x00A000, PERFECT = 0xFFD700;

    @Test
    public void levelListMarksTheDemosLockedLevelsAndALockedLevelDoesNotStart() throws Exception {
        toLevelList();
        assertArrayEquals(new boolean[] {true, true, false, false}, flags("levelAvailable"));
        assertEquals(0, h.selectedIndex());
        BufferedImage img = h.shot();
        assertEquals(2 * 144, count(img, LOCKED));                        // two 12x12 lock marks, no other mark
        assertEquals(0, count(img, DONE) + count(img, PERFECT));
        choose(2);
        h.sleep(500);
        assertEquals(39, h.state());
    }

    @Test
    public void aFigureTakesAnItemOthersReachTheExitAndTheResultsCountThem() throws Exception {
        toLevelList();
        play(0);                                                          // flat ground: bomber 2, builder 2 (selected)
        int x = h.getInt("GameEngine", "viewX");
        h.press("right");
        h.sleep(300);
        h.release("right");
        h.waitFor(() -> (h.getInt("KeyInput", "pressedKeys") & 32) == 0, 3000); // a frame takes one release: a later one would replace it
        assertTrue(h.getInt("GameEngine", "viewX") > x);                 // the cursor moves
        h.key("*");                                                       // the bomber
        h.waitFor(() -> h.getInt("GameEngine", "spawnedCount") > 0, 10000);
        h.key("0");                                                       // lock onto the figure
        h.waitFor(() -> h.getBool("GameEngine", "followTarget"), 3000);   // a frame with both keys takes fire alone
        h.key("fire");
        h.waitFor(() -> ((int[]) h.get("GameEngine", "slotCounts"))[0] == 1, 3000);
        h.waitFor(() -> h.state() == 42, 60000);
        assertEquals(3, h.getInt("GameEngine", "exitCount"));
        h.sleep(300);
        assertEquals("SUCCESS SAVED 3 \n\nOUT OF 4\n\n", text());
        h.key("fire");
        h.waitFor(() -> h.state() == 39, 3000);
        assertTrue(flags("levelDone")[0]);
        assertFalse(flags("levelCleared")[0]);                            // one lost: done, not perfect
        h.sleep(300);
        assertEquals(144, count(h.shot(), DONE));
    }

    @Test
    public void whenTheTimeRunsOutTheLevelFailsAndYesRetriesIt() throws Exception {
        toLevelList();
        play(1);                                                          // a wall: they walk to and fro
        h.set("GameEngine", "timeLeft", (short) 2);
        h.waitFor(() -> h.state() == 42, 20000);
        assertEquals(0, h.getInt("GameEngine", "timeLeft"));
        h.sleep(300);
        assertEquals("TIME UP SAVED 0 \n\nOUT OF 4\n\nTRY AGAIN!", text());
        h.key("fire");
        h.waitFor(() -> h.state() == 33, 3000);
        h.choose("up");
        h.waitFor(() -> h.state() >= 100 && h.getBool("GameEngine", "menuOpen"), 10000);
        assertEquals(1, h.getInt("GameEngine", "missionIndex"));
        assertEquals(80, h.getInt("GameEngine", "timeLeft"));
    }

    @Test
    public void pauseMenuResumesScrollsNukesOpensOptionsAndHelpAndQuits() throws Exception {
        toLevelList();
        play(0);
        h.key("soft2");
        h.waitFor(() -> h.state() == 32, 3000);
        assertEquals(0, h.getInt("GameEngine", "spawnedCount"));
        h.key("down");
        h.sleep(300);
        h.key("down");
        h.sleep(300);
        assertEquals(3, h.selectedIndex());                               // no nuke before the first figure is out
        choose(0);                                                        // resume
        h.waitFor(() -> h.state() >= 100, 3000);
        h.key("soft2");
        h.waitFor(() -> h.state() == 32, 3000);
        choose(1);                                                        // map scroll
        h.waitFor(() -> h.state() >= 100 && h.getBool("GameEngine", "scrollingMap"), 3000);
        h.key("soft1");                                                   // back to the cursor
        h.waitFor(() -> !h.getBool("GameEngine", "scrollingMap"), 3000);
        h.key("soft2");
        h.waitFor(() -> h.state() == 32, 3000);
        int depth = h.getInt("MainGame", "stackTop");
        choose(3);                                                        // options, back
        h.waitFor(() -> h.state() == 19, 3000);
        h.key("soft2");
        h.waitFor(() -> h.state() == 32, 3000);
        assertEquals(depth, h.getInt("MainGame", "stackTop"));            // back took the pause menu's entry off the stack
        choose(4);                                                        // help, back
        h.waitFor(() -> h.state() == 21, 3000);
        h.key("soft2");
        h.waitFor(() -> h.state() == 32, 3000);
        h.key("soft2");                                                   // the right soft key resumes too
        h.waitFor(() -> h.state() >= 100, 3000);
        h.waitFor(() -> h.getInt("GameEngine", "spawnedCount") > 0, 10000);
        h.key("soft2");
        h.waitFor(() -> h.state() == 32, 3000);
        choose(2);                                                        // nuke, confirmed
        h.waitFor(() -> h.state() == 33, 3000);
        h.choose("up");
        h.waitFor(() -> h.state() >= 100 && h.getBool("GameEngine", "stageFailed"), 3000);
        h.waitFor(() -> h.state() == 42, 20000);
        assertEquals(0, h.getInt("GameEngine", "exitCount"));
        h.key("fire");                                                    // retry? no
        h.waitFor(() -> h.state() == 33, 3000);
        h.key("fire");
        h.waitFor(() -> h.state() == 39, 3000);
        play(0);
        h.key("soft2");
        h.waitFor(() -> h.state() == 32, 3000);
        choose(5);                                                        // quit, confirmed
        h.waitFor(() -> h.state() == 33, 3000);
        h.choose("up");
        h.waitFor(() -> h.state() == 18, 3000);
    }

    @Test
    public void aThirdBlockerKeepsItsRectangleWhenTheFirstTwoAreRemoved() throws Exception {
        threeFiguresHeld();
        for (int i = 0; i < 3; i++) { ints("actorX")[i] = 40 + 30 * i; h.call("GameEngine", "setActorState", 3, i); }
        h.call("GameEngine", "removeBlocker", 0);
        h.call("GameEngine", "setActorState", 14, 0);
        h.call("GameEngine", "removeBlocker", 1);
        int[] rects = ints("blockRects");
        int last = ints("actorTimer")[2];
        assertEquals(rects.length - 1, last);                            // the only blocker left
        assertEquals(40 + 60 + 2, rects[last - 3]);                        // its own rectangle stays
    }

    @Test
    public void theNextFigureBelowIsTheNearestInTheMapWhenTheCameraIsScrolled() throws Exception {
        threeFiguresHeld();
        int[] x = ints("actorX"), y = ints("actorY");
        x[0] = 300; y[0] = 100;                                           // the target
        x[1] = 310; y[1] = 150;                                           // just below it
        x[2] = 480; y[2] = 150;                                           // far off, but 200 + 94 on screen
        h.set("GameEngine", "targetIndex", (byte) 0);
        h.set("GameEngine", "cameraX", 200);
        h.call("GameEngine", "cycleTarget", 1);
        assertEquals(1, h.getInt("GameEngine", "targetIndex"));
    }

    @Test
    public void clearingTerrainAtTheMapsRightOrTopEdgeTouchesNoOtherRow() throws Exception {
        threeFiguresHeld();
        int w = h.getInt("GameEngine", "mapWidth"), ground = 0;
        int[] px = ints("pixels");
        while (px[ground * w] == 0) ground++;
        h.call("GameEngine", "fillPixels", w - 4, ground, 13, 1, 0, true, true);   // clears row ground + 1 up to the edge
        assertEquals(0, px[(ground + 1) * w + w - 1]);
        assertNotEquals(0, px[(ground + 2) * w]);                         // the next row's start stays ground
        h.call("GameEngine", "fillPixels", 10, -5, 2, 3, 0, true, true);  // rows -4 to -2: outside, nothing to clear
    }

    @Test
    public void aHopLandingInTheGroundLiftsTheFeetOutOfIt() throws Exception {
        threeFiguresHeld();
        int ground = 0, w = h.getInt("GameEngine", "mapWidth");
        int[] px = ints("pixels");
        while (px[ground * w + 60] == 0) ground++;
        h.call("GameEngine", "setActorState", 13, 0);
        ints("actorX")[0] = 60;
        ints("actorY")[0] = ground + 3;                                   // feet 3 pixels deep, no vertical speed
        ints("actorTimer")[0] = 0;
        ints("actorDir")[0] = 2;
        h.call("GameEngine", "runFrame");
        assertEquals(14, ints("actorState")[0]);
        assertEquals(ground - 1, ints("actorY")[0]);
    }
}
