/*
 * Builds and shows the app's dialogs: a count picker, a text input dialog, a report dialog built
 * on it, a bare progress dialog and a location error alert. The count picker is kept in a static
 * field and reused for calls from the same context. Its minus, plus, cancel and text-change
 * handlers are wired once, while the starting value and confirm handler are reset on every call.
 * The input dialogs are built fresh each time and report through OnInputListener, which is called
 * before the dialog is dismissed.
 */
package com.ixdelin.mobile.module.common.util2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.widget.CommonDialog;

public class DialogHelper {

    /**
     * Shared across calls and reused only while the caller's context prints the same as the
     * dialog's, so the handlers wired at creation stay tied to this dialog's EditText.
     */
    public static Dialog inputCountDialog;

    public static void showInputCountDialog(final Context context, final int defaultCount,
                                            final OnCountConfirmListener listener) {
        final EditText et;
        final String defaultCountString = String.valueOf(defaultCount);
        // Comparing toString() values keeps reuse to one context; a different context gets a new
        // dialog with a fresh layout and handlers.
        if (inputCountDialog != null && inputCountDialog.getContext().toString()
                .equals(context.toString())) {
            et = (EditText) inputCountDialog.findViewById(R.id.buy_no);
        } else {
            inputCountDialog = new CommonDialog(context);
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.mcommon_dialog_input_count, null, false);
            inputCountDialog.setContentView(view);
            et = (EditText) inputCountDialog.findViewById(R.id.buy_no);
            inputCountDialog.findViewById(R.id.btn_minus).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Empty or non-numeric text throws here and leaves the field as it
                                // is; otherwise 1 becomes 0 and 0 stays 0.
                                int count = Integer.valueOf(et.getText().toString());
                                count--;
                                if (count < 0) {
                                    count = 0;
                                }
                                et.setText(String.valueOf(count));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
            inputCountDialog.findViewById(R.id.btn_add).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                int count = Integer.valueOf(et.getText().toString());
                                count++;
                                if (count > 9999) {
                                    count = 9999;
                                }
                                et.setText(String.valueOf(count));
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Unparsable text, such as an empty field, goes straight to the
                                // 9999 cap when plus is pressed.
                                et.setText(String.valueOf(9999));
                            }
                        }
                    }
            );
            inputCountDialog.findViewById(R.id.btn_cancel).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            inputCountDialog.dismiss();
                        }
                    }
            );
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // This runs after each edit. Text that differs from its parsed integer (leading
                    // zeros, say) is rewritten to that integer, clamped to 9999; a number typed
                    // without leading zeros is left as it is, even above 9999.
                    try {
                        int value = Integer.valueOf(s.toString());
                        String str = String.valueOf(value);
                        if (!s.toString().equals(str)) {
                            s.replace(0, s.length(), String.valueOf(value > 9999 ? 9999 : value));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Runs on reuse as well, so each show starts at the given count with the cursor at the
        // end; for example 12 puts the cursor at offset 2.
        et.setText(defaultCountString);
        et.setSelection(defaultCountString.length());
        // The confirm button is rebound on every call so it reports to the current listener
        inputCountDialog.findViewById(R.id.btn_confirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            try {
                                int count = Integer.valueOf(et.getText().toString());
                                listener.onConfirm(count);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If the field cannot be parsed, for instance when it is empty,
                                // the listener receives 9999.
                                listener.onConfirm(9999);
                            }
                        }
                        // The dialog closes whether or not a listener was given.
                        inputCountDialog.dismiss();
                    }
                }
        );
        inputCountDialog.show();
    }

    public interface OnCountConfirmListener {
        void onConfirm(int count);
    }

    public interface OnInputListener {
        void onInput(String content);
        void onCancel();
    }

    /**
     * Passes a null subtitle, so the subtitle view keeps the visibility the layout gives it.
     */
    public static void showSimpleInputDialog(final Context context, String title, String hint,
                                             String defaultValue, OnInputListener listener) {

        showInputDialog(context, title, null, hint, defaultValue, listener);

    }

    public static void showInputDialog(final Context context, String title, String subTitle, String hint,
                                       String defaultValue, final OnInputListener listener) {
        // A new dialog is built on every call, unlike the shared count dialog.
        final Dialog dialog = new CommonDialog(context, R.style.CustomizeDialog);
        dialog.setContentView(R.layout.mcommon_dialog_input_info);

        final EditText ed = (EditText) dialog.findViewById(R.id.dialog_input);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView tvSubTitle = (TextView) dialog.findViewById(R.id.dialog_subtitle);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.dialog_cancel);
        TextView tvConfirm = (TextView) dialog.findViewById(R.id.dialog_ok);

        // A null title leaves the layout's own text, while an empty string clears it.
        if (title != null) {
            tvTitle.setText(title);
        }

        // The subtitle is made visible only when it is non-empty; otherwise its visibility is left
        // untouched.
        if (!TextUtils.isEmpty(subTitle)) {
            tvSubTitle.setText(subTitle);
            tvSubTitle.setVisibility(View.VISIBLE);
        }

        if (hint != null) {
            ed.setHint(hint);
        }

        if (defaultValue != null) {
            ed.setText(defaultValue);
            ed.setSelection(defaultValue.length());
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dialog.dismiss();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The text is passed exactly as typed, with no trimming, and may be empty.
                    listener.onInput(ed.getText().toString());
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public static void showReportDialog(final Context context) {

        // Confirming shows a success toast one second later, whatever was typed; cancel only
        // closes the dialog.
        showInputDialog(context, context.getString(R.string.dialog_report_title), context.getString(R.string.activity_circle_report_subtitle),
                context.getString(R.string.dialog_report_hint), null, new OnInputListener() {
                    @Override
                    public void onInput(String content) {
                        // The Handler is created inside the click callback, which runs on the main
                        // thread, so the delayed toast is posted there.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.showToast(context, context.getString(R.string.dialog_report_success));
                            }
                        }, 1000);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

    }

    /**
     * Only builds the dialog; the caller is responsible for showing and dismissing it.
     */
    public static Dialog createProgressDialog(final Context context) {
        final Dialog dialog = new CommonDialog(context, R.style.CustomizeDialog);
        dialog.setContentView(R.layout.mcommon_dialog_progress);
        return dialog;
    }


    public static void showLocateErrorDialog(final Activity activity, String what){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity,R.style.AppCompatAlertDialogStyle);
        // The detail text is appended directly after the resource string, with no separator.
        builder.setMessage(activity.getString(R.string.locate_error_info)+what);

        builder.setPositiveButton(R.string.dialog_cart_delete_confirm_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
