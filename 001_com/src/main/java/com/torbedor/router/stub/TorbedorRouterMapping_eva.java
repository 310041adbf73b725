/*
 * Registers six service implementations with the shared Router under fixed path strings, so that
 * other code can look them up by path. Each path goes in through two calls that use the same
 * string: one binds it to the class object and the other to the class name. The two net paths have
 * no trailing slash, while the host, device, log and account paths end with one, and the strings
 * are spelled exactly as written here.
 */
package com.torbedor.router.stub;

import com.torbedor.app.provider.HostProvider;
import com.torbedor.app.provider.LogProvider;
import com.torbedor.app.net.OkHttpBuilder;
import com.torbedor.app.provider.NetProvider;
import com.torbedor.app.provider.device.DeviceProvider;
import com.torbedor.router.api.IBinder;
import com.torbedor.router.api.Router;

import account.AccountProvider;

public class TorbedorRouterMapping_eva implements IBinder {
    @Override
    public void map() {
        Router.getInstance().addProvider("/main/net/http", NetProvider.class);
        Router.getInstance().addPath("/main/net/http", NetProvider.class.getName());
        Router.getInstance().addProvider("/main/net/builder", OkHttpBuilder.class);
        Router.getInstance().addPath("/main/net/builder", OkHttpBuilder.class.getName());
        Router.getInstance().addProvider("/main/host/host/", HostProvider.class);
        Router.getInstance().addPath("/main/host/host/", HostProvider.class.getName());
        Router.getInstance().addProvider("/main/device/device/", DeviceProvider.class);
        Router.getInstance().addPath("/main/device/device/", DeviceProvider.class.getName());
        Router.getInstance().addProvider("/main/log/log/", LogProvider.class);
        Router.getInstance().addPath("/main/log/log/", LogProvider.class.getName());
        Router.getInstance().addProvider("/main/account/account/", AccountProvider.class);
        Router.getInstance().addPath("/main/account/account/", AccountProvider.class.getName());
    }
}
