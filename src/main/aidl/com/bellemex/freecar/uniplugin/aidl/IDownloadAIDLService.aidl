package com.bellemex.freecar.uniplugin.aidl;

import com.bellemex.freecar.uniplugin.aidl.DownloadListener;

// 下载服务
interface IDownloadAIDLService {
    void addDownloadListener(DownloadListener listener);

    void removeDownloadListener(DownloadListener listener);
}
