/*
 * Plays scan feedback: a vibration and a beep sound, loaded into a lazily created SoundPool. Sound
 * ids of 0 mean nothing is loaded, which loadSounds uses to load only missing sounds, preferring
 * custom beep and error resources set through the setters. Playback checks the ringer mode on each
 * call: sounds play only in normal mode, and vibration in any mode but silent and only with the
 * VIBRATE permission. release drops the pool and ids, after which loadSounds rebuilds them.
 */
package com.belritra.ui.overlay;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;

import com.belritra.base.display.ResourceLocator;

@SuppressWarnings("deprecation")
public class FeedbackPlayer {

    private final AudioManager audioManager;
    private boolean soundEnabled = true;
    private boolean vibrationEnabled = true;

    private SoundPool soundPool = null;
    private Vibrator vibrator = null;
    /**
     * Result of the VIBRATE permission check made once in the constructor; vibrate compares it
     * against PERMISSION_GRANTED.
     */
    private int vibrationPermission = 0;

    private int beepSoundId = 0;
    private int errorSoundId = 0;
    private int trackingSoundId = 0;

    private int customBeepResId = 0;
    private int customErrorResId = 0;

    private long vibrateDurationMs = 300;

    public FeedbackPlayer(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        vibrationPermission = context.getPackageManager().checkPermission(Manifest.permission.VIBRATE,
            context.getPackageName());
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        loadSounds(context);
    }

    public void loadSounds(Context context) {
        if (context == null) {
            return;
        }
        // A beep set through setBeepResource is already nonzero here and is kept; after release
        // the custom id is reloaded instead of the raw beep.
        if (beepSoundId == 0) {
            beepSoundId = customBeepResId == 0 ? loadRawSound(context, "beep") : loadSoundResource(context,
                customBeepResId);
        }
        if (errorSoundId == 0) {
            errorSoundId = customErrorResId == 0 ? loadRawSound(context, "error") : loadSoundResource(context,
                customErrorResId);
        }

        if (trackingSoundId == 0) {
            trackingSoundId = loadRawSound(context, "tracking_beep");
        }
    }

    private int loadRawSound(Context context, String soundName) {
        // Looks the sound up by name among the raw resources; an id of 0 makes loadSoundResource
        // return 0.
        final int id = ResourceLocator.getResourceId(context, soundName, "raw");
        return loadSoundResource(context, id);
    }

    private int loadSoundResource(Context context, int id) {
        if (soundPool == null) {
            // API 21 and later build the pool with audio attributes, while older versions use the
            // deprecated constructor on the ring stream; both allow two streams at once.
            if (Build.VERSION.SDK_INT >= 21) {
                soundPool = createSoundPool();
            } else {
                soundPool = createLegacySoundPool();
            }
        }
        if (id != 0) {
            try {
                // Priority 1; a missing resource is logged and falls through to 0, which the play
                // methods treat as nothing loaded.
                return soundPool.load(context, id, 1);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    private SoundPool createLegacySoundPool() {
        return new SoundPool(2, AudioManager.STREAM_RING, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private SoundPool createSoundPool() {

        final AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        return new SoundPool.Builder()
                .setAudioAttributes(attrs)
                .setMaxStreams(2)
                .build();
    }

    public void setSoundEnabled(boolean enabled) {
        this.soundEnabled = enabled;
    }

    public void setVibrationEnabled(boolean enabled) {
        this.vibrationEnabled = enabled;
    }

    public void setBeepResource(Context context, int resourceId) {
        customBeepResId = resourceId;
        // Loads immediately and replaces the current beep id; a resource of 0 leaves the beep
        // silent until loadSounds runs again and falls back to the raw beep.
        beepSoundId = loadSoundResource(context, resourceId);
    }

    public void setErrorResource(Context context, int resourceId) {
        customErrorResId = resourceId;
        errorSoundId = loadSoundResource(context, resourceId);
    }

    public void playBeep() {
        // Vibration is started before the sound, and each is gated by its own enable flag.
        if (vibrationEnabled) {
            vibrate();
        }

        if (soundEnabled) {
            playBeepSound();
        }
    }

    public void playTrackingBeep() {
        if (vibrationEnabled) {
            vibrate();
        }

        if (soundEnabled) {
            playTrackingSound();
        }
    }

    private void playBeepSound() {
        if (soundPool != null && beepSoundId != 0 && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            // Full volume on both channels, no loop, normal rate. In vibrate mode, for example,
            // this is skipped while vibrate still runs for 300 ms.
            soundPool.play(beepSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }

    private void playTrackingSound() {
        if (soundPool != null && trackingSoundId != 0 && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            soundPool.play(trackingSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }

    private void vibrate() {
        if (vibrator != null && vibrationPermission == PackageManager.PERMISSION_GRANTED
                && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            vibrator.vibrate(vibrateDurationMs);
        }
    }

    public void release() {
        beepSoundId = 0;
        errorSoundId = 0;
        trackingSoundId = 0;

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }
}
