package com.dravator.zxing;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Tells the user why a permission is about to be asked, while the system asks it.
 */
public class PermissionApplyInformDialog extends AlertDialog {

    public PermissionApplyInformDialog(Context context, String title, String message) {
        super(context);
        setTitle(title);
        setMessage(message);
    }
}
