import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Jobs 4, 5 and 13 in the full version: a won level is kept in the file record stores across a restart. The licence is
 *  refused by the stand-in as usual; the test then sets what LicenseChecker.run sets when it grants (featureFlags[2] = false). */
public class PlayProgressTest {
    MidletHarness h;

    @After public void stop() throws Exception { h.stop(); }

    boolean[] flags(String name) throws Exception { return (boolean[]) h.get("MainGame", name); }

    /** As the licence check leaves it when it grants, then on through the sound question (no) to the main menu and Play. */
    void toModeSelect() throws Exception {
        h.waitFor(() -> h.state() == 33, 20000);
        ((boolean[]) h.get("GameConfig", "featureFlags"))[2] = false;
        h.toMenu(false);
        assertEquals(570360096, h.selectedItem());                        // Play, no demo item
        h.key("fire");
        h.waitFor(() -> h.state() == 40, 3000);
        h.sleep(300);
        assertEquals(0, h.selectedIndex());                               // training is offered
    }

    @Test
    public void withCheatsEnabledOnlyTheKeyCodeOnTheModeMenuOpensEveryLevel() throws Exception {
        h = MidletHarness.startRefused("Glu-Cheats-Enable: true");
        toModeSelect();
        assertFalse(h.getBool("MainGame", "resetLevels"));                // opening the mode menu alone opens nothing
        for (String k : "19733791".split("")) { h.key(k); h.sleep(100); }
        h.choose("down");
        h.waitFor(() -> h.state() == 39, 3000);
        assertArrayEquals(new boolean[] {true, true, true, true}, flags("levelAvailable"));
    }

    @Test
    public void aWonLevelIsDoneUnlocksTheNextAndIsStillSoAfterARestart() throws Exception {
        h = MidletHarness.startRefused(MidletHarness.newHome());
        toModeSelect();
        h.choose("down");                                                 // earth tribe
        h.waitFor(() -> h.state() == 39, 3000);
        assertArrayEquals(new boolean[] {true, true, true, false}, flags("levelAvailable"));
        h.key("fire");                                                    // level 1 (preselected): they walk to the exit
        h.waitFor(() -> h.state() >= 100 && h.getBool("GameEngine", "menuOpen"), 10000);
        h.key("fire");
        h.waitFor(() -> h.state() == 42, 60000);
        h.key("fire");
        h.waitFor(() -> h.state() == 39, 3000);
        assertArrayEquals(new boolean[] {true, false, false, false}, flags("levelDone"));
        assertArrayEquals(new boolean[] {true, false, false, false}, flags("levelCleared"));     // all 4 saved: perfect
        assertArrayEquals(new boolean[] {true, true, true, true}, flags("levelAvailable"));

        h = h.restart();
        toModeSelect();
        h.choose("down");
        h.waitFor(() -> h.state() == 39, 3000);
        assertArrayEquals(new boolean[] {true, false, false, false}, flags("levelDone"));
        assertArrayEquals(new boolean[] {true, false, false, false}, flags("levelCleared"));
        assertArrayEquals(new boolean[] {true, true, true, true}, flags("levelAvailable"));
        h.sleep(300);
        assertEquals(1, h.selectedIndex());                               // the first unfinished level
        assertEquals(144, PlayTest.count(h.shot(), PlayTest.PERFECT));
    }
}
