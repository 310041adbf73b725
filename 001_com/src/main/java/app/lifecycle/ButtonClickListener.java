package app.lifecycle;

import android.view.View;

/**
 * Clicks on the buttons of the shelf's edit bar and menus; the view's tag tells the action.
 */
public interface ButtonClickListener {
    /**
     * One method serves every button, so each button needs its own tag.
     */
    void onClick(View view);
}
