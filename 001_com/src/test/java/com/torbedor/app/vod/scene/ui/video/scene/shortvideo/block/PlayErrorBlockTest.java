package com.torbedor.app.vod.scene.ui.video.scene.shortvideo.block;

import static org.junit.Assert.assertFalse;

import android.widget.FrameLayout;

import app.ixdatra.MediaSourceKtKt;
import com.bytedance.playerkit.player.PlayerException;
import com.bytedance.playerkit.player.event.StateError;
import com.torbedor.app.view.block.BlockManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A playback error of the decoder, as the page's player events bring it, turns hardware decoding off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayErrorBlockTest {

    @Test
    public void aDecoderErrorTurnsHardwareDecodingOff() {
        MediaSourceKtKt.setHardwareDecodeEnabled(true);
        BlockManager manager = new BlockManager(RuntimeEnvironment.getApplication());
        manager.addBlock(new PlayErrorBlock());
        manager.createViewIn(new FrameLayout(RuntimeEnvironment.getApplication()));

        StateError error = new StateError();
        error.e = new PlayerException(-499981, "decoder error");
        manager.putData("play_back_event", error);

        assertFalse(MediaSourceKtKt.isHardwareDecodeEnabled());
    }
}
