/*
 * Replacement for the expansion-file downloader library: what a download client hears from the
 * downloader service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
    int STATE_IDLE = 1;
    int STATE_CONNECTING = 2;
    int STATE_COMPLETED = 3;
    int STATE_FAILED_UNLICENSED = 4;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
