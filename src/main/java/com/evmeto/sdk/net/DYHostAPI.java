/*
 * Holds the endpoint URLs of many backend services as mutable static fields. They start at
 * production values and, in debug builds, are rewritten for a test environment. setDebugMode(true)
 * turns switching on and runs applyRunMode. That method reads "run_mode" from the "DebugSp"
 * preferences, reassigns the fields its mode defines, and then lets non-empty mock URLs from
 * DYNetMockUtils override selected services. Both methods need DYEnvConfig.context to be set
 * first. A value copied out of these fields before applyRunMode runs keeps its old host, because a
 * copy does not follow later assignments.
 */
package com.evmeto.sdk.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.sdk.net.utils.DYEncryptionUtil;

/**
 * The private URL fields are never reassigned and only serve as sources that applyRunMode copies.
 * The public fields are the live endpoints, and some of them, such as dotCollectUrl, dotTestHost
 * and the mobile*3Host entries, also serve as sources.
 */
public class DYHostAPI {
    public static String venusDevHost = "https://venusdev.devzone.example";
    /**
     * This is the production value. All five test modes replace it with dotCollectUrl, and
     * likewise swap pointBlackListUrl, dotCounterUrl, ucpUrl, vodStreamUrl, dotHost,
     * mapmCollectUrl, uactUrl and apmPerformUrl for their test counterparts.
     */
    public static String dotServerUrl = "https://dotserver.cdnhost.example/fish3/app";
    public static String dotCollectUrl = "http://dotcollect.devzone.example:6689/fish3/app";
    public static String pointBlackListUrl = "https://pointblack.cdnhost.example/black/list";
    public static String dotCollectBlackListUrl = "http://dotcollect.devzone.example:6990/black/list";
    public static String dotCounterUrl = "https://dotcounter.cdnhost.example/deliver/";
    public static String dotDeliverDevUrl = "https://dot.devzone.example/deliver/";

    public static String ucpUrl = "https://ucp.cdnhost.example/ucp.do";
    public static String ucpTestUrl = "http://10.1.100.16:8086/ucp.do";
    public static String vodStreamUrl = "https://vdot.cdnhost.example/vodStream.do";
    public static String vodStreamTestUrl = "http://10.1.100.13:7580/vodStream.do";

    public static String dotHost = "https://dot.cdnhost.example";
    /**
     * Only MODE_LIVE redirects this field, to dotCollectAltUrl. Every other mode leaves it at its
     * production value.
     */
    public static String dotAbUrl = "https://dotab.cdnhost.example/fish3/app";
    public static String dotCollectAltUrl = "http://dotcollect.devzone.example:6677/fish3/app";

    public static String dotTestHost = "http://10.1.100.15:8860";

    public static String towerHost = "https://tower.cdnhost.example";
    public static String towerLiveHost = "https://tower-live.devzone.example";
    public static String towerTrunkHost = "https://tower.devzone.example";
    public static String towerDevHost = "https://tower-dev.devzone.example";
    public static String apmPerformUrl = "https://apm.cdnhost.example/deliver/perform";
    public static String apmTestUrl = "http://10.1.100.16:6890/deliver/amp";
    public static String mconfHost = "https://mconf.cdnhost.example";
    public static String webconfLiveHost = "https://webconflive.devzone.example";
    public static String webconfDevHost = "https://webconf.devzone.example";
    public static String webconfTrunkHost = "https://webconftrunk.devzone.example";

    public static final int MODE_MAX = 6;
    public static String platformId = "12";

    public static String vmobileHost = "https://vmobile.mainsite.example";
    /**
     * No switch case handles 0, so MODE_ONLINE, like any unknown value, changes no field.
     * Endpoints keep what they already hold, which is production only if no other mode was applied
     * earlier in the process.
     */
    public static final int MODE_ONLINE = 0;
    public static String kefuHost = "https://kefu.mainsite.example";
    public static String apiV3Host = "https://apiv3.cdnhost.example";

    public static String mobileLive3Host = "https://mobilelive3.devzone.example";
    public static String mobileTrunk3Host = "https://mobiletrunk3.devzone.example";
    public static String mobileDev3Host = "https://mobiledev3.devzone.example";

    public static String apmConfigHost = "https://apmconfig.cdnhost.example";
    public static String apmConfigLiveHost = "http://apmconfig.live.devzone.example";

    public static String rankHost = "https://rank.cdnhost.example";
    public static String rankServerLiveHost = "https://rank-server-live.devzone.example";
    public static String rankServerDevHost = "https://rank-server-dev.devzone.example";
    public static String rankServerPreHost = "https://rank-server-pre.devzone.example";

    public static String apiV2Host = "https://apiv2.cdnhost.example";
    public static String giftHost = "https://gift.cdnhost.example";


    public static String moaHost = "https://moa.cdnhost.example";
    public static String oaDevHost = "http://wsd-mobile-oa-gateway.dev.devzone.example";
    public static String oaLiveHost = "http://wsd-mobile-oa-gateway.live.devzone.example";
    public static String oaPreHost = "http://wsd-mobile-oa-gateway.pre.devzone.example";

    public static String audioSocialHost = "https://audiosocial.cdnhost.example";
    public static String audioSocialDevHttpHost = "http://audiosocialdev.devzone.example";
    public static String audioSocialDevHost = "https://audiosocialdev.devzone.example";
    public static String audioSocialTrunkHost = "http://audiosocialtrunk.devzone.example";

    /**
     * These are sources for capiApiUrl and webApiUrl. MODE_PHP builds its URLs from liveApiUrl and
     * liveHost instead of using them directly.
     */
    private static String devApiUrl = "https://www.dev.devzone.example/api/v1";
    private static String liveApiUrl = "https://live.devzone.example/api/v1";
    private static String trunkApiUrl = "https://www.devzone.example/api/v1";
    private static String testApiUrl = "http://www.test.devzone.example/api/v1";

    public static String html5VodDevHost = "https://html5voddev.devzone.example";
    public static String html5VodLiveHost = "https://html5vodlive.devzone.example";
    public static String html5VodTrunkHost = "https://html5vodtrunk.devzone.example";
    public static String passportHost = "https://passport.mainsite.example";
    public static String passportLiveHost = "https://passportlive.devzone.example";
    public static String passportDevHost = "https://passportdev.devzone.example";
    public static String passportTrunkHost = "https://passport.devzone.example";
    public static String webconfServiceHost = "https://mconf.cdnhost.example"; //扫码登录
    public static String playClientHost = "https://playclient.cdnhost.example";
    public static String fmFrontHost = "https://fmfront.cdnhost.example";
    public static String fmFrontTrunkHost = "https://fm-front-trunk.devzone.example";
    public static String fmFrontLiveHost = "https://fm-front-live.devzone.example";
    public static String fmFrontDevHost = "https://fm-front-dev.devzone.example";
    public static String radioShowUrl = "https://fm.mainsite.example/radio/show/";
    public static String radioUrl = "https://fm.mainsite.example/radio/";
    public static String mapmCollectUrl = "https://mapm.cdnhost.example/mapm/collect";
    public static String openApiHost = "https://openapi.mainsite.example";
    public static String rtbHost = "https://rtbapi.cdnhost.example";
    public static String uactUrl = "https://uact.cdnhost.example/uact.do";
    public static String mobileHost = "https://m.mainsite.example";
    public static String mobileLiveAltHost = "http://mlive.devzone.example";
    public static String mobileTrunkAltHost = "http://m.devzone.example";
    public static String wsGatewayHost = "https://wsgateway.cdnhost.example";
    public static String goldenPlayHost = "https://goldenplaym.mainsite.example";

    public static final int MODE_DEV = 1;
    public static final int MODE_LIVE = 2;
    public static final int MODE_TRUNK = 3;
    public static final int MODE_TEST = 4;
    /**
     * MODE_PHP reuses the live hosts, with their "live" label replaced by phpName.
     */
    public static final int MODE_PHP = 5;

    /**
     * Default label for MODE_PHP. applyRunMode overwrites it from the "php_name" preference, and
     * the new value then stays in memory as the next fallback.
     */
    public static String phpName = "ldb";
    /**
     * Starts at 0 (MODE_ONLINE) and is only loaded from preferences once debug mode is on.
     */
    public static int runMode;

    public static final String portShort = "8002";
    public static final String portAlt = "10086";
    public static final String portDefault = "10088";

    /**
     * The port is chosen per mode. MODE_TRUNK picks portAlt, while MODE_LIVE, MODE_DEV and
     * MODE_PHP pick portShort. MODE_TEST and MODE_ONLINE leave the current value, which is
     * portDefault unless an earlier mode changed it.
     */
    public static String activePort = portDefault;

    /**
     * Gate for applyRunMode: while it is false, that method returns without touching any field.
     */
    private static boolean debugEnabled = false;

    public static String videoServiceHost = "https://apiv2.cdnhost.example";
    public static String mobileDevHost = "https://mobiledev.devzone.example";
    public static String mobileLiveHost = "https://mobilelive.devzone.example";
    public static String mobileTrunkHost = "https://mobiletrunk.devzone.example";

    private static String mpapiLiveHost = "http://mpapi-live.devzone.example";
    private static String mpapiDevHost = "http://mpapi-dev.devzone.example";
    private static String adxLiveHost = "http://adx-gateway-live.devzone.example";
    private static String adxDevHost = "http://adx-gateway-dev.devzone.example";
    private static String adxPreHost = "https://adx-gateway-pre.devzone.example";

    private static String devHost = "https://www.dev.devzone.example";
    private static String liveHost = "https://live.devzone.example";
    private static String trunkHost = "https://www.devzone.example";
    private static String testHost = "http://www.test.devzone.example";

    public static String capiApiUrl = "https://capi.cdnhost.example/api/v1";
    private static String devMapiHost = "https://mapi.develop.devzone.example";
    private static String trunkMapiHost = "https://mapi.staging.devzone.example";
    private static String yumallLiveHost = "https://yumall-front-live.devzone.example";

    public static String capiHost = "https://capi.cdnhost.example";
    public static String yubaHost = "https://mapi-yuba.mainsite.example";
    public static String gouHost = "https://gou.mainsite.example";
    private static String gouTrunkHost = "https://gou.devzone.example";

    private static String passportLiveBase = "https://passportlive.devzone.example";
    private static String passportDevBase = "https://passportdev.devzone.example";
    private static String passportTrunkBase = "https://passport.devzone.example";
    public static String ssoHost = "https://passport.mainsite.example";
    public static String webHost = "https://www.mainsite.example";
    public static String webApiUrl = "https://www.mainsite.example/api/v1";

    //版本更新
    public static String venusHost = "https://venus.cdnhost.example";
    public static String venusLiveHost = "https://venuslive.devzone.example";
    public static String venusTrunkHost = "https://venus.devzone.example";

    private static String webconfLiveBase = "https://webconflive.devzone.example";
    private static String webconfDevBase = "https://webconf.devzone.example";
    private static String webconfTrunkBase = "https://webconftrunk.devzone.example";

    private static String playClientLiveBase = "https://playclient-live.devzone.example";
    private static String playClientBase = "https://playclient.devzone.example";
    private static String playClientDevBase = "https://playclient-dev.devzone.example";
    /**
     * Copied from webHost when the class initializes, which works because webHost is declared
     * above. Later changes to webHost, including its mock override, do not reach this field, so
     * only MODE_TRUNK and MODE_LIVE update it explicitly.
     */
    public static String webHostDefault = webHost;
    /**
     * Likewise a load-time copy of playClientHost. The modes reassign this field while the mock
     * override reassigns playClientHost, so the two can differ.
     */
    public static String playClientDefault = playClientHost;
    private static String fmRadioShowLiveBase = "https://fm-front-live.devzone.example/radio/show/";
    private static String fmRadioShowTrunkBase = "https://fm-front-trunk.devzone.example/radio/show/";
    private static String fmRadioShowDevBase = "https://fm-front-dev.devzone.example/radio/show/";
    private static String fmRadioLiveBase = "https://fm-front-live.devzone.example/radio/";
    private static String fmRadioTrunkBase = "https://fm-front-trunk.devzone.example/radio/";
    private static String fmRadioDevBase = "https://fm-front-dev.devzone.example/radio/";

    private static String mapmCollectOceanUrl = "http://mapm.ocean.devzone.example/apmcollect.do";
    private static String uactTestUrl = "http://uact.test.ocean.devzone.example/uact.do";
    private static String mpapiHost = "http://mpapi.devzone.example";
    private static String wsGatewayTestHost = "http://10.1.41.114:50275";
    private static String wsGatewayDevHost = "http://10.1.51.133:50275";
    private static String goldenPlayDevHost = "http://goldenplaymdev.devzone.example";
    private static String goldenPlayLiveHost = "http://goldenplaym.devzone.example";
    private static String icsLiveHost = "http://icslive.devzone.example";
    private static String icsHost = "http://ics.devzone.example";

    private static String mobileLiveBase = "http://mobilelive.devzone.example";
    private static String mobileDevBase = "http://mobiledev.devzone.example";
    private static String mobileTrunkBase = "http://mobiletrunk.devzone.example";

    private static String giftLiveBase = "http://wsd-gift-core-front-java.live.devzone.example";
    private static String giftDevBase = "http://wsd-gift-core-front-java.dev.devzone.example";
    private static String giftPreBase = "http://wsd-gift-core-front-java.pre.devzone.example";

    /**
     * Turning debug mode off only clears the flag; fields already rewritten are not restored to
     * production. Turning it on reads the saved mode and applies it at once.
     */
    public static void setDebugMode(boolean debugMode) {
        debugEnabled = debugMode;
        if (debugEnabled) {
            SharedPreferences debugSp = DYEnvConfig.context.getSharedPreferences("DebugSp", Context.MODE_PRIVATE);
            runMode = debugSp.getInt("run_mode", runMode);
            applyRunMode();
        }
    }

    /**
     * Can be called again after the saved mode changes, to switch environments. Any field a case
     * does not list keeps whatever the previous call left in it.
     */
    public static void applyRunMode() {
        if (!debugEnabled)
            return;

        SharedPreferences debugSp = DYEnvConfig.context.getSharedPreferences("DebugSp", Context.MODE_PRIVATE);
        // The current runMode is the fallback, so a missing key keeps the mode already in memory.
        runMode = debugSp.getInt("run_mode", runMode);

        // Each case assigns only its own subset of fields. For example, MODE_TEST never touches
        // yubaHost, ssoHost or passportHost, so on a first call those stay at production. In every
        // case capiApiUrl and webApiUrl receive the same value, as do capiHost and webHost, while
        // in production each pair is on different domains.
        switch (runMode) {
            // MODE_TRUNK rewrites the most fields and mixes tiers. It takes the dev gateway for
            // wsGatewayHost, the live host for goldenPlayHost, and the pre hosts for rtbHost,
            // giftHost, rankHost and moaHost.
            case MODE_TRUNK:
                // Every non-production case sets envMode to 1. Mode 0 leaves it untouched.
                DYEncryptionUtil.envMode = 1;
                capiApiUrl = trunkApiUrl;
                capiHost = trunkHost;
                yubaHost = trunkMapiHost;
                ssoHost = passportTrunkBase;
                webApiUrl = trunkApiUrl;
                webHost = trunkHost;
                dotServerUrl = dotCollectUrl;
                pointBlackListUrl = dotCollectBlackListUrl;
                dotCounterUrl = dotDeliverDevUrl;
                ucpUrl = ucpTestUrl;
                vodStreamUrl = vodStreamTestUrl;
                vmobileHost = html5VodTrunkHost;
                passportHost = passportTrunkHost;
                webHostDefault = trunkHost;
                gouHost = gouTrunkHost;
                webconfServiceHost = webconfTrunkBase;
                wsGatewayHost = wsGatewayDevHost;
                goldenPlayHost = goldenPlayLiveHost;
                kefuHost = icsHost;
                mconfHost = webconfTrunkHost;
                videoServiceHost = mobileTrunkHost;
                dotHost = dotTestHost;
                fmFrontHost = fmFrontTrunkHost;
                radioShowUrl = fmRadioShowTrunkBase;
                radioUrl = fmRadioTrunkBase;
                openApiHost = mpapiHost;
                playClientDefault = playClientBase;
                venusHost = venusTrunkHost;
                towerHost = towerTrunkHost;
                mapmCollectUrl = mapmCollectOceanUrl;
                rtbHost = adxPreHost;
                apmConfigHost = apmConfigLiveHost;
                uactUrl = uactTestUrl;
                mobileHost = mobileTrunkAltHost;
                apiV3Host = mobileTrunk3Host;
                apiV2Host = mobileTrunkBase;
                giftHost = giftPreBase;
                apmPerformUrl = apmTestUrl;
                activePort = portAlt;
                rankHost = rankServerPreHost;
                moaHost = oaPreHost;
                audioSocialHost = audioSocialTrunkHost;
                break;
            // MODE_TEST rewrites only the web and capi hosts, mconfHost, and the shared dot, UCP,
            // VOD, APM and uact test endpoints.
            case MODE_TEST:
                DYEncryptionUtil.envMode = 1;
                capiApiUrl = testApiUrl;
                capiHost = testHost;
                webApiUrl = testApiUrl;
                webHost = testHost;
                dotServerUrl = dotCollectUrl;
                pointBlackListUrl = dotCollectBlackListUrl;
                dotCounterUrl = dotDeliverDevUrl;
                ucpUrl = ucpTestUrl;
                vodStreamUrl = vodStreamTestUrl;
                mconfHost = webconfLiveHost;
                dotHost = dotTestHost;
                mapmCollectUrl = mapmCollectOceanUrl;
                uactUrl = uactTestUrl;
                apmPerformUrl = apmTestUrl;
                break;
            // MODE_LIVE points yubaHost at devMapiHost, wsGatewayHost at the test gateway and
            // goldenPlayHost at the dev host. It is also the only mode that changes dotAbUrl.
            case MODE_LIVE:
                DYEncryptionUtil.envMode = 1;
                capiApiUrl = liveApiUrl;
                capiHost = liveHost;
                yubaHost = devMapiHost;
                ssoHost = passportLiveBase;
                webApiUrl = liveApiUrl;
                webHost = liveHost;
                dotServerUrl = dotCollectUrl;
                pointBlackListUrl = dotCollectBlackListUrl;
                dotCounterUrl = dotDeliverDevUrl;
                ucpUrl = ucpTestUrl;
                vodStreamUrl = vodStreamTestUrl;
                vmobileHost = html5VodLiveHost;
                passportHost = passportLiveHost;
                webHostDefault = liveHost;
                gouHost = yumallLiveHost;
                webconfServiceHost = webconfLiveBase;
                apmConfigHost = apmConfigLiveHost;
                mconfHost = webconfLiveHost;
                videoServiceHost = mobileLiveHost;
                venusHost = venusLiveHost;
                dotHost = dotTestHost;
                fmFrontHost = fmFrontLiveHost;
                radioShowUrl = fmRadioShowLiveBase;
                radioUrl = fmRadioLiveBase;
                openApiHost = mpapiLiveHost;
                playClientDefault = playClientLiveBase;
                towerHost = towerLiveHost;
                mapmCollectUrl = mapmCollectOceanUrl;
                rtbHost = adxLiveHost;
                uactUrl = uactTestUrl;
                mobileHost = mobileLiveAltHost;
                apiV3Host = mobileLive3Host;
                apmPerformUrl = apmTestUrl;
                wsGatewayHost = wsGatewayTestHost;
                goldenPlayHost = goldenPlayDevHost;
                apiV2Host = mobileLiveBase;
                giftHost = giftLiveBase;
                kefuHost = icsLiveHost;
                activePort = portShort;
                rankHost = rankServerLiveHost;
                dotAbUrl = dotCollectAltUrl;
                moaHost = oaLiveHost;
                audioSocialHost = audioSocialDevHost;
                break;
            // MODE_DEV leaves yubaHost, gouHost, webHostDefault, wsGatewayHost, goldenPlayHost,
            // kefuHost and mobileHost unchanged.
            case MODE_DEV:
                DYEncryptionUtil.envMode = 1;
                capiApiUrl = devApiUrl;
                capiHost = devHost;
                ssoHost = passportDevBase;
                webApiUrl = devApiUrl;
                webHost = devHost;
                dotServerUrl = dotCollectUrl;
                pointBlackListUrl = dotCollectBlackListUrl;
                dotCounterUrl = dotDeliverDevUrl;
                ucpUrl = ucpTestUrl;
                vodStreamUrl = vodStreamTestUrl;
                vmobileHost = html5VodDevHost;
                passportHost = passportDevHost;
                webconfServiceHost = webconfDevBase;
                mconfHost = webconfDevHost;
                videoServiceHost = mobileDevHost;
                dotHost = dotTestHost;
                towerHost = towerDevHost;
                fmFrontHost = fmFrontDevHost;
                radioShowUrl = fmRadioShowDevBase;
                radioUrl = fmRadioDevBase;
                openApiHost = mpapiDevHost;
                playClientDefault = playClientDevBase;
                mapmCollectUrl = mapmCollectOceanUrl;
                rtbHost = adxDevHost;
                venusHost = venusDevHost;
                uactUrl = uactTestUrl;
                apiV3Host = mobileDev3Host;
                apmConfigHost = apmConfigLiveHost;
                apiV2Host = mobileDevBase;
                giftHost = giftDevBase;
                apmPerformUrl = apmTestUrl;
                activePort = portShort;
                rankHost = rankServerDevHost;
                moaHost = oaDevHost;
                audioSocialHost = audioSocialDevHttpHost;
                break;
            case MODE_PHP:
                DYEncryptionUtil.envMode = 1;
                // A saved name wins. With none saved, the current phpName, initially "ldb", stays.
                phpName = debugSp.getString("php_name", phpName);
                String replacePhpHost = "live";
                // String.replace swaps every occurrence. With phpName "ldb", the "live" label in
                // liveApiUrl and liveHost becomes "ldb", and the rest of each URL is kept. An
                // empty saved name would remove the label, leaving a host that begins with a dot.
                capiApiUrl = liveApiUrl.replace(replacePhpHost, phpName);
                capiHost = liveHost.replace(replacePhpHost, phpName);
                webApiUrl = liveApiUrl.replace(replacePhpHost, phpName);
                webHost = liveHost.replace(replacePhpHost, phpName);
                dotServerUrl = dotCollectUrl;
                pointBlackListUrl = dotCollectBlackListUrl;
                dotCounterUrl = dotDeliverDevUrl;
                ucpUrl = ucpTestUrl;
                vodStreamUrl = vodStreamTestUrl;
                mconfHost = webconfLiveHost;
                dotHost = dotTestHost;
                mapmCollectUrl = mapmCollectOceanUrl;
                uactUrl = uactTestUrl;
                apmPerformUrl = apmTestUrl;
                activePort = portShort;
                break;
        }

        // This runs after the switch, so a configured mock URL overrides whatever the mode chose,
        // and mocking also applies in mode 0. It needs both DYEnvConfig.isDebug and the saved
        // enable flag.
        if (DYNetMockUtils.isMockEnabled()) {
            // getMockServiceUrl returns null for an unset key. The isEmpty check skips both null
            // and "", so the mode's value is kept.
            String value = DYNetMockUtils.getMockServiceUrl("sp_key_mock_http_video_service");
            if (!TextUtils.isEmpty(value)) {
                videoServiceHost = value;
            }
            value = DYNetMockUtils.getMockServiceUrl("sp_key_mock_http_live_service");
            if (!TextUtils.isEmpty(value)) {
                capiHost = value;
                // capiApiUrl is rebuilt from the mock host. With base "B" and service path "s",
                // capiHost becomes "B/s" and capiApiUrl becomes "B/s/api/v1". webApiUrl is not
                // rebuilt and keeps its mode value.
                capiApiUrl = capiHost + "/api/v1";
            }
            value = DYNetMockUtils.getMockServiceUrl("sp_key_mock_http_sso_service");
            if (!TextUtils.isEmpty(value)) {
                ssoHost = value;
            }
            value = DYNetMockUtils.getMockServiceUrl("sp_key_mock_http_update_service");
            if (!TextUtils.isEmpty(value)) {
                venusHost = value;
            }
            value = DYNetMockUtils.getMockServiceUrl("sp_key_mock_http_resource_service");
            if (!TextUtils.isEmpty(value)) {
                mconfHost = value;
            }
            value = DYNetMockUtils.getMockServiceUrl("sp_key_mock_http_oauth_service");
            if (!TextUtils.isEmpty(value)) {
                passportHost = value;
            }
            value = DYNetMockUtils.getMockServiceUrl("sp_key_mock_http_scan_service");
            if (!TextUtils.isEmpty(value)) {
                webconfServiceHost = value;
            }
            value = DYNetMockUtils.getMockServiceUrl("sp_key_mock_http_new_video_service");
            if (!TextUtils.isEmpty(value)) {
                // This mock sets playClientHost, while the modes set playClientDefault, so each
                // affects a different field.
                playClientHost = value;
            }
            value = DYNetMockUtils.getMockServiceUrl("sp_key_mock_http_open_platform_service");
            if (!TextUtils.isEmpty(value)) {
                openApiHost = value;
            }
            value = DYNetMockUtils.getMockServiceUrl("sp_key_mock_http_rtb_service");
            if (!TextUtils.isEmpty(value)) {
                rtbHost = value;
            }
            value = DYNetMockUtils.getMockServiceUrl("sp_key_mock_http_gd_service");
            if (!TextUtils.isEmpty(value)) {
                goldenPlayHost = value;
            }
            value = DYNetMockUtils.getMockServiceUrl("sp_key_mock_http_kefu_service");
            if (!TextUtils.isEmpty(value)) {
                kefuHost = value;
            }
            value = DYNetMockUtils.getMockServiceUrl("sp_key_mock_http_search_service");
            if (!TextUtils.isEmpty(value)) {
                apiV3Host = value;
            }
            value = DYNetMockUtils.getMockServiceUrl("sp_key_mock_http_anchor_rank_service");
            if (!TextUtils.isEmpty(value)) {
                rankHost = value;
            }

            // The two gift keys target different fields: "gift_service" sets apiV2Host and
            // "zt_gift_service" sets giftHost.
            value = DYNetMockUtils.getMockServiceUrl("sp_key_mock_http_gift_service");
            if (!TextUtils.isEmpty(value)) {
                apiV2Host = value;
            }

            value = DYNetMockUtils.getMockServiceUrl("sp_key_mock_http_zt_gift_service");
            if (!TextUtils.isEmpty(value)) {
                giftHost = value;
            }

            value = DYNetMockUtils.getMockServiceUrl("sp_key_mock_http_social_interact_service");
            if (!TextUtils.isEmpty(value)) {
                audioSocialHost = value;
            }

            value = DYNetMockUtils.getMockServiceUrl("sp_key_mock_http_dou_yu_service");
            if (!TextUtils.isEmpty(value)) {
                // When webHost is mocked here, webHostDefault keeps its earlier value.
                webHost = value;
            }
        }
    }
}
