package popup;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A popup (dialog, guide, window) shown over a page. Popups wait in one queue so that only one
 * shows at a time: {@link #enqueue} (or {@link #display}) adds one, and the waiting popup with the
 * highest {@link #getPriority} whose {@link #canShow} holds is shown when none is showing.
 * {@link #finish} (or {@link #hide}) closes it and lets the next one show. The page is held
 * weakly.
 */
public abstract class PopupBase<T extends BaseFragment> {

    private static final List<PopupBase<?>> QUEUE = new ArrayList<>();
    private static PopupBase<?> current;

    private final WeakReference<T> fragmentRef;

    public PopupBase(T fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    /** The page the popup belongs to, or null once it is gone. */
    public T getFragment() {
        return fragmentRef.get();
    }

    /** Whether the popup may show now; by default while its page is alive. */
    public boolean canShow() {
        return getFragment() != null;
    }

    /** Shows the popup; called from the queue. */
    public abstract void show();

    public abstract boolean isShowing();

    /** Closes the popup's views. */
    public abstract void dismiss();

    /** Higher shows first. */
    public abstract int getPriority();

    /** Whether the back key may close the popup; by default not. */
    public boolean canDismissByBack() {
        return false;
    }

    /** Clears what the popup kept from an earlier showing; by default nothing. */
    public void reset() {
    }

    /** Adds the popup to the queue; it shows at once when nothing else is showing. */
    public void enqueue() {
        synchronized (QUEUE) {
            // A popup that is already waiting is not added twice, but showNext still runs.
            if (!QUEUE.contains(this)) {
                int i = 0;
                // The popup is inserted after every popup of equal or higher priority, so equal
                // priorities keep their arrival order.
                while (i < QUEUE.size() && QUEUE.get(i).getPriority() >= getPriority()) {
                    i++;
                }
                QUEUE.add(i, this);
            }
        }
        showNext();
    }

    /** Same as {@link #enqueue}. */
    public void display() {
        enqueue();
    }

    /** Same as {@link #finish}. */
    public void hide() {
        finish();
    }

    /** Takes the popup out of the queue, closes it and lets the next waiting popup show. */
    public void finish() {
        synchronized (QUEUE) {
            QUEUE.remove(this);
            if (current == this) {
                current = null;
            }
        }
        // dismiss runs even when the popup was only waiting and never shown.
        dismiss();
        showNext();
    }

    private static void showNext() {
        PopupBase<?> next = null;
        synchronized (QUEUE) {
            // A current popup that no longer reports showing frees the slot without finish being
            // called.
            if (current != null && current.isShowing()) {
                return;
            }
            current = null;
            for (int i = 0; i < QUEUE.size(); ) {
                PopupBase<?> popup = QUEUE.get(i);
                // Popups whose page has been collected are dropped from the queue for good.
                if (popup.getFragment() == null) {
                    QUEUE.remove(i);
                    continue;
                }
                // A popup that can't show yet stays queued. It is checked again on the next
                // enqueue or finish.
                if (popup.canShow()) {
                    next = popup;
                    QUEUE.remove(i);
                    current = popup;
                    break;
                }
                i++;
            }
        }
        if (next != null) {
            // show runs outside the QUEUE lock, so a show that enqueues or finishes popups does
            // not hold the lock while it does so.
            next.show();
        }
    }
}
