/*
 * Holds one key and value string pair; both fields are public and can be reassigned after
 * construction.
 */
package com.evmeto.sdk.net.bean;

public class SdkNetParameterBean {
    public String key;
    public String value;

    public SdkNetParameterBean(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
