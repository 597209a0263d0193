/*
 * Shows and hides one reusable ProgressDialog for an Activity while respecting whether its window
 * can show dialogs. A show request made while not showable is remembered and replayed when
 * setShowable(true) is called, and a dismiss before that cancels the pending show. A normal
 * dismiss keeps the dialog up for at least 600 ms from the moment it appeared, by posting a
 * delayed dismiss on the dialog's decor view.
 */
package com.calraria.yndj.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

public class DialogHelper {

    static class CustormProgressDialog extends ProgressDialog {

        @SuppressWarnings("deprecation")
        public CustormProgressDialog(Context context, int theme) {
            super(context, theme);
        }

        public CustormProgressDialog(Context context) {
            super(context);
        }

        @Override
        public void setView(View view) {
            super.setView(view);
            configProgressBarStyle(view);
        }

        @Override
        public void setView(View view, int viewSpacingLeft, int viewSpacingTop,
                int viewSpacingRight, int viewSpacingBottom) {
            super.setView(view, viewSpacingLeft, viewSpacingTop,
                    viewSpacingRight, viewSpacingBottom);
            configProgressBarStyle(view);
        }

        /**
         * Called after each setView with the new view; its body is empty, so setView behaves as in
         * ProgressDialog.
         */
        private void configProgressBarStyle(View rootView) {
        }
    }

    private ProgressDialog mProgressDialog;
    private Activity mActivity;
    /**
     * Set by setShowable and cleared by onFinish; showing is deferred while it is false.
     */
    private boolean isAttachedToWindow = false;
    private boolean needShowProgressDialogOnAttached = false;
    private boolean isInDismissTask = false;

    public DialogHelper(Activity act) {
        mActivity = act;
    }

    public void setShowable(boolean showable) {
        isAttachedToWindow = showable;
        if (showable && needShowProgressDialogOnAttached) {
            needShowProgressDialogOnAttached = false;
            innerShowProgressDialog();
        }
    }

    /**
     * Marks the helper as not showable and closes the dialog at once, bypassing the minimum show
     * time.
     */
    public void onFinish() {
        isAttachedToWindow = false;
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    public void showProgressDialog(boolean cancelable) {
        showProgressDialog("正在处理中...", cancelable);
    }

    public void showProgressDialog() {
        showProgressDialog(false);
    }

    public void showProgressDialog(int msgResId) {
        showProgressDialog(msgResId, false);
    }

    public void showProgressDialog(int msgResId, boolean cancelable) {
        showProgressDialog(mActivity.getString(msgResId), cancelable);
    }

    public void showProgressDialog(String msg) {
        showProgressDialog(msg, false);
    }

    public void showProgressDialog(String msg, boolean cancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new CustormProgressDialog(mActivity);
            mProgressDialog.setCancelable(false);
        }
        // The cancelable flag is applied on every call, so each show uses the value passed this
        // time.
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.setMessage(msg);
        innerShowProgressDialog();
    }

    private void innerShowProgressDialog() {
        if (mProgressDialog != null) {
            if (isAttachedToWindow) {
                // Recorded at each actual show; dismissProgressDialog measures the minimum visible
                // time from here.
                startShowTime = System.currentTimeMillis();
                mProgressDialog.show();
            } else {
                needShowProgressDialogOnAttached = true;
            }
        }
    }

    private long startShowTime;
    private static final long MIN_SHOW_TIME = 600;
    private Runnable dismissDialogRunnable = new Runnable() {

        @Override
        public void run() {
            // The delayed run checks isShowing because the dialog may have been closed meanwhile.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    };

    public void dismissProgressDialog() {
        dismissProgressDialog(false);

    }

    public void dismissProgressDialog(boolean immediately) {
        // keep the dialog visible for a minimum time if needed
        if (needShowProgressDialogOnAttached) {
            needShowProgressDialogOnAttached = false;
        } else if (mProgressDialog != null && mProgressDialog.isShowing()) {
            if (immediately) {
                mProgressDialog.dismiss();
            } else if (!isInDismissTask) {
                // Example: dismissed 200 ms after showing, the dismiss is posted 400 ms later;
                // after 700 ms it closes now.
                long showDeltaTime = System.currentTimeMillis() - startShowTime;
                if (showDeltaTime < MIN_SHOW_TIME) { // shown shorter than the minimum time
                    try {
                        View view = mProgressDialog.getWindow().getDecorView();
                        // Removing first keeps at most one pending dismiss when this is called
                        // repeatedly.
                        view.removeCallbacks(dismissDialogRunnable);
                        view.postDelayed(dismissDialogRunnable, MIN_SHOW_TIME
                                - showDeltaTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the window or decor view cannot be reached, fall back to closing at
                        // once.
                        mProgressDialog.dismiss();
                    }
                } else {
                    mProgressDialog.dismiss();
                }
            }
        }
    }

}
