/*
 * Returns the smallest n with n(n+1)/2 at least (value+1)/2; for example, 9 gives 3.
 */
import java.util.Random;

public final class TriangularMath
{
    static {
		new Random();
    }

    public static int triangularIndex(int value)
    {
        int index = 0;
        for(int step = value + 1 >> 1; step > index; step -= index++);
        return index;
    }

}
