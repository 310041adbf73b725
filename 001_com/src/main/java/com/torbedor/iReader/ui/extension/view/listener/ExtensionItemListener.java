package com.torbedor.iReader.ui.extension.view.listener;

import com.torbedor.iReader.read.Config.ThemeEntry;

/**
 * 主题的item事件监听者
 */
public interface ExtensionItemListener {
    /**
     * 主题条目的参数设置等事件
     *
     * @return true 消耗此次的事件
     */
    public boolean onItemSelected(ThemeEntry themeEntry, int parameter_unread);

}
