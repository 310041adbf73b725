package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The reading page's view (layout browser_txt, id bookview). It holds the engine's MainView, which
 * the reader adds as its first child, and, once a renderer is set, a GL surface on which the engine
 * draws its frames. The surface's life is told to the SurfaceEvent listener.
 */
public class BookView extends FrameLayout {

    /** The GL surface's life, as the engine needs it (create, size, destroy). */
    public interface SurfaceEvent {
        void onSurfaceCreated();

        void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

        void onSurfaceDestroyed();
    }

    /** Told on the main thread after each frame the renderer has drawn. */
    public interface DrawCallback {
        void onFrameDrawn();
    }

    private GLSurfaceView mSurfaceView;
    private SurfaceEvent mSurfaceEvent;
    private DrawCallback mDrawCallback;

    /**
     * The callback is read once into a local, so clearing it between the check and the call cannot
     * turn the call into a null call. This task runs on the main thread.
     */
    private final Runnable mFrameDrawnTask = new Runnable() {
        @Override
        public void run() {
            DrawCallback callback = mDrawCallback;
            if (callback != null) {
                callback.onFrameDrawn();
            }
        }
    };

    public BookView(Context context) {
        super(context);
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSurfaceEvent(SurfaceEvent event) {
        mSurfaceEvent = event;
    }

    public void setDrawCallback(DrawCallback callback) {
        mDrawCallback = callback;
    }

    public boolean hasRenderer() {
        return mSurfaceView != null;
    }

    /**
     * Creates the GL surface (translucent, drawn on request) with the renderer and adds it after
     * the views already held, so the MainView stays the first child.
     */
    public void setRenderer(GLSurfaceView.Renderer renderer) {
        // Only the first renderer takes effect. Later calls are ignored, so the view holds one GL
        // surface at most.
        if (mSurfaceView != null) {
            return;
        }
        GLSurfaceView surfaceView = new GLSurfaceView(getContext());
        // GLSurfaceView takes the client version and the config chooser only before setRenderer.
        // Keep these lines above it.
        surfaceView.setEGLContextClientVersion(2);
        // RGBA at 8 bits each, a 16-bit depth buffer and no stencil. The alpha channel is needed
        // for the translucent format below.
        surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        // Translucent, so the views beneath (the MainView) show through where the engine draws
        // transparent pixels.
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        surfaceView.setRenderer(renderer);
        // The render mode can be set only after setRenderer. With WHEN_DIRTY, a frame is drawn
        // only on requestRender.
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mSurfaceEvent != null) {
                    mSurfaceEvent.onSurfaceCreated();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (mSurfaceEvent != null) {
                    mSurfaceEvent.onSurfaceChanged(holder, format, width, height);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mSurfaceEvent != null) {
                    mSurfaceEvent.onSurfaceDestroyed();
                }
            }
        });
        // Set before addView; hasRenderer is true from here on.
        mSurfaceView = surfaceView;
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Asks for a new frame: from the GL surface when there is one, else the views redraw. */
    public void requestRender() {
        if (mSurfaceView != null) {
            mSurfaceView.requestRender();
        } else {
            // Without a surface, this view and each child are invalidated by posting, so this may
            // be called off the main thread.
            postInvalidate();
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).postInvalidate();
            }
        }
    }

    /** Called on the GL thread after the engine drew a frame. */
    public void onFrameDrawn() {
        // Moves the report from the GL thread to the main thread. The callback may still be
        // cleared before the task runs, which the task checks.
        if (mDrawCallback != null) {
            post(mFrameDrawnTask);
        }
    }

    /** Shows or hides the GL layer (hidden until the book's first page is laid out). */
    public void setLayerVisible(boolean visible) {
        if (mSurfaceView != null) {
            mSurfaceView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
