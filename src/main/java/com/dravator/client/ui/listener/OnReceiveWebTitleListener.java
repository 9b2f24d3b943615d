package com.dravator.client.ui.listener;

/**
 * Told the title of the page a client fragment shows.
 */
public interface OnReceiveWebTitleListener {
    void onReceiveTitle(String title);
}
