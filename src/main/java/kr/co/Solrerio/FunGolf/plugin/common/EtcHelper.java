/*
 * Process-wide helpers. init() stores the application Context and caches whether the app is
 * debuggable and whether the APK is signed, and the getters read those cached values. Other
 * methods look up the Bluetooth adapter and camera features for a given Context. init() must run
 * before getAppContext(), which otherwise fails its assertion. The two flag getters report false
 * until init() has run.
 */
package kr.co.Solrerio.FunGolf.plugin.common;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import kr.pe.syyeop.android.util.core.SyAndroidUtil;

public class EtcHelper {

    @SuppressLint("StaticFieldLeak")
    private static volatile Context s_appContext = null;
    /**
     * The fields are volatile, so values written by init() on one thread are visible to readers on
     * other threads.
     */
    private static volatile Boolean s_debuggable = null;
    private static volatile Boolean s_signedApk = null;

    public static void init(Context appcontext) {
        s_appContext = appcontext;
        // FLAG_DEBUGGABLE is a single bit in flags, so masking it and comparing with zero tests
        // only that bit.
        s_debuggable = (appcontext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        s_signedApk = SyAndroidUtil.checkSignedApk(s_appContext);
    }

    public static Context getAppContext() {
        Assert.assertNotNull("must call EtcHelper.init()", s_appContext);
        return s_appContext;
    }

    public static boolean debuggable() {
        return (s_debuggable == null) ? false : s_debuggable;
    }

    public static boolean signedApk() {
        return (s_signedApk == null) ? false : s_signedApk;
    }

    /**
     * On API 18 and later the adapter comes from BluetoothManager; older levels use the static
     * default adapter. The result is null when the service or the adapter is unavailable.
     */
    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothAdapter bluetoothAdapter = null;
        if (SyAndroidUtil.isApiLevel18OrLater()) {
            final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null)
                bluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        return bluetoothAdapter;
    }

    /**
     * Returns true if either the back-facing or the front-facing camera feature is reported. The
     * loop stops at the first match and returns false when neither is present.
     */
    public static boolean isSupportCamera(final Context context) {
        final PackageManager pm = context.getPackageManager();
        final List<String> camFeatureList = new ArrayList<>();
        camFeatureList.add(PackageManager.FEATURE_CAMERA);
        camFeatureList.add(PackageManager.FEATURE_CAMERA_FRONT);
        boolean ret = false;
        for (String currFeature : camFeatureList) {
            if (pm.hasSystemFeature(currFeature)) {
                ret = true;
                break;
            }
        }
        return ret;
    }
}
