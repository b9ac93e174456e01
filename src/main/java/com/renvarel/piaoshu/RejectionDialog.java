/*
 * Builds a styled dialog that shows a title, a spinner of reason strings and two buttons, and lets
 * the caller read the selected reason. The caller fills the Builder with setTitle, setReason and
 * the button setters, then calls create. Create inflates the layout and copies those values into
 * the views. A shared click listener runs the matching callback and then dismisses the dialog.
 */
package com.renvarel.piaoshu;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * 表示拒绝原因的dialog
 */
public class RejectionDialog extends Dialog {

    private Context mContext;
    private Dialog mDialog;

    /**
     * Constructors are private, so instances come only from Builder.create.
     */
    private RejectionDialog(Context context) {
        super(context);
    }

    private RejectionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private Context context;
        private String title;
        private String positiveButtonText , negativeButtonText;
        private String[] list;
        private OnPosBtnClick posBtnClick;
        private OnNegBtnClick negBtnClick;
        private RejectionDialog dialog;

        private Button btn_positive, btn_nagetive;
        private Spinner spinner;
        private View contentView;
        private TextView textView;

        public Builder(Context context) {
            this.context = context;
        }

        public void setTitle(String text){
            this.title = text;
        }
        /**
         * The array becomes the spinner's items in create, so it must be set before create runs.
         */
        public void setReason(String[] arry){
            this.list = arry;
        }

        public interface OnPosBtnClick {
            void postClick();
        }

        public interface OnNegBtnClick {
            void negClick();
        }

        /**
         * Each call builds a new dialog and new views and overwrites the dialog, spinner and
         * button fields, so getSpinnerText and the click listener refer to the latest dialog.
         * Title and button text set after this call do not reach the views.
         */
        public RejectionDialog create() {
            dialog = new RejectionDialog(context, R.style.RejectionDialog);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 实例化一个ContentView
            contentView = inflater.inflate(R.layout.dialog_rejection, null);

            spinner = (Spinner) contentView.findViewById(R.id.spinner);
            // Each reason is shown with the platform's one-line list item layout.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, list);
            spinner.setAdapter(adapter);

            btn_positive = (Button) contentView.findViewById(R.id.dialog_positive);
            btn_nagetive = (Button) contentView.findViewById(R.id.dialog_negative);
            textView = (TextView)contentView.findViewById(R.id.textView);

            // Both buttons share one listener, which tells them apart by view id.
            btn_positive.setOnClickListener(listener);
            btn_nagetive.setOnClickListener(listener);


            btn_positive.setText(positiveButtonText);
            btn_nagetive.setText(negativeButtonText);
            textView.setText(title);

            dialog.setContentView(contentView);
            return dialog;
        }

        /**
         * Stores the text and callback that create later applies to the button. A null listener
         * still leaves the button working, and a click then only dismisses.
         */
        public void setPositiveButton(String text, OnPosBtnClick listener) {
            if (text == null) {
                btn_positive.setVisibility(View.GONE);
            } else {
                this.posBtnClick = listener;
                this.positiveButtonText = text;
            }
        }

        public void setNegativeButton(String text, OnNegBtnClick listener) {
            if (text == null) {
                btn_nagetive.setVisibility(View.GONE);
            } else {
                this.negBtnClick = listener;
                this.negativeButtonText = text;
            }

        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_positive:
                        // The callback runs before dismiss, so it can still read the selection
                        // through getSpinnerText.
                        if (Builder.this.posBtnClick != null) {
                            Builder.this.posBtnClick.postClick();
                        }
                        Builder.this.dialog.dismiss();
                        break;
                    case R.id.dialog_negative:
                        if (Builder.this.negBtnClick != null) {
                            Builder.this.negBtnClick.negClick();
                        }
                        Builder.this.dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * Returns the currently selected reason string. The spinner exists only after create has
         * run.
         */
        public String getSpinnerText(){
            return (String) spinner.getSelectedItem();
        }
    }
}
