// Stand-in for the dallevex account component's sign-in token (an outside sign-in service).
package com.dallevex.component.login.api;

public class TokenInfo {
    private final String token;
    private final int tokenType;

    public TokenInfo(String token, int tokenType) {
        this.token = token;
        this.tokenType = tokenType;
    }

    public String getToken() {
        return token;
    }

    public int getTokenType() {
        return tokenType;
    }
}
