/*
 * Loads an animated sprite from a binary resource and plays it back. loadFrames reads the stream
 * in one pass, writing straight into the Animation being built. It reads the frame images, then a
 * table of slots that pair a frame with a transform byte. Next come groups of positioned parts
 * built from those slots, bounding boxes, anchor points, and playback sequences with delays. The
 * constructor keeps one loaded instance per cacheId in a static table, and later instances reuse
 * its arrays, while loadFrame shares single images by id across animations. At run time
 * setSequence picks a sequence, advanceFrame steps through it under a loop count, and draw paints
 * every part of the current entry.
 */
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class Animation {
    /**
     * Keyed by the decimal text of a cacheId. Holds the first Animation loaded under that id,
     * which later constructions copy from.
     */
    private static Hashtable cache = new Hashtable();
    /**
     * Keyed by the decimal text of a source id. Holds images loaded by loadFrame, but only for
     * calls that named a consumer.
     */
    private static Hashtable imageCache = new Hashtable();
    /**
     * Uses the same keys as imageCache. Each value lists every Animation that requested that
     * image, one entry per request, so an animation that asks twice appears twice.
     */
    private static Hashtable ownerCache = new Hashtable();
    private String cacheKey;
    private SpriteImage[] frames;
    /**
     * For each group, the slot index (into frameLookup and frameTransforms) of each of its parts;
     * offsetsX and offsetsY are parallel arrays of the same shape.
     */
    private short[][] frameIndices;
    private short[][] offsetsX;
    private short[][] offsetsY;
    /**
     * Each sequence lists group indices as bytes, which draw reads back unsigned; sequenceDelays
     * holds a matching delay for each position.
     */
    private byte[][] sequences;
    private short[][] sequenceDelays;
    /**
     * Always an alias of sequences[currentSequence], so its length is the frame count of the
     * active sequence.
     */
    private byte[] currentSequenceFrames;
    private int currentSequence = 0;
    private int currentFrame;
    private int originX;
    private int originY;
    /**
     * Decides what advanceFrame does when it passes the end of a sequence.
     */
    private int loopCount = 1;
    private boolean drawEnabled = true;
    /**
     * Static, so it reflects only the most recent load: the extraLevels entry used for each
     * decoded frame, or all zeros when frames were cut from one texture.
     */
    private static int[] lastLevels = null;
    /**
     * Boxes are stored as x, y, width, height. A group without its own box points at the same
     * array as bounds, and overallBounds is that array too.
     */
    private short[][] boundsPerFrame;
    private short[] bounds;
    private short[] overallBounds;
    private int[] frameIds;
    /**
     * A sub-image id equal to sourceIds[j] is replaced by targetIds[j] at the same position before
     * loading, so the two arrays must stay the same length.
     */
    private static int[] sourceIds = new int[]{1118804023, 1118804024, 1118804025, 1118804026, 1118804027, 1118804028, 1118804029, 1118804030};
    private static int[] targetIds = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
    private short[] anchorsX;
    private short[] anchorsY;
    private byte[] frameTransforms;
    /**
     * Indexed by slot: frameLookup gives the index into frames, and frameTransforms gives the
     * transform byte passed to drawFrame.
     */
    private short[] frameLookup;

    /**
     * The cache key is built from cacheId alone, so a second animation with the same cacheId
     * reuses the first one's data whatever imageId it passes.
     */
    private Animation(int imageId, int maxImageBytes, boolean preferEsfm, int cacheId, int[] extraLevels) {
        StringBuffer stringBuffer = new StringBuffer();
        this.cacheKey = stringBuffer.append("").append(cacheId).toString();
        Animation cachedAnim;
        if ((cachedAnim = (Animation)cache.get(this.cacheKey)) != null) {
            // share the loaded data, but keep private copies of the per-part tables
            Animation src = cachedAnim;
            Animation dst = this;
            // These arrays are shared by reference with the cached instance, so writing into any
            // of them changes every animation built from the same cacheId.
            dst.frames = src.frames;
            dst.frameIndices = src.frameIndices;
            dst.offsetsX = src.offsetsX;
            dst.offsetsY = src.offsetsY;
            dst.sequences = src.sequences;
            dst.sequenceDelays = src.sequenceDelays;
            dst.currentSequenceFrames = src.currentSequenceFrames;
            // Playback state is copied as it stands, so a new instance starts on whatever sequence
            // and frame the cached one shows at that moment.
            dst.currentSequence = src.currentSequence;
            dst.boundsPerFrame = src.boundsPerFrame;
            dst.bounds = src.bounds;
            dst.overallBounds = src.overallBounds;
            dst.currentFrame = src.currentFrame;
            dst.originX = src.originX;
            dst.originY = src.originY;
            dst.loopCount = src.loopCount;
            dst.drawEnabled = src.drawEnabled;
            dst.anchorsX = src.anchorsX;
            dst.anchorsY = src.anchorsY;
            dst.frameTransforms = new byte[src.frameTransforms.length];
            System.arraycopy(src.frameTransforms, 0, dst.frameTransforms, 0, dst.frameTransforms.length);
            dst.frameLookup = new short[src.frameLookup.length];
            System.arraycopy(src.frameLookup, 0, dst.frameLookup, 0, dst.frameLookup.length);
        } else {
            // loadFrames fills this instance's fields directly, so its return value is not needed
            // here; the filled instance is then stored for later constructions.
            loadFrames(imageId, 0, this, cacheId, extraLevels);
            cache.put(this.cacheKey, this);
        }
    }

    public Animation(int imageId, int cacheId, int[] extraLevels) {
        this(imageId, 0, false, cacheId, extraLevels);
    }

    /**
     * The stream holds, in order: a mode byte, a coordinate-width flag, the decoded frame count,
     * the frame sources, the slot table, the groups with their parts and optional boxes, the
     * anchors, and the sequences. If no stream exists, a one-frame fallback is built from
     * loadCombined(0), with a single group, a single part at offset zero, and bounds equal to the
     * image size.
     */
    private static SpriteImage[] loadFrames(int imageId, int someOtherInt, Animation cloneAnim, int cacheId, int[] extraLevels) {
        try {
            DataInputStream stream;
            if ((stream = ResourceCache.openStream(imageId)) == null) {
                SpriteImage[] dummyFrames = new SpriteImage[1];
                dummyFrames[0] = new SpriteImage(ComposedResources.loadCombined(0));
                if (cloneAnim != null) {
                    cloneAnim.frameIndices = new short[1][];
                    cloneAnim.frameIndices[0] = new short[1];
                    cloneAnim.offsetsX = new short[1][];
                    cloneAnim.offsetsX[0] = new short[1];
                    cloneAnim.offsetsY = new short[1][];
                    cloneAnim.offsetsY[0] = new short[1];
                    cloneAnim.sequences = new byte[1][];
                    cloneAnim.sequences[0] = new byte[1];
                    cloneAnim.currentSequenceFrames = cloneAnim.sequences[0];
                    cloneAnim.frames = dummyFrames;
                    cloneAnim.bounds = new short[4];
                    cloneAnim.bounds[0] = 0;
                    cloneAnim.bounds[1] = 0;
                    cloneAnim.bounds[2] = (short)dummyFrames[0].image.getWidth();
                    cloneAnim.bounds[3] = (short)dummyFrames[0].image.getHeight();
                    cloneAnim.boundsPerFrame = new short[1][];
                    cloneAnim.boundsPerFrame[0] = cloneAnim.bounds;
                    cloneAnim.frameLookup = new short[1];
                    cloneAnim.frameTransforms = new byte[1];
                }
                return dummyFrames;
            }
            // Mode 1 cuts frames out of one combined texture or takes them from a small list of
            // sub-images; any other value loads each frame separately by id.
            int chunkCount = stream.read();
            // When true, offsets, boxes and anchors are read as signed shorts; otherwise they are
            // read as single bytes.
            boolean useFourByteCoords = stream.readBoolean();
            SpriteImage[] decoded = new SpriteImage[stream.readShort()];
            // Reset on every load, so its entries stay zero in mode 1, where no levels are
            // recorded.
            lastLevels = new int[decoded.length];
            if (chunkCount == 1) {
                if (decoded.length > 0) {
                    SpriteImage fullTexture = new SpriteImage(ComposedResources.loadCombined(0));
                    SpriteImage[] subFrames = null;
                    int subCount;
                    // The sub-image count is one unsigned byte. When it is zero, no per-frame
                    // index byte follows and every frame is a texture region.
                    if ((subCount = stream.read()) > 0) {
                        subFrames = new SpriteImage[subCount];
                        if (cloneAnim != null) {
                            cloneAnim.frameIds = new int[subCount];
                        }
                        for (int i = 0; i < subCount; ++i) {
                            int sourceId = stream.readInt();
                            int mappedId = sourceId;
                            for (int j = 0; j < sourceIds.length; ++j) {
                                if (sourceId == sourceIds[j]) {
                                    mappedId = targetIds[j];
                                    break;
                                }
                            }
                            if (cloneAnim != null) {
                                cloneAnim.frameIds[i] = mappedId;
                            }
                            // Passing -1 makes loadFrame load by the mapped id.
                            subFrames[i] = loadFrame(mappedId, cloneAnim, -1);
                        }
                    }
                    for (int i = 0; i < decoded.length; ++i) {
                        // A signed byte per frame picks a sub-image; -1 means the frame is a
                        // region of the combined texture, read just below.
                        byte subIndex = -1;
                        if (subCount > 0) {
                            subIndex = stream.readByte();
                        }
                        if (subIndex == -1) {
                            int x;
                            int y;
                            int w;
                            int h;
                            // small textures store the region as bytes, larger ones as shorts
                            if ((short)fullTexture.image.getWidth() < 255 && (short)fullTexture.image.getHeight() < 255) {
                                // A 200x100 texture therefore stores each region as four unsigned
                                // bytes, while a 300x100 one stores four shorts, eight bytes in
                                // all.
                                x = stream.read();
                                y = stream.read();
                                w = stream.read();
                                h = stream.read();
                            } else {
                                x = stream.readShort();
                                y = stream.readShort();
                                w = stream.readShort();
                                h = stream.readShort();
                            }
                            decoded[i] = new SpriteImage(fullTexture, x, y, w, h);
                            continue;
                        }
                        decoded[i] = subFrames[subIndex];
                    }
                }
            } else {
                if (cloneAnim != null) {
                    cloneAnim.frameIds = new int[decoded.length];
                }
                // extraLevels must have at least as many entries as there are decoded frames; a
                // shorter array raises an index exception, which loadFrames rethrows.
                for (int idx = 0; idx < decoded.length; ++idx) {
                    int id = stream.readInt();
                    if (cloneAnim != null) {
                        cloneAnim.frameIds[idx] = id;
                    }
                    lastLevels[idx] = extraLevels[idx];
                    decoded[idx] = loadFrame(id, cloneAnim, extraLevels[idx]);
                }
                // Once every frame has its own image, the table for cacheId is cleared, with any
                // failure ignored, and then a garbage collection is requested.
                try {
                    ResourceTables.clearTable(cacheId);
                } catch (Exception exception) {
                    // empty catch block
                }
                GameMain.collectGarbage();
            }
            // Each slot is two unsigned bytes: a decoded frame index, and a level that becomes the
            // slot's transform.
            SpriteImage[] uniqueFrames = new SpriteImage[stream.readShort()];
            // Maps a decoded frame index to its slot, and stays -1 until that index is first seen.
            int[] remap = new int[decoded.length];
            cloneAnim.frameLookup = new short[uniqueFrames.length];
            cloneAnim.frameTransforms = new byte[uniqueFrames.length];
            int activeUniqueCount = 0;
            for (int i = 0; i < decoded.length; ++i) {
                remap[i] = -1;
            }
            // The first slot naming a decoded frame wraps that frame's image in a new SpriteImage
            // at the next free position of frames. Later slots naming the same frame reload that
            // SpriteImage with their level instead of adding another. Slots (0,a), (2,b), (0,c)
            // give two frames, frameLookup {0,1,0} and frameTransforms {a,b,c}; positions past the
            // number of distinct frames stay null.
            for (int i = 0; i < uniqueFrames.length; ++i) {
                int sourceFrameIndex = stream.read();
                int level = stream.read();
                // A failure in one slot is swallowed, so the remaining slots are still read and
                // the stream stays in step.
                try {
                    if (remap[sourceFrameIndex] == -1) {
                        uniqueFrames[activeUniqueCount] = new SpriteImage(decoded[sourceFrameIndex].image);
                        remap[sourceFrameIndex] = activeUniqueCount++;
                    } else {
                        uniqueFrames[remap[sourceFrameIndex]].loadImage(ComposedResources.loadCombined(lastLevels[sourceFrameIndex]), level);
                    }
                } catch (Exception exception) {
                    // empty catch block
                }
                cloneAnim.frameLookup[i] = (short)remap[sourceFrameIndex];
                cloneAnim.frameTransforms[i] = (byte)level;
            }
            if (cloneAnim != null) {
                cloneAnim.frames = uniqueFrames;
                // Each entry read here is a group of parts that draw later picks by index: a part
                // count byte, followed for each part by a slot byte and an x and y offset.
                int sequenceCount = stream.read();
                cloneAnim.frameIndices = new short[sequenceCount][];
                cloneAnim.offsetsX = new short[sequenceCount][];
                cloneAnim.offsetsY = new short[sequenceCount][];
                cloneAnim.boundsPerFrame = new short[sequenceCount][4];
                cloneAnim.bounds = new short[4];
                // The extremes start at the opposite limits, so the first part sets them. Every
                // part rectangle (offset plus its frame's size) and every explicit group box is
                // merged in. Parts at (-10,-5) size 20x10 and (5,0) size 8x8 give bounds
                // {-10,-5,23,13}.
                int minX = Integer.MAX_VALUE;
                int maxX = Integer.MIN_VALUE;
                int minY = Integer.MAX_VALUE;
                int maxY = Integer.MIN_VALUE;
                for (int s = 0; s < sequenceCount; ++s) {
                    int partCount = stream.read();
                    cloneAnim.frameIndices[s] = new short[partCount];
                    cloneAnim.offsetsX[s] = new short[partCount];
                    cloneAnim.offsetsY[s] = new short[partCount];
                    for (int part = 0; part < partCount; ++part) {
                        int index = stream.read();
                        short offsetX;
                        short offsetY;
                        if (useFourByteCoords) {
                            offsetX = stream.readShort();
                            offsetY = stream.readShort();
                        } else {
                            offsetX = stream.readByte();
                            offsetY = stream.readByte();
                        }
                        cloneAnim.frameIndices[s][part] = (short)index;
                        cloneAnim.offsetsX[s][part] = offsetX;
                        cloneAnim.offsetsY[s][part] = offsetY;
                        if (offsetX < minX) {
                            minX = offsetX;
                        }
                        int right;
                        // The part's size comes from frames through frameLookup, so index must
                        // name a slot already read above.
                        if ((right = offsetX + cloneAnim.frames[cloneAnim.frameLookup[index]].getWidth()) > maxX) {
                            maxX = right;
                        }
                        if (offsetY < minY) {
                            minY = offsetY;
                        }
                        int bottom;
                        if ((bottom = offsetY + cloneAnim.frames[cloneAnim.frameLookup[index]].getHeight()) > maxY) {
                            maxY = bottom;
                        }
                    }
                    // A flag byte says whether the group carries its own box. In the byte form, x
                    // and y are signed but width and height are unsigned, up to 255.
                    if (stream.readBoolean()) {
                        cloneAnim.boundsPerFrame[s] = new short[4];
                        if (useFourByteCoords) {
                            cloneAnim.boundsPerFrame[s][0] = stream.readShort();
                            cloneAnim.boundsPerFrame[s][1] = stream.readShort();
                            cloneAnim.boundsPerFrame[s][2] = stream.readShort();
                            cloneAnim.boundsPerFrame[s][3] = stream.readShort();
                        } else {
                            cloneAnim.boundsPerFrame[s][0] = stream.readByte();
                            cloneAnim.boundsPerFrame[s][1] = stream.readByte();
                            cloneAnim.boundsPerFrame[s][2] = (short)stream.read();
                            cloneAnim.boundsPerFrame[s][3] = (short)stream.read();
                        }
                        // a 1x1 box marks an empty box
                        if (cloneAnim.boundsPerFrame[s][2] != 1 || cloneAnim.boundsPerFrame[s][3] != 1) {
                            if (cloneAnim.boundsPerFrame[s][0] < minX) {
                                minX = cloneAnim.boundsPerFrame[s][0];
                            }
                            int right;
                            if ((right = cloneAnim.boundsPerFrame[s][0] + cloneAnim.boundsPerFrame[s][2]) > maxX) {
                                maxX = right;
                            }
                            if (cloneAnim.boundsPerFrame[s][1] < minY) {
                                minY = cloneAnim.boundsPerFrame[s][1];
                            }
                            int bottom;
                            if ((bottom = cloneAnim.boundsPerFrame[s][1] + cloneAnim.boundsPerFrame[s][3]) > maxY) {
                                maxY = bottom;
                            }
                            continue;
                        }
                        // Zeroing the size keeps an empty box from widening the overall bounds.
                        cloneAnim.boundsPerFrame[s][2] = 0;
                        cloneAnim.boundsPerFrame[s][3] = 0;
                        continue;
                    }
                    // Groups without a box share the bounds array, which is filled after the loop,
                    // so they see the final overall box rather than their own extent.
                    cloneAnim.boundsPerFrame[s] = cloneAnim.bounds;
                }
                cloneAnim.bounds[0] = (short)minX;
                cloneAnim.bounds[1] = (short)minY;
                cloneAnim.bounds[2] = (short)(maxX - minX);
                cloneAnim.bounds[3] = (short)(maxY - minY);
                cloneAnim.overallBounds = cloneAnim.bounds;
                // Anchor points are x and y pairs in the same width as the offsets, preceded by a
                // count byte.
                int anchorCount = stream.read();
                cloneAnim.anchorsX = new short[anchorCount];
                cloneAnim.anchorsY = new short[anchorCount];
                for (int s = 0; s < anchorCount; ++s) {
                    if (useFourByteCoords) {
                        cloneAnim.anchorsX[s] = stream.readShort();
                        cloneAnim.anchorsY[s] = stream.readShort();
                        continue;
                    }
                    cloneAnim.anchorsX[s] = stream.readByte();
                    cloneAnim.anchorsY[s] = stream.readByte();
                }
                // The count variable is reused here for the number of sequences. Zero means a
                // default single sequence that plays every group in order, each with a delay of
                // 100.
                if ((anchorCount = stream.read()) == 0) {
                    cloneAnim.sequences = new byte[1][];
                    cloneAnim.sequences[0] = new byte[sequenceCount];
                    cloneAnim.sequenceDelays = new short[1][];
                    cloneAnim.sequenceDelays[0] = new short[sequenceCount];
                    for (int k = 0; k < sequenceCount; ++k) {
                        cloneAnim.sequences[0][k] = (byte)k;
                        cloneAnim.sequenceDelays[0][k] = 100;
                    }
                } else {
                    // Each sequence is a length byte followed by pairs of a signed group byte and
                    // a short delay.
                    cloneAnim.sequences = new byte[anchorCount][];
                    cloneAnim.sequenceDelays = new short[anchorCount][];
                    for (int s = 0; s < anchorCount; ++s) {
                        int count = stream.read();
                        cloneAnim.sequences[s] = new byte[count];
                        cloneAnim.sequenceDelays[s] = new short[count];
                        for (int k = 0; k < count; ++k) {
                            byte group = stream.readByte();
                            short delay = stream.readShort();
                            cloneAnim.sequences[s][k] = group;
                            cloneAnim.sequenceDelays[s][k] = delay;
                        }
                    }
                }
                // Playback starts on sequence 0, with the other playback fields left at their
                // initial values.
                cloneAnim.currentSequenceFrames = cloneAnim.sequences[0];
            }
            stream.close();
            return uniqueFrames;
        }
        catch (Throwable throwable) {
            // sneakyThrow rethrows the original Throwable, checked ones included, without wrapping
            // or declaring it.
            throw sneakyThrow(throwable);
        }
    }

    // images are shared by id; the owners table records which animations use each one
    private static SpriteImage loadFrame(int sourceId, Animation consumer, int preferredSize) {
        // On a cache hit, the owners array is copied into one longer by one, with the consumer
        // appended. On a miss, ResourceCache.releaseAfterUse is switched on only around the load.
        // A preferredSize other than -1 is loaded instead of the id, which then serves only as the
        // cache key. Images loaded without a consumer are not cached.
        String key = String.valueOf(sourceId);
        SpriteImage image;
        if ((image = (SpriteImage)imageCache.get(key)) != null) {
            if (consumer != null) {
                Animation[] existingOwners = (Animation[])ownerCache.get(key);
                Animation[] newOwners = new Animation[existingOwners.length + 1];
                System.arraycopy(existingOwners, 0, newOwners, 0, existingOwners.length);
                newOwners[existingOwners.length] = consumer;
                ownerCache.put(key, newOwners);
            }
        } else {
            ResourceCache.releaseAfterUse = true;
            image = preferredSize != -1 ? new SpriteImage(ComposedResources.loadCombined(preferredSize)) : new SpriteImage(ComposedResources.loadCombined(sourceId));
            ResourceCache.releaseAfterUse = false;
            if (consumer != null) {
                imageCache.put(key, image);
                ownerCache.put(key, new Animation[]{consumer});
            }
        }
        return image;
    }

    public final int getCurrentFrame() {
        return this.currentFrame;
    }

    public final int getFrameCount() {
        return this.currentSequenceFrames.length;
    }

    /**
     * Returns the width of bounds, which after a load is the union of all parts and boxes, not the
     * size of the current frame.
     */
    public final int getWidth() {
        return this.bounds[2];
    }

    public final int getHeight() {
        return this.bounds[3];
    }

    /**
     * Values at or above the frame count are ignored; a negative value passes the check and is
     * stored as is. Any exception is printed and the frame is left unchanged.
     */
    public final void setCurrentFrame(int nextFrame) {
        try {
            if (nextFrame < this.currentSequenceFrames.length) {
                this.currentFrame = nextFrame;
            }
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("").append(exception).toString());
        }
    }

    /**
     * With loopCount above 1, the sequence wraps and the count drops by one; at 1 it stops on the
     * last frame; at 0 or below it wraps forever. With three frames and two loops, the frames run
     * 0,1,2,0,1,2,2,2 and so on.
     */
    public final void advanceFrame() {
        ++this.currentFrame;
        if (this.currentFrame >= this.currentSequenceFrames.length) {
            if (this.loopCount > 1) {
                this.currentFrame = 0;
                --this.loopCount;
            } else if (this.loopCount > 0) {
                this.currentFrame = this.currentSequenceFrames.length - 1;
            } else {
                this.currentFrame = 0;
            }
        }
    }

    /**
     * sequence must be a valid index into sequences; the frame restarts at 0, and loops replaces
     * the remaining loop count.
     */
    public final void setSequence(int sequence, int loops) {
        this.currentFrame = 0;
        this.currentSequence = sequence;
        this.currentSequenceFrames = this.sequences[this.currentSequence];
        this.loopCount = loops;
    }

    public final void draw(Graphics g, int x, int y) {
        // Masking with 0xFF reads the byte unsigned, so group indices 128 to 255 are not taken as
        // negative.
        int index = this.currentSequenceFrames[this.currentFrame] & 0xFF;
        if (this.drawEnabled) {
            x += this.originX;
            y += this.originY;
            short[] indices = this.frameIndices[index];
            short[] offsX = this.offsetsX[index];
            short[] offsY = this.offsetsY[index];
            // Parts are painted from last to first, so part 0 ends up on top.
            int i = indices.length - 1;
            while (i >= 0) {
                SpriteImage frame = this.frames[this.frameLookup[indices[i]]];
                int drawX = x + offsX[i];
                int drawY = y + offsY[i];
                byte transform = this.frameTransforms[indices[i]];
                --i;
                frame.drawFrame(g, drawX, drawY, transform);
            }
        }
    }

    /**
     * Only the static tables are emptied; existing animations keep the arrays they already hold,
     * and lastLevels is left as it is.
     */
    public static void clearCaches() {
        cache.clear();
        ownerCache.clear();
        imageCache.clear();
    }

    /**
     * The cast to the type parameter is erased at run time, so the original Throwable leaves
     * unchanged; the RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
