/*
 * Answers IAccount with mostly fixed values: status and login type are always NONE, avatar, phone
 * and token are empty strings, and the bind list is empty. Nickname, user name and VIP state are
 * read from MineRely, PluginRely and TtsFreeDurationManager on each call, and URL parameters come
 * from the Account singleton. Register, login, logout and adding a status listener do nothing.
 */
package account

import app.privilege.TtsFreeDurationManager
import com.torbedor.app.account.api.IAccount
import com.torbedor.app.account.api.IAccountStatusListener
import com.torbedor.app.net.encodeParam
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.plugin.MineRely
import com.torbedor.iReader.plugin.PluginRely
import org.json.JSONObject

internal object DefaultAccount : IAccount {
    override fun getStatus(): IAccount.AccountStatus {
        return IAccount.AccountStatus.NONE
    }

    override fun getLoginBy(): IAccount.AccountLoginBy {
        return IAccount.AccountLoginBy.NONE
    }

    override fun getNick(): String {
        return MineRely.getFNick()
    }

    override fun getAvatar(): String {
        return ""
    }

    override fun getName(): String {
        return PluginRely.getUserName()
    }

    override fun getBindPhone(): String {
        return ""
    }

    override fun getBindList(): List<IAccount.BindPlatform?> {
        return emptyList()
    }

    override fun getToken(): String {
        return ""
    }

    override suspend fun register() {}

    override fun <T> getExtra(key: String): T? {
        TODO("这里有问题，不应该返回T，后续再实现")
    }

    override fun <T> setExtra(key: String, value: T) {
        TODO("这里有问题，value应该可空，方便数据的删除，后续再实现")
    }

    /**
     * Returns the same value as getName; because getName returns a non-null String, this result is
     * never null despite the nullable type.
     */
    override fun init(): String? {
        return getName()
    }

    /**
     * VIP state is whatever tryUnlock reports at the moment of the call, and nothing is cached
     * here.
     */
    override fun isVip(): Boolean {
        return TtsFreeDurationManager.getInstance().tryUnlock()
    }

    override fun addAccountStatusListener(listener: IAccountStatusListener) {
    }

    override fun removeAccountStatusListener(listener: IAccountStatusListener) {
        TODO("")
    }

    /**
     * The Account singleton is read once, and its values are added to params in place. Each value
     * passes through putParam, so missing values leave params untouched. For example, a null zyEid
     * becomes "" through the elvis operator and is then skipped.
     */
    override fun updateUrlParams(params: MutableMap<String, String>) {
        val account = Account.getInstance()
        putParam(params,"",account.zyEid?:"")
        putParam(params,"",account.token)
        putParam(params,"",account.userName)
        putParam(params,"","")
    }

    /**
     * Only non-null, non-empty values are written, URL-encoded by encodeParam. For example, a null
     * token leaves any existing entry for that key as it was.
     */
    private fun putParam(params: MutableMap<String, String>, key: String, value: String?) {
        if (!value.isNullOrEmpty()) {
            params[key] = encodeParam(value)
        }
    }

    override fun onLogin(json: JSONObject) {

    }

    override fun onLogout(destroy: Boolean) {

    }

}
