/*
 * Loads integer arrays from a numbered stored resource into public static fields, and clears them
 * again on request. load opens the resource through Storage, discards its first byte, then reads
 * one or more arrays in stream order with Reader.readIntArray, chosen by the id, and closes the
 * stream. unload sets to null exactly the fields that load fills for the same id. The fields are
 * global state shared with the rest of the program: each stays null until its id is loaded and
 * becomes null again after unload.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class DataTables {
    /**
     * Each field is filled only by load for the id that appears in its name. A suffix _k marks the
     * k-th array of a resource that holds several, counted from 0 in stream order.
     */
    public static int[] table402_1;
    public static int[] table676_6;
    public static int[] table676_2;
    public static int[] table824_6;
    public static int[] table399;
    public static int[] table435;
    public static int[] table824_3;
    public static int[] table824_0;
    public static int[] table645;
    public static int[] table696;
    public static int[] table738;
    public static int[] table607;
    public static int[] table824_7;
    public static int[] table807;
    public static int[] table676_0;
    public static int[] table824_8;
    public static int[] table402_0;
    public static int[] table778;
    public static int[] table676_7;
    public static int[] table799_7;
    public static int[] table402_5;
    public static int[] table676_3;
    public static int[] table904_0;
    public static int[] table676_1;
    public static int[] table578_1;
    public static int[] table402_3;
    public static int[] table824_4;
    public static int[] table578_0;
    public static int[] table977_0;
    public static int[] table361;
    public static int[] table824_9;
    public static int[] table336;
    public static int[] table904_1;
    public static int[] table557;
    public static int[] table676_4;
    public static int[] table975_0;
    public static int[] table873;
    public static int[] table676_9;
    public static int[] table799_2;
    public static int[] table486;
    public static int[] table755;
    public static int[] table792_0;
    public static int[] table799_9;
    public static int[] table668;
    public static int[] table402_7;
    public static int[] table799_8;
    public static int[] table439;
    public static int[] table402_6;
    public static int[] table402_8;
    public static int[] table824_2;
    public static int[] table734;
    public static int[] table975_1;
    public static int[] table346;
    public static int[] table824_1;
    public static int[] table799_0;
    public static int[] table551;
    public static int[] table676_8;
    public static int[] table785;
    public static int[] table665;
    public static int[] table626;
    public static int[] table595;
    public static int[] table676_5;
    public static int[] table799_3;
    public static int[] table402_9;
    public static int[] table402_4;
    public static int[] table754;
    public static int[] table799_6;
    public static int[] table977_1;
    public static int[] table1001;
    public static int[] table799_4;
    public static int[] table792_1;
    public static int[] table542;
    public static int[] table824_5;
    public static int[] table521;
    public static int[] table775;
    public static int[] table799_5;
    public static int[] table799_1;
    public static int[] table402_2;

    /**
     * Opens the resource, skips one byte, then assigns the arrays for this id one after another.
     * Exceptions from opening or reading propagate to the caller. Loading the same id again
     * replaces the earlier arrays with newly read ones.
     */
    public static void load(int resourceId) throws IOException {
        DataInputStream inputStream = Storage.open(resourceId);

        // skip the leading header byte
        inputStream.readByte();

        // Each readIntArray call consumes the next array in the stream. The count and order of
        // calls in a case must therefore match how that resource is laid out; otherwise arrays end
        // up in the wrong fields or the read runs past the data.
        switch (resourceId) {
        case 336:
            table336 = Reader.readIntArray(inputStream);
            break;
        case 346:
            table346 = Reader.readIntArray(inputStream);
            break;
        case 361:
            table361 = Reader.readIntArray(inputStream);
            break;
        case 399:
            table399 = Reader.readIntArray(inputStream);
            break;
        // Resource 402 holds ten consecutive arrays. The first goes to table402_0 and the tenth to
        // table402_9. The groups for 676, 799 and 824 follow the same pattern.
        case 402:
            table402_0 = Reader.readIntArray(inputStream);
            table402_1 = Reader.readIntArray(inputStream);
            table402_2 = Reader.readIntArray(inputStream);
            table402_3 = Reader.readIntArray(inputStream);
            table402_4 = Reader.readIntArray(inputStream);
            table402_5 = Reader.readIntArray(inputStream);
            table402_6 = Reader.readIntArray(inputStream);
            table402_7 = Reader.readIntArray(inputStream);
            table402_8 = Reader.readIntArray(inputStream);
            table402_9 = Reader.readIntArray(inputStream);
            break;
        case 435:
            table435 = Reader.readIntArray(inputStream);
            break;
        case 439:
            table439 = Reader.readIntArray(inputStream);
            break;
        case 486:
            table486 = Reader.readIntArray(inputStream);
            break;
        case 521:
            table521 = Reader.readIntArray(inputStream);
            break;
        // Both arrays are read so the stream is consumed, but neither is stored. No field depends
        // on this id, and unload has nothing to clear for it.
        case 534:
            Reader.readIntArray(inputStream);
            Reader.readIntArray(inputStream);
            break;
        case 542:
            table542 = Reader.readIntArray(inputStream);
            break;
        case 551:
            table551 = Reader.readIntArray(inputStream);
            break;
        case 557:
            table557 = Reader.readIntArray(inputStream);
            break;
        // Two-array resources such as 578, 792, 904, 975 and 977 store their first array in the _0
        // field and their second in the _1 field.
        case 578:
            table578_0 = Reader.readIntArray(inputStream);
            table578_1 = Reader.readIntArray(inputStream);
            break;
        case 595:
            table595 = Reader.readIntArray(inputStream);
            break;
        case 607:
            table607 = Reader.readIntArray(inputStream);
            break;
        case 626:
            table626 = Reader.readIntArray(inputStream);
            break;
        case 645:
            table645 = Reader.readIntArray(inputStream);
            break;
        case 665:
            table665 = Reader.readIntArray(inputStream);
            break;
        case 668:
            table668 = Reader.readIntArray(inputStream);
            break;
        case 676:
            table676_0 = Reader.readIntArray(inputStream);
            table676_1 = Reader.readIntArray(inputStream);
            table676_2 = Reader.readIntArray(inputStream);
            table676_3 = Reader.readIntArray(inputStream);
            table676_4 = Reader.readIntArray(inputStream);
            table676_5 = Reader.readIntArray(inputStream);
            table676_6 = Reader.readIntArray(inputStream);
            table676_7 = Reader.readIntArray(inputStream);
            table676_8 = Reader.readIntArray(inputStream);
            table676_9 = Reader.readIntArray(inputStream);
            break;
        case 696:
            table696 = Reader.readIntArray(inputStream);
            break;
        case 734:
            table734 = Reader.readIntArray(inputStream);
            break;
        case 738:
            table738 = Reader.readIntArray(inputStream);
            break;
        case 754:
            table754 = Reader.readIntArray(inputStream);
            break;
        case 755:
            table755 = Reader.readIntArray(inputStream);
            break;
        case 775:
            table775 = Reader.readIntArray(inputStream);
            break;
        case 778:
            table778 = Reader.readIntArray(inputStream);
            break;
        case 785:
            table785 = Reader.readIntArray(inputStream);
            break;
        case 792:
            table792_0 = Reader.readIntArray(inputStream);
            table792_1 = Reader.readIntArray(inputStream);
            break;
        case 799:
            table799_0 = Reader.readIntArray(inputStream);
            table799_1 = Reader.readIntArray(inputStream);
            table799_2 = Reader.readIntArray(inputStream);
            table799_3 = Reader.readIntArray(inputStream);
            table799_4 = Reader.readIntArray(inputStream);
            table799_5 = Reader.readIntArray(inputStream);
            table799_6 = Reader.readIntArray(inputStream);
            table799_7 = Reader.readIntArray(inputStream);
            table799_8 = Reader.readIntArray(inputStream);
            table799_9 = Reader.readIntArray(inputStream);
            break;
        case 807:
            table807 = Reader.readIntArray(inputStream);
            break;
        case 824:
            table824_0 = Reader.readIntArray(inputStream);
            table824_1 = Reader.readIntArray(inputStream);
            table824_2 = Reader.readIntArray(inputStream);
            table824_3 = Reader.readIntArray(inputStream);
            table824_4 = Reader.readIntArray(inputStream);
            table824_5 = Reader.readIntArray(inputStream);
            table824_6 = Reader.readIntArray(inputStream);
            table824_7 = Reader.readIntArray(inputStream);
            table824_8 = Reader.readIntArray(inputStream);
            table824_9 = Reader.readIntArray(inputStream);
            break;
        case 873:
            table873 = Reader.readIntArray(inputStream);
            break;
        case 904:
            table904_0 = Reader.readIntArray(inputStream);
            table904_1 = Reader.readIntArray(inputStream);
            break;
        case 975:
            table975_0 = Reader.readIntArray(inputStream);
            table975_1 = Reader.readIntArray(inputStream);
            break;
        case 977:
            table977_0 = Reader.readIntArray(inputStream);
            table977_1 = Reader.readIntArray(inputStream);
            break;
        case 1001:
            table1001 = Reader.readIntArray(inputStream);
            break;
        // One array is read and discarded, so no field changes for this id.
        case 1048:
            Reader.readIntArray(inputStream);
            break;
        // For any id not listed, nothing is read after the header byte and every field keeps its
        // value.
        default:
            break;
        }

        // The stream is handed back to Storage after every id's reads, including the default case.
        Storage.close(inputStream);
    }

    /**
     * Sets to null every field that load assigns for the same id, so those arrays can be garbage
     * collected if nothing else holds them. Readers of those fields see null until the id is
     * loaded again. Calling this for an id that was never loaded just assigns null again. Unlike
     * load, it opens no stream and throws no IOException.
     */
    public static void unload(int resourceId) {
        switch (resourceId) {
        case 336:
            table336 = null;
            break;
        case 346:
            table346 = null;
            break;
        case 361:
            table361 = null;
            break;
        case 399:
            table399 = null;
            break;
        case 402:
            table402_0 = null;
            table402_1 = null;
            table402_2 = null;
            table402_3 = null;
            table402_4 = null;
            table402_5 = null;
            table402_6 = null;
            table402_7 = null;
            table402_8 = null;
            table402_9 = null;
            break;
        case 435:
            table435 = null;
            break;
        case 439:
            table439 = null;
            break;
        case 486:
            table486 = null;
            break;
        case 521:
            table521 = null;
            break;
        // Id 534 keeps no arrays, so there is nothing to release. The same holds for 1048 below.
        case 534:
            break;
        case 542:
            table542 = null;
            break;
        case 551:
            table551 = null;
            break;
        case 557:
            table557 = null;
            break;
        case 578:
            table578_0 = null;
            table578_1 = null;
            break;
        case 595:
            table595 = null;
            break;
        case 607:
            table607 = null;
            break;
        case 626:
            table626 = null;
            break;
        case 645:
            table645 = null;
            break;
        case 665:
            table665 = null;
            break;
        case 668:
            table668 = null;
            break;
        case 676:
            table676_0 = null;
            table676_1 = null;
            table676_2 = null;
            table676_3 = null;
            table676_4 = null;
            table676_5 = null;
            table676_6 = null;
            table676_7 = null;
            table676_8 = null;
            table676_9 = null;
            break;
        case 696:
            table696 = null;
            break;
        case 734:
            table734 = null;
            break;
        case 738:
            table738 = null;
            break;
        case 754:
            table754 = null;
            break;
        case 755:
            table755 = null;
            break;
        case 775:
            table775 = null;
            break;
        case 778:
            table778 = null;
            break;
        case 785:
            table785 = null;
            break;
        case 792:
            table792_0 = null;
            table792_1 = null;
            break;
        case 799:
            table799_0 = null;
            table799_1 = null;
            table799_2 = null;
            table799_3 = null;
            table799_4 = null;
            table799_5 = null;
            table799_6 = null;
            table799_7 = null;
            table799_8 = null;
            table799_9 = null;
            break;
        case 807:
            table807 = null;
            break;
        case 824:
            table824_0 = null;
            table824_1 = null;
            table824_2 = null;
            table824_3 = null;
            table824_4 = null;
            table824_5 = null;
            table824_6 = null;
            table824_7 = null;
            table824_8 = null;
            table824_9 = null;
            break;
        case 873:
            table873 = null;
            break;
        case 904:
            table904_0 = null;
            table904_1 = null;
            break;
        case 975:
            table975_0 = null;
            table975_1 = null;
            break;
        case 977:
            table977_0 = null;
            table977_1 = null;
            break;
        case 1001:
            table1001 = null;
            break;
        case 1048:
            break;
        // Ids that load does not recognise leave every field untouched here as well.
        default:
            break;
        }
    }
}
