package loadmore;

import android.view.View;

/**
 * The footer of a paged list: loading the next page, failed (tap to retry), or no more pages.
 * The one interface for this; ListFragment, LoadMoreFooterView and WindowVideoRecBookList use it.
 */
public interface LoadMoreStatus {

    void onLoading();

    void onError();

    void onNoMore();

    /** The footer view to add to the list. */
    View getView();

    /** Called when the user taps the footer in the error state. */
    void setRetryListener(View.OnClickListener retryListener);
}
