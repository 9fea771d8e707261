// Stand-in for org.alfonz.utility.Logcat, which no registry serves: writes to android.util.Log.
package org.alfonz.utility

import android.util.Log

object Logcat {
    private const val TAG = "Pritavex"

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun e(message: String) {
        Log.e(TAG, message)
    }

    fun w(message: String) {
        Log.w(TAG, message)
    }
}
