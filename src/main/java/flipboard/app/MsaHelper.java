/*
 * Fetches the device's OAID through the MSA SDK. getDeviceIds loads the certificate from assets
 * once, sets a 5000 ms global timeout and calls InitSdk with this object as the listener. For the
 * failure codes it calls onSupport at once with a new IdSupplierImpl; for the delayed and success
 * codes it makes no direct call. onSupport reports the support flag to FlipboardManager and then
 * passes the OAID to the AppIdsUpdater.
 */
package flipboard.app;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import flipboard.service.FlipboardManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Helps the app get the OAID from the MSA SDK.
 */
public class MsaHelper implements IIdentifierListener {

    /**
     * Receives the OAID. If null, onSupport logs and returns before
     * FlipboardManager.setAppIdsReady is called.
     */
    public final AppIdsUpdater callbackListener;

    /**
     * Once true, later getDeviceIds calls skip certificate loading. While false, each call tries
     * again.
     */
    public boolean certLoaded = false;
    /**
     * Passed to InitSdk as its logging flag.
     */
    public boolean loggingEnabled = true;

    public interface AppIdsUpdater {
        void onAppIdsUpdated(String oaid);
    }

    public MsaHelper(AppIdsUpdater listener) {
        // A version mismatch is only logged; construction goes on regardless.
        if (MdidSdkHelper.SDK_VERSION_CODE != 20230202) {
            Log.w("MsaHelper", "SDK version not match.");
        }
        this.callbackListener = listener;
    }


    /**
     * Returns the asset text with each line ending in a newline, or "" on IOException. The streams
     * are closed before returning.
     */
    public static String loadPemFromAssetFile(Context context, String pemAssetFilePath) {
        InputStream in = null;
        BufferedReader reader = null;
        try {
            in = context.getAssets().open(pemAssetFilePath);
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder builder = new StringBuilder();
            String readLine;
            while ((readLine = reader.readLine()) != null) {
                builder.append(readLine).append('\n');
            }
            return builder.toString();
        } catch (IOException exception) {
            String error = "loadPemFromAssetFile failed";
            Log.e("MsaHelper", error);
            return "";
        } finally {
            try {
                // Closing the BufferedReader also closes the wrapped stream, so the stream is
                // closed directly only when the reader was never created.
                if (reader != null) {
                    reader.close();
                } else if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
        }
    }


    /**
     * Each SDK call is wrapped in a catch for Error, so an SDK failure is printed instead of
     * crashing. If InitSdk throws, result stays 0 and only the unknown-code branch logs.
     */
    public void getDeviceIds(Context cxt, boolean isReportProviderPackageNameEnabled, boolean isExternalBuild, boolean isBeta) {
        if (!certLoaded) {
            try {
                //证书初始化
                certLoaded = MdidSdkHelper.InitCert(cxt, loadPemFromAssetFile(cxt, "flipboard.cn.cert.pem"));
            } catch (Error e) {
                e.printStackTrace();
            }
            if (!certLoaded) {
                Log.w("MsaHelper", "getDeviceIds: cert init failed");
            }
        }
        //设置全局超时时间，单位ms
        try {
            MdidSdkHelper.setGlobalTimeout(5000L);
        } catch (Error e) {
            e.printStackTrace();
        }
        int result = 0;
        try {
            result = MdidSdkHelper.InitSdk(cxt, loggingEnabled, isReportProviderPackageNameEnabled, isExternalBuild, isBeta, this);
        } catch (Error e) {
            e.printStackTrace();
        }
        IdSupplierImpl idSupplier = new IdSupplierImpl();
        // For each failure code, a new, empty IdSupplierImpl is passed to onSupport so the
        // listener still gets a result.
        if (result == 1008616) {
            Log.w("MsaHelper", "cert not init or check not pass");
            onSupport(idSupplier);
        } else if (result == 1008612) {
            Log.w("MsaHelper", "device not supported");
            onSupport(idSupplier);
        } else if (result == 1008613) {
            Log.w("MsaHelper", "failed to load config file");
            onSupport(idSupplier);
        } else if (result == 1008611) {
            Log.w("MsaHelper", "manufacturer not supported");
            onSupport(idSupplier);
        } else if (result == 1008615) {
            Log.w("MsaHelper", "sdk call error");
            onSupport(idSupplier);
        } else if (result == 1008614) {
            //返回值是1008614情况表示获取结果会稍有延时，可通过回调同步结果
            Log.i("MsaHelper", "result delay (async)");
        } else if (result == 1008610) {
            Log.i("MsaHelper", "result ok (sync)");
        } else {
            Log.w("MsaHelper", "getDeviceIds: unknown code: " + result);
        }
    }

    /**
     * Requests IDs with provider-package reporting, the external-build flag and the beta flag all
     * set to true.
     */
    public void startIdFetch(Context context) {
        getDeviceIds(context, true, true, true);
    }

    /**
     * Called directly by getDeviceIds on failure codes, or by the SDK through IIdentifierListener.
     * A null supplier or a null listener returns early, before setAppIdsReady.
     */
    @Override
    public void onSupport(IdSupplier idSupplier) {
        if (idSupplier == null) {
            Log.w("MsaHelper", "onSupport: supplier is null");
            return;
        }
        if (callbackListener == null) {
            Log.w("MsaHelper", "onSupport: callbackListener is null");
            return;
        }

        boolean isSupported =  idSupplier.isSupported();
        idSupplier.isLimited();

        FlipboardManager.setAppIdsReady(isSupported);
        String oaid = idSupplier.getOAID();
        Log.d("MsaHelper", "onSupport: oaid: \n" + oaid);

        callbackListener.onAppIdsUpdated(oaid);
    }
}
