/*
 * Plays music and sound effects from two parallel tables read from resource table 975, which give
 * each sound index a resource id and a type. Type 0 marks MIDI music and any other value a WAV
 * effect. Music and effects each keep a single player: starting music stops the current track,
 * while a new effect is skipped if the previous one is still playing. loadSoundTables must run
 * before play, since play indexes both arrays.
 */
import java.io.DataInputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
  public static boolean soundEnabled = true;
  public static boolean effectsEnabled = true;
  private static Player musicPlayer;
  private static Player effectPlayer;
  private static int[] soundIds;
  private static int[] soundLoops;
  /**
   * VolumeControl level from 0 to 100, applied to each player when it is created.
   */
  private static int volume = 50;

  public static void loadSoundTables()
  {
    try {
      try {
        ResourceTables.loadTables(975);
      }
      catch (Exception e)
      {
      }

      soundIds = ResourceTables.table975_1;
      soundLoops = ResourceTables.table975_2;
    }
    catch (Exception ex) {
    }
  }

  public static void play(int soundIndex)
  {
    // A zero type sends the sound to the music player and also makes createPlayer choose the MIDI
    // MIME type.
    boolean isMusic = soundLoops[soundIndex] == 0;

    if ((!soundEnabled) || (GameCanvas.muted) || (soundIds[soundIndex] == -1))
    {
      return;
    }

    try
    {
      if (isMusic)
      {
        stopMusic();
        musicPlayer = createPlayer(ResourceTables.table975_1[soundIndex], soundLoops[soundIndex]);
        musicPlayer.realize();
        musicPlayer.prefetch();

        // Track 0 plays once; every other music track loops forever (-1).
        if (soundIndex == 0) musicPlayer.setLoopCount(1); else {
          musicPlayer.setLoopCount(-1);
        }

        musicPlayer.start();
      }
      else
      {
        // An effect does not interrupt one that is still playing
        boolean playing = (effectPlayer != null) && (effectPlayer.getState() == Player.STARTED);

        if (!playing)
        {
          if (effectPlayer != null) effectPlayer.close();
          effectPlayer = createPlayer(ResourceTables.table975_1[soundIndex], soundLoops[soundIndex]);
          effectPlayer.start();
          Thread.yield();
        }
      }
    }
    catch (Exception e)
    {
    }
  }

  public static void stopMusic()
  {
    try
    {
      if (musicPlayer != null)
      {
        musicPlayer.stop();
        musicPlayer.deallocate();
        musicPlayer.close();
        musicPlayer = null;
      }
    }
    catch (Exception e)
    {
    }
  }

  private static Player createPlayer(int resourceId, int type)
  {
    Player player = null;

    String mimeType = type == 0 ? "audio/midi" : "audio/x-wav";

    try
    {
      DataInputStream in = ResourceLoader.openStream(resourceId);

      player = Manager.createPlayer(in, mimeType);

      // MMAPI hands out controls only after realize, so the volume can be set only from here on.
      player.realize();

      VolumeControl vol = (VolumeControl)((Controllable)player).getControl("VolumeControl");

      if (vol != null) {
        vol.setLevel(volume);
      }
    }
    catch (Exception ex) {
    }
    return player;
  }
}
