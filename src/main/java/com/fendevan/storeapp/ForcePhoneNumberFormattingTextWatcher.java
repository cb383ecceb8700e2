/*
 * On each edit, afterTextChanged rebuilds the whole field. reformat runs every dialable character
 * through libphonenumber's AsYouTypeFormatter from a cleared state; if the output differs, the
 * text is replaced and the cursor is moved to the position the formatter remembered. reformat must
 * run before the selection is set, because it is what fills mRememberedPosition. mSelfChange marks
 * the watcher's own replace so that the nested callback does nothing.
 */
package com.fendevan.storeapp;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Formats a phone number field for the given country (e.g. Locale.TAIWAN.getCountry()) while it
 * is typed. Unlike android.telephony.PhoneNumberFormattingTextWatcher, it does not stop formatting
 * for good once the user deletes a separator or edits in the middle: every change is formatted
 * again from the dialable characters of the whole text.
 */
public class ForcePhoneNumberFormattingTextWatcher implements TextWatcher {

    /**
     * One formatter is reused for every pass; the clear() at the start of reformat keeps each pass
     * free of earlier text.
     */
    private final AsYouTypeFormatter mFormatter;
    private boolean mSelfChange = false;
    /**
     * The cursor position in the formatted text, or -1 when there is none to restore.
     */
    private int mRememberedPosition = -1;

    public ForcePhoneNumberFormattingTextWatcher(String countryCode) {
        mFormatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(countryCode);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        // The replace below calls this watcher again; that nested call is skipped.
        if (mSelfChange) {
            return;
        }
        // This is -1 when the text has no selection, such as text set from code.
        int iCursor = Selection.getSelectionEnd(s);
        String formatted = reformat(s, iCursor);
        // Equal text is not replaced, so a field that is already formatted costs no second
        // callback.
        if (!formatted.contentEquals(s)) {
            mSelfChange = true;
            s.replace(0, s.length(), formatted, 0, formatted.length());
            // The cursor stays behind the same digit it was behind before the separators moved.
            if (mRememberedPosition >= 0 && mRememberedPosition <= s.length()) {
                Selection.setSelection(s, mRememberedPosition);
            }
            mSelfChange = false;
        }
    }

    /**
     * Feeds the dialable characters (digits, +, *, #) to the as-you-type formatter and returns
     * its last output; separators typed by the user (space, -, (, ), .) are dropped and set again
     * by the formatter. Text holding anything else, e.g. letters, is returned unchanged.
     */
    private String reformat(CharSequence s, int iCursor) {
        mFormatter.clear();
        mRememberedPosition = -1;
        boolean bRemember = false;
        String result = "";
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (PhoneNumberUtils.isReallyDialable(c)) {
                // The last digit before the cursor is the one whose formatted position is kept.
                if (i < iCursor) {
                    result = mFormatter.inputDigitAndRememberPosition(c);
                    bRemember = true;
                } else {
                    result = mFormatter.inputDigit(c);
                }
            } else if (c != ' ' && c != '-' && c != '(' && c != ')' && c != '.') {
                // Returning the text unchanged makes afterTextChanged see no difference and leave
                // the field as typed.
                return s.toString();
            }
        }
        // Without a cursor (text set from code) the selection is left as the replace put it.
        mRememberedPosition = bRemember ? mFormatter.getRememberedPosition() : (iCursor < 0 ? -1 : 0);
        return result;
    }
}
