package app.cloud;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import app.task2.Observable2;
import app.task2.Observer2;

/**
 * Reports only a failed pack acceptance, as a toast; success shows nothing.
 */
class PackAcceptCallback implements Observer2 {
    final ShelfAddTask outer;

    PackAcceptCallback(ShelfAddTask relLeid) {
        this.outer = relLeid;
    }

    @Override
    public void update(Observable2 observable, boolean success, Object object) {
        if (!success) {
            APP.showToast(APP.getString(R.string.pack_accept_fail));
        }
    }
}
