package com.alletro.lib

import android.widget.TextView
import com.alletro.lib.ui.login.LoginActivity
import com.alletro.lib.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun withoutTokenTheSplashOpensLogin() {
        val splash = launch<SplashActivity>()
        assertEquals("Version 2.1.18", splash.findViewById<TextView>(R.id.app_version_label).text.toString())
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
    }
}
