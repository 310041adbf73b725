/*
 * Declares an empty class with no fields or methods.
 */
package com.dorbetor.store;

public class EmptyPlaceholder {}
