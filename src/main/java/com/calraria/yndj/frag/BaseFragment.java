/*
 * Lets fragments reach the hosting activity's DialogHelper. The host must be a BaseActivity or the
 * cast fails, and the fragment must be attached.
 */
package com.calraria.yndj.frag;

import android.support.v4.app.Fragment;

import com.calraria.yndj.act.BaseActivity;
import com.calraria.yndj.common.DialogHelper;

public class BaseFragment extends Fragment {

    public DialogHelper getDialogHelper() {
        return ((BaseActivity) getActivity()).getDialogHelper();
    }
}
