// Stand-in for the iflytek cloud speech service's synthesizer and the device's speaker: keeps
// its parameters and "speaks" a text on the main looper, reporting completion unless paused or
// stopped first.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private final Map<String, String> params = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SynthesizerListener listener;
    private String text;
    private boolean paused;

    private static SpeechSynthesizer synthesizer;

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        synthesizer = new SpeechSynthesizer();
        listener.onInit(ErrorCode.SUCCESS);
        return synthesizer;
    }

    /** The one made last. */
    public static SpeechSynthesizer getSynthesizer() {
        return synthesizer;
    }

    /** PARAMS with a null value clears every parameter. */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) params.clear();
        else params.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public String getText() {
        return text;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        this.text = text;
        this.listener = listener;
        paused = false;
        handler.post(this::complete);
        return ErrorCode.SUCCESS;
    }

    private void complete() {
        if (listener == null || paused) return;
        SynthesizerListener done = listener;
        listener = null;
        done.onCompleted(null);
    }

    public boolean isSpeaking() {
        return listener != null;
    }

    public void pauseSpeaking() {
        paused = true;
    }

    public void resumeSpeaking() {
        paused = false;
        handler.post(this::complete);
    }

    public void stopSpeaking() {
        listener = null;
    }
}
