/*
 * Base screen that hosts one web fragment and shapes its title, status and navigation bars from
 * the page URL. Subclasses supply the URL through getUrl and implement addClientFragment; add()
 * stores a fragment, commits it and routes its page titles to this activity. Each onStart re-reads
 * the URL query into parameterMap, following one redirectUrl, and then applies the title bar,
 * navigation bar and status bar in that order. Explicit query values such as hideTopView,
 * showStatusBar and showOutlinkMenu take precedence over choices made from page flags in the URL.
 */
package com.dravator.client.ui.activity;

import android.graphics.Color;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dravator.client.ActivityHelper;
import com.dravator.client.ClientUtils;
import com.dravator.client.R;
import com.dravator.client.StatusBarUtil;
import com.dravator.client.ui.fragment.AbsBaseFragment;
import com.dravator.client.ui.fragment.AbsClientFragment;
import com.dravator.client.ui.listener.OnReceiveWebTitleListener;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

public abstract class AbsClientActivity extends AbsBaseActivityKt implements OnReceiveWebTitleListener {
    /**
     * Query parameters of the current page; null until setParameterMap first runs in add or
     * onStart, so every reader checks for null.
     */
    private HashMap<String, String> parameterMap;
    /**
     * Set only by add; gets first refusal on back presses and is the target of the share call.
     */
    public AbsBaseFragment fragment;
    public ImageView ivBack;
    public TextView tvTitle;
    public ImageView ivShare;
    public FrameLayout flTitleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before addClientFragment so the R.id.frame_layout container exists
        // when a fragment is added.
        setContentView(getContentLayout());
        addClientFragment();
        ActivityHelper.addActivity(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Parameters are read first because setTitleBar and setStatusBar both consult
        // parameterMap.
        setParameterMap();
        setTitleBar();
        // The navigation bar default comes first, so the icons setStatusBar picks for a page stand.
        setNavigationBar();
        setStatusBar();
    }

    public int getContentLayout() {
        return R.layout.client_activity_abs_client;
    }

    public abstract void addClientFragment();

    /**
     * Chooses bar styling in priority order: an explicit showStatusBar value, then the O2O page
     * themed from the fragment, then recruitment or estate pages behind a translucent bar, then
     * live pages with light icons, and finally dark icons on white. Any showStatusBar value other
     * than "1" means hide. The later branches call getUrl().contains, so getUrl must not return
     * null there.
     */
    public void setStatusBar() {
        if (parameterMap != null && parameterMap.containsKey("showStatusBar")) {
            boolean show = TextUtils.equals(parameterMap.get("showStatusBar"), "1");
            if (show) {
                StatusBarUtil.setStatusBarDarkText(this, true);
                StatusBarUtil.setNavigationBarDarkIcons(this, true);
                StatusBarUtil.setStatusBarVisible(this, true);
                StatusBarUtil.setStatusBarColor(this, Color.WHITE);
            } else {
                if (flTitleBar != null) {
                    // Hiding the status bar hides the title bar too, even after setTitleBar showed
                    // it.
                    flTitleBar.setVisibility(View.GONE);
                }
                StatusBarUtil.setTranslucentStatusBar(getWindow());
                if (getUrl().contains(ClientUtils.CLIENT_FLAG_LIVE)) {
                    StatusBarUtil.setStatusBarDarkText(this, false);
                    StatusBarUtil.setNavigationBarDarkIcons(this, false);
                    StatusBarUtil.setStatusBarVisible(this, false);
                } else {
                    StatusBarUtil.setStatusBarDarkText(this, true);
                    StatusBarUtil.setNavigationBarDarkIcons(this, true);
                    StatusBarUtil.setStatusBarVisible(this, true);
                }
            }
        } else if (fragment instanceof AbsClientFragment && ClientUtils.isClientO2OUrl(getUrl())) {
            StatusBarUtil.setStatusBarDarkText(this, false);
            StatusBarUtil.setNavigationBarDarkIcons(this, false);
            StatusBarUtil.setStatusBarVisible(this, false);
            // The theme colour must be a string Color.parseColor accepts, such as "#RRGGBB";
            // otherwise it throws IllegalArgumentException.
            StatusBarUtil.setStatusBarColor(this, Color.parseColor(((AbsClientFragment) fragment).getThemeColor()));
        } else if (ClientUtils.isClientRecruitmentUrl(getUrl()) || ClientUtils.isClientEstateUrl(getUrl())) {
            //全面屏模式
            StatusBarUtil.setTranslucentStatusBar(getWindow());
            StatusBarUtil.setStatusBarDarkText(this, true);
            StatusBarUtil.setNavigationBarDarkIcons(this, true);
            StatusBarUtil.setStatusBarVisible(this, true);
        } else {
            if (getUrl().contains(ClientUtils.CLIENT_FLAG_LIVE)) {
                StatusBarUtil.setStatusBarDarkText(this, false);
                StatusBarUtil.setNavigationBarDarkIcons(this, false);
                StatusBarUtil.setStatusBarVisible(this, false);
                //全面屏模式
                StatusBarUtil.setTranslucentStatusBar(getWindow());
            } else {
                StatusBarUtil.setStatusBarDarkText(this, true);
                StatusBarUtil.setNavigationBarDarkIcons(this, true);
                StatusBarUtil.setStatusBarVisible(this, true);
                StatusBarUtil.setStatusBarColor(this, Color.WHITE);
            }
        }
    }

    /**
     * ORs the light-navigation-bar flag into the current flags so the other system UI flags are
     * kept; the flag exists only from API 26, hence the version check.
     */
    public void setNavigationBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Window window = getWindow();
            int ui = window.getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(ui | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    /**
     * Shows the title bar only when hideTopView is present and not "1", or when it is absent and
     * the page is not one of the flagged full-screen kinds. Both early returns leave the bar as
     * the layout set it and skip finding the back, title and share views.
     */
    public void setTitleBar() {
        flTitleBar = findViewById(R.id.fl_title_bar);
        if (flTitleBar != null) {
            if (parameterMap != null && parameterMap.containsKey("hideTopView")) {
                boolean hide = TextUtils.equals(parameterMap.get("hideTopView"), "1");
                if (hide) {
                    return;
                }
                flTitleBar.setVisibility(View.VISIBLE);
            } else {
                String url = getUrl();
                if (TextUtils.isEmpty(url) || ClientUtils.isClientO2OUrl(url) || ClientUtils.isClientCommunityUrl(url) || ClientUtils.isClientVenuesUrl(url)
                        || ClientUtils.isClientRecruitmentUrl(url) || ClientUtils.isClientEstateUrl(url) || url.contains(ClientUtils.CLIENT_FLAG_LIVE)) {
                    return;
                }
                flTitleBar.setVisibility(View.VISIBLE);
            }
        }
        ivBack = findViewById(R.id.left_btn);
        tvTitle = findViewById(R.id.tv_title);
        ivShare = findViewById(R.id.right_btn);
        // The fragment handles back first; the activity finishes only when the fragment does not
        // consume it.
        if (ivBack != null) ivBack.setOnClickListener(v -> {
            if (fragment != null) {
                if (!fragment.onBackPressed()) {
                    finish();
                }
            } else {
                finish();
            }
        });
        if (ivShare != null) {
            ivShare.setOnClickListener(v -> shareByJS());
            // Share button visibility changes only when showOutlinkMenu is given; otherwise the
            // layout's default stays.
            if (parameterMap != null && parameterMap.containsKey("showOutlinkMenu")) {
                boolean show = TextUtils.equals(parameterMap.get("showOutlinkMenu"), "1");
                if (show) {
                    ivShare.setVisibility(View.VISIBLE);
                } else {
                    ivShare.setVisibility(View.GONE);
                }
            }
        }
    }

    public abstract String getUrl();

    /**
     * Refreshes parameterMap first so the status bar chosen below reads this page's query. A null
     * fragment or a finishing activity is ignored. commitAllowingStateLoss keeps the commit from
     * throwing after state is saved, but the transaction may then be lost on restore.
     */
    public void add(AbsBaseFragment fragment) {
        setParameterMap();
        if (fragment != null && !isFinishing()) {
            this.fragment = fragment;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.frame_layout, fragment, AbsBaseFragment.class.getName());
            ft.commitAllowingStateLoss();
            fragment.setOnReceiveWebTitleListener(this);
            // Window changes must run on the main thread, so calls from other threads are posted
            // with runOnUiThread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                setStatusBar();
            } else {
                runOnUiThread(this::setStatusBar);
            }
        }
    }

    @Override
    public void onReceiveTitle(String title) {
        // tvTitle stays null when setTitleBar returned early, and titles are then dropped.
        if (tvTitle != null) tvTitle.setText(title);
    }

    @Override
    public void onBackPressed() {
        // A true result from the fragment means it consumed the back, and the activity stays open.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns every query key with its unescaped value; unregistered keys are allowed so none are
     * dropped. A null URL parses as empty and gives an empty map.
     */
    public HashMap<String, String> getUrlParameters(String url) {
        HashMap<String, String> urlParameterMap = new HashMap<>();
        UrlQuerySanitizer urlQuerySanitizer = new UrlQuerySanitizer();
        urlQuerySanitizer.setAllowUnregisteredParamaters(true);
        urlQuerySanitizer.setUnregisteredParameterValueSanitizer(UrlQuerySanitizer.getAllButNulLegal());
        urlQuerySanitizer.parseUrl(url == null ? "" : url);
        Set<String> parameterSet = urlQuerySanitizer.getParameterSet();
        if (!parameterSet.isEmpty()) {
            TreeSet<String> treeSet = new TreeSet<>(parameterSet);
            for (String key : treeSet) {
                String parameter = urlQuerySanitizer.getValue(key);
                urlParameterMap.put(key, parameter);
            }
        }
        return urlParameterMap;
    }

    /**
     * Follows redirectUrl one level and then keeps only the inner URL's parameters. Example:
     * "...?redirectUrl=https%3A%2F%2Fb.example%2Fp%3FhideTopView%3D1" yields {hideTopView=1}, and
     * the outer keys are discarded.
     */
    public void setParameterMap() {
        parameterMap = getUrlParameters(getUrl());
        if (parameterMap.containsKey("redirectUrl")) {
            parameterMap = getUrlParameters(parameterMap.get("redirectUrl"));
        }
    }

    /**
     * Runs the page's getShareParams() only when the fragment is a web client fragment; the
     * callback gets the script result as a JSON-encoded string and shows it in a toast.
     */
    private void shareByJS() {
        if (fragment instanceof AbsClientFragment) {
            fragment.getWebView().evaluateJavascript("javascript:getShareParams()", s -> runOnUiThread(() -> {
                Toast.makeText(this, "你点击了分享" + s, Toast.LENGTH_SHORT).show();

            }));
        }
    }
}
