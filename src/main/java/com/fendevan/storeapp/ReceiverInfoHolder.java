/*
 * Binds a name field, a title field, a phone field and a title picker to a
 * StoreAppGeneralUserInfo. refreshData copies the info into the views, and setData copies the
 * views back out. Focus changes also write single fields back into info. The constructor finds the
 * views, adds a phone formatting watcher and an optional caller watcher, wraps the caller's focus
 * listener in three inner listeners, and fills the views last. Phone text is parsed with Taiwan's
 * region code, and text that fails to parse or is not a valid number is kept as raw text. The
 * title picker sets info.eGender and locks or unlocks the title field.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fendevan.storeapp.general.datastructure.EnumContactMethod;
import com.fendevan.storeapp.general.datastructure.EnumGender;
import com.fendevan.storeapp.general.datastructure.StoreAppGeneralUserInfo;
import com.fendevan.storeapp.general.utils.StoreAppUtils;
import com.fendevan.storeapp.general.view.PickerSingleDialog;
import com.fendevan.storeapp.listeners.EditTextAutoScrollOnFocusChangeListener;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds the views that show one group of user information (name, title, phone)
 * and keeps them in sync with the user info object.
 */
public class ReceiverInfoHolder {
    public EditText et_name;
    public EditText et_title;
    public EditText et_phone;
    public TextView tv_titlespinner;
    /**
     * The inner listeners read this field at call time, so after refreshData replaces it they
     * write into the new object.
     */
    public StoreAppGeneralUserInfo info;
    public Activity context;
    /**
     * Optional; when null only the formatting watcher is attached to et_phone.
     */
    private TextWatcher etPhoneTextWatcher;
    /**
     * Kept as fields so the picker callback can call et_Title_Ofcl directly and push a chosen
     * title into info and the caller's listener.
     */
    private Et_Name_Ofcl et_Name_Ofcl;
    private Et_Phone_Ofcl et_Phone_Ofcl;
    private Et_Title_Ofcl et_Title_Ofcl;

    /**
     * v must contain all four view ids, and ofcl must be non-null because every inner listener
     * calls it without a check; onKeyListener and etPhoneTextWatcher may be null.
     */
    public ReceiverInfoHolder(Activity context, View v, StoreAppGeneralUserInfo info, View.OnFocusChangeListener ofcl, View.OnKeyListener onKeyListener, TextWatcher etPhoneTextWatcher) {
        this.context = context;
        this.info = info;
        this.etPhoneTextWatcher = etPhoneTextWatcher;

        et_name = (EditText) v.findViewById(R.id.et_name);
        et_title = (EditText) v.findViewById(R.id.et_title);
        et_phone = (EditText) v.findViewById(R.id.et_phone);
        tv_titlespinner = (TextView) v.findViewById(R.id.tv_titlespinner);


        et_phone.setFocusableInTouchMode(true);
        et_phone.setFocusable(true);

        et_name.setFocusableInTouchMode(true);
        et_name.setFocusable(true);

        et_title.setFocusableInTouchMode(true);
        et_title.setFocusable(true);


        tv_titlespinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowGenderChooseDialog();
            }
        });

        // The formatting watcher is registered before the caller's watcher.
        ForcePhoneNumberFormattingTextWatcher t = new ForcePhoneNumberFormattingTextWatcher(Locale.TAIWAN.getCountry());
        et_phone.addTextChangedListener(t);
        if (this.etPhoneTextWatcher != null) {
            et_phone.addTextChangedListener(this.etPhoneTextWatcher);
        }

        // Each inner listener first writes its field into info, then forwards the event to ofcl.
        et_Name_Ofcl = new Et_Name_Ofcl(et_name, ofcl);
        et_Phone_Ofcl = new Et_Phone_Ofcl(et_phone, ofcl);
        et_Title_Ofcl = new Et_Title_Ofcl(et_title, ofcl);

        et_name.setOnFocusChangeListener(new EditTextAutoScrollOnFocusChangeListener(context, et_Name_Ofcl));
        et_phone.setOnFocusChangeListener(new EditTextAutoScrollOnFocusChangeListener(context, et_Phone_Ofcl));
        et_title.setOnFocusChangeListener(new EditTextAutoScrollOnFocusChangeListener(context, et_Title_Ofcl));
        if (onKeyListener != null) {
            et_name.setOnKeyListener(onKeyListener);
            et_phone.setOnKeyListener(onKeyListener);
            et_title.setOnKeyListener(onKeyListener);
        }

        // Runs after the watchers are attached, so the phone text set here already passes through
        // them.
        refreshData(info);
    }


    /**
     * Replaces the held info and rewrites the three text fields; it does not change
     * tv_titlespinner or the enabled and focusable state the picker may have set on et_title.
     */
    public void refreshData(StoreAppGeneralUserInfo info) {
        this.info = info;

        et_name.setText(info.strName);
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // Unparseable text such as "abc" makes parseAndKeepRawInput throw, and a parsed but
            // invalid number throws just below; both reach the catch, which shows the stored
            // string unchanged.
            Phonenumber.PhoneNumber newNumber = phoneUtil.parseAndKeepRawInput(info.getPrimaryPhone(), Locale.TAIWAN.getCountry());
            if (!phoneUtil.isValidNumber(newNumber)) {
                throw new Exception("Wrong phone format.");
            }
            et_phone.setText(phoneUtil.format(newNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
        } catch (Exception e) {
            et_phone.setText(info.getPrimaryPhone());
        }

        et_title.setText(info.getGenderProcessedTitle(context));

    }


    /**
     * Writes the views into the held info. A title that EnumGender.parse returns as null or NONE
     * is kept as free text with eGender set to Other1. A recognised title is replaced by its
     * localized label, and eGender is left as it was.
     */
    public void setData() {
        info.strName = et_name.getEditableText().toString();
        EnumGender gender = EnumGender.parse(et_title.getEditableText().toString());
        if (gender == null || gender == EnumGender.NONE) {
            info.eGender = EnumGender.Other1;
            info.strTitle = et_title.getEditableText().toString();
        } else {
            info.strTitle = gender.getLocalizedString(context);
        }

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber newNumber = phoneUtil.parse(et_phone.getText().toString(), Locale.TAIWAN.getCountry());
            // The number is formatted before the validity check, but that string is stored only if
            // the number is valid. Text "abc" fails to parse, so TrimPhoneNumber of the raw text
            // is stored instead.
            String strPhoneNumber = StoreAppUtils.TrimPhoneNumber(phoneUtil.format(newNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
            if (!phoneUtil.isValidNumber(newNumber)) {
                throw new Exception("Wrong phone format.");
            }
            info.setContactMethod(EnumContactMethod.ORDER_PHONE, strPhoneNumber);
        } catch (Exception e) {
            String strPhoneNumber = StoreAppUtils.TrimPhoneNumber(et_phone.getText().toString());
            info.setContactMethod(EnumContactMethod.ORDER_PHONE, strPhoneNumber);
        }


    }

    /**
     * Same steps as setData() but writes into the given object, leaves the held info untouched,
     * and trims the name and the free-text title.
     */
    public void setData(StoreAppGeneralUserInfo info) {
        info.strName = et_name.getEditableText().toString().trim();
        EnumGender gender = EnumGender.parse(et_title.getEditableText().toString());
        if (gender == null || gender == EnumGender.NONE) {
            info.eGender = EnumGender.Other1;
            info.strTitle = et_title.getEditableText().toString().trim();
        } else {
            info.strTitle = gender.getLocalizedString(context);
        }

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber newNumber = phoneUtil.parse(et_phone.getText().toString(), Locale.TAIWAN.getCountry());
            String strPhoneNumber = StoreAppUtils.TrimPhoneNumber(phoneUtil.format(newNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
            if (!phoneUtil.isValidNumber(newNumber)) {
                throw new Exception("Wrong phone format.");
            }
            info.setContactMethod(EnumContactMethod.ORDER_PHONE, strPhoneNumber);
        } catch (Exception e) {
            String strPhoneNumber = StoreAppUtils.TrimPhoneNumber(et_phone.getText().toString());
            info.setContactMethod(EnumContactMethod.ORDER_PHONE, strPhoneNumber);
        }
    }


    /**
     * Only the enabled state changes; focusability that the picker turned off on et_title stays
     * off.
     */
    public void setEditable(boolean b) {
        et_title.setEnabled(b);
        et_name.setEnabled(b);
        et_phone.setEnabled(b);

        tv_titlespinner.setEnabled(b);
    }


    private void ShowGenderChooseDialog() {
        final ArrayList<String> sList = new ArrayList<String>();
        EnumGender[] genders = EnumGender.values();
        // the first gender value is not offered as a choice
        for (int i = 1; i < genders.length; i++) {
            sList.add(genders[i].getLocalizedString(context));
        }
        // Dialog index n shows genders[n + 1], because the loop above starts at 1.
        PickerSingleDialog p1 = new PickerSingleDialog(context, context.getString(R.string.sbif_selecttitle), sList, null);
        p1.setDialogEvent(new PickerSingleDialog.IDialogCallBack() {
            @Override
            public void getResult(int index) {
                try {
                    // Male or Female locks et_title to the localized label and calls et_Title_Ofcl
                    // with hasFocus false. This way info.strTitle and the caller's ofcl see the
                    // new title as if the field had lost focus.
                    if (index == 0) {
                        info.eGender = EnumGender.Male;

                        et_title.setEnabled(false);
                        et_title.setFocusableInTouchMode(false);
                        et_title.setFocusable(false);
                        et_title.setText(info.eGender.getLocalizedString(context));

                        et_Title_Ofcl.onFocusChange(et_title, false);
                    } else if (index == 1) {
                        info.eGender = EnumGender.Female;
                        et_title.setEnabled(false);
                        et_title.setFocusableInTouchMode(false);
                        et_title.setFocusable(false);
                        et_title.setText(info.eGender.getLocalizedString(context));

                        et_Title_Ofcl.onFocusChange(et_title, false);
                    } else {
                        // For any other index, a title still showing the Male or Female label is
                        // cleared so a custom one can be typed. The field is re-enabled and
                        // focused, and the keyboard request is posted 200 ms later.
                        info.eGender = EnumGender.Other1;
                        if (EnumGender.Male.getLocalizedString(context).equalsIgnoreCase(et_title.getText().toString())
                                || EnumGender.Female.getLocalizedString(context).equalsIgnoreCase(et_title.getText().toString())) {
                            et_title.setText("");
                        }
                        et_title.setEnabled(true);
                        et_title.setFocusableInTouchMode(true);
                        et_title.setFocusable(true);
                        et_title.requestFocus();
                        et_title.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AmstUtils.show_soft_keyboard(context);
                            }
                        }, 200);
                    }
                } catch (Exception e) {
                    // Any exception while applying the choice leaves eGender as NONE.
                    info.eGender = EnumGender.NONE;
                }

            }

            // String results are ignored; only the index callback changes state.
            @Override
            public void getResult(String result) {


            }
        });
        p1.show();
    }


    /**
     * Copies the raw, untrimmed title text into info.strTitle whenever focus is gained or lost,
     * before delegating. Unlike setData it does not parse a gender or touch eGender.
     */
    private class Et_Title_Ofcl implements View.OnFocusChangeListener {
        private EditText et;
        private View.OnFocusChangeListener ofcl;

        public Et_Title_Ofcl(EditText et, View.OnFocusChangeListener ofcl) {
            this.et = et;
            this.ofcl = ofcl;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            info.strTitle = et.getEditableText().toString();
            ofcl.onFocusChange(v, hasFocus);
        }
    }

    /**
     * On every focus change stores the phone as ORDER_PHONE, using the same parse, validate and
     * raw-text fallback as setData, and then delegates to ofcl.
     */
    private class Et_Phone_Ofcl implements View.OnFocusChangeListener {
        private EditText et;
        private View.OnFocusChangeListener ofcl;

        public Et_Phone_Ofcl(EditText et, View.OnFocusChangeListener ofcl) {
            this.et = et;
            this.ofcl = ofcl;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(et.getText().toString(), Locale.TAIWAN.getCountry());
                String strPhone = StoreAppUtils.TrimPhoneNumber(phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
                if (!phoneUtil.isValidNumber(phoneNumber)) {
                    throw new Exception("Wrong phone format");
                }

                info.setContactMethod(EnumContactMethod.ORDER_PHONE, strPhone);
            } catch (Exception e) {
                String strPhone = StoreAppUtils.TrimPhoneNumber(et.getText().toString());
                info.setContactMethod(EnumContactMethod.ORDER_PHONE, strPhone);
            }
            ofcl.onFocusChange(v, hasFocus);
        }
    }

    /**
     * Writes the untrimmed name into info.strName on every focus change before delegating.
     */
    private class Et_Name_Ofcl implements View.OnFocusChangeListener {
        private EditText et;
        private View.OnFocusChangeListener ofcl;

        public Et_Name_Ofcl(EditText et, View.OnFocusChangeListener ofcl) {
            this.et = et;
            this.ofcl = ofcl;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            info.strName = et.getEditableText().toString();
            ofcl.onFocusChange(v, hasFocus);
        }
    }
}
