/*
 * Base for fee callbacks that also handle ClubFeeBean data. isAllowed accepts any key unless it is
 * overridden, and onFeeSuccess skips the player reload for these listeners.
 */
package audio.fee;

import com.torbedor.iReader.voice.entity.ClubFeeBean;

import callback.ActionCallback;

public abstract class ClubFeeListenerBase implements ActionCallback<AudioDownloadInfo> {

    public boolean isAllowed(String key) {
        return true;
    }

    public abstract boolean handleBean(ClubFeeBean clubFeeBean);

    public abstract void dispatchBean(ClubFeeBean clubFeeBean);

}
