/*
 * Drives the price-reminder list screen through the shared BookshelfManager. The presenter
 * registers itself as the manager's load callback in onCreate and starts the load in
 * onViewCreated. When the load ends, onSuccess shows and refreshes the list, or onError shows the
 * error state. The fragment reads the rows through getPriceRemindBooks, which returns the
 * manager's list.
 */
package app.bookshelf.presenter;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.ui.PriceRemindFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.List;

public class PriceRemindPresenter extends FragmentPresenter<PriceRemindFragment> implements BookshelfManager.LoadCallback {

    public PriceRemindPresenter(PriceRemindFragment view) {
        super(view);
    }

    public List<PriceRemindBook> getPriceRemindBooks() {
        return BookshelfManager.getInstance().getPriceRemindBooks();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before onViewCreated starts the load, so the load result reaches
        // this presenter.
        BookshelfManager.getInstance().setLoadCallback(this);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BookshelfManager.getInstance().loadPriceRemindBooks();
    }

    @Override
    public void onSuccess() {
        // The load can finish after the fragment is detached, so the view is touched only while it
        // is still attached.
        if (isViewAttached()) {
            getView().showList();
            getView().refreshList();
        }
    }

    @Override
    public void onError(String msg) {
        if (isViewAttached()) {
            getView().showError();
        }
    }
}
