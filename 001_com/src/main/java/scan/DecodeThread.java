package scan;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.torbedor.iReader.app.APP;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Decodes preview frames with ZXing on its own thread. Message 7005 carries a frame (see
 * {@link CameraManager#requestPreviewFrame}); a found code goes to the current screen's handler as
 * 7003 with the {@link Result}, no code as 7004 (ask for the next frame). 7006 ends the thread.
 */
public final class DecodeThread extends Thread {

    public static final int MSG_DECODE = 7005;
    public static final int MSG_QUIT = 7006;
    public static final int MSG_SUCCEEDED = 7003;
    public static final int MSG_FAILED = 7004;

    private final MultiFormatReader reader = new MultiFormatReader();
    private final CountDownLatch ready = new CountDownLatch(1);
    private Handler handler;

    /**
     * @param formats the formats to look for; null for QR codes and the product codes (ISBN)
     * @param charset the text encoding of QR codes, or null to guess
     */
    public DecodeThread(Vector<BarcodeFormat> formats, String charset) {
        super("scan-decode");
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Null or empty formats fall back to QR, the EAN and UPC codes, and Code 128.
        Collection<BarcodeFormat> use = formats == null || formats.isEmpty()
                ? EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_128)
                : formats;
        hints.put(DecodeHintType.POSSIBLE_FORMATS, use);
        if (charset != null) {
            hints.put(DecodeHintType.CHARACTER_SET, charset);
        }
        reader.setHints(hints);
    }

    /** The handler of the decode thread, once it runs. */
    public Handler getHandler() {
        try {
            // Blocks until run has made the handler, so call it only after start() or it waits
            // forever.
            ready.await();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored, and the handler may still be null.
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Made after Looper.prepare so it is bound to this thread's looper.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                } else if (msg.what == MSG_QUIT) {
                    // Quitting drops frames still queued, and the thread then ends.
                    Looper myLooper = Looper.myLooper();
                    if (myLooper != null) {
                        myLooper.quit();
                    }
                }
            }
        };
        // Released only once the handler exists, so getHandler sees it assigned unless
        // interrupted.
        ready.countDown();
        Looper.loop();
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        if (data != null && width > 0 && height > 0) {
            Rect rect = CameraManager.getInstance().getFramingRectInPreview();
            // An empty crop, or one running past the frame, falls back to the whole frame.
            if (rect.width() <= 0 || rect.height() <= 0 || rect.right > width || rect.bottom > height) {
                rect = new Rect(0, 0, width, height);
            }
            try {
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                        rect.left, rect.top, rect.width(), rect.height(), false);
                // Decodes with the hints set in the constructor.
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException | IllegalArgumentException ignore) {
                // no code in this frame
            } finally {
                // Reset after every attempt so no state carries into the next frame.
                reader.reset();
            }
        }
        // The result goes to whichever screen is current now. With none, it is dropped.
        Handler target = APP.getCurrHandler();
        if (target == null) {
            return;
        }
        if (result != null) {
            target.obtainMessage(MSG_SUCCEEDED, result).sendToTarget();
        } else {
            // Also sent for missing data or a zero size, so the screen still asks for the next
            // frame.
            target.sendEmptyMessage(MSG_FAILED);
        }
    }
}
