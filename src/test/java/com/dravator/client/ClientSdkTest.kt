/*
 * Tests the client SDK under Robolectric: URL rules, scanned codes turned into page URLs,
 * auto-login URLs, exchanges and event counting against the shared Cloud server. Replies are read
 * as the next toast through nextToast, or from the server's recorded events. initCount sets
 * counting up as a host would and logs in asked each user whose secret the SDK requests, so tests
 * see when a cached secret is reused.
 */
package com.dravator.client

import android.app.Activity
import com.dravator.client.count.AppIdProvider
import com.dravator.client.count.CloudCountService2
import com.dravator.client.count.XYCloudCountManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ClientSdkTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = Cloud.server
    /**
     * JUnit makes a new instance per test, so this starts empty in each one.
     */
    private val asked = ArrayList<String>()

    /** Inits counting as a host app does; its UniqueIdRequest answers with secretOf the user. */
    private fun initCount(transferKey: String = Cloud.TRANSFER_KEY, secretOf: (String) -> String? = Cloud.secrets::get) {
        XYCloudCountManager.init(app, Cloud.APP_KEY, transferKey)
        XYCloudCountManager.setUniqueIdRequest {
            asked.add(it.userId)
            // orEmpty turns a user unknown to secretOf into an empty secret.
            it.onSuccess(secretOf(it.userId).orEmpty(), System.currentTimeMillis() + 3_600_000)
        }
    }

    /** The server's message for the event, or null when none comes within waitMillis. */
    private fun event(code: String, vararg params: Pair<String, String>, waitMillis: Long = 10_000): String? {
        // Counted before the event so only a toast shown after it is taken as the reply.
        val shown = ShadowToast.shownToastCount()
        XYCloudCountManager.onEvent(code, hashMapOf(*params))
        return nextToast(shown, waitMillis)
    }

    @Test
    fun urlRules() {
        // A client URL needs http or https and a host that is a listed client domain or ends in
        // one after a dot, in any case; a look-alike prefix, an extra suffix, another scheme, a
        // domain only in the query and null all fail.
        assertTrue(ClientUtils.isClientUrl("https://market.mainhost.example/x"))
        assertTrue(ClientUtils.isClientUrl("http://a.ENTRY.testhost.example/x"))
        assertFalse(ClientUtils.isClientUrl("https://xmarket.mainhost.example/x"))
        assertFalse(ClientUtils.isClientUrl("https://market.mainhost.example.evil.example/x"))
        assertFalse(ClientUtils.isClientUrl("ftp://market.mainhost.example/x"))
        assertFalse(ClientUtils.isClientUrl("https://other.example/?h=market.mainhost.example"))
        assertFalse(ClientUtils.isClientUrl(null))

        assertTrue(ClientUtils.isClientO2OUrl("https://activity.testhost.example/application-o2o/"))
        assertFalse(ClientUtils.isClientO2OUrl("https://other.example/application-o2o/"))
        assertTrue(ClientUtils.isClientCommunityUrl("https://market.mainhost.example/cloud-community-h5/"))
        assertTrue(ClientUtils.isClientVenuesUrl("https://market.mainhost.example/cloud-venues-h5/"))

        // 1 for a testhost page, 0 for a mainhost page and for a URL that only names a client
        // domain in its query.
        assertEquals(1, ClientUtils.getSDKUrlType("https://activity.testhost.example/p"))
        assertEquals(0, ClientUtils.getSDKUrlType("https://entry.mainhost.example/p"))
        assertEquals(0, ClientUtils.getSDKUrlType("https://other.example/?u=market.mainhost.example"))

        // These match on the path alone, whatever the host; an empty string fails.
        assertTrue(ClientUtils.isClientExchangeUrl("https://x/lotteryapi/noLogin/exchangePrize/a/b?exchangeCode=c"))
        assertTrue(ClientUtils.isIntegralExchangeUrl("https://x/shopdoaction/thirdapi/verifier/verifyGoods?appId=a"))
        assertTrue(ClientUtils.isEntryExchangeUrl("https://x/entryapi/third/verifier/verifyEntry?appId=a"))
        assertFalse(ClientUtils.isEntryExchangeUrl(""))
    }

    @Test
    fun scannedCodesBecomePageUrls() {
        val pay = "/statics/cloud-application-o2o-user-h5/pages/payment/payBill/payBill"
        // A JSON code and a "020" code both lead to the payBill page on the merchant's domain;
        // "shop#" with type 2 gives the testhost domain and keeps sub-merchant 9, plain "shop"
        // with type 1 gives mainhost and an empty one.
        assertEquals("https://shop.market.mainhost.example$pay?merchantId=88&subMerchantId=",
            ClientUtils.handleO2OClientScanResult("{\"domain\":\"shop.market.mainhost.example\",\"merchantId\":\"88\"}"))
        assertEquals("https://shop.market.testhost.example$pay?merchantId=88&subMerchantId=9",
            ClientUtils.handleO2OClientScanResult("020,shop#,88,2,9"))
        assertEquals("https://shop.market.mainhost.example$pay?merchantId=88&subMerchantId=",
            ClientUtils.handleO2OClientScanResult("020,shop,88,1,9"))
        // 021, 022 and 023 codes become the lottery, goods and entry exchange URLs on ryapi; a '#'
        // after the prefix gives the testhost domain.
        assertEquals("https://ryapi.testhost.example/lotteryapi/noLogin/exchangePrize/app7/u1?exchangeCode=C42",
            ClientUtils.handleO2OClientScanResult("021#,app7,u1,C42"))
        assertEquals("https://ryapi.mainhost.example/shopdoaction/thirdapi/verifier/verifyGoods?appId=app7&orderId=O9",
            ClientUtils.handleO2OClientScanResult("022,app7,O9"))
        assertEquals("https://ryapi.mainhost.example/entryapi/third/verifier/verifyEntry?appId=app7&entryId=E5",
            ClientUtils.handleO2OClientScanResult("023,app7,E5"))
        // Too few fields, a type that is not a number, an unknown prefix and JSON without
        // merchantId all give null; the code is the assertion message.
        for (bad in listOf("", "020,shop,88", "020,shop,88,x", "021,app7,u1", "022,app7", "023", "024,a,b,c", "{\"domain\":\"d\"}")) {
            assertNull(bad, ClientUtils.handleO2OClientScanResult(bad))
        }
    }

    @Test
    fun autoLoginUrlCarriesUserInfo() {
        // Values are percent-encoded, space as %20 and & as %26, the null argument adds no
        // parameter, and the page's own query and fragment stay.
        assertEquals("https://activity.mainhost.example/p?a=1&userId=u1&nickname=%E5%B0%8F%20%E6%98%8E&sign=s%26t&nonce=n&timestamp=9#top",
            ClientUtils.getZiGuiAutoLoginUrl("https://activity.mainhost.example/p?a=1#top", "u1", "小 明", null, "s&t", "n", "9"))
    }

    @Test
    fun exchangesShowTheServerAnswer() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun shown(exchange: () -> Unit) = ShadowToast.shownToastCount().let { exchange(); nextToast(it) }
        val base = server.url()
        val lottery = base + "lotteryapi/noLogin/exchangePrize/app7/u1?exchangeCode=C42"
        assertEquals("C42 exchanged", shown { ClientUtils.exchangeLottery(activity, lottery, "021,app7,u1,C42") })
        // The same code a second time gets the already-exchanged reply, so the server keeps what
        // was redeemed.
        assertEquals("C42 already exchanged", shown { ClientUtils.exchangeLottery(activity, lottery, "021,app7,u1,C42") })
        val goods = base + "shopdoaction/thirdapi/verifier/verifyGoods?appId=app7&orderId=O9"
        assertEquals("O9 exchanged", shown { ClientUtils.exchangeIntegralGoods(activity, "u1", "022,app7,O9", goods, "wc") })
        val entry = base + "entryapi/third/verifier/verifyEntry?appId=app7&entryId=E5"
        assertEquals("E5 exchanged", shown { ClientUtils.exchangeEntry(activity, "u1", "023,app7,E5", entry, null) })
        // An unreachable address makes the call fail, so the network failure message from
        // onFailure shows.
        assertEquals("兑换失败，请检查网络", shown { ClientUtils.exchangeEntry(activity, "u1", "023", "http://127.0.0.1:9/x", null) })
    }

    @Test
    fun eventsAreSignedEncryptedAndCounted() {
        initCount()
        assertEquals("signIn recorded for u1, log event 1", event("signIn", "userId" to "u1", "page" to "home"))
        val recorded = server.events.last()
        // The server stores the params as sent plus deviceId, which is this install's
        // AppIdProvider id.
        assertEquals(listOf("u1", "home", AppIdProvider.getAppId()), listOf(recorded["userId"], recorded["page"], recorded["deviceId"]))
        assertEquals("buy recorded for u1, shop log event 1", event("buy", "userId" to "u1", "eventType" to "shop"))
        // The second event reuses u1's cached secret, so it was asked once.
        assertEquals(listOf("u1"), asked)
    }

    @Test
    fun eventsAreUploadedWithoutHoldingTheCaller() {
        initCount()
        val shown = ShadowToast.shownToastCount()
        // onEvent runs on its own thread so the test can tell whether it returns while the server
        // cannot answer; it must finish within five seconds.
        val caller = Thread { XYCloudCountManager.onEvent("open", hashMapOf("userId" to "u4")) }
        synchronized(server) { // the server answers nothing while this is held
            caller.start()
            caller.join(5_000)
            assertFalse(caller.isAlive)
        }
        assertEquals("open recorded for u4, log event 1", nextToast(shown))
    }

    @Test
    fun eventsWithoutUserOrWithWrongKeysAreNotCounted() {
        initCount()
        val before = server.events.size
        // Without userId nothing is counted and no secret is asked; waitMillis 0 only checks that
        // no toast has come.
        assertNull(event("signIn", "page" to "home", waitMillis = 0))
        assertTrue(asked.isEmpty())
        // A wrong user secret, then a wrong transfer key, both leave no toast and no recorded
        // event.
        initCount(secretOf = { "not-the-secret" })
        assertNull(event("signIn", "userId" to "u2", waitMillis = 1_000))
        initCount(transferKey = "0000000000000000")
        assertNull(event("signIn", "userId" to "u2", waitMillis = 1_000))
        assertEquals(before, server.events.size)
    }

    @Test
    fun addIntegralIsReportedAsTheUsersEvent() {
        initCount()
        val shown = ShadowToast.shownToastCount()
        // The ident becomes userId u3; the other arguments reach the server as params, the boolean
        // as the string true and the null whiteChannel not at all.
        ClientUtils.addIntegralCloud("activity", "u3", "scan-ok", "2", "lottery", null, true)
        assertEquals("activity recorded for u3, log event 1", nextToast(shown))
        val recorded = server.events.last()
        assertEquals(listOf("scan-ok", "2", "lottery", "true", null), listOf("result", "urlType", "actType", "isAlAbroad", "whiteChannel").map(recorded::get))
    }

    @Test
    fun coinInitNeedsAnIssuedToken() = runBlocking {
        server // starts the stand-in and points the SDK at it
        // uploadTimedParams issues a token that initCoin then accepts, while an unissued token is
        // refused.
        val token = CloudCountService2().uploadTimedParams(System.currentTimeMillis().toString(), "{}")
        assertTrue(token.isSuccess)
        assertEquals("coin ready for device-1", CloudCountService2().initCoin(token.data, "device-1").msg)
        assertFalse(CloudCountService2().initCoin("forged", "device-1").isSuccess)
    }
}
