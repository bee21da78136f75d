/*
 * Lets any view serve as a refresh header through InternalAbstract, adding nothing of its own.
 */
package com.evmeto.livesdk.view;

import android.view.View;

import com.evmeto.livesdk.base.internal.InternalAbstract;

import com.evmeto.livesdk.listener.RefreshHeader;

public class RefreshHeaderWrapper extends InternalAbstract implements RefreshHeader {
    public RefreshHeaderWrapper(View wrapperView) {
        super(wrapperView);
    }
}
