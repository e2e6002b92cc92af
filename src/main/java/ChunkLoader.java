/*
 * Reads integer arrays from numbered resource archives into public static fields and later clears
 * them, with the fields as the only state and shared by every caller. For each archive id it
 * knows, load takes a stream from ResourceStore, consumes one byte, and reads a fixed number of
 * arrays in a fixed order, storing each in a set field or dropping it. release takes the same id
 * and nulls exactly the fields that load filled for that id, leaving all other archives' fields
 * untouched. Ids that neither switch lists are accepted and change no field.
 */
import java.io.DataInputStream;
import java.io.IOException;

/// Holds the int arrays read from the resource archives, keyed by archive id.
///
/// [#load] opens the archive's stream, skips its leading byte and reads the
/// archive's arrays in order into the fields; [#release] drops them again.
public final class ChunkLoader {

    /**
     * Within this class, each of these static arrays is assigned by exactly one case of load and
     * set back to null by the matching case of release; before its archive is first loaded it
     * holds Java's default null. The letters name no order: for example, chunkA comes from archive
     * 358 while chunkB comes from 767, so the archive that fills a field can only be found from
     * the switch in load.
     */
    public static int[] chunkA;
    public static int[] chunkB;
    public static int[] chunkC;
    public static int[] chunkD;
    public static int[] chunkE;
    public static int[] chunkF;
    public static int[] chunkG;
    public static int[] chunkH;
    public static int[] chunkI;
    public static int[] chunkJ;
    public static int[] chunkK;
    public static int[] chunkL;
    public static int[] chunkM;
    public static int[] chunkN;
    public static int[] chunkO;
    public static int[] chunkP;
    public static int[] chunkQ;
    public static int[] chunkR;
    public static int[] chunkS;
    public static int[] chunkT;
    public static int[] chunkU;
    public static int[] chunkV;
    public static int[] chunkW;
    public static int[] chunkX;
    public static int[] chunkY;
    public static int[] chunkZ;
    public static int[] chunkA_cap;
    public static int[] chunkB_cap;
    public static int[] chunkC_cap;
    public static int[] chunkD_cap;
    public static int[] chunkE_cap;
    public static int[] chunkF_cap;
    public static int[] chunkG_cap;
    public static int[] chunkH_cap;
    public static int[] chunkI_cap;
    public static int[] chunkJ_cap;
    public static int[] chunkK_cap;
    public static int[] chunkL_cap;
    public static int[] chunkM_cap;
    public static int[] chunkN_cap;
    public static int[] chunkO_cap;
    public static int[] chunkP_cap;
    public static int[] chunkQ_cap;
    public static int[] chunkR_cap;
    public static int[] chunkS_cap;
    public static int[] chunkT_cap;
    public static int[] chunkU_cap;
    public static int[] chunkV_cap;
    public static int[] chunkW_cap;
    public static int[] chunkX_cap;
    public static int[] chunkY_cap;
    public static int[] chunkZ_cap;
    public static int[] chunkAa;
    public static int[] chunkAb;
    public static int[] chunkAc;
    public static int[] chunkAd;
    public static int[] chunkAe;
    public static int[] chunkAf;
    public static int[] chunkAg;
    public static int[] chunkAh;
    public static int[] chunkAi;
    public static int[] chunkAj;
    public static int[] chunkAk;
    public static int[] chunkAl;
    public static int[] chunkAm;
    public static int[] chunkAn;
    public static int[] chunkAo;
    public static int[] chunkAp;
    public static int[] chunkAq;
    public static int[] chunkAr;
    public static int[] chunkAs;
    public static int[] chunkAt;
    public static int[] chunkAu;
    public static int[] chunkAv;
    public static int[] chunkAw;
    public static int[] chunkAx;
    public static int[] chunkAy;

    /**
     * Loading an id again replaces its fields with freshly read arrays; earlier arrays are not
     * merged or cleared first. For example, load(402) consumes the leading byte, reads the first
     * array into chunkW_cap and the second into chunkM_cap, then closes the stream. IOException
     * from readByte or from ResourceStore's reads propagates to the caller, and in that case the
     * fields assigned before the failing read keep their new arrays.
     */
    public static void load(int archiveId) throws IOException {
        DataInputStream stream;
        (stream = ResourceStore.openStream(archiveId)).readByte();
        // The leading byte has already been consumed by readByte on the line above, so the first
        // array read in every case starts after it; without that call each case would begin one
        // byte earlier in the stream. The switch matches the id exactly, so each call fills at
        // most one archive's group of fields.
        switch(archiveId) {
            // Within a case the assignment order must follow the order of arrays in the archive,
            // since each readIntArray continues where the previous one stopped; swapping two lines
            // here would swap the data held by those two fields rather than fail.
            case 318:
                chunkO = ResourceStore.readIntArray(stream);
                chunkAu = ResourceStore.readIntArray(stream);
                chunkAt = ResourceStore.readIntArray(stream);
                chunkA_cap = ResourceStore.readIntArray(stream);
                chunkP = ResourceStore.readIntArray(stream);
                chunkB_cap = ResourceStore.readIntArray(stream);
                chunkO_cap = ResourceStore.readIntArray(stream);
                chunkQ = ResourceStore.readIntArray(stream);
                chunkT = ResourceStore.readIntArray(stream);
                chunkV_cap = ResourceStore.readIntArray(stream);
                break;
            case 358:
                chunkL = ResourceStore.readIntArray(stream);
                chunkA = ResourceStore.readIntArray(stream);
                chunkE = ResourceStore.readIntArray(stream);
                chunkW = ResourceStore.readIntArray(stream);
                chunkV = ResourceStore.readIntArray(stream);
                chunkY = ResourceStore.readIntArray(stream);
                chunkI_cap = ResourceStore.readIntArray(stream);
                chunkJ = ResourceStore.readIntArray(stream);
                chunkH = ResourceStore.readIntArray(stream);
                chunkD_cap = ResourceStore.readIntArray(stream);
                break;
            case 402:
                chunkW_cap = ResourceStore.readIntArray(stream);
                chunkM_cap = ResourceStore.readIntArray(stream);
                break;
            case 437:
                // arrays present in the archive but not kept
                ResourceStore.readIntArray(stream);
                ResourceStore.readIntArray(stream);
                break;
            case 440:
                chunkAv = ResourceStore.readIntArray(stream);
                chunkG_cap = ResourceStore.readIntArray(stream);
                break;
            case 461:
                chunkX = ResourceStore.readIntArray(stream);
                break;
            case 475:
                chunkAo = ResourceStore.readIntArray(stream);
                break;
            case 564:
                // The single array is read and discarded, so no field changes; release(564)
                // accordingly has nothing to clear. Case 601 below behaves the same way.
                ResourceStore.readIntArray(stream);
                break;
            case 601:
                ResourceStore.readIntArray(stream);
                break;
            case 603:
                chunkAm = ResourceStore.readIntArray(stream);
                chunkR = ResourceStore.readIntArray(stream);
                chunkU = ResourceStore.readIntArray(stream);
                chunkK_cap = ResourceStore.readIntArray(stream);
                chunkN_cap = ResourceStore.readIntArray(stream);
                chunkK = ResourceStore.readIntArray(stream);
                chunkC = ResourceStore.readIntArray(stream);
                chunkAi = ResourceStore.readIntArray(stream);
                chunkAh = ResourceStore.readIntArray(stream);
                chunkZ = ResourceStore.readIntArray(stream);
                break;
            case 609:
                // Only the first array is kept; the second is still read off the stream but stored
                // nowhere, and release(609) clears just chunkAr.
                chunkAr = ResourceStore.readIntArray(stream);
                ResourceStore.readIntArray(stream);
                break;
            case 637:
                chunkI = ResourceStore.readIntArray(stream);
                chunkAw = ResourceStore.readIntArray(stream);
                chunkZ_cap = ResourceStore.readIntArray(stream);
                break;
            case 704:
                chunkX_cap = ResourceStore.readIntArray(stream);
                chunkAs = ResourceStore.readIntArray(stream);
                chunkAq = ResourceStore.readIntArray(stream);
                chunkAl = ResourceStore.readIntArray(stream);
                chunkAj = ResourceStore.readIntArray(stream);
                chunkAn = ResourceStore.readIntArray(stream);
                chunkAp = ResourceStore.readIntArray(stream);
                chunkC_cap = ResourceStore.readIntArray(stream);
                chunkE_cap = ResourceStore.readIntArray(stream);
                chunkD = ResourceStore.readIntArray(stream);
                break;
            case 720:
                chunkR_cap = ResourceStore.readIntArray(stream);
                break;
            case 737:
                chunkAd = ResourceStore.readIntArray(stream);
                break;
            case 767:
                chunkP_cap = ResourceStore.readIntArray(stream);
                chunkB = ResourceStore.readIntArray(stream);
                break;
            // These large ids take the same path as the small ones: one or two arrays read in
            // order into their fields. For example, 537461480 fills chunkU_cap and then
            // chunkY_cap, and 537461351 fills chunkS and then chunkT_cap.
            case 537461035:
                chunkAa = ResourceStore.readIntArray(stream);
                break;
            case 537461067:
                chunkQ_cap = ResourceStore.readIntArray(stream);
                break;
            case 537461093:
                chunkS_cap = ResourceStore.readIntArray(stream);
                break;
            case 537461150:
                chunkG = ResourceStore.readIntArray(stream);
                break;
            case 537461215:
                chunkL_cap = ResourceStore.readIntArray(stream);
                break;
            case 537461241:
                chunkF = ResourceStore.readIntArray(stream);
                break;
            case 537461283:
                chunkAc = ResourceStore.readIntArray(stream);
                break;
            case 537461287:
                chunkJ_cap = ResourceStore.readIntArray(stream);
                break;
            case 537461314:
                chunkF_cap = ResourceStore.readIntArray(stream);
                break;
            case 537461351:
                chunkS = ResourceStore.readIntArray(stream);
                chunkT_cap = ResourceStore.readIntArray(stream);
                break;
            case 537461355:
                chunkAy = ResourceStore.readIntArray(stream);
                break;
            case 537461356:
                chunkAe = ResourceStore.readIntArray(stream);
                break;
            case 537461403:
                chunkM = ResourceStore.readIntArray(stream);
                break;
            case 537461430:
                chunkAf = ResourceStore.readIntArray(stream);
                break;
            case 537461455:
                chunkH_cap = ResourceStore.readIntArray(stream);
                break;
            case 537461459:
                chunkAk = ResourceStore.readIntArray(stream);
                break;
            case 537461461:
                chunkAg = ResourceStore.readIntArray(stream);
                break;
            case 537461480:
                chunkU_cap = ResourceStore.readIntArray(stream);
                chunkY_cap = ResourceStore.readIntArray(stream);
                break;
            case 537461518:
                chunkN = ResourceStore.readIntArray(stream);
                break;
            case 537461523:
                chunkAb = ResourceStore.readIntArray(stream);
                break;
            case 537461528:
                chunkAx = ResourceStore.readIntArray(stream);
                break;
            // For an id with no case only the leading byte is consumed; no field is read or
            // changed, and the stream is still closed below.
            default:
                break;
        }

        // Reached after every case, including default and the cases that discard their arrays.
        ResourceStore.closeStream(stream);
    }

    /**
     * Mirrors load case by case, nulling the same fields that load filled for the same id so that
     * this class no longer refers to those arrays. Calling it before load, twice in a row, or for
     * an id with no case only leaves fields null or unchanged, and a later load of the id fills
     * them again. It opens no stream and does no I/O.
     */
    public static void release(int archiveId) {
        // The cases list the same ids as load's switch, and each case clears the same fields in
        // the same order that load assigns them.
        switch(archiveId) {
            case 318:
                chunkO = null;
                chunkAu = null;
                chunkAt = null;
                chunkA_cap = null;
                chunkP = null;
                chunkB_cap = null;
                chunkO_cap = null;
                chunkQ = null;
                chunkT = null;
                chunkV_cap = null;
                return;
            case 358:
                chunkL = null;
                chunkA = null;
                chunkE = null;
                chunkW = null;
                chunkV = null;
                chunkY = null;
                chunkI_cap = null;
                chunkJ = null;
                chunkH = null;
                chunkD_cap = null;
                return;
            case 402:
                chunkW_cap = null;
                chunkM_cap = null;
                return;
            case 437:
                // load keeps none of archive 437's arrays, so there is nothing to clear; the same
                // holds for 564 and 601 below.
                return;
            case 440:
                chunkAv = null;
                chunkG_cap = null;
                return;
            case 461:
                chunkX = null;
                return;
            case 475:
                chunkAo = null;
                return;
            case 564:
                return;
            case 601:
                return;
            case 603:
                chunkAm = null;
                chunkR = null;
                chunkU = null;
                chunkK_cap = null;
                chunkN_cap = null;
                chunkK = null;
                chunkC = null;
                chunkAi = null;
                chunkAh = null;
                chunkZ = null;
                return;
            case 609:
                // Only chunkAr is cleared because load stores only the first of this archive's two
                // arrays.
                chunkAr = null;
                return;
            case 637:
                chunkI = null;
                chunkAw = null;
                chunkZ_cap = null;
                return;
            case 704:
                chunkX_cap = null;
                chunkAs = null;
                chunkAq = null;
                chunkAl = null;
                chunkAj = null;
                chunkAn = null;
                chunkAp = null;
                chunkC_cap = null;
                chunkE_cap = null;
                chunkD = null;
                return;
            case 720:
                chunkR_cap = null;
                return;
            case 737:
                chunkAd = null;
                return;
            case 767:
                chunkP_cap = null;
                chunkB = null;
                return;
            case 537461035:
                chunkAa = null;
                return;
            case 537461067:
                chunkQ_cap = null;
                return;
            case 537461093:
                chunkS_cap = null;
                return;
            case 537461150:
                chunkG = null;
                return;
            case 537461215:
                chunkL_cap = null;
                return;
            case 537461241:
                chunkF = null;
                return;
            case 537461283:
                chunkAc = null;
                return;
            case 537461287:
                chunkJ_cap = null;
                return;
            case 537461314:
                chunkF_cap = null;
                return;
            case 537461351:
                chunkS = null;
                chunkT_cap = null;
                return;
            case 537461355:
                chunkAy = null;
                return;
            case 537461356:
                chunkAe = null;
                // Uses break where the other cases return; with no statements after the switch,
                // both end the method with the same result.
                break;
            case 537461403:
                chunkM = null;
                return;
            case 537461430:
                chunkAf = null;
                return;
            case 537461455:
                chunkH_cap = null;
                return;
            case 537461459:
                chunkAk = null;
                return;
            case 537461461:
                chunkAg = null;
                return;
            case 537461480:
                chunkU_cap = null;
                chunkY_cap = null;
                return;
            case 537461518:
                chunkN = null;
                return;
            case 537461523:
                chunkAb = null;
                return;
            case 537461528:
                chunkAx = null;
                return;
            // An unknown id clears nothing, matching load's default, which stores nothing.
            default:
                break;
        }
    }
}
