package com.fendevan.storeapp.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.fendevan.storeapp.R;

public class TableViewSetColumnDialog extends Dialog
{
	private static String TAG = TableViewSetColumnDialog.class.getSimpleName();
	private Activity context;
	private View contentView;
	
	public TableViewSetColumnDialog(Activity context, View targetObj, int columncount, final Handler outerHandler)
	{
		super(context);
		this.context = context;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		contentView = View.inflate(context, R.layout.table_view_row_radiogroup, null);
		
		RadioGroup rgRoot = (RadioGroup) contentView.findViewById(R.id.rg_root);
		switch (columncount)
		{
		case 3:
			rgRoot.check(R.id.rb_3);
			break;
		case 4:
			rgRoot.check(R.id.rb_4);
			break;
		case 5:
			rgRoot.check(R.id.rb_5);
			break;
		case 6:
			rgRoot.check(R.id.rb_6);
			break;
		}
		
		rgRoot.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					switch (checkedId)
					{
						case R.id.rb_3:
							if (outerHandler!=null)
							{
								outerHandler.sendEmptyMessage(3); 	
								dismiss();
							}
							break;
						case R.id.rb_4:
							if (outerHandler!=null)
							{
								outerHandler.sendEmptyMessage(4); 
								dismiss();
							}
							break;
						case R.id.rb_5:
							if (outerHandler!=null)
							{
								outerHandler.sendEmptyMessage(5);
								dismiss();
							}
							break;
						case R.id.rb_6:
							if (outerHandler!=null)
							{
								outerHandler.sendEmptyMessage(6);
								dismiss();
							}
							break;
					}
				}
		
		
		});
		setContentView(contentView);
		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();		
		Window window = this.getWindow();
		// Sets no border for the window
		window.setBackgroundDrawable(new ColorDrawable(0));
		params.copyFrom(window.getAttributes());
		params.gravity= Gravity.TOP|Gravity.LEFT;
		
		if (targetObj!=null)
		{
			int[] samplePos= new int[2];
			targetObj.getLocationInWindow(samplePos);			
			contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			
			int xPos = samplePos[0];
			int yPos = samplePos[1];
			params.x = xPos;
			params.y = yPos;
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		else
		{
			contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			params.x = (metrics.widthPixels - contentView.getMeasuredWidth()) / 2;
			params.y = (metrics.heightPixels - contentView.getMeasuredHeight()) / 2;
		}
		window.setAttributes(params);
	}
	
	@Override
	public void show()
	{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		super.show();
		getWindow().getDecorView().setSystemUiVisibility(context.getWindow().getDecorView().getSystemUiVisibility());
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}	
	
	
	
}
