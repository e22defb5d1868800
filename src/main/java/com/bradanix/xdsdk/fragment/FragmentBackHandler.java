package com.bradanix.xdsdk.fragment;

/**
 * A fragment that handles the back key itself while it is in front of the SDK's activity.
 */
public interface FragmentBackHandler {
    /**
     * Called instead of the activity's own back handling while this fragment is the last one
     * added.
     */
    boolean onBackPressed();
}
