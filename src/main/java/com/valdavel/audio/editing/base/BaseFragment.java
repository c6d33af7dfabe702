package com.valdavel.audio.editing.base;

import androidx.fragment.app.Fragment;

/**
 * Base of the pages that FragmentAdapter and FragmentAdapter2 hold.
 */
public class BaseFragment extends Fragment {
}
