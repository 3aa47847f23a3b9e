/*
 * Sends screen views and events to Firebase Analytics. Each call first tags the session with the
 * current username.
 */
package com.alletro.lib.utils

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.analytics.FirebaseAnalytics

class Analytics{
    companion object{
        /**
         * Always returns true. Logging failures are not reported to the caller.
         */
        fun trackEvent(context: AppCompatActivity, event: String, bundle: Bundle): Boolean {
            FirebaseAnalytics.getInstance(context).setUserId(GlobalInstances.user.username)
            FirebaseAnalytics.getInstance(context).logEvent(event, bundle)
            return true
        }


        fun trackScreen(activity: AppCompatActivity, screenName: String): Boolean {
            FirebaseAnalytics.getInstance(activity).setUserId(GlobalInstances.user.username)
            // A null class override leaves the screen class to Firebase's default.
            FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screenName, null)
            return true
        }
    }
}
