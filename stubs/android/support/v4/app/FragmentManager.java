// Stand-in for the Android support library's FragmentManager: hands the work on to the platform's.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public void popBackStack() {
        manager.popBackStack();
    }

    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        // Needs API 26, as the platform's getFragments came in then.
        for (android.app.Fragment found : manager.getFragments()) {
            if (found instanceof Fragment.Host) {
                fragments.add(((Fragment.Host) found).fragment);
            }
        }
        return fragments;
    }
}
