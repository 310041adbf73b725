package com.torbedor.iReader.read.ui.bean;

/**
 * The bottom bar data of the reading page.
 */
public class ReadBottomBean {
}
