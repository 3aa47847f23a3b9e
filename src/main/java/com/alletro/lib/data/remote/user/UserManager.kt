/*
 * Implements UserDataSource over Retrofit with asynchronous enqueue calls. login requests a token
 * and passes the returned User, or an error code, to the callback. getUserInfo fetches the profile
 * with the bearer token and stores the name in preferences. logout calls the logout endpoint, then
 * clears the stored token and the NOM_PRENOM_KEY preference. getUserInfo and logout take their
 * credentials from the shared GlobalInstances.user rather than from parameters.
 */
package com.alletro.lib.data.remote.user

import android.util.Log

import com.alletro.lib.data.entities.User
import com.alletro.lib.data.remote.dto.ErrorBodyDTO
import com.alletro.lib.data.repository.user.UserDataSource
import com.alletro.lib.utils.GlobalInstances
import com.alletro.lib.utils.PreferencesHelper
import com.alletro.lib.utils.StringUtils
import com.alletro.lib.utils.mCall

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserManager : UserDataSource {

    protected val TAG = UserManager::class.java.simpleName

    /**
     * OAuth error value that getCodeErreur maps to code 201 when a 400 body carries it.
     */
    val INVALID_GRANT = "invalid_grant";

    override fun login(user: User, callback: UserDataSource.LoadUsersCallback) {
        GlobalInstances.IS_LOGOUT_CALLED = true
        // The username is saved before the request is sent, so it stays stored even if login
        // fails.
        user.setUsernameInPreferences(user)
        mCall = GlobalInstances.mApiuser.generateToken(user.clientSecret, user.clientId, user.grantType, user.password, user.username)

        mCall.enqueue(object : Callback<User> {

            override fun onResponse(call: Call<User>?, response: Response<User>?) {
                Log.d("Response","$response")

                val result = response?.isSuccessful
                result ?: throw java.lang.NullPointerException()
                // Past the elvis throw, response is non-null, which the !! calls rely on.
                if (result && response!!.body() != null) {
                    response.body()?.let {
                        // Overwrites the username on the returned User with the one from the
                        // request.
                        it.username = user.username
                        callback.onUserLoaded(it)
                    }
                } else {
                    GlobalInstances.IS_LOGOUT_CALLED = true
                    // Passes the HTTP status, except that 400 with invalid_grant becomes 201; a
                    // successful response with an empty body also lands here and reports its 2xx
                    // code, e.g. 200.
                    callback.onDataNotAvailable(getCodeErreur(response!!))

                }

            }

            override fun onFailure(call: Call<User>?, t: Throwable?) {
                GlobalInstances.IS_LOGOUT_CALLED = true
                // Transport failures report the throwable's hashCode, or 0 when it is null, not an
                // HTTP status.
                callback.onDataNotAvailable(t?.hashCode() ?: 0)


            }

        })




    }

    /**
     * Example: status 400 with body {"error":"invalid_grant"} returns 201; 400 with any other
     * error, or 401, returns the status unchanged.
     */
    private fun getCodeErreur(response: Response<User>): Int {
        var code: Int = response.code()
        if (code == 400) {
            // string() consumes the error body, so it cannot be read a second time after this.
            val errorBody = ErrorBodyDTO().parse("${response.errorBody()?.string()}")
            if (INVALID_GRANT.equals(errorBody.error))
                code = 201;
        }
        return code
    }

    /**
     * The getUsers overloads and saveUser do nothing, and their callbacks are never invoked.
     */
    override fun getUsers(callback: UserDataSource.LoadUsersCallback) {
    }

    override fun getUsers(keyword: String, callback: UserDataSource.LoadUsersCallback) {

    }

    override fun getUserInfo() {
        GlobalInstances.mApiuser.getUserInfo(StringUtils.getBearerToken(GlobalInstances.user))
                .enqueue(object : Callback<User> {

                    override fun onResponse(call: Call<User>?, response: Response<User>?) {

                        val result = response?.isSuccessful
                        result ?: throw java.lang.NullPointerException()
                        // Only a successful response stores the name; an error status leaves
                        // preferences untouched, unlike onFailure.
                        if (result) {
                            GlobalInstances.user.setNameInPreferences(response!!.body())
                        }
                    }

                    override fun onFailure(call: Call<User>?, t: Throwable?) {
                        Log.e(TAG, t.toString())
                        PreferencesHelper.setPreference("NOM_PRENOM_KEY", "")
                    }

                })
    }

    override fun saveUser(user: User) {
    }

    override fun logout() {

        // Sends the refresh token held by GlobalInstances.user along with a fixed grant type
        // string.
        val call = GlobalInstances.mApiuser.logout(GlobalInstances.user.clientSecret, GlobalInstances.user.clientId, "authorization_code", GlobalInstances.user.refreshToken)
        GlobalInstances.IS_LOGOUT_CALLED = true
        call.enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>?, response: Response<Void>?) {

                // Any non-null response, even an error status, clears the stored token, while
                // NOM_PRENOM_KEY is cleared in every case.
                if (response != null) {
                    GlobalInstances.user.setTokenInPreferences(null)
                }
                PreferencesHelper.setPreference("NOM_PRENOM_KEY", "")
            }

            override fun onFailure(call: Call<Void>?, t: Throwable?) {

                // The token is also cleared on failure, so the local session ends whether or not
                // the server was reached.
                GlobalInstances.user.setTokenInPreferences(null)
                PreferencesHelper.setPreference("NOM_PRENOM_KEY", "")
            }

        })

    }

}
