package app.event;

/**
 * A skin element that takes touch events and the values a skin script sets on it.
 */
public interface SkinEventTarget {

    boolean containsPoint(float targetX, float targetY);

    void down(float targetX, float targetY);

    void move(float ax, float ay);

    void up(float targetX, float targetY);

    void click();

    void doubleClick();

    void longPress(float targetX, float targetY);

    void setText(String text);

    /**
     * The skin script gives visibility as text, not as a View constant; applyHiddenValue also
     * takes a string.
     */
    void setVisibility(String value);

    boolean isInvisible();

    void applyHiddenValue(String hiddenString);
}
