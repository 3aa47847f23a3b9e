/*
 * Holds user credentials and tokens whose Gson-exposed fields are named like a password-grant
 * token request and response, with helpers that copy tokens and names through PreferencesHelper.
 * setTokenInPreferences writes the tokens, then reloads tokens, username and name into this
 * instance through getTokenFromPreferences and publishes it as GlobalInstances.user. Username and
 * name are written only by their own setters, so a reload picks up whatever those setters last
 * stored.
 */
package com.alletro.lib.data.entities

import com.alletro.lib.utils.GlobalInstances
import com.alletro.lib.utils.PreferencesHelper
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class User @JvmOverloads constructor( accessToken: String = "",  refreshToken: String = "") {

    @SerializedName("username")
    @Expose
    var username: String = ""

    @SerializedName("email")
    @Expose
    var email: String = ""

    @SerializedName("name")
    @Expose
    var name: String = ""

    @SerializedName("client_id")
    @Expose
    var clientId: String = "YOUR_CLIENT_ID"

    @SerializedName("client_secret")
    @Expose
    var clientSecret: String = "YOUR_CLIENT_SECRET"

    @SerializedName("grant_type")
    @Expose
    var grantType: String = "password"

    @SerializedName("password")
    @Expose
    var password: String = ""

    @SerializedName("access_token")
    @Expose
    var accessToken: String= accessToken

    @SerializedName("refresh_token")
    @Expose
    var refreshToken: String=refreshToken

    @SerializedName("token_type")
    @Expose
    var tokenType: String = ""

    @SerializedName("expires_in")
    @Expose
    var expiresIn: String = ""

    @SerializedName("refreshExpires_in")
    @Expose
    var refreshExpiresIn: String = ""

    override fun toString(): String {
        return "User{  grant_secret='" + clientSecret + '\'' +
                ", grant_type='" + grantType + '\'' +
                ", client_id=" + clientId +
                ", password=" + password +
                ", username=" + username +
                ", email=" + email +
                ", name=" + name +
                ", access_token=" + accessToken +
                ", refreshToken=" + refreshToken +
                ", token=" + accessToken +
                ", refresh_token=" + refreshToken +
                '}'
    }

    /**
     * Overwrites this instance's tokens, username and name with the stored values, passing "" as
     * each default, and returns this for chaining.
     */
    fun getTokenFromPreferences(): User {

        accessToken=PreferencesHelper.getPreference("ACCESS_TOKEN_KEY", "").toString()
        refreshToken=PreferencesHelper.getPreference("REFRESH_TOKEN_KEY", "").toString()
        username=PreferencesHelper.getPreference("GET_USERNAME_KEY", "").toString()
        name=PreferencesHelper.getPreference("NOM_PRENOM_KEY", "").toString()
        return this
    }

    fun setTokenInPreferences(body: User?) {

        // A null body clears both stored tokens; the null-safe checks below then skip, so the
        // reload brings back empty tokens.
        if(body==null){
            PreferencesHelper.setPreference("ACCESS_TOKEN_KEY", "")
            PreferencesHelper.setPreference("REFRESH_TOKEN_KEY","")
        }
        if (body?.accessToken != null) {
            PreferencesHelper.setPreference("ACCESS_TOKEN_KEY", body.accessToken)
        }
        if (body?.refreshToken != null) {
            PreferencesHelper.setPreference("REFRESH_TOKEN_KEY",body.refreshToken)
        }
        // The reload fills this instance, not body, before sharing it globally.
        GlobalInstances.user = this.getTokenFromPreferences()
    }

    fun setUsernameInPreferences(body:User?){
        if (body?.username != null) {
            PreferencesHelper.setPreference("GET_USERNAME_KEY",body.username)
        }
    }
    fun setNameInPreferences(body:User?){
            if (body != null && body.name !=null ) {
                PreferencesHelper.setPreference("NOM_PRENOM_KEY",body.name)
        }
    }
}
