import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * animated sprite; implement the animation logic through
 * the sequence frame, save and restore the sprite image data.
 */
public final class AnimatedSprite {

	private static Hashtable spriteCache = new Hashtable(); // cache this sprite,
															// prevent load
															// multi
	private static Hashtable frameCache = new Hashtable(); // cache the tile of
															// sprite, prevent
															// load multi
	private static Hashtable spritesByFrame = new Hashtable(); // 按frameId存sprite集合
	private String key; // cache key, the image resource id of the sprite
	private int[] frameIds; // id array of the frame image
	private Glyph[] frames; // the tile of the sprite
	private byte[] frameFlags; // the flag of the tile
	private short[] frameIndices; // the array of the tile index
	private short[][] partFrameRefs;
	private short[][] partXs;
	private short[][] partYs;
	private byte[][] sequences; // the animation sequence of the sprite
	private short[][] sequenceDelays; // the delay of each frame in the
										// sequence
	private int sequenceIndex = 0;
	private byte[] currentSequence; // the animation sequence being played
	private int frameIndex; // current frame of the sprite in the sequence
	private int refPixelX; // the offset of the sprite image
	private int refPixelY; // the offset of the sprite image
	private int repeatCount = 1; // the times of sequence play
	private boolean visible = true; // the sprite is visible
	private int tickAccumulator; // tick accumulator for skip frames
	private static int[] loadedFrameImageIds = null; // image ids used for the frames of the last loaded sprite

	private short[][] partBounds;
	private short[] bounds;
	private short[] hitBox;

	// old shared-frame ids and the ids they are mapped to
	private static int[] sourceIds = { 1118804023, 1118804024, 1118804025,
			1118804026, 1118804027, 1118804028, 1118804029, 1118804030 };
	private static int[] targetIds = { 570491488, 570491330, 570491236,
			570491559, 570491439, 570491365, 570491520, 570491409 };

	private short[] pointXs;

	private short[] pointYs;

	/**
	 * Creates a new AnimatedSprite object
	 * 
	 * @param spriteId
	 *            id of the sprite data to load
	 * @param imageId
	 *            the image resource id of the sprite, also the cache key
	 * @param keepOpen
	 *            not used
	 * @param tablesId
	 *            the resource id whose tables are unloaded after loading
	 * @param frameImageIds
	 *            image ids used in place of the stored frame ids
	 */
	private AnimatedSprite(int spriteId, int imageId, boolean keepOpen,
			int tablesId, int[] frameImageIds) {
		// The cache key is the image resource id only, so a second sprite with the same imageId
		// reuses the cached data even if spriteId differs.
		key = imageId + "";
		AnimatedSprite obj = (AnimatedSprite) spriteCache.get(key);
		if (obj != null) { // 之前已预读过
			AnimatedSprite from = obj;
			AnimatedSprite to = this;
			to.frames = from.frames;
			to.partFrameRefs = from.partFrameRefs;
			to.partXs = from.partXs;
			to.partYs = from.partYs;
			to.sequences = from.sequences;
			to.sequenceDelays = from.sequenceDelays;
			to.currentSequence = from.currentSequence;
			to.sequenceIndex = from.sequenceIndex;
			to.partBounds = from.partBounds;
			to.bounds = from.bounds;
			to.hitBox = from.hitBox;
		    to.frameIndex = from.frameIndex;
			to.refPixelX = from.refPixelX;
			to.refPixelY = from.refPixelY;
			to.repeatCount = from.repeatCount;
			to.visible = from.visible;
			to.pointXs = from.pointXs;
            to.pointYs = from.pointYs;
			// Only frameIndices and frameFlags are copied per instance; frames, parts, sequences
			// and bounds stay shared with the cached sprite.
			to.frameIndices = new short[from.frameIndices.length];
			System.arraycopy(from.frameIndices, 0, to.frameIndices, 0,
					to.frameIndices.length);
			to.frameFlags = new byte[from.frameFlags.length];
			System.arraycopy(from.frameFlags, 0, to.frameFlags, 0,
					to.frameFlags.length);

		} else { // 未预读过
			// Only a sprite that actually loaded is put in the cache; copies made from it are not.
			loadFrames(spriteId, imageId, this, tablesId, frameImageIds);
			spriteCache.put(key, this);
		}
	}

	public AnimatedSprite(int spriteId, int imageId, int tablesId,
			int[] frameImageIds) {
		this(spriteId, imageId, false, tablesId, frameImageIds);
	}

	/**
	 * load the image of the sprite
	 * 
	 * @param spriteId
	 *            the id of the sprite data to load
	 * @param imageId
	 *            the image resource id of the sprite
	 * @param sprite
	 *            the sprite to fill
	 * @param tablesId
	 *            the resource id whose tables are unloaded after loading
	 * @param frameImageIds
	 *            image ids used in place of the stored frame ids
	 * @return the ordered tile array
	 */
	private static Glyph[] loadFrames(int spriteId, int imageId,
			AnimatedSprite sprite, int tablesId, int[] frameImageIds) {
		try {
			DataInputStream dis;
			if ((dis = ResourceReader.openStream(spriteId)) != null) {
				int version = dis.read();
				boolean flag2bytes = dis.readBoolean();
				int numFrames = dis.readShort();

				// =============== section of frame animation数据读入
				Glyph[] frames = new Glyph[numFrames];
				// This static array is replaced on every load; later layering reads image ids from
				// it by original frame index.
				loadedFrameImageIds = new int[numFrames];
				if (version == 1) { // version 1: tiles cut from one image
					if (numFrames > 0) {
						Glyph glyph;
						glyph = new Glyph(ImageDecoder.loadBytes(imageId));
						// 先读入共享地块
						short sharedCount;
						Glyph[] shares = null;  // 共享子数据
						// The shared count is one unsigned byte; when it is zero, no share-index
						// byte is read per frame.
						if ((sharedCount = (short) dis.read()) > 0) {
							shares = new Glyph[sharedCount];
							if (sprite != null)
								sprite.frameIds = new int[sharedCount]; // 加入共享帧id
							for (int i = 0; i < sharedCount; i++) {
								int id = dis.readInt();
								// map an old id to its current id
								int resourceId = id;
								// An id not in sourceIds is passed to loadFrame as read.
								for (int j = 0; j < sourceIds.length; ++j) {
									if (id == sourceIds[j]) {
										resourceId = targetIds[j];
										break;
									}
								}
								if (sprite != null) {
									sprite.frameIds[i] = resourceId; // 加入共享帧id
								}
								
								shares[i] = loadFrame(resourceId, sprite, -1); // 读入共享帧数据
							}
						}
						// 再读入子数据
						for (int i = 0; i < numFrames; i++) {
							byte shareIndex = -1;
							int x, y, width, height;
							if (sharedCount > 0) {
								shareIndex = dis.readByte(); // 读入是否是共享数据
							}
							if (shareIndex == -1) {
								// Rectangles are single unsigned bytes when both image sides are
								// under 255, otherwise shorts.
								if ((short) glyph.image.getWidth() < 0xff
										&& (short) glyph.image.getHeight() < 0xff) {
									x = dis.read();
									y = dis.read();
									width = dis.read();
									height = dis.read();
								} else {
									x = dis.readShort();
									y = dis.readShort();
									width = dis.readShort();
									height = dis.readShort();
								}
								frames[i] = new Glyph(glyph, x, y, width, height);
								loadedFrameImageIds[i] = imageId;
							} else {
								// A share index read from the stream selects a preloaded shared
								// tile by reference.
								frames[i] = shares[shareIndex]; // 共享帧直接引用
								loadedFrameImageIds[i] = sprite.frameIds[shareIndex];
							}
						}
					}
				} else { // other versions: one image per frame
					if (sprite != null)
						sprite.frameIds = new int[numFrames];  // resourceId数据存入精灵对象
					for (int i = 0; i < numFrames; i++) {
						int resourceId = dis.readInt(); // 帧图id
						if (sprite != null) {
							sprite.frameIds[i] = resourceId; // 加入帧图Id
						}
						// frameImageIds must hold at least numFrames entries; frameImageIds[i] is the image
						// actually decoded, while the stored id is the cache key.
						loadedFrameImageIds[i] = frameImageIds[i];
						frames[i] = loadFrame(resourceId, sprite, frameImageIds[i]); //读入帧数据
					}
					try {
						// Failures while unloading tables are ignored so the frames already loaded
						// are kept.
						TableLoader.unloadTables(tablesId);
					} catch (Exception e) {

					}
					GameConfig.runGarbageCollection();
				}

				// =============== section of sprite animation数据读入
				// parts block 读入
				int numParts = 0;
				int numSequences;
				short[][] partsFrameRefs;
				short[][] partsXs;
				short[][] partsYs;
				byte[][] seqs; // 帧序数据
				short[][] delays; // 时延数据 
				Glyph[] orderedFrames;
				int[] orderedFrameIds;
				int num_frames_ordered; // number of the ordered frames
				int orig_frameIndex, mirrorValue; // 临时变量
				int partFrameIndex; // 临时变量
				short xStart, yStart; // 临时变量
				int edge; // 临时变量

				// 读入排序属性
				numFrames = dis.readShort();
				num_frames_ordered = 0;
				orderedFrames = new Glyph[numFrames];
				orderedFrameIds = new int[frames.length];
				// sprite is dereferenced here, so it must not be null from this point.
				short[] localFrameIndices = sprite.frameIndices = new short[numFrames];
				byte[] localFrameFlags = sprite.frameFlags = new byte[numFrames];
				for (int i = 0; i < frames.length; i++) {
					orderedFrameIds[i] = -1;
				}
				for (int i = 0; i < numFrames; i++) {
					orig_frameIndex = dis.read(); // 获取旧序号
					mirrorValue = dis.read(); // 获取转换方式
					try { // errors while building a frame are ignored
						// The first reference to an original frame creates a new ordered glyph;
						// later references layer that frame's image onto it with mirrorValue.
						// Example: originals 3, 5, 3 become ordered 0, 1, 0, and the third entry
						// layers onto glyph 0.
						if (orderedFrameIds[orig_frameIndex] == -1) { // 还未存放
																		// 复制
																		// 数据
							orderedFrames[num_frames_ordered] = new Glyph(
									frames[orig_frameIndex].image);
							orderedFrameIds[orig_frameIndex] = num_frames_ordered; // 标记新编号与原编号对应关系
							num_frames_ordered++;
						} else { // already stored: layer this frame image onto it
							orderedFrames[orderedFrameIds[orig_frameIndex]]
									.loadImage(ImageDecoder.loadBytes(loadedFrameImageIds[orig_frameIndex]),
											mirrorValue);
						}
					} catch (Exception e) {

					}
					// If building failed before the id was stored, the index recorded here is -1.
					localFrameIndices[i] = (short) orderedFrameIds[orig_frameIndex];
					localFrameFlags[i] = (byte) mirrorValue;
				} // End for loop
				if (sprite != null) {
					sprite.frames = orderedFrames;

					// part block 读入
					numParts = dis.read();
					partsFrameRefs = sprite.partFrameRefs = new short[numParts][];
					partsXs = sprite.partXs = new short[numParts][];
					partsYs = sprite.partYs = new short[numParts][];
					sprite.partBounds = new short[numParts][4];
					sprite.bounds = new short[4];
					// The bounds start at the int extremes so the first part frame or box replaces
					// them.
					int bounds_x0 = 0x7fffffff, bounds_x1 = 0x80000000, bounds_y0 = 0x7fffffff, bounds_y1 = 0x80000000;
					for (int i = 0; i < numParts; i++) {
						numFrames = dis.read();
						partsFrameRefs[i] = new short[numFrames];
						partsXs[i] = new short[numFrames];
						partsYs[i] = new short[numFrames];
						for (int j = 0; j < numFrames; j++) {
							partFrameIndex = dis.read();
							if (flag2bytes) {
								xStart = dis.readShort();
								yStart = dis.readShort();
							} else {
								xStart = dis.readByte();
								yStart = dis.readByte();
							}
							partsFrameRefs[i][j] = (short) partFrameIndex;
							partsXs[i][j] = (short) xStart;
							partsYs[i][j] = (short) yStart;

							// 外框计算
							if (xStart < bounds_x0) {
								bounds_x0 = xStart;
							}
							edge = xStart
									+ sprite.frames[sprite.frameIndices[partFrameIndex]]
											.getWidth();
							if (edge > bounds_x1) {
								bounds_x1 = edge;
							}
							if (yStart < bounds_y0) {
								bounds_y0 = yStart;
							}
							edge = yStart + sprite.frames[sprite.frameIndices[partFrameIndex]]
									.getHeight();
							if (edge > bounds_y1) {
								bounds_y1 = edge;
							}
						}
						if (dis.readBoolean()) {
							sprite.partBounds[i] = new short[4];
							if (flag2bytes) {
								sprite.partBounds[i][0] = dis.readShort(); // x_start
								sprite.partBounds[i][1] = dis.readShort(); // y_start
								sprite.partBounds[i][2] = dis.readShort(); // x_total
								sprite.partBounds[i][3] = dis.readShort(); // y_total
							} else {
								sprite.partBounds[i][0] = dis.readByte();
								sprite.partBounds[i][1] = dis.readByte();
								sprite.partBounds[i][2] = (short) dis.read();
								sprite.partBounds[i][3] = (short) dis.read();
							}
							// A 1x1 box marks an empty part box: it is zeroed and left out of the
							// sprite bounds.
							if (sprite.partBounds[i][2] == 1
									&& sprite.partBounds[i][3] == 1) {
								sprite.partBounds[i][2] = 0;
								sprite.partBounds[i][3] = 0;
							} else {
								if (sprite.partBounds[i][0] < bounds_x0) {
									bounds_x0 = sprite.partBounds[i][0];
								}
								if ((edge = (sprite.partBounds[i][0] + sprite.partBounds[i][2])) > bounds_x1) {
									bounds_x1 = edge;
								}
								if (sprite.partBounds[i][1] < bounds_y0) {
									bounds_y0 = sprite.partBounds[i][1];
								}
								if ((edge = (sprite.partBounds[i][1] + sprite.partBounds[i][3])) > bounds_y1) {
									bounds_y1 = edge;
								}
							}
						} else {
							// A part without its own box shares the sprite bounds array, which is
							// only filled after this loop.
							sprite.partBounds[i] = sprite.bounds;
						}
					} // End for loop (i)
					sprite.bounds[0] = (short) bounds_x0;
					sprite.bounds[1] = (short) bounds_y0;
					// Width and height are the span of the union; for example x0 -10 and x1 30
					// give width 40.
					sprite.bounds[2] = (short) (bounds_x1 - bounds_x0);
					sprite.bounds[3] = (short) (bounds_y1 - bounds_y0);
					// hitBox is the same array as bounds, not a copy.
					sprite.hitBox = sprite.bounds;

					// 点读入
					numFrames = dis.read();
					sprite.pointXs = new short[numFrames];
					sprite.pointYs = new short[numFrames];

					for (int i = 0; i < numFrames; i++) {
						if (flag2bytes) {
							sprite.pointXs[i] = dis.readShort(); // pt_x
							sprite.pointYs[i] = dis.readShort(); // pt_y
						} else {
							sprite.pointXs[i] = (short) dis.readByte(); // pt_x
							sprite.pointYs[i] = (short) dis.readByte(); // pt_y
						}
					}

					// sequence block 读入
					numSequences = dis.read();
					// With no sequences stored, a default one plays each part in order with a
					// delay of 100.
					if (numSequences == 0) {
						seqs = sprite.sequences = new byte[1][numParts];
						delays = sprite.sequenceDelays = new short[1][numParts];
						for (int i = 0; i < numParts; ++i) {
							seqs[0][i] = (byte) i;
							delays[0][i] = 100;
						}
					} else {
						seqs = sprite.sequences = new byte[numSequences][];
						delays = sprite.sequenceDelays = new short[numSequences][];
						for (int i = 0; i < numSequences; i++) {
							numFrames = dis.read();
							seqs[i] = new byte[numFrames];
							delays[i] = new short[numFrames];
							for (int j = 0; j < numFrames; j++) {
								int fi = dis.readByte();
								int delay = dis.readShort();
								seqs[i][j] = (byte) fi;
								delays[i][j] = (short) delay;
							}
						}
					}
					sprite.currentSequence = sprite.sequences[0];
				}
				dis.close();
				return orderedFrames;
			} else {
				// Without sprite data, the whole image becomes one frame with one part at 0,0 and
				// sequence 0 playing it.
				Glyph[] spriteFrames = new Glyph[1];
				spriteFrames[0] = new Glyph(
						ImageDecoder.loadBytes(imageId));
				if (sprite != null) {
					sprite.partFrameRefs = new short[1][1];
					sprite.partXs = new short[1][1];
					sprite.partYs = new short[1][1];
					sprite.sequences = new byte[1][1];
					sprite.sequenceDelays = new short[][] { { 100 } };
					sprite.currentSequence = sprite.sequences[0];
					sprite.frames = spriteFrames;
					sprite.bounds = new short[] { (short) 0, (short) 0,
							(short) spriteFrames[0].image.getWidth(),
							(short) spriteFrames[0].image.getHeight() };
					sprite.partBounds = new short[1][4];
					sprite.partBounds[0] = sprite.bounds;
					sprite.frameIndices = new short[1];
					sprite.frameIndices[0] = 0;
					sprite.frameFlags = new byte[1];
					sprite.frameFlags[0] = 0;
				}
				return spriteFrames;
			}
		} catch (IOException e) {
			// The IOException leaves unchanged and without a declaration; the cast never runs.
			throw rethrow(e);
		}
	}

	// 载入帧数据，独立出来写缓存处理
	private static Glyph loadFrame(int resourceId, AnimatedSprite sprite,
			int imageId) {
		Glyph frame = null;
		String key = String.valueOf(resourceId);
		// A cache hit appends this sprite to the users of the frame; frames loaded with a null
		// sprite are never cached.
		if ((frame = (Glyph) frameCache.get(key)) != null) { // prevent load
																// multiple()
			if (sprite != null) {
				AnimatedSprite[] srcSprites = (AnimatedSprite[]) spritesByFrame
						.get(key);
				// 扩大spritesByFrame中的引用
				AnimatedSprite[] destSprites = new AnimatedSprite[srcSprites.length + 1];
				System.arraycopy(srcSprites, 0, destSprites, 0,
						srcSprites.length);
				destSprites[srcSprites.length] = sprite;
				spritesByFrame.put(key, destSprites);
			}
		} else { // 帧图未缓存时加载之
			// loading is raised only around the decode of an uncached frame.
			ResourceReader.noCache = true;
			if (imageId != -1) {
				frame = new Glyph(ImageDecoder.loadBytes(imageId));
			} else {
				frame = new Glyph(ImageDecoder.loadBytes(resourceId));
			}
			ResourceReader.noCache = false;
			if (sprite != null) {
				frameCache.put(key, frame);
				spritesByFrame
						.put(key, new AnimatedSprite[] { sprite });
			}
		}
		return frame;
	}

	/**
	 * get the current frame of the sprite play
	 * 
	 * @return the current frame of the sprite play
	 */
	public final int getFrame() {
		return frameIndex;
	}

	/**
	 * get the frame count of the sprite play
	 * 
	 * @return the frame count of the sprite play
	 */
	public final int getFrameCount() {
		return currentSequence.length;
	}

	/**
	 * get the width of the sprite
	 * 
	 * @return the width of the sprite
	 */
	public final int getWidth() {
		return bounds[2];
	}

	/**
	 * get the height of the sprite
	 * 
	 * @return the height of the sprite
	 */
	public final int getHeight() {
		return bounds[3];
	}

	/**
	 * change the frame of the sprite
	 * 
	 * @param sequenceFrame
	 *            the frame index in the sequence
	 */
	public final void setFrame(int sequenceFrame) {

		if (sequenceFrame < currentSequence.length) {
			// Indexes at or past the sequence length are ignored.
			frameIndex = sequenceFrame;
		}
	}

	/**
	 * change to the next frame
	 */
	public final void nextFrame() {
		// repeatCount above 1 loops and counts down, 0 or less loops forever, and 1 stops on the
		// last frame.
		frameIndex++;
		if (frameIndex >= currentSequence.length) { // end of the sequence
			if (repeatCount > 1) {
				frameIndex = 0;
				repeatCount--;
			} else if (repeatCount <= 0) {
				frameIndex = 0;
			} else {
				frameIndex = currentSequence.length - 1;
			}
		}
	}

	/**
	 * change the sprite sequence
	 * 
	 * @param sequence
	 *            the index of the sequence
	 * @param iterations
	 *            the play iterated times
	 */
	public final void setSequence(int sequence, int iterations) {
		frameIndex = 0;
		tickAccumulator = 0;
		this.sequenceIndex = sequence;
		this.currentSequence = sequences[this.sequenceIndex];
		this.repeatCount = iterations;
	}

	/**
	 * advance the sequence by the elapsed time, using the frame delays
	 * 
	 * @param time
	 *            自上次记录时后经过毫秒数
	 */
	public final void advance(int time) {
		tickAccumulator += time;
		// The delay is read once, so every frame skipped in one call uses the first frame's delay.
		// Example: delay 100 and time 250 advance two frames and leave 50. A delay of 0 holds the
		// frame.
		int delay = sequenceDelays[sequenceIndex][frameIndex];
		while (delay > 0 && tickAccumulator >= delay) {
			frameIndex++;
			if (frameIndex >= currentSequence.length) { // end of the sequence
				if (repeatCount > 1) {
					frameIndex = 0;
					repeatCount--;
				} else if (repeatCount <= 0) {
					frameIndex = 0;
				} else {
					frameIndex = currentSequence.length - 1;
				}
			}
			// The remainder is kept so timing carries into the next call.
			tickAccumulator -= delay;
		}
	}

	/**
	 * paint the sprite on the graphics
	 * 
	 * @param g
	 *            the graphics
	 * @param x
	 *            point of X to paint
	 * @param y
	 *            point of Y to paint
	 */
	public final void paint(Graphics g, int x, int y) {
		int originX; // 当前序列的对应精灵中X
		int originY; // 当前序列的对应精灵中Y
		// The sequence byte is read unsigned, so part indexes 128 to 255 stay positive.
		int frameId = currentSequence[frameIndex] & 0xFF;
		int ref; // 循环里的临时变量
		short[] partRefs, pxa, pya;

		// find visible parts in the sprite
		if (!visible)
			return;

		// relative position to the reference pixel
		originX = x + refPixelX;
		originY = y + refPixelY;

		partRefs = partFrameRefs[frameId];
		pxa = partXs[frameId];
		pya = partYs[frameId];
		ref = partRefs.length - 1;
		// Parts draw from last to first, so part 0 ends up on top.
		for (; ref >= 0; ref--) {
			frames[frameIndices[partRefs[ref]]].draw(g, originX + pxa[ref], originY
					+ pya[ref], frameFlags[partRefs[ref]]);
		}
	}

	/**
	 * keep only the given sprites and the frame images they use
	 * 
	 * @param ids
	 *            ids of the sprites to keep
	 */
	public static void retainSprites(int[] ids) {
		// All three caches are rebuilt: the listed sprites and their frame images are kept, and
		// shared frames keep only their retained users.
		AnimatedSprite[] retainSprites = new AnimatedSprite[ids.length];
		Hashtable destSpriteCache = new Hashtable();
		Hashtable destFrameCache = new Hashtable();
		Hashtable destSpritesByFrame = new Hashtable();

		// 取保留精灵
		for (int i = 0; i < ids.length; i++) {
			String str = ids[i] + "";
			AnimatedSprite retainSprite;
			if ((retainSprite = (AnimatedSprite) spriteCache.get(str)) != null) {
				destSpriteCache.put(str, retainSprite);
			}
			retainSprites[i] = retainSprite;
		}

		spriteCache.clear();

		// 保留精灵所用的帧图移入新缓存
		for (int i = 0; i < retainSprites.length; i++) {
			AnimatedSprite sprite = retainSprites[i];
			if (sprite == null) {
				continue;
			}
			if (sprite.frameIds == null) {
				continue;
			}
			for (int j = 0; j < sprite.frameIds.length; j++) {
				int frameId = sprite.frameIds[j];
				String str = String.valueOf(frameId);
				AnimatedSprite[] needSprites = (AnimatedSprite[]) spritesByFrame
						.get(str);
				if (needSprites == null) {
					continue;
				}
				// The frame moves to the new cache and leaves the old one, so a second retained
				// user finds no entry and skips it.
				destFrameCache.put(str, frameCache.get(str)); // 不需要清则保留
				frameCache.remove(str); // 尝试删除
				spritesByFrame.remove(str);
				if (needSprites.length > 1) { // 共享帧，需要重构引用
					int count = 0;
					AnimatedSprite[] filterNeedSprites = new AnimatedSprite[Math
							.min(needSprites.length, retainSprites.length)];
					for (int m = 0; m < needSprites.length; m++) {
						for (int n = 0; n < retainSprites.length; n++) {
							// 如果是保留之一，则加入新的对象中
							if (needSprites[m] == retainSprites[n]) {
								filterNeedSprites[count++] = retainSprites[n];
								break;
							}
						}
					}
					needSprites = new AnimatedSprite[count];
					System.arraycopy(filterNeedSprites, 0, needSprites, 0,
							count);
				} // end if
				destSpritesByFrame.put(str, needSprites);
			}
		}
		spritesByFrame.clear();
		frameCache.clear();
		spriteCache = destSpriteCache;
		spritesByFrame = destSpritesByFrame;
		frameCache = destFrameCache;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
