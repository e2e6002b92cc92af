/*
 * Provides fixed-point arithmetic with 16 fractional bits, plus an integer square root; the static
 * block only creates a Random.
 */
import java.util.Random;

public final class FixedMath {
    static {
        new Random();
    }

    // 16.16 fixed-point multiplication
    public static int multiply(int a, int b) {
        // Works on magnitudes split into 16-bit halves: 1.5 (0x18000) times 2.0 (0x20000) sums
        // 0x20000 and 0x10000, giving 3.0.
        int sign1 = 0;
        int result;
        int absA = a;
        if (absA == 0 || b == 0) {
            return 0;
        }
        int sign0 = 0;
        if (absA < 0) {
            sign0 = 1;
            absA = - absA;
        }
        int absB = b;
        if (b < 0) {
            sign1 = 1;
            absB = - b;
        }
        result = (absA >> 16) * (absB >> 16) << 16;
        result += (absA & 0xFFFF) * (absB >> 16);
        result += (absA >> 16) * (absB & 0xFFFF);
        result += (absA & 0xFFFF) * (absB & 0xFFFF) >>> 16;
        if ((sign0 ^ sign1) == 1) {
            result = - result;
        }
        return result;
    }

    // 16.16 fixed-point division; returns the dividend when dividing by zero
    public static int divide(int a, int b) {
        int result;
        if (b == 0) {
            result = a;
        } else {
            // Widening to long before the shift keeps the upper bits: 0x10000 divided by 0x20000
            // gives 0x8000, that is 0.5.
            long res = ((long)a << 16) / b;
            result = (int)res;
        }
        return result;
    }

    public static int isqrt(int n) {
        int result = 0;
        // Subtracts 0, 1, 2, ... from (n+1)/2 until the remainder no longer exceeds the count;
        // n=16 stops at 4.
        for (int m = n + 1 >> 1; m > result; m -= result++) {
        }
        return result;
    }

}
