/*
 * Wraps a Retrofit callback so results reach subclass code only while the calling activity is
 * alive. The activity is held weakly, so a pending call does not keep it in memory, and
 * handleFailure and handleResponse are skipped once it has been collected or is finishing or
 * destroyed.
 */
package com.obbevel.mygold.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ActivityCallback<T> implements Callback<T> {

    public WeakReference<Activity> activityRef;

    public ActivityCallback(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        handleFailure(call,t);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        handleResponse(call,response);

    }

    public abstract void handleFailure(Call<T> call, Throwable t);

    public abstract void handleResponse(Call<T> call, Response<T> response);
}
