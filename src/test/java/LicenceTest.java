import static org.junit.Assert.*;

import org.junit.Test;

/** Job 1: the licence check against the always-refusing stand-in, with the demo off. */
public class LicenceTest {
    @Test
    public void refusedLicenceWithoutDemoShowsAccessDeniedAndOkEndsTheMidlet() throws Exception {
        MidletHarness h = MidletHarness.startRefused("Glu-Demo-Enabled: false");
        h.waitFor(() -> "Access Denied License expired".equals(h.text()), 20000);
        assertEquals("/mrc?uid=DEV1&cid=1&gid=1001&ver=1.0", LicenseServer.lastRequest);
        assertEquals("OK", h.softKeys().get("soft2"));
        h.key("soft2");
        assertTrue(h.destroyed());
    }
}
