package loadmore;

/**
 * The whole-page state of a list: loading, failed, nothing to show, or hidden when there is
 * content.
 */
public interface StateView {

    void onLoading();

    void onError();

    void onNone();

    void hide();

    /**
     * True after hide(), while content is shown.
     */
    boolean isHide();
}
