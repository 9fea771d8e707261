/*
 * Stores the application as a static context for the preferences and starts Firebase when the
 * process starts.
 */
package cz.pritavex.android

import android.app.Application
import android.content.Context

import com.google.firebase.FirebaseApp

class PritavexApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Reading context before this line throws, since it is lateinit.
        context = this
        FirebaseApp.initializeApp(this)
    }

    companion object {
        /**
         * The application context, set when the application starts.
         */
        lateinit var context: Context
            private set
    }
}
