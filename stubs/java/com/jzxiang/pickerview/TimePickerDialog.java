// Stand-in for the wheel date picker dialog: a title, an android.widget.DatePicker bounded by
// min/max (whichever are set, before 1970 too) and starting at current, and sure/cancel buttons.
// Sure reports the picked day (its local midnight, in millis) to the callback and dismisses. Wheel
// colours, size and cyclic do not apply to a DatePicker and are ignored.
package com.jzxiang.pickerview;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {
    public static final int TITLE_ID = View.generateViewId();
    public static final int DATE_PICKER_ID = View.generateViewId();
    public static final int SURE_ID = View.generateViewId();
    public static final int CANCEL_ID = View.generateViewId();

    private OnDateSetListener callBack;
    private String cancelText = "Cancel";
    private String sureText = "OK";
    private String title = "";
    private int themeColor;
    private Long min;
    private Long max;
    private long current;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(getActivity());
        bar.setBackgroundColor(themeColor);
        Button cancel = new Button(getActivity());
        cancel.setId(CANCEL_ID);
        cancel.setText(cancelText);
        bar.addView(cancel);
        TextView titleView = new TextView(getActivity());
        titleView.setId(TITLE_ID);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        Button sure = new Button(getActivity());
        sure.setId(SURE_ID);
        sure.setText(sureText);
        bar.addView(sure);
        root.addView(bar);

        // Spinner mode, like the wheels: a date set outside the bounds is brought back within them.
        final DatePicker picker = new DatePicker(getActivity(), null, 0, android.R.style.Widget_DatePicker);
        picker.setId(DATE_PICKER_ID);
        if (min != null) {
            picker.setMinDate(min);
        }
        if (max != null) {
            picker.setMaxDate(max);
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(current > 0 ? current : System.currentTimeMillis());
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        root.addView(picker);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar day = Calendar.getInstance();
                day.clear();
                day.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                if (callBack != null) {
                    callBack.onDateSet(TimePickerDialog.this, day.getTimeInMillis());
                }
                dismiss();
            }
        });
        return root;
    }

    public static class Builder {
        private final TimePickerDialog dialog = new TimePickerDialog();

        public Builder setCallBack(OnDateSetListener listener) {
            dialog.callBack = listener;
            return this;
        }

        public Builder setCancelStringId(String text) {
            dialog.cancelText = text;
            return this;
        }

        public Builder setSureStringId(String text) {
            dialog.sureText = text;
            return this;
        }

        public Builder setTitleStringId(String text) {
            dialog.title = text;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            return this;
        }

        public Builder setMinMillseconds(long millis) {
            dialog.min = millis;
            return this;
        }

        public Builder setMaxMillseconds(long millis) {
            dialog.max = millis;
            return this;
        }

        public Builder setCurrentMillseconds(long millis) {
            dialog.current = millis;
            return this;
        }

        public Builder setThemeColor(int color) {
            dialog.themeColor = color;
            return this;
        }

        /**
         * The type is dropped here, so the dialog always picks a year, month and day; the library
         * instead shows the wheels that the given type names.
         */
        public Builder setType(Type type) {
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            return this;
        }

        public TimePickerDialog build() {
            return dialog;
        }
    }
}
