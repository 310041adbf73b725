package com.torbedor.iReader.read.TtsNew.listener;

/** Called when listening is asked for while the TTS plugin is not installed. */
public interface TTSNotInstallListener {
    /**
     * Listening cannot start until the plugin is installed.
     */
    void onPluginNotInstall();
}
