/*
 * Builds MAX box TextViews and one nearly invisible EditText in a horizontal row; every tap on the
 * row or a box focuses the EditText and opens the keyboard. The EditText's watcher copies its text
 * into inputContent, redraws the boxes through showCode and tells the listener. The boxes only
 * display what the EditText holds; they take no input themselves.
 */
package com.jalmevio.tt.link.custem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 验证码输入框: a row of MAX boxes showing the digits typed into a hidden EditText. The listener
 * hears inputComplete once every box is filled and invalidContent whenever text is deleted.
 */
public class VerifyCodeView extends LinearLayout {

    /** 验证码位数; the server sends 6-digit SMS codes. */
    private static final int MAX = 6;

    private EditText editText;
    private TextView[] textViews;
    /**
     * Holds the last text seen, so the watcher can compare the new length with the previous one.
     */
    private String inputContent = "";
    private InputCompleteListener inputCompleteListener;

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        initView(context);
        setEditTextListener();
    }

    private void initView(Context context) {
        int boxSize = dp(44);
        int margin = dp(5);
        textViews = new TextView[MAX];
        for (int i = 0; i < MAX; i++) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            textView.setBackgroundDrawable(boxBackground(false));
            // Width 0 with weight 1 splits the row equally among the boxes, each with a 5dp margin
            // on both sides.
            LayoutParams params = new LayoutParams(0, boxSize, 1);
            params.leftMargin = margin;
            params.rightMargin = margin;
            textView.setLayoutParams(params);
            textViews[i] = textView;
            addView(textView);
        }

        // The EditText takes the keys but is not seen: 1px wide, no background, clear text and
        // no cursor. Tapping the boxes focuses it.
        editText = new EditText(context);
        editText.setLayoutParams(new LayoutParams(1, boxSize));
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setLongClickable(false);
        editText.setPadding(0, 0, 0, 0);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter caps the text at MAX characters, pasting included, so showCode never
        // has more digits than boxes.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX)});
        addView(editText);

        // Tapping the space between boxes also opens the keyboard.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftInput();
            }
        });
        for (TextView textView : textViews) {
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSoftInput();
                }
            });
        }
        // Draws the empty boxes with the first one outlined before any text comes in.
        showCode();
    }

    private void setEditTextListener() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: going from 5 digits to 6 calls inputComplete, and a backspace from 6 to
                // 5 calls invalidContent. An edit that keeps the same length below MAX calls
                // neither.
                String before = inputContent;
                inputContent = editable.toString();
                showCode();
                if (inputCompleteListener != null) {
                    if (inputContent.length() >= MAX) {
                        inputCompleteListener.inputComplete();
                    } else if (inputContent.length() < before.length()) {
                        inputCompleteListener.invalidContent();
                    }
                }
            }
        });
    }

    /**
     * 把输入的内容显示到方框里
     */
    private void showCode() {
        for (int i = 0; i < MAX; i++) {
            TextView textView = textViews[i];
            if (i < inputContent.length()) {
                textView.setText(String.valueOf(inputContent.charAt(i)));
            } else {
                textView.setText("");
            }
            // The box the next digit goes into is outlined darker.
            textView.setBackgroundDrawable(boxBackground(i == Math.min(inputContent.length(), MAX - 1)));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Ready for typing as soon as the screen shows.
        editText.requestFocus();
    }

    private void showSoftInput() {
        editText.requestFocus();
        // The cursor is moved to the end so new digits are added after the ones already typed.
        editText.setSelection(editText.getText().length());
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private GradientDrawable boxBackground(boolean current) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(dp(4));
        drawable.setStroke(dp(1), current ? Color.parseColor("#333333") : Color.parseColor("#CCCCCC"));
        return drawable;
    }

    private int dp(float value) {
        // The pixel value is truncated to an int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 获取输入的验证码
     */
    public String getEditContent() {
        return inputContent;
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public interface InputCompleteListener {

        void inputComplete();

        void invalidContent();
    }
}
