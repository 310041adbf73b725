package com.torbedor.iReader.ui.view.widget.editor;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;

/**
 * 表情盘底部切换表情包时的处理。翻页已由表情盘自己做（跳到该包第一页），
 * 这里只记下选中了哪个包。
 */
public final class EmotInserter {

    private EmotInserter() {
    }

    /**
     * @param emotType   表情盘的入口类型（ZyEditorHelper.ENTRANCE_*）
     * @param ideaInBook 是否书内想法
     * @param packInfo   选中的表情包
     */
    public static void onPackSelected(int emotType, boolean ideaInBook, EmotPackInfo packInfo) {
        if (packInfo == null) {
            return;
        }
        // Uses the same entrance and inbook keys as EditorStatsReporter, but writes the full event
        // name because it does not go through that prefix. free carries is_free unchanged, so 0
        // means a paid pack.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("entrance", String.valueOf(emotType));
        map.put("inbook", ideaInBook ? "1" : "0");
        map.put("pack_id", String.valueOf(packInfo.id));
        map.put("free", String.valueOf(packInfo.is_free));
        BEvent.event("zyeditor_pack_click", map);
    }
}
