/*
 * Decides whether a dot skips normal handling by matching it against the interceptor configs from
 * DotInit. intercept walks the configs in order. A config matches when its key equals the dot's
 * key, or when its extKey has a non-null value in the dot's ext map, as checked by hasExtKey. A
 * match with forceUpload sends the dot straight to flow.upload and returns true. Other matches are
 * only logged.
 */
package com.evmeto.sdk.dot2.filter;

import androidx.collection.ArrayMap;

import com.evmeto.lib.utils.DYStrUtils;
import com.evmeto.sdk.dot2.Dot;
import com.evmeto.sdk.dot2.DotFlow;
import com.evmeto.sdk.dot2.DotInit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DotInterceptor {
    Map<String, DotCache> caches = new HashMap<>();
    DotInit dotInit;

    public DotInterceptor(DotInit init) {
        this.dotInit = init;
    }

    public boolean intercept(DotFlow flow, Dot dot) {
        List<DotInterceptorConfig> configs = dotInit.getInterceptorConfigs();
        String key = dot.getKey();
        ArrayMap<String, String> ext = dot.ext;

        // With no configs nothing is intercepted and the caller gets false.
        if (configs != null) {
            for (DotInterceptorConfig item : configs) {
                String interceptKey = DYStrUtils.safeString(item.key);
                String interceptExtKey = DYStrUtils.safeString(item.extKey);

                // dot.getKey() must not be null, because equals is called on it.
                if (key.equals(interceptKey) || hasExtKey(ext, interceptExtKey)) {
                    // Only a forceUpload match ends the loop. A non-forced match lets the loop go
                    // on, so a later forced config can still upload the same dot.
                    if (item.forceUpload) {
                        flow.upload(dot, item.uploadOption);

                        dotInit.log("dy_dot_new", "dot catched, force upload: " + dot.toString());

                        return true;
                    } else {
                        dotInit.log("dy_dot_new", "dot catched, cached");
                    }
                }
            }
        }

        return false;
    }

    /**
     * Looks up one key. A null map, a missing key or a null value
     * gives false. An exception from the lookup is printed and also gives false.
     */
    public boolean hasExtKey(ArrayMap<String, String> dotExt, String key) {
        if (dotExt == null) {
            return false;
        }

        try {
            return dotExt.get(key) != null;
        }catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
