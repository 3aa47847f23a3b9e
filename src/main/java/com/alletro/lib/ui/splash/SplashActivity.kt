/*
 * Splash screen that logs the screen view, shows the app version and routes the user after 500 ms.
 * With a non-empty, valid token, it deletes old local documents and opens MainActivity. Otherwise
 * it logs out to the login screen.
 */
package com.alletro.lib.ui.splash

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.alletro.lib.R
import com.alletro.lib.di.base.views.BaseActivity
import com.alletro.lib.ui.main.MainActivity
import com.alletro.lib.utils.Analytics
import com.alletro.lib.utils.GlobalInstances
import com.alletro.lib.utils.StringUtils
import com.alletro.lib.utils.logout
import com.ralbetia.capture.BuildConfig

import java.util.Timer
import java.util.TimerTask

class SplashActivity : BaseActivity() {

    /**
     * The timer runs tasks on its own background thread. Passing false means that thread is not a
     * daemon.
     */
    private val timer = Timer("SettingUp", false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.trackScreen(this, "SplashActivity")
        val mAppVersion = findViewById<TextView>(R.id.app_version_label)
        mAppVersion.text = getString(R.string.app_version, BuildConfig.VERSION_NAME)
    }


    override fun initViews(savedInstanceState: Bundle?) {
        if (!StringUtils.isEmptyToken() && StringUtils.isValidateToken()) {
            val i = Intent(this, MainActivity::class.java)
            // Runs before the delayed hand-off to MainActivity, on this thread.
            appModule.provideDocumentLocalDataSource(
                GlobalInstances.appExecutors,
                db
            ).deleteDocumentOlderThanThreeMonths()

            timer.schedule(
                object : TimerTask() {
                    override fun run() {
                        startActivity(i)
                        finish()
                    }
                }, 500
            )
        } else {
            timer.schedule(
                object : TimerTask() {
                    override fun run() {
                        // Passing true makes logout call userManager.logout before opening
                        // LoginActivity.
                        logout(true)
                    }
                }, 500
            )
        }
    }

    override fun onDestroy() {
        // Cancelling drops any pending task, so no navigation fires after the activity is gone.
        timer.cancel()
        super.onDestroy()
    }

    override fun getLayoutResId(): Int = R.layout.activity_splash

    override fun onBackStackChanged() {

    }


}
