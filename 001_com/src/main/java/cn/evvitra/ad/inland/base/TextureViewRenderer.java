/*
 * A thread that draws a shower of falling bitmaps onto a TextureView's surface. The TextureView's
 * listener callbacks publish the SurfaceTexture under `lock` and notify. `run` waits on that lock
 * until a texture exists, then calls `renderFrames`. `renderFrames` lays out particles above the
 * visible area, then redraws them each frame, moving each one down by a time-scaled step and
 * sleeping toward a 6 ms frame. When no particle is drawn, it sets `stopped`, notifies and calls
 * `listener.onRenderEnd`, so `listener` must be assigned before `start`.
 */
package cn.evvitra.ad.inland.base;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.Surface;
import android.view.TextureView;

import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TextureViewRenderer extends Thread implements TextureView.SurfaceTextureListener {

    /**
     * Static, so it is shared by every renderer; `renderFrames` overwrites it from the source
     * bitmap's height. For example, a height of 325 gives 6, and a height of 200 gives 1200/325 =
     * 3.69, truncated to 3.
     */
    public static int scrollSpeed = 10;

    /** Told when the particles start to fall and when none of them is on the surface any more. */
    public interface RenderListener {
        void onRenderStart();

        void onRenderEnd();
    }

    // A shared object we can use to synchronize the thread with the UI.
    public final Object lock = new Object();

    // surfaceWidth and surfaceHeight are the size of the TextureView.
    public int surfaceWidth;
    /**
     * Written by the UI callbacks and read by the render thread without taking `lock`; the
     * particle layout uses whatever values are set when `renderFrames` starts.
     */
    public int surfaceHeight;

    /**
     * Guarded by `lock`; null means there is no surface to draw on, and `run` waits while it is
     * null.
     */
    public SurfaceTexture surfaceTexture;

    /**
     * Volatile so the frame loop sees a stop set from another thread; `renderFrames` also sets it
     * once every particle has left the screen.
     */
    public volatile boolean stopped;

    /**
     * Weak values let the bitmaps be collected; `loadBitmap` rebuilds any entry whose reference
     * has been cleared.
     */
    public ConcurrentHashMap<Integer, WeakReference<Bitmap>> bitmapCache = new ConcurrentHashMap<>();

    public CopyOnWriteArrayList<Particle> particles = new CopyOnWriteArrayList<>();
    public Random random = new Random();

    public Resources resources;
    // 描画に使用するペイント
    public Paint paint;
    public RenderListener listener;
    public Bitmap sourceBitmap;
    /**
     * Set to 35 in the constructor; each iteration of the layout loop adds two particles, giving
     * 70 in total.
     */
    public int particleCount;

    /**
     * One call lays out all particles and renders frames until `stopped` is set, the canvas can't
     * be locked, or posting it fails. It returns at once without a source bitmap or surface
     * texture.
     */
    public final void renderFrames() {

        try {

            if (sourceBitmap == null || particles == null) {
                return;
            }

            Surface surface;
            // The texture is wrapped inside the lock so `onSurfaceTextureDestroyed` can't null it
            // between the check and the wrap.
            synchronized (lock) {
                SurfaceTexture st = surfaceTexture;
                if (st == null) {
                    return;
                }
                surface = new Surface(st);
            }

            // Cleared first so that a repeated call from `run` starts from a fresh layout.
            particles.clear();
            scrollSpeed = (int) (sourceBitmap.getHeight() * 6 / 325f + 0);
            // Horizontal room for a full-width bitmap; this is negative when the bitmap is wider
            // than the surface.
            int maxX = surfaceWidth - sourceBitmap.getWidth();
            // By precedence this is `surfaceWidth - (width*35/230)`: a 1080-wide surface with a
            // 230-wide bitmap gives 1080 - 35 = 1045.
            int horizontalSpread = surfaceWidth - sourceBitmap.getWidth() * 35 / 230;

            int startX = 0;

            // The three column positions are 16/30, 3/30 and 27/30 of `maxX`; a `maxX` of 850
            // gives 453, 85 and 765.
            int mediumScaleRadius = maxX * 16 / 30;
            int smallScaleRadius = maxX * 3 / 30;
            int largeScaleRadius = maxX * 27 / 30;

            // particles above this line are off screen
            int topBound = -sourceBitmap.getHeight();
            // This is the layout's running y, starting at 70% of the bitmap height and moved up by
            // 10 to 359 px per particle.
            int currentHeight = sourceBitmap.getHeight() * 7 / 10;
            int verticalSpacing2 = surfaceHeight;
            // Jitter bound, clamped at 0. For `maxX` 850 and width 230 it is (850-690)/6 = 26, so
            // `startX` falls in [-26, 26]; with a bound of 0, `nextInt(1)` always yields 0.
            int smallScaleRadius2 = Math.max(0, (maxX - (sourceBitmap.getWidth() * 3)) / 6);

            for (int i = 0; i < particleCount; i++) {
                // The first three particles sit exactly on their columns.
                if (i < 3) {
                    startX = 0;
                } else {
                    startX = random.nextInt(smallScaleRadius2 * 2 + 1) - smallScaleRadius2;
                }
                currentHeight -= (random.nextInt(350) + 10);
                Particle particle;
                // `i % 3` picks the column. Each particle also starts `surfaceHeight*i/10` higher,
                // so later ones enter later. The `i % 3 == 2` column is shifted down by
                // `surfaceHeight/9`, and the x jitter is added to y too.
                if (i % 3 == 1) {
                    particle = new Particle(largeScaleRadius + startX, currentHeight - (verticalSpacing2 * i / 10) + startX);
                } else if (i % 3 == 2) {
                    particle = new Particle(smallScaleRadius + startX, currentHeight - (verticalSpacing2 * i / 10) + verticalSpacing2 / 9 + startX);
                } else {
                    particle = new Particle(mediumScaleRadius + startX, currentHeight - (verticalSpacing2 * i / 10) + startX);
                }
                particle.imageId = ParticleConfig.primaryImages[ParticleConfig.random.nextInt(ParticleConfig.primaryImages.length)];
                particles.add(particle);

                // A second particle per iteration gets a random x in [0, `horizontalSpread`) and
                // is up to 99 px higher. Type 12 marks it for extra speed in the frame loop.
                Particle newCenterParticle = new Particle((int) (random.nextFloat() * horizontalSpread), currentHeight - (verticalSpacing2 * i / 10) - random.nextInt(100));
                newCenterParticle.imageId = ParticleConfig.secondaryImages[ParticleConfig.random.nextInt(ParticleConfig.secondaryImages.length)];
                newCenterParticle.type = 12;
                particles.add(newCenterParticle);

            }

            long t = 0;
            while (!stopped) {
                long mgn = System.nanoTime();
                Canvas canvas = null;
                try {
                    // A failed or null lock ends the loop, which then releases the surface.
                    canvas = surface.lockCanvas(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (canvas == null) {
                    break;
                }
                try {
                    // キャンバスをクリア
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    long last = t;
                    t = System.nanoTime();
                    int dt; //経過時間を元に移動量を算出
                    // The first frame moves by `scrollSpeed` itself. Later frames scale it by
                    // elapsed milliseconds over 6, so 12 ms at a speed of 6 moves 12*6/6 = 12 px.
                    if (last == 0) {
                        dt = scrollSpeed;
                    } else {
                        float deltaTime = (t - last) / 1e6f;
                        dt = Math.round(deltaTime * scrollSpeed / 6);
                    }

                    //キャンバスに画像を再描画
                    boolean hasVisible = false;
                    for (int i = 0, size = particles.size(); i < size; i++) {
                        if (stopped) {
                            break;
                        }
                        Particle p = particles.get(i);

                        // 座標を移動
                        currentHeight = p.y + dt;
                        p.y = currentHeight;
                        int currentX = p.x + 0;
                        p.x = currentX;

                        // Type-12 particles move an extra 31% of `dt`, truncated: a `dt` of 10
                        // adds 3, for 13 px in total.
                        if (p.type == 12) {
                            currentHeight = p.y + (int) (dt * 0.31f);
                            p.y = currentHeight;
                        }

                        // 画面外かチェック
                        if (currentHeight > topBound && currentHeight < surfaceHeight) {
                            Bitmap bitmap = loadBitmap(p.imageId);
                            if (bitmap != null) {
                                canvas.drawBitmap(bitmap, currentX, currentHeight, paint);
                                hasVisible = true;
                            }
                        }
                    }

                    // This also ends the animation when no visible particle's bitmap could be
                    // loaded. `stopped` is set inside `lock` with a notify, and the outer loop
                    // then exits.
                    if (!hasVisible) {
                        particles.clear();
                        try {
                            synchronized (lock) {
                                stopped = true;
                                lock.notify();
                            }
                            //通知，完成
                            if (listener != null) {
                                listener.onRenderEnd();
                            }
                        } catch (Throwable e) {
                            EvvitraSDkManager.getInstance().upLoadCatchException(e);
                        }
                    }
                } finally {
                    try {
                        // Runs even after a stop, so a locked canvas is always posted before
                        // leaving the loop.
                        surface.unlockCanvasAndPost(canvas);
                    } catch (IllegalArgumentException e) {
                        // stop rendering when the canvas can no longer be posted
                        break;
                    }
                }

                // Measures this frame's work in milliseconds and sleeps for the rest of 6 ms; a 2
                // ms frame sleeps 4 ms, and a frame of 6 ms or more doesn't sleep.
                long delta = (System.nanoTime() - mgn) / 1000000;
                long frameTime = delta;
                float sleep = 6 - frameTime;
                if (sleep > 0) {
                    SystemClock.sleep((long) sleep);
                }

            }
            // Reached after the loop ends through `stopped` or one of the breaks.
            surface.release();
            particles.clear();
            bitmapCache.clear();
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }

    }

    /**
     * Only stores the inputs and fixes `particleCount` at 35; the surface arrives later through
     * `onSurfaceTextureAvailable`.
     */
    public TextureViewRenderer(Resources resources, Bitmap sourceBitmap) {
        super("TextureViewCanvas Renderer");
        try {
            this.resources = resources;

            // ペイント初期化
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);


            this.sourceBitmap = sourceBitmap;
            this.particleCount = 35;

        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    /**
     * Ids 0 to 4 map to the source bitmap at 100%, 90%, 80%, 70% and 60% of its size, so a 230x325
     * source with id 2 gives 184x260. Any other id is decoded as a drawable resource. Results are
     * cached, and null is returned on failure or without a source.
     */
    public final Bitmap loadBitmap(int resId) {
        Bitmap bitmap = null;
        try {
            if (bitmapCache == null || sourceBitmap == null) {
                return null;
            }

            if (bitmapCache.containsKey(resId) && bitmapCache.get(resId).get() != null) {
                bitmap = bitmapCache.get(resId).get();
            } else {
                switch (resId) {
                    case 0:
                        bitmap = sourceBitmap;
                        break;
                    case 1:
                        bitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) (sourceBitmap.getWidth() * 0.9), (int) (sourceBitmap.getHeight() * 0.9), true); // 90%のサイズ
                        break;
                    case 2:
                        bitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) (sourceBitmap.getWidth() * 0.8), (int) (sourceBitmap.getHeight() * 0.8), true); // 80%のサイズ
                        break;
                    case 3:
                        bitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) (sourceBitmap.getWidth() * 0.7), (int) (sourceBitmap.getHeight() * 0.7), true); // 70%のサイズ
                        break;
                    case 4:
                        bitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) (sourceBitmap.getWidth() * 0.6), (int) (sourceBitmap.getHeight() * 0.6), true); // 60%のサイズ
                        break;
                    default:
                        bitmap = BitmapFactory.decodeResource(resources, resId);
                        break;
                }
                // A null result is stored as well, but counts as a miss on the next call because
                // its `get()` returns null.
                bitmapCache.put(resId, new WeakReference<>(bitmap));
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
        return bitmap;
    }

    /**
     * Records the size before publishing the texture, so the render thread woken by `notify` sees
     * the new dimensions.
     */
    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int w, int h) {
        try {
            surfaceWidth = w;
            surfaceHeight = h;
            synchronized (lock) {
                this.surfaceTexture = surfaceTexture;
                lock.notify();
            }

        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }

    /**
     * Only the fields change; the particle layout isn't redone until the next `renderFrames` call.
     */
    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int w, int h) {
        surfaceWidth = w;
        surfaceHeight = h;
    }

    /**
     * Clearing the texture makes the next `renderFrames` return early and `run` wait. Returning
     * true lets the TextureView release the SurfaceTexture itself.
     */
    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {

        try {

            synchronized (lock) {
                this.surfaceTexture = null;
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }

        return true;

    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * Calls `onRenderStart` before any surface exists. It resets `stopped`, so a stop set before
     * the thread starts has no effect. It then alternates between waiting for a texture and
     * rendering until stopped.
     */
    @Override
    public final void run() {
        try {
            if (listener != null) {
                listener.onRenderStart();
            }

            stopped = false;

            while (!stopped) {
                SurfaceTexture surfaceTexture = null;
                synchronized (lock) {
                    // Loops around `wait` so a wake-up counts only when a texture is present or a
                    // stop was requested.
                    while ((!stopped) && ((surfaceTexture = this.surfaceTexture) == null)) {
                        try {
                            lock.wait();
                        } catch (InterruptedException ie) {
                            // An interrupt becomes a RuntimeException, which the outer catch
                            // uploads, and the thread then ends.
                            throw new RuntimeException(ie);
                        }
                    }

                    if (stopped) {
                        break;
                    }
                }

                renderFrames();
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }


    }
}
