/*
 * Renders a reply's contact candidates as tappable rows, inflating fresh rows into a LinearLayout
 * on every bind. Each row's icon and tap action depend on the candidate type and message content:
 * an SMS with text sends that text, an SMS with empty text calls sendSms with an empty body, and
 * anything else dials. Taps are handed to BotMessageHandler.SystemActions, and rows that lack a
 * number or text show a toast instead.
 */
package com.pelledor.geshang.view.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.botbackend.BotMessageHandler;
import com.pelledor.geshang.model.CallItem;
import com.pelledor.geshang.model.Reply;
import com.pelledor.geshang.net.TextUtils2;

import java.util.List;

import org.json.JSONObject;

public class CandidateViewHolder extends BaseHolder {

    private LinearLayout candidateList;
    private TextView nameView,phoneView;

    public CandidateViewHolder(View rootView) {
        super(rootView);
        candidateList = (LinearLayout) rootView.findViewById(R.id.list_candiate);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        phoneView = (TextView) rootView.findViewById(R.id.tv_phone);
    }

    /**
     * Builds one row without attaching it, so bind adds it itself. Branch order matters: an sms
     * candidate with null content matches neither sms test and falls through to the dial branch.
     */
    private View createCandidateView(CallItem candidate, LayoutInflater inflater) {

        String content = candidate.getContent();
        View view = inflater.inflate(R.layout.item_candidates, candidateList, false);
        TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        nameView.setText(candidate.getName());
        TextView phoneView = (TextView) view.findViewById(R.id.tv_phone);
        phoneView.setText(candidate.getNumber());

        if (content != null && !content.equals("") && candidate.getType().equals("sms")) {
            ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);

            icon.setImageResource(R.drawable.candidate_sms);
            bindSmsAction(view, candidate.getNumber(),  candidate.getName(), candidate.getContent());
        } else if(content != null && content.equals("") && candidate.getType().equals("sms")){
            ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);

            icon.setImageResource(R.drawable.candidate_sms);
            bindContactAction(view, candidate);
        }
        else {
            ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);

            icon.setImageResource(R.drawable.candidate_phone);
            bindDialAction(view, candidate.getNumber(), candidate.getName());

        }
        return view;
    }

    /**
     * Used for an sms candidate with empty text: the tap passes an empty body to sendSms.
     */
    private void bindContactAction(View view, final CallItem candidate) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BotMessageHandler.SystemActions.sendSms(candidate.getName(),  candidate.getNumber(), "");
            }
        });

    }

    /**
     * With a number, a tap turns on AppConfig.isAutoListen before dialing; with a null or empty
     * number the row stays tappable but only shows a toast.
     */
    private void bindDialAction(View view, final String dialNumber, final String name) {
        if (!TextUtils2.isNullOrEmpty(dialNumber)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.isAutoListen=true;
                    BotMessageHandler.SystemActions.callContact(dialNumber,name);
                }
            });
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(v.getContext(), "很抱歉，无法拨打该号码", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Both the number and the text must be non-empty; otherwise the tap only shows a toast.
     */
    private void bindSmsAction(View view, final String dialNumber, final String name, final String content) {
        if (!TextUtils2.isNullOrEmpty(dialNumber) && !TextUtils2.isNullOrEmpty(content)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BotMessageHandler.SystemActions.sendSms(name,  dialNumber, content);
                }
            });
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(v.getContext(), "很抱歉，无法发送短信", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    @Override
    public void bind(Reply reply) {
        List<CallItem> candidates = reply.getCandidates();
        // Clears rows left from an earlier bind, since this holder can be bound again to another
        // reply.
        candidateList.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
        // A missing or empty candidate list still yields one row, built from a CallItem over an
        // empty JSON object, which also means the divider lookup below always finds a last child.
        if(candidates == null || candidates.isEmpty()){
            candidateList.addView(createCandidateView(new CallItem(new JSONObject()), inflater));
        } else {
            for (int i = 0; i < candidates.size(); i++) {
                candidateList.addView(createCandidateView(candidates.get(i), inflater));
            }
        }
        // Hides the separator under the last row; with three candidates, child index 2 loses its
        // divider.
        View viewDivider = candidateList.getChildAt(candidateList.getChildCount() - 1).findViewById(R.id.divider);
        viewDivider.setVisibility(View.GONE);
    }

}
