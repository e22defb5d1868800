// Stand-in for the Android support library's Fragment: a platform fragment (Host) carries each one, so that the
// platform does the lifecycle, the container, the back stack and the activity results.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stands in for the support Fragment through a platform Host fragment, so the platform's fragment
 * manager handles lifecycle, back stack and results.
 */
public class Fragment {
    final Host host = new Host();

    public Fragment() {
        host.fragment = this;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Typed Activity, where the support library's Fragment returns a FragmentActivity.
     */
    public final Activity getActivity() {
        return host.getActivity();
    }

    public final FragmentManager getFragmentManager() {
        android.app.FragmentManager manager = host.getFragmentManager();
        // A new wrapper on each call, unlike the support library's single manager per fragment.
        return manager == null ? null : new FragmentManager(manager);
    }

    public final Resources getResources() {
        return host.getResources();
    }

    public void setArguments(Bundle args) {
        host.setArguments(args);
    }

    public final Bundle getArguments() {
        return host.getArguments();
    }

    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        host.startActivityForResult(intent, requestCode);
    }

    public static class Host extends android.app.Fragment {
        Fragment fragment;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return fragment.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
