/*
 * Drives a scrolling menu through four phases. Phase 0 builds a new six-element slot array from
 * the source and fills the menu from it. Phase 1 applies layout geometry, phase 2 paints, and
 * phase 3 stores the chosen item back. The returned slot array must be passed back on later calls,
 * because phases 1 and 3 read and write it. Slot 1 holds the int layout whose index 3 carries the
 * selected item id between phases, so phase 0 must come first.
 */
import javax.microedition.lcdui.Graphics;

public final class FrameStepper
{
    private static int slotSizes[] = {
        4, 0
    };

    public static Object[] stepFrame(int frame, int phase, Object source[], Object slots[])
    {
        switch(phase)
        {
        default:
            break;

        case 0: // '\0'
        {
            // Size is 2 + 4 = 6. Slots 0-1 are copied from source, slot 2 holds phase 1's
            // geometry, slots 3-4 hold the labels, and slot 5 holds source[2].
            int size = (2 + slotSizes[0]);
			slots = new Object[size];
            System.arraycopy(source, 0, slots, 0, 2);
            (slots)[5] = source[2];
            int[] layout;
            int flag = (layout = (int[])slots[1])[2];
            String[] items;
            String[] texts;
            // Labels are built only when layout[2] is negative; otherwise both are null and
            // setItems gets null texts.
            if(flag < 0)
            {
                items = (String[])MainGame.buildLabels(0, 0, slots);
                texts = (String[])MainGame.buildLabels(0, 1, slots);
            } else
            {
                items = null;
                texts = null;
            }
            (slots)[3] = items;
            (slots)[4] = texts;
            ScrollMenu.setItems(items, layout[1], texts == null ? null : texts[0], texts == null ? null : texts[1]);
            int index;
            // Searches for the position of the item id saved in layout[3]; if the id is absent,
            // index ends equal to itemIndices.length and that value is passed on.
            for(index = 0; index < ScrollMenu.itemIndices.length && layout[3] != ScrollMenu.itemIndices[index]; index++);
            ScrollMenu.moveSelection(index);
            break;
        }

        case 1: // '\001'
            slots[2] = source[0];
            int[] layout;
            ScrollMenu.setLayout((layout = (int[])slots[2])[0], layout[1], layout[2], layout[3], layout[4]);
            break;

        case 2: // '\002'
            ScrollMenu.paintMenu((Graphics)source[0]);
            break;

        // Saving the selected id into layout[3] lets a later phase 0 find and reselect the same
        // item.
        case 3: // '\003'
            ((int[])slots[1])[3] = ScrollMenu.itemIndices[ScrollMenu.selected];
            break;
        }
        return slots;
    }
}
