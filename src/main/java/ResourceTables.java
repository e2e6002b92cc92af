/*
 * Loads groups of int arrays from numbered game resources into static fields and releases them
 * again by the same resource id. A caller passes an id to loadTable, which opens that resource's
 * stream through ResourceCache, skips one leading byte, reads a fixed number of arrays with
 * StreamUtil.readIntArray in stream order, stores them in the matching fields and closes the
 * stream. clearTable takes the same ids and sets those fields back to null so the arrays can be
 * collected. Other code reads the public fields directly, so a table is usable only between a
 * loadTable and a clearTable for its id.
 */
import java.io.DataInputStream;
import java.io.IOException;

// Manages shared lookup tables stored in the game's resources.
// Loads and releases int tables keyed by resource id.
public final class ResourceTables {



    /**
     * Naming follows the loader: tableN holds the single array of resource N, and tableN_k holds
     * the k-th array read from resource N, counting from 1. Each field is null until loadTable
     * runs for its id and becomes null again after clearTable for that id; the declaration order
     * here does not match the read order.
     */
    public static int[] table316_2;
    public static int[] table627_2;
    public static int[] table538_7;
    public static int[] table602_10;
    public static int[] table316_3;
    public static int[] table461;
    public static int[] table369;
    public static int[] table316_9;
    public static int[] table1006;
    public static int[] table316_8;
    public static int[] table538_6;
    public static int[] table316_1;
    public static int[] table957;
    public static int[] table661;
    public static int[] table722_1;
    public static int[] table722_5;
    public static int[] table722_8;
    public static int[] table538_2;
    public static int[] table547_1;
    public static int[] table722_9;
    public static int[] table538_3;
    public static int[] table316_5;
    public static int[] table316_4;
    public static int[] table827;
    public static int[] table316_6;
    public static int[] table538_10;
    public static int[] table722_4;
    public static int[] table722_6;
    public static int[] table602_8;
    public static int[] table316_10;
    public static int[] table602_9;
    public static int[] table917;
    public static int[] table807_2;
    public static int[] table1005;
    public static int[] table316_7;
    public static int[] table497;
    public static int[] table538_4;
    public static int[] table832;
    public static int[] table355_2;
    public static int[] table538_5;
    public static int[] table722_7;
    public static int[] table627_1;
    public static int[] table732;
    public static int[] table603;
    public static int[] table754;
    public static int[] table547_2;
    public static int[] table1031_1;
    public static int[] table722_10;
    public static int[] table355_1;
    public static int[] table602_1;
    public static int[] table1031_2;
    public static int[] table922;
    public static int[] table286;
    public static int[] table676;
    public static int[] table495;
    public static int[] table1020;
    public static int[] table549;
    public static int[] table980;
    public static int[] table610;
    public static int[] table538_9;
    public static int[] table602_5;
    public static int[] table538_8;
    public static int[] table602_4;
    public static int[] table607;
    public static int[] table538_1;
    public static int[] table602_6;
    public static int[] table417;
    public static int[] table602_7;
    public static int[] table602_3;
    public static int[] table602_2;
    public static int[] table926;
    public static int[] table722_3;
    public static int[] table722_2;
    public static int[] table807_1;
    public static int[] table469;
    public static int[] table1071;
    public static int[] table548;

    // Read the int tables of the given resource; the leading byte is skipped
    // and some tables are read only to be discarded.
    public static void loadTable(int id) throws IOException {
        // Each call opens a fresh stream, so loading the same id twice reads the resource again
        // and replaces the stored arrays with new ones; nothing checks whether the id is already
        // loaded.
        DataInputStream ds = ResourceCache.openStream(id);
        // The first byte of every resource is read and dropped before any array. Its value is not
        // used anywhere in this class, but it must be consumed or the first readIntArray would
        // start one byte early and misread every array after it.
        ds.readByte();
        // The switch decides how many arrays are pulled from the stream for this id. An
        // IOException from any read leaves this method at once, and fields already assigned
        // earlier in the same case keep their new arrays while the later ones keep their old
        // values.
        switch (id) {
        // Reads are sequential, so statement order is stream order. For id 316, the array after
        // the skipped byte goes to table316_1, the next to table316_2, and so on through
        // table316_10; swapping two statements would swap table contents without any error.
        case 316:
            table316_1 = StreamUtil.readIntArray(ds);
            table316_2 = StreamUtil.readIntArray(ds);
            table316_3 = StreamUtil.readIntArray(ds);
            table316_4 = StreamUtil.readIntArray(ds);
            table316_5 = StreamUtil.readIntArray(ds);
            table316_6 = StreamUtil.readIntArray(ds);
            table316_7 = StreamUtil.readIntArray(ds);
            table316_8 = StreamUtil.readIntArray(ds);
            table316_9 = StreamUtil.readIntArray(ds);
            table316_10 = StreamUtil.readIntArray(ds);
            break;
        case 1071:
            table1071 = StreamUtil.readIntArray(ds);
            break;
        case 1006:
            table1006 = StreamUtil.readIntArray(ds);
            break;
        case 1005:
            table1005 = StreamUtil.readIntArray(ds);
            break;
        case 980:
            table980 = StreamUtil.readIntArray(ds);
            break;
        case 957:
            table957 = StreamUtil.readIntArray(ds);
            break;
        case 926:
            table926 = StreamUtil.readIntArray(ds);
            break;
        case 922:
            table922 = StreamUtil.readIntArray(ds);
            break;
        case 917:
            table917 = StreamUtil.readIntArray(ds);
            break;
        // Resource 908 holds one array that is read but not kept, so no field exists for it and
        // clearTable has nothing to release.
        case 908:
            StreamUtil.readIntArray(ds);
            break;
        case 827:
            table827 = StreamUtil.readIntArray(ds);
            break;
        case 832:
            table832 = StreamUtil.readIntArray(ds);
            break;
        // Resource 805 holds two arrays, both read and dropped; no field is assigned.
        case 805:
            StreamUtil.readIntArray(ds);
            StreamUtil.readIntArray(ds);
            break;
        // Resource 921 is read the same way as 908: one array consumed and discarded.
        case 921:
            StreamUtil.readIntArray(ds);
            break;
        // Two-array resources such as 807, 1031, 547, 627 and 355 fill their _1 field first and
        // their _2 field second.
        case 807:
            table807_1 = StreamUtil.readIntArray(ds);
            table807_2 = StreamUtil.readIntArray(ds);
            break;
        case 1031:
            table1031_1 = StreamUtil.readIntArray(ds);
            table1031_2 = StreamUtil.readIntArray(ds);
            break;
        case 547:
            table547_1 = StreamUtil.readIntArray(ds);
            table547_2 = StreamUtil.readIntArray(ds);
            break;
        case 549:
            table549 = StreamUtil.readIntArray(ds);
            break;
        case 548:
            table548 = StreamUtil.readIntArray(ds);
            break;
        case 417:
            table417 = StreamUtil.readIntArray(ds);
            break;
        case 1020:
            table1020 = StreamUtil.readIntArray(ds);
            break;
        case 495:
            table495 = StreamUtil.readIntArray(ds);
            break;
        case 607:
            table607 = StreamUtil.readIntArray(ds);
            break;
        case 369:
            table369 = StreamUtil.readIntArray(ds);
            break;
        case 661:
            table661 = StreamUtil.readIntArray(ds);
            break;
        case 469:
            table469 = StreamUtil.readIntArray(ds);
            break;
        case 603:
            table603 = StreamUtil.readIntArray(ds);
            break;
        case 497:
            table497 = StreamUtil.readIntArray(ds);
            break;
        case 754:
            table754 = StreamUtil.readIntArray(ds);
            break;
        case 610:
            table610 = StreamUtil.readIntArray(ds);
            break;
        // Resources 538, 602 and 722 each supply ten arrays, stored in the _1 through _10 fields
        // in read order.
        case 538:
            table538_1 = StreamUtil.readIntArray(ds);
            table538_2 = StreamUtil.readIntArray(ds);
            table538_3 = StreamUtil.readIntArray(ds);
            table538_4 = StreamUtil.readIntArray(ds);
            table538_5 = StreamUtil.readIntArray(ds);
            table538_6 = StreamUtil.readIntArray(ds);
            table538_7 = StreamUtil.readIntArray(ds);
            table538_8 = StreamUtil.readIntArray(ds);
            table538_9 = StreamUtil.readIntArray(ds);
            table538_10 = StreamUtil.readIntArray(ds);
            break;
        case 602:
            table602_1 = StreamUtil.readIntArray(ds);
            table602_2 = StreamUtil.readIntArray(ds);
            table602_3 = StreamUtil.readIntArray(ds);
            table602_4 = StreamUtil.readIntArray(ds);
            table602_5 = StreamUtil.readIntArray(ds);
            table602_6 = StreamUtil.readIntArray(ds);
            table602_7 = StreamUtil.readIntArray(ds);
            table602_8 = StreamUtil.readIntArray(ds);
            table602_9 = StreamUtil.readIntArray(ds);
            table602_10 = StreamUtil.readIntArray(ds);
            break;
        case 627:
            table627_1 = StreamUtil.readIntArray(ds);
            table627_2 = StreamUtil.readIntArray(ds);
            break;
        case 676:
            table676 = StreamUtil.readIntArray(ds);
            break;
        case 722:
            table722_1 = StreamUtil.readIntArray(ds);
            table722_2 = StreamUtil.readIntArray(ds);
            table722_3 = StreamUtil.readIntArray(ds);
            table722_4 = StreamUtil.readIntArray(ds);
            table722_5 = StreamUtil.readIntArray(ds);
            table722_6 = StreamUtil.readIntArray(ds);
            table722_7 = StreamUtil.readIntArray(ds);
            table722_8 = StreamUtil.readIntArray(ds);
            table722_9 = StreamUtil.readIntArray(ds);
            table722_10 = StreamUtil.readIntArray(ds);
            break;
        case 286:
            table286 = StreamUtil.readIntArray(ds);
            break;
        case 732:
            table732 = StreamUtil.readIntArray(ds);
            break;
        case 355:
            table355_1 = StreamUtil.readIntArray(ds);
            table355_2 = StreamUtil.readIntArray(ds);
            break;
        case 461:
            table461 = StreamUtil.readIntArray(ds);
            break;
        // An id with no case reads nothing beyond the leading byte and changes no field before the
        // stream is closed.
        default:
            break;
        }
        // Closing happens after the switch, once every array for this id has been read.
        ResourceCache.closeStream(ds);
    }

    // Release cached arrays for a table once the current phase no longer needs them.
    public static void clearTable(int id) {
        // The cases mirror loadTable: for each id, every field that loadTable assigns for it is
        // set to null, so after clearTable(316) all ten table316 fields read as null.
        switch (id) {
        case 316:
            table316_1 = null;
            table316_2 = null;
            table316_3 = null;
            table316_4 = null;
            table316_5 = null;
            table316_6 = null;
            table316_7 = null;
            table316_8 = null;
            table316_9 = null;
            table316_10 = null;
            break;
        case 1071:
            table1071 = null;
            break;
        case 1006:
            table1006 = null;
            break;
        case 1005:
            table1005 = null;
            break;
        case 980:
            table980 = null;
            break;
        case 957:
            table957 = null;
            break;
        case 926:
            table926 = null;
            break;
        case 922:
            table922 = null;
            break;
        case 917:
            table917 = null;
            break;
        // Ids 908, 805 and 921 have empty cases because loadTable stores nothing for them.
        case 908:
            break;
        case 827:
            table827 = null;
            break;
        case 832:
            table832 = null;
            break;
        case 805:
            break;
        case 921:
            break;
        case 807:
            table807_1 = null;
            table807_2 = null;
            break;
        case 1031:
            table1031_1 = null;
            table1031_2 = null;
            break;
        case 547:
            table547_1 = null;
            table547_2 = null;
            break;
        case 549:
            table549 = null;
            break;
        case 548:
            table548 = null;
            break;
        case 417:
            table417 = null;
            break;
        case 1020:
            table1020 = null;
            break;
        case 495:
            table495 = null;
            break;
        case 607:
            table607 = null;
            break;
        case 369:
            table369 = null;
            break;
        case 661:
            table661 = null;
            break;
        case 469:
            table469 = null;
            break;
        case 603:
            table603 = null;
            break;
        case 497:
            table497 = null;
            break;
        case 754:
            table754 = null;
            break;
        case 610:
            table610 = null;
            break;
        case 538:
            table538_1 = null;
            table538_2 = null;
            table538_3 = null;
            table538_4 = null;
            table538_5 = null;
            table538_6 = null;
            table538_7 = null;
            table538_8 = null;
            table538_9 = null;
            table538_10 = null;
            break;
        case 602:
            table602_1 = null;
            table602_2 = null;
            table602_3 = null;
            table602_4 = null;
            table602_5 = null;
            table602_6 = null;
            table602_7 = null;
            table602_8 = null;
            table602_9 = null;
            table602_10 = null;
            break;
        case 627:
            table627_1 = null;
            table627_2 = null;
            break;
        case 676:
            table676 = null;
            break;
        case 722:
            table722_1 = null;
            table722_2 = null;
            table722_3 = null;
            table722_4 = null;
            table722_5 = null;
            table722_6 = null;
            table722_7 = null;
            table722_8 = null;
            table722_9 = null;
            table722_10 = null;
            break;
        case 286:
            table286 = null;
            break;
        case 732:
            table732 = null;
            break;
        case 355:
            table355_1 = null;
            table355_2 = null;
            break;
        case 461:
            table461 = null;
            break;
        // An unknown id is ignored, the same way loadTable ignores it.
        default:
            break;
        }
    }
}
