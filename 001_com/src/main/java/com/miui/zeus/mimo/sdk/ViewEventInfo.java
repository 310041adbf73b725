package com.miui.zeus.mimo.sdk;

public class ViewEventInfo {
}
