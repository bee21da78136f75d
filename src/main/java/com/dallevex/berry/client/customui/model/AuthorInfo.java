/*
 * The signed-in platform user, with uid and nickname, as a live SDK result object.
 */
package com.dallevex.berry.client.customui.model;

import com.dallevex.berry.gamesdk.base.BaseCallback;

/** The signed-in platform user. */
public class AuthorInfo extends BaseCallback {
    public long uid;
    public String nickname;
}
