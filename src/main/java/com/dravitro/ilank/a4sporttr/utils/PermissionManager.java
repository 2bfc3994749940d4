/*
 * Checks camera permission, fine location permission and GPS state through the application
 * context, and asks for camera access when it is missing. The camera path reports its outcome only
 * through the completion handler. The handler runs at once if access is already granted, or after
 * the RxPermissions prompt otherwise.
 */
package com.dravitro.ilank.a4sporttr.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dravitro.ilank.a4sporttr.MyApplication;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.function.Function;

public class PermissionManager {

    /**
     * The handler's Void return is ignored, and the handler may run before this method returns.
     */
    public static void requestCameraAccessIfNeede(AppCompatActivity activity, Function<Boolean, Void> completionHandler){
        if (isCameraPermission()){
            completionHandler.apply(true);
        }
        else {
            askPermission(activity, completionHandler);
        }
    }

    public static boolean isGpsPermission(){
        return (ContextCompat.checkSelfPermission(MyApplication.factory().getAppContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Only the GPS provider is checked, so network-based location does not count as turned on.
     */
    public static boolean isGpsTurnedOn(){
        LocationManager service = (LocationManager) MyApplication.factory().getAppContext().getSystemService( Context.LOCATION_SERVICE );
        return service.isProviderEnabled( LocationManager.GPS_PROVIDER );
    }

    private static boolean isCameraPermission(){
        return (ContextCompat.checkSelfPermission(MyApplication.factory().getAppContext(),
                android.Manifest.permission.CAMERA) ==  PackageManager.PERMISSION_GRANTED);
    }



    private static void askPermission(AppCompatActivity activity, Function<Boolean, Void> completionHandler){

        // The subscription receives whether camera access was granted, and that value is passed to
        // the handler as is.
        new RxPermissions(activity).request(android.Manifest.permission.CAMERA).subscribe(granted -> {
            if (granted){
                completionHandler.apply(true);
            }
            else {
                completionHandler.apply(false);
            }
        });
    }
}
