/*
 * Runs an APK download for each start command and reports on it to bound clients over AIDL. A
 * client binds, registers a DownloadListener through the binder, then calls startService with the
 * url and name. onStartCommand hands these to DownloadUtil, whose callbacks fan out through
 * broadcast to every registered listener. On success the installer is launched first, then the
 * listeners are told and the service stops. A failed download or a rejected URL reports a negative
 * code and stops the service. Nothing is replayed, so a listener registered after an event never
 * hears of it.
 */
package com.bellemex.freecar.uniplugin.basemodel.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.bellemex.freecar.uniplugin.aidl.DownloadListener;
import com.bellemex.freecar.uniplugin.aidl.IDownloadAIDLService;
import com.bellemex.freecar.uniplugin.util.DownloadUtil;

import java.io.File;

/**
 * Downloads the new APK: started with the URL, bound for the listeners. Progress, success and
 * failure go to every registered DownloadListener on the download thread; on success the APK is
 * handed to the package installer first.
 */
public class DownloadService extends Service {
    /**
     * RemoteCallbackList matches listeners by their binder, so unregistering with another proxy of
     * the same client still removes it. It also drops the listeners of dead processes.
     */
    private final RemoteCallbackList<DownloadListener> listeners = new RemoteCallbackList<>();

    private final IDownloadAIDLService.Stub binder = new IDownloadAIDLService.Stub() {
        @Override
        public void addDownloadListener(DownloadListener listener) {
            listeners.register(listener);
        }

        @Override
        public void removeDownloadListener(DownloadListener listener) {
            listeners.unregister(listener);
        }
    };

    public static void startService(Context context, String url, String name) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra("url");
        String name = intent.getStringExtra("name");
        // The callers pass "" as the name.
        if (TextUtils.isEmpty(name)) {
            name = "freecar.apk";
        }
        try {
            // The file goes into the external cache directory, so the FileProvider authority used
            // in installApk must expose that path, or getUriForFile throws.
            DownloadUtil.get().download(this, url, getExternalCacheDir().getPath(), name, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(File file, String fileName) {
                    installApk(file);
                    // The installer is started before the listeners hear of success.
                    broadcast(DownloadListener::onSuccess);
                    stopSelf();
                }

                @Override
                public void onDownloading(int progress) {
                    broadcast(listener -> listener.onProgress(progress));
                }

                @Override
                public void onDownloadFailed() {
                    // -1 marks a failed download and -2 an invalid address, so listeners can tell
                    // the two apart.
                    broadcast(listener -> listener.onFailure(-1, "下载失败，请检查网络后重试"));
                    stopSelf();
                }
            });
        } catch (IllegalArgumentException e) {
            // OkHttp refuses an empty or malformed URL before any request is made.
            broadcast(listener -> listener.onFailure(-2, "下载地址无效：" + url));
            stopSelf();
        }
        // START_NOT_STICKY: a killed service is not restarted, so onStartCommand never gets a null
        // intent.
        return START_NOT_STICKY;
    }

    private void installApk(File file) {
        Uri uri = FileProvider.getUriForFile(this, "com.bellemex.freecar.fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK is needed because a
        // Service has no task of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private interface ListenerCall {
        void call(DownloadListener listener) throws RemoteException;
    }

    /**
     * A listener may remove itself while it is called; RemoteCallbackList allows that.
     */
    private synchronized void broadcast(ListenerCall call) {
        // beginBroadcast snapshots the registered listeners and returns their count. Every
        // beginBroadcast must be followed by finishBroadcast, hence the finally, and only one
        // broadcast may be open at a time, hence synchronized.
        int n = listeners.beginBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                try {
                    call.call(listeners.getBroadcastItem(i));
                } catch (RemoteException e) {
                    // A failing listener, such as a dead client, is skipped, and the remaining
                    // listeners are still called.
                    e.printStackTrace();
                }
            }
        } finally {
            listeners.finishBroadcast();
        }
    }
}
