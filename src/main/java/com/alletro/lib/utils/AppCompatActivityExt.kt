package com.alletro.lib.utils

import android.content.Intent

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.alletro.lib.data.entities.User
import com.alletro.lib.ui.login.LoginActivity

import retrofit2.Call

fun AppCompatActivity.replaceFragmentInActivity(
    fragment: Fragment,
    frameId: Int
) {
    supportFragmentManager.transact {
        replace(frameId, fragment)
    }
}

/**
 * Reading this before it is assigned throws UninitializedPropertyAccessException.
 */
lateinit var mCall: Call<User>

fun AppCompatActivity.addFragmentToActivity(
    fragment: Fragment,
    tag: String
) {
    supportFragmentManager.transact {
        // Adds the fragment by tag only, with no container view.
        add(fragment, tag)
    }
}

/**
 * Sets up support actionBar attached to the toolbar with an id of [toolbarId]. Optionally, a lambda can be attached
 * to this ActionBar passed in [action] to customize the ActionBar to further meet your needs.
 */
fun AppCompatActivity.setupActionBar(
    toolbarId: Int,
    action: ActionBar.() -> Unit
) {
    setSupportActionBar(findViewById<Toolbar>(toolbarId))
    supportActionBar?.run {
        action()
    }
}

/**
 * commit() throws IllegalStateException if called after the activity state has been saved.
 */
private inline fun FragmentManager.transact(action: FragmentTransaction.() -> Unit) {
    beginTransaction().apply {
        action()
    }.commit()
}

/**
 * With callApi false, the user manager logout is skipped and the method only opens login and
 * finishes.
 */
fun AppCompatActivity.logout(callApi : Boolean) {
    if(callApi)
        GlobalInstances.userManager.logout()
    val intent = Intent(this, LoginActivity::class.java)
    startActivity(intent)
    finish()
}

/**
 * Unlike logout, this always calls the user manager logout.
 */
fun FragmentActivity.logoutFromFragmentActivity() {
    GlobalInstances.userManager.logout()
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        finish()

}
