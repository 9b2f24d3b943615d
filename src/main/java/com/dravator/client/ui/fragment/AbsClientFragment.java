package com.dravator.client.ui.fragment;

import androidx.core.content.ContextCompat;

import com.dravator.client.R;
import com.dravator.client.ui.activity.AbsBaseActivityKt;

/**
 * A client page fragment.
 */
public class AbsClientFragment extends AbsBaseFragment {

    /**
     * The O2O pages' theme colour as "#RRGGBB"; readable before the fragment is attached.
     */
    public String getThemeColor() {
        int color = ContextCompat.getColor(AbsBaseActivityKt.getAppContext(), R.color.client_o2o_theme);
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
