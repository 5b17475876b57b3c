package com.velrivik.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests of one activity. The activity forwards onRequestPermissionsResult
 * here, and the callback given with the request code hears success or failure.
 */
public class PermissionsManager {
    private final Activity activity;
    private final SparseArray<RequestPermissionCallBack> callBacks = new SparseArray<>();

    public PermissionsManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Succeeds at once when every permission is already granted; otherwise asks the user for the
     * missing ones.
     */
    public void requestPermissions(int requestCode, RequestPermissionCallBack callBack, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callBack.onPermissionsSuccess(requestCode);
            return;
        }
        callBacks.put(requestCode, callBack);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    /** Success only when every asked permission was granted. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RequestPermissionCallBack callBack = callBacks.get(requestCode);
        if (callBack == null) {
            return;
        }
        callBacks.remove(requestCode);
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                callBack.onPermissionsFailure(requestCode);
                return;
            }
        }
        if (grantResults.length == 0) {
            callBack.onPermissionsFailure(requestCode);
        } else {
            callBack.onPermissionsSuccess(requestCode);
        }
    }

    /** Whether location by GPS or by network is switched on. */
    public boolean isGPSOpen() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public interface RequestPermissionCallBack {
        void onPermissionsSuccess(int requestCode);

        void onPermissionsFailure(int requestCode);
    }
}
