/*
 * Reads groups of int arrays from a numbered resource into public static fields, and later clears
 * them. loadTable opens the stream for a session id, reads and drops one leading byte, then reads
 * arrays in a fixed order set by that id; some arrays are stored and some are read and dropped.
 * unloadTable takes the same id and sets to null exactly the fields that the matching loadTable
 * case assigns, so the two switches must be changed together. A field stays null until its id is
 * loaded. An id that matches no case reads only the leading byte and clears nothing.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class RecordTables implements Loadable {
  /**
   * Each table field is assigned by exactly one session id in loadTable and cleared by the same id
   * in unloadTable, so which id fills a field can be found by searching both switches.
   */
  public static int[] intTableA;
  public static int[] intTableB;
  public static int[] intTableC;
  public static int[] intTableD;
  public static int[] intTableE;
  public static int[] intTableF;
  public static int[] intTableG;
  public static int[] intTableH;
  public static int[] intTableI;
  public static int[] intTableJ;
  public static int[] intTableK;
  public static int[] intTableL;
  public static int[] intTableM;
  public static int[] intTableN;
  public static int[] intTableO;
  public static int[] intTableP;
  public static int[] intTableQ;
  public static int[] intTableR;
  public static int[] intTableS;
  public static int[] intTableT;
  public static int[] intTableU2;
  public static int[] intTableV;
  public static int[] intTableW;
  public static int[] intTableX;
  public static int[] intTableY2;
  public static int[] intTableZ;
  public static int[] intTableUpperA;
  public static int[] intTableUpperB;
  public static int[] intTableUpperC;
  public static int[] intTableUpperD;
  public static int[] intTableUpperE;
  public static int[] intTableUpperF;
  public static int[] intTableUpperG;
  public static int[] intTableUpperH;
  public static int[] intTableUpperI;
  public static int[] intTableUpperJ;
  public static int[] intTableUpperK;
  public static int[] intTableUpperL;
  public static int[] intTableUpperM;
  public static int[] intTableUpperN;
  public static int[] intTableUpperO;
  public static int[] intTableUpperP;
  public static int[] intTableUpperQ;
  public static int[] intTableUpperR;
  public static int[] intTableUpperS;
  public static int[] intTableUpperT;
  public static int[] intTableUpperU;
  public static int[] intTableUpperV;
  public static int[] intTableUpperW;
  public static int[] intTableUpperX;
  public static int[] intTableUpperY;
  public static int[] intTableUpperZ;
  public static int[] intTableAa;
  public static int[] intTableAb;
  public static int[] intTableAc;
  public static int[] intTableAd;
  public static int[] intTableAe;
  public static int[] intTableAf;
  public static int[] intTableAg;
  public static int[] intTableAh;
  public static int[] intTableAi;
  public static int[] intTableAj;
  public static int[] intTableAk;
  public static int[] intTableAl;
  public static int[] intTableAm;
  public static int[] intTableAn;

  /**
   * Any IOException from opening or reading goes straight to the caller. Fields assigned before
   * the failing read keep their new arrays, and later fields in the same case keep their old
   * values.
   */
  public static void loadTable(int sessionId) throws IOException {
	  DataInputStream is = ResourceStream.open(sessionId);
	  
  	// The byte is consumed before the switch, so it is skipped for every id, including ids that
  	// match no case.
  	is.readByte();
  	switch(sessionId) {
  	// Arrays are stored one after another in the stream, so statement order is the file layout.
  	// Swapping two reads would put each array into the other's field without any error.
  	case 393:
  	  intTableS = IntArrayReader.read(is);
  	  intTableAc = IntArrayReader.read(is);
  	  break;

  	case 367:
  	  // The only array under this id is read and its result dropped, so loading it changes no
  	  // field; its unload case is empty to match.
  	  IntArrayReader.read(is);
  	  break;

  	case 706:
  	  intTableUpperS = IntArrayReader.read(is);
  	  intTableAm = IntArrayReader.read(is);
  	  break;

  	case 651:
  	  IntArrayReader.read(is);
  	  break;

  	case 632:
  	  intTableUpperP = IntArrayReader.read(is);
  	  intTableAh = IntArrayReader.read(is);
  	  intTableAg = IntArrayReader.read(is);
  	  intTableUpperZ = IntArrayReader.read(is);
  	  intTableUpperX = IntArrayReader.read(is);
  	  intTableAb = IntArrayReader.read(is);
  	  intTableAe = IntArrayReader.read(is);
  	  // These two reads only move the stream past two arrays so that intTableD gets the tenth
  	  // array. Deleting them would load the eighth array into intTableD.
  	  IntArrayReader.read(is);
  	  IntArrayReader.read(is);
  	  intTableD = IntArrayReader.read(is);
  	  break;

  	case 316:
  	  intTableL = IntArrayReader.read(is);
  	  intTableAj = IntArrayReader.read(is);
  	  intTableAi = IntArrayReader.read(is);
  	  intTableW = IntArrayReader.read(is);
  	  intTableM = IntArrayReader.read(is);
  	  intTableX = IntArrayReader.read(is);
  	  intTableUpperI = IntArrayReader.read(is);
  	  // Same skip as in case 632: the eighth and ninth arrays are read and dropped so
  	  // intTableUpperN gets the tenth.
  	  IntArrayReader.read(is);
  	  IntArrayReader.read(is);
  	  intTableUpperN = IntArrayReader.read(is);
  	  break;

  	case 398:
  	  intTableAk = IntArrayReader.read(is);
  	  intTableUpperA = IntArrayReader.read(is);
  	  break;

  	case 538:
  	  intTableAa = IntArrayReader.read(is);
  	  intTableN = IntArrayReader.read(is);
  	  intTableP = IntArrayReader.read(is);
  	  intTableUpperE = IntArrayReader.read(is);
  	  intTableUpperH = IntArrayReader.read(is);
  	  intTableH = IntArrayReader.read(is);
  	  intTableC = IntArrayReader.read(is);
  	  // The eighth and ninth arrays are dropped here too, and intTableV takes the tenth.
  	  IntArrayReader.read(is);
  	  IntArrayReader.read(is);
  	  intTableV = IntArrayReader.read(is);
  	  break;

  	case 516:
  	  intTableAf = IntArrayReader.read(is);
  	  break;

  	case 340:
  	  intTableI = IntArrayReader.read(is);
  	  intTableA = IntArrayReader.read(is);
  	  intTableE = IntArrayReader.read(is);
  	  intTableR = IntArrayReader.read(is);
  	  intTableQ = IntArrayReader.read(is);
  	  intTableU2 = IntArrayReader.read(is);
  	  intTableUpperB = IntArrayReader.read(is);
  	  // The eighth and ninth arrays are dropped again, and intTableY2 takes the tenth.
  	  IntArrayReader.read(is);
  	  IntArrayReader.read(is);
  	  intTableY2 = IntArrayReader.read(is);
  	  break;

  	case 688:
  	  intTableUpperU = IntArrayReader.read(is);
  	  intTableUpperK = IntArrayReader.read(is);
  	  intTableUpperF = IntArrayReader.read(is);
  	  break;

  	case 642:
  	  IntArrayReader.read(is);
  	  break;

  	case 322:
  	  intTableUpperT = IntArrayReader.read(is);
  	  intTableAn = IntArrayReader.read(is);
  	  break;

  	case 588:
  	  intTableG = IntArrayReader.read(is);
  	  intTableAl = IntArrayReader.read(is);
  	  intTableUpperR = IntArrayReader.read(is);
  	  break;

  	case 674:
  	  intTableUpperM = IntArrayReader.read(is);
  	  intTableUpperQ = IntArrayReader.read(is);
  	  break;

  	case 506:
  	  // Both arrays for this id are read and dropped, so a load only consumes the stream.
  	  IntArrayReader.read(is);
  	  IntArrayReader.read(is);
  	  break;

  	case 560:
  	  intTableO = IntArrayReader.read(is);
  	  intTableUpperL = IntArrayReader.read(is);
  	  break;

  	case 545:
  	  IntArrayReader.read(is);
  	  IntArrayReader.read(is);
  	  break;

  	case 357:
  	  intTableUpperO = IntArrayReader.read(is);
  	  intTableUpperG = IntArrayReader.read(is);
  	  break;

  	case 686:
  	  intTableUpperJ = IntArrayReader.read(is);
  	  intTableB = IntArrayReader.read(is);
  	  break;

  	case 536:
  	  intTableUpperV = IntArrayReader.read(is);
  	  break;

  	case 419:
  	  intTableT = IntArrayReader.read(is);
  	  break;

  	case 424:
  	  intTableAd = IntArrayReader.read(is);
  	  break;

  	case 339:
  	  IntArrayReader.read(is);
  	  IntArrayReader.read(is);
  	  break;

  	case 615:
  	  intTableJ = IntArrayReader.read(is);
  	  break;

  	// This is the longest stored group, seven tables in a row with none skipped. The unload case
  	// for 656 nulls the same seven.
  	case 656:
  	  intTableZ = IntArrayReader.read(is);
  	  intTableUpperC = IntArrayReader.read(is);
  	  intTableUpperW = IntArrayReader.read(is);
  	  intTableUpperY = IntArrayReader.read(is);
  	  intTableF = IntArrayReader.read(is);
  	  intTableUpperD = IntArrayReader.read(is);
  	  intTableK = IntArrayReader.read(is);
  	  break;

  	case 657:
  	  IntArrayReader.read(is);
  	  break;
  	}
	  // Runs after the switch for every id that read without throwing, including ids with no
	  // matching case.
	  ResourceStream.close(is);
  }

  /**
   * Only drops references and touches no stream. The arrays can be garbage collected only when no
   * other code still holds them. Calling this for an id that was never loaded just nulls fields
   * that are already null.
   */
  public static void unloadTable(int sessionId) {
  	switch(sessionId) {
  	case 393:
  	  intTableS = null;
  	  intTableAc = null;
  	  break;

  	// Empty because loadTable stores nothing for 367. The same holds for 651, 642, 506, 545, 339
  	// and 657.
  	case 367:
  	  break;

  	case 706:
  	  intTableUpperS = null;
  	  intTableAm = null;
  	  break;

  	case 651:
  	  break;

  	// Nulls the eight stored tables of case 632. The two dropped arrays have no field, so there
  	// are eight assignments here, not ten.
  	case 632:
  	  intTableUpperP = null;
  	  intTableAh = null;
  	  intTableAg = null;
  	  intTableUpperZ = null;
  	  intTableUpperX = null;
  	  intTableAb = null;
  	  intTableAe = null;
  	  intTableD = null;
  	  break;

  	case 316:
  	  intTableL = null;
  	  intTableAj = null;
  	  intTableAi = null;
  	  intTableW = null;
  	  intTableM = null;
  	  intTableX = null;
  	  intTableUpperI = null;
  	  intTableUpperN = null;
  	  break;

  	case 398:
  	  intTableAk = null;
  	  intTableUpperA = null;
  	  break;

  	case 538:
  	  intTableAa = null;
  	  intTableN = null;
  	  intTableP = null;
  	  intTableUpperE = null;
  	  intTableUpperH = null;
  	  intTableH = null;
  	  intTableC = null;
  	  intTableV = null;
  	  break;

  	case 516:
  	  intTableAf = null;
  	  break;

  	// Mirrors case 340 in loadTable: eight fields, the two skipped arrays left out.
  	case 340:
  	  intTableI = null;
  	  intTableA = null;
  	  intTableE = null;
  	  intTableR = null;
  	  intTableQ = null;
  	  intTableU2 = null;
  	  intTableUpperB = null;
  	  intTableY2 = null;
  	  break;

  	case 688:
  	  intTableUpperU = null;
  	  intTableUpperK = null;
  	  intTableUpperF = null;
  	  break;

  	case 642:
  	  break;

  	case 322:
  	  intTableUpperT = null;
  	  intTableAn = null;
  	  break;

  	case 588:
  	  intTableG = null;
  	  intTableAl = null;
  	  intTableUpperR = null;
  	  break;

  	case 674:
  	  intTableUpperM = null;
  	  intTableUpperQ = null;
  	  break;

  	case 506:
  	  break;

  	case 560:
  	  intTableO = null;
  	  intTableUpperL = null;
  	  break;

  	case 545:
  	  break;

  	case 357:
  	  intTableUpperO = null;
  	  intTableUpperG = null;
  	  break;

  	case 686:
  	  intTableUpperJ = null;
  	  intTableB = null;
  	  break;

  	case 536:
  	  intTableUpperV = null;
  	  break;

  	case 419:
  	  intTableT = null;
  	  break;

  	case 424:
  	  intTableAd = null;
  	  break;

  	case 339:
  	  break;

  	case 615:
  	  intTableJ = null;
  	  break;

  	// Mirrors the seven reads of case 656. Adding a read there needs a matching null assignment
  	// here.
  	case 656:
  	  intTableZ = null;
  	  intTableUpperC = null;
  	  intTableUpperW = null;
  	  intTableUpperY = null;
  	  intTableF = null;
  	  intTableUpperD = null;
  	  intTableK = null;
  	  break;

  	// Empty, like the other ids whose loads drop every array.
  	case 657:
  	  break;
  	}
  }
}
