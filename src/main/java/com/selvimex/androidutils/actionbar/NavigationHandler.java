package com.selvimex.androidutils.actionbar;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

/**
 * Moves between fragments: puts a fragment in a container under its class name as tag (kept on the back stack),
 * runs pending transactions, and redraws the current fragment.
 */
public class NavigationHandler {

    private static final NavigationHandler instance = new NavigationHandler();
    private Fragment currentFragment;

    public static NavigationHandler getInstance() {
        return instance;
    }

    public void navigateToFragment(int containerId, FragmentManager fragmentManager, FragmentTransaction transaction, Fragment fragment) {
        String tag = fragment.getClass().getName();
        transaction.replace(containerId, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    public void navigateToFragment(int containerId, FragmentManager fragmentManager, FragmentTransaction transaction, Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        navigateToFragment(containerId, fragmentManager, transaction, fragment);
    }

    /** Commits the transaction and runs every pending one now. */
    public void commitAndExecutePendingTrans(FragmentManager fragmentManager, FragmentTransaction transaction) {
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /** Redraws the current fragment (the one last shown or set) by detaching and attaching it. */
    public void refreshFragment(FragmentManager fragmentManager, FragmentTransaction transaction) {
        Fragment fragment = currentFragment;
        if (fragment == null || !fragment.isAdded()) {
            List<Fragment> fragments = fragmentManager.getFragments();
            fragment = fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
        }
        if (fragment != null) {
            transaction.detach(fragment);
            transaction.attach(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
    }
}
