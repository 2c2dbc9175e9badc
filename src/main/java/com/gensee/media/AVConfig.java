package com.gensee.media;

import android.content.Context;
import android.media.AudioManager;

/** Audio settings of the device. */
public class AVConfig {
    private static final int DEFAULT_SAMPLE_RATE = 44100;

    /** The device's output sample rate, or 44100 when it does not say. */
    public static int getSampleRate(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String rate = am == null ? null : am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        try {
            return rate == null ? DEFAULT_SAMPLE_RATE : Integer.parseInt(rate);
        } catch (NumberFormatException e) {
            return DEFAULT_SAMPLE_RATE;
        }
    }
}
