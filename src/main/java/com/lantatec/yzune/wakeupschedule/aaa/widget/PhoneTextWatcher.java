/*
 * Rewrites a phone field after each change. It runs the text through PhoneUtils.encodePhone, cuts
 * the result to MAX_DIGITS and formats it with PhoneUtils.formatPhone. Only when the result
 * differs does it replace the text and then restore the cursor by counting digits. The formatting
 * flag is set while the text is replaced.
 */
package com.lantatec.yzune.wakeupschedule.aaa.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lantatec.yzune.wakeupschedule.chooser.utils.PhoneUtils;

/**
 * Keeps a phone field in the "138 1234 5678" form as the user types: at most 11 digits, grouped
 * 3-4-4, the cursor after the same digit as before.
 */
public class PhoneTextWatcher implements TextWatcher {
    private static final int MAX_DIGITS = 11;
    private final EditText editText;
    private boolean formatting;

    public PhoneTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // s.replace calls afterTextChanged again on this same watcher. The flag makes that nested
        // call return at once.
        if (formatting) return;
        String digits = PhoneUtils.encodePhone(s.toString());
        if (digits.length() > MAX_DIGITS) digits = digits.substring(0, MAX_DIGITS);
        String formatted = PhoneUtils.formatPhone(digits);
        // Text already in form is left alone, which also stops the rewriting from repeating.
        if (formatted.equals(s.toString())) return;
        int cursor = editText.getSelectionEnd();
        // Counts digits before the cursor in the old text. The cursor is clamped to 0 through the
        // length, so a selection end of -1 counts as 0.
        int digitsBefore = PhoneUtils.encodePhone(s.subSequence(0, Math.max(0, Math.min(cursor, s.length()))).toString()).length();
        formatting = true;
        s.replace(0, s.length(), formatted);
        formatting = false;
        int position = 0;
        // Walks the new text until that many digits are passed. For example, if 4 digits were
        // before the cursor and formatting gives "138 1", the space is skipped and position ends
        // at 5.
        for (int seen = 0; position < formatted.length() && seen < digitsBefore; position++) {
            if (Character.isDigit(formatted.charAt(position))) seen++;
        }
        // The min keeps the selection inside the text.
        editText.setSelection(Math.min(position, editText.getText().length()));
    }

    /** Forgets the input (the field was emptied). */
    public void clearInput() {
        // Only clears the flag; the field's text is not touched here.
        formatting = false;
    }
}
