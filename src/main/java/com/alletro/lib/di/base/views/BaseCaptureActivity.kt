/*
 * Adds a toolbar and a side drawer on top of BaseActivity. BaseActivity.onCreate calls initViews
 * after the layout is set, and initViews fills the toolbar from the subclass's title and optional
 * icon. The home button then drives the drawer with id drawer_layout. The subclass layout
 * therefore has to contain views with both ids, toolbar and drawer_layout.
 */
package com.alletro.lib.di.base.views

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.alletro.lib.R
import com.alletro.lib.utils.setupActionBar

/**
 * Base class for every capture activity in the app.
 */
abstract class BaseCaptureActivity: BaseActivity() {

    @DrawableRes
    protected abstract fun getIconPage(): Int?

    @DrawableRes
    private fun setDrawablePage() {

    }

    var isOpen: Boolean = false
    protected abstract fun getTitlePage(): String

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.toolbar_menu, menu)

        // The toolbar_menu items are inflated into the menu before the superclass result is
        // returned.
        return super.onCreateOptionsMenu(menu);
    }

    protected override fun initViews(savedInstanceState: Bundle?) {
        setupActionBar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }

        findViewById<Toolbar>(R.id.toolbar).setTitle(getTitlePage())

        // A null icon leaves the toolbar's navigation icon as it is.
        getIconPage()?.let { findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(it) }

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // Turns title display back on after the setup block above turned it off, so the title from
        // getTitlePage shows.
        supportActionBar?.setDisplayShowTitleEnabled(true)

        setDrawablePage()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Only the home button is handled here, and every item, home included, still reaches the
        // superclass afterwards.
        when (item.itemId) {
            android.R.id.home -> {
                if (isOpen) {
                    isOpen = !isOpen
                    findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                } else {
                    findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
