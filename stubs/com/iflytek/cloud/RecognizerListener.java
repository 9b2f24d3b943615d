// Stand-in for the iflytek cloud speech service: receives dictation results.
package com.iflytek.cloud;

public interface RecognizerListener {
    void onResult(RecognizerResult results, boolean isLast);

    void onError(SpeechError error);
}
