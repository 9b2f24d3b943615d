/*
 * Opens a client screen for a URL carried in the launch intent under "KEY_URL". The base class
 * gets that URL through getUrl() and addClientFragment(), and activity results are passed on to
 * its fragment.
 */
package net.dravator.xycloud.dravator_xycloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravator.client.ui.activity.AbsClientActivity;

public class XYCloudActivity extends AbsClientActivity {

    /**
     * Stays null when the activity is launched without the "KEY_URL" extra.
     */
    private String url;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, XYCloudActivity.class);
        // Must match the key read back in onCreate.
        intent.putExtra("KEY_URL", url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The URL is read before super.onCreate, which may already need getUrl()
        url = getIntent().getStringExtra("KEY_URL");
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void addClientFragment() {
        add(XYCloudFragment.newInstance(url));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The inherited fragment field may be null, and then only super handles the result.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
