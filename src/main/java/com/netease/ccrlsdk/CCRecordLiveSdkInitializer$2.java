package com.netease.ccrlsdk;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.okhttp.utils.HttpDnsHelper;
import com.netease.cc.common.okhttp.utils.HttpErrorListener;
import com.netease.cc.constants.api.UrlConstants;
import com.netease.cc.constants.api.UrlUtils;
import com.netease.cc.controller.link.NetworkStateController;
import com.netease.cc.utils.ReportUtil;
import com.netease.cc.utils.app.AppContextHolder;
import com.netease.cc.utils.text.StringUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Installed as the HttpClient error listener. It first corrects HTTP DNS state, then reports the
 * failure.
 */
final class CCRecordLiveSdkInitializer$2 implements HttpErrorListener {
    @Override
    public void onError(int code, String url, String content, String ip, Exception e) {
        // Without a url nothing is cleaned up or reported.
        if (StringUtil.isNullOrEmpty(url)) {
            return;
        }
        // 没有 ip 时，域名解析失败则重新获取该域名的 ip
        if (StringUtil.isNullOrEmpty(ip)) {
            // Only UnknownHostException triggers a new IP lookup. Other errors without an ip go
            // straight to reporting.
            if (e != null && e instanceof UnknownHostException) {
                List<String> hosts = new ArrayList<>();
                String host = HttpDnsHelper.getHost(url);
                if (StringUtil.isValid(host)) {
                    hosts.add(host);
                    NetworkStateController.getInstance().fetchHostIp(hosts);
                    Log.i("HttpDNS", "httpDNS 域名解析失败 host: " + host + " url: " + url, true);
                }
            }
        } else {
            // 移除出错的 ip
            String host = HttpDnsHelper.getHost(url);
            if (StringUtil.isValid(host)) {
                // Drops the failing ip for this host so later requests do not pick it again.
                HttpDnsHelper.getInstance().removeIp(ip, host);
                Log.e("HttpDNS",
                        "httpDNS 移除ip：" + host +
                                "host: " + ip + " url: " + url, e, true);
            }
        }

        // Failures of the error-report endpoint itself are only logged. Reporting them would send
        // another request to the same failing endpoint.
        boolean isReportErrCgi = url.startsWith(UrlUtils.toMonitorUrl(UrlConstants.errorReportPath)) ||
                (StringUtil.isValid(ip) && UrlUtils.toMonitorUrl(UrlConstants.errorReportPath).contains(ip));
        if (isReportErrCgi) {
            Log.v("yks HttpErrorWatchDog onError is cgi_report error",
                    String.format("url =%s host =%s status code = %s", url, ip, code), true);
            return;
        }
        Log.v("yks HttpErrorWatchDog onError ",
                String.format("url =%s host =%s status code = %s  current thread = %s  thread id =%s",
                        url, ip, code, Thread.currentThread().getName(), Thread.currentThread().getId()), true);
        ReportUtil.sendHttpFailedReport(
                AppContextHolder.getApplication(), url, code, content);
    }
}
