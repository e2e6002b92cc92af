import javax.microedition.lcdui.Graphics;

public final class CommandDispatcher
{
    private static int[] sizeOffsets =
    {
        4, 0
    };
    
    /**
     * Command 0 builds a new six-slot context from args and returns it; the other commands work
     * on the symbolTable passed in and return it unchanged.
     */
    public static Object[] dispatchCall(int symbolTableRef, int command, Object[] args, Object[] symbolTable)
    {
        switch (command)
        {
            case 0:
            {
                Object[] cxt = new Object[2 + sizeOffsets[0]];
                System.arraycopy(args, 0, cxt, 0, 2);
                // Slot 5 holds args[2]; slots 3 and 4 take the resolved strings and labels.
                cxt[5] = args[2];
                int[] params = (int[])cxt[1];
                String[] strings;
                String[] labels;
                // Strings are resolved only when params[2] is negative; otherwise the list is
                // shown with nulls.
                if (params[2] < 0)
                {
                    strings = (String[])ScreenFlow.resolveStrings(0, 0, cxt);
                    labels = (String[])ScreenFlow.resolveStrings(0, 1, cxt);
                }
                else
                {
                    strings = null;
                    labels = null;
                }
                cxt[3] = strings;
                cxt[4] = labels;
                MessageBox.showList(strings, params[1], labels == null ? null : labels[0], labels == null ? null : labels[1]);
                // find the list entry matching the requested menu index
                int i;
                // When no entry matches, i ends at menuIndices.length and that index is passed to
                // moveSelection.
                for (i = 0; i < MessageBox.menuIndices.length && params[3] != MessageBox.menuIndices[i]; i++)
                {
                }
                MessageBox.moveSelection(i);
                symbolTable = cxt;
            break;
            }
            case 1:
            {
                symbolTable[2] = args[0];
                int[] bounds = (int[])symbolTable[2];
                MessageBox.setBounds(bounds[0], bounds[1], bounds[2], bounds[3], bounds[4]);
            break;
            }
            case 2:
                MessageBox.paintPanel((Graphics)args[0]);
            break;
            case 3:
                ((int[])symbolTable[1])[3] = MessageBox.menuIndices[MessageBox.selectedIndex];
            break;
            default:
            break;
        }
        return symbolTable;
    }
}
