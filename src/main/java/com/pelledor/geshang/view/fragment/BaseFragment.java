package com.pelledor.geshang.view.fragment;

import android.support.v4.app.Fragment;

import com.pelledor.geshang.AppConfig;

public class BaseFragment extends Fragment {
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This runs after the framework's own view teardown, so fragmentLogger is only told once the
        // view is gone.
        AppConfig.fragmentLogger.onFragmentDestroyed(this);
    }
}
