import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class StreamUtil {
    public static byte[] readBytes(DataInputStream stream, int length) throws IOException {
        byte[] data = new byte[length];
        stream.readFully(data);
        return data;
    }

    public static int[] readIntArray(DataInputStream stream) throws IOException {
        int count = stream.readShort();
        int[] result = new int[count];

        for(int i = 0; i < count; ++i) {
            result[i] = stream.readInt();
        }

        return result;
    }

    /**
     * Reads "key:value" lines into the table. Only lines ending in '\n' are stored, so a final
     * line without a newline is dropped. Each line is trimmed before the first ':' splits it. An
     * IOException ends the read and keeps the lines stored so far.
     */
    public static void loadProperties(Hashtable table, String path) {
        InputStream resource;
        if ((resource = table.getClass().getResourceAsStream(path)) == null) {
            return;
        }

        InputStreamReader reader = new InputStreamReader(resource);
        StringBuffer buffer = new StringBuffer();

        while(true) {
            try {
                int read;
                while((read = reader.read()) != -1) {
                    if (read == '\n') {
                        String line = buffer.toString().trim();
                        int separator = line.indexOf(':');
                        if (separator >= 0) {
                            table.put(line.substring(0, separator), line.substring(separator + 1));
                        }
                        buffer.setLength(0);
                    } else {
                        buffer.append((char)read);
                    }
                }

                reader.close();
                return;
            } catch (IOException e) {
                return;
            }
        }
    }
}
