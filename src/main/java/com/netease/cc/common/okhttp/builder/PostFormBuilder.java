package com.netease.cc.common.okhttp.builder;

import com.netease.cc.common.okhttp.call.Call2;

import java.util.Map;

/** A form POST; a set body string is sent as JSON instead of the form. */
public class PostFormBuilder extends OkHttpRequest {

    public Map<String, String> paramMap;
    public String body;

    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public Call2 build() {
        if (paramMap != null) {
            params.putAll(paramMap);
        }
        return new Call2(this, true, body);
    }
}
