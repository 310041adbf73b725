package com.vivo.mobilead.model.action;

/**
 * What the user did on an ad widget.
 */
public enum ActionType {
    /**
     * This is the only value, so every action is either CLICK or null.
     */
    CLICK
}
