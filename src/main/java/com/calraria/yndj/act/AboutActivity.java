/*
 * Shows an HTML page from the server inside a pull-to-refresh WebView. onCreate configures the
 * WebView and starts the first load. Each load enqueues a system info request for the type from
 * getSystemInfoType, and systemInfoCallback either renders the returned HTML or shows an error
 * toast. Both getSystemInfoType and setupNavTitle are protected hooks, so a subclass can show
 * another page through the same flow.
 */
package com.calraria.yndj.act;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.calraria.yndj.R;
import com.calraria.yndj.api.API;
import com.calraria.yndj.json.Json;
import com.calraria.yndj.json.SystemInfoResult;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback;
import com.calraria.yndj.utils.Utils;
import com.calraria.yndj.widget.NavItems;
import com.calraria.yndj.widget.NavigationBar;

import java.io.IOException;

public class AboutActivity extends BaseNavActivity implements PullToRefreshBase.OnRefreshListener2<WebView> {

    private PullToRefreshWebView refreshView;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        NavigationBar nav = getNavigationBar();
        nav.addFromLeft(NavItems.back);
        // A hook rather than a fixed title, so a subclass that overrides setupNavTitle gets its
        // own title.
        setupNavTitle();

        refreshView = (PullToRefreshWebView) findViewById(R.id.pull_refresh_webview);
        webview = refreshView.getRefreshableView();

        WebSettings webSettings = webview.getSettings();
        // Matches the charset passed to loadData in showData, so non-ASCII text is decoded the
        // same way.
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        // Scripts in the loaded HTML do not run and cannot open windows.
        webSettings.setJavaScriptEnabled(false);
        webview.setWebViewClient(mWebViewClient);

        refreshView.setOnRefreshListener(this);

        // Only the first load shows a blocking progress dialog. Pull refreshes pass false because
        // the pull header already shows progress.
        loadContent(true);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<WebView> refreshView) {
        loadContent(false);
    }

    /**
     * Pulling up reloads the same content as pulling down; there is no paging.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<WebView> refreshView) {
        loadContent(false);
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The default WebViewClient returns false here, so a tapped link opens inside this
            // WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private RequestCallback<SystemInfoResult> systemInfoCallback = new RequestCallback<SystemInfoResult>() {

        @Override
        public SystemInfoResult onResponseInBackground(String content, Object tag) throws Exception {
            // Turns the raw response text into a SystemInfoResult.
            return Json.parse(content, SystemInfoResult.class);
        }

        @Override
        public void onResult(SystemInfoResult result, Object tag) {
            // A null result (nothing parsed) is handled like a failed response and goes to
            // toastResponseBad.
            if (result != null && result.isResultSuccess()) {
                showData(result.datas);
                getDialogHelper().dismissProgressDialog();
            } else {
                getDialogHelper().dismissProgressDialog();
                Utils.toastResponseBad(AboutActivity.this, result);
            }

            // Called on both branches, so the pull-to-refresh header stops spinning whatever the
            // outcome.
            refreshView.onRefreshComplete();
        }

        @Override
        public void onFailure(IOException e, Object tag) {
            getDialogHelper().dismissProgressDialog();

            // Network failures also end the refresh state; otherwise the header would stay in its
            // loading state.
            refreshView.onRefreshComplete();
            Utils.toastReqeustBad(AboutActivity.this);
        }

    };

    private void showData(String data) {
        // The content type includes the charset, so Chinese text in the returned HTML renders
        // correctly.
        webview.loadData(data, "text/html; charset=UTF-8", "UTF-8");
    }

    @Override
    public void onItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
        finish();
    }

    private void loadContent(boolean progress) {
        if (progress) {
            getDialogHelper().showProgressDialog("加载中...");
        }
        HttpEngine.getInstance().enqueue(
                API.getSystemInfo(getSystemInfoType()),
                systemInfoCallback);
    }

    protected String getSystemInfoType() {
        // Sent as the system info type. A subclass overrides this to reuse the page for other
        // server content.
        return "about_us";
    }

    protected void setupNavTitle() {
        getNavigationBar().setTitle(R.string.act_title_about_us);
    }

}
