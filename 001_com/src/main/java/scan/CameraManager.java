package scan;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.torbedor.iReader.app.APP;

import java.io.IOException;
import java.util.List;

/**
 * The back camera of the code scanner: preview into a surface, one preview frame at a time for
 * decoding, auto-focus, torch, and the framing rectangle the code is looked for in (a centred
 * square, in screen pixels).
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

    /**
     * Wait between one focus finishing and the next focus request.
     */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;
    private static final CameraManager sInstance = new CameraManager();

    private Camera camera;
    private boolean previewing;
    private Point previewSize;
    private Rect framingRect;

    private CameraManager() {
    }

    public static CameraManager getInstance() {
        return sInstance;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // Calling again keeps the open camera and only reapplies the surface and parameters.
        if (camera == null) {
            camera = Camera.open();
            // Camera.open returns null when there is no back camera; that is turned into an
            // IOException.
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
        Camera.Parameters params = camera.getParameters();
        // Picks the largest listed size up to 1920x1080. It is null only when the camera lists no
        // sizes.
        Camera.Size best = bestPreviewSize(params.getSupportedPreviewSizes());
        if (best != null) {
            params.setPreviewSize(best.width, best.height);
            previewSize = new Point(best.width, best.height);
        } else {
            Camera.Size size = params.getPreviewSize();
            previewSize = new Point(size.width, size.height);
        }
        // previewSize must match the size the camera really uses, because frames are cropped with
        // it.
        try {
            camera.setParameters(params);
        } catch (RuntimeException ignore) {
            // some devices refuse the chosen size; the default one is kept
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewSize = new Point(size.width, size.height);
        }
        // Rotates only the on-screen preview to portrait. Frame bytes stay landscape, which
        // getFramingRectInPreview allows for.
        camera.setDisplayOrientation(90);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // After release, openDriver must run again before previewing.
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Cancels a pending frame request so no frame arrives after the stop.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Asks for the next preview frame; it is sent to the handler as message what with arg1 the
     * width, arg2 the height and obj the YUV bytes.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null || !previewing || handler == null) {
            return;
        }
        // One-shot: every frame must be asked for again, so frames come only as fast as the
        // decoder asks.
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                Point size = previewSize;
                // No message is sent while no preview size is known.
                if (size != null) {
                    handler.obtainMessage(what, size.x, size.y, data).sendToTarget();
                }
            }
        });
    }

    /** Focuses once; the handler gets message what a moment after, to ask again. */
    public synchronized void requestAutoFocus(final Handler handler, final int what) {
        if (camera == null || !previewing) {
            return;
        }
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(what, AUTO_FOCUS_INTERVAL_MS);
                    }
                }
            });
        } catch (RuntimeException e) {
            // If autoFocus throws, the next attempt is still scheduled so the focus loop goes on.
            if (handler != null) {
                handler.sendEmptyMessageDelayed(what, AUTO_FOCUS_INTERVAL_MS);
            }
        }
    }

    public synchronized void openLight() {
        setFlash(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public synchronized void closeLight() {
        setFlash(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlash(String mode) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            List<String> modes = params.getSupportedFlashModes();
            // The mode is set only when the camera lists it; otherwise nothing changes.
            if (modes != null && modes.contains(mode)) {
                params.setFlashMode(mode);
                camera.setParameters(params);
            }
        } catch (RuntimeException ignore) {
        }
    }

    /** The square the code is looked for in, centred on the screen, in screen pixels. */
    public synchronized Rect getFramingRect() {
        // Computed once and cached, so later changes to the screen size are not picked up.
        if (framingRect == null) {
            DisplayMetrics dm = APP.getAppContext().getResources().getDisplayMetrics();
            // With a 1080x1920 screen, side = 1080*5/8 = 675, left = (1080-675)/2 = 202 and top =
            // (1920-675)/3 = 415.
            int side = Math.min(dm.widthPixels, dm.heightPixels) * 5 / 8;
            int left = (dm.widthPixels - side) / 2;
            int top = (dm.heightPixels - side) / 3;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * The framing rectangle in preview-frame pixels. The preview is landscape while the screen is
     * portrait, so the axes are swapped.
     */
    synchronized Rect getFramingRectInPreview() {
        Rect rect = new Rect(getFramingRect());
        Point size = previewSize;
        DisplayMetrics dm = APP.getAppContext().getResources().getDisplayMetrics();
        // Without a preview size or screen size, the screen rectangle is returned unchanged;
        // decode checks it against the frame.
        if (size == null || dm.widthPixels == 0 || dm.heightPixels == 0) {
            return rect;
        }
        // screen x maps to preview y, screen y to preview x
        int left = rect.top * size.x / dm.heightPixels;
        int right = rect.bottom * size.x / dm.heightPixels;
        int top = rect.left * size.y / dm.widthPixels;
        int bottom = rect.right * size.y / dm.widthPixels;
        // Clamped so the crop never runs past the frame edges.
        return new Rect(left, top, Math.min(right, size.x), Math.min(bottom, size.y));
    }

    private static Camera.Size bestPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        for (Camera.Size s : sizes) {
            // Sizes above 2,073,600 pixels (1920x1080) are skipped.
            if (s.width * s.height > 1920 * 1080) {
                continue;
            }
            if (best == null || s.width * s.height > best.width * best.height) {
                best = s;
            }
        }
        // If every size is larger, the first listed one is used.
        return best != null ? best : sizes.get(0);
    }
}
