package ad.express;

/**
 * Holds the listener a caller set on a wrapped ad, with the slot id and ad type of the ad.
 */
public class ListenerHolder<L> {

    protected final String positionId;
    protected final int adType;
    protected L listener;

    public ListenerHolder(String positionId, int adType) {
        this.positionId = positionId;
        this.adType = adType;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }
}
