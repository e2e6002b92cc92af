/**
 * Loads a resource's bytes, merging an overlay for index-table ids (type 0x06000000) whose bits
 * 16-23 are zero: the base entry is loaded recursively, the entry two slots later is the overlay,
 * and TextRenderer.combine joins them unless the overlay is missing. Other ids go straight to
 * ResourceCache.getBytes.
 */
public final class ComposedResources {
    public static byte[] loadCombined(int id) {
        if ((id & 520093696) == 100663296) {
            int index = id & 32767;
            if ((id & 16711680) == 0) {
                // index table entry pairs a base resource with an overlay two slots further
                int baseId = ResourceCache.indexTable[index];
                int overlayId = ResourceCache.indexTable[index + 2];
                byte[] base = loadCombined(baseId);
                byte[] overlay = ResourceCache.getBytes(overlayId);
                if (overlay == null) {
                    return base;
                }

                return TextRenderer.combine(base, overlay);
            }
        }

        return ResourceCache.getBytes(id);
    }
}
