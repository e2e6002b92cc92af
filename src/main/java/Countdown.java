/**
 * Runs five countdown slots in shared static arrays. start arms a slot, and tick subtracts the
 * elapsed time and returns true on the call that takes it to zero or below. A slot with a reload
 * value, set only by startDefault for slot 1 at 250, refills by adding it so overshoot carries
 * over; other slots stop. isFlagSet reports whether slot 0 is running.
 */
public final class Countdown {
    private static boolean[] active = new boolean[5];
    private static int[] remaining = new int[5];
    private static int[] reload = new int[5];

    public static boolean isFlagSet() {
        return active[0];
    }

    public static void start(int index, int duration) {
        reload[index] = 0;
        remaining[index] = duration;
        active[index] = true;
    }

    public static void startDefault() {
        start(1, 250);
        reload[1] = 250;
    }

    public static boolean tick(int index, int elapsed) {
        boolean expired = false;
        if (active[index]) {
            remaining[index] -= elapsed;
            if (remaining[index] <= 0) {
                if (reload[index] > 0) {
                    remaining[index] += reload[index];
                } else {
                    active[index] = false;
                }

                expired = true;
            }
        }

        return expired;
    }
}
