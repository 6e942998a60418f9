/*
 * The map screen's history tab: a plain screen with its title.
 */
package com.aldevio.android.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldevio.android.R;

import hugo.weaving.DebugLog;

/**
 * The fragment keeps no state and reads no arguments. Its whole view is the inflated layout.
 */
public class HistoryFragment extends Fragment {

    @DebugLog
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_history, container, false);
    }
}
