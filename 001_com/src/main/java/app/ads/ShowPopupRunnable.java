/*
 * Shows the reward card on the main thread unless its activity is null or destroyed, then records
 * the exit popup as shown for that popup type.
 */
package app.ads;

class ShowPopupRunnable implements Runnable {
    final PopupCallback owner;

    ShowPopupRunnable(PopupCallback popupCallback) {
        this.owner = popupCallback;
    }

    @Override
    public void run() {
        if (owner.activity != null && !owner.activity.isDestroyed()) {
            owner.rewardCard.show();
            PopupCallback popupCallback = this.owner;
            popupCallback.manager.markExitShown(popupCallback.type);
        }

    }
}
