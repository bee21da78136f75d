/*
 * Holds mutable static endpoint settings. Most fields are relative paths starting with "/", which
 * UrlUtils.isRelativePath treats as relative, so appending one to a UrlUtils base host gives a
 * full URL. Only portraitBaseUrl and matoServicePath depend on the environment, and they change
 * only when switchEnvironment() runs.
 */
package com.netease.cc.constants.api;

public final class UrlConstants {
    /**
     * UrlUtils reads this on every call. TcpServerConstants reads it only once, when that class loads,
     * so it must be set before TcpServerConstants is first used.
     */
    public static boolean isDebug;

    /** Lifecycle of the SDK's async init; teardown marks it destroyed. */
    public static com.netease.cc.common.rx2.RxLifecycleController rxLifecycleController;

    /**
     * The starting value equals releasePortraitBaseUrl. The release host stays in use until
     * switchEnvironment() runs with isDebug set.
     */
    public static String portraitBaseUrl = "http://res.example/webcc/portrait/nsep/";

    public static String errorReportPath = "/error/report";

    public static String mobLinkPath = "/mlbs/getmoblink";

    public static String privacyUpdatePath = "/v1/gdprprivacy/update_privacy_clause_state";

    public static String allVersionPath = "/mshare/allversion";

    public static String proxyToUrlPath = "/mshare/proxy_to_url";

    public static String uploadLinkPath = "/msdk/get_upload_link";

    public static String s3StoreInfoPath = "/v1/s3store/info";

    public static String debugReportPath = "/debug/report";

    public static String wordFilterPath = "/wordfilter/validate";

    public static String mobLoginCheckPath = "/v1/moblogin/check";

    /**
     * Takes three %s slots in order. For example, String.format(ccRoomPathFormat, "a", "1", "2")
     * gives "/cc/a?rid=1&cid=2".
     */
    public static String ccRoomPathFormat = "/cc/%s?rid=%s&cid=%s";

    public static String jwtPath = "/v1/jwt";

    public static String createLiveRoomPath = "/v1/mliveroom/create";

    public static String latestLiveRecordPath = "/v1/liverecord/query_latest_liverecord_by_uid";

    public static String queryAnchorContractPath = "/v1/anchorcenter/query_anchor_contract";

    public static String anchorContractPath = "/v1/anchorcenter/anchor_contract";

    public static String signAnchorContractPath = "/v1/anchorcenter/sign_anchor_contract";

    public static String gameRecommendBannersPath = "/v1/gamerecommend/banners";

    public static String endLivePath = "/v1/livemetric/end_live";

    public static String startLivePath = "/v1/livemetric/start_live";

    public static String gameRecommendStylePath = "/v1/gamerecommend/style";

    /**
     * This is already an absolute http URL, so every UrlUtils to*Url helper returns it unchanged.
     */
    public static String legalUrl = "http://corp.example/gb/legal.html";

    /**
     * The starting value equals releaseMatoServicePath, just as portraitBaseUrl starts as the
     * release value.
     */
    public static String matoServicePath = "/act/pc/2018/mato_service/index.html";

    /** The two environments switchEnvironment picks portraitBaseUrl and matoServicePath from. */
    public static String debugPortraitBaseUrl = "http://203.0.113.149/nsep/";

    public static String debugMatoServicePath = "/beta/pc/2018/mato_service/index.html";

    public static String releasePortraitBaseUrl = "http://res.example/webcc/portrait/nsep/";

    public static String releaseMatoServicePath = "/act/pc/2018/mato_service/index.html";

    /**
     * Call this after isDebug is set; it copies the flag's current value once and does not follow
     * later changes. The other paths are the same in both environments and are never touched here.
     */
    public static void switchEnvironment() {
        if (isDebug) {
            portraitBaseUrl = debugPortraitBaseUrl;
            matoServicePath = debugMatoServicePath;
        } else {
            portraitBaseUrl = releasePortraitBaseUrl;
            matoServicePath = releaseMatoServicePath;
        }
    }
}
