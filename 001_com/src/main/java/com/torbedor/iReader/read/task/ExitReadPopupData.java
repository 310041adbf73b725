/*
 * Holds the texts and the task for a dialog shown on leaving reading, and is built through a
 * nested builder. The data class has no setters. The builder loads the title and both button texts
 * from string resources when it is created, and leaves content and hint null unless they are set.
 * build copies every builder field through the private constructor, so changing the builder
 * afterwards does not touch an object already built.
 */
package com.torbedor.iReader.read.task;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;

/**
 * @desc 弹窗数据对象
 */
public class ExitReadPopupData {
    // 弹窗唯一key
    private String key;
    // 标题
    private String title;
    // 内容
    private String content;
    // 左侧button
    private String leftText;
    // 右侧button
    private String rightText;
    // 辅助提示信息
    private String hint;
    // 任务信息
    private ReadGoldTask task;

    public String getContent() {
        return content;
    }

    public String getKey() {
        return key;
    }

    public String getLeftText() {
        return leftText;
    }

    public ReadGoldTask getTask() {
        return task;
    }

    public String getRightText() {
        return rightText;
    }

    public String getHint() {
        return hint;
    }

    public String getTitle() {
        return title;
    }

    /**
     * hint and task are left out of this text.
     */
    @Override
    public String toString() {
        return "ExitReadPopupData{" +
                "key='" + key + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", leftBtn='" + leftText + '\'' +
                ", rightBtn='" + rightText + '\'' +
                '}';
    }

    /**
     * Only the builder can create instances, which is how the resource defaults for the title and
     * the buttons get applied.
     */
    private ExitReadPopupData(ExitReadPopupBuilder builder) {
        this.key = builder.key;
        this.title = builder.title;
        this.content = builder.content;
        this.leftText = builder.leftText;
        this.rightText = builder.rightText;
        this.task = builder.task;
        this.hint = builder.hint;
    }

    public static class ExitReadPopupBuilder {
        private String key;
        /**
         * These defaults are resolved when the builder is constructed, so APP must be able to load
         * strings at that moment.
         */
        private String title = APP.getString(R.string.read_task_dialog_title);
        private String content;
        private String leftText = APP.getString(R.string.read_task_dialog_btn_exit);
        private String rightText = APP.getString(R.string.read_task_dialog_btn_continue);
        private String hint;
        private ReadGoldTask task;

        /**
         * key and task are taken up front. key can still be replaced later through setKey, but
         * task cannot.
         */
        public ExitReadPopupBuilder(String key, ReadGoldTask task) {
            this.key = key;
            this.task = task;
        }

        public ExitReadPopupData build() {
            return new ExitReadPopupData(this);
        }

        public ExitReadPopupBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public ExitReadPopupBuilder setKey(String key) {
            this.key = key;
            return this;
        }

        public ExitReadPopupBuilder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public ExitReadPopupBuilder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public ExitReadPopupBuilder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public ExitReadPopupBuilder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
