package com.torlanix.testing

import com.torlanix.core.global.config.NyConfigV2
import com.torlanix.stub.server.ShopServer
import org.junit.rules.ExternalResource

/** Runs the stub shop server for a test and points the app's API base URL at it. */
class ShopServerRule : ExternalResource() {
    lateinit var server: ShopServer
        private set

    override fun before() {
        server = ShopServer.start()
        NyConfigV2.apiBaseUrl = server.baseUrl()
    }

    override fun after() = server.close()
}
