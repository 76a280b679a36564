/*
 * Builds the common parameter map for outgoing reports. Each collectParams call gathers a fresh
 * timestamp, SDK identity, system, hardware, locale, network and device fields, then overlays the
 * extras set through setExtraParams. Target SDK, resolution and CPU ABI are read once at class
 * initialization, while the OAID is loaded lazily and cached.
 */
package cn.alletia.nga.inner;

import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 提供外部上报通用参数的公参管理器
 */
public class CommonParamsProvider implements ParamsProvider {

    /**
     * 应用targetSdkVersion
     */
    public static final int targetSdkVersion = ContextHolder.getContext().getApplicationInfo().targetSdkVersion;

    /**
     * 手机分辨率
     */
    public static final String resolution = String.format(Locale.CHINA, "%dx%d", ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());

    /**
     * cpu架构
     */
    public static final String cpuAbi = DeviceUtil.getCpuAbi();

    /**
     * OAID
     */
    public volatile String oaid;

    /**
     * 需要添加的额外参数
     */
    public Map<String, String> extraParams;

    @Override
    public Map<String, String> collectParams() {
        Map<String, String> params = new HashMap<>();
        params.put("time", String.valueOf(System.currentTimeMillis()));

        params.put("csid", SdkIdentity.getCsid());
        params.put("ci", SdkIdentity.getCi());
        // 系统属性
        params.put("androidVersion", String.valueOf(android.os.Build.VERSION.SDK_INT));
        params.put("targetVersion", String.valueOf(targetSdkVersion));
        params.put("package_name", AppInfo.getPackageName());
        params.put("os", "android");

        params.put("version_code", "10000000");
        params.put("version", "3.2.6.1");

        // 硬件信息
        params.put("resolution", resolution);
        params.put("cpu", cpuAbi);
        params.put("rom", android.os.Build.DISPLAY);

        // 本地化
        Locale locale = DeviceUtil.getLocale(ContextHolder.getContext());
        // With no locale, the language and country keys are left out entirely rather than set to
        // empty strings.
        if (locale != null) {
            params.put("language", locale.getLanguage());
            params.put("country", locale.getCountry());
        }

        // 网络信息
        NetworkUtil.NetworkInfo networkInfo = NetworkUtil.getNetworkInfo();
        // Missing network info yields an empty string, so the network key is still present.
        params.put("network", networkInfo == null ? "" : networkInfo.getTypeName());

        // 用户信息
        params.put("operator", DeviceInfo.getOperator());
        params.put("mac", DeviceInfo.getMac());
        params.put("imsi", DeviceInfo.getImsi());
        params.put("oaid", getOaid());
        params.put("process", String.valueOf(android.os.Process.myPid()));
        params.put("mediation_sdk_version", MediationSdk.getInstance().getVersion());

        params.put("model", android.os.Build.MODEL);
        params.put("br", Build.BRAND);

        // The imei key is present only when device info allows it.
        if (DeviceInfo.isImeiAllowed()) {
            params.put("imei", DeviceInfo.getImei());
        }

        params.put("mf", Build.MANUFACTURER);

        // Extras go in last, so a key they share with the built-in set wins: extras {"time" ->
        // "0"} replace the timestamp with "0".
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        return params;
    }

    @Override
    public void setExtraParams(Map<String, String> extraParams) {
        // Keeps the caller's map reference, so later changes to that map show up in the next
        // collectParams call.
        this.extraParams = extraParams;
    }

    /**
     * Double-checked locking: the volatile read skips the lock once a value is cached, and the
     * lock on this instance stops concurrent first callers from loading it twice.
     */
    public final String getOaid() {
        // lazy init
        if (oaid == null) {
            synchronized (this) {
                if (oaid == null) {
                    oaid = ConfigStore.getString("cn.uc.gamesdk.oaid", "");
                }
            }
        }
        return oaid;
    }

}
