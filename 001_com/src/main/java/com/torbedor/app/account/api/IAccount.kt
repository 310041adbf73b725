package com.torbedor.app.account.api

import org.json.JSONObject

/** The account as other modules see it: state, profile, token, and the URL parameters it adds. */
interface IAccount {

    enum class AccountStatus {
        /** No account yet. */
        NONE,
        /** A device (tourist) account. */
        TOURIST,
        /** Signed in. */
        LOGIN
    }

    enum class AccountLoginBy {
        NONE, PHONE, WEIXIN, QQ, OTHER
    }

    /** An account of another platform bound to this one. */
    data class BindPlatform(val platform: String, val name: String)

    fun getStatus(): AccountStatus
    fun getLoginBy(): AccountLoginBy
    fun getNick(): String
    fun getAvatar(): String
    fun getName(): String
    fun getBindPhone(): String
    /**
     * Entries may be null, so callers must skip them.
     */
    fun getBindList(): List<BindPlatform?>
    fun getToken(): String

    /** Registers a device account when there is none. */
    suspend fun register()

    /**
     * T is chosen by the caller and is not checked here, so a key must be read with the type it
     * was set with.
     */
    fun <T> getExtra(key: String): T?
    fun <T> setExtra(key: String, value: T)

    /** Loads the saved account; gives the user name, or null for none. */
    fun init(): String?
    fun isVip(): Boolean
    /**
     * Each listener added here is to be removed with removeAccountStatusListener.
     */
    fun addAccountStatusListener(listener: IAccountStatusListener)
    fun removeAccountStatusListener(listener: IAccountStatusListener)

    /** Adds the account's parameters to a request's URL parameters. */
    fun updateUrlParams(params: MutableMap<String, String>)
    fun onLogin(json: JSONObject)
    fun onLogout(destroy: Boolean)
}

/** Told when the account's state changes. */
interface IAccountStatusListener {
    fun onAccountStatusChanged(status: IAccount.AccountStatus)
}
