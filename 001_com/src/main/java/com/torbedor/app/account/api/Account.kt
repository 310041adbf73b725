package com.torbedor.app.account.api

import account.AccountProvider

/**
 * The provider is made once, on the first call to account(), and the same instance is returned
 * afterwards.
 */
private val accountProvider: IAccount by lazy { AccountProvider() }

/** The account of the app, as [IAccount]. */
fun account(): IAccount = accountProvider
