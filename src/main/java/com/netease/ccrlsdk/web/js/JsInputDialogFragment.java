/*
 * Dialog fragment that collects text for a web-page script. showDialog stores a callback name,
 * initial text, hint and input type, then shows the dialog unless one with the same tag is already
 * present. Confirming, by button or the IME send action, posts a JsMessage with the callback name
 * and the text on the default EventBus and dismisses. Cancel or a tap on the content frame
 * dismisses without posting. The four settings are saved to instance state and restored in
 * onCreate, so a recreated fragment keeps its configuration.
 */
package com.netease.ccrlsdk.web.js;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.cc.common.ui.DebouncedClickListener;
import com.netease.cc.utils.text.StringUtil;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.web.js.model.JsMessage;

import org.greenrobot.eventbus.EventBus;

public class JsInputDialogFragment extends DialogFragment {
    private View rootView;
    private FrameLayout contentFrame;
    private EditText inputEditText;
    private TextView confirmButton;
    private TextView cancelButton;
    private String callbackName;
    private String initialText;
    private String hintText;
    private int inputType;

    /**
     * One listener serves the frame, confirm and cancel views and dispatches by view id; only
     * confirm posts text.
     */
    private View.OnClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onSingleClick(View view) {

            int id = view.getId();
            // A tap on the content frame dismisses just like cancel, without posting anything.
            if (id == R.id.fl_content) {
                JsInputDialogFragment.this.dismiss();
            } else if (id == R.id.text_confirm) {
                if (inputEditText != null) {
                    String inputedText = inputEditText.getText().toString();
                    // An empty input is posted as an empty string; callbackName is carried
                    // unchanged from showDialog or the restored state.
                    EventBus.getDefault().post(new JsMessage(callbackName, inputedText));
                }
                JsInputDialogFragment.this.dismiss();
            } else if (id == R.id.text_cancel) {
                JsInputDialogFragment.this.dismiss();
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so the root's own layout_* attributes are not applied.
        rootView = inflater.inflate(R.layout.ccrlsdk_fragment_js_input_dialog, null);

        contentFrame = (FrameLayout) rootView.findViewById(R.id.fl_content);
        inputEditText = (EditText) rootView.findViewById(R.id.input_content);
        confirmButton = (TextView) rootView.findViewById(R.id.text_confirm);
        cancelButton = (TextView) rootView.findViewById(R.id.text_cancel);
        if (inputEditText != null) {
            // 根据输入类型设置输入框
            switch (inputType) {
                // 0 keeps the default input class but allows up to 4 lines; 1 is digits over up to
                // 4 lines; 2 is masked text; 3 is decimal numbers; any other value keeps the
                // layout's settings.
                case 0:
                    inputEditText.setSingleLine(false);
                    inputEditText.setMaxLines(4);
                    break;
                case 1:
                    inputEditText.setInputType(
                            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    inputEditText.setSingleLine(false);
                    inputEditText.setMaxLines(4);
                    break;
                case 2:
                    inputEditText.setInputType(
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
                case 3:
                    inputEditText.setInputType(
                            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    break;
                default:
                    break;
            }
        }
        // The hint is applied only when StringUtil.isValid accepts it; otherwise the layout's hint
        // stays.
        if (StringUtil.isValid(hintText)) {
            inputEditText.setHint(hintText);
        }
        // The cursor is placed after the initial text, e.g. "abc" puts the selection at 3.
        if (initialText != null) {
            inputEditText.setText(initialText);
            inputEditText.setSelection(initialText.length());
        }
        inputEditText.requestFocus();
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action is reported as handled, but only IME_ACTION_SEND posts the
                // text and dismisses.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (inputEditText != null) {
                        String inputedText = inputEditText.getText().toString();
                        EventBus.getDefault().post(new JsMessage(callbackName, inputedText));
                    }
                    JsInputDialogFragment.this.dismiss();
                }
                return true;
            }
        });
        contentFrame.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Asks for the soft keyboard to appear with the dialog and for the window to resize around
        // it.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog uses the RoomChatDialog style instead of the default dialog theme.
        return new Dialog(getActivity(), R.style.RoomChatDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State is restored only on recreation; on first creation the fields come from showDialog,
        // which sets them before show.
        if (savedInstanceState != null) {
            callbackName = savedInstanceState.getString("callbackName");
            initialText = savedInstanceState.getString("initialText");
            hintText = savedInstanceState.getString("hintText");
            inputType = savedInstanceState.getInt("inputType");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("callbackName", callbackName);
        outState.putString("initialText", initialText);
        outState.putString("hintText", hintText);
        outState.putInt("inputType", inputType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public final void showDialog(FragmentManager fragmentManager, String callbackName,
            String initialText, String hintText, int inputType) {
        // Returns without storing anything if the manager is null or already holds a fragment
        // tagged with this class's simple name, so only one dialog is shown at a time.
        if (fragmentManager == null || fragmentManager.findFragmentByTag(
                JsInputDialogFragment.class.getSimpleName()) != null) {
            return;
        }
        // Fields are set before show so they are already in place when onCreateView reads them.
        this.callbackName = callbackName;
        this.initialText = initialText;
        this.hintText = hintText;
        this.inputType = inputType;
        super.show(fragmentManager, JsInputDialogFragment.class.getSimpleName());
    }

}
