public final class ResourceBytes {

    public static byte[] loadBytes(int i) {
        byte[] bs;
        // Composite entry: resolve the first part recursively and append the second part if present
        if ((i & 0x1f000000) == 0x6000000 && (i & 0xff0000) == 0) {
            int j = i & 0x7fff;
            int k = ResourceLoader.entries[j];
            int l = ResourceLoader.entries[j + 2];
            bs = loadBytes(k);
            byte[] suffix = ResourceLoader.readBytes(l);
            if (suffix == null)
                return bs;
            return ByteArrays.concat(bs, suffix);
        }
        bs = ResourceLoader.readBytes(i);
        return bs;
    }
}
