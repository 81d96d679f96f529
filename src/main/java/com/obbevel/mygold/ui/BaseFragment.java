/*
 * Provides a base fragment that keeps its registration with ActivityTracker and its analytics
 * reports in step with the fragment lifecycle and with show/hide changes. The fragment registers
 * when attached, started, resumed or shown, and unregisters when stopped or hidden (unless
 * keepRegistered is set) and always when destroyed. Every state change is sent through Reporter
 * together with pageStartTime, which is reset each time the page becomes visible. Helper methods
 * add, show, hide and remove child fragments. Each of these transactions is committed with state
 * loss allowed.
 */
package com.obbevel.mygold.ui;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obbevel.mygold.base.VisibilityFragment;
import com.obbevel.mygold.utils.ActivityTracker;
import com.obbevel.mygold.utils.ActivityUtils;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.TimeUtils;

import events.LoginEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragment extends VisibilityFragment {

    /**
     * Wall-clock start of the current page period, taken from TimeUtils.now(). It is reset in
     * onStart and when the fragment is un-hidden, and it is sent as the start time with every
     * report.
     */
    public long pageStartTime = TimeUtils.now();
    public CloseListener closeListener;
    /**
     * Uses SystemClock.elapsedRealtime rather than wall-clock time, so the duration that
     * onInvisible reports does not jump if the device clock is changed.
     */
    public long visibleStartTime;
    public String type;
    /**
     * When true, onStop and hiding leave the ActivityTracker registration in place, so the
     * fragment can still receive events while it is off screen. onDestroy unregisters it
     * regardless.
     */
    public boolean keepRegistered = false;

    private void unregisterEventBus() {
        ActivityTracker.unregister(this);
    }

    private void registerEventBus() {
        ActivityTracker.register(this);
    }

    public String getType() {
        return type;
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        // Duration is the time since the last onVisible. For example, becoming visible at 10000 ms
        // and invisible at 13500 ms reports 3500.
        reportDuration("onInvisible", "Invisible", SystemClock.elapsedRealtime() - visibleStartTime, null);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        visibleStartTime = SystemClock.elapsedRealtime();
    }

    public void addChildFragment(Fragment fragment, int id) {
        if (fragment == null) {
            return;
        }
        FragmentManager childManager = getChildFragmentManager();
        // If the fragment is already added, or the child manager is destroyed, it is only shown.
        // showChildFragment itself does nothing when the manager is destroyed, so a destroyed
        // manager leads to no transaction at all.
        if (fragment.isAdded() || childManager.isDestroyed()) {
            showChildFragment(fragment);
            return;
        }
        FragmentTransaction transaction = childManager.beginTransaction();
        transaction.add(id, fragment, fragment.getClass().getSimpleName());
        // commitAllowingStateLoss avoids the exception a plain commit throws after state has been
        // saved. executePendingTransactions makes the child attached by the time this method
        // returns.
        transaction.commitAllowingStateLoss();
        childManager.executePendingTransactions();
    }

    public void onHook(Object hook, Object name, Object data) {

    }

    public void notifyClose() {
        if (closeListener != null) {
            closeListener.onClose(this);
        }
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Registration starts at attach time and is paired with the unconditional unregister in
        // onDestroy.
        registerEventBus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing again counts as a new page period and resumes event registration. Hiding drops
        // the registration only when keepRegistered is false.
        if (!hidden) {
            pageStartTime = TimeUtils.now();
        }
        if (!hidden) {
            registerEventBus();
        } else if (!keepRegistered) {
            unregisterEventBus();
        }
        reportState("onHiddenChanged", hidden ? "hidden" : "visible", null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent message) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // The label records whether the fragment was hidden at the moment it paused.
        reportState("onPause", (!isHidden()) ? "visible" : "hidden", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment is not reported or registered on resume, because
        // onHiddenChanged(false) handles that when it is shown.
        if (!isHidden()) {
            reportState("onResume", (!isHidden()) ? "visible" : "hidden", null);
            registerEventBus();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page timer is reset and registration renewed only when the fragment starts while
        // visible. The start is reported in both cases.
        if (!isHidden()) {
            pageStartTime = TimeUtils.now();
            registerEventBus();
        }
        reportState("onStart", (!isHidden()) ? "visible" : "hidden", null);
    }

    @Override
    public void onStop() {
        // Reports and unregisters before super.onStop, so the report is made while the fragment is
        // still in the started state.
        reportState("onStop", (!isHidden()) ? "visible" : "hidden", null);
        if (!keepRegistered) {
            unregisterEventBus();
        }
        super.onStop();
    }

    public ExtraData createExtraData() {
        return new ExtraData();
    }

    public void hideChildFragment(Fragment fragment) {
        FragmentManager childManager = getChildFragmentManager();
        // Every guard must pass, including a live host activity checked through ActivityUtils.
        // Otherwise the call silently does nothing.
        if (fragment != null && fragment.isAdded() && childManager != null && !childManager.isDestroyed() && ActivityUtils.isActivityAlive(getActivity())) {
            FragmentTransaction transaction = childManager.beginTransaction();
            transaction.hide(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public void removeChildFragment(Fragment fragment) {
        FragmentManager childManager = getChildFragmentManager();
        if (fragment != null && fragment.isAdded() && childManager != null && !childManager.isDestroyed() && ActivityUtils.isActivityAlive(getActivity())) {
            FragmentTransaction transaction = childManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
            // Executed immediately so the child is gone, and its isAdded() is false, when the
            // caller continues.
            childManager.executePendingTransactions();
        }
    }

    /**
     * Uses the concrete subclass's class name as the report base. The page period runs from
     * pageStartTime to now, and the measured duration is passed separately.
     */
    public void reportDuration(String baseChild, String act, long duration,
                                  Map<String, String> objectMap) {
        Reporter.reportDuration(
                getClass().getName(),
                "",
                pageStartTime,
                TimeUtils.now(),
                baseChild,
                act,
                duration,
                objectMap);
    }

    /**
     * Unlike reportState, the caller chooses the base, while the time range is still this page's.
     */
    public void reportEvent(String base, String baseChild, String act,
                               Map<String, String> objectMap) {
        Reporter.reportEvent(
                base,
                "",
                pageStartTime,
                TimeUtils.now(),
                baseChild,
                act,
                objectMap);
    }

    public void reportState(String baseChild, String act,
                               Map<String, String> objectMap) {
        // Sent as an event keyed by the subclass's class name. baseChild names the lifecycle
        // callback, and act is its visible or hidden state.
        Reporter.reportEvent(
                getClass().getName(),
                "",
                pageStartTime,
                TimeUtils.now(),
                baseChild,
                act,
                objectMap);
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void showChildFragment(Fragment fragment) {
        FragmentManager childManager = getChildFragmentManager();
        if (fragment != null && fragment.isAdded() && childManager != null && !childManager.isDestroyed() && ActivityUtils.isActivityAlive(getActivity())) {
            FragmentTransaction transaction = childManager.beginTransaction();
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public static class ExtraData {

        public Object first;
        public Object second;
        public Object third;
    }

    public interface CloseListener {

        void onClose(BaseFragment baseFragment);
    }

    /**
     * Converts values with string concatenation and drops entries whose value is null. For
     * example, {"a":1,"b":null} becomes {"a":"1"}. A null map yields an empty map.
     */
    public Map<String, String> toStringMap(Map<String, Object> objectMap) {
        Map<String, String> stringMap = new HashMap<>();
        if (objectMap != null) {
            for (Map.Entry<String, Object> stringObjectEntry : objectMap.entrySet()) {
                if (stringObjectEntry.getValue() != null) {
                    stringMap.put(stringObjectEntry.getKey(), stringObjectEntry.getValue() + "");
                }
            }
        }
        return stringMap;
    }
}
