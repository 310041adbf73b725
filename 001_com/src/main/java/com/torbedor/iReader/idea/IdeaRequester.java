package com.torbedor.iReader.idea;

/**
 * Requests the ideas of the book being read.
 */
public class IdeaRequester {
}
