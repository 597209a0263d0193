/*
 * Collects a feedback category and free text and submits them for the logged-in user. onCreate
 * builds three fixed categories and preselects the first. The select button opens a list dialog
 * whose commit replaces the current category, and the submit nav item validates both inputs and
 * enqueues the request. The shared mFeedbackType field is what postFeedback reads, so whichever of
 * onCreate or the dialog set it last decides the category sent. On a successful reply the activity
 * returns RESULT_OK and closes.
 */
package com.calraria.yndj.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.api.API;
import com.calraria.yndj.common.CustomDialog;
import com.calraria.yndj.common.CustormListDialog;
import com.calraria.yndj.json.BaseJsonRequestCallback;
import com.calraria.yndj.json.BaseResult;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestEntity;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.utils.Utils;
import com.calraria.yndj.widget.NavItems;
import com.calraria.yndj.widget.NavigationBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseNavActivity implements View.OnClickListener, CustomDialog.DialogListener{
    /**
     * Filled once in onCreate; the same list, in insertion order, backs the selection dialog.
     */
    private final List<FeedbackType> feedback_type_data = new ArrayList<FeedbackType>();
    /**
     * Created lazily on first use and then reused, so its data and listener are set only once.
     */
    private CustormListDialog<FeedbackType> mDialog;

    private FeedbackType mFeedbackType;
    private EditText edFeedback;
    private TextView txFeedbackType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        NavigationBar nb = getNavigationBar();
        nb.setTitle("意见反馈");
        nb.addFromLeft(NavItems.back);
        nb.addFromRight(NavItems.subimt);
        initWidgets();
        initFeedbackType();
        // Must follow initFeedbackType, because before it the list is empty and get(0) would
        // throw; the screen therefore starts with the first category (value 1) selected.
        updateFeedbackType(feedback_type_data.get(0));
    }

    @Override
    public void onItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
        if (item.getId() == NavItems.back.getId()) {
            finish();
        } else  if (NavItems.subimt.getId() == item.getId()) {
            postFeedback();
        }
    }

    private void initWidgets() {
        edFeedback = (EditText) findViewById(R.id.ed_self_desc);
        findViewById(R.id.btn_select_feedback_type).setOnClickListener(this);
        txFeedbackType = (TextView) findViewById(R.id.tv_feedback_type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_select_feedback_type:
            showSelectServiceTypeDialog();
            break;
        default:
            break;
        }
    }

    /**
     * Non-static inner class because the constructor resolves its label through the enclosing
     * activity's getString; typeValue is the code sent to the server.
     */
    class FeedbackType{
        String name;
        int typeValue;
        FeedbackType(int nameResId, int value) {
            this.name = getString(nameResId);
            this.typeValue = value;
        }
        @Override
        public String toString() {
            return name;
        }
    }

    private void initFeedbackType() {
        feedback_type_data.add(new FeedbackType(R.string.feedback_type_function, 1));
        feedback_type_data.add(new FeedbackType(R.string.feedback_type_ui, 2));
        feedback_type_data.add(new FeedbackType(R.string.feedback_type_other, 3));
    }

    /**
     * Stores the choice that postFeedback will send. A null choice still shows a fixed default
     * label on screen but leaves mFeedbackType null, so a later submit is refused with a toast.
     */
    private void updateFeedbackType(FeedbackType t) {
        this.mFeedbackType = t;
        if (mFeedbackType == null) {
            txFeedbackType.setText("功能意见");
        } else {
            txFeedbackType.setText(t.toString());
        }
    }

    private void showSelectServiceTypeDialog() {
        if (mDialog == null) {
            mDialog = new CustormListDialog<FeedbackActivity.FeedbackType>(this);
            mDialog.setData(feedback_type_data);
            mDialog.setDialogListener(this);
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Override
    public boolean onDialogCommit(CustomDialog dialog) {
        // Takes the selection from the shared dialog; any null it returns is handled by
        // updateFeedbackType.
        updateFeedbackType(mDialog.getSelected());
        return false;
    }

    @Override
    public boolean onDialogCancle(CustomDialog dialog) {
        return false;
    }

    private void postFeedback() {
        if (mFeedbackType == null) {
            Utils.toast(this, "请选择反馈类型");
        } else {
            String content = edFeedback.getText().toString();
            // Only an empty string is rejected; the text is not trimmed, so whitespace-only
            // content is sent.
            if (TextUtils.isEmpty(content)) {
                Utils.toast(this, "请填写反馈内容");
            } else {
                // Example: choosing the second category (value 2) and typing some text sends the
                // stored user ID, 2 and that text.
                RequestEntity re = API.feedback(AppProfile.getInstance(this).getUserID(),mFeedbackType.typeValue, content);
                HttpEngine.getInstance().enqueue(re, feedbackCallback);
            }
        }
    }

    /**
     * Closes the screen only on a successful result. A null or unsuccessful result, or a network
     * IOException, just shows an error toast and leaves the typed text in place for another try.
     */
    private BaseJsonRequestCallback feedbackCallback = new BaseJsonRequestCallback() {
        @Override
        public void onResult(BaseResult result, Object reqId) {
        	if (result != null && result.isResultSuccess()) {
        		setResult(RESULT_OK);
        		Utils.toast(FeedbackActivity.this, "提交成功，感谢您的反馈");
        		finish();
        	} else {
        		Utils.toastResponseBad(FeedbackActivity.this, result);
        	}
        }

        @Override
        public void onFailure(IOException e, Object reqId) {
            Utils.toastReqeustBad(FeedbackActivity.this);
        }
    };
}
