/*
 * Makes a fresh WebView the fragment's whole view, loads the URL from the fragment arguments, and
 * routes page events: titles to the listener, file inputs and location prompts to
 * FileChooserHelper. A chooser that starts another app is kept in chooserCallback, and
 * onActivityResult hands it the result for REQUEST_CODE. Back presses go through the page history
 * first.
 */
package com.dravator.client.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dravator.client.ChooserCallback;
import com.dravator.client.FileChooserHelper;
import com.dravator.client.ui.listener.OnReceiveWebTitleListener;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import kotlin.Unit;

/**
 * Shows the page at its "KEY_URL" argument in an X5 WebView; the page's title, file inputs and
 * location requests are handed on.
 */
public class AbsBaseFragment extends AbsBaseFragmentKt {
    public static final String KEY_URL = "KEY_URL";
    protected WebView webView;
    /**
     * Null until setOnReceiveWebTitleListener is called; titles that arrive before then are
     * dropped.
     */
    private OnReceiveWebTitleListener onReceiveWebTitleListener;
    /**
     * The file chooser waiting for the result of the app it started.
     */
    public ChooserCallback chooserCallback;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (onReceiveWebTitleListener != null) onReceiveWebTitleListener.onReceiveTitle(title);
            }

            @Override
            @SuppressWarnings("unchecked")
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // The raw cast passes the Uri[] callback to handleFileChooser's
                // ValueCallback<Any?>; returning true tells the WebView this callback will be
                // answered.
                FileChooserHelper.INSTANCE.handleFileChooser(AbsBaseFragment.this, (ValueCallback) callback, params);
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // The lambda shows a toast when called and returns Unit.INSTANCE, the value a
                // Kotlin () -> Unit needs from Java code.
                FileChooserHelper.INSTANCE.requestLocationPermission(AbsBaseFragment.this, origin, callback, () -> {
                    Toast.makeText(requireContext(), "未获得定位权限", Toast.LENGTH_SHORT).show();
                    return Unit.INSTANCE;
                });
            }
        });
        // With no arguments or no KEY_URL the view stays blank.
        String url = getArguments() == null ? null : getArguments().getString(KEY_URL);
        if (url != null) webView.loadUrl(url);
        return webView;
    }

    public void setOnReceiveWebTitleListener(OnReceiveWebTitleListener listener) {
        onReceiveWebTitleListener = listener;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Goes back in the page's history; false when there is none.
     */
    public boolean onBackPressed() {
        // webView is null before onCreateView, so an early back press just returns false.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ChooserCallback.REQUEST_CODE && chooserCallback != null) {
            // The field is cleared before the callback runs, so a repeated result for the same
            // request code finds nothing to answer twice.
            ChooserCallback waiting = chooserCallback;
            chooserCallback = null;
            waiting.onActivityResult(resultCode, data);
        }
    }
}
