/*
 * Wraps a full-width Dialog whose layout supplies a content box and an OK button. Callers swap in
 * their own content view and may attach a listener that decides whether pressing OK closes the
 * dialog. The OK click goes through onClickListener, which asks the listener first and dismisses
 * only when the listener is absent or returns false.
 */
package com.calraria.yndj.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.calraria.yndj.R;

public class CustomDialog {

    private Context mContext;
    private Dialog mDialog;
    private View okButton;
    private ViewGroup contentBox;
    private DialogListener dialogListener;
    private boolean showOkButton;
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.custorm_dialog_btn_ok:
                // A listener returning true keeps the dialog open, for example while input is
                // checked; a null listener or a false result dismisses it.
                if (dialogListener == null
                        || !dialogListener.onDialogCommit(CustomDialog.this)) {
                    dismiss();
                }
                break;
            }
        }
    };

    public CustomDialog(Context context) {
        mContext = context;
        mDialog = new Dialog(context, R.style.custom_dialog);
        mDialog.setContentView(R.layout.dialog_custorm);
        android.view.WindowManager.LayoutParams lp = mDialog.getWindow()
                .getAttributes();
        // Stretch the window to the screen width; the attributes must be written back with
        // setAttributes to take effect.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.getWindow().setAttributes(lp);
        contentBox = (ViewGroup) mDialog
                .findViewById(R.id.custorm_dialog_content);
        okButton = mDialog.findViewById(R.id.custorm_dialog_btn_ok);
        okButton.setOnClickListener(onClickListener);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /**
     * The flag is recorded, and GONE is used so a hidden button takes no layout space.
     */
    public void showOkButton(boolean show) {
        showOkButton = show;
        if (show) {
            okButton.setVisibility(View.VISIBLE);
        } else {
            okButton.setVisibility(View.GONE);
        }
    }

    public void setContentView(int layoutId) {
        setContentView(LayoutInflater.from(mContext).inflate(layoutId, null));
    }

    public View findViewById(int id) {
        return mDialog.findViewById(id);
    }

    public void setContentView(View contentView) {
        // Content is replaced, not stacked: any earlier view in the box is removed first.
        contentBox.removeAllViews();
        contentBox.addView(contentView);
    }

    public void setDialogListener(DialogListener l) {
        dialogListener = l;
    }

    public interface DialogListener {

        /**
         * 
         * @param dialog
         * @return true 为表示拦截消息
         */
        public boolean onDialogCommit(CustomDialog dialog);

        /**
         * 
         * @param dialog
         * @return true 为表示拦截消息
         */
        public boolean onDialogCancle(CustomDialog dialog);

    }

}
