/*
 * Listens to the microphone on a background thread and calls a listener on the UI thread when it
 * hears a loud enough sound, at most once every 300 ms, or when reading fails. startDetect checks
 * the record permission and starts a new thread unless a live one is running. destroy interrupts
 * the thread, and the loop stops after its current read and releases the recorder.
 */
package com.fentedex.flashlight.callflash;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.widget.Toast;

import com.fentedex.flashlight.util.LogUtils;

public final class VoiceDetector {
    /**
     * Holds the thread started last; startDetect returns early while it is alive and not
     * interrupted.
     */
    static Thread voiceThread;

    public static void startDetect(final Activity activity, final VoiceDetectListener listener) {
        int value = activity.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO);
        if (value != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activity, "missing record permission", Toast.LENGTH_SHORT).show();
            return;
        }

        if (voiceThread != null && voiceThread.isAlive() && !voiceThread.isInterrupted()) {
            return;
        }

        voiceThread = new Thread() {
            public final void run() {
                // Starting the clock here means no detection is reported in the first 300 ms.
                long lastTime = System.currentTimeMillis();

                AudioRecord record = null;
                try {
                    // 44.1 kHz mono 16-bit input, using the smallest buffer the device allows.
                    record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
                    record.startRecording();
                } catch (Exception ex) {
                    LogUtils.error(ex);
                    if (record != null) {
                        // Releasing on failure frees the microphone for other users.
                        record.release();
                    }
                    voiceThread = null;
                    return;
                }

                // 3072 samples is about 70 ms of audio at 44100 Hz, which bounds how long a stop
                // request waits on the blocking read.
                short[] buffer = new short[3072];

                while (true) {
                    final int amount = record.read(buffer, 0, buffer.length);
                    // Negative read results are error codes; the listener receives the code and
                    // the loop ends.
                    if (amount < 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                listener.onErrorOccurred(amount);
                            }
                        });
                        break;
                    } else {
                        int maxDb = 0;
                        int cellingHitCount = 0;

                        for (int i = 0; i < amount; i++) {
                            // The absolute value of a 16-bit sample, 0 to 32768, serves as the
                            // loudness measure here, not decibels.
                            int db = Math.abs(buffer[i]);

                            if (maxDb < db) {
                                maxDb = db;
                            }

                            if (db > 5000) {
                                cellingHitCount++;
                            }
                        }

                        // A buffer triggers when more than 768 samples (a quarter of the buffer)
                        // exceed 5000, or when any sample exceeds 4000.
                        if (cellingHitCount > 768.0F || maxDb > 4000) {
                            long time = System.currentTimeMillis();

                            // Throttles callbacks: loud buffers within 300 ms of the last report
                            // are ignored.
                            if (time - lastTime > 300) {
                                if (this.isInterrupted()) {
                                    break;
                                }

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        listener.onVoiceDetected();
                                    }
                                });

                                lastTime = time;
                            }
                        }

                        // The interrupt flag is checked only between reads, so destroy takes
                        // effect after the current read returns.
                        if (this.isInterrupted()) {
                            break;
                        }
                    }
                }

                // Reached after an error or an interrupt; stopping and releasing hands the
                // microphone back.
                record.stop();
                record.release();
            }
        };
        voiceThread.start();
    }

    public static void destroy() {
        if (voiceThread != null) {
            // Clearing the field lets startDetect create a new thread at once, even while the old
            // one finishes its last read.
            voiceThread.interrupt();
            voiceThread = null;
        }
    }

    public interface VoiceDetectListener {
        void onErrorOccurred(int errCode);

        void onVoiceDetected();
    }


}
