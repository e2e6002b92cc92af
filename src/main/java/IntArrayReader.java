/*
 * Reads fixed-length byte blocks and short-prefixed int arrays from data streams, and loads
 * "key:value" lines from a resource into a hashtable.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class IntArrayReader
{
    public static byte[] readBytes(DataInputStream stream, int length)
        throws IOException
    {
        byte[] bs = new byte[length];
        stream.readFully(bs);
        return bs;
    }

    public static int[] readIntArray(DataInputStream stream)
        throws IOException
    {
        short count;
        // The count is a signed 16-bit value read first, followed by that many 4-byte ints; a
        // count of 0 returns an empty array.
        int[] ints = new int[count = stream.readShort()];
        for(int i = 0; i < count; i++)
            ints[i] = stream.readInt();
        return ints;
    }

    public static void loadProperties(Hashtable hashtable, String path)
    {
        InputStream resource;
        // A missing resource leaves the table unchanged.
        if((resource = hashtable.getClass().getResourceAsStream(path)) == null)
            return;
        InputStreamReader reader = new InputStreamReader(resource);
        StringBuffer buffer = new StringBuffer();
        while(true)
            try
            {
                int read;
                while((read = reader.read()) != -1)
                    if(read == 10)
                    {
                        String line;
                        // Code 58 is ':'. The key is the text before the first ':' and the value
                        // is everything after it, so "a:b:c" stores key "a" with value "b:c".
                        int separator = (line = buffer.toString().trim()).indexOf(58);
                        hashtable.put(line.substring(0, separator), line.substring(separator + 1));
                        buffer.setLength(0);
                    } else
                    {
                        buffer.append((char)read);
                    }
                reader.close();
                break;
            }
            catch(IOException e)
            {
                // A read error stops loading; entries stored before it stay in the table.
                break;
            }
    }
}
