/*
 * Compound input view: inflates a layout holding an edit field and a clear icon, shows the icon
 * only while the field holds non-blank text, and forwards every text change to an optional
 * listener. Constructor attributes pick the IME action, input type, hint and length limit. Tapping
 * the icon empties the field, which runs the watcher again, hiding the icon and notifying the
 * listener.
 */
package com.netease.cc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.ccrecordlivesdk.R;
import com.netease.cc.utils.text.StringUtil;

public class CustomLoginInputView extends RelativeLayout {
    public interface OnContentChangeListener {
        void onContentChanged();
    }

    /**
     * Null until setCustomInputContentChangeListener is called; the watcher checks for null before
     * calling it.
     */
    OnContentChangeListener contentChangeListener;

    EditText editText;
    ImageView clearButton;

    public CustomLoginInputView(Context context) {
        this(context, null);
    }

    public CustomLoginInputView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflate(context, R.layout.ccrlsdk_view_custom_login_input, this);

        editText = (EditText) findViewById(R.id.edit_text);
        clearButton = (ImageView) findViewById(R.id.img_delete_input);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 输入框有内容时显示“清除内容”按钮
                if(StringUtil.isNullOrEmpty(getText().trim())){
                    // The text is trimmed first, so whitespace-only input, and also the literal
                    // text "null", count as empty and hide the icon.
                    clearButton.setVisibility(GONE);
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

                } else{

                    clearButton.setVisibility(VISIBLE);
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

                }

                // Runs after the icon update on every change, including clearing by the icon and
                // programmatic setText calls.
                if (contentChangeListener != null) {
                    contentChangeListener.onContentChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        // Attributes are read with no default style; any exception while reading them is
        // swallowed, leaving the field's defaults, and finally always recycles the array.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.CustomLoginInputView, 0, 0);
        try {
            // ime action
            int imeAction = ta.getInt(R.styleable.CustomLoginInputView_edit_ime_action, 0);
            // 2 maps to next and 1 to done; 0, the default when unset, leaves the layout's own IME
            // options.
            if(imeAction == 2){
                //IME_ACTION_NEXT
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            } else if(imeAction == 1){
                // IME_ACTION_DONE
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }

            int inputType = ta.getInt(R.styleable.CustomLoginInputView_edit_input_type, 0);
            // 1 is numeric and 2 is masked text; other values keep the layout's input type.
            if(inputType == 1){
                // number
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if(inputType == 2){
                // password
                editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            String hint = ta.getString(R.styleable.CustomLoginInputView_edit_hint);
            // Skips a missing hint and the literal "null", but keeps a blank one.
            if(StringUtil.isValid(hint)){
                editText.setHint(hint);
            }

            int maxLength = ta.getInteger(R.styleable.CustomLoginInputView_edit_max_length, -1);
            // -1 when unset means no limit; setFilters replaces any filters from the layout, and 0
            // is accepted, allowing no input at all.
            if (maxLength >= 0) {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }

        } catch (Exception ex){

        } finally {
            ta.recycle();
        }
    }

    public void setCustomInputContentChangeListener(OnContentChangeListener listener) {
        this.contentChangeListener = listener;
    }

    public String getText(){
        if (editText == null) {
            return "";
        }
        return editText.getText().toString();
    }

    public void setText(String text) {
        if (editText == null) {
            return;
        }
        editText.setText(text);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setSelection(int index) {
        if (editText == null) {
            return;
        }
        // Clamps to the text length, so index 10 on "abc" places the cursor at 3.
        if (getText().length() < index) {
            index = getText().length();
        }
        editText.setSelection(index);
    }

}
