package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.idea.bean.LocalIdeaBean;

/**
 * An action picked on a note of the cloud note list (for example 3 = share).
 */
public interface NoteActionListener {

    /**
     * bean is the note acted on; action is a code such as 3 for share.
     */
    void onAction(LocalIdeaBean bean, int action);
}
