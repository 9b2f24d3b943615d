// Stand-in for the MobLink deep-link service: records the wake-up scene it was handed.
package com.mob.moblink;

import android.app.Activity;
import android.content.Intent;

public class MobLink {
    public static Intent lastIntent;

    public static void updateNewIntent(Intent intent, Activity activity) {
        lastIntent = intent;
    }
}
