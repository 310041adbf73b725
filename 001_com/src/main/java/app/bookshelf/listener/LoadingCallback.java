/*
 * Callback pair signalling that loading started and that a recommendation bean arrived.
 */
package app.bookshelf.listener;

import app.bookshelf.model.ShelfRecommendBean;

/**
 * 加载回调
 */
public interface LoadingCallback {

    void onLoaded(ShelfRecommendBean bean);

    void onLoading();
}
