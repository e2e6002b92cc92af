/*
 * Plays one audio clip at a time through a single shared Player, using clip ids and flags from
 * resource 610, which loadTables must load first; it also wraps vibration. Sound and vibration are
 * each gated by a public flag that starts off.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager {

	public static boolean soundEnabled = false;
	public static boolean vibrateEnabled = false;

	private static Player currentPlayer;

	private static int[] clipIds;
	private static int[] clipFlags;

	public static void loadTables() {
		try {
			try {
				TableLoader.loadTables(610);
			} catch (Exception e) {
			}

			clipIds = TableLoader.table610a;
			clipFlags = TableLoader.table610b;
		} catch (Exception e) {
		}
	}

	/**
	 * A clip plays only when its flag entry is 0 and its id is not -1, and the previous player is
	 * stopped first. Index 0 is set to play once; a looping request loops forever only when
	 * GameConfig.supportLooping is set, and other clips keep the Player default of one play.
	 */
	public static void playClip(int index, boolean loop) {
		boolean playable = clipFlags[index] == 0;
		if (!soundEnabled || clipIds[index] == -1) {
			return;
		}

		try {
			if (playable) {
				stopClip();
				currentPlayer = createPlayer(TableLoader.table610a[index]);
				currentPlayer.realize();
				currentPlayer.prefetch();
				currentPlayer.setMediaTime(0L);

				if (index == 0) {
					currentPlayer.setLoopCount(1);
				} else if (loop) {
					if (GameConfig.supportLooping) {
						currentPlayer.setLoopCount(-1);
					} else {
						currentPlayer.setLoopCount(1);
					}
				}

				currentPlayer.start();
			}
		} catch (Exception e) {
		}

	}

	public static void stopClip() {
		Player player;
		if ((player = currentPlayer) == null) {
			return;
		}

		try {
			player.stop();
			player.deallocate();
		} catch (Exception e) {
		}

		player.close();
		currentPlayer = null;
	}

	private static Player createPlayer(int resourceId) {
		// bits 24-28 of the resource id encode the audio format
		String contentType;
		// The masked bits pick MIDI or MPEG, with WAV for anything else; a failed creation returns
		// null.
		if ((resourceId & 0x1f000000) == 184549376) {
			contentType = "audio/midi";
		} else if ((resourceId & 0x1f000000) == 167772160) {
			contentType = "audio/mpeg";
		} else {
			contentType = "audio/x-wav";
		}

		Player player = null;

		try {
			player = Manager.createPlayer(ResourceReader.openStream(resourceId), contentType);
		} catch (Exception e) {
		}

		return player;
	}

	public static void vibrate(int duration) {
		if (!vibrateEnabled) {
			return;
		}

		GameConfig.display.vibrate(duration);
	}
}
