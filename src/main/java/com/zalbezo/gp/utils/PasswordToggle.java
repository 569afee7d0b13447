/*
 * Flips the field between password and visible-password input types and sets the matching eye
 * icon.
 */
package com.zalbezo.gp.utils;

import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Shows or hides the text of a password field, and swaps its eye icon to match.
 */
public class PasswordToggle {

    public static void toggle(EditText input, ImageView icon, int openIconRes, int hideIconRes) {
        boolean hidden = (input.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
        if (hidden) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            icon.setImageResource(openIconRes);
        } else {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            icon.setImageResource(hideIconRes);
        }
        // Puts the cursor back at the end of the text after the input type changes.
        input.setSelection(input.getText().length());
    }
}
