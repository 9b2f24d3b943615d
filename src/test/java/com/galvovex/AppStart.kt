package com.galvovex

import com.google.gson.Gson
import com.iflytek.cloud.SpeechRecognizer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Starts the app: launches SplashActivity, then for each line of the file named by -Dcalls,
 * `<channel> <method> <JSON arguments>`, sends that call as the Dart side would and prints its
 * answer. `mic <words>` gives the microphone the words it hears next.
 * Run: mvn -q test -Dtest=AppStart -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val activity = launchSplash().get()
        val pending = LinkedHashMap<String, Answer>()
        for (line in File(System.getProperty("calls")).readLines().filter { it.isNotBlank() }) {
            val parts = line.trim().split(" ", limit = 3)
            if (parts[0] == "mic") {
                SpeechRecognizer.hear(parts.drop(1).joinToString(" "))
                println("$line -> heard")
                continue
            }
            val arguments = Gson().fromJson(parts.getOrElse(2) { "null" }, Any::class.java)
            pending[line] = activity.call(parts[0], parts[1], arguments)
            pending.entries.removeIf { (call, answer) -> answer.answered.also { if (it) println("$call -> $answer") } }
        }
        pending.keys.forEach { println("$it -> no answer") }
    }
}
