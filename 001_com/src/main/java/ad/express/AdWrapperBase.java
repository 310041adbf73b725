package ad.express;

/**
 * Base of the ad wrappers: the wrapped ad with the slot (position) id and ad type it was loaded
 * for.
 */
public abstract class AdWrapperBase<T> {

    protected final T ad;
    protected final String positionId;
    protected final int adType;

    protected AdWrapperBase(T ad, String positionId, int adType) {
        this.ad = ad;
        this.positionId = positionId;
        this.adType = adType;
    }

    public T getWrappedAd() {
        return ad;
    }
}
