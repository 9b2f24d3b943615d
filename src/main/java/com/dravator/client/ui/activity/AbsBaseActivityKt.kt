package com.dravator.client.ui.activity

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * Base of the client's screens.
 */
abstract class AbsBaseActivityKt : FragmentActivity() {
    companion object {
        /** Set before any client fragment is added, so one not yet attached can read resources. */
        @JvmStatic
        lateinit var appContext: Context
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        appContext = applicationContext
        super.onCreate(savedInstanceState)
    }
}
