/*
 * Callback through which a login screen reports which login type the user chose.
 */
package com.torbedor.iReader.account.Login.ui;

import com.torbedor.iReader.account.LoginType;

public interface LoginTypeListener {

    void onLoginTypeSelected(LoginType loginType);

}
