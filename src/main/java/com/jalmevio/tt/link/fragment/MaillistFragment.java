/*
 * Shows the fragment_maillist layout and nothing else, inflated without attaching because the
 * fragment manager adds the view to the container.
 */
package com.jalmevio.tt.link.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmevio.tt.link.R;

public class MaillistFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_maillist, container, false);
    }
}
