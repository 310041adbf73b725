package com.torbedor.iReader.View.box.listener;

/**
 * A view with a night shade: startNightAnim fades the shade in or out to match the current
 * night-mode setting.
 */
public interface NightAnimationInterface {
    /**
     * Takes no state: each shaded view reads the current night setting itself via
     * NightShadowDrawer.isNight().
     */
    void startNightAnim();
}
