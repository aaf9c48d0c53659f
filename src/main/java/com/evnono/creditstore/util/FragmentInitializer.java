/*
 * Builds and remembers the three tab fragments for MainActivity. initFragments creates fresh
 * instances and stores the list under the key "MainActivity" in a static map, and getFragments
 * later returns that stored list. Any other activity gets null from both methods, and getFragments
 * also returns null before initFragments has run.
 */
package com.evnono.creditstore.util;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.evnono.creditstore.activity.MainActivity;
import com.evnono.creditstore.fragment.CreditStore2Fragment;
import com.evnono.creditstore.fragment.MeFragment;
import com.evnono.creditstore.fragment.ScanFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentInitializer {

    private static Map<String, List<Fragment>> fragments = new HashMap<>();

    public static List<Fragment> initFragments(Activity initializerActivity) {

        List<Fragment> fragments = null;

        // 目前仅实现MainActivity中的Fragment管理，其他需要使用Fragment的地方酌情添加代码
        if (initializerActivity instanceof MainActivity) {
            // Each call creates new fragment instances and replaces the stored list.
            fragments = new ArrayList<>();
            fragments.add(CreditStore2Fragment.newInstance());
            fragments.add(ScanFragment.newInstance());
            fragments.add(MeFragment.newInstance());

            FragmentInitializer.fragments.put("MainActivity", fragments);
        }

        return fragments;
    }

    public static List<Fragment> getFragments(Activity receiverActivity) {

        List<Fragment> fragments = null;

        // 返回为MainActivity保存的Fragment列表
        if (receiverActivity instanceof MainActivity) {
            fragments = FragmentInitializer.fragments.get("MainActivity");
        }

        return fragments;
    }

}
