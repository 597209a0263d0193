/*
 * Drives paged list loading behind a pull-to-refresh view: pulling down refreshes, pulling up
 * loads more, and a retry from the DataStateBox also refreshes. Each start method asks the holder
 * to build a request from curMaxId and the page size, then queues it with HttpEngine tagged by its
 * RequestType. The shared callback rc hands the response to the holder to parse into a scratch
 * list and return the next curMaxId, merges the rows into the adapter's list, and sets the state
 * box to hidden, empty or error. The isLoading flag, set by startLoadMore and cleared in
 * afterResult, makes both start methods return false while it is set.
 */
package com.calraria.yndj.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback2;
import com.calraria.yndj.net.RequestEntity;
import com.calraria.yndj.utils.Utils;
import com.calraria.yndj.widget.DataStateBox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DataLoadControler<T> implements DataStateBox.DataStateBoxListener {

    public enum RequestType {
        request_refresh, request_loadmore
    }

    public interface ControlerHolder<T> {
        /**
         * 构造请求
         * 
         * @param curMaxId
         * @param perReqEntryNumber
         * @param reqType
         * @return
         */
        abstract RequestEntity makeLoadReqeust(Object curMaxId,
                int perReqEntryNumber, RequestType reqType);

        /**
         * 数据请求结果的回调
         * 
         * @param targetList
         *            要填充数据的List,可能会有脏的数据要clear,或者直接在此处replace
         * @param response
         *            回记
         * @param reqType
         *            请求类型
         * @return 这里会把解析出来的数据 addAll到 targetList中去，返回值为maxId
         * @throws BadStateCodeException
         *             错误
         */
        abstract Object handlerParseData(List<T> targetList, String response,
                RequestType reqType) throws BadStateCodeException;

    }

    /**
     * Thrown by the holder's parser to signal a bad response; the callback catches it and treats
     * the result as failed, with UNKONW as the default code.
     */
    public static class BadStateCodeException extends RuntimeException {

        private static final long serialVersionUID = 3306127002240330803L;
        public enum StateCode {
            HTTP_SERVER_ERROR, HTTP_INVALIDE_REQEUST, UNKONW
        };

        private StateCode stateCode;

        public BadStateCodeException() {
            this(StateCode.UNKONW);
        }

        public BadStateCodeException(StateCode stateCode) {
            this.stateCode = stateCode;
        }

        public StateCode getStateCode() {
            return stateCode;
        }

    }

    /**
     * Paging cursor returned by the last parse and passed into the next request; it is null before
     * the first response.
     */
    private Object curMaxId;
    private Context mContext;
    private DataStateBox mStateView;
    private PullToRefreshBase<ViewGroup> mRefreshView;
    private BaseAdapter mAdapter;
    private List<T> mAdapterData;
    private ControlerHolder<T> mControlerHolder;
    private int mPerReqLenght;
    private boolean isLoading;

    private PullToRefreshBase.OnRefreshListener2<ViewGroup> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ViewGroup>() {

        @Override
        public void onPullDownToRefresh(final PullToRefreshBase<ViewGroup> refreshView) {
            startRefresh();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ViewGroup> refreshView) {
            startLoadMore();
        }
    };

    public DataLoadControler(PullToRefreshBase<? extends View> refreshView,
            DataStateBox stateView, BaseAdapter adapter,
            List<T> adapterData, ControlerHolder<T> holder) {
        // Default page size is 20 entries per request.
        this(refreshView, stateView, adapter, adapterData, holder, 20);
    }

    public DataLoadControler(PullToRefreshBase<? extends View> refreshView,
            DataStateBox stateView, BaseAdapter adapter, List<T> adapterData,
            ControlerHolder<T> holder, int perReqeustLenght) {
        // Unchecked cast so the ViewGroup-typed listener fits; the controller only sets the
        // listener and calls onRefreshComplete on this view.
        mRefreshView = (PullToRefreshBase<ViewGroup>) refreshView;
        mRefreshView.setOnRefreshListener(mOnRefreshListener);
        mStateView = stateView;
        mAdapter = adapter;
        mAdapterData = adapterData;
        mControlerHolder = holder;
        // The Context comes from the state box, so stateView must not be null.
        mContext = mStateView.getContext();
        mPerReqLenght = perReqeustLenght;
        mStateView.setDataSateBoxListener(this);
    }

    public DataStateBox getDataStateBox() {
        return mStateView;
    }

    public boolean startLoadData() {
        return startRefresh();
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean startLoadMore() {
        if (isLoading)
            return false;
        isLoading = true;
        RequestEntity re = mControlerHolder.makeLoadReqeust(curMaxId,
                mPerReqLenght, RequestType.request_loadmore);
        HttpEngine.getInstance().enqueue(re, RequestType.request_loadmore, rc);
        return true;
    }

    public boolean startRefresh() {
        return startRefresh(true);
    }

    public boolean startRefresh(boolean keepOldOnLoadFinish) {
        if (isLoading)
            return false;
        // With keepOldOnLoadFinish false the list is emptied before the request, so the loading
        // state below can appear; with true the old rows stay until a successful parse replaces
        // them.
        if (!keepOldOnLoadFinish) {
            mAdapterData.clear();
        }

        // The full-screen loading state is shown only when the list has no rows; otherwise
        // existing rows stay visible.
        if (mAdapter.getCount() == 0)
            mStateView.setState(DataStateBox.State.INIT_LOADING);
        RequestEntity re = mControlerHolder.makeLoadReqeust(curMaxId,
                mPerReqLenght, RequestType.request_refresh);
        HttpEngine.getInstance().enqueue(re, RequestType.request_refresh, rc);

        return true;
    }

    private final RequestCallback2<String> rc = new RequestCallback2<String>() {

        // Scratch list reused for each response and cleared first, so a parse never sees rows from
        // the previous one.
        final List<T> dList = new ArrayList<T>();

        @Override
        public void onResult(String result, Object reqId) {
            // reqId is the RequestType passed to enqueue, which tells refresh from load-more.
            RequestType reqType = (RequestType) reqId;
            boolean haveSateCodeError = false;
            dList.clear();
            try {
                curMaxId = mControlerHolder.handlerParseData(dList, result,
                        reqType);

            } catch (BadStateCodeException e) {
                e.printStackTrace();
                haveSateCodeError = true;
            } catch (Exception e) {
                haveSateCodeError = true;
            }

            switch (reqType) {
            case request_refresh:
                // A refresh drops old rows only after a parse without error, so a failed refresh
                // keeps the current list; load-more always appends.
                if (!haveSateCodeError) {
                    mAdapterData.clear();
                }
                break;
            case request_loadmore:

                break;
            }
            // Rows the parser added before throwing are still in dList and are appended too.
            if (dList != null && dList.size() > 0) {
                mAdapterData.addAll(dList);
            }

            mAdapter.notifyDataSetChanged();
            // Example: a refresh that parses 0 rows into an emptied list gives count 0 and the
            // EMPTY_DATA state; 5 rows give HIDE.
            if (mAdapter.getCount() > 0) {
                mStateView.setState(DataStateBox.State.HIDE);
            } else {
                mStateView.setState(DataStateBox.State.EMPTY_DATA);
            }
        }

        @Override
        public String onResponseInBackground(String resp, Object reqId)
                throws Exception {
            return resp;
        }

        @Override
        public void onFailure(IOException e, Object reqId) {
            // On a network failure the state box shows a retry prompt; tapping it calls
            // onReqeustReloadData and so startRefresh.
            Utils.toastReqeustBad(mContext);
            mStateView.setState(DataStateBox.State.LOAD_ERROR);
            mStateView.setMsgLoadError("请求失败,点击重试");
        }

        @Override
        public void beforeResult(String result, Object reqId) {

        }

        @Override
        public void afterResult(String result, Object reqId) {
            // Clearing isLoading lets the next start call proceed; both request types stop the
            // pull header with onRefreshComplete.
            isLoading = false;
            RequestType reqType = (RequestType) reqId;
            switch (reqType) {
            case request_refresh:
                mRefreshView.onRefreshComplete();
                break;
            case request_loadmore:
                mRefreshView.onRefreshComplete();
                break;
            }

        }
    };

    @Override
    public void onReqeustReloadData(DataStateBox.State curState, DataStateBox v) {
        startRefresh();
    }

}
