/*
 * Downloads a URL into a download folder under a directory the caller gives, using one shared
 * OkHttp client, and reports progress, success or failure to a listener. The request is enqueued
 * asynchronously, so every listener call arrives on OkHttp's callback thread rather than the
 * caller's. The file is saved under the caller's name unchanged, while the name passed on success
 * has the .wgt suffix cut off.
 */
package com.bellemex.freecar.uniplugin.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    private String tag = "下载页面";
    /**
     * Created on the first get() call and reused after that, so every download shares one client.
     */
    private static DownloadUtil instance;
    private final OkHttpClient client;
    private Context context;
    private final String fileSuffix = ".wgt";

    private DownloadUtil() {
        client = new OkHttpClient();
    }

    /**
     * Returns the absolute path of the download subfolder of dir, after mkdirs creates any missing
     * folders along it.
     */
    private String createDownloadDir(String dir) throws IOException {
        File downFile = new File(dir + "/download/");
        if (!(downFile.mkdirs())) {
            downFile.createNewFile();
        }
        String downPath = downFile.getAbsolutePath();
        Log.w(tag, "下载目录：" + downPath);
        return downPath;
    }

    public static DownloadUtil get() {
        if (instance == null) {
            instance = new DownloadUtil();
        }
        return instance;
    }

    public void download(Context context, final String url, final String dir,
                         String name, final OnDownloadListener listener) {
        this.context = context;
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] buf = new byte[2048];
                int len;
                InputStream is = null;
                FileOutputStream fos = null;

                try {
                    is = response.body().byteStream();
                    // An error status (404, 500) carries the server's error page, not the file.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String savePath = createDownloadDir(dir);
                    Log.w(tag, "存储下载目录：" + savePath);
                    // contentLength is -1 when the server sends no length, and the progress check
                    // below relies on that.
                    long total = response.body().contentLength();
                    File file = new File(savePath, getNameFromUrl(name));
                    // Canonical paths resolve .. segments, so a name such as ../x.wgt that would
                    // land outside the download folder fails the prefix test and is reported as a
                    // failure. The trailing separator stops a sibling folder such as download2
                    // from matching.
                    String basePath = new File(savePath).getCanonicalPath() + File.separator;
                    if (!file.getCanonicalPath().startsWith(basePath)) {
                        throw new IOException("Invalid file name: " + name);
                    }
                    Log.w(tag, "最终路径：" + file);
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Float percentage of the bytes read so far: 1024 of 4096 bytes gives 25,
                        // and the last read reaches 100.
                        int progress = (int) (sum * 1.0f / total * 100);
                        // This fires once per read of up to 2048 bytes, so the same percentage can
                        // repeat.
                        // Without a content length (chunked) the total is -1 and no percentage is known.
                        if (total > 0) {
                            listener.onDownloading(progress);
                        }
                    }
                    fos.flush();
                    // Cuts from the first .wgt onward: app.wgt gives app, and a.wgt.bak gives a.
                    String fileName = name;
                    if (name.contains(fileSuffix)) {
                        fileName = fileName.substring(0, fileName.indexOf(fileSuffix));
                    }
                    listener.onDownloadSuccess(file, fileName);
                } catch (Exception e) {
                    listener.onDownloadFailed();
                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {

                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {

                    }
                }
            }
        });
    }

    /**
     * Returns its argument unchanged, so the caller's name becomes the file name as it is.
     */
    @NonNull
    public String getNameFromUrl(String url) {
        return url;
    }

    /**
     * Callbacks for one download: onDownloading for each read when the length is known, then
     * onDownloadSuccess with the file and the suffix-free name, or onDownloadFailed on any error.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess(File file, String name);

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
