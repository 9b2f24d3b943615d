/*
 * Recognises this client's web addresses and turns scanned QR text into the URLs the app should
 * open. isClientUrl is the host gate: it parses a link and accepts only market, activity and entry
 * hosts of the production or test base domain. The isClient*Url helpers add a substring check for
 * one page flag on top of that gate. handleO2OClientScanResult first tries the scan as JSON, then
 * as a comma-separated record chosen by its leading prefix, and fills one of the format templates
 * declared as constants. Exchange, sign-in and auto-login work is passed through unchanged to
 * classes in the auto package.
 */
package com.dravator.client;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dravator.client.auto.AutoLogin;
import com.dravator.client.auto.ExchangeUtil;
import com.dravator.client.auto.SignInAddIntegral;
import com.dravator.client.bridge.data.BusinessScanResultData;

import java.net.URL;
import java.util.Locale;

public class ClientUtils {

    public static final String UA_FLAVOR_ZIGUI = "exampleFlavor";
    public static final String CLIENT_FONT_URL = "/client_font/custom.TTF";
    public static final String CLIENT_FONT_ENCODING = "utf-8";
    public static final String CLIENT_FONT_MIME_TYPE = "application/x-font-ttf";
    public static final String PARAM_PREVIEW = "preview=1";

    public static final String CLIENT_FLAG_VENUES = "cloud-venues-h5";
    public static final String CLIENT_FLAG_BOTTLE = "drift-bottle-h5";
    public static final String CLIENT_FLAG_COMMUNITY = "cloud-community-h5";
    public static final String CLIENT_FLAG_ESTATE = "real-estate-h5";
    public static final String CLIENT_FLAG_INTEGRAL = "h5-integral-mall";
    public static final String CLIENT_FLAG_LIVE = "xhmm-live-h5";
    public static final String CLIENT_FLAG_O2O = "application-o2o";
    public static final String CLIENT_FLAG_RECRUITMENT = "recruitment-cloud-mobile-h5";
    public static final String CLIENT_BASE_HOST = "mainhost.example";
    public static final String CLIENT_BASE_HOST_TEST = "testhost.example";
    /**
     * Each service host is its subdomain label in front of a base host, e.g. CLIENT_HOST_MARKET is
     * "market.mainhost.example" and CLIENT_HOST_MARKET_TEST is "market.testhost.example"; scan
     * parsing picks the test base when a '#' marks preview.
     */
    public static final String CLIENT_HOST_ACTIVITY = "activity." + ClientUtils.CLIENT_BASE_HOST;
    public static final String CLIENT_HOST_ACTIVITY_TEST = "activity." + ClientUtils.CLIENT_BASE_HOST_TEST;
    public static final String CLIENT_HOST_MARKET = "market." + ClientUtils.CLIENT_BASE_HOST;
    public static final String CLIENT_HOST_MARKET_TEST = "market." + ClientUtils.CLIENT_BASE_HOST_TEST;
    public static final String CLIENT_HOST_COMMON = "commonapi." + ClientUtils.CLIENT_BASE_HOST;
    public static final String CLIENT_HOST_COMMON_TEST = "commonapi." + ClientUtils.CLIENT_BASE_HOST_TEST;
    public static final String CLIENT_HOST_RY = "ryapi." + ClientUtils.CLIENT_BASE_HOST;
    public static final String CLIENT_HOST_RY_TEST = "ryapi." + ClientUtils.CLIENT_BASE_HOST_TEST;
    public static final String CLIENT_HOST_ENTRY = "entry." + ClientUtils.CLIENT_BASE_HOST;
    public static final String CLIENT_HOST_ENTRY_TEST = "entry." + ClientUtils.CLIENT_BASE_HOST_TEST;


    /**
     * Bare subdomain labels; CLIENT_RY is joined to a base host during scan parsing to build the
     * exchange host, e.g. "ryapi.mainhost.example".
     */
    public static final String CLIENT_ACTIVITY = "activity";
    public static final String CLIENT_MARKET = "market";
    public static final String CLIENT_COMMON = "commonapi";
    public static final String CLIENT_RY = "ryapi";
    public static final String CLIENT_ENTRY = "entry";

    public static final String O2O_AUTH_PATH_CJY = "external/api/access/cjy/authentication";

    /**
     * Placeholders in order: host, merchantId, subMerchantId; formatBusiness fills the last with
     * an empty string when no sub-merchant is set.
     */
    public static final String O2O_PAY_URL = "https://%s/statics/cloud-application-o2o-user-h5/pages/payment/payBill/payBill?merchantId=%s&subMerchantId=%s";

    public static final String O21_EXCHANGE_PATH = "lotteryapi/noLogin/exchangePrize/";
    /**
     * Built from O21_EXCHANGE_PATH, so a URL produced by formatExchange is also recognised by
     * isClientExchangeUrl; placeholders are host, appId, userId, exchangeCode.
     */
    public static final String O21_EXCHANGE_URL = "https://%s/" + O21_EXCHANGE_PATH + "%s/%s?exchangeCode=%s";

    public static final String O22_EXCHANGE_PATH = "shopdoaction/thirdapi/verifier/verifyGoods";
    /**
     * Placeholders are host, appId, orderId; the shared path is what isIntegralExchangeUrl looks
     * for.
     */
    public static final String O22_EXCHANGE_URL = "https://%s/" + O22_EXCHANGE_PATH + "?appId=%s&orderId=%s";

    public static final String O23_EXCHANGE_PATH = "entryapi/third/verifier/verifyEntry";
    /**
     * Placeholders are host, appId, entryId; the shared path is what isEntryExchangeUrl looks for.
     */
    public static final String O23_EXCHANGE_URL = "https://%s/" + O23_EXCHANGE_PATH + "?appId=%s&entryId=%s";

    /**
     * Delegates straight to isClientUrl, so the same host rules apply.
     */
    public static boolean isSDKUrl(String url) {
        return isClientUrl(url);
    }

    /**
     * Returns 1 when the URL passes isClientUrl and contains a market or activity host anywhere in
     * its text, otherwise 0. Entry-host URLs pass the gate but still give 0, and null or empty
     * input gives 0 because isSDKUrl rejects it before contains is reached.
     */
    public static int getSDKUrlType(String url) {
        if (isSDKUrl(url)) {
            if (url.contains(CLIENT_HOST_MARKET) || url.contains(CLIENT_HOST_MARKET_TEST) ||
                    url.contains(CLIENT_HOST_ACTIVITY) || url.contains(CLIENT_HOST_ACTIVITY_TEST)) {
                return 1;
            }
            return 0;
        }
        return 0;
    }

    /**
     * 用用户信息生成自动登录地址
     */
    public static String getZiGuiAutoLoginUrl(String url, String userId, String nickname, String phone, String sign, String nonce, String timestamp) {
        // Packs the six caller values into one JSON object under fixed keys and hands it with the
        // target URL to AutoLogin.loginZG, returning its result unchanged; addProperty stores a
        // null argument as JSON null.
        JsonObject data = new JsonObject();
        data.addProperty("userId", userId);
        data.addProperty("nickname", nickname);
        data.addProperty("phone", phone);
        data.addProperty("sign", sign);
        data.addProperty("nonce", nonce);
        data.addProperty("timestamp", timestamp);
        return AutoLogin.loginZG(data, url);
    }

    /**
     * Accepts only URLs that URLUtil.isNetworkUrl treats as http or https and whose host is a
     * market, activity or entry host of either base domain, or a subdomain of one; commonapi and
     * ryapi hosts are not accepted. A malformed URL makes the URL constructor throw, which is
     * logged and answered with false.
     */
    public static boolean isClientUrl(String url) {
        if (TextUtils.isEmpty(url) || !URLUtil.isNetworkUrl(url))
            return false;
        String host;
        try {
            URL u = new URL(url);
            host = u.getHost();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (TextUtils.isEmpty(host))
            return false;
        // Makes host comparison case-insensitive; Locale.ROOT keeps the lowercasing independent of
        // the device language, such as Turkish dotted and dotless i.
        host = host.toLowerCase(Locale.ROOT);
        return isHostOrSubdomain(host, CLIENT_HOST_MARKET) || isHostOrSubdomain(host, CLIENT_HOST_MARKET_TEST)
                || isHostOrSubdomain(host, CLIENT_HOST_ACTIVITY) || isHostOrSubdomain(host, CLIENT_HOST_ACTIVITY_TEST)
                || isHostOrSubdomain(host, CLIENT_HOST_ENTRY) || isHostOrSubdomain(host, CLIENT_HOST_ENTRY_TEST);
    }

    /**
     * Requires an exact match or a dot right before the domain, so "shop.market.mainhost.example"
     * matches "market.mainhost.example" while "xmarket.mainhost.example" does not.
     */
    private static boolean isHostOrSubdomain(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Page-flag checks like this one add a plain substring search to the host gate, so the flag
     * may appear anywhere in the URL, path or query alike.
     */
    public static boolean isClientBottleUrl(String url) {
        return isClientUrl(url) && url.contains(CLIENT_FLAG_BOTTLE);
    }

    public static boolean isClientCommunityUrl(String url) {
        return isClientUrl(url) && url.contains(CLIENT_FLAG_COMMUNITY);
    }

    public static boolean isClientRecruitmentUrl(String url) {
        return isClientUrl(url) && url.contains(CLIENT_FLAG_RECRUITMENT);
    }

    public static boolean isClientIntegralUrl(String url) {
        return isClientUrl(url) && url.contains(CLIENT_FLAG_INTEGRAL);
    }

    public static boolean isClientO2OUrl(String url) {
        return isClientUrl(url) && url.contains(CLIENT_FLAG_O2O);
    }

    /**
     * The three exchange checks match by path substring only and do not call isClientUrl, so any
     * host with that path is accepted; null or empty input gives false.
     */
    public static boolean isIntegralExchangeUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains(O22_EXCHANGE_PATH);
    }

    public static boolean isEntryExchangeUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains(O23_EXCHANGE_PATH);
    }

    public static boolean isClientExchangeUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains(O21_EXCHANGE_PATH);
    }

    public static boolean isClientEstateUrl(String url) {
        return isClientUrl(url) && url.contains(CLIENT_FLAG_ESTATE);
    }

    public static boolean isClientVenuesUrl(String url) {
        return isClientUrl(url) && url.contains(CLIENT_FLAG_VENUES);
    }


    /**
     * These four methods forward every argument unchanged to ExchangeUtil or SignInAddIntegral and
     * add no checks of their own.
     */
    public static void exchangeIntegralGoods(Activity context, String ident, String result, String url, String whiteChannel) {
        ExchangeUtil.exchangeIntegralGoods(context, ident, result, url, whiteChannel);
    }

    public static void exchangeLottery(Activity context, String url, String result) {
        ExchangeUtil.exchangeLottery(context, url, result);
    }

    public static void exchangeEntry(Activity context, String ident, String result, String url, String whiteChannel) {
        ExchangeUtil.exchangeEntry(context, ident, result, url, whiteChannel);
    }

    public static void addIntegralCloud(String type, String ident, String result, String urlType, String actType, String whiteChannel, boolean isAlAbroad) {
        SignInAddIntegral.addIntegralCloud(type, ident, result, urlType, actType, whiteChannel, isAlAbroad);
    }

    /**
     * Returns the URL to open for scanned text, or null when nothing matches. JSON with a
     * non-empty merchantId is handled first. If parsing throws or yields no merchantId, the text
     * is tried against the "020", "021", "022" and "023" prefixes in that order. Any exception
     * there, such as a non-numeric merchant type from Integer.parseInt, also yields null.
     */
    public static String handleO2OClientScanResult(String result) {
        if (TextUtils.isEmpty(result))
            return null;

        try {
            BusinessScanResultData data = new Gson().fromJson(result, BusinessScanResultData.class);
            if (!TextUtils.isEmpty(data.getMerchantId())) {
                return formatBusiness(data);
            }
        } catch (Exception ignore) {
        }

        try {
            if (result.startsWith("020")) {
                // String.split drops trailing empty fields, so "020,a,b," has only three parts and
                // is rejected here.
                String[] array = result.split(",");
                if (array.length < 4) {
                    return null;
                }
                String domain = array[1];
                // A '#' anywhere in the second field selects the test market host and is removed
                // from the label. Example: "020,shop#,M1,2,S9" gives domain
                // "shop.market.testhost.example", merchant M1, type 2 and sub-merchant S9, so the
                // pay URL ends in merchantId=M1&subMerchantId=S9.
                boolean preview = domain.contains("#");
                domain = domain.replace("#", "");
                domain += "." + (preview ? CLIENT_HOST_MARKET_TEST : CLIENT_HOST_MARKET);
                BusinessScanResultData data = new BusinessScanResultData();
                data.setDomain(domain);
                data.setMerchantId(array[2]);
                String merchantType = array[3];
                data.setMerchantType(Integer.parseInt(merchantType));
                // Only type 2 carries a sub-merchant; otherwise it stays unset and the pay URL
                // carries it empty.
                if (TextUtils.equals(merchantType, "2") && array.length > 4) {
                    data.setSubMerchantId(array[4]);
                }
                return formatBusiness(data);
            } else if (result.startsWith("021")) {
                String[] array = result.split(",");
                if (array.length < 4)
                    return null;

                boolean preview = array[0].contains("#");
                String domain = CLIENT_RY + "." + (preview ? CLIENT_BASE_HOST_TEST : CLIENT_BASE_HOST);
                return formatExchange(domain, array[1], array[2], array[3]);
            } else if (result.startsWith("022")) {
                String[] array = result.split(",");
                // Needs the prefix plus appId and orderId; any further fields are ignored.
                if (array.length < 3)
                    return null;

                boolean preview = array[0].contains("#");
                String domain = CLIENT_RY + "." + (preview ? CLIENT_BASE_HOST_TEST : CLIENT_BASE_HOST);
                return formatIntegralGoodsExchange(domain, array[1], array[2]);
            } else if (result.startsWith("023")) {
                String[] array = result.split(",");
                if (array.length < 3)
                    return null;

                boolean preview = array[0].contains("#");
                String domain = CLIENT_RY + "." + (preview ? CLIENT_BASE_HOST_TEST : CLIENT_BASE_HOST);
                return formatEntryExchange(domain, array[1], array[2]);
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * The exchange formatters insert their arguments as given, with no URL encoding.
     */
    private static String formatIntegralGoodsExchange(String domain, String appId, String orderId) {
        return String.format(O22_EXCHANGE_URL, domain, appId, orderId);
    }

    private static String formatEntryExchange(String domain, String appId, String entryId) {
        return String.format(O23_EXCHANGE_URL, domain, appId, entryId);
    }

    private static String formatExchange(String domain, String appId, String userId, String exchangeCode) {
        return String.format(O21_EXCHANGE_URL, domain, appId, userId, exchangeCode);
    }

    /**
     * Returns null for missing data or an empty merchantId; otherwise fills O2O_PAY_URL, turning a
     * null sub-merchant into an empty value.
     */
    private static String formatBusiness(BusinessScanResultData data) {
        if (data == null || TextUtils.isEmpty(data.getMerchantId())) {
            return null;
        }
        return String.format(O2O_PAY_URL, data.getDomain(), data.getMerchantId(),
                data.getSubMerchantId() == null ? "" : data.getSubMerchantId());
    }

}
