/*
 * Plays a moment's voice clip through the shared audio sender base class. sendAudio wraps the bean
 * in a MomentAudioSource and passes it to the inherited playAudio, but only when the SD card is
 * reported available. Otherwise it shows a short storage-error toast. One lazily built instance
 * serves every caller.
 */
package com.ixvelor.sfim.moment.model;

import android.content.Context;
import android.widget.Toast;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.media.model.AbsAudioSender;
import com.ixvelor.sfim.common.media.model.MediaItem;
import com.ixvelor.sfim.common.util.storage.StorageUtils;
import com.ixvelor.sfim.moment.model.bean.MomentAudioBean;
import com.ixvelor.sfim.session.audio.AudioPlayerManager;

public class MomentAudioSender extends AbsAudioSender<MomentAudioBean> {

    /**
     * Created on the first getInstance call and then reused, so the context passed on that first
     * call is the one kept for later calls.
     */
    private static MomentAudioSender instance;

    private MomentAudioSender(Context context) {
        super(context, true);
    }

    public static MomentAudioSender getInstance(Context context) {
        if (instance == null) {
            // A later caller gets the existing instance even if it passes a different context.
            synchronized (AudioPlayerManager.class) {
                if (instance == null)
                    instance = new MomentAudioSender(context);
            }
        }
        return instance;
    }

    @Override
    public void sendAudio(long startTime, MomentAudioBean audio, AudioControllerListener listener, int count) {
        sendAudioMessage(audio, listener, count, true, startTime);
    }

    private void sendAudioMessage(MomentAudioBean audio, AudioControllerListener listener, int count, boolean fileChange, long startTime) {
        if (StorageUtils.isSdCardAvailable()) {
            MediaItem item = new MomentAudioSource(audio);
            playAudio(item, listener, count, fileChange, startTime);
        } else {
            Toast.makeText(context, R.string.sdcard_not_exist_error, Toast.LENGTH_SHORT).show();
        }
    }
}
