package com.torbedor.app.host.api

import com.torbedor.app.provider.Host
import com.torbedor.router.api.Router

/** The host, as the router provides it under /main/host/host/; the app's own Host otherwise. */
fun host(): IHost = Router.getInstance().getProvider<IHost>("/main/host/host/") ?: Host
