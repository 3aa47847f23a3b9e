/*
 * Hosts the app's main screen: a navigation drawer that swaps one of three document-list fragments
 * into the content frame, shows per-status document counts in the drawer menu, and runs the Play
 * in-app update flow. onCreate refreshes the counts, installs the drawer listener, shows the
 * drafts list, wires the menu and starts the update check, in that order. Count requests go to the
 * local document source with this activity as callback, and answers come back through
 * onCountDocumentLoaded. The options menu is captured in onPrepareOptionsMenu and reused by
 * initSelectetMenu. The update listener lives from updateChecker until INSTALLED or onDestroy.
 */
package com.alletro.lib.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.alletro.lib.R
import com.alletro.lib.data.local.document.DocumentLocalDataSource
import com.alletro.lib.data.repository.document.DocumentDataSource
import com.alletro.lib.di.base.views.BaseActivity
import com.alletro.lib.di.base.views.BaseCaptureActivity
import com.alletro.lib.di.base.views.BaseFragment
import com.alletro.lib.ui.document.AjouterDocumentActivity
import com.alletro.lib.ui.main.boiteEnvoit.ui.ListBoiteEnvoiFragment
import com.alletro.lib.ui.main.brouillons.ui.ListBrouillonsFragment
import com.alletro.lib.ui.main.envoyer.ui.ListEnvoyerFragment
import com.alletro.lib.utils.Analytics
import com.alletro.lib.utils.GlobalInstances
import com.alletro.lib.utils.logout
import com.alletro.lib.utils.replaceFragmentInActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener

class MainActivity : BaseCaptureActivity(), DocumentDataSource.LoadCountDocumentsCallback {

    /**
     * Menu item that currently carries the check icon; first set in onPrepareOptionsMenu.
     */
    lateinit var  selectedItemMenu: MenuItem
    lateinit var selectedMenu: Menu
    /**
     * Fragment currently shown in contentFrame; options-menu clicks are forwarded to it.
     */
    lateinit var mFragment: BaseFragment
    lateinit var mNature: String

    /**
     * Created in onCreate; onResume and onDestroy read it, so they rely on onCreate having run
     * first.
     */
    lateinit var appUpdateManager: AppUpdateManager
    /**
     * Kept as a field so the same instance that was registered can later be unregistered.
     */
    lateinit var installStateUpdatedListener: InstallStateUpdatedListener


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mNature = "Autre pièce comptable"
        Analytics.trackScreen(this, "MainActivity")

        updateCountList()

        addDrawerListener()

        // The drafts list is shown first, matching the title returned by getTitlePage.
        mFragment = ListBrouillonsFragment()
        replaceFragmentInActivity(mFragment, R.id.contentFrame)

        setNavigationItemSelectedListener()

        // Must be assigned before updateChecker, which registers on it right away.
        appUpdateManager = AppUpdateManagerFactory.create(this)
        updateChecker()
    }

    private fun setNavigationItemSelectedListener() {
        // The listener returns true for every item, so NavigationView marks the tapped item as
        // selected.
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                android.R.id.home -> {
                    if (isOpen) {
                        isOpen = !isOpen
                        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
                    } else {
                        findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START)
                    }
                }
                R.id.list_navigation_menu_brouillons -> {
                    findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.brouillons_title)
                    findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
                    // Puts the check back on tout_voir before the new list fragment replaces the
                    // old one.
                    initSelectetMenu()
                    mFragment = ListBrouillonsFragment()
                    replaceFragmentInActivity(mFragment, R.id.contentFrame)
                }
                R.id.list_navigation_menu_boite -> {
                    findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.boite_title)
                    findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
                    initSelectetMenu()
                    mFragment = ListBoiteEnvoiFragment()
                    replaceFragmentInActivity(mFragment, R.id.contentFrame)
                }
                R.id.list_navigation_menu_envoi -> {
                    findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.envoyer_title)
                    findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
                    initSelectetMenu()
                    mFragment = ListEnvoyerFragment()
                    replaceFragmentInActivity(mFragment, R.id.contentFrame)
                }
                R.id.list_navigation_menu_logout -> {
                    // The drawer is closed before logout runs.
                    findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
                    logout(true);
                }

            }
            true
        }
    }

    private fun addDrawerListener() {
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
                Log.i("MainActivity", "onDrawerStateChanged")
            }

            // Called on every change of drawer position, so the header name and all three count
            // queries refresh repeatedly while the drawer is dragged.
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                Log.i("MainActivity", "onDrawerSlide")
                val headerView = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
                headerView.findViewById<TextView>(R.id.nom_prenom).setText(GlobalInstances.user.name)
                updateCountList()
            }

            override fun onDrawerClosed(drawerView: View) {
                Log.i("MainActivity", "onDrawerClosed")
            }

            override fun onDrawerOpened(drawerView: View) {
                // When the user name is still empty at full open, asks the user manager for user
                // info; the header reads the name again on the next slide.
                if (GlobalInstances.user.name.isEmpty()) {
                    GlobalInstances.userManager.getUserInfo()
                }
            }
        })
    }

    private fun updateCountList() {
        // Reloads the user from preferences so the username used to filter counts is current.
        GlobalInstances.user = GlobalInstances.user.getTokenFromPreferences()
        val documentLocalDataSource = appModule.provideDocumentLocalDataSource(GlobalInstances.appExecutors, db)
        DocumentLocalDataSource.getInstance(GlobalInstances.appExecutors,
                db.documentDao(),
                db.pageDao()
        )

        // Each of the three status queries is answered separately through onCountDocumentLoaded
        // with the same keyword, so the answers may arrive in any order.
        documentLocalDataSource.getCountDocument("STATUT_BROUILLON", this, GlobalInstances.user.username)
        documentLocalDataSource.getCountDocument("STATUT_BOITE_ENVOI", this, GlobalInstances.user.username)
        documentLocalDataSource.getCountDocument("STATUT_ENVOYER", this, GlobalInstances.user.username)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            // A failure to start the add-document screen is logged instead of crashing the
            // activity.
            try {
                val appItent = Intent(this, AjouterDocumentActivity::class.java)
                startActivity(appItent)
            } catch (e: Exception) {
                Log.e("ERORR", e.message.toString())
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Runs each time the menu is prepared, refreshing the references that initSelectetMenu
        // depends on.
        selectedItemMenu = menu.findItem(R.id.tout_voir)
        selectedMenu = menu
        menu.findItem(R.id.tout_voir).setIcon(R.drawable.ic_check_solid_green)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The fragment's own return value is ignored; the base class result decides whether the
        // click was consumed.
        mFragment.onOptionsItemSelected(item)
        return super.onOptionsItemSelected(item)
    }

    /**
     * Clears the icon of the previously checked item and checks tout_voir again, so each newly
     * shown list starts on "see all". Calling it before onPrepareOptionsMenu throws, because the
     * lateinit fields are still unset.
     */
    protected fun  initSelectetMenu () {
        selectedItemMenu.setIcon(null)
        selectedMenu.findItem(R.id.tout_voir).setIcon(R.drawable.ic_check_solid_green)
        selectedItemMenu = selectedMenu.findItem(R.id.tout_voir)
    }

    override fun getTitlePage(): String {
        return getString(R.string.brouillons_title)
    }

    /**
     * Drawer-menu icon used for the page's toolbar navigation.
     */
    override fun getIconPage(): Int? = R.drawable.ic_menu

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    override fun onBackStackChanged() {

    }

    override fun onCountDocumentLoaded(keyword: String, count: Int) {
        // The callback may arrive off the main thread, so the view update is posted to the main
        // executor.
        GlobalInstances.appExecutors.mainThread.execute {
            // Each keyword maps to a fixed drawer-menu position (drafts 0, outbox 1, sent 2), so
            // the menu must keep that order. For example, count 3 for STATUT_BOITE_ENVOI writes
            // "3" into item 1's count view. Other keywords are ignored.
            when (keyword) {
                "STATUT_BROUILLON" -> {
                    val navigationView = findViewById<NavigationView>(R.id.nav_view)
                    val countView = navigationView.menu.getItem(0)
                    countView.actionView.findViewById<TextView>(R.id.count).text = count.toString()
                }
                "STATUT_BOITE_ENVOI" -> {
                    val navigationView = findViewById<NavigationView>(R.id.nav_view)
                    val countView = navigationView.menu.getItem(1)
                    countView.actionView.findViewById<TextView>(R.id.count).text = count.toString()

                }
                "STATUT_ENVOYER" -> {
                    val navigationView = findViewById<NavigationView>(R.id.nav_view)
                    val countView = navigationView.menu.getItem(2)
                    countView.actionView.findViewById<TextView>(R.id.count).text = count.toString()

                }

            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the update flow's result is handled; a non-OK result is logged and nothing is
        // retried.
        if (requestCode == REQUEST_UPDATE_CODE) {
            if (resultCode != Activity.RESULT_OK) {
                Log.e(BaseActivity.TAG, "Update flow failed! Result code: $resultCode")
            }

        }
    }


    private fun updateChecker() {

        // A download that has finished offers a restart, INSTALLED detaches this listener, and
        // every other status is only logged.
        installStateUpdatedListener = InstallStateUpdatedListener {
            if (it.installStatus() == InstallStatus.DOWNLOADED) {
                // after update downloaded ,show a snackbar
                updaterDownloadCompleted()

            } else if (it.installStatus() == InstallStatus.INSTALLED) {
                appUpdateManager.unregisterListener(installStateUpdatedListener)
            } else {
                Log.d(BaseActivity.TAG, "installStatus = " + it.installStatus())
            }
        }

        // register listener
        appUpdateManager.registerListener(installStateUpdatedListener)

        // Results are delivered on the main-thread executor because the handler starts an
        // activity-bound flow.
        appUpdateManager.appUpdateInfo.addOnSuccessListener(GlobalInstances.appExecutors.mainThread, OnSuccessListener {
            if (it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // FLEXIBLE is tried first and the loop breaks after the first allowed type, so
                // IMMEDIATE is used only when FLEXIBLE is not allowed.
                val updateTypes = arrayOf(AppUpdateType.FLEXIBLE, AppUpdateType.IMMEDIATE)

                for (updateType in updateTypes) {
                    if (it.isUpdateTypeAllowed(updateType)) {
                        appUpdateManager.startUpdateFlowForResult(
                            it,
                                updateType,
                            this@MainActivity,
                                REQUEST_UPDATE_CODE
                        )

                        break
                    }
                }

            } else {
                Log.d(BaseActivity.TAG, "updateAvailability = " + it.updateAvailability())
            }
        })


    }

    private fun updaterDownloadCompleted() {
        // LENGTH_INDEFINITE keeps the prompt on screen until dismissed or acted on; the action
        // calls completeUpdate to install the downloaded update.
        val snackbar = Snackbar.make(
                findViewById<View>(android.R.id.content),
                getString(R.string.update_msg),
                Snackbar.LENGTH_INDEFINITE
        )
        snackbar.setAction(getString(R.string.restart_msg)) { appUpdateManager.completeUpdate() }
        snackbar.show()
    }

    override fun onDestroy() {
        // Unregistered here so install events stop reaching a destroyed activity.
        appUpdateManager.unregisterListener(installStateUpdatedListener)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Rechecked on every resume: a flexible update that is already downloaded gets the restart
        // prompt again, and an immediate update in progress is resumed.
        appUpdateManager.appUpdateInfo.addOnSuccessListener(GlobalInstances.appExecutors.mainThread, OnSuccessListener {
            if (it.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                // A flexible update already downloaded: offer the restart
                if (it.installStatus() == InstallStatus.DOWNLOADED)
                    updaterDownloadCompleted()

            } else if (it.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                appUpdateManager.startUpdateFlowForResult(
                    it,
                        AppUpdateType.IMMEDIATE,
                        this,
                        REQUEST_UPDATE_CODE
                )
            }
        })
    }

    companion object {
        /**
         * Request code passed to startUpdateFlowForResult and matched in onActivityResult.
         */
        const val REQUEST_UPDATE_CODE = 9976
    }
}
