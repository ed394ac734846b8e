/*
 * Lazy singleton that loads three short raw sounds into a SoundPool once and plays them while the
 * voice preference is on. Construction needs ApplicationEx.getInstance() to supply a context,
 * because the loads use it.
 */
package com.fentedex.flashlight.torch;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlightfk.R;

import java.util.HashMap;

public class SoundPlayer {

    private static SoundPlayer instance;

    /**
     * Maps the fixed keys 1 to 3 to the sound ids returned by SoundPool.load; play looks them up
     * by key.
     */
    HashMap<Integer, Integer> soundIds = new HashMap<>();

    private SoundPool soundPool;

    private SoundPlayer() {
        // Lollipop and later use the builder with 12 streams on the music stream type, while older
        // versions use the legacy constructor with 3 streams.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(12);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
        }
        Context ctx = ApplicationEx.getInstance();
        soundIds.put(1, soundPool.load(ctx, R.raw.btn_click, 1));
        soundIds.put(2, soundPool.load(ctx, R.raw.btn_move, 1));
        soundIds.put(3, soundPool.load(ctx, R.raw.btn_top, 1));
    }

    public static SoundPlayer getInstance() {
        synchronized (SoundPlayer.class) {
            if (instance == null) {
                instance = new SoundPlayer();
            }
        }
        return instance;
    }

    public void playClick() {
        if (!supportVoice()) {
            return;
        }
        // Plays once at full left and right volume, priority 0, with no loop and normal rate.
        soundPool.play(soundIds.get(1), 1f, 1f, 0, 0, 1f);
    }

    public void playMove() {
        if (!supportVoice()) {
            return;
        }
        soundPool.play(soundIds.get(2), 1f, 1f, 0, 0, 1f);
    }

    /**
     * Reads the is_voice_on preference, and it defaults to true when the preference is unset.
     */
    public boolean supportVoice() {
        return PreferenceStore.getBoolean("is_voice_on",
                true);
    }

}
