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
        assertTrue(h.getInt("GameEngine", "viewX") > x);                 // the cursor moves
        h.key("*");                                                       // the bomber
        h.waitFor(() -> h.getInt("GameEngine", "spawnedCount") > 0, 10000);
        h.key("0");                                                       // lock onto the figure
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
}
