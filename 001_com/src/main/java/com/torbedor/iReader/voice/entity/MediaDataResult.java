package com.torbedor.iReader.voice.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio books of the download folder with their chapters.
 */
public class MediaDataResult {

    /**
     * Both lists start empty rather than null, so callers can iterate them as built.
     */
    public List<MediaBookItem> books = new ArrayList<>();
    public List<MediaChapterItem> chapters = new ArrayList<>();
}
