package com.evmeto.lib.foreback;

import android.text.TextUtils;

public abstract class BaseForeback implements IForeback {
    private String name;

    public BaseForeback(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        // A null or empty name falls back to the class's full name, which is then kept in the
        // field.
        if (TextUtils.isEmpty(name)) {
            name = getClass().getName();
        }
        return name;
    }
}
