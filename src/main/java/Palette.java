/**
 * Shared constant table of five packed RGB colour values.
 */
public interface Palette
{
    int colorPalette[] =
    {
        0x4b804, 0x42cd, 0xffbead, 0x4b804, 0xffffff
    };
}
