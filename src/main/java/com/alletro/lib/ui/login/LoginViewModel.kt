/*
 * Runs login for the login screen and reports the outcome through three LiveData streams that the
 * screen observes. login marks loading and asks UserManager to log in, passing itself as the
 * callback. onUserLoaded or onDataNotAvailable then clears loading and posts either the user or
 * the error code. After success, startMainActivityAndCleanData may clear local data, then stores
 * the token, opens MainActivity, and starts background user-info, dossier sync and document
 * upload.
 */
package com.alletro.lib.ui.login

import android.content.Intent
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alletro.lib.data.entities.User
import com.alletro.lib.data.local.axe.AxeLocalDataSource
import com.alletro.lib.data.local.axevaleur.AxeValeurLocalDataSource
import com.alletro.lib.data.local.document.DocumentLocalDataSource
import com.alletro.lib.data.local.dossier.DossierLocalDataSource
import com.alletro.lib.data.remote.user.UserManager
import com.alletro.lib.data.repository.user.UserDataSource
import com.alletro.lib.di.base.views.BaseActivity
import com.alletro.lib.ui.main.MainActivity
import com.alletro.lib.utils.GlobalInstances

class LoginViewModel(private val repository: UserManager) : ViewModel(),
    UserDataSource.LoadUsersCallback {
    companion object {
        const val TAG = "LoginViewModel"
    }
    /**
     * postValue is used throughout so the repository callbacks may arrive on any thread.
     */
    private val _isViewLoading = MutableLiveData<Boolean>()
    val isViewLoading: LiveData<Boolean> = _isViewLoading


    private val _onMessageError = MutableLiveData<Int>()
    val onMessageError: LiveData<Int> = _onMessageError

    private val _isSuccessful = MutableLiveData<User>()
    val isSuccessful: LiveData<User> = _isSuccessful

    fun login(user: User) {
        _isViewLoading.postValue(true)
        repository.login(user, this)
    }

    /**
     * Loading is cleared before the user is posted.
     */
    override fun onUserLoaded(user: User) {
        _isViewLoading.postValue(false)
        _isSuccessful.postValue(user)
    }

    override fun onDataNotAvailable(code: Int) {
        _isViewLoading.postValue(false)
        _onMessageError.postValue(code)
    }

    /**
     * The token is stored before MainActivity starts, and the login screen is finished so back
     * does not return to it.
     */
    private fun startMainActivity(user: User, activity: BaseActivity) {
        val intent = Intent(activity, MainActivity::class.java)
        GlobalInstances.user.setTokenInPreferences(user)
        activity.startActivity(intent)
        activity.finish()
        GlobalInstances.IS_LOGOUT_CALLED = false

        GlobalInstances.userManager.getUserInfo()
        GlobalInstances.dossierManager.syncroDossier(activity.db,"")
        GlobalInstances.documentManager.upLoadDocuments()
    }

    fun startMainActivityAndCleanData(user: User, activity: BaseActivity) {
        // A different user than the previous one: wipe local data first
        if (GlobalInstances.user.username != user.username && GlobalInstances.user.username.length> 0) {
            GlobalInstances.appExecutors.mainThread.execute{
                // A failure in any delete is only logged, and the remaining deletes are skipped.
                // Navigation below still runs.
                try {
                DossierLocalDataSource.getInstance(
                    GlobalInstances.appExecutors,
                    activity.db.dossierDao()
                ).deleteAllDossiers()
                AxeLocalDataSource.getInstance(
                    GlobalInstances.appExecutors,
                    activity.db.axeDao()
                ).deleteAllAxes()
                AxeValeurLocalDataSource.getInstance(
                    GlobalInstances.appExecutors,
                    activity.db.axeValeurDao()
                ).deleteAllAxeValeur()
                DocumentLocalDataSource.getInstance(
                    GlobalInstances.appExecutors,
                    activity.db.documentDao(),
                    activity.db.pageDao()
                ).deleteAllDocuments()
                } catch (e: Exception){
                    Log.e(TAG, e.message.toString())
                }
                startMainActivity(user, activity)
            }

        } else {
            startMainActivity(user, activity)
        }
    }
}
