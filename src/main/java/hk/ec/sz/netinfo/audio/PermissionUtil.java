package hk.ec.sz.netinfo.audio;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.utils.BaseStack;

public class PermissionUtil {
    private static final int REQUEST_CODE = 200;

    /**
     * True when the permission is granted. Otherwise the current activity asks for it (the
     * answer comes back to that activity) and this returns false.
     */
    public static boolean checkPermissRequest(String permission) {
        Activity activity = BaseStack.newIntance().currentActivity();
        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        Qapp.checkRequestPermission(activity, permission, REQUEST_CODE);
        return false;
    }
}
