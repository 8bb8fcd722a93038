/*
 * Splash screen that decides whether an ad is shown before moving on. When the stored agreement
 * flag is false, a use-protocol dialog is shown whose second callback enables debug mode, sets up
 * the ad SDKs and calls init; otherwise init runs at once. init passes the channel metadata,
 * package name and version code to a Switch, whose answer either starts the inherited countdown or
 * jumps on. The empty onCountingDown override means the countdown starts only from that answer.
 */
package com.zalvivel.unrar.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zalvivel.Switch;
import com.zalvivel.sn.unzip.activity.MainUiActivity;
import com.quamevo.libs.Libs;
import com.quamevo.libs.sdk.AbstractSplashActivity;
import com.quamevo.libs.sdk.SdkMobrainAdPar;
import com.yzytmac.permissionlib.PermissionHelper;

public class SflatActivity extends AbstractSplashActivity implements Switch.Callback {

    /**
     * Latest switch result, static so other classes can read it; false until callbackResult runs.
     */
    public static boolean switchAD = false;

    public SflatActivity() {
        super("887522151", MainUiActivity.class, true, false, false, 5000L, 1000L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(net.sky.doc.unzip.R.layout.activity_sflat);

        if (!isPermission(this)) {
            // Only the second callback does work; the other callbacks just return null.
            PermissionHelper.showUseProtocol(this,
                    false,
                    false,
                    () -> null,
                    () -> {
                        // SDK setup runs before init, so it comes before the switch request.
                        Libs.Companion.obtain(this).setDebug(true);
                        SdkMobrainAdPar sdkAdPar = new SdkMobrainAdPar("5011640", "GroMore");
                        Libs.Companion.obtain(getApplicationContext()).initSdks(sdkAdPar);

                        init();
                        return null;
                    },
                    (strings, aBoolean) -> null
            );
        } else {
            init();
        }
    }

    /**
     * Returns the permission_agree boolean from the private permission_lib preferences, or false
     * when the key is missing.
     */
    public static boolean isPermission(Context context) {
        SharedPreferences sp = context.getSharedPreferences("permission_lib", Context.MODE_PRIVATE);
        return sp.getBoolean("permission_agree", false);
    }

    private void init() {
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String baidu_channel = appInfo.metaData.getString("Baidu_CHANNEL");
        // If the package lookup fails these stay null and 0 and are passed to Switch unchanged.
        String pn = null;
        int vc = 0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            pn = packageInfo.packageName;
            vc = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Switch s = new Switch(pn, vc, baidu_channel);
        s.setCallback(this);
        s.getSwitchAD();
    }

    @Override
    public void callbackResult(boolean sw) {
        switchAD = sw;
        if (switchAD) {
            // Calls the superclass version directly because this class overrides onCountingDown
            // with an empty body.
            super.onCountingDown();
        } else {
            performJumping();
        }
    }

    // Counting down is started from callbackResult once the ad switch is known.
    @Override
    protected void onCountingDown() {

    }

}
