/*
 * Dialog fragment base that logs lifecycle callbacks with the concrete subclass name and forwards
 * dismissal to an optional one-shot listener. Subclasses keep this logging only if they call super
 * in their overrides.
 */
package com.netease.cc.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.netease.cc.common.log.CLog;

public class BaseDialogFragment extends DialogFragment {
    /**
     * Set by callers before the dialog is shown; onDismiss clears it after calling it, so each
     * assignment fires at most once.
     */
    public DialogInterface.OnDismissListener dismissListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logLifecycle("onCreate");
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        logLifecycle("onCreateDialog");
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    @CallSuper
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logLifecycle("onViewCreated");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener runs after the framework's own dismissal handling and is then cleared, so a
        // later dismiss does not call it again.
        super.onDismiss(dialog);
        logLifecycle("onDismiss");
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(dialog);
            this.dismissListener = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        logLifecycle("onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        logLifecycle("onDetach");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        logLifecycle("onCancel");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        logLifecycle("onActivityCreated");
    }

    /**
     * Unlike the other overrides, onStart logs nothing.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        logLifecycle("onSaveInstanceState");
    }

    @Override
    public void onStop() {
        super.onStop();
        logLifecycle("onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logLifecycle("onDestroyView");
    }

    /**
     * Uses getClass, so each line names the runtime subclass, e.g. "MyDialog --- onStop".
     */
    private void logLifecycle(String lifecycle) {
        CLog.i("BaseDialogFragment", "%s --- %s", getClass().getSimpleName(), lifecycle);
    }
}
