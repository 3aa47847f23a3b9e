/*
 * Declares user access. Listing, keyword search and login report through LoadUsersCallback, whose
 * failure path carries an integer code, while getUserInfo and logout take no callback.
 */
package com.alletro.lib.data.repository.user

import com.alletro.lib.data.entities.User

/**
 * Main entry point for accessing User data
 */

interface UserDataSource {

    fun getUsers(callback: LoadUsersCallback)

    fun getUsers(keyword: String, callback: LoadUsersCallback)

    fun saveUser(user: User)

    fun login(user: User, callback: LoadUsersCallback)

    fun getUserInfo()

    fun logout()

    interface LoadUsersCallback {

        fun onUserLoaded(user: User)

        fun onDataNotAvailable(code: Int)

    }
}
