/*
 * Opens the phone dialer prefilled with a stored number when the bound view is clicked, or shows a
 * toast if that cannot be done.
 */
package com.fendevan.storeapp.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fendevan.storeapp.R;
import com.fendevan.storeapp.general.utils.StoreAppUtils;

public class DialOnClickListener implements View.OnClickListener{
    private Context context;
    private String strDialNumber;

    public DialOnClickListener(Context context, String strDialNumber){
        this.context = context;
        this.strDialNumber = strDialNumber;
    }
    @Override
    public void onClick(View v) {
        Intent it = new Intent(Intent.ACTION_DIAL);
        String dialNumber = StoreAppUtils.TrimPhoneNumber(strDialNumber);
        // The trimmed number is URI-encoded before it is appended to the prefix string resource,
        // so characters such as '#' or spaces stay part of the number.
        dialNumber = Uri.encode(dialNumber);
        it.setData(Uri.parse(context.getString(R.string.dial_action_url_prefix)+dialNumber));
        try{
            context.startActivity(it);
        }catch(Exception e){
            StoreAppUtils.showToast(context, context.getResources().getString(R.string.hasnocallfeature));
        }
    }
}
