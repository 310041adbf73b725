package com.torbedor.iReader.batch.model;

import java.util.List;

/**
 * The server's list of the audio chapters a user owns for one book.
 */
public class AssetsAudio {

    /**
     * Ids of the owned audio chapters; null until assigned.
     */
    public List<Integer> assetList;
}
