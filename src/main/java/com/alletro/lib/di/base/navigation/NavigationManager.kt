/*
 * Drives fragment navigation over one FragmentManager. init must be called first, because open and
 * navigateBack do nothing while no manager is set. Opened fragments replace the content frame and
 * are pushed on the back stack, and each back stack change is forwarded to the listener if one has
 * been set.
 */
package com.alletro.lib.di.base.navigation

import android.app.Activity
import androidx.fragment.app.FragmentManager
import com.alletro.lib.R
import com.alletro.lib.di.base.views.BaseFragment

class NavigationManager {

    private var mFragmentManager: FragmentManager? = null

    private var mNavigationListener: NavigationListener? = null

    fun init(fragmentManager: FragmentManager) {
        mFragmentManager = fragmentManager
        mFragmentManager?.addOnBackStackChangedListener {
            mNavigationListener?.onBackStackChanged()
        }
    }

    internal fun open(fragment: BaseFragment) {
        mFragmentManager?.let {
            it.beginTransaction()?.let { it.replace(R.id.contentFrame, fragment)?.addToBackStack(fragment.toString())?.commit() }
        }
    }

    fun navigateBack(baseActivity: Activity) {
        mFragmentManager ?: return
        // With nothing left to pop, going back leaves the screen by finishing the activity.
        if (mFragmentManager!!.backStackEntryCount == 0) {
            baseActivity.finish()
        } else {
            mFragmentManager!!.popBackStackImmediate()
        }
    }

    fun launchChild(fragment: BaseFragment) {
        open(fragment)
    }

    fun setNavigationListener(navigationListener: NavigationListener) {
        mNavigationListener = navigationListener
    }

    interface NavigationListener {

        fun onBackStackChanged()

    }

}
