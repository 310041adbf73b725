package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.cartoon.download.CartoonAssetLoader;

/**
 * Makes the download logic of a type: 28 (cartoon) downloads through CartoonAssetLoader, books
 * (26) and audio (27) through VoiceDownloadLogic.
 */
public class DownloadProcessorFactory {
    public static DownloadLogic create(int type, int bookId) {
        // Only type 28 goes to the cartoon loader. Every other type, unknown ones too, gets
        // VoiceDownloadLogic.
        if (type == 28) {
            return new CartoonAssetLoader(type, bookId);
        }
        return new VoiceDownloadLogic(type, bookId);
    }
}
