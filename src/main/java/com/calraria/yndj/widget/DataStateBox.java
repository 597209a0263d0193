/*
 * A FrameLayout that lays a state block (progress bar plus message text) over one content child
 * and switches between loading, empty, error and hidden views. Callers drive it through setState,
 * and the change is drawn by updateStateRunnable. That runnable runs at once, or after a posted
 * delay when INIT_LOADING is being left too soon, so the loading view stays up for at least
 * MIN_SHOW_TIME. curState, lastChangeStateTime and isDelayChangeState are shared between setState
 * and that runnable. Taps on the block reach the registered DataStateBoxListener only in the empty
 * and error states.
 */
package com.calraria.yndj.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.utils.Utils;

/**
 * 视数据状态而更新UI的ViewGroup，数据加载，加载错误，加载成功
 *  
 */
public class DataStateBox extends FrameLayout {

    //最小显示时间,正在加载状态,提示信息至少展示0.6s时间
    private static final long MIN_SHOW_TIME = 600l;

    /**
     * Implemented by the host to restart loading; it is called from the block's click listener
     * with the current state and this box.
     */
    public interface DataStateBoxListener {

        /**
         * 数据重新加载的请求
         * @param curState 当前所处于的状态
         * @param stateBox 主动发起请求的view
         */
        void onReqeustReloadData(State curState, DataStateBox stateBox);

    }

    //控件所处于的状态
    public static enum State {
        INIT_LOADING, // 初始加载,正在加载
        EMPTY_DATA, // 没有数据
        LOAD_ERROR, // 加载失败
        HIDE; // 已加载成功,隐藏UI状态
    }

    //用户显示数据的内容的控件
    private View contentView;
    //控件的状态视图
    private View stateBlockView;
    //正在加载的视图，或者要显示加载信息(仅在InitLoading状态下有效)
    private ProgressBar stateLoadingView;
    //文字提示区域
    private TextView stateTextView;

    //各个状态下的文字提示
    private String msgInitLoading = "加载中...";
    private String msgEmptyDataResult = "没有数据,点击刷新";
    private String msgLoadError = "请求失败,点击重试";

    /**
     * Milliseconds from System.currentTimeMillis(), reset by every accepted setState and used to
     * measure how long INIT_LOADING has been shown.
     */
    private long lastChangeStateTime; //最后一次状态改变的时间
    private State curState = State.HIDE; //当前的控件状态
    /**
     * True while a delayed render is posted; setState then only records the new state, and the
     * pending runnable draws whatever curState holds when it runs.
     */
    private boolean isDelayChangeState = false; //是否延迟更改控件状态

    /**
     * 内部子控件状态更新的runnable，目的是
     * 通过handler控制视图延迟更新
     */
    private final Runnable updateStateRunnable = new Runnable() {
        @Override
        public void run() {
            updateStateUI();
            // Cleared after drawing so the next setState renders directly again.
            isDelayChangeState = false;
        }
    };

    /**
     * 监听UI的点击事件
     */
    private OnClickListener innerOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // INIT_LOADING and HIDE have no case, so taps while loading or hidden do nothing.
            switch (curState) {
                case EMPTY_DATA:
                case LOAD_ERROR:
                    //如果用户点击了状态提示view,
                    //那么回调请求重新加载事件
                    if (mDataSateBoxListener != null) {
                        mDataSateBoxListener.onReqeustReloadData(curState,
                                DataStateBox.this);
                    }
                    break;
            }
        }
    };

    private DataStateBoxListener mDataSateBoxListener;

    public DataStateBox(Context context) {
        super(context);
        initWidgets();
    }

    public DataStateBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidgets();
    }

    /**
     * 初始化控件
     */
    private void initWidgets() {
        // Attaches the layout's views to this box; each passes through the addView override below,
        // which is how the state block is told apart from content.
        LayoutInflater.from(getContext()).inflate(R.layout.data_state, this,
                true);
        stateBlockView = findViewById(R.id.data_state_ui_block);
        stateBlockView.setOnClickListener(innerOnClickListener);
        stateLoadingView = (ProgressBar) findViewById(R.id.data_state_progress);
        stateTextView = (TextView) findViewById(R.id.data_state_text);
        setState(State.HIDE); //一开始隐藏UI
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // FrameLayout draws later children on top, so content goes to index 0 beneath the state
        // block; when the box is empty, getChildCount() - 1 is -1, which ViewGroup treats as
        // appending.
        if (child.getId() == R.id.data_state_ui_block) {
            index = getChildCount() - 1;
        } else {
            index = 0;
            // Each non-block child replaces this reference, so only the last one added is switched
            // by the states.
            contentView = child;
        }
        super.addView(child, index, params);
    }

    /**
     * 返回数据内容的view
     */
    public View getContentView() {
        // The most recently added non-block child, or null when only the state block is here.
        return contentView;
    }

    /** 初始加载过程中的显示信息*/
    public void setMsgInitLoading(String msgInitLoading) {
        this.msgInitLoading = msgInitLoading;
    }

    /** 空数据结果的显示信息*/
    public void setMsgEmptyDataResult(String msgEmptyDataResult) {
        this.msgEmptyDataResult = msgEmptyDataResult;
    }

    /** 加载失败的显示信息*/
    public void setMsgLoadError(String msgLoadError) {
        this.msgLoadError = msgLoadError;
    }

    /** 状态改变*/
    public void setState(State state) {
        // Null and repeated states are ignored, so re-sending the current state neither redraws it
        // nor restarts its timing.
        if (state == null || state == curState) {
            return;
        }

        // Saved before it is overwritten: when prevState is INIT_LOADING, this is the moment
        // loading was entered.
        final long lastState_lastModifyTime = lastChangeStateTime;
        final State prevState = curState;
        curState = state;
        lastChangeStateTime = System.currentTimeMillis();

        if (!isDelayChangeState) {
            if (State.INIT_LOADING == prevState) {
                //判断上次进入INIT_LOADING 状态是否超过最小显示时间
                long delt = System.currentTimeMillis()
                        - lastState_lastModifyTime;
                // Example: loading entered at t=0 and HIDE requested at t=250 ms gives delt 250,
                // so the view switches after 350 ms; at t=700 ms delt exceeds 600 and it switches
                // now.
                if (delt < MIN_SHOW_TIME) {
                    //延迟一个MIN_SHOW_TIME - delt才更改视图的状态
                    removeCallbacks(updateStateRunnable);
                    isDelayChangeState = true;
                    postDelayed(updateStateRunnable, MIN_SHOW_TIME - delt);
                    return;
                }
            }
            // Run directly, so the redraw happens at once on the caller's thread.
            updateStateRunnable.run();
        }
    }

    /**
     * 更新控件，依据当前的控件状态，更新控件
     */
    private void updateStateUI() {
		if (curState == null) {
			curState = State.HIDE;
		}
		switch (curState) {
		case INIT_LOADING:
			// Loading, empty and error states make the content INVISIBLE rather than GONE, so it
			// keeps its layout space under the block; only INIT_LOADING shows the progress bar.
			Utils.checkVisibility(contentView, DataStateBox.INVISIBLE);
			Utils.checkVisibility(stateBlockView,  DataStateBox.VISIBLE);
			Utils.checkVisibility(stateLoadingView,   DataStateBox.VISIBLE);
			stateTextView.setText(msgInitLoading);
			break;
		case EMPTY_DATA:
			Utils.checkVisibility(contentView,  DataStateBox.INVISIBLE);
			Utils.checkVisibility(stateBlockView,  DataStateBox.VISIBLE);
			Utils.checkVisibility(stateLoadingView, GONE);
			stateTextView.setText(msgEmptyDataResult);
			break;
		case LOAD_ERROR:
			Utils.checkVisibility(contentView,  DataStateBox.INVISIBLE);
			Utils.checkVisibility(stateBlockView,  DataStateBox.VISIBLE);
			Utils.checkVisibility(stateLoadingView, GONE);
			stateTextView.setText(msgLoadError);
			break;
		case HIDE:
			// HIDE leaves the message text as it was and takes the block out of layout.
			Utils.checkVisibility(stateBlockView, GONE);
			Utils.checkVisibility(contentView,   DataStateBox.VISIBLE);
			break;
		}
    }

    public void setDataSateBoxListener(DataStateBoxListener l) {
        mDataSateBoxListener = l;
    }
}
