/*
 * Plays sounds through MMAPI players and applies the sound and vibration switches. init loads the
 * tables that playSound indexes, so it must run before any sound plays. Entries whose flag is 0
 * are created as MIDI and played on an effect player that each new effect replaces. Other entries
 * are WAV tracks on a music player, which is replaced only once it is no longer started.
 */
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class Options {
    public static boolean soundEnabled = true;
    public static boolean vibrationEnabled = true;
    private static Player musicPlayer;
    private static Player effectPlayer;
    private static int volume = 70;
    private static int[] soundIds;
    private static int[] soundFlags;

    public static void init() {
        try {
            try {
                ResourceTables.loadTable(627);
            }
            catch (Exception exception) {
                // empty catch block
            }
            soundIds = ResourceTables.table627_1;
            soundFlags = ResourceTables.table627_2;
        }
        catch (Exception exception) {
            // empty catch block
        }
    }

    public static void playSound(int index) {
        boolean isEffect = soundFlags[index] == 0;
        // Nothing plays when sound is off, when the game is suspended, or when the id is -1; all
        // player errors are swallowed.
        if (soundEnabled && !GameMain.suspended && soundIds[index] != -1) {
            try {
                if (isEffect) {
                    Options.stopSound();
                    effectPlayer = Options.createPlayer(ResourceTables.table627_1[index], soundFlags[index]);
                    // Effect 0 plays once; every other effect loops until stopped.
                    if (index == 0) {
                        effectPlayer.setLoopCount(1);
                    } else {
                        effectPlayer.setLoopCount(-1);
                    }
                    effectPlayer.start();
                } else {
                    // 400 is Player.STARTED
                    boolean isPlaying = musicPlayer != null && musicPlayer.getState() == 400;
                    // A music request while music is still playing is ignored, even if it names a
                    // different track.
                    if (!isPlaying) {
                        if (musicPlayer != null) {
                            musicPlayer.close();
                        }
                        musicPlayer = Options.createPlayer(ResourceTables.table627_1[index], soundFlags[index]);
                        musicPlayer.start();
                        Thread.yield();
                    }
                }
            }
            catch (Exception exception) {
                // empty catch block
            }
        }
    }

    public static void stopSound() {
        try {
            if (effectPlayer != null) {
                effectPlayer.stop();
                effectPlayer.close();
                effectPlayer = null;
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
    }

    private static Player createPlayer(int fileName, int isMidi) {
        Player player = null;
        String type = isMidi == 0 ? "audio/midi" : "audio/x-wav";
        try {
            StringBuffer stringBuffer = new StringBuffer().append("/");
            // The resource name is "/" plus the low 15 bits of the id in hex, so 0x8123 gives
            // "/123". The volume of 70 is set when a volume control exists; if creation fails,
            // null is returned.
            player = Manager.createPlayer(GameMain.midlet.getClass().getResourceAsStream(stringBuffer.append(Integer.toHexString(fileName & 0x7FFF)).toString()), type);
            player.realize();
            VolumeControl volumeControl = (VolumeControl)((Controllable)player).getControl("VolumeControl");
            if (volumeControl != null) {
                volumeControl.setLevel(volume);
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
        return player;
    }

    public static void vibrate(int durationMs) {
        if (!vibrationEnabled) {
            return;
        }
        GameMain.display.vibrate(durationMs);
    }

}
