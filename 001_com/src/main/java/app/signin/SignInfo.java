package app.signin;

import java.util.ArrayList;
import java.util.List;

/**
 * Shelf sign-in data as parsed by ShelfSignFetcher from the "sign", "read", "gold" and "button"
 * objects of the sign response. A fresh instance is the empty state: not signed, no buttons.
 */
public class SignInfo {
    /** Text of the sign button ("buttonNameNew"). */
    public String buttonName;
    public boolean signed;
    public String desc;
    public String desc2;
    /** Where the sign button leads; jumpType says how it is opened (2: a web page). */
    public String url;
    public int jumpType;
    public int status;
    /** Today's read time from the "read" object. */
    public int readTime;
    public int unclaimedCoin;

    public boolean goldShow;
    public int goldAmount;
    public String goldAmountText;
    public String goldText;
    public String goldUrl;

    /** Header style: 1 shows the signed layout with title and desc. */
    public int style;
    public String title;

    /**
     * Never null on a fresh instance, so callers can iterate without checking.
     */
    public List<SignButton> buttons = new ArrayList<>();

    /**
     * An inner, non-static class: instances are created through a SignInfo instance.
     */
    public class SignButton {
        public String num;
        public String type;
        public String name;
    }
}
