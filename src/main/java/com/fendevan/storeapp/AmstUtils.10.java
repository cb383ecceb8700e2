package com.fendevan.storeapp;

import android.app.Activity;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import java.util.Locale;

public class AmstUtils {

    public enum EOwnerAppNotiId {
        NONE,
        B_REQ_STATUS,
        B_CANCEL_STATUS,
        B_EDITED_STATUS
    }

    private static TextToSpeech textToSpeech = null;

    /** Inner class - a Runnable to open the soft keyboard */
    private static class OpenSoftKeyboardRunnable implements Runnable {

        Activity context;

        public OpenSoftKeyboardRunnable(Activity context) {
            this.context = context;
        }

        @Override
        public void run() {
            // show the keyboard
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = context.getCurrentFocus();
            if (view == null) {
                // With no focused view there is nothing to pass to showSoftInput, so the keyboard
                // is toggled instead.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    private static class CloseSoftKeyboardRunnable implements Runnable {
        Activity activity;
        View view;
        // constructor
        public CloseSoftKeyboardRunnable(Activity activity, View view) {
            this.activity = activity;
            this.view = view;
        }

        public CloseSoftKeyboardRunnable(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // make sure that activity is still valid. The view can be null
            if (activity.isFinishing()) {
                return;
            }
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (view == null) {
                view = activity.getCurrentFocus();
            } else {
                try {
                    // A view that is not a ViewGroup makes the cast throw, and the catch keeps the
                    // passed view itself. A ViewGroup with no focused child yields null here,
                    // which sends the search on to the window below.
                    view = ((ViewGroup) view).getFocusedChild();
                } catch (Exception e) {}// do nothing
            }
            Window window = activity.getWindow();
            if (window != null) {
                if (view == null) {
                    try {
                        view = window.getDecorView();
                        view = ((ViewGroup) view).getFocusedChild();
                    } catch (Exception e) {}// do nothing
                }
                if (view == null) {
                    // The decor view is the last fallback because it still carries the window
                    // token that hideSoftInputFromWindow needs, even with nothing focused.
                    view = window.getDecorView();
                }
                // check is still null (may occurred when the activity is closing)
                if (view != null) {
                    // close keyboard
                    if (view instanceof EditText) {
                        ((EditText) view).setText(((EditText) view).getText().toString());
                        ((EditText) view).clearFocus();
                    }
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // The window is also set to keep the keyboard hidden, so later focus changes in
                // this window do not reopen it.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
    }

    /** Implementation of OnInitListener for textToSpeech.
     * This listener is called when initialization of textToSpeech is completed. */
    private static class AmstTextToSpeechOnInitListener implements TextToSpeech.OnInitListener {

        String speechText;

        public AmstTextToSpeechOnInitListener(String speechText) {
            this.speechText = speechText;
        }

        @Override
        public void onInit(int status) {
            // Speech runs only when initialization did not fail. It uses the shared static
            // instance, which must already be assigned when this callback fires.
            if (status != TextToSpeech.ERROR) {
                // ready to speak
                textToSpeech.setLanguage(Locale.TRADITIONAL_CHINESE);
                final float speed_Value = 1.5F;
                // 1.5 is one and a half times the normal rate of 1.0.
                textToSpeech.setSpeechRate(speed_Value);
                // QUEUE_FLUSH drops any utterance still queued, so only the newest text is spoken.
                textToSpeech.speak(speechText, TextToSpeech.QUEUE_FLUSH, null, null);
            }
        }
    }

    // define enum for seat cell's normal state
    private enum EnumSeatCellNormalState {NONE, BOOKED, ACCEPTING}

}
