// Stand-in for the dallevex account component (an outside sign-in service): nobody is signed in
// here, so there is no token.
package com.dallevex.component.login.api;

public class LoginApi {
    public static TokenInfo getDefaultToken() {
        return null;
    }
}
