/*
 * Loads numbered game resources into shared static int tables and releases them again. loadTables
 * opens the stream for an id, drops its first byte, then reads that id's arrays back to back with
 * TableReader, keeping some in the public fields and discarding the rest. unloadTables clears
 * exactly the fields the same id filled so the arrays can be collected. Every field is filled by
 * one id only, so each stays null until its id is loaded and again after it is unloaded. Ids not
 * listed read just the leading byte and store nothing.
 */
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Holds no instance state; all data lives in static fields shared by every caller, and a load for
 * one id never assigns a table owned by another id.
 */
public final class GameDataTables implements Loadable {
   /**
    * Each table below is null until the resource id that carries it has been loaded, and
    * unloadTables for that id sets it back to null, so code reading a table before its id loads
    * sees null.
    */
   public static int[] tileIndices;
   public static int[] tileOffsets;
   public static int[] tileFlags;
   public static int[] tileWidths;
   public static int[] tileHeights;
   public static int[] tileCounts;
   public static int[] spriteIds;
   public static int[] spriteFlags;
   public static int[] mapRows;
   public static int[] mapColumns;
   public static int[] itemCounts;
   public static int[] monsterIds;
   public static int[] monsterStats;
   public static int[] skillLevels;
   public static int[] hardLevels;
   public static int[] cellSizes;
   public static int[] paletteIndices;
   public static int[] paletteValues;
   public static int[] effectIds;
   public static int[] effectTimers;
   public static int[] soundIds;
   public static int[] textOffsets;
   public static int[] weaponIds;
   public static int[] weaponStats;
   public static int[] armorIds;
   public static int[] shopPrices;
   public static int[] mediumCounts;
   public static int[] shopFlags;
   public static int[] questIds;
   public static int[] questStates;
   public static int[] dialogIndices;
   public static int[] dialogTexts;
   public static int[] campaignCounts;
   public static int[] portraitFlags;
   public static int[] npcIds;
   public static int[] npcNames;
   public static int[] npcPhrases;
   public static int[] hardCounts;
   public static int[] easyLevels;
   public static int[] itemStats;
   public static int[] campaignLevels;
   public static int[] enemyHp;
   public static int[] easyCounts;
   public static int[] extraTable;
   public static int[] buffValues;
   public static int[] trapIds;
   public static int[] chestIds;
   public static int[] keyIds;
   public static int[] doorIds;
   public static int[] stairIds;
   public static int[] mapFlags;
   public static int[] eventIds;
   public static int[] eventArgs;
   public static int[] eventTimers;
   public static int[] battleSeeds;
   public static int[] sceneIds;
   public static int[] sceneFlags;
   public static int[] spinnerFrames;
   public static int[] shadowIds;
   public static int[] shadowStats;
   public static int[] lightIds;
   public static int[] lightStats;
   public static int[] mediumLevels;
   public static int[] animFrames;
   public static int[] flagIds;
   public static int[] flagValues;

   // tables read without being stored are skipped over in the stream
   public static void loadTables(int id) throws IOException {
      DataInputStream stream;
      (stream = ResourceLoader.openStream(id)).readByte();
      // The id picks both how many arrays are read and which field each one lands in; arrays carry
      // no names, so the order of reads in each case must match the resource's layout exactly.
      switch(id) {
      case 317:
         // Ids 317, 342, 540 and 635 share one shape: ten arrays, the first seven kept, the eighth
         // and ninth read and dropped, the tenth kept. For 317 that makes npcIds the seventh array
         // and itemStats the tenth; swapping two assignments would put one table's data in
         // another's field.
         monsterIds = TableReader.readIntArray(stream);
         lightStats = TableReader.readIntArray(stream);
         lightIds = TableReader.readIntArray(stream);
         weaponIds = TableReader.readIntArray(stream);
         monsterStats = TableReader.readIntArray(stream);
         weaponStats = TableReader.readIntArray(stream);
         npcIds = TableReader.readIntArray(stream);
         // These two reads only advance the stream so that itemStats receives the tenth array
         // rather than the eighth.
         TableReader.readIntArray(stream);
         TableReader.readIntArray(stream);
         itemStats = TableReader.readIntArray(stream);
         break;
      case 323:
         trapIds = TableReader.readIntArray(stream);
         flagValues = TableReader.readIntArray(stream);
         break;
      // Ids 341, 368, 506, 547, 646, 655 and 661 keep nothing; their arrays are read only to
      // consume them before the stream is closed.
      case 341:
         TableReader.readIntArray(stream);
         TableReader.readIntArray(stream);
         break;
      case 342:
         mapRows = TableReader.readIntArray(stream);
         tileIndices = TableReader.readIntArray(stream);
         tileHeights = TableReader.readIntArray(stream);
         paletteValues = TableReader.readIntArray(stream);
         paletteIndices = TableReader.readIntArray(stream);
         soundIds = TableReader.readIntArray(stream);
         shopFlags = TableReader.readIntArray(stream);
         // Skipped so that armorIds gets the tenth array of id 342.
         TableReader.readIntArray(stream);
         TableReader.readIntArray(stream);
         armorIds = TableReader.readIntArray(stream);
         break;
      case 358:
         campaignLevels = TableReader.readIntArray(stream);
         campaignCounts = TableReader.readIntArray(stream);
         break;
      case 368:
         TableReader.readIntArray(stream);
         break;
      case 395:
         effectIds = TableReader.readIntArray(stream);
         battleSeeds = TableReader.readIntArray(stream);
         break;
      case 400:
         mediumLevels = TableReader.readIntArray(stream);
         mediumCounts = TableReader.readIntArray(stream);
         break;
      case 419:
         effectTimers = TableReader.readIntArray(stream);
         break;
      case 424:
         sceneIds = TableReader.readIntArray(stream);
         break;
      case 506:
         TableReader.readIntArray(stream);
         TableReader.readIntArray(stream);
         break;
      case 517:
         spinnerFrames = TableReader.readIntArray(stream);
         break;
      case 538:
         keyIds = TableReader.readIntArray(stream);
         break;
      case 540:
         eventArgs = TableReader.readIntArray(stream);
         skillLevels = TableReader.readIntArray(stream);
         cellSizes = TableReader.readIntArray(stream);
         dialogIndices = TableReader.readIntArray(stream);
         portraitFlags = TableReader.readIntArray(stream);
         spriteFlags = TableReader.readIntArray(stream);
         tileFlags = TableReader.readIntArray(stream);
         // Skipped so that textOffsets gets the tenth array of id 540.
         TableReader.readIntArray(stream);
         TableReader.readIntArray(stream);
         textOffsets = TableReader.readIntArray(stream);
         break;
      case 547:
         TableReader.readIntArray(stream);
         TableReader.readIntArray(stream);
         break;
      case 562:
         hardLevels = TableReader.readIntArray(stream);
         hardCounts = TableReader.readIntArray(stream);
         break;
      case 590:
         spriteIds = TableReader.readIntArray(stream);
         animFrames = TableReader.readIntArray(stream);
         extraTable = TableReader.readIntArray(stream);
         break;
      case 617:
         mapColumns = TableReader.readIntArray(stream);
         break;
      case 635:
         enemyHp = TableReader.readIntArray(stream);
         shadowStats = TableReader.readIntArray(stream);
         shadowIds = TableReader.readIntArray(stream);
         eventIds = TableReader.readIntArray(stream);
         stairIds = TableReader.readIntArray(stream);
         eventTimers = TableReader.readIntArray(stream);
         sceneFlags = TableReader.readIntArray(stream);
         // Skipped so that tileWidths gets the tenth array of id 635.
         TableReader.readIntArray(stream);
         TableReader.readIntArray(stream);
         tileWidths = TableReader.readIntArray(stream);
         break;
      case 646:
         TableReader.readIntArray(stream);
         break;
      case 655:
         TableReader.readIntArray(stream);
         break;
      case 660:
         shopPrices = TableReader.readIntArray(stream);
         questIds = TableReader.readIntArray(stream);
         doorIds = TableReader.readIntArray(stream);
         mapFlags = TableReader.readIntArray(stream);
         tileCounts = TableReader.readIntArray(stream);
         questStates = TableReader.readIntArray(stream);
         itemCounts = TableReader.readIntArray(stream);
         break;
      case 661:
         TableReader.readIntArray(stream);
         break;
      case 678:
         easyLevels = TableReader.readIntArray(stream);
         easyCounts = TableReader.readIntArray(stream);
         break;
      case 691:
         npcNames = TableReader.readIntArray(stream);
         tileOffsets = TableReader.readIntArray(stream);
         break;
      case 694:
         chestIds = TableReader.readIntArray(stream);
         npcPhrases = TableReader.readIntArray(stream);
         dialogTexts = TableReader.readIntArray(stream);
         break;
      case 712:
         buffValues = TableReader.readIntArray(stream);
         flagIds = TableReader.readIntArray(stream);
         break;
      // Any other id reaches here having read only the leading byte, so no field changes.
      default:
         break;
      }

      ResourceLoader.close(stream);
   }

   /**
    * Nulls exactly the fields that loadTables assigned for the same id, letting the arrays be
    * garbage collected; dropped arrays were never stored, so they need no clearing. Calling it for
    * an id that was never loaded only writes null over null, and unknown ids change nothing.
    */
   public static void unloadTables(int id) {
      switch(id) {
      case 317:
         lightStats = null;
         lightIds = null;
         weaponIds = null;
         monsterIds = null;
         monsterStats = null;
         weaponStats = null;
         npcIds = null;
         itemStats = null;
         break;
      case 323:
         trapIds = null;
         flagValues = null;
         break;
      case 342:
         mapRows = null;
         tileIndices = null;
         tileHeights = null;
         paletteValues = null;
         paletteIndices = null;
         soundIds = null;
         shopFlags = null;
         armorIds = null;
         break;
      case 358:
         campaignLevels = null;
         campaignCounts = null;
         break;
      // After clearing its two tables, id 395 has no break of its own and runs on into the shared
      // break below, which ends the switch with no further effect.
      case 395:
         effectIds = null;
         battleSeeds = null;
      // These ids store nothing in loadTables, so there is nothing to release here; default shares
      // the same break.
      case 341:
      case 368:
      case 506:
      case 547:
      case 646:
      case 655:
      case 661:
      default:
         break;
      // Cases placed after default are still matched by value, so this ordering does not change
      // which fields an id clears.
      case 400:
         mediumLevels = null;
         mediumCounts = null;
         break;
      case 419:
         effectTimers = null;
         break;
      case 424:
         sceneIds = null;
         break;
      case 517:
         spinnerFrames = null;
         break;
      case 538:
         keyIds = null;
         break;
      case 540:
         eventArgs = null;
         skillLevels = null;
         cellSizes = null;
         dialogIndices = null;
         portraitFlags = null;
         spriteFlags = null;
         tileFlags = null;
         textOffsets = null;
         break;
      case 562:
         hardLevels = null;
         hardCounts = null;
         break;
      case 590:
         spriteIds = null;
         animFrames = null;
         extraTable = null;
         break;
      case 617:
         mapColumns = null;
         break;
      // The eight fields cleared for 635 match the eight arrays loadTables keeps for it; its two
      // skipped arrays have no field.
      case 635:
         enemyHp = null;
         shadowStats = null;
         shadowIds = null;
         eventIds = null;
         stairIds = null;
         eventTimers = null;
         sceneFlags = null;
         tileWidths = null;
         break;
      case 660:
         shopPrices = null;
         questIds = null;
         doorIds = null;
         mapFlags = null;
         tileCounts = null;
         questStates = null;
         itemCounts = null;
         break;
      case 678:
         easyLevels = null;
         easyCounts = null;
         break;
      case 691:
         npcNames = null;
         tileOffsets = null;
         break;
      case 694:
         chestIds = null;
         npcPhrases = null;
         dialogTexts = null;
         break;
      // As the final case it needs no break, since the switch ends right after these two
      // assignments.
      case 712:
         buffValues = null;
         flagIds = null;
      }

   }
}
