package com.torbedor.iReader.JNI.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery on the current page: its images and the main and sub titles of each, filled by the
 * engine for the given screen orientation.
 */
public class JNIGalleryImageInfo {
    public final int mOrientation;
    /**
     * The three lists are parallel: index i of each belongs to one image. addImage keeps them the
     * same length.
     */
    private final List<String> mGalleryImages = new ArrayList<>();
    private final List<String> mGalleryMainTitles = new ArrayList<>();
    private final List<String> mGallerySubTitles = new ArrayList<>();

    public JNIGalleryImageInfo(int orientation) {
        mOrientation = orientation;
    }

    /** Called by the engine, once per image. */
    public void addImage(String image, String mainTitle, String subTitle) {
        mGalleryImages.add(image);
        mGalleryMainTitles.add(mainTitle);
        mGallerySubTitles.add(subTitle);
    }

    /**
     * The live list is returned. Adding to it directly breaks the alignment with the title lists.
     */
    public List<String> getGalleryImages() {
        return mGalleryImages;
    }

    public List<String> getGalleryMainTitles() {
        return mGalleryMainTitles;
    }

    public List<String> getGallerySubTitles() {
        return mGallerySubTitles;
    }
}
