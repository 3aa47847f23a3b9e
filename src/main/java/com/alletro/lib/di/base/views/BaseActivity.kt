/*
 * Gives every activity the same startup order. onCreate builds an AppDatabase and publishes it
 * through GlobalInstances, sets the subclass layout, then lets the subclass build its views. Only
 * after that does it bind the NavigationManager to the support fragment manager and register this
 * activity as its listener. onResume stores the resumed activity in GlobalInstances, so the value
 * there is whichever activity resumed last.
 */
package com.alletro.lib.di.base.views

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.alletro.lib.data.AppDatabase
import com.alletro.lib.di.base.navigation.NavigationManager
import com.alletro.lib.di.components.AppModule
import com.alletro.lib.utils.GlobalInstances

/**
 * Base class for every activity in the app. It manages:
 * - Navigation ([com.alletro.lib.di.base.navigation.NavigationManager])
 */
abstract class BaseActivity : AppCompatActivity(), NavigationManager.NavigationListener {
    protected val mNavigationManager: NavigationManager = NavigationManager()
    lateinit var db: AppDatabase

    val navigationManager: NavigationManager
        get() = mNavigationManager

    @LayoutRes
    abstract protected fun getLayoutResId(): Int
    var currentPhotoPath: String = ""
    protected var appModule : AppModule

    init {
        appModule = AppModule()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // db is lateinit, so reading it before this line runs in onCreate throws.
        db = AppDatabase(this@BaseActivity)
        GlobalInstances.db = db

        initLayout()
        initViews(savedInstanceState)

        // This runs after initViews, so the navigation manager is not yet bound while a subclass
        // builds its views.
        mNavigationManager.init(supportFragmentManager)
        mNavigationManager.setNavigationListener(this)
    }

    override fun onResume() {
        super.onResume()

        GlobalInstances.activity = this@BaseActivity
    }

    /**
     * Init our activity layout
     * Will initialize layout from [layoutResId] if != -1
     */
    private fun initLayout() {
        // A subclass that returns -1 skips setContentView here and must set its content itself.
        if (getLayoutResId() != -1) {
            setContentView(getLayoutResId())
        }
    }

    /**
     * Init sub views of our activity
     */
    abstract protected fun initViews(savedInstanceState: Bundle?)

    fun isActive(): Boolean {
        return true
    }

    companion object {
        val TAG: String = BaseActivity::class.java.simpleName
    }
}
