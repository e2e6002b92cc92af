/*
 * Loads resource bytes and strings by integer id, from plain resource files or from entries packed
 * in bundle files, caching results in a shared Hashtable. Bits 24-28 of an id act as a type:
 * 0x06000000 ids go through indexTable first, and bit 29 marks a bundle entry with the bundle
 * number in bits 16-23 and the entry in the low 15 bits. openStream passes extra results to
 * getBytes through pendingLength and pendingBytes, so getBytes reads them straight after the call.
 * readIndexTable must run before indirect ids or bundle 255 are used.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class ResourceCache {
    /**
     * When set, each fetch drops its id from the cache, so data is handed out but not kept.
     */
    public static boolean releaseAfterUse;
    public static boolean loadPaused;
    private static byte[] copyBuffer;
    /**
     * Maps Integer ids to byte arrays, or to decoded Strings once getString has run.
     */
    public static Hashtable cache = new Hashtable();

    /**
     * Parallel arrays read by readIndexTable; the low 15 bits of a location give the bundle used
     * for bundle number 255.
     */
    public static String[] names;
    public static String[] values;
    public static int[] entryLocations;

    public static int[] indexTable;
    /**
     * Selected entry in names, or -1 for "multi".
     */
    public static int currentIndex;
    /**
     * Bundle whose header fills entryIds and entryOffsets and whose stream is dataStream.
     */
    private static int currentBundle;
    private static DataInputStream dataStream;
    private static int[] entryIds;
    private static int[] entryOffsets;
    /**
     * Byte position reached in dataStream from the bundle file's start; reads only move forward.
     */
    private static int bundleOffset;
    /**
     * Cached array length, or -1 when getBytes must read the stream to its end.
     */
    private static int pendingLength;
    private static byte[] pendingBytes;

    private static int loadIndex;

    public ResourceCache() {}

    static {
        copyBuffer = new byte[128];
    }

    /**
     * Reads an int count and that many ints into indexTable, then an unsigned-byte count of name,
     * value and location triples; an IOException keeps what was read.
     */
    public static void readIndexTable() {
        try {
            DataInputStream stream;
            indexTable = new int[(stream = openStream(537526545)).readInt()];

            for(int i = 0; i < indexTable.length; ++i) {
                indexTable[i] = stream.readInt();
            }

            int count;
            names = new String[count = stream.readUnsignedByte()];
            values = new String[count];
            entryLocations = new int[count];

            for(int i = 0; i < count; ++i) {
                names[i] = stream.readUTF();
                values[i] = stream.readUTF();
                entryLocations[i] = stream.readInt();
            }

            stream.close();
        } catch (IOException e) {
        }

    }

    /**
     * Unknown names fall back to index 0. The cache is cleared because ids with bundle number 255
     * resolve through the selected entry.
     */
    public static void selectBundle(String name) {
        currentIndex = 0;
        if (!"multi".equals(name)) {
            for(int i = 0; i < names.length; ++i) {
                if (names[i].equals(name)) {
                    currentIndex = i;
                    break;
                }
            }
        } else {
            currentIndex = -1;
        }

        cache.clear();
    }

    /**
     * Uses cached bytes when present; otherwise takes them from pendingBytes, from pendingLength
     * bytes, or by copying the stream in 128-byte chunks, and caches non-null results.
     */
    public static byte[] getBytes(int id) {
        byte[] data = null;
        if ((id & 520093696) == 100663296) {
            id = indexTable[id & 32767];
        }

        Integer key;
        Object cached;
        if ((cached = cache.get(key = new Integer(id))) instanceof byte[]) {
            data = (byte[])cached;
        }

        DataInputStream stream;
        if (data == null && (stream = openStream(id)) != null) {
            int read;
            try {
                if (pendingBytes != null) {
                    data = pendingBytes;
                    stream.close();
                } else {
                    if (pendingLength >= 0) {
                        data = StreamUtil.readBytes(stream, pendingLength);
                    } else {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        while((read = stream.read(copyBuffer)) != -1) {
                            out.write(copyBuffer, 0, read);
                        }

                        data = out.toByteArray();
                        out.close();
                        stream.close();
                    }
                }

                if (data != null) {
                    cache.put(key, data);
                }
            } catch (IOException e) {
            }
        }

        // Removed even on a cache hit, so with releaseAfterUse set a cached entry serves once.
        if (releaseAfterUse) {
            cache.remove(key);
        }

        return data;
    }

    public static DataInputStream openStream(int id) {
        DataInputStream stream = null;
        // ids of this type are indirections through the index table
        if ((id & 520093696) == 100663296) {
            id = indexTable[id & 32767];
        }

        // Reset first so a plain-file stream leaves getBytes reading to the end.
        pendingLength = -1;
        pendingBytes = null;

        try {
            Integer key = new Integer(id);
            byte[] cached = null;
            Object value;
            // Ids of type 1 (0x01000000) skip the cache lookup and are always opened fresh. A cached
            // String is opened fresh too.
            if ((id & 520093696) != 16777216 && (value = cache.get(key)) instanceof byte[]) {
                cached = (byte[])value;
            }

            if (releaseAfterUse) {
                cache.remove(key);
            }

            int index;
            if (cached != null) {
                pendingLength = cached.length;
                stream = new DataInputStream(new ByteArrayInputStream(cached));
            } else if ((id & 536870912) != 0) {
                // entry packed inside a bundle file
                int bundle = id >>> 16 & 255;
                int entry = id & 32767;
                // Bundle number 255 means the bundle selected by selectBundle.
                if (bundle == 255) {
                    bundle = entryLocations[currentIndex] & 32767;
                }

                if (bundle != currentBundle) {
                    openBundle(bundle);
                }

                for(index = 0; index < entryIds.length && (entryIds[index] & 32767) != entry; ++index) {
                }

                int offset = entryOffsets[index];
                // An entry ends where the next begins; the extra final offset bounds the last
                // entry.
                int length = entryOffsets[index + 1] - offset;
                // An entry behind the current position reopens the bundle from its header.
                if (offset < bundleOffset) {
                    openBundle(bundle);
                }

                int skipped;
                if ((skipped = offset - bundleOffset) > 0) {
                    dataStream.skip((long)skipped);
                }

                // A zero-length entry yields the single byte 0, which getString reads as an empty
                // string.
                if (length == 0) {
                    pendingBytes = new byte[1];
                } else {
                    pendingBytes = StreamUtil.readBytes(dataStream, length);
                }

                stream = new DataInputStream(new ByteArrayInputStream(pendingBytes));
                bundleOffset += skipped + length;
            } else {
                // plain resource named by the hex id
                String path = "/" + Integer.toHexString(id & 32767);
                InputStream resource;
                // The lookup goes through String's class with an absolute path.
                if ((resource = path.getClass().getResourceAsStream(path)) == null) {
                    return null;
                }

                stream = new DataInputStream(resource);
            }
        } catch (IOException e) {
        }

        return stream;
    }

    public static void closeStream(DataInputStream stream) throws IOException {
        stream.close();
    }

    /**
     * Opens the bundle through openStream and parses its header, leaving dataStream at the first
     * data byte. Flag bit 15 means consecutive ids from a stored first id; bit 14 means 32-bit
     * offsets instead of 16-bit.
     */
    private static void openBundle(int bundle) {
        try {
            if (dataStream != null) {
                dataStream.close();
            }

            currentBundle = bundle & 32767;
            int flags = (dataStream = openStream(currentBundle)).readUnsignedShort();
            boolean sequentialIds = (flags & 32768) != 0;
            boolean wideOffsets = (flags & 16384) != 0;
            int count = dataStream.readUnsignedShort();
            entryIds = new int[count];
            entryOffsets = new int[count + 1];
            // Header size: flags, count, the 4-byte end offset and 16-bit offsets; three entries
            // with explicit ids give 8 + 6 + 6 = 20.
            bundleOffset = 8 + (count << 1);
            if (wideOffsets) {
                bundleOffset += count << 1;
            }

            int firstId = 0;
            if (sequentialIds) {
                firstId = dataStream.readUnsignedShort();
                bundleOffset += 2;
            }

            for(int i = 0; i < count; ++i) {
                if (sequentialIds) {
                    entryIds[i] = firstId + i;
                } else {
                    entryIds[i] = dataStream.readUnsignedShort();
                    bundleOffset += 2;
                }

                // Stored ids carry the bundle number and bit 29 so they match full bundle-entry
                // ids.
                entryIds[i] |= currentBundle << 16 | 536870912;
                entryOffsets[i] = wideOffsets ? dataStream.readInt() : dataStream.readUnsignedShort();
            }

            entryOffsets[count] = dataStream.readInt();
        } catch (IOException e) {
        }

    }

    /**
     * Ids 0 and 32767 give null. Bytes decode as UTF-8 and the String replaces the cached bytes
     * unless releaseAfterUse is set; any exception returns null.
     */
    public static String getString(int id) {
        if (id != 0 && id != 32767) {
            try {
                Integer key = new Integer(id);
                Object cached;
                if ((cached = cache.get(key)) instanceof String) {
                    return (String)cached;
                } else {
                    byte[] data;
                    if ((data = (byte[])cached) == null) {
                        data = getBytes(id);
                    }

                    String text;
                    if (data.length == 1 && data[0] == 0) {
                        text = "";
                    } else {
                        text = new String(data, "UTF-8");
                    }

                    if (releaseAfterUse) {
                        cache.remove(key);
                    } else {
                        cache.put(key, text);
                    }

                    return text;
                }
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Type 0x05000000 holds a stored int array and type 0x08000000 lists a bundle's entry ids;
     * other ids, or a failed read, give a one-element array of the id.
     */
    public static int[] getIntArray(int id) {
        if ((id & 520093696) == 83886080) {
            try {
                DataInputStream stream;
                int[] result = StreamUtil.readIntArray(stream = openStream(id));
                stream.close();
                return result;
            } catch (Exception e) {
            }
        }

        if ((id & 520093696) == 134217728) {
            openBundle(id);
            return entryIds;
        }

        return new int[]{id};
    }

    /**
     * Polls every 100 ms while loadPaused is set and yields every fifth item.
     */
    public static byte[][] getBytesBatch(int[] ids) {
        byte[][] result = new byte[ids.length][];

        for(loadIndex = 0; loadIndex < ids.length; ++loadIndex) {
            while(loadPaused) {
                ThreadUtil.sleep(100L);
            }

            result[loadIndex] = getBytes(ids[loadIndex]);
            if (loadIndex % 5 == 0) {
                Thread.yield();
            }
        }

        return result;
    }

    public static void removeCached(int id) {
        cache.remove(new Integer(id));
    }
}
