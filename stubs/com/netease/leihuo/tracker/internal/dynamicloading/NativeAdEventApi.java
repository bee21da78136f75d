// Stand-in for the ad plug-in's event API (an outside attribution service): keeps each event as one
// line "name key=value ..." until the next upload.
package com.netease.leihuo.tracker.internal.dynamicloading;

public class NativeAdEventApi {
    private final DynamicLoader loader;

    NativeAdEventApi(DynamicLoader loader) {
        this.loader = loader;
    }

    public void register(String role, String serverId, String roleName) {
        loader.track("register role=" + role + " server=" + serverId + " name=" + roleName);
    }

    public void login(String role, String serverId, String roleName) {
        loader.track("login role=" + role + " server=" + serverId + " name=" + roleName);
    }

    public void pay(String order, String currencyName, String currencyType, String product, double amount,
                    String serverId, int level) {
        loader.track("pay order=" + order + " currency=" + currencyName + " type=" + currencyType
                + " product=" + product + " amount=" + amount + " server=" + serverId + " level=" + level);
    }

    public void createRole(String role, String serverId, String roleName, String userId) {
        loader.track("createRole role=" + role + " server=" + serverId + " name=" + roleName + " user=" + userId);
    }

    public void logout(String role, String serverId, String preConfig, int loginTimes) {
        loader.track("logout role=" + role + " server=" + serverId + " config=" + preConfig + " times=" + loginTimes);
    }

    public void update() {
        loader.track("update");
    }
}
