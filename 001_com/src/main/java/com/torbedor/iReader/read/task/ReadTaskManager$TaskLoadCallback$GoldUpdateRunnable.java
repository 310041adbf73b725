package com.torbedor.iReader.read.task;

import app.gold.ContinueReadCoinManager;

/**
 * Runs after the task load and refreshes the continue-read coin configs first. It pushes the gold
 * number only when there is a listener, and with forceRefresh it also redraws the new-book task
 * UI.
 */
class ReadTaskManager$TaskLoadCallback$GoldUpdateRunnable implements Runnable {
   final int goldNum;
   final ReadTaskManager$TaskLoadCallback this$1;

   ReadTaskManager$TaskLoadCallback$GoldUpdateRunnable(ReadTaskManager$TaskLoadCallback callback, int goldNum) {
      this.this$1 = callback;
      this.goldNum = goldNum;
   }

   @Override
   public void run() {
      ContinueReadCoinManager.refreshConfigs();
      if(this.this$1.listener != null) {
         this.this$1.listener.updateGoldNum(this.goldNum);
         if(this.this$1.forceRefresh && this.this$1.manager.readTasksByKey != null) {
            this.this$1.manager.updateNewBookTaskUi(this.this$1.listener, this.this$1.position);
         }
      }

   }
}
