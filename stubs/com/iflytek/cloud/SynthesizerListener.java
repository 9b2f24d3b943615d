// Stand-in for the iflytek cloud speech service: told when an utterance ends.
package com.iflytek.cloud;

public interface SynthesizerListener {
    /** error is null when the text was spoken to its end. */
    void onCompleted(SpeechError error);
}
