// Stand-in for audio_service's activity (host plug-in): a FlutterFragmentActivity.
package com.ryanheise.audioservice;

import io.flutter.embedding.android.FlutterFragmentActivity;

public class AudioServiceFragmentActivity extends FlutterFragmentActivity {
}
