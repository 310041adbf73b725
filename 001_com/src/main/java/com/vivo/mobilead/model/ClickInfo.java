package com.vivo.mobilead.model;

import android.view.View;

import com.vivo.mobilead.model.action.ActionType;

/**
 * One click on an ad widget: the touch coordinates, the action, the clicked view, and the area and
 * jump data of the native ad. Built by the click views and handed to their OnADWidgetClickListener.
 */
public class ClickInfo {
    /**
     * Raw coordinates are on the screen, while x and y are within the view, as MotionEvent gives
     * them. No field is checked.
     */
    private int rawX;
    private int rawY;
    private int x;
    private int y;
    private boolean flag;
    private ActionType actionType;
    private View view;
    private int mode;
    private double primaryValue;
    private double secondaryValue;
    private int area;
    private boolean jump;

    /**
     * Fills in the touch, the flag and the action. View, mode, values, area and jump stay at 0,
     * false or null until their with-methods are called.
     */
    public static ClickInfo create(int rawX, int rawY, int x, int y, boolean flag, ActionType actionType) {
        return new ClickInfo().withRawX(rawX).withRawY(rawY).withX(x).withY(y).withFlag(flag).withActionType(actionType);
    }

    /**
     * Each with-method changes this object and returns it, so a single instance is filled in one
     * chain.
     */
    public ClickInfo withRawX(int rawX) {
        this.rawX = rawX;
        return this;
    }

    public ClickInfo withRawY(int rawY) {
        this.rawY = rawY;
        return this;
    }

    public ClickInfo withX(int x) {
        this.x = x;
        return this;
    }

    public ClickInfo withY(int y) {
        this.y = y;
        return this;
    }

    public ClickInfo withFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    public ClickInfo withActionType(ActionType actionType) {
        this.actionType = actionType;
        return this;
    }

    public ClickInfo withView(View view) {
        this.view = view;
        return this;
    }

    public ClickInfo withMode(int mode) {
        this.mode = mode;
        return this;
    }

    public ClickInfo withPrimaryValue(double primaryValue) {
        this.primaryValue = primaryValue;
        return this;
    }

    public ClickInfo withSecondaryValue(double secondaryValue) {
        this.secondaryValue = secondaryValue;
        return this;
    }

    public ClickInfo withArea(int area) {
        this.area = area;
        return this;
    }

    public ClickInfo withJump(boolean jump) {
        this.jump = jump;
        return this;
    }

    public int getRawX() {
        return rawX;
    }

    public int getRawY() {
        return rawY;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean getFlag() {
        return flag;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public View getView() {
        return view;
    }

    public int getMode() {
        return mode;
    }

    public double getPrimaryValue() {
        return primaryValue;
    }

    public double getSecondaryValue() {
        return secondaryValue;
    }

    public int getArea() {
        return area;
    }

    public boolean isJump() {
        return jump;
    }
}
