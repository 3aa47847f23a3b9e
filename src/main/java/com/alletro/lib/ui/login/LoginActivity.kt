/*
 * Runs the login screen: it hides the keyboard, checks connectivity and the two input fields, then
 * sends a User built from the inputs to LoginViewModel. The results come back through three
 * LiveData streams that this activity observes for its lifecycle. The loading stream shows or
 * hides the progress bar, the error stream shows an alert, and the success stream hands the user
 * back to the view model to open the main screen. The lateinit viewModel is assigned in initViews,
 * so no click can reach it before then.
 */
package com.alletro.lib.ui.login

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import com.alletro.lib.R
import com.alletro.lib.data.entities.User
import com.alletro.lib.di.base.views.BaseActivity
import com.alletro.lib.utils.AlertHelper
import com.alletro.lib.utils.Analytics
import com.alletro.lib.utils.Connectivity
import com.alletro.lib.utils.GlobalInstances
import com.google.firebase.crashlytics.internal.common.CommonUtils
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    private lateinit var viewModel: LoginViewModel


    // Codes of 500 or above show the internal-error message and any lower code shows the
    // login-error message; for example, 503 gives the internal error and 401 gives the login
    // error. Both cases first set the global logout flag to true. It expects a non-null code.
    private val onMessageError = object : Observer<Int> {
        override fun onChanged(code: Int?) {
            Log.v(TAG, "onMessageError $code")
            GlobalInstances.IS_LOGOUT_CALLED = true
            if (code!! >= 500) {
                val errorMsg = getString(R.string.error_internal)
                AlertHelper.showAlert(errorMsg)
            } else {
                val errorMsg = getString(R.string.error_login)
                AlertHelper.showAlert(errorMsg)
            }


        }
    }

    private val isViewLoadingObserver = object : Observer<Boolean> {
        override fun onChanged(isLoading: Boolean?) {
            Log.v(TAG, "isViewLoading $isLoading")
            // A posted true shows the progress bar and false removes it from layout (GONE rather
            // than INVISIBLE).
            val visibility = if (isLoading!!) View.VISIBLE else View.GONE
            loginProgressBar.visibility = visibility
        }
    }

    private val isSuccessful = object : Observer<User> {
        override fun onChanged(user: User?) {
            Log.v(TAG, "isSuccessful $user")
            // The view model may wipe local data before it opens the main screen and finishes this
            // activity.
            viewModel.startMainActivityAndCleanData(user!!, this@LoginActivity)

        }
    }

    /*
        *******************************************************************************************
                                            OVERRIDES METHODS
        *******************************************************************************************
    */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.trackScreen(this, "LoginActivity")
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_login
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // The view model is set up right after the listener, still inside initViews, so it exists
        // before any click can arrive.
        btn_suivant.setOnClickListener { loginOnClickListner() }
        setupViewModelLogin()

    }

    override fun onBackStackChanged() {
    }

    /*
        *******************************************************************************************
                                            PRIVATES METHODS
        *******************************************************************************************
    */
    private fun loginOnClickListner() {

        CommonUtils.hideKeyboard(this, btn_suivant)

        // Because && short-circuits, the inputs are validated only when online, and validation
        // shows its own alert. Offline, the else branch shows the connectivity alert instead, so
        // each tap raises at most one alert.
        if (Connectivity.isInternetAvailable(this) && isValidateDataInputs()) {
            // The User starts with empty fields, which are then filled from the trimmed-free raw
            // text of both inputs.
            val user = User("", "")
            user.username = editTextIdentifiant.text.toString()
            user.password = editTextMotDePasse.text.toString()
            viewModel.login(user)
        } else if (!Connectivity.isInternetAvailable(this)) {
            val errorMsg = getString(R.string.error_inetrnet)
            AlertHelper.showAlert(errorMsg)
        }
    }

    private fun isValidateDataInputs(): Boolean {

        // It stops at the first blank field, so only one alert appears even when both fields are
        // empty.
        if (editTextIdentifiant?.text.isNullOrBlank()) {
            val errorMsg = getString(R.string.error_identifiant_required)
            AlertHelper.showAlert(errorMsg)
            return false
        }
        if (editTextMotDePasse?.text.isNullOrBlank()) {
            val errorMsg = getString(R.string.error_identifiant_required)
            AlertHelper.showAlert(errorMsg)
            return false
        }

        return true
    }

    private fun setupViewModelLogin() {
        // The view model is built by appModule around the shared userManager.
        viewModel = appModule.provideLoginViewModel(GlobalInstances.userManager)
        viewModel.isViewLoading.observe(this, isViewLoadingObserver)
        viewModel.onMessageError.observe(this, onMessageError)
        viewModel.isSuccessful.observe(this, isSuccessful)
    }
}
