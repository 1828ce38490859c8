// Stand-in for the Android-PickerView library's option picker, which no registry serves: a list
// dialog whose pick hands its index to the listener.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.List;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Context context;
    private final OnOptionsSelectListener listener;
    private CharSequence[] items = new CharSequence[0];

    OptionsPickerView(Builder builder) {
        context = builder.context;
        listener = builder.listener;
    }

    public void setPicker(List<String> options) {
        items = options.toArray(new CharSequence[0]);
    }

    /**
     * A tap on an item reports it at once and closes the list, unlike the library's wheel picker,
     * which reports a choice only on its confirm button.
     */
    public void show() {
        new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onOptionsSelect(which, 0, 0, null);
            }
        }).show();
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
