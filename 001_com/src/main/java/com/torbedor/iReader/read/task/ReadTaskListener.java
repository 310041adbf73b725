package com.torbedor.iReader.read.task;

/**
 * What the reading-task manager tells the reader and the task views after loading tasks: coins,
 * popups and the configs of the floating and new-user gold views.
 */
public interface ReadTaskListener {
    void updateTotalCoin(int totalCoin);

    void updateGoldNum(int goldNum);

    void showNewUserPopup(ConfigItem configItem);

    void showTaskPopup(ReadGoldTask readGoldTask);

    void updateHalfWelfareUrl(String welfareUrl);

    void updateNewUserGoldDialogConfig(ChapterTaskConfig chapterTaskConfig);

    void updateFloatConfig(BookTaskConfig bookTaskConfig);
}
