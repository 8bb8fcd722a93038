/*
 * Application entry point that registers two empty permission lists with PermissionHelper. When
 * SflatActivity.isPermission reports the permissions as granted, it turns on library debug mode
 * and initialises the ad SDKs with a fixed parameter set.
 */
package com.zalvivel;

import android.app.Application;

import com.zalvivel.unrar.adapter.SflatActivity;
import com.quamevo.libs.Libs;
import com.quamevo.libs.sdk.SdkMobrainAdPar;
import com.yzytmac.permissionlib.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

public class unzip extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        initPermission();
        if (SflatActivity.isPermission(this)) {

            Libs.Companion.obtain(this).setDebug(true);
            SdkMobrainAdPar adPar = new SdkMobrainAdPar("5011640", "GroMore");

            // Reached only when the permission check passes; otherwise no SDK is initialised
            // during this launch.
            Libs.Companion.obtain(getApplicationContext()).initSdks(adPar);

        }
    }

    private void initPermission() {
        List<String> permissions = new ArrayList<>();
        List<Integer> permissionsdesc = new ArrayList<>();
        // Both lists are passed empty, and this call runs before the isPermission check in
        // onCreate.
        PermissionHelper.setupPermissions(permissions, permissionsdesc);
    }
}
