/*
 * Shared string constants for the network layer. BASE_URL is the root that DYRnNetHelper puts in
 * front of paths and that ServiceGenerator gives Retrofit as its base URL. HOST_KEY and
 * RETRY_TIMES_KEY name the query parameters that DYRnNetHelper adds to each request. The remaining
 * keys name request parameters, shared-preference files and preference keys. These values are
 * compared as exact strings, so changing one stops it matching text that was written with the old
 * value, such as stored preferences.
 */
package com.evmeto.sdk.net;

/**
 * An interface is used here only as a holder of constants; each field is implicitly public, static
 * and final.
 */
public interface NetConstants {
    /**
     * 基本域名
     */
    String BASE_URL = "https://tmd";

    /**
     * token的键
     */
    String TOKEN_KEY = "token";
    /**
     * 主机名的参数键
     */
    String HOST_KEY = "host";

    /**
     * 加密url 中需要替换的参数
     */
    String REPLACE_PARAMETER_KEY = "replaceParameter";

    /**
     * 无client_sys
     */
    String NO_CLIENT_SYS_KEY = "noClientSys";
    /**
     * 每个接口单独设置的重试次数
     */
    String RETRY_TIMES_KEY = "retryTimes";
    /**
     * 统计接口访问耗时的键
     */
    String NAME_TIME_KEY = "name_time";
    /**
     * mock http网络模拟的preferences
     */
    String MOCK_HTTP_PREFS = "sp_mock_http";
    /**
     * 是否启用mock http网络模拟
     */
    String MOCK_HTTP_ENABLE_KEY = "sp_key_mock_http_enable";
    /**
     * mock http网络模拟的url
     */
    String MOCK_HTTP_URL_KEY = "sp_key_mock_http_url";

    /**
     * mock video服务
     */
    String MOCK_VIDEO_SERVICE_KEY = "sp_key_mock_http_video_service";
    /**
     * mock live服务
     */
    String MOCK_LIVE_SERVICE_KEY = "sp_key_mock_http_live_service";
    /**
     * mock sso服务
     */
    String MOCK_SSO_SERVICE_KEY = "sp_key_mock_http_sso_service";
    /**
     * mock 公共资源服务
     */
    String MOCK_RESOURCE_SERVICE_KEY = "sp_key_mock_http_resource_service";
    /**
     * mock 升级检测服务
     */
    String MOCK_UPDATE_SERVICE_KEY = "sp_key_mock_http_update_service";
    /**
     * mock oauth服务
     */
    String MOCK_OAUTH_SERVICE_KEY = "sp_key_mock_http_oauth_service";
    /**
     * mock scan服务
     */
    String MOCK_SCAN_SERVICE_KEY = "sp_key_mock_http_scan_service";
    /**
     * mock 新版video服务
     */
    String MOCK_NEW_VIDEO_SERVICE_KEY = "sp_key_mock_http_new_video_service";
    /**
     * mock open platform服务
     */
    String MOCK_OPEN_PLATFORM_SERVICE_KEY = "sp_key_mock_http_open_platform_service";
    /**
     * mock rtb推广服务
     */
    String MOCK_RTB_SERVICE_KEY = "sp_key_mock_http_rtb_service";
    /**
     * mock gd服务
     */
    String MOCK_GD_SERVICE_KEY = "sp_key_mock_http_gd_service";
    /**
     * mock 客服服务
     */
    String MOCK_KEFU_SERVICE_KEY = "sp_key_mock_http_kefu_service";
    /**
     * mock 搜索服务
     */
    String MOCK_SEARCH_SERVICE_KEY = "sp_key_mock_http_search_service";
    /**
     * mock 主播排行榜服务
     */
    String MOCK_ANCHOR_RANK_SERVICE_KEY = "sp_key_mock_http_anchor_rank_service";
    /**
     * 礼物services
     */
    String MOCK_GIFT_SERVICE_KEY = "sp_key_mock_http_gift_service";
    /**
     * 新版礼物services
     */
    String MOCK_ZT_GIFT_SERVICE_KEY = "sp_key_mock_http_zt_gift_service";
    /**
     * Shared-preference key for the social interact mock setting, following the sp_key_mock_http_
     * naming of the keys above.
     */
    String MOCK_SOCIAL_INTERACT_SERVICE_KEY = "sp_key_mock_http_social_interact_service";
    /**
     * Shared-preference key following the same sp_key_mock_http_ pattern, for the service its name
     * gives.
     */
    String MOCK_DOU_YU_SERVICE_KEY = "sp_key_mock_http_dou_yu_service";
    /**
     * 忽略错误码
     */
    String NO_CODE_KEY = "no_code";
    /**
     * 自定义错误码属性名
     * 针对{@link #NO_CODE_KEY}的使用
     */
    String CODE_KEY = "code";
    /**
     * token认证的位置
     */
    String AUTH_POSITION_KEY = "auth_position";
    String AUTH_POSITION_URL_KEY = "auth_position_url";//token放入到url里面
    String AUTH_POSITION_HEADER_KEY = "auth_position_header";//token放入到header里面
    String AUTH_POSITION_FORM_KEY = "auth_position_form";//token放入到表单里面
    String AUTH_POSITION_NO_AUTH_KEY = "auth_position_no_auth";//不进行token认证

    /**
     * 业务类型
     */
    String BIZ_TYPE_KEY = "biz_type";
    /**
     * 偏移的key
     */
    String OFFSET_KEY = "offset";
    /**
     * 限制的个数
     */
    String LIMIT_KEY = "limit";
    /**
     * 超时时间
     */
    String CUSTOM_CONNECT_TIMEOUT_KEY = "custom_connect_timeout";
    /**
     * Read-timeout counterpart of CUSTOM_CONNECT_TIMEOUT_KEY.
     */
    String CUSTOM_READ_TIMEOUT_KEY = "custom_read_timeout";
    /**
     * Write-timeout counterpart of CUSTOM_CONNECT_TIMEOUT_KEY.
     */
    String CUSTOM_WRITE_TIMEOUT_KEY = "custom_write_timeout";

    /**
     * 加密url的键
     */
    String ENCRYPT_URL_KEY = "encrypt_url";

    String GET_PARAMS_ORDER_KEY = "get_params_order";
}
