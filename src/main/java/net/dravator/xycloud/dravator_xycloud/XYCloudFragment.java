/*
 * Creates the page fragment with its url under KEY_URL, where AbsBaseFragment.onCreateView reads
 * and loads it.
 */
package net.dravator.xycloud.dravator_xycloud;

import android.os.Bundle;

import com.dravator.client.ui.fragment.AbsClientFragment;

/**
 * The page screen's fragment.
 */
public class XYCloudFragment extends AbsClientFragment {

    public static XYCloudFragment newInstance(String url) {
        XYCloudFragment fragment = new XYCloudFragment();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_URL, url);
        // A null url is stored too, and then no page is loaded.
        fragment.setArguments(arguments);
        return fragment;
    }
}
