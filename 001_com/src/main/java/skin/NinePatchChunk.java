package skin;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The nine-patch chunk of a compiled PNG (Res_png_9patch): here only its padding is read, which a
 * NinePatchDrawable needs.
 */
public class NinePatchChunk {

    public final Rect padding = new Rect();
    public int[] xDivs = new int[0];
    public int[] yDivs = new int[0];

    /**
     * Layout: int8 wasDeserialized, int8 numXDivs, int8 numYDivs, int8 numColors, uint32 xDivs
     * offset, uint32 yDivs offset, int32 padding left/right/top/bottom, uint32 colors offset, then
     * the x and y divs.
     */
    public static NinePatchChunk deserialize(byte[] data) {
        // The chunk's multi-byte fields are read in the device's byte order. Data shorter than the
        // 32-byte header throws BufferUnderflowException.
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        NinePatchChunk chunk = new NinePatchChunk();
        // A chunk marked as not deserialized gives zero padding and no divs.
        if (buffer.get() == 0) {
            return chunk;
        }
        int numXDivs = buffer.get();
        int numYDivs = buffer.get();
        // Skips numColors, then the two div offsets.
        buffer.get();
        buffer.getInt();
        buffer.getInt();
        chunk.padding.left = buffer.getInt();
        chunk.padding.right = buffer.getInt();
        chunk.padding.top = buffer.getInt();
        chunk.padding.bottom = buffer.getInt();
        buffer.getInt();
        // Counts are signed bytes, so a count byte of 0x80 reads as -128 and gives an empty array.
        chunk.xDivs = new int[Math.max(0, numXDivs)];
        // Stops when fewer than 4 bytes remain; the divs that were not read stay 0.
        for (int i = 0; i < chunk.xDivs.length && buffer.remaining() >= 4; i++) {
            chunk.xDivs[i] = buffer.getInt();
        }
        chunk.yDivs = new int[Math.max(0, numYDivs)];
        for (int i = 0; i < chunk.yDivs.length && buffer.remaining() >= 4; i++) {
            chunk.yDivs[i] = buffer.getInt();
        }
        return chunk;
    }
}
