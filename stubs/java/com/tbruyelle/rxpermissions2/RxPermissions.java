package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Stand-in for the RxPermissions library, which no registry here serves: request() answers at
 * once when the permissions are granted, and otherwise asks the user through the activity and
 * emits the answer (true when all were granted) to the subscriber.
 */
public class RxPermissions {
    private static int requests = 0;
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            return Observable.just(true);
        }
        PublishSubject<Boolean> answer = PublishSubject.create();
        activity.getActivityResultRegistry()
                .register("RxPermissions" + requests++, new ActivityResultContracts.RequestMultiplePermissions(),
                        (Map<String, Boolean> results) -> {
                            answer.onNext(!results.isEmpty() && !results.containsValue(false));
                            answer.onComplete();
                        })
                .launch(permissions);
        return answer;
    }
}
