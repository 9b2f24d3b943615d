// Stand-in for the iflytek cloud speech service's recognizer and the device's microphone: what
// the microphone hears is given by hear() (the start or a test) and kept until
// stopListening hands each piece heard to the listener, the last one marked last.
package com.iflytek.cloud;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechRecognizer {
    private static final List<String> heard = new ArrayList<>();
    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        listener.onInit(ErrorCode.SUCCESS);
        return new SpeechRecognizer();
    }

    /** The microphone picks up these words next. */
    public static void hear(String words) {
        heard.add(words);
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        RecognizerListener done = listener;
        listener = null;
        if (done == null) return;
        if (heard.isEmpty()) {
            done.onError(new SpeechError(ErrorCode.ERROR_NO_SPEECH, "no speech heard"));
            return;
        }
        for (int i = 0; i < heard.size(); i++) {
            done.onResult(new RecognizerResult(heard.get(i)), i == heard.size() - 1);
        }
        heard.clear();
    }
}
