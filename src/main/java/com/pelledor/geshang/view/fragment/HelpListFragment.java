/*
 * Lists the help group names from AppConfig.helpNames in a vertical RecyclerView with dividers,
 * and passes item taps on to a listener that the host supplies.
 */
package com.pelledor.geshang.view.fragment;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.view.holder.HelpGroupAdapter;

public class HelpListFragment extends BaseFragment {
    /**
     * The adapter is created with the fragment rather than in onCreateView, so a listener given to
     * setOnItemClickListener reaches it whether or not the view exists yet.
     */
    private HelpGroupAdapter adapter = new HelpGroupAdapter(AppConfig.helpNames);
    public HelpListFragment() {
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        adapter.setItemClickListener(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_help_group, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.services);
        // The vertical LinearLayoutManager lines up with the VERTICAL divider added below.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        return rootView;
    }
}
