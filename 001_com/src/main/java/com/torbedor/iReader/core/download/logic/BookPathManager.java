package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.tools.StorageUtil;

/**
 * Where the club audio albums (type 27) keep their files: the same layout as DownloadPathProvider
 * (files/, info/, downlist.info), under their own root "ddRead/club/".
 */
class BookPathManager extends DownloadPathProvider {

    @Override
    public String getBasePath() {
        // The sub-folders are the same as the parent's; only this root differs, so club files sit
        // apart.
        return StorageUtil.getStorageRoot() + "ddRead/club/";
    }
}
