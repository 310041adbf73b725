package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.batch.model.DownloadData;

import java.util.ArrayList;
import java.util.List;

/**
 * A comic's chapter list as parsed from its list file: the comic's id, name, author, state and
 * version, and its chapters. In the downloaded list it stands for the whole comic, with the
 * chapters on the device and the bytes they take.
 */
public class ParserPaints extends DownloadData {

    public String mCartoonId;
    public String mCartoonName;
    public String mCartoonAuthor;
    /** Serial state ("cs") as the server gives it. */
    public String mCartoonStatus;
    public int mCartoonTotalPaint;
    public int mVersion;
    public long timeStamp;
    /** Chapters on the device. */
    public int count;
    /** Bytes they take. */
    public long storageSpace;

    private final ArrayList<CartoonPaint> paints = new ArrayList<>();

    public void add(CartoonPaint paint) {
        paints.add(paint);
    }

    public List<CartoonPaint> getPaints() {
        // The live list, not a copy: changes through it change the comic's chapters, kept in the
        // order added.
        return paints;
    }

    public int getSize() {
        return paints.size();
    }

    @Override
    public String getBookId() {
        return mCartoonId;
    }

    @Override
    public int getChapterId() {
        // An entry stands for the whole comic, so there is no single chapter and the id is 0.
        return 0;
    }

    @Override
    public String getBookName() {
        return mCartoonName;
    }

    @Override
    public String getChapterName() {
        // For the same reason the comic's name serves as the chapter name.
        return mCartoonName;
    }
}
