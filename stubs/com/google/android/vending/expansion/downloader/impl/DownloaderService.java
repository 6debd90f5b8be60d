/*
 * Replacement for the expansion-file downloader library's service. Once started, it sets a retry
 * alarm to the app's receiver and asks the licence server before any download. That server is a
 * stand-in that always refuses, so every download ends in STATE_FAILED_UNLICENSED, which the
 * service reports to the bound client.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
    private static final long RETRY_DELAY_MS = 60 * 1000;

    private int mState = IDownloaderClient.STATE_IDLE;
    private Messenger mClientMessenger;

    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
                mClientMessenger = msg.replyTo;
                reportState();
            }
        }
    });

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Should this attempt die on the way, the alarm starts the service again.
        Intent retry = new Intent().setClassName(this, getAlarmReceiverClassName());
        retry.putExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT,
                intent.<PendingIntent>getParcelableExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT));
        PendingIntent retryAlarm = PendingIntent.getBroadcast(this, 0, retry, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RETRY_DELAY_MS, retryAlarm);

        setState(IDownloaderClient.STATE_CONNECTING);
        if (!licenceServerAllows(getPackageName(), getPublicKey(), getSALT())) {
            alarms.cancel(retryAlarm);
            setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /** Licence server stand-in: it always refuses. */
    private static boolean licenceServerAllows(String packageName, String publicKey, byte[] salt) {
        return false;
    }

    private void setState(int state) {
        mState = state;
        reportState();
    }

    private void reportState() {
        if (mClientMessenger != null) {
            try {
                mClientMessenger.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
            } catch (RemoteException e) {
                mClientMessenger = null;
            }
        }
    }
}
