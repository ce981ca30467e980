// Stand-in for the DCloud uni-app SDK's DCUniMPSDK, the host of the mini programs. Here: initialize keeps the
// context and the init flag; releaseWgtToRunPath unzips a wgt into files/unimp/<appid>/www; getAppVersionInfo
// reads {name, code} from that manifest.json; openUniMP runs a released mini program and plays its splash class.
// The registered callbacks, the last open configuration and the last opened mini program stay readable, so a
// run or a test can play the mini program's side (press the capsule, send events, check what was opened).
package io.dcloud.feature.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView;
import io.dcloud.feature.sdk.Interface.IDCUniMPOnCapsuleCloseButtontCallBack;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.Interface.IUniMPOnCloseCallBack;
import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

public class DCUniMPSDK {
    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();
    private Context context;
    private DCSDKInitConfig config;
    private boolean initialized;
    private IDCUniMPOnCapsuleCloseButtontCallBack capsuleCloseCallBack;
    private IUniMPOnCloseCallBack closeCallBack;
    private IOnUniMPEventCallBack eventCallBack;
    private UniMPOpenConfiguration lastOpenConfiguration;
    private IUniMP lastOpenUniMP;

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, DCSDKInitConfig config, IDCUniMPPreInitCallback callback) {
        this.context = context.getApplicationContext();
        this.config = config;
        initialized = true;
        if (callback != null) {
            callback.onInitFinished(true);
        }
    }

    public boolean isInitialize() {
        return initialized;
    }

    public void setCapsuleCloseButtonClickCallBack(IDCUniMPOnCapsuleCloseButtontCallBack callBack) {
        capsuleCloseCallBack = callBack;
    }

    public IDCUniMPOnCapsuleCloseButtontCallBack getCapsuleCloseButtonClickCallBack() {
        return capsuleCloseCallBack;
    }

    public void setUniMPOnCloseCallBack(IUniMPOnCloseCallBack callBack) {
        closeCallBack = callBack;
    }

    public IUniMPOnCloseCallBack getUniMPOnCloseCallBack() {
        return closeCallBack;
    }

    public void setOnUniMPEventCallBack(IOnUniMPEventCallBack callBack) {
        eventCallBack = callBack;
    }

    public IOnUniMPEventCallBack getOnUniMPEventCallBack() {
        return eventCallBack;
    }

    public UniMPOpenConfiguration getLastOpenConfiguration() {
        return lastOpenConfiguration;
    }

    public IUniMP getLastOpenUniMP() {
        return lastOpenUniMP;
    }

    private File runPath(String appid) {
        return new File(context.getFilesDir(), "unimp/" + appid + "/www");
    }

    private JSONObject readManifest(String appid) {
        if (context == null) {
            return null;
        }
        File manifest = new File(runPath(appid), "manifest.json");
        if (!manifest.isFile()) {
            return null;
        }
        try {
            return new JSONObject(new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    public void releaseWgtToRunPath(String appid, UniMPReleaseConfiguration configuration, IUniMPReleaseCallBack callBack) {
        if (context == null) {
            callBack.onCallBack(-1, "uni-app SDK not initialized");
            return;
        }
        File dir = runPath(appid);
        try (ZipFile zip = new ZipFile(configuration.wgtPath)) {
            ZipEntry manifest = zip.getEntry("manifest.json");
            if (manifest == null) {
                callBack.onCallBack(-1, "no manifest.json in " + configuration.wgtPath);
                return;
            }
            // the manifest must be JSON before the released version is replaced
            try (InputStream in = zip.getInputStream(manifest)) {
                new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            deleteTree(dir);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    in.transferTo(os);
                }
            }
        } catch (Exception e) {
            callBack.onCallBack(-1, e.toString());
            return;
        }
        callBack.onCallBack(1, dir.getPath());
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    public JSONObject getAppVersionInfo(String appid) {
        JSONObject manifest = readManifest(appid);
        if (manifest == null) {
            return null;
        }
        JSONObject version = manifest.optJSONObject("version");
        JSONObject info = new JSONObject();
        try {
            info.put("name", version == null ? "" : version.optString("name"));
            info.put("code", version == null ? "" : version.optString("code"));
        } catch (Exception e) {
            return null;
        }
        return info;
    }

    public IUniMP openUniMP(Context context, String appid, UniMPOpenConfiguration configuration) throws Exception {
        JSONObject manifest = readManifest(appid);
        if (manifest == null) {
            throw new Exception("uni-app " + appid + " is not released");
        }
        IDCUniMPAppSplashView splash = configuration.splashClass == null ? null
                : configuration.splashClass.getDeclaredConstructor().newInstance();
        lastOpenConfiguration = configuration;
        lastOpenUniMP = new RunningUniMP(appid);
        if (splash != null) {
            String appName = manifest.optString("name");
            // The splash view goes into a FrameLayout that is never attached to a window and is
            // closed at once; the SDK shows the splash while the mini program starts and closes it
            // once the mini program is up.
            new Handler(Looper.getMainLooper()).post(() -> {
                FrameLayout parent = new FrameLayout(context);
                parent.addView(splash.getSplashView(context, appid, appName, null));
                splash.onCloseSplash(parent);
            });
        }
        return lastOpenUniMP;
    }
}
