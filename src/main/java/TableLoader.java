/*
 * Loads integer tables from numbered resources into public static fields and drops them again.
 * loadTables opens the resource for an id, skips one leading byte and reads, in a fixed order, as
 * many arrays as that id's case names. unloadTables sets the same fields back to null. Callers
 * load an id before reading its fields, as SoundManager does for id 610, and each field stays null
 * until its id is loaded.
 */
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Only static state is held, so every loaded table is shared by the whole program, and loading the
 * same id again replaces the earlier arrays.
 */
public final class TableLoader {

	/**
	 * Fields are named by resource id and by a letter giving the array's position in that
	 * resource: table410c is the third array read from resource 410.
	 */
	public static int[] table338a = null;
	public static int[] table556a = null;
	public static int[] table402a = null;
	public static int[] table402b = null;
	public static int[] table410a = null;
	public static int[] table410b = null;
	public static int[] table410c = null;
	public static int[] table410d = null;
	public static int[] table410e = null;
	public static int[] table410f = null;
	public static int[] table410g = null;
	public static int[] table410h = null;
	public static int[] table410i = null;
	public static int[] table410j = null;
	public static int[] table417a = null;
	public static int[] table417b = null;
	public static int[] table417c = null;
	public static int[] table417d = null;
	public static int[] table417e = null;
	public static int[] table417f = null;
	public static int[] table417g = null;
	public static int[] table417h = null;
	public static int[] table417i = null;
	public static int[] table417j = null;
	public static int[] table433a = null;
	public static int[] table433b = null;
	public static int[] table433c = null;
	public static int[] table445a = null;
	public static int[] table445b = null;
	public static int[] table445c = null;
	public static int[] table445d = null;
	public static int[] table445e = null;
	public static int[] table445f = null;
	public static int[] table445g = null;
	public static int[] table445h = null;
	public static int[] table445i = null;
	public static int[] table445j = null;
	public static int[] table455a = null;
	public static int[] table461a = null;
	public static int[] table461b = null;
	public static int[] table461c = null;
	public static int[] table493a = null;
	public static int[] table493b = null;
	public static int[] table493c = null;
	public static int[] table493d = null;
	public static int[] table493e = null;
	public static int[] table493f = null;
	public static int[] table493g = null;
	public static int[] table530a = null;
	public static int[] table530b = null;
	public static int[] table556b = null;
	public static int[] table558a = null;
	public static int[] table558b = null;
	public static int[] table572a = null;
	public static int[] table585a = null;
	public static int[] table594a = null;
	public static int[] table594b = null;
	public static int[] table609a = null;
	public static int[] table609b = null;
	public static int[] table610a = null;
	public static int[] table610b = null;
	public static int[] table622a = null;
	public static int[] table622b = null;
	public static int[] table680a = null;
	public static int[] table723a = null;
	public static int[] table723b = null;
	public static int[] table723c = null;
	public static int[] table723d = null;
	public static int[] table723e = null;
	public static int[] table723f = null;
	public static int[] table723g = null;
	public static int[] table723h = null;
	public static int[] table723i = null;
	public static int[] table723j = null;

	/**
	 * Each read continues where the previous one stopped, so the assignments must follow the
	 * stream order; reordering them would swap tables.
	 */
	public static void loadTables(int id) throws IOException {
		// An IOException from opening or reading propagates to the caller, leaving any arrays
		// already assigned for this id in place.
		DataInputStream stream = ResourceReader.openStream(id);

		// The first byte of every resource is skipped and not checked.
		stream.readByte();

		// An id with no case still opens the resource and reads its first byte, then closes it
		// without changing any field.
		switch(id) {
			case 338:
				// A single-array resource; 455, 572, 585 and 680 likewise read one array each.
				table338a = IntArrayReader.readIntArray(stream);
				break;
			case 343:
				// tables in this resource are read but not kept
				IntArrayReader.readIntArray(stream);
				IntArrayReader.readIntArray(stream);
				break;
			// Ids 354, 358, 390, 422, 633 and 637 behave like 343: their arrays are consumed but
			// no field keeps them.
			case 354:
				IntArrayReader.readIntArray(stream);
				break;
			case 358:
				IntArrayReader.readIntArray(stream);
				break;
			case 390:
				IntArrayReader.readIntArray(stream);
				IntArrayReader.readIntArray(stream);
				break;
			// Two-array resources, such as 402, 530, 556, 558, 594, 609, 610 and 622, fill fields
			// a and b in that order.
			case 402:
				table402a = IntArrayReader.readIntArray(stream);
				table402b = IntArrayReader.readIntArray(stream);
				break;
			// Ten arrays in a row fill table410a through table410j; resources 417, 445 and 723
			// follow the same ten-array layout.
			case 410:
				table410a = IntArrayReader.readIntArray(stream);
				table410b = IntArrayReader.readIntArray(stream);
				table410c = IntArrayReader.readIntArray(stream);
				table410d = IntArrayReader.readIntArray(stream);
				table410e = IntArrayReader.readIntArray(stream);
				table410f = IntArrayReader.readIntArray(stream);
				table410g = IntArrayReader.readIntArray(stream);
				table410h = IntArrayReader.readIntArray(stream);
				table410i = IntArrayReader.readIntArray(stream);
				table410j = IntArrayReader.readIntArray(stream);
				break;
			case 417:
				table417a = IntArrayReader.readIntArray(stream);
				table417b = IntArrayReader.readIntArray(stream);
				table417c = IntArrayReader.readIntArray(stream);
				table417d = IntArrayReader.readIntArray(stream);
				table417e = IntArrayReader.readIntArray(stream);
				table417f = IntArrayReader.readIntArray(stream);
				table417g = IntArrayReader.readIntArray(stream);
				table417h = IntArrayReader.readIntArray(stream);
				table417i = IntArrayReader.readIntArray(stream);
				table417j = IntArrayReader.readIntArray(stream);
				break;
			case 422:
				IntArrayReader.readIntArray(stream);
				break;
			// Resources 433 and 461 read three arrays each, into fields a to c.
			case 433:
				table433a = IntArrayReader.readIntArray(stream);
				table433b = IntArrayReader.readIntArray(stream);
				table433c = IntArrayReader.readIntArray(stream);
				break;
			case 445:
				table445a = IntArrayReader.readIntArray(stream);
				table445b = IntArrayReader.readIntArray(stream);
				table445c = IntArrayReader.readIntArray(stream);
				table445d = IntArrayReader.readIntArray(stream);
				table445e = IntArrayReader.readIntArray(stream);
				table445f = IntArrayReader.readIntArray(stream);
				table445g = IntArrayReader.readIntArray(stream);
				table445h = IntArrayReader.readIntArray(stream);
				table445i = IntArrayReader.readIntArray(stream);
				table445j = IntArrayReader.readIntArray(stream);
				break;
			case 455:
				table455a = IntArrayReader.readIntArray(stream);
				break;
			case 461:
				table461a = IntArrayReader.readIntArray(stream);
				table461b = IntArrayReader.readIntArray(stream);
				table461c = IntArrayReader.readIntArray(stream);
				break;
			// Resource 493 holds seven arrays, read into table493a through table493g.
			case 493:
				table493a = IntArrayReader.readIntArray(stream);
				table493b = IntArrayReader.readIntArray(stream);
				table493c = IntArrayReader.readIntArray(stream);
				table493d = IntArrayReader.readIntArray(stream);
				table493e = IntArrayReader.readIntArray(stream);
				table493f = IntArrayReader.readIntArray(stream);
				table493g = IntArrayReader.readIntArray(stream);
				break;
			case 530:
				table530a = IntArrayReader.readIntArray(stream);
				table530b = IntArrayReader.readIntArray(stream);
				break;
			case 556:
				table556a = IntArrayReader.readIntArray(stream);
				table556b = IntArrayReader.readIntArray(stream);
				break;
			case 558:
				table558a = IntArrayReader.readIntArray(stream);
				table558b = IntArrayReader.readIntArray(stream);
				break;
			case 572:
				table572a = IntArrayReader.readIntArray(stream);
				break;
			case 585:
				table585a = IntArrayReader.readIntArray(stream);
				break;
			case 594:
				table594a = IntArrayReader.readIntArray(stream);
				table594b = IntArrayReader.readIntArray(stream);
				break;
			case 609:
				table609a = IntArrayReader.readIntArray(stream);
				table609b = IntArrayReader.readIntArray(stream);
				break;
			// SoundManager.loadTables takes table610a as clip resource ids and table610b as
			// per-clip flags, so both arrays need an entry for every clip index it plays.
			case 610:
				table610a = IntArrayReader.readIntArray(stream);
				table610b = IntArrayReader.readIntArray(stream);
				break;
			case 622:
				table622a = IntArrayReader.readIntArray(stream);
				table622b = IntArrayReader.readIntArray(stream);
				break;
			case 633:
				IntArrayReader.readIntArray(stream);
				IntArrayReader.readIntArray(stream);
				break;
			case 637:
				IntArrayReader.readIntArray(stream);
				break;
			case 680:
				table680a = IntArrayReader.readIntArray(stream);
				break;
			// As the last case, 723 needs no break; the switch ends after its tenth read.
			case 723:
				table723a = IntArrayReader.readIntArray(stream);
				table723b = IntArrayReader.readIntArray(stream);
				table723c = IntArrayReader.readIntArray(stream);
				table723d = IntArrayReader.readIntArray(stream);
				table723e = IntArrayReader.readIntArray(stream);
				table723f = IntArrayReader.readIntArray(stream);
				table723g = IntArrayReader.readIntArray(stream);
				table723h = IntArrayReader.readIntArray(stream);
				table723i = IntArrayReader.readIntArray(stream);
				table723j = IntArrayReader.readIntArray(stream);
		}

		// The stream is closed through ResourceReader, the same class that opened it.
		ResourceReader.closeStream(stream);
	}

	/**
	 * Ids without a case, including those whose arrays loadTables never keeps, leave every field
	 * as it is.
	 */
	public static void unloadTables(int id) {
		// Each case nulls exactly the fields its loadTables case assigns; references copied
		// elsewhere, such as SoundManager's clipIds, still point to the old arrays.
		switch(id) {
			// Unloading an id that was never loaded only sets null fields to null again.
			case 338:
				table338a = null;
				break;
			case 402:
				table402a = null;
				table402b = null;
				break;
			case 410:
				table410a = null;
				table410b = null;
				table410c = null;
				table410d = null;
				table410e = null;
				table410f = null;
				table410g = null;
				table410h = null;
				table410i = null;
				table410j = null;
				break;
			case 417:
				table417a = null;
				table417b = null;
				table417c = null;
				table417d = null;
				table417e = null;
				table417f = null;
				table417g = null;
				table417h = null;
				table417i = null;
				table417j = null;
				break;
			case 433:
				table433a = null;
				table433b = null;
				table433c = null;
				break;
			case 445:
				table445a = null;
				table445b = null;
				table445c = null;
				table445d = null;
				table445e = null;
				table445f = null;
				table445g = null;
				table445h = null;
				table445i = null;
				table445j = null;
				break;
			case 455:
				table455a = null;
				break;
			case 461:
				table461a = null;
				table461b = null;
				table461c = null;
				break;
			case 493:
				table493a = null;
				table493b = null;
				table493c = null;
				table493d = null;
				table493e = null;
				table493f = null;
				table493g = null;
				break;
			case 530:
				table530a = null;
				table530b = null;
				break;
			case 556:
				table556a = null;
				table556b = null;
				break;
			case 558:
				table558a = null;
				table558b = null;
				break;
			case 572:
				table572a = null;
				break;
			case 585:
				table585a = null;
				break;
			case 594:
				table594a = null;
				table594b = null;
				break;
			case 609:
				table609a = null;
				table609b = null;
				break;
			case 610:
				table610a = null;
				table610b = null;
				break;
			case 622:
				table622a = null;
				table622b = null;
				break;
			case 680:
				table680a = null;
				break;
			case 723:
				table723a = null;
				table723b = null;
				table723c = null;
				table723d = null;
				table723e = null;
				table723f = null;
				table723g = null;
				table723h = null;
				table723i = null;
				table723j = null;
		}

	}
}
