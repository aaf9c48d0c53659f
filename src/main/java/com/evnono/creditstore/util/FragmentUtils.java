/*
 * Keeps one fragment helper per activity and switches which registered fragment is shown in one
 * container view. Fragments are registered under a tag with addFragment, and activeFragmentByTag
 * then hides every other visible registered fragment and adds or shows the chosen one. All
 * mutating calls share the pending transaction and the auto-commit flag. After beginTransaction,
 * changes accumulate until commit or commitAllowingStateLoss. Without it, each call opens its own
 * transaction and commits it before returning. Each helper is dropped from the static map when its
 * activity reaches ON_DESTROY.
 */
package com.evnono.creditstore.util;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentUtils {

    /**
     * Maps each activity instance to its helper, so repeated getInstance calls from one activity
     * share the same registry and transaction state.
     */
    private static Map<Activity, FragmentUtils> utilsInstances = new HashMap<>();

    /**
     * Registry of tag to fragment; only these fragments are hidden by hideOtherFragments.
     */
    Map<String, Fragment> fragments;

    FragmentManager fragmentManager;
    /**
     * The open transaction, or null when nothing is pending; both commit methods reset it to null.
     */
    FragmentTransaction fragmentTransaction;
    /**
     * False only between beginTransaction and a commit; each mutating method commits by itself
     * only while this is true.
     */
    boolean autoCommitTransaction = true;

    /**
     * Tags this helper has already put into the container, tracked apart from isAdded because a
     * fragment added in a transaction that has not run yet does not report itself as added.
     */
    List<String> addedFragmentTabs;

    int containerViewId;

    private FragmentUtils(FragmentManager fragmentManager, int containerViewId){
        fragments = new HashMap<>();
        addedFragmentTabs = new ArrayList<>();
        this.fragmentManager = fragmentManager;
        this.containerViewId = containerViewId;
    }

    /**
     * The containerViewId is used only when the helper is first created, so a later call from the
     * same activity with another id still gets the original container.
     */
    public static FragmentUtils getInstance(AppCompatActivity activity, int containerViewId){
        FragmentUtils instance = utilsInstances.get(activity);
        if(instance == null){
            instance = new FragmentUtils(activity.getSupportFragmentManager(), containerViewId);
            utilsInstances.put(activity, instance);
            // The activity leaves the map when it is destroyed.
            activity.getLifecycle().addObserver(new LifecycleObserver() {
                // The owner passed here is the activity, so removing by owner deletes the same key
                // that was put.
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                void onDestroy(LifecycleOwner owner) {
                    utilsInstances.remove(owner);
                }
            });
        }

        return instance;
    }

    public Fragment getFragment(String tag){
        return fragments.get(tag);
    }

    /**
     * Starts a batch; activeFragmentByTag, destroyFragment and reCreateFragmentByTag then add to
     * this transaction without committing.
     */
    public FragmentUtils beginTransaction(){
        fragmentTransaction = fragmentManager.beginTransaction();
        autoCommitTransaction = false;

        return this;
    }

    /**
     * Only registers the fragment, so nothing appears until activeFragmentByTag; reusing a tag
     * replaces the earlier fragment.
     */
    public FragmentUtils addFragment(Fragment fragment, String tag){
        fragments.put(tag, fragment);

        return this;
    }

    /**
     * The tag must already be registered; with no batch open, a transaction is created in
     * auto-commit mode so this call commits itself.
     */
    public FragmentUtils activeFragmentByTag(String tag){
        if(fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            autoCommitTransaction = true;
        }

        hideOtherFragments(tag);

        Fragment fragment = fragments.get(tag);
        // The first activation adds the fragment under its tag, and later activations only show it
        // if it is hidden.
        if(!fragment.isAdded() && !addedFragmentTabs.contains(tag)) {
            fragmentTransaction.add(containerViewId, fragment, tag);
            addedFragmentTabs.add(tag);
        }else if(!fragment.isVisible())
            fragmentTransaction.show(fragment);

        if(autoCommitTransaction)
            commit();

        return this;
    }

    /**
     * Clearing the tag from both the registry and addedFragmentTabs means a fragment later
     * registered under the same tag is added fresh.
     */
    public FragmentUtils destroyFragment(String tag){
        if(fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            autoCommitTransaction = true;
        }

        Fragment fragment = fragments.remove(tag);
        fragmentTransaction.remove(fragment);
        addedFragmentTabs.remove(tag);

        if(autoCommitTransaction)
            commit();

        return this;
    }

    /**
     * The old fragment leaves the container and the tracking list, while the new one is only
     * registered. Because the tag is no longer tracked, the next activeFragmentByTag adds the new
     * fragment.
     */
    public FragmentUtils reCreateFragmentByTag(String tag, Fragment newFragment){
        if(fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            autoCommitTransaction = true;
        }

        Fragment fragment = fragments.get(tag);
        if(fragment != null) {
            fragmentTransaction.remove(fragment);
            addedFragmentTabs.remove(tag);
        }

        fragments.put(tag, newFragment);

        if(autoCommitTransaction)
            commit();

        return this;
    }

    /**
     * Writes into the current fragmentTransaction, so callers must open one first;
     * activeFragmentByTag does this.
     */
    private void hideOtherFragments(String excludeTag){
        for(Map.Entry<String, Fragment> fragmentEntry : fragments.entrySet()) {
            if(fragmentEntry.getKey().equals(excludeTag))
                continue;

            Fragment fragment = fragmentEntry.getValue();
            if(fragment.isAdded() && fragment.isVisible())
                fragmentTransaction.hide(fragment);
        }
    }

    /**
     * Returns the commit id, or -1 when no transaction is pending, and puts the helper back into
     * auto-commit mode.
     */
    public int commit(){
        int result;

        if(fragmentTransaction == null)
            result = -1;
        else {
            result = fragmentTransaction.commit();
            fragmentTransaction = null;
            autoCommitTransaction = true;
        }

        return result;
    }

    /**
     * Same as commit, but through commitAllowingStateLoss, which may be called after the activity
     * has saved its state.
     */
    public int commitAllowingStateLoss(){
        int result;

        if(fragmentTransaction == null)
            result = -1;
        else {
            result = fragmentTransaction.commitAllowingStateLoss();
            fragmentTransaction = null;
            autoCommitTransaction = true;
        }

        return result;
    }

    /**
     * Answers from this helper's own tracking, not from the FragmentManager.
     */
    public boolean isFragmentAdded(String tag){
        return addedFragmentTabs.contains(tag);
    }
}
