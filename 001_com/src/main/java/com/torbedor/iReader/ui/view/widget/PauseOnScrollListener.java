package com.torbedor.iReader.ui.view.widget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

/**
 * Pauses image loading while a list is dragged (pauseOnScroll) or flung (pauseOnFling) and
 * resumes it when the list settles; scroll events are passed on to an optional listener.
 */
public class PauseOnScrollListener extends RecyclerView.OnScrollListener {

    private final boolean mPauseOnScroll;
    private final boolean mPauseOnFling;
    private final RecyclerView.OnScrollListener mExternal;

    public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        this(pauseOnScroll, pauseOnFling, null);
    }

    public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling, RecyclerView.OnScrollListener external) {
        mPauseOnScroll = pauseOnScroll;
        mPauseOnFling = pauseOnFling;
        mExternal = external;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        try {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // IDLE resumes whatever the flags are, so a pause from dragging or flinging
                    // always ends when the list stops.
                    Glide.with(recyclerView.getContext()).resumeRequests();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    if (mPauseOnScroll) {
                        // Glide.with(context) pauses the request manager of that context, which
                        // other views using the same context share.
                        Glide.with(recyclerView.getContext()).pauseRequests();
                    }
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    if (mPauseOnFling) {
                        Glide.with(recyclerView.getContext()).pauseRequests();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Glide refuses destroyed activities; loading just is not paused then.
        }
        // Called even when Glide threw, so the external listener sees every state change.
        if (mExternal != null) {
            mExternal.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (mExternal != null) {
            mExternal.onScrolled(recyclerView, dx, dy);
        }
    }
}
