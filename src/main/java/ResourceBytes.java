public final class ResourceBytes {

    public static byte[] loadBytes(int id) {
        byte[] bs;
        // Composite entry: resolve the first part recursively and append the second part if present
        if ((id & 0x1f000000) == 0x6000000 && (id & 0xff0000) == 0) {
            int index = id & 0x7fff;
            int baseId = ResourceLoader.entries[index];
            int suffixId = ResourceLoader.entries[index + 2];
            bs = loadBytes(baseId);
            byte[] suffix = ResourceLoader.readBytes(suffixId);
            if (suffix == null)
                return bs;
            return ByteArrays.concat(bs, suffix);
        }
        bs = ResourceLoader.readBytes(id);
        return bs;
    }
}
