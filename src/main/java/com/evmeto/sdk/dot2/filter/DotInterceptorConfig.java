package com.evmeto.sdk.dot2.filter;

/**
 * One interceptor rule: a dot whose key equals key, or whose ext holds extKey, is caught; with
 * forceUpload it is sent at once to the URL uploadOption.
 */
public class DotInterceptorConfig {
    public String key;
    public String extKey;
    public String uploadOption;
    public boolean forceUpload;

    public DotInterceptorConfig(String key, String extKey, String uploadOption, boolean forceUpload) {
        this.key = key;
        this.extKey = extKey;
        this.uploadOption = uploadOption;
        this.forceUpload = forceUpload;
    }
}
