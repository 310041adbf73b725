/*
 * Exposes account data through the router as a provider under module "eva" and path
 * "/main/account/account/". It implements IAccount by forwarding every call to the DefaultAccount
 * object and keeps no state of its own, so whatever DefaultAccount returns or throws reaches
 * callers unchanged.
 */
package account

import com.torbedor.app.account.api.IAccount
import com.torbedor.app.account.api.IAccountStatusListener
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.router.api.IProvider
import org.json.JSONObject

@Module("eva")
@Route(path = "/main/account/account/")
class AccountProvider : IProvider, IAccount {
    /**
     * This holds a reference to the singleton object, so every AccountProvider instance the router
     * creates gives the same answers.
     */
    private val delegate = DefaultAccount
    override fun getStatus(): IAccount.AccountStatus = delegate.getStatus()
    override fun getLoginBy(): IAccount.AccountLoginBy = delegate.getLoginBy()
    override fun getNick(): String = delegate.getNick()
    override fun getAvatar(): String = delegate.getAvatar()
    override fun getName(): String = delegate.getName()
    override fun getBindPhone(): String = delegate.getBindPhone()
    override fun getBindList(): List<IAccount.BindPlatform?> = delegate.getBindList()
    override fun getToken(): String = delegate.getToken()
    override suspend fun register() = delegate.register()
    /**
     * T is only passed through here; the caller chooses it, and DefaultAccount decides what comes
     * back.
     */
    override fun <T> getExtra(key: String): T? = delegate.getExtra(key)
    override fun <T : Any?> setExtra(key: String, value: T) = delegate.setExtra(key, value)
    override fun init(): String? = delegate.init()
    override fun isVip(): Boolean = delegate.isVip()
    override fun addAccountStatusListener(listener: IAccountStatusListener) = delegate.addAccountStatusListener(listener)
    override fun removeAccountStatusListener(listener: IAccountStatusListener) = delegate.removeAccountStatusListener(listener)
    override fun updateUrlParams(params: MutableMap<String, String>) = delegate.updateUrlParams(params)
    override fun onLogin(json: JSONObject) = delegate.onLogin(json)
    override fun onLogout(destroy: Boolean) = delegate.onLogout(destroy)
}
