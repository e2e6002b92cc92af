/*
 * Static helpers shared by the game: a 0-or-1 random pick from a clock-seeded generator, a binary
 * search over a sorted int array, and a sleep that ignores interruption.
 */
import java.util.Random;

public final class ArraySearch
{

    public static int nextBinary()
    {
        // The unsigned shift yields 0..0x7fffffff, and dividing by 1073741824 maps that to 0 or 1.
        return 0 + (random.nextInt() >>> 1) / (0x7fffffff / (1 - 0 + 1) + 1);
    }

    public static int binarySearch(int array[], int target, int base, int nmemb)
    {
        int low = 0;
        
        // Scans the whole array, which must be sorted ascending; returns the match index or -1.
        for(int high = array.length - 1; low <= high;)
        {
            int mid = low + high >> 1;
            int value = array[mid];
            if(target < value)
                high = mid - 1;
            else
            if(target <= value)
                return mid;
            else
                low = mid + 1;
        }

        return -1;
    }

    public static void sleep(long milliseconds)
    {
        try
        {
            Thread.sleep(milliseconds);
        }
        catch(InterruptedException interruptedexception) { }
    }

    private static Random random = new Random(System.currentTimeMillis());
}
