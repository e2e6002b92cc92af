/**
 * Holds a shared scroll position and a separate clip origin, where -1 marks an unset value.
 * Setting the scroll also moves the clip to the same point. Clearing only the scroll leaves the
 * clip where it was, so the two pairs can differ afterwards.
 */
public final class ScrollState
{
    public static int scrollX = -1;
    public static int scrollY = -1;
    public static int clipX = -1;
    public static int clipY = -1;

    public static void setClip(int newClipX, int newClipY)
    {
        clipX = newClipX;
        clipY = newClipY;
    }

    public static void setScrollAndClip(int newScrollX, int newScrollY)
    {
        scrollX = newScrollX;
        clipX = newScrollX;
        scrollY = newScrollY;
        clipY = newScrollY;
    }

    public static void reset()
    {
        scrollX = -1;
        scrollY = -1;
        clipX = -1;
        clipY = -1;
    }

    public static void resetScroll()
    {
        if(scrollX == -1)
        {
            return;
        } else
        {
            scrollX = -1;
            scrollY = -1;
            return;
        }
    }
}
