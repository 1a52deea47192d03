// Stand-in for the liveness SDK's beep player: plays the raw sound resource when a scan ends (0: no sound).
package com.microblink.liveness.fragment.overlay.components;

import android.content.Context;
import android.media.MediaPlayer;

public class BeepSoundPlayer {
    private final Context context;
    private final int soundResId;

    public BeepSoundPlayer(Context context, int soundResId) {
        this.context = context;
        this.soundResId = soundResId;
    }

    public void play() {
        if (soundResId == 0) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(context, soundResId);
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }
}
