/*
 * Three-button confirmation dialog with an optional title, a description and a close icon, built
 * from the sm_threebtndialog layout and sized to the screen when it is constructed. The
 * constructor fills in the texts and routes every clickable view to this class's onClick. There,
 * each button tap first runs the listener registered through its setter and then dismisses the
 * dialog. Listeners can be set at any time before a tap, because they are read only when the click
 * arrives. show() keeps the dialog's system-bar mode matched to the owning activity's.
 */
package com.fendevan.storeapp;

import android.app.Activity;
import android.app.Dialog;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class StoreManagerThreeBtnDialog extends Dialog implements View.OnClickListener
{
    private Activity context;
    private int layoutresource;

    private FrameLayout flRoot;
    private ConstraintLayout clContent;

    private ImageView ivCancel;

    private TextView tv1;
    private TextView tv2;
    private TextView tv3;

    private TextView tvTitle;
    private TextView tvDesc;

    private View.OnClickListener leftBtnOnClickListener;
    private View.OnClickListener centerBtnOnClickListener;
    private View.OnClickListener rightBtnOnClickListener;

    public StoreManagerThreeBtnDialog(Activity context, SpannableStringBuilder title,SpannableStringBuilder desc, SpannableStringBuilder txt_leftbutton, SpannableStringBuilder txt_centerbutton, SpannableStringBuilder txt_rightButton, boolean cancelable) {



    super(context, R.style.StoreManagerNewBookingDialog);

    this.context = context;
    layoutresource =R.layout.sm_threebtndialog;

    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

    View view = View.inflate(context, layoutresource, null);

    // Width is 90% of the screen in portrait but 50% in landscape (width greater than height). For
    // example, a 1080x2400 portrait screen gives (int)(1080*0.9) = 972 px, while the same screen
    // in landscape (2400x1080) gives (int)(2400*0.5) = 1200 px. Height always wraps the content.
    int newWidth = (int) (displayMetrics.widthPixels * 0.9);
    int newWidthMax = (int) (displayMetrics.widthPixels * 0.5);

    // if landscape
    if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
        newWidth = newWidthMax;

    }

        setContentView(view, new ViewGroup.LayoutParams(newWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        setCancelable(cancelable);



    flRoot = view.findViewById(R.id.flRoot);
    clContent = view.findViewById(R.id.clContent);


    ivCancel = view.findViewById(R.id.ivCancel);


    tv1 = view.findViewById(R.id.tv1);
    tv2 = view.findViewById(R.id.tv2);
    tv3 = view.findViewById(R.id.tv3);


    tvTitle = view.findViewById(R.id.tvTitle);
    tvDesc = view.findViewById(R.id.tvDesc);


    // Tapping the full-screen root dismisses the dialog only when it is cancelable; otherwise the
    // root gets no listener and taps outside the content do nothing.
    if(flRoot != null && cancelable) {
      flRoot.setOnClickListener(this);
    }

    // The content panel gets a listener that onClick ignores (default case). Because the panel is
    // clickable, it consumes taps inside itself, so they do not reach flRoot and dismiss the
    // dialog.
    if(clContent != null) {
      clContent.setOnClickListener(this);
    }

    if(ivCancel != null) {
      ivCancel.setOnClickListener(this);
      // A non-cancelable dialog also hides the close icon, so together with setCancelable(false)
      // the three buttons are the only taps that close it.
      if(cancelable == false) {
        ivCancel.setVisibility(View.GONE);
      }
    }


    if(tv1 != null) {
      tv1.setOnClickListener(this);
      // A null button text keeps whatever text the layout defines.
      if(txt_leftbutton != null) {
        tv1.setText(txt_leftbutton);
      }

    }



    if(tv2 != null) {
      tv2.setOnClickListener(this);
    }

    if(tv3 != null) {
      tv3.setOnClickListener(this);
    }



    if(tvTitle != null) {


      // A null or empty title hides the title view rather than leaving a blank line.
      if (title != null && title.length() > 0) {
        tvTitle.setText(title);
      } else {
        // Hide
        tvTitle.setVisibility(View.GONE);
      }


    }

    if(desc != null) {
      tvDesc.setText(desc);
    }



    if(txt_centerbutton != null) {
      if (tv2 != null) {
        tv2.setText(txt_centerbutton);
      }
    }

    if(txt_rightButton != null) {
      if (tv3 != null) {
        tv3.setText(txt_rightButton);
      }
    }
  }

    @Override
    public void onClick(View v) {
      int id = v.getId();
      switch (id) {

        case R.id.flRoot:
          dismiss();
          break;

        case R.id.ivCancel:
          dismiss();
          break;


        // Each button runs its listener, passing the tapped TextView, and then dismisses. With no
        // listener registered, the tap just closes the dialog.
        case R.id.tv1:
                if(leftBtnOnClickListener != null) {
                  leftBtnOnClickListener.onClick(tv1);
                }
                dismiss();
                break;


        case R.id.tv2:
            if(centerBtnOnClickListener != null) {
               centerBtnOnClickListener.onClick(tv2);
            }
            dismiss();
            break;

        case R.id.tv3:
          if(rightBtnOnClickListener != null) {
             rightBtnOnClickListener.onClick(tv3);
          }
          dismiss();
          break;



          default:
          break;
      }

    }

    public void setLeftBtnOnClickListener(View.OnClickListener leftBtnOnClickListener) {
        this.leftBtnOnClickListener = leftBtnOnClickListener;
    }

    public void setCenterBtnOnClickListener(View.OnClickListener centerBtnOnClickListener) {
        this.centerBtnOnClickListener = centerBtnOnClickListener;
    }

    public TextView getTv2() {
        return tv2;
    }

    public void setRightBtnOnClickListener(View.OnClickListener rightBtnOnClickListener) {
        this.rightBtnOnClickListener = rightBtnOnClickListener;
    }

    @Override
    public void show() {
        // The window stays non-focusable while it is added. The activity's system UI visibility
        // flags are then copied onto the dialog's decor view, and only after that is focusability
        // restored so the buttons can take input. As a result, the dialog takes the same
        // system-bar mode as the activity.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();

        getWindow().getDecorView().setSystemUiVisibility(context.getWindow().getDecorView().getSystemUiVisibility());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

}
