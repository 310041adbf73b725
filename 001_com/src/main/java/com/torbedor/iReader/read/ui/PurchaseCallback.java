/*
 * Receives the save action of the idea dialog opened by ShowDialogTask. It saves the remark with
 * the book, chapter, price and unlock details captured in that task and notifies the fragment. It
 * then logs a cpl_xiangfa behaviour event and resets the editor submit manager.
 */
package com.torbedor.iReader.read.ui;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.idea.IdeaDialog;

import app.ads.EditorSubmitManager;

class PurchaseCallback implements IdeaDialog.IdeaEditCallback {

    final ShowDialogTask    outer;

    PurchaseCallback(ShowDialogTask outer) {
        this.outer = outer;
    }

    @Override
    public void onSave(String content,
                       String tagLine,
                       boolean isPrivate) {
        this.outer.fragment.saveRemark(content,
                this.outer.bookId,
                this.outer.bookName,
                this.outer.chapterIndex,
                this.outer.chapterName,
                this.outer.price,
                this.outer.unlockCount,
                tagLine,
                isPrivate);
        this.outer.fragment.onIdeaSaved(content, tagLine, isPrivate);
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("bid", this.outer.fragment.getBookId());
        map.put("cid", String.valueOf(this.outer.fragment.getChapterId()));
        // bid and cid are read fresh from the fragment, not from the captured task. The type
        // follows the fragment's isExcerpt flag, and the scope follows the private switch.
        map.put("type", this.outer.fragment.isExcerpt ? "shuzhai" : "xiangfa");
        map.put("scope", isPrivate ? "private" : "all");
        BEvent.event("cpl_xiangfa", map);
        EditorSubmitManager.getInstance().reset();
    }
}
