package com.torbedor.iReader.thirdplatform.push;

import java.util.ArrayList;

/** Books a push puts on the shelf: the push type, whether to fetch them at once, and the books. */
public class PushStartShelfInfo {
    /**
     * Stays -1 until a push sets the type.
     */
    public int mType = -1;
    /** 1 downloads at once; 0 only on wifi. */
    public int mAuto;
    public ArrayList<PushBook> mPushBookInfos = new ArrayList<>();
}
