package com.torbedor.iReader.bookshelf.ui;

/**
 * The serial page of the shelf container (page 1). It shows the shelf as BaseFAVFragment does;
 * its presenter does not report the read time for it (see ShelfBannerPresenter).
 */
public class SerialFAVFragment extends BaseFAVFragment {
}
