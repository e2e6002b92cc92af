import static org.junit.Assert.*;

import java.nio.file.Path;
import org.junit.After;
import org.junit.Test;

/** Jobs 10-12: demo info and limits, the upgrade page, the WAP upsell, purchase by phone number. */
public class DemoTest {
    /**
     * Set once per JVM and never cleared, so record stores written in one test are still there
     * when later tests boot.
     */
    static Path home;
    MidletHarness h;

    /**
     * The phone test sets the reply to "0" for its second boot; resetting it to "1" keeps later
     * tests on the failing reply.
     */
    @After public void stop() throws Exception { h.stop(); PurchaseServer.reply = "1"; }

    /** The program with these overrides (stand-ins started once per JVM, record stores kept in one home), at the main menu. */
    static MidletHarness boot(String... overrides) throws Exception {
        // Only the first call creates the home and starts the purchase server; later calls reuse
        // both.
        if (home == null) {
            home = MidletHarness.newHome();
            PurchaseServer.start(MidletHarness.settings().toString());
        }
        return MidletHarness.startRefused(home, overrides).toMenu(false);
    }
    /** After the licence was refused: a carrier without MRC purchase, whose upgrade is the web page. */
    void withoutMrc() throws Exception { ((boolean[]) h.get("GameConfig", "featureFlags"))[1] = false; }
    /**
     * Polls up to 15 s for the given state number.
     */
    void await(int s) throws Exception { h.waitFor(() -> h.state() == s, 15000); }
    /** The texts ScrollMenu shows: top, bottom and items. */
    String shown() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String f : new String[] {"topText", "bottomText"}) {
            Object v = h.get("ScrollMenu", f);
            // Null fields are skipped, so a screen without top or bottom text adds nothing.
            if (v != null) sb.append(new String((char[]) v)).append(" | ");
        }
        Object[] items = (Object[]) h.get("ScrollMenu", "items");
        // Items that are not char arrays go through String.valueOf. Each piece ends in " | ",
        // which is why assertions match texts such as "SUBSCRIBE | BUY UNLIMITED".
        if (items != null) for (Object o : items) sb.append(o instanceof char[] ? new String((char[]) o) : String.valueOf(o)).append(" | ");
        return sb.toString();
    }

    @Test
    public void infoTellsPlaysAndTimeEachLevelSpendsAPlayAndTheLimitsLeadToTheUpgradeOffer() throws Exception {
        // One play and 3000 ms, which the info screen shows as 3 seconds.
        h = boot("Glu-Demo-Play-Limit: 1", "Glu-Demo-Time-Limit: 3000");
        h.choose("down");                                                 // PLAY DEMO
        await(43);
        assertTrue(shown(), shown().contains("THIS IS THE DEMO. PLAYS LEFT: 1. TIME LIMIT: 3 SECONDS. GET THE FULL GAME FOR MORE."));
        h.key("soft1");
        await(40);
        h.choose();                                                       // first tribe (the campaign is hidden in the demo)
        await(39);
        h.choose();
        h.waitFor(() -> h.state() >= 100, 20000);
        // The counter is already 0 once the level runs, so the play is spent when the level
        // starts, not when it ends.
        assertEquals(0, h.getInt("GameConfig", "demoCounter"));
        await(56);                                                        // 3 s of play
        assertTrue(shown(), shown().contains("YOUR DEMO TIME IS OVER."));
        assertEquals(37, h.getInt("MainGame", "defaultNext"));

        // The restart keeps the same home, so the counter of 0 comes back from storage and the
        // demo item goes straight to the limit message.
        h = h.restart().toMenu(false);                                          // the spent play is read back from record store 4
        assertEquals(0, h.getInt("GameConfig", "demoCounter"));
        h.choose("down");
        await(56);
        assertTrue(shown(), shown().contains("YOU HAVE USED ALL YOUR DEMO PLAYS."));
        h.key("soft1");                                                   // YES: the upgrade, as a purchase offer
        await(33);
        assertTrue(shown(), shown().contains("SUBSCRIBE | BUY UNLIMITED"));
    }
    @Test
    public void upgradePageGoesBackOnTheRightSoftKeyAndItsYesOpensTheDemoUrlOnExit() throws Exception {
        h = boot("Glu-Wap-Type: push");
        // Clearing flag 1 after boot makes GET FULL GAME lead to the web upgrade instead of the
        // purchase offer.
        withoutMrc();
        h.choose();                                                       // GET FULL GAME
        await(33);
        assertEquals("UPGRADE", ((String[]) h.get("MainGame", "menuStrings"))[1]);
        h.key("soft2");
        await(18);
        h.choose();
        await(33);
        h.choose("up");                                                   // YES
        // With push, YES ends the midlet and leaves the upgrade URL in nextScreenName.
        h.waitFor(() -> h.destroyed(), 5000);
        assertEquals("http://127.0.0.1/upgrade", h.get("GameConfig", "nextScreenName"));
    }

    @Test
    public void upgradePageWithoutPushShowsTheDemoUrl() throws Exception {
        h = boot("Glu-Wap-Type: non-push");
        withoutMrc();
        h.choose();
        await(58);
        assertTrue(shown(), shown().contains("VISIT\nhttp://127.0.0.1/upgrade"));
    }

    @Test
    public void wapItemAsksAndOpensTheUpsellUrlOnExitWhenPushElseShowsTheUrlText() throws Exception {
        String[] wap = {"Glu-Wap-Menu: MORE GAMES", "Glu-Upsell-URL: http://127.0.0.1/more"};
        h = boot(wap[0], wap[1], "Glu-Wap-Type: push");
        // Two presses because the WAP item sits after PLAY DEMO.
        h.choose("down", "down");                                         // MORE GAMES, after PLAY DEMO
        await(33);
        assertEquals("MORE", ((String[]) h.get("MainGame", "menuStrings"))[1]);
        h.choose("up");
        h.waitFor(() -> h.destroyed(), 5000);
        assertEquals("http://127.0.0.1/more", h.get("GameConfig", "nextScreenName"));

        h = boot(wap[0], wap[1], "Glu-Wap-Type: non-push");
        h.choose("down", "down");
        await(58);
        assertTrue(shown(), shown().contains("VISIT\nhttp://127.0.0.1/more"));
    }

    /** From the main menu's GET FULL GAME, through the upgrade question to the purchase offer, SUBSCRIBE: phone entry. */
    void toPhoneEntry() throws Exception {
        h.choose();
        await(33);
        h.choose("up");                                                   // YES
        h.waitFor(() -> h.state() == 33 && shown().contains("SUBSCRIBE | BUY UNLIMITED"), 5000);
        h.choose("up");                                                   // SUBSCRIBE
        await(62);
    }
    /**
     * Sends one key per character, 150 ms apart.
     */
    void type(String keys) throws Exception { for (char c : keys.toCharArray()) { h.key(String.valueOf(c)); h.sleep(150); } }

    @Test
    public void phoneNumberPurchaseChecksTenDigitsAndAsksTheServer() throws Exception {
        h = boot();
        toPhoneEntry();
        assertTrue(shown(), shown().contains("ENTER YOUR PHONE NUMBER"));
        type("1239*4");
        // After the star, the typed 9 is gone, leaving 1234. The number is shown after a fixed "1
        // - " with blanks for the missing digits.
        assertTrue(shown(), shown().contains("1 - (123) 4   -     "));
        h.key("fire");
        await(64);
        assertTrue(shown(), shown().contains("PLEASE ENTER TEN DIGITS"));
        h.key("soft2");
        await(62);
        type("555678");
        h.key("fire");
        await(63);
        // The request carries the ten digits 1234555678; with the reply "1", the purchase fails.
        assertEquals("/ap?type=mrc&gid=1001&phNo=1234555678&placeHolder=null", PurchaseServer.lastRequest);
        assertTrue(shown(), shown().contains("THE PURCHASE FAILED."));

        h.stop();
        // A reply of "0" makes the same request end in the thank-you text.
        PurchaseServer.reply = "0";
        h = boot();
        toPhoneEntry();
        type("1234555678");
        h.key("fire");
        await(63);
        assertTrue(shown(), shown().contains("THANK YOU. THE FULL GAME IS YOURS."));
    }
}
