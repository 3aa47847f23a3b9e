package com.alletro.lib

import android.app.Activity
import android.app.Application
import android.util.Log

import androidx.work.Configuration

import com.alletro.lib.utils.ConnectionStateMonitor
import com.alletro.lib.utils.PreferencesHelper

import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasActivityInjector

import javax.inject.Inject

/**
 * Extend the Android [Application] class for the mobile app.
 *
 * Provides the Dagger activity injector, initialises the preferences and the
 * connection state monitor, and supplies the WorkManager configuration.
 */
class MobileApp : Application(), HasActivityInjector, Configuration.Provider {

    @Inject
    lateinit var dispatchingAndroidInjector: DispatchingAndroidInjector<Activity>

    override fun activityInjector(): AndroidInjector<Activity> {

        return dispatchingAndroidInjector
    }

    override fun onCreate() {
        super.onCreate()

        PreferencesHelper.init(this@MobileApp)
        // init has to run first because instance is read right after it; the safe call skips the
        // device id setup if instance is still null.
        PreferencesHelper.instance?.initDeviceId(this@MobileApp)

        // Initialise ConnectionStateMonitor
        ConnectionStateMonitor().enable(this@MobileApp)
    }

    override fun getWorkManagerConfiguration(): Configuration {
        // The verbose minimum level makes WorkManager write all of its log messages, down to the
        // lowest priority.
        return Configuration.Builder()
            .setMinimumLoggingLevel(Log.VERBOSE)
            .build()
    }

}
