package ad.sdk.core.model.impl.feed.bean;

import com.telrono.advlib.core.AdModel;

/**
 * The model of a loaded feed (information-flow) ad. Feed ads keep their title and description as
 * given, which is how callers tell them apart from other ad models.
 */
public abstract class FeedAdModel implements AdModel {
}
