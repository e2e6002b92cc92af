import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Training in the full version (begun behind the licence check as in PlayProgressTest): its first level opens with its
 *  first hint, and following the hints (data/mkdata.py, table 445: three to close, choose the climber, a figure in the
 *  zone behind the wall) advances them. */
public class TrainingTest {
    MidletHarness h;

    @After public void stop() throws Exception { h.stop(); }

    static final int BOX = 0x345700;                                   // the fill of the hint box

    int hint() throws Exception { return h.getInt("GameEngine", "dialogIndex"); }
    boolean open() throws Exception { return h.getBool("GameEngine", "dialogOpen"); }
    String text(int id) throws Exception { return (String) h.call("ResourceReader", "readString", id); }
    String box() throws Exception { return String.valueOf(((Object[]) h.get("ScrollMenu", "items"))[0]); }

    @Test
    public void trainingStartsWithItsFirstHintAndFollowingTheHintsAdvancesThem() throws Exception {
        h = MidletHarness.startRefused();
        h.waitFor(() -> h.state() == 33, 20000);
        ((boolean[]) h.get("GameConfig", "featureFlags"))[2] = false;    // as LicenseChecker leaves it when it grants
        h.toMenu(false);
        h.key("fire");                                                    // Play (no demo item in the full version)
        h.waitFor(() -> h.state() == 40, 3000);
        h.sleep(300);
        assertEquals(0, h.selectedIndex());
        assertEquals(570360358, ((int[]) ((Object[]) h.get("MainGame", "menuData"))[0])[0]);     // Training
        h.key("fire");
        h.waitFor(() -> h.state() == 39, 3000);
        assertTrue(h.getBool("GameEngine", "tutorialMode"));
        assertArrayEquals(new boolean[] {true, true, true, true}, (boolean[]) h.get("MainGame", "levelAvailable"));
        h.sleep(300);
        assertEquals(0, h.selectedIndex());
        h.key("fire");                                                    // training level 1: the wall
        h.waitFor(() -> h.state() >= 100 && h.getInt("GameEngine", "state") == 102, 20000);
        h.sleep(300);
        assertTrue(h.getBool("GameEngine", "tutorialMode"));
        assertTrue(open());
        assertEquals(1, hint());
        assertEquals(0, h.getInt("GameEngine", "missionIndex"));
        assertTrue(h.getBool("ScrollMenu", "visible"));
        assertTrue(h.getBool("ScrollMenu", "boxed"));
        assertEquals(text(0x21FF0300), box());                            // WELCOME! ...
        int fill = PlayTest.count(h.shot("target/shots/training-hint1.png"), BOX);
        assertTrue("hint box fill pixels: " + fill, fill > 2000);

        for (int n = 2; n <= 4; n++) {                                    // hints 1..3 go on when closed
            h.key("fire");
            int next = n;
            h.waitFor(() -> hint() == next && open(), 3000);
            assertEquals(text(0x21FF0300 + n - 1), box());
        }
        h.key("fire");                                                    // close "choose the climber": it waits
        h.sleep(500);
        assertEquals(4, hint());
        assertFalse(open());
        assertEquals(0, PlayTest.count(h.shot(), BOX));                   // no box while it waits
        h.key("*");                                                       // the climber
        h.waitFor(() -> hint() == 5 && open(), 3000);
        assertEquals(text(0x21FF0304), box());
        h.key("fire");                                                    // close it; the figures come out
        h.waitFor(() -> !open(), 3000);
        h.waitFor(() -> h.getInt("GameEngine", "spawnedCount") > 0, 10000);
        h.key("0");                                                       // lock onto the figure
        h.key("fire");                                                    // and give it the climber
        h.waitFor(() -> hint() == 6 && open(), 30000);                     // a figure climbed into the zone
        assertEquals(text(0x21FF0305), box());
    }
}
