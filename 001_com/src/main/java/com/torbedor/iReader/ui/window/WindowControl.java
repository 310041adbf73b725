package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.torbedor.iReader.tools.LOG;

/**
 * Shows pop-up windows (AbsWindow) over a screen's content, each under an id, at most one per id.
 * Back and menu keys close the top window first. A window leaves the control once it has closed.
 */
public class WindowControl implements IWindowControl {

    private Activity mActivity;
    private Fragment mFragment;
    /** Shown windows in the order they were shown. */
    private final SparseArray<AbsWindow> mWindows = new SparseArray<>();
    private final java.util.ArrayList<Integer> mOrder = new java.util.ArrayList<>();

    public WindowControl(Activity activity) {
        mActivity = activity;
    }

    public WindowControl(Fragment fragment) {
        mFragment = fragment;
    }

    private Activity getActivity() {
        if (mActivity != null) {
            return mActivity;
        }
        return mFragment == null ? null : mFragment.getActivity();
    }

    private ViewGroup getContainer() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * Builds the window and lays it over the screen under this id; a window already shown under
     * the id is closed at once first.
     */
    public void show(int id, AbsWindow window) {
        show(id, window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** As {@link #show(int, AbsWindow)}, laid out in the screen with these params. */
    public void show(int id, AbsWindow window, ViewGroup.LayoutParams params) {
        if (window == null) {
            return;
        }
        ViewGroup container = getContainer();
        Activity activity = getActivity();
        if (container == null || activity == null || activity.isFinishing()) {
            return;
        }
        AbsWindow old = mWindows.get(id);
        if (old != null) {
            old.closeWithoutAnimation();
        }
        window.setId(id);
        window.setWindowControl(this);
        try {
            window.build(id);
        } catch (Throwable e) {
            LOG.e(e);
            return;
        }
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        container.addView(window, params);
        mWindows.put(id, window);
        mOrder.remove(Integer.valueOf(id));
        mOrder.add(id);
        window.onOpen();
        window.onEnterAnimation();
        if (window.getListenerWindowStatus() != null) {
            window.getListenerWindowStatus().onOpened(id);
        }
    }

    /** Called by a window when it has left the screen. */
    void onWindowClosed(AbsWindow window) {
        int id = window.getId();
        if (mWindows.get(id) == window) {
            mWindows.remove(id);
            mOrder.remove(Integer.valueOf(id));
        }
    }

    public void dissmiss(int id) {
        AbsWindow window = mWindows.get(id);
        if (window != null) {
            window.close();
        }
    }

    public void dismissWithoutAnimation(int id) {
        AbsWindow window = mWindows.get(id);
        if (window != null) {
            window.closeWithoutAnimation();
        }
    }

    public void dissmissAll() {
        for (Integer id : new java.util.ArrayList<>(mOrder)) {
            dissmiss(id);
        }
    }

    /** Takes every window off at once. */
    public void clear() {
        for (Integer id : new java.util.ArrayList<>(mOrder)) {
            dismissWithoutAnimation(id);
        }
        mWindows.clear();
        mOrder.clear();
    }

    public boolean isShowing(int id) {
        AbsWindow window = mWindows.get(id);
        return window != null && !window.isClosing();
    }

    public AbsWindow getWindow(int id) {
        return mWindows.get(id);
    }

    public boolean hasShowWindow() {
        for (Integer id : mOrder) {
            if (isShowing(id)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasShowMenu() {
        return hasShowWindow();
    }

    /** The window on top, or null. */
    public AbsWindow getMenuWindows() {
        for (int i = mOrder.size() - 1; i >= 0; i--) {
            AbsWindow window = mWindows.get(mOrder.get(i));
            if (window != null && !window.isClosing()) {
                return window;
            }
        }
        return null;
    }

    /** A menu may open when none is shown and none is still closing. */
    public boolean canOpenMenu() {
        return mOrder.isEmpty();
    }

    public boolean canShowMenu() {
        return canOpenMenu();
    }

    /** A menu may close when one is shown and not closing already. */
    public boolean canCloseMenu() {
        return getMenuWindows() != null;
    }

    /**
     * Back and menu keys close the top window; other keys go to it. False when no window is
     * shown, or the top window did not take the key.
     */
    public boolean dispathKey(KeyEvent event) {
        AbsWindow top = getMenuWindows();
        if (top == null) {
            return false;
        }
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                top.close();
            }
            return true;
        }
        return top.dispatchKeyEvent(event);
    }

    /** After a multi-window change, windows learn whether the screen is immersive now. */
    public void resetByMultiWindow(boolean immersive) {
        for (Integer id : mOrder) {
            AbsWindow window = mWindows.get(id);
            if (window != null) {
                window.isImmersive = immersive;
                window.requestLayout();
            }
        }
    }

    /** Multi-window changes close the windows, whose layout was made for the old size. */
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        dissmissAll();
    }
}
