package com.bellemex.freecar.uniplugin.aidl;

// 下载进度回调
interface DownloadListener {
    void onProgress(int progress);

    void onSuccess();

    void onFailure(int errCode, String errMsg);
}
