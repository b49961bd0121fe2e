package com.pelledor.geshang;

import android.support.v4.app.Fragment;

import com.pelledor.geshang.net.AppLog;

/**
 * Told by BaseFragment when a fragment's view is destroyed; it logs it.
 */
public class FragmentLogger {
    /**
     * Logs at warn level, e.g. "QuickFunctionsFragment onDestroyView".
     */
    public void onFragmentDestroyed(Fragment fragment) {
        AppLog.logWarn("%s onDestroyView", fragment.getClass().getSimpleName());
    }
}
