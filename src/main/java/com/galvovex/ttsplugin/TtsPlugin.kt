/*
 * Connects the "ttsplugin" Flutter channel to iFlytek speech synthesis and recognition. All state
 * lives in the companion object, so the instance that handles channel calls and the instance that
 * gets activity events share one synthesizer, recognizer, activity and application. initAppId must
 * run before speech works: it creates the utility and both engines and applies default parameters.
 * Until then ttsPlay answers false and the other commands skip their engine calls. Replies for
 * playback and recognition go to listener objects that hold the Result.
 */
package com.galvovex.ttsplugin

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.annotation.NonNull

import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechRecognizer
import com.iflytek.cloud.SpeechSynthesizer
import com.iflytek.cloud.SpeechUtility

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class TtsPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    companion object {
        private var mTts: SpeechSynthesizer? = null
        private var mIat: SpeechRecognizer? = null
        private var mActivity: Activity? = null
        private var mApplication: Application? = null
        /**
         * Compared with SpeechConstant.TYPE_CLOUD in setParam to choose the cloud or the local
         * parameter set.
         */
        private val mEngineType = "cloud"
        /**
         * Default voice, set by setParam and again whenever ttsPlay asks for a non-male voice.
         */
        private val voicer = "aisxping"
        var channel: MethodChannel? = null

        fun initSpeechSynthesizer(activity: Activity?, appID: String?) {
            // Uses the application context saved at engine attach when there is one. Otherwise it
            // falls back to the activity and saves that activity's application for later calls. If
            // both are null, the context passed on is null.
            var context: Context? = null
            if (mApplication != null) {
                context = mApplication!!.applicationContext
            }
            if (context == null) {
                context = activity
                mApplication = activity?.application
            }
            Log.i("ttsPlugin", "appID:$appID")
            // The app ID goes into a "key=value" string, so "abc" becomes "appid=abc".
            SpeechUtility.createUtility(context, "appid=$appID")
            mTts = SpeechSynthesizer.createSynthesizer(context) { code ->
                if (code != ErrorCode.SUCCESS) {
                    Log.i("ttsPlugin", "初始化失败,错误码：$code")
                } else {
                    Log.i("ttsPlugin", "初始化成功")
                }
            }
            mIat = SpeechRecognizer.createRecognizer(context) { code ->
                if (code != ErrorCode.SUCCESS) {
                    Log.i("ttsPlugin", "初始化失败,错误码：$code")
                } else {
                    Log.i("ttsPlugin", "初始化成功")
                }
            }
            // Runs after both engines exist so the defaults reach the new synthesizer.
            setParam()
        }

        private fun setParam() {
            // 清空参数
            if (mTts != null) mTts!!.setParameter(SpeechConstant.PARAMS, null)
            // 根据合成引擎设置相关参数
            if (mEngineType == SpeechConstant.TYPE_CLOUD) {
                if (mTts != null) mTts!!.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD)
                // 设置在线合成发音人
                if (mTts != null) mTts!!.setParameter(SpeechConstant.VOICE_NAME, voicer)
                //设置合成语速
                if (mTts != null) mTts!!.setParameter(SpeechConstant.SPEED, "50")
                //设置合成音调
                if (mTts != null) mTts!!.setParameter(SpeechConstant.PITCH, "50")
                if (mTts != null) mTts!!.setParameter(SpeechConstant.VOLUME, "50")
            } else {
                if (mTts != null) mTts!!.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_LOCAL)
                // 设置本地合成发音人 voicer为空
                if (mTts != null) mTts!!.setParameter(SpeechConstant.VOICE_NAME, "")
            }
            //设置播放器音频流类型
            if (mTts != null) mTts!!.setParameter(SpeechConstant.STREAM_TYPE, "3")
            // 设置播放合成音频是否打断音乐播放
            if (mTts != null) mTts!!.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "false")
        }
    }

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ttsplugin")
        // A new TtsPlugin handles the calls instead of this one; both see the same state because
        // every field is in the companion object.
        channel!!.setMethodCallHandler(TtsPlugin())
        // Saved so initSpeechSynthesizer can use the application context; the cast throws if the
        // binding's context is not an Application.
        mApplication = flutterPluginBinding.applicationContext as Application
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: MethodChannel.Result) {
        when (call.method) {
            "ttsPlay" -> {
                /**
                 * 获取配置参数
                 */
                val text = call.argument<String>("text")
                // A missing "isBoy" makes !! throw, so callers must always send it.
                val isBoy = call.argument<Boolean>("isBoy")!!
                // A non-string value throws rather than being converted.
                val speed = call.argument<String>("speed")
                val pitch = call.argument<String>("pitch")
                val volume = call.argument<String>("volume")
                if (isBoy) {
                    if (mTts != null) mTts!!.setParameter(SpeechConstant.VOICE_NAME, "vixf")
                    Log.i("科大讯飞语音播放插件", "设置了男声")
                } else {
                    if (mTts != null) mTts!!.setParameter(SpeechConstant.VOICE_NAME, voicer)
                }
                // Each missing value falls back to "50": a call with only speed "70" plays at
                // speed 70, pitch 50, volume 50.
                if (mTts != null) mTts!!.setParameter(SpeechConstant.SPEED, if (speed != null) speed else "50")
                if (mTts != null) mTts!!.setParameter(SpeechConstant.PITCH, if (pitch != null) pitch else "50")
                if (mTts != null) mTts!!.setParameter(SpeechConstant.VOLUME, if (volume != null) volume else "50")
                /**
                 * 设置播放
                 */Log.i("科大讯飞语音播放插件", "要播报语音了  $text speed:$speed pitch:$pitch volume:$volume")
                if (text != null && mTts != null) {
                    val isSpeaking = mTts != null && mTts!!.isSpeaking
                    // Any speech in progress is stopped first so the new text replaces it.
                    if (isSpeaking) {
                        if (mTts != null) mTts!!.stopSpeaking()
                    }
                    // The reply is left to TtsSynthesizerListener, which gets this call's Result.
                    if (mTts != null) mTts!!.startSpeaking(text, TtsSynthesizerListener(result))

                } else {
                    // Nothing to speak, or initAppId has not run: answered false at once.
                    result.success(false)
                }
            }
            "ttsPause" -> {
                if (mTts != null) mTts!!.pauseSpeaking()
                // Answers true whether or not a synthesizer exists; resume and stop do the same.
                result.success(true)
            }
            "ttsResume" -> {
                if (mTts != null) mTts!!.resumeSpeaking()
                result.success(true)
            }
            "ttsStop" -> {
                if (mTts != null) mTts!!.stopSpeaking()
                result.success(true)
            }
            "getPlatformVersion" -> result.success("Android " + Build.VERSION.RELEASE)
            "initAppId" -> {
                // The whole argument is the app ID string, not a map.
                val appId = call.arguments<String>()
                //初始化
                initSpeechSynthesizer(mActivity, appId)
                result.success(true)
            }
            "ttsSpeechRecognizerStart" -> {
                // Grammar and subject are cleared before the dictation settings are applied, so
                // each start begins from the same parameters.
                if (mIat != null) mIat!!.setParameter(SpeechConstant.CLOUD_GRAMMAR, null)
                if (mIat != null) mIat!!.setParameter(SpeechConstant.SUBJECT, null)
                //设置返回结果格式
                if (mIat != null) mIat!!.setParameter(SpeechConstant.RESULT_TYPE, "plain")
                //设置引擎类型
                if (mIat != null) mIat!!.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD)
                // 设置语音识别语言
                if (mIat != null) mIat!!.setParameter(
                        SpeechConstant.LANGUAGE,
                        "zh_cn"
                )
                // 设置语言区域
                if (mIat != null) mIat!!.setParameter(
                        SpeechConstant.ACCENT,
                        "mandarin"
                )
                //设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理单位：ms
                if (mIat != null) mIat!!.setParameter(SpeechConstant.VAD_BOS, "4000")
                //设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
                //自动停止录音单位：ms
                if (mIat != null) mIat!!.setParameter(SpeechConstant.VAD_EOS, "1000")
                //设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点;
                if (mIat != null) mIat!!.setParameter(SpeechConstant.ASR_PTT, "0")
                // Results and the reply go through TtsRecognizerListener, which holds this Result.
                if (mIat != null) mIat!!.startListening(TtsRecognizerListener(result))
            }
            "ttsSpeechRecognizerStop" -> {
                if (mIat != null) {
                    mIat!!.stopListening()
                }
                // Answers true right away, whether or not a recognizer exists.
                result.success(true)
            }
            else -> result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        // Only logs; the companion engines and the saved application remain after detach.
        Log.i("ttsPlugin", "onDetachedFromEngine")
    }

    override fun onDetachedFromActivity() {
        Log.i("ttsPlugin", "onDetachedFromActivity")
        mActivity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // Only logs and leaves mActivity unchanged.
        Log.i("ttsPlugin", "onReattachedToActivityForConfigChanges")
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // mActivity is set only here, and cleared when the activity goes.
        mActivity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        Log.i("ttsPlugin", "onDetachedFromActivityForConfigChanges")
    }
}
