package com.torbedor.iReader.JNI.ui;

/**
 * Key codes and actions as the engine numbers them; the ordinal is what is sent.
 */
public class JNIEnum {

    /**
     * The ordinal is what is sent, so keep this order in all three enums and add new values only
     * at the end.
     */
    public enum KeyAction {
        KeyAction_Unknow,
        KeyAction_Down,
        KeyAction_Up
    }

    public enum KeyCode {
        KeyCode_Unknow,
        Keycode_Back,
        KeyCode_Menu,
        KeyCode_Search,
        KeyCode_Volume_Up,
        KeyCode_Volume_Down
    }

    public enum TouchAction {
        TouchAction_Unknow,
        TouchAction_Down,
        TouchAction_Up,
        TouchAction_Move
    }
}
