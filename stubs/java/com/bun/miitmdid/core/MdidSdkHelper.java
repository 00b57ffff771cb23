// Stand-in for the MSA device-id (OAID) SDK (com.bun.miitmdid, not on Maven Central; its native
// library cannot run here). The certificate is taken when it is not empty; InitSdk answers that
// the device is not supported (1008612), as on a device without a vendor id service.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static final int SDK_VERSION_CODE = 20230202;
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    private static long globalTimeout;

    public static boolean InitCert(Context context, String cert) {
        return cert != null && !cert.isEmpty();
    }

    public static void setGlobalTimeout(long timeout) {
        globalTimeout = timeout;
    }

    public static int InitSdk(Context context, boolean isLogEnabled, boolean isReportProviderPackageName,
                              boolean isExternalBuild, boolean isBeta, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
