/*
 * A dialog that lists strings and handles a single pick. Tapping a row writes that string into
 * targetView, or, when targetView is null, reports it to the IDialogCallBack as text and then as
 * an index; the dialog is dismissed either way. Collection constructors copy into a new ArrayList,
 * while a List is kept as given and read directly by the adapter. More than five items resize the
 * window to a fixed share of the screen.
 */
package com.fendevan.storeapp.general.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevan.storeapp.general.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 此類別是用來做選擇的對話框
 */
public class PickerSingleDialog extends Dialog {
    private TextView tvTitle;

    private ListView lvShow;
    private Activity context;
    private TextView targetView;
    private List<String> values;
    private PopUpWindowAdapter adapter;
    private IDialogCallBack event;

    /**
     * Consulted only when targetView is null, and only at tap time, so it can be set after
     * construction.
     */
    public void setDialogEvent(IDialogCallBack event) {
        this.event = event;
    }

    public PickerSingleDialog(Activity context, String title, Collection<String> collection, TextView targetView) {
        // The copy follows the collection's iteration order, which becomes the index passed to
        // getResult.
        this(context, title, new ArrayList<>(collection), targetView, true);
    }

    public PickerSingleDialog(Activity context, String title, List<String> values, TextView targetView) {
        this(context, title, values, targetView, true);
    }

    public PickerSingleDialog(Activity context, String title, Collection<String> collection, TextView targetView, boolean bCancelable) {
        this(context, title, new ArrayList<>(collection), targetView, bCancelable);
    }

    public PickerSingleDialog(Activity context, String title, List<String> values, TextView targetView, boolean bCancelable) {
        super(context, R.style.ToGo_Dialog);
        this.context = context;
        setTitle(title);
        setContentView(R.layout.popup_single_list);
        this.targetView = targetView;
        this.values = values;
        setCancelable(bCancelable);
        // On a 1080 x 1920 screen this gives 756 x 1152 pixels; with five or fewer items the
        // style's size is kept.
        if (values.size() > 5) {
            WindowManager.LayoutParams lpSize = getWindow().getAttributes();
            lpSize.width = context.getResources().getDisplayMetrics().widthPixels * 7 / 10;
            lpSize.height = context.getResources().getDisplayMetrics().heightPixels * 3 / 5;
            getWindow().setAttributes(lpSize);
        }
        setCanceledOnTouchOutside(bCancelable);
        lvShow = (ListView) this.findViewById(R.id.lvPopWindow);
        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        adapter = new PopUpWindowAdapter(context);
        lvShow.setAdapter(adapter);
    }

    /**
     * The window stays unfocusable while it appears, so it does not reset the activity's system UI
     * flags, which are copied over before focus is allowed.
     */
    @Override
    public void show() {
        //設為不可獲得焦點
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        //實現父類別方法,顯示對話框
        super.show();
        //沿用Activity的系統UI顯示設定
        getWindow().getDecorView().setSystemUiVisibility(context.getWindow().getDecorView().getSystemUiVisibility());
        //清除對話框不可獲得焦點
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    /**
     * 此介面是用來監聽陣列事件
     */
    public interface IDialogCallBack {

        /**
         * 回傳字串的結果
         *
         * @param str
         */
        public void getResult(String str);

        /**
         * 回傳數字的結果
         *
         * @param iIndex
         */
        public void getResult(int iIndex);
    }

    /**
     * 此類別用來處理陣上監聽的轉接器
     */
    class PopUpWindowAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private int mPostion;

        public PopUpWindowAdapter(Context context) {
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the string.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int itemPosition, View convertView, ViewGroup parent) {
            // The click listener captures this position, so each bound row reports its own index.
            final int position = itemPosition;
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when no convertView is given, and its
            // holder is kept in the view tag.
            if (convertView == null) {
                holder = new ViewHolder();
                RelativeLayout rlShow = (RelativeLayout) inflater.inflate(R.layout.popup_window, null);
                holder.tvShow = (TextView) rlShow.findViewById(R.id.tvShowTitle);
                rlShow.setTag(holder);
                convertView = rlShow;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvShow.setText(values.get(position));
            // A new listener is set on every bind, replacing the one from the row's previous
            // position.
            holder.tvShow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        // targetView takes priority; the callback is used only when targetView is
                        // null.
                        if (targetView != null) {
                            targetView.setText(values.get(position));
                        } else if (event != null) {
                            event.getResult(values.get(position));
                            // Both overloads fire, the string first and then the index.
                            event.getResult(position);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The dialog is dismissed even when the update or callback throws; the
                        // exception is only printed.
                        dismiss();
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * 此類別設定popup ListView元素
     */
    class ViewHolder {
        TextView tvShow;
        RelativeLayout llShow;
    }
}
