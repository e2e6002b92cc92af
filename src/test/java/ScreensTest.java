/*
 * Drives the program through MidletHarness with keys, taps and reflective reads of its fields,
 * checking screens by the ids that h.state() reports. Each test starts its own harness, and the
 * @After method stops it. The small helpers read menu text, string resources and the two
 * SoundManager flags. toLevel walks from the main menu through screens 43, 40 and 39 into a level.
 * fakePlayer stands in for the current music Player so that a stop call can be observed. The usual
 * pattern is: send a key or tap, wait for the target state, then sleep 300 ms before the next
 * input.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Jobs 7, 8, 9, 14, 15: options, help, about, exit, system pause and resume, touch (demo, licence refused). */
public class ScreensTest {
    /**
     * Assigned by each test when it starts, and stopped by stop() after the test.
     */
    MidletHarness h;

    @After public void stop() throws Exception { h.stop(); }

    /** Moves the menu selection down n times, then fires. */
    void pick(int downs) throws Exception { h.choose(java.util.Collections.nCopies(downs, "down").toArray(new String[0])); }
    /**
     * Only the first entry of ScrollMenu.items is read, which is where the option rows and the
     * about text are checked. String.valueOf turns a null entry into "null" instead of throwing.
     */
    String menuText() throws Exception { return String.valueOf(((Object[]) h.get("ScrollMenu", "items"))[0]); }
    /**
     * Expected texts are read from the program's own string resources by id, so the assertions
     * follow the resource data rather than fixed strings.
     */
    String text(int id) throws Exception { return (String) h.call("ResourceReader", "readString", id); }
    boolean sound() throws Exception { return h.getBool("SoundManager", "soundEnabled"); }
    boolean vibration() throws Exception { return h.getBool("SoundManager", "vibrateEnabled"); }
    /** Main menu ⇒ demo info 43 ⇒ mode select 40 ⇒ first tribe ⇒ level list 39 ⇒ fire ⇒ the level (engine 102). */
    void toLevel() throws Exception {
        pick(1);
        h.waitFor(() -> h.state() == 43, 3000);
        h.key("fire");
        h.waitFor(() -> h.state() == 40, 3000);
        h.sleep(300);
        h.key("fire");
        h.waitFor(() -> h.state() == 39, 3000);
        h.sleep(300);
        h.key("fire");
        // Loading a level can take a while, hence the 20 s limit. The screen state must be at
        // least 100 and the engine must report state 102 before a level counts as open.
        h.waitFor(() -> h.state() >= 100 && h.getInt("GameEngine", "state") == 102, 20000);
    }

    /** A Player that only records the calls made to it (this host has no audio line, so the program's own players fail). */
    Object fakePlayer(java.util.List<String> calls) throws Exception {
        Class<?> c = h.cls("javax.microedition.media.Player");
        return java.lang.reflect.Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] {c}, (p, m, a) -> {
            calls.add(m.getName());
            // A proxy method whose return type is primitive cannot return null, so int and long
            // calls answer 0 and 0L. Every other call answers null, and its name is added to
            // calls.
            return m.getReturnType() == int.class ? (Object) 0 : m.getReturnType() == long.class ? (Object) 0L : null;
        });
    }

    @Test
    public void togglingSoundLeavesVibrationAndTogglingVibrationLeavesSound() throws Exception {
        // true answers the sound question with yes, so sound starts on. pick(2) opens Options
        // (19), and pick(1) then toggles its second row, vibration.
        h = MidletHarness.toMainMenu(true);
        pick(2);
        h.waitFor(() -> h.state() == 19, 3000);
        h.sleep(300);
        pick(1);                                                          // vibration on
        h.sleep(300);
        assertTrue(vibration());
        assertTrue(sound());
        java.util.List<String> calls = new java.util.ArrayList<>();
        // The harness swaps in the recording proxy so that turning sound off must call stop on it
        // and clear currentPlayer.
        h.set("SoundManager", "currentPlayer", fakePlayer(calls));        // the menu music
        h.choose("up");                                                   // sound off: the music stops
        h.sleep(300);
        assertFalse(sound());
        assertTrue(vibration());
        assertTrue(calls.toString(), calls.contains("stop"));
        assertNull(h.get("SoundManager", "currentPlayer"));
        // Once sound is off, the first menu row reads as the text of 570360284, a space, then the
        // text of 570360426.
        assertTrue(menuText(), menuText().startsWith(text(570360284) + " " + text(570360426)));
    }

    @Test
    public void withNoVibrationSetOptionsOffersSoundButNoVibration() throws Exception {
        // The extra settings line sets GameConfig.noVibration, which the next assertion confirms.
        h = MidletHarness.toMainMenu(false, "Glu-No-Vibration: true");
        assertTrue(h.getBool("GameConfig", "noVibration"));
        pick(2);
        h.waitFor(() -> h.state() == 19, 3000);
        h.sleep(300);
        int[] ids = (int[]) ((Object[]) h.get("MainGame", "menuData"))[0];
        java.util.List<Integer> shown = new java.util.ArrayList<>();
        // itemIndices maps each shown row to its position in menuData[0], so shown holds the
        // string ids actually offered, checked alongside the rendered texts.
        for (int i : (int[]) h.get("ScrollMenu", "itemIndices")) shown.add(ids[i]);
        assertTrue(shown.toString(), shown.contains(570360284));
        assertFalse(shown.toString(), shown.contains(570360529));
        String items = java.util.Arrays.toString((Object[]) h.get("ScrollMenu", "items"));
        assertTrue(items, items.contains(text(570360284)));
        assertFalse(items, items.contains(text(570360529)));
    }

    @Test
    public void helpTopicsOpenTheirPagesWhichScrollAndBackReturnsToTheList() throws Exception {
        h = MidletHarness.toMainMenu(false);
        pick(3);
        h.waitFor(() -> h.state() == 21, 3000);
        int[] pages = {22, 24, 29, 26, 28, 27};                           // CONTROLS (23) passes straight on to 24
        for (int i = 0; i < pages.length; i++) {
            h.sleep(300);
            pick(i);                                                      // the list comes back at its top
            int page = pages[i];
            h.waitFor(() -> h.state() == page, 3000);
            h.key("down");
            h.sleep(300);
            // One down key scrolls by one line only when the page can scroll. With maxScroll 1 the
            // offset is expected to stay at 0, while with maxScroll 5 it is expected to be 1.
            assertEquals("page " + page, Math.min(1, h.getInt("ScrollMenu", "maxScroll") - 1), h.getInt("ScrollMenu", "scrollOffset"));
            h.key("soft2");
            h.waitFor(() -> h.state() == 21, 3000);
        }
    }

    @Test
    public void aHelpPageGivesEachWrappedLineTheWidthOfItsOwnCharacters() throws Exception {
        h = MidletHarness.toMainMenu(false);
        pick(3);
        h.waitFor(() -> h.state() == 21, 3000);
        h.sleep(300);
        pick(0);
        h.waitFor(() -> h.state() == 22, 3000);
        char[][] lines = (char[][]) h.get("ScrollMenu", "lines");
        for (int i = 0; i < lines[1].length; i++) {                       // lines that broke at a space too
            char[] line = java.util.Arrays.copyOfRange(lines[0], lines[1][i], lines[1][i] + lines[2][i]);
            // lines[0] holds all the characters, and lines[1], lines[2] and lines[3] hold each
            // line's start, length and stored width. For example, start 10 and length 5 take
            // characters 10 to 14, and their charsWidth must equal lines[3][i].
            assertEquals(new String(line), MidletHarness.callOn(h.get("ScrollMenu", "font"), "charsWidth", line), (int) lines[3][i]);
        }
    }

    @Test
    public void aboutShowsTheTitleVersionAndLines() throws Exception {
        h = MidletHarness.toMainMenu(false);
        pick(4);
        h.waitFor(() -> h.state() == 30, 3000);
        // getProperty is called with the key and a null default, so a missing MIDlet-Version would
        // come back as null.
        String about = menuText(), version = (String) MidletHarness.callOn(h.get("GameConfig", "midlet"), "getProperty", "MIDlet-Version", null);
        assertEquals("1.0.0", version);
        assertTrue(about, about.contains("VERSION " + version));
        for (int id : new int[] {570360379, 570360439, 570360233, 570360456}) assertTrue(about, about.contains(text(id)));
        // A leftover % would show a placeholder that was never filled in.
        assertFalse(about, about.contains("%"));
        assertTrue(about, about.indexOf('\n') > 0);                       // the title line before it
        assertEquals(text(570360332), new String((char[]) h.get("ScrollMenu", "topText")));
    }

    @Test
    public void exitAsksAndYesEndsTheMidletThroughTheUpgradePage() throws Exception {
        h = MidletHarness.toMainMenu(false);
        pick(5);
        h.waitFor(() -> h.state() == 33, 3000);
        h.sleep(300);
        h.choose("up");                                                   // yes
        // The yes choice keeps the screen at 33 but switches pendingScreen to 61, the upgrade
        // prompt.
        h.waitFor(() -> h.state() == 33 && h.getInt("MainGame", "pendingScreen") == 61, 3000);   // the upgrade page's prompt
        h.sleep(300);
        h.key("fire");                                                    // no upgrade: 37 ends the MIDlet
        h.waitFor(() -> h.destroyed(), 5000);
    }

    @Test
    public void hidingTheCanvasInALevelStopsTheMusicAndOpensThePauseMenuAndAMenuComesBackAsItWas() throws Exception {
        h = MidletHarness.toMainMenu(true);
        toLevel();
        h.key("fire");                                                    // close the level-start box
        h.sleep(300);
        java.util.List<String> calls = new java.util.ArrayList<>();
        h.set("SoundManager", "currentPlayer", fakePlayer(calls));        // the level music
        Object canvas = h.get("GameConfig", "gameCanvas");
        // The canvas's hideNotify and showNotify are called directly, as the platform would call
        // them when the canvas is hidden and shown again.
        MidletHarness.callOn(canvas, "hideNotify");
        h.sleep(300);
        assertTrue(calls.toString(), calls.contains("stop"));
        assertNull(h.get("SoundManager", "currentPlayer"));
        MidletHarness.callOn(canvas, "showNotify");
        h.waitFor(() -> h.state() == 32, 3000);
        h.sleep(300);
        // The loop presses down at most six times, stopping once the selection is the pause menu's
        // Options entry (570360239).
        for (int i = 0; i < 6 && h.selectedItem() != 570360239; i++) { h.key("down"); h.sleep(300); }
        h.key("fire");                                                    // the pause menu's options, vibration selected
        h.waitFor(() -> h.state() == 19, 3000);
        h.sleep(300);
        h.key("down");
        h.sleep(300);
        Object midlet = h.get("GameConfig", "midlet");
        MidletHarness.callOn(midlet, "pauseApp");
        h.sleep(300);
        // After pauseApp and startApp, the same screen and selected row (570360529) must remain,
        // and fire must still toggle vibration.
        MidletHarness.callOn(midlet, "startApp");
        h.sleep(300);
        assertEquals(19, h.state());
        assertEquals(570360529, h.selectedItem());
        h.key("fire");                                                    // and it takes keys again
        h.waitFor(() -> vibration(), 3000);
    }

    @Test
    public void touchArrowsScrollCornersActAsSoftKeysAndInALevelDragMovesTheCursorAndTapApplies() throws Exception {
        h = MidletHarness.toMainMenu(false);
        pick(3);
        h.waitFor(() -> h.state() == 21, 3000);
        h.sleep(300);
        // Taps in the bottom corners of the 240x320 screen stand for the left soft key (x 5) and
        // the right soft key (x 235).
        h.tap(5, 312);                                                    // bottom-left corner = left soft key: open the topic
        h.waitFor(() -> h.state() == 22, 3000);
        Object down = MidletHarness.field(h.get("MainGame", "downArrow"), "image");
        int aw = (Integer) MidletHarness.callOn(down, "getWidth"), ah = (Integer) MidletHarness.callOn(down, "getHeight");
        // x reduces to halfScreenWidth, the centre of the arrow. y is the arrow's top (posY +
        // height - ah + 2) plus half its height. With posY 40, height 200 and ah 10, that gives a
        // top of 232 and a tap at 237.
        int x = h.getInt("GameConfig", "halfScreenWidth") - aw / 2 + aw / 2,
            y = h.getInt("ScrollMenu", "posY") + h.getInt("ScrollMenu", "height") - ah + 2 + ah / 2;
        h.tap(x, y);                                                      // the down arrow
        h.sleep(300);
        assertEquals(1, h.getInt("ScrollMenu", "scrollOffset"));
        // The up arrow's top sits at posY - 2, and the tap lands half the arrow's height below
        // that.
        h.tap(x, h.getInt("ScrollMenu", "posY") - 2 + ah / 2);            // the up arrow
        h.sleep(300);
        assertEquals(0, h.getInt("ScrollMenu", "scrollOffset"));
        h.tap(235, 312);                                                  // bottom-right corner = right soft key: back
        h.waitFor(() -> h.state() == 21, 3000);
        h.tap(235, 312);
        h.waitFor(() -> h.state() == 18, 3000);
        toLevel();
        h.tap(120, 100);                                                  // a tap closes the level-start box
        h.sleep(300);
        assertFalse(h.getBool("GameEngine", "menuOpen"));
        h.down(100, 100);
        h.drag(130, 140);
        h.sleep(200);
        // A drag of 30 right and 40 down from (100, 100) must leave the view at these coordinates.
        assertEquals(121, h.getInt("GameEngine", "viewX"));
        assertEquals(131, h.getInt("GameEngine", "viewY"));
        h.up(130, 140);
        int w = (Integer) MidletHarness.callOn(h.get("GameEngine", "iconNormal"), "getWidth");
        // The strip lies along the bottom, hudHeight pixels tall. The tap lands 9 px inside the
        // slot that starts at 240 - 2w; for example, w = 20 gives x = 209.
        h.tap(240 - 2 * w + 9, 320 - h.getInt("GameEngine", "hudHeight") + 9);   // the second item of the strip
        h.sleep(300);
        // selectedSlot counts from 0, so 1 is the tapped second item.
        assertEquals(1, h.getInt("GameEngine", "selectedSlot"));
        h.tap(235, 312);                                                  // bottom-right corner = right soft key: pause
        h.waitFor(() -> h.state() == 32, 3000);
    }
}
