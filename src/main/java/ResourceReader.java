/*
 * Loads game resources by integer id, either as standalone jar files named by a hex id or as
 * entries packed into chunk files, and caches the results by id in a shared hashtable. The top
 * bits of an id select its kind: 0x6000000 redirects through indexTable, and 0x20000000 marks a
 * chunk entry. openStream leaves recordLength and pendingBytes as side results that loadData reads
 * right after. Chunk reads advance streamPos through one open chunkStream, and every call shares
 * these statics. loadIndex must run before redirected ids or locale lookups can work.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class ResourceReader
{
    private static int recordLength;
    public static boolean noCache;
    private static int batchIndex;
    public static boolean loadPaused;
    private static int currentChunk;
    private static int streamPos;
    private static int[] chunkIds;
    private static int[] chunkOffsets;
    private static DataInputStream chunkStream;
    private static byte[] pendingBytes;
    private static byte[] copyBuffer = new byte[128];
    public static Hashtable cache = new Hashtable();
    private static String[] names;
    public static String[] values;
    private static int[] entryChunks;
    public static int[] indexTable;
    private static int localeIndex;

    public static void loadIndex()
    {
        try
        {
            DataInputStream stream;
            // Index layout: an int count and that many ints for indexTable, then an unsigned byte
            // locale count, then for each locale a UTF name, a UTF value and an int chunk. A read
            // error keeps whatever was filled so far.
            indexTable = new int[(stream = openStream(0x20050114)).readInt()];
            for(int i = 0; i < indexTable.length; i++)
                indexTable[i] = stream.readInt();
            int count;
            names = new String[count = stream.readUnsignedByte()];
            values = new String[count];
            entryChunks = new int[count];
            for(int i = 0; i < count; i++)
            {
                names[i] = stream.readUTF();
                values[i] = stream.readUTF();
                entryChunks[i] = stream.readInt();
            }
            stream.close();
        }
        catch(IOException e) { }
    }

    public static void selectLocale(String s)
    {
        // An unknown name falls back to locale 0, and "multi" sets -1.
        localeIndex = 0;
        if(!"multi".equals(s))
        {
            for(int i = 0; i < names.length; i++)
                if(names[i].equals(s))
                {
                    localeIndex = i;
                    break;
                }
        } else
            localeIndex = -1;
        // Chunk-255 entries depend on localeIndex, but the cache keys only by id, so everything is
        // dropped to force a reload.
        cache.clear();
    }

    public static byte[] loadData(int id)
    {
        // Redirected ids are resolved first, so the cache key is the real id; for example,
        // 0x6000003 becomes indexTable[3].
        if((id & 0x1f000000) == 0x6000000)
            id = indexTable[id & 0x7fff];
        byte[] bs = null;
        Integer key = new Integer(id);
        Object cached;
        // Only a cached byte array counts as a hit; a String cached by readString under the same
        // key causes a reload.
        if((cached = cache.get(key)) instanceof byte[])
            bs = (byte[])cached;
        DataInputStream stream;
        if(bs == null && (stream = openStream(id)) != null)
            try
            {
                // Chunk entries arrive already read into pendingBytes. recordLength >= 0 marks a
                // byte array served from the cache inside openStream. Otherwise the plain resource
                // stream is copied 128 bytes at a time.
                if(pendingBytes != null)
                {
                    bs = pendingBytes;
                    stream.close();
                }
                else
                if(recordLength >= 0)
                    bs = IntArrayReader.readBytes(stream, recordLength);
                else
                {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int read;
                    while((read = stream.read(copyBuffer)) != -1)
                        out.write(copyBuffer, 0, read);
                    bs = out.toByteArray();
                    out.close();
                    stream.close();
                }
                if(bs != null)
                    cache.put(key, bs);
            }
            catch(IOException ioexception) { }
        // With noCache, the bytes are returned but not kept, and any earlier cached copy is
        // dropped too.
        if(noCache)
            cache.remove(key);
        return bs;
    }

    public static DataInputStream openStream(int id)
    {
        if((id & 0x1f000000) == 0x6000000)
            id = indexTable[id & 0x7fff];
        // Reset on every call, so they describe only the stream this call returns.
        recordLength = -1;
        pendingBytes = null;
        try
        {
            Integer key = new Integer(id);
            byte[] bs = null;
            Object cached;
            // Kind 0x1000000 always reads fresh and skips the cache; a cached String is read afresh.
            if((id & 0x1f000000) != 0x1000000 && (cached = cache.get(key)) instanceof byte[])
                bs = (byte[])cached;
            if(noCache)
                cache.remove(key);
            if(bs != null)
            {
                recordLength = bs.length;
                return new DataInputStream(new ByteArrayInputStream(bs));
            }
            // Entry stored inside a chunk file: find its offset in the chunk index and read it
            if((id & 0x20000000) != 0)
            {
                // For example, id 0x20030007 gives chunk 3 and entry 7. Chunk 255 means the chunk
                // listed for the current locale.
                int chunk = id >>> 16 & 0xff;
                int entry = id & 0x7fff;
                if(chunk == 255)
                    chunk = entryChunks[localeIndex] & 0x7fff;
                if(chunk != currentChunk)
                    loadChunk(chunk);
                int j;
                // A linear search on the low 15 bits of each entry id. chunkOffsets holds count +
                // 1 values, so offset j + 1 ends entry j.
                for(j = 0; j < chunkIds.length && (chunkIds[j] & 0x7fff) != entry; j++);
                int offset = chunkOffsets[j];
                int length = chunkOffsets[j + 1] - offset;
                // The chunk stream is read forward only. An entry lying before the current
                // position reopens the chunk, which resets streamPos to the header end, and then
                // skips forward to the entry.
                if(offset < streamPos)
                    loadChunk(chunk);
                int skip;
                if((skip = offset - streamPos) > 0)
                    chunkStream.skip(skip);
                // A zero-length entry becomes a single zero byte, which readString turns into the
                // empty string.
                if(length == 0)
                    pendingBytes = new byte[1];
                else
                    pendingBytes = IntArrayReader.readBytes(chunkStream, length);
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(pendingBytes));
                // streamPos counts the bytes consumed from chunkStream, so the next entry in the
                // same chunk can skip forward from here.
                streamPos += skip + length;
                return stream;
            }
            String path;
            InputStream resourceAsStream;
            // Standalone files are named "/" plus the low 15 bits in lowercase hex; for example,
            // id 0x1a5 opens "/1a5".
            if((resourceAsStream = (path = (new StringBuffer()).append("/").append(Integer.toHexString(id & 0x7fff)).toString()).getClass().getResourceAsStream(path)) == null)
                return null;
            return new DataInputStream(resourceAsStream);
        }
        catch(IOException ioexception)
        {
            // A read error returns null, the same as a missing resource.
            return null;
        }
    }

    public static void closeStream(DataInputStream stream)
        throws IOException
    {
        stream.close();
    }

    private static void loadChunk(int chunk)
    {
        try
        {
            if(chunkStream != null)
                chunkStream.close();
            int header;
            // The first unsigned short holds flags: 0x8000 means ids run consecutively from one
            // start id, and 0x4000 means offsets are ints rather than shorts. The entry count
            // follows.
            int sequential = ((header = (chunkStream = openStream(currentChunk = chunk & 0x7fff)).readUnsignedShort()) & 0x8000) == 0 ? 0 : 1;
            int wide = (header & 0x4000) == 0 ? 0 : 1;
            int count;
            chunkIds = new int[count = chunkStream.readUnsignedShort()];
            chunkOffsets = new int[count + 1];
            // Counts the header bytes: 2 for flags, 2 for the count, 2 per short offset and 4 for
            // the final int offset. For example, 10 entries with short offsets make 28, and
            // reading 10 listed ids adds 20 more, ending at 48.
            streamPos = 4 + (count << 1) + 4;
            if(wide != 0)
                streamPos += count << 1;
            int firstId = 0;
            if(sequential != 0)
            {
                firstId = chunkStream.readUnsignedShort();
                streamPos += 2;
            }
            for(int j = 0; j < count; j++)
            {
                if(sequential != 0)
                    chunkIds[j] = firstId + j;
                else
                {
                    chunkIds[j] = chunkStream.readUnsignedShort();
                    streamPos += 2;
                }
                // Stored ids carry the chunk number and the chunk bit, but openStream compares
                // only their low 15 bits.
                chunkIds[j] |= (currentChunk << 16) | 0x20000000;
                chunkOffsets[j] = wide != 0 ? chunkStream.readInt() : chunkStream.readUnsignedShort();
            }
            // The trailing int closes the last entry, so every entry j spans chunkOffsets[j] to
            // chunkOffsets[j + 1].
            chunkOffsets[count] = chunkStream.readInt();
        }
        catch(IOException ioexception) { }
    }

    public static String readString(int id)
    {
        // Ids 0 and 0x7fff return null without any lookup.
        if(id != 0 && id != 0x7fff)
            try
            {
                Integer key = new Integer(id);
                Object cached;
                if((cached = cache.get(key)) instanceof String)
                    return (String)cached;
                byte[] bs;
                // A cached byte array is decoded directly; otherwise loadData fetches it. Any
                // exception, such as null data or a cached value of another type, makes the method
                // return null.
                if((bs = (byte[])cached) == null)
                    bs = loadData(id);
                String s;
                // A single zero byte is the stored form of the empty string.
                if(bs.length == 1 && bs[0] == 0)
                    s = "";
                else
                    s = new String(bs, "UTF-8");
                // The decoded String replaces the cached bytes under the same key, so a later
                // loadData for this id reads from the source again.
                if(noCache)
                    cache.remove(key);
                else
                    cache.put(key, s);
                return s;
            }
            catch(Exception e)
            {
                return null;
            }
        return null;
    }

    public static int[] readIntArray(int id)
    {
        // Kind 0x5000000 reads a short-count int list. Kind 0x8000000 loads that chunk and returns
        // its full entry ids. Any other id, or a failed read of kind 0x5000000, returns the id
        // itself in a one-element array.
        if((id & 0x1f000000) == 0x5000000)
            try
            {
                DataInputStream stream;
                int[] ints = IntArrayReader.readIntArray(stream = openStream(id));
                stream.close();
                return ints;
            }
            catch(Exception e) { }
        if((id & 0x1f000000) == 0x8000000)
        {
            loadChunk(id);
            return chunkIds;
        } else
        {
            return new int[] {
                id
            };
        }
    }

    public static byte[][] loadBatch(int ids[])
    {
        byte[][] result = new byte[ids.length][];
        for(batchIndex = 0; batchIndex < ids.length; batchIndex++)
        {
            // Before each item, polls loadPaused with ArraySearch.sleep(100L) between checks.
            // After items 0, 5, 10 and so on, it yields to other threads.
            for(; loadPaused; ArraySearch.sleep(100L));
            result[batchIndex] = loadData(ids[batchIndex]);
            if(batchIndex % 5 == 0)
                Thread.yield();
        }

        return result;
    }

    public static void evict(int id)
    {
        // Redirected ids are not resolved here, so the caller must pass the real id that loadData
        // cached under.
        cache.remove(new Integer(id));
    }
}
