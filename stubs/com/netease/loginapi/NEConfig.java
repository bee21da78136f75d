// Stand-in for the account sign-in SDK (outside service, not in this project): one product's
// settings and, after a phone sign-in, its mobile id and token.
package com.netease.loginapi;

public class NEConfig {
    final String product;
    final String key;
    String id = "";
    String token = "";

    NEConfig(String product, String key) {
        this.product = product;
        this.key = key;
    }

    public String getId() { return id; }
    public String getToken() { return token; }
    public String getKey() { return key; }

    public static class NEConfigBuilder {
        private String product;
        private String clientKey = "";

        public NEConfigBuilder product(String value) { product = value; return this; }
        public NEConfigBuilder ursServerPublicKey(String value) { return this; }
        public NEConfigBuilder ursClientPrivateKey(String value) { clientKey = value; return this; }
        public NEConfig build() { return new NEConfig(product, clientKey); }
    }
}
