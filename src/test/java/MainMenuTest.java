/*
 * Drives the demo's main menu through MidletHarness with keys, a raw key code and pointer taps.
 * Each test starts the program with the licence refused, answers the sound question with no and
 * waits on MainGame.screenState after every action. The harness is kept in h so that the @After
 * method can end the MIDlet.
 */
import static org.junit.Assert.*;

import java.lang.reflect.*;
import org.junit.After;
import org.microemu.EmulatorContext;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEInputMethod;
import org.junit.Test;

/** Job 3: the main menu by keys and by touch. */
public class MainMenuTest {
    MidletHarness h;

    @After public void stop() throws Exception { h.stop(); }


    @Test
    public void arrowsMoveFireSelectsAndRightSoftKeyAsksToExit() throws Exception {
        h = MidletHarness.toMainMenu(false);
        assertEquals(-3, h.selectedItem());                                // the demo's own item comes first
        h.key("down");
        // The menu stores a new selection one frame after a key, so the pause lets it land before
        // the next key or assertion.
        h.sleep(300);
        h.key("down");
        h.sleep(300);
        assertEquals(570360239, h.selectedItem());                         // play demo, then options
        h.key("up");
        h.sleep(300);
        assertEquals(570360471, h.selectedItem());
        h.key("fire");
        h.waitFor(() -> h.state() == 43, 3000);                             // demo info before play
        h.key("soft2");
        h.waitFor(() -> h.state() == 18, 3000);
        h.key("soft2");
        h.waitFor(() -> h.state() == 33, 3000);
        assertEquals(55, h.getInt("MainGame", "pendingScreen"));          // yes leads through the upgrade page
    }

    /** On a device whose game-action lookup rejects the soft keys' codes (MIDP lets it throw) the right soft key still works. */
    @Test
    public void theRightSoftKeyAsksToExitWhereGetGameActionRejectsItsCode() throws Exception {
        h = MidletHarness.toMainMenu(false);
        // Replaces the static emulator context with a proxy that hands out a strict input method
        // and forwards every other call to the real context, so only getGameAction for -7 changes.
        Field context = DeviceImpl.class.getDeclaredField("context");
        context.setAccessible(true);
        EmulatorContext real = (EmulatorContext) context.get(null);
        InputMethod strict = new J2SEInputMethod() {
            @Override public int getGameAction(int code) { if (code == -7) throw new IllegalArgumentException(); return super.getGameAction(code); }
        };
        context.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {EmulatorContext.class},
            (p, m, a) -> m.getName().equals("getDeviceInputMethod") ? strict : m.invoke(real, a)));
        try {
            // These calls reach the canvas's handlers directly on the test thread; the harness's
            // button lookup is bypassed.
            MidletHarness.callOn(h.get("GameConfig", "gameCanvas"), "keyPressed", -7);
            MidletHarness.callOn(h.get("GameConfig", "gameCanvas"), "keyReleased", -7);
        } finally { context.set(null, real); }
        h.waitFor(() -> h.state() == 33, 3000);
    }

    @Test
    public void aTapSelectsAnItemAndASecondTapActivatesIt() throws Exception {
        h = MidletHarness.toMainMenu(false);
        // The first tap only moves the selection, and the screen stays the main menu (18).
        h.tap(120, 209);                                                  // OPTIONS
        h.sleep(300);
        assertEquals(570360239, h.selectedItem());
        assertEquals(18, h.state());
        h.tap(120, 209);
        h.waitFor(() -> h.state() == 19, 3000);
    }
}
