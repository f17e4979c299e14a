/*
 * A text-entry bar made of an EditText that fills the row and an optional Button, inserted hidden
 * into a given parent at a given index. show makes it visible, focuses the field and asks the
 * input method to open the keyboard, showNoKeyboard only makes it visible, and the static hide
 * undoes show. The text is read and set through getContent and setContent, the button's listener
 * is set through setOnClick, and setOnTextChange runs a Runnable after every edit.
 */
package com.velvono.common.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velvono.common.utils.Utils;

/**
 * A hidden bar of a text field and a button, put into a parent view at the given position.
 */
public class SearchFeature {
    private final View mBar;
    private final EditText mEdit;
    private final Button mButton;

    public interface onSelectClick {
        /**
         * Receives the bar whose button was pressed, so the handler can fill that bar with
         * setContent.
         */
        void onSelectClick(SearchFeature info);
    }

    public SearchFeature(Activity act, String hint, String btnText, int parentId, int position) {
        // parentId must name a ViewGroup in the activity's current content view.
        this(act, hint, btnText, (ViewGroup) act.findViewById(parentId), position);
    }

    /** Without btnText the bar has no button. */
    public SearchFeature(Context ctx, String hint, String btnText, ViewGroup parent, int position) {
        LinearLayout bar = new LinearLayout(ctx);
        mEdit = new EditText(ctx);
        mEdit.setHint(hint);
        mEdit.setSingleLine();
        // A width of 0 with weight 1 gives the field all the width the button leaves.
        bar.addView(mEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        mButton = new Button(ctx);
        mButton.setText(btnText);
        // The button is created even without btnText, so setOnClick always has a target.
        Utils.setGone(mButton, btnText == null);
        bar.addView(mButton);
        bar.setVisibility(View.GONE);
        // Inserting at position moves the parent's later children down by one.
        parent.addView(bar, position);
        mBar = bar;
    }

    public void show() {
        showNoKeyboard();
        mEdit.requestFocus();
        // Focus is requested first, because the input method opens the keyboard for the focused
        // field.
        getInput().showSoftInput(mEdit, 0);
    }

    public void showNoKeyboard() {
        mBar.setVisibility(View.VISIBLE);
    }

    private InputMethodManager getInput() {
        return (InputMethodManager) mEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public String getContent() {
        return mEdit.getText().toString();
    }

    public void setContent(String content) {
        mEdit.setText(content);
    }

    public void setOnClick(View.OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }

    public void setOnTextChange(final Runnable run) {
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every change, including changes made through setContent.
                run.run();
            }
        });
    }

    /** True when it hid a shown bar. */
    public static boolean hide(SearchFeature search) {
        // A null or already hidden bar is left as it is, so the result tells whether anything was
        // closed.
        if (search == null || search.mBar.getVisibility() != View.VISIBLE) {
            return false;
        }
        search.mBar.setVisibility(View.GONE);
        // The field's window token tells the input method which window's keyboard to hide.
        search.getInput().hideSoftInputFromWindow(search.mEdit.getWindowToken(), 0);
        return true;
    }
}
