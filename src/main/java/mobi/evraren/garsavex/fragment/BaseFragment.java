package mobi.evraren.garsavex.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the library's fragments.
 */
public abstract class BaseFragment extends Fragment {
}
