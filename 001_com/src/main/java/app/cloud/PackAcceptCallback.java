/*
 * Observer for the serialized-package fee request started by ShelfAddTask; a failed result shows a
 * pack-accept failure toast, and success is ignored.
 */
package app.cloud;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import app.task2.TaskObservable;
import app.task2.TaskObserver;

class PackAcceptCallback implements TaskObserver {
    final ShelfAddTask outer;

    PackAcceptCallback(ShelfAddTask relLeid) {
        this.outer = relLeid;
    }

    @Override
    public void update(TaskObservable observable, boolean success, Object object) {
        if (!success) {
            APP.showToast(APP.getString(R.string.pack_accept_fail));
        }
    }
}
