// Stand-in for the account sign-in SDK (outside service, not in this project): the API calls that
// answer a callback.
package com.netease.loginapi.expose;

public enum URSAPI {
    AQUIRE_SMS_CODE, VERTIFY_SMS_CODE, AQUIRE_WEB_TICKET
}
