/*
 * Presenter for the bookshelf container fragment; it only hands the view to FragmentPresenter and
 * adds no behavior.
 */
package app.bookshelf.presenter;

import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

public class BkShelfContainerPresenter extends FragmentPresenter<BKShelfContainerFragment> {
    public BkShelfContainerPresenter(BKShelfContainerFragment view) {
        super(view);
    }
}
