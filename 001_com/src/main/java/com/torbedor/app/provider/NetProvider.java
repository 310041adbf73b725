package com.torbedor.app.provider;

import com.torbedor.app.net.api.HttpKt;
import com.torbedor.app.net.api.IHttp;
import com.torbedor.router.api.IProvider;

/**
 * The router's provider of requests (/main/net/http): the app's http().
 */
public class NetProvider implements IProvider {

    public IHttp http() {
        return HttpKt.http();
    }
}
