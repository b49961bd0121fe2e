/*
 * Shows the help entries of one group as an expandable list and turns a tapped entry into a
 * message to the bot. The group name travels in the fragment arguments from setGroupName to
 * onCreate, which also sets the title on the host, so the host must be a HelpActivity.
 * onCreateView then builds the list from the two AppConfig help maps, using that name as the key.
 */
package com.pelledor.geshang.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.activity.HelpActivity;
import com.pelledor.geshang.botbackend.BotMessageHandler;
import com.pelledor.geshang.net.PlaybackController;
import com.pelledor.geshang.view.holder.ExpandableHelpAdapter;

public class HelpDetailFragment extends BaseFragment {
    private String groupName;

    /**
     * Keeping the name in the arguments instead of a field lets it survive when the system
     * recreates the fragment.
     */
    public void setGroupName(String groupName) {
        Bundle args = new Bundle(1);
        args.putString("group_name", groupName);
        setArguments(args);
    }

    public HelpDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupName = getArguments().getString("group_name");
        // With no name given, the first help group is used, or "" when the group list is empty.
        if (groupName == null)
            groupName = AppConfig.helpNames.isEmpty() ? "" : AppConfig.helpNames.get(0);
        ((HelpActivity)getActivity()).updateTitle(groupName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_help_operation, container, false);
        ExpandableListView listView = (ExpandableListView) rootView.findViewById(R.id.operations);
        ExpandableHelpAdapter adapter = new ExpandableHelpAdapter(AppConfig.helpContents.get(groupName), AppConfig.helpItemContents);
        listView.setAdapter(adapter);
        adapter.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        // The command is found in two steps: the group's entry at groupPosition is
                        // a key into helpItemContents, and that key's list at childPosition holds
                        // the command text.
                        String command = AppConfig.helpItemContents
                                .get(AppConfig.helpContents.get(groupName).get(groupPosition))
                                .get(childPosition);
                        // Playback is paused before the command is sent, and the help screen
                        // closes afterwards; returning true marks the click as handled.
                        if (PlaybackController.isPlaying())
                            PlaybackController.pause();
                        BotMessageHandler.sendMessage(command);
                        getActivity().finish();
                        return true;
                    }
                });
        return rootView;
    }
}
