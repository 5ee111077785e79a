package com.quavabex.maps.fragment;

import androidx.fragment.app.Fragment;

/**
 * Common base of the older screens' fragments.
 */
public class BaseFragment extends Fragment {
}
