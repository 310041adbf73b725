package com.torbedor.iReader.task.listener;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The view side of a read or listen task: its progress view, the tasks it fetches, the welfare
 * page it opens, its style and report info, and the page it is shown on.
 */
public interface IReadTaskProgress {

    /**
     * taskIds is varargs, so a call may pass no ids at all.
     */
    void fetcherTask(int taskType, int... taskIds);

    View getReadTaskProgressLayout();

    void setOnClickListener(View.OnClickListener clickListener);

    /**
     * Hides the progress view's bubble; views without one do nothing.
     */
    default void hidePop() {
    }

    void jumpGoldH5(Activity context, boolean clickReadTime);

    void setDefaultStyleType(int styleType);

    void setSensorsInfo(Bundle bundle);

    /**
     * Detaching is separate from release. A view may be detached and later resumed with a
     * fragment.
     */
    void onDetachFromFragment();

    void onResumeFromFragment(BaseFragment fragment);

    void release();
}
