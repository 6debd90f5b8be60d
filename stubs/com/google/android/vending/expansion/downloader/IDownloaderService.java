/*
 * Replacement for the expansion-file downloader library: what a client asks of the downloader
 * service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    /** Hands the client's messenger to the service, which then reports to it. */
    void onClientUpdated(Messenger clientMessenger);
}
