/*
 * Names the certification providers and maps two kinds of codes onto them: the string type
 * returned by the server and an integer given as an initial parameter.
 */
package com.evmeto.livesdk.certification;

public enum DYCertifyProviderType {

    DEFAULT,
    ALIPAY,
    TENCENT
    ;

    public static DYCertifyProviderType matchServerType(String type) {
        // "3" and "4" map to TENCENT; "1" and any other string map to ALIPAY, and a null string
        // throws from the switch.
        switch (type) {
            case "3":
            case "4":
                return TENCENT;
            case "1":
            default:
                return ALIPAY;
        }
    }

    public static DYCertifyProviderType matchInitialParams(int certifyType) {
        // The integer codes are not the same as the server codes: 1 is TENCENT, 2 is ALIPAY, and 0
        // or any other value is DEFAULT.
        switch (certifyType) {
            case 1:
                return TENCENT;
            case 2:
                return ALIPAY;
            case 0:
            default:
                return DEFAULT;
        }
    }
}
