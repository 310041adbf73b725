package com.torbedor.iReader.read.ui;

/**
 * Holds the order view drawn on a fee page of the reader.
 */
public class ReadOrderHolder {
}
