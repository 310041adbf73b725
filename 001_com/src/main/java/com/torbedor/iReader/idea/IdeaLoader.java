package com.torbedor.iReader.idea;

/**
 * Loads the ideas of the book being read.
 */
public class IdeaLoader {
}
