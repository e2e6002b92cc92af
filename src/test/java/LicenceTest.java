import static org.junit.Assert.*;

import java.nio.file.Path;
import org.junit.Test;

/** Job 1: the licence check against the always-refusing stand-in, with the demo off. */
public class LicenceTest {
    @Test
    public void refusedLicenceWithoutDemoShowsAccessDeniedAndOkEndsTheMidlet() throws Exception {
        Path settings = MidletHarness.settings("Glu-Demo-Enabled: false");
        LicenseServer.start(settings.toString());
        MidletHarness h = MidletHarness.start(settings, null);
        h.waitFor(() -> "Access Denied License expired".equals(h.text()), 20000);
        assertEquals("/mrc?uid=DEV1&cid=1&gid=1001&ver=1.0", LicenseServer.lastRequest);
        assertEquals("OK", h.softKeys().get("soft2"));
        h.key("soft2");
        assertTrue(h.destroyed());
    }
}
