/**
 * lays the overlay bytes of an image after its base bytes.
 */
public final class ByteOverlay {

	public static byte[] overlay(byte[] base, byte[] overlay) {
		if (overlay == null) {
			return base;
		}
		byte[] merged = new byte[base.length + overlay.length];
		System.arraycopy(base, 0, merged, 0, base.length);
		System.arraycopy(overlay, 0, merged, base.length, overlay.length);
		return merged;
	}
}
