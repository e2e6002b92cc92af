/**
 * layer the piece of the images.
 */
public final class ImageDecoder {

	/**
	 * get the image bytes by the image id.
	 * 
	 * @param id
	 *            the image id
	 * @return the image bytes
	 */
	public static byte[] loadBytes(int id) {
		// [ImageId]
		if ((id & 0x1F000000) == 0x06000000) {
			// [ImageId] idx in the low 15 bits, type in bits 16..23
			int type = (id & 0xFF0000) >> 16;
			if (type == 0) {
				// Base+Mask
				int idx = id & 0x7FFF;
				// The base id sits at idx and the overlay id two entries later; the base is
				// resolved recursively and the overlay applies only when its bytes exist.
				int baseId = ResourceReader.indexTable[idx];
				int maskId = ResourceReader.indexTable[idx + 2];
				byte[] baseBytes = loadBytes(baseId);
				// overlay data, if any
				byte[] maskedBytes = ResourceReader.loadData(maskId);

				return maskedBytes != null ? ByteOverlay.overlay(baseBytes,
						maskedBytes) : baseBytes;
			}
		}

		// fromResource
		// [ImageId]
		return ResourceReader.loadData(id);
	}

	
	/**
	 * get the RGB pixels from the image, in 32x32 blocks along the top row
	 * 
	 * @param glyph
	 *            the glyph whose image is read
	 * @param beginX
	 *            not used
	 * @param beginY
	 *            not used
	 * @return the RGB pixels of the image
	 */
	public static int[][] getPixelRows(Glyph glyph, int beginX, int beginY) {
		// Only complete 32-pixel blocks of the top 32 rows are read; a width of 100 gives 3 blocks
		// of 1024 pixels and drops the last 4 columns.
		int pixels[][] = new int[glyph.image.getWidth() / 32][32 * 32];
		for (int i = 0; i < pixels.length; i++) {
			glyph.image.getRGB(pixels[i], 0, 32, i << 5, 0, 32, 32);
		}
		return pixels;
	}
}
