/*
 * Declares two callbacks, each receiving an integer position: onSelect and onClick.
 */
package app.callback;

public  interface HolderListener {
    void onSelect(int pos);

    void onClick(int pos);
}
