/*
 * Checks the game's license against a server over HTTP and shows a one-line status message while
 * it does so. validateLicense loads the saved licensed flag, play count and grace-run count from
 * record 5. It either calls fetchLicenseStatus or just counts the play, maps the result onto those
 * three values and writes them back. fetchLicenseStatus builds a GET query from the constructor's
 * parameters and turns the first response byte into a status code. The constructor makes the
 * canvas current at once so setMessage's repaint is visible during the check.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class LicenseCanvas extends Canvas {

    private byte contentId;
    private int gameId;
    private String baseUrl;
    private String userId;
    private String appVersion;
    private static GameMIDletLemTribe midlet;
    private int screenWidth;
    private int screenHeight;
    private String message;
    /**
     * Number of plays allowed between server checks while unlicensed and online.
     */
    private int checkFrequency = 10;
    private int lastResult = 0;
    private static boolean licensed = false;
    private static int playCount = 0;
    private static int graceRunsUsed = 0;
    /**
     * Set when no license record exists yet, which forces a server check on the first run.
     */
    private static boolean offlineMode = false;
    /**
     * Server failures tolerated before a failure is reported, shared by every instance.
     */
    private static int graceRunsAllowed = 1;

    public LicenseCanvas(String baseUrl, int gameId, byte contentId, String userId, String appVersion, GameMIDletLemTribe midlet) {
        this.baseUrl = baseUrl;
        this.gameId = gameId;
        this.contentId = contentId;
        this.userId = userId;
        this.appVersion = appVersion;
        LicenseCanvas.midlet = midlet;
        this.setFullScreenMode(true);
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.message = "";

        String val;
        if ((val = midlet.getProperty("Glu-Mrc-Check-Frequency", "10")) != null) {
            this.checkFrequency = Integer.parseInt(val);
        }

        if ((val = midlet.getProperty("Glu-Mrc-Grace-Runs-Allowed", "1")) != null) {
            graceRunsAllowed = Integer.parseInt(val);
        }

        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Returns 0, 1 or 2 from the server's first byte, 6001 or 6002, or -1 on failure. In a
     * non-demo build, a failure within the grace allowance is turned into 0. Read and write errors
     * on record 5 are ignored, so the static values from before stay in use.
     */
    public final int validateLicense() {
        if (this.appVersion.equals("128")) {
            this.setMessage("Validating Demo...");
        } else {
            this.setMessage("Validating License...");
        }

        try {
            offlineMode = false;
            if (SaveStore.hasRecords(5)) {
                ByteArrayInputStream byteInput = new ByteArrayInputStream(SaveStore.readRecord(5, 1));
                DataInputStream dataInput = new DataInputStream(byteInput);
                licensed = dataInput.readInt() != 0;
                playCount = dataInput.readInt();
                graceRunsUsed = dataInput.readInt();
                dataInput.close();
                byteInput.close();
            } else {
                licensed = false;
                playCount = 0;
                offlineMode = true;
                graceRunsUsed = 0;
            }
        } catch (Exception ignored) {
        }

        this.lastResult = 0;
        // Example with checkFrequency 10: after a result that resets playCount to 1, the next
        // plays count up without contacting the server until playCount reaches 10.
        boolean skipCheck = !licensed && !offlineMode && playCount < this.checkFrequency;
        boolean handled = false;
        if (!skipCheck) {
            this.lastResult = this.fetchLicenseStatus();
            switch (this.lastResult) {
                case -1:
                    // A non-demo failure still marks the game licensed, and grace runs keep
                    // counting past the allowance.
                    if (!GameConfig.featureFlags[2]) {
                        ++graceRunsUsed;
                        if (graceRunsUsed <= graceRunsAllowed) {
                            this.lastResult = 0;
                        }

                        licensed = true;
                        break;
                    }
                    break;
                case 1:
                    // A result of 1 leaves licensed unchanged and pushes playCount past the
                    // threshold.
                    playCount = this.checkFrequency + 1;
                    break;
                default:
                    licensed = false;
                    playCount = 1;
            }
        } else {
            ++playCount;
        }

        try {
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(byteOutput);
            // Record 5 holds three ints: licensed as 1 or 0, playCount and graceRunsUsed, in the
            // order validateLicense reads them.
            dataOutput.writeInt(licensed ? 1 : 0);
            dataOutput.writeInt(playCount);
            dataOutput.writeInt(graceRunsUsed);
            byte[] data = byteOutput.toByteArray();
            byteOutput.close();
            SaveStore.writeRecord(5, 1, data);
        } catch (Exception ignored) {
        }

        return this.lastResult;
    }

    // Up to three attempts; a failure while closing the connection yields 2
    private int fetchLicenseStatus() {
        HttpConnection connection = null;
        InputStream input = null;
        int attempts = 0;
        String demoParam;
        if (GameConfig.featureFlags[2] && GameConfig.featureFlags[1]) {
            demoParam = "type=demo&";
        } else {
            demoParam = "";
        }

        while (true) {
            try {
                connection = (HttpConnection) Connector.open(this.baseUrl + "?" + demoParam + "uid=" + this.userId + "&cid="
                        + this.contentId + "&gid=" + this.gameId + "&ver=" + this.appVersion + (
                        GameConfig.mrcUrlAppend == null ? "" : GameConfig.mrcUrlAppend));
                connection.setRequestMethod("GET");
                connection.setRequestProperty("User-Agent",
                        "Profile/MIDP-1.0 Configuration/CLDC-1.0");
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setRequestProperty("Connection", "close");
                // Three non-200 responses in a row give -1.
                if (connection.getResponseCode() != 200) {
                    if (++attempts > 2) {
                        return -1;
                    }
                    continue;
                }

                input = ((InputConnection) connection).openInputStream();
                byte[] response = new byte[6];
                input.read(response);
                // The first byte is an ASCII digit: '0' to '2' give 0 to 2. '3' parses the bytes
                // from index 2 as a number and returns it only when it is 6001 or 6002.
                switch (response[0]) {
                    case 48:
                    case 49:
                    case 50:
                        return response[0] - 48;
                    case 51:
                        int code = Integer.parseInt(new String(response, 2, response.length - 2));
                        switch (code) {
                            case 6001:
                            case 6002:
                                return code;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }

                if (++attempts <= 2) {
                    continue;
                }

                // After three unrecognised replies, demo builds give -1, and other builds give the
                // raw first byte minus 48.
                if (GameConfig.featureFlags[2]) {
                    return -1;
                }

                return response[0] - 48;
            } catch (Exception e) {
                if (++attempts > 2) {
                    return -1;
                }
            } finally {
                try {
                    if (connection != null) {
                        ((Connection) connection).close();
                    }

                    if (input != null) {
                        input.close();
                    }
                } catch (Exception e) {
                    // Returning here overrides any result from the try block, even a successful
                    // one.
                    return 2;
                }
            }
        }
    }

    private void setMessage(String message) {
        this.message = message;
        this.repaint();
        this.serviceRepaints();
    }

    public final void showNotify() {
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(16777215);
        // Draws white text on black, anchored at horizontal centre and bottom (1 | 64) at the
        // middle of the screen.
        graphics.drawString(this.message, this.screenWidth >> 1, this.screenHeight >> 1, 65);
    }

    /**
     * Keeps paint filling the whole area after the display size changes.
     */
    protected final void sizeChanged(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

}
