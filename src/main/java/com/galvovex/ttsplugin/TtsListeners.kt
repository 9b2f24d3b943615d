package com.galvovex.ttsplugin

import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SynthesizerListener

import io.flutter.plugin.common.MethodChannel

/** Answers "ttsPlay": true once the text has been spoken, the error otherwise. */
class TtsSynthesizerListener(private val result: MethodChannel.Result) : SynthesizerListener {
    override fun onCompleted(error: SpeechError?) {
        if (error == null) {
            result.success(true)
        } else {
            result.error(error.errorCode.toString(), error.errorDescription, null)
        }
    }
}

/** Answers "ttsSpeechRecognizerStart" with all the text recognised, once the last result comes. */
class TtsRecognizerListener(private val result: MethodChannel.Result) : RecognizerListener {
    private val text = StringBuilder()

    override fun onResult(results: RecognizerResult, isLast: Boolean) {
        text.append(results.resultString)
        if (isLast) result.success(text.toString())
    }

    override fun onError(error: SpeechError) {
        result.error(error.errorCode.toString(), error.errorDescription, null)
    }
}
