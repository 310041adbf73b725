package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.cartoon.CartoonHeadLoader;
import com.torbedor.iReader.cartoon.CartoonPaintHead;

/**
 * A loaded (or failed, then mHead is null) chapter head, with the task that asked for it and the
 * fee type (priority) of the request.
 */
public class CartoonHeadResult {

    /**
     * Taken from the request, so the answer keeps the request's priority.
     */
    public int mFeeType;
    public CartoonHeadLoader.HeadTask mHeader;
    public CartoonPaintHead mHead;

    public CartoonHeadResult(int feeType, CartoonHeadLoader.HeadTask header, CartoonPaintHead head) {
        mFeeType = feeType;
        mHeader = header;
        mHead = head;
    }
}
