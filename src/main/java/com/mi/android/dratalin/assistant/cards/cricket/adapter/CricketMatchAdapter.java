/*
 * Feeds a RecyclerView with cricket match rows, switching between a fixed number of placeholder
 * loading rows and real match rows according to the flag passed to setData. The same flag drives
 * getItemCount, getItemViewType, onCreateViewHolder and onBindViewHolder, so the list and the flag
 * are changed together and then redrawn with a single notifyDataSetChanged call. In data mode at
 * most MAX_SIZE matches are shown. Binding fills in the event text, status label, scores, team
 * keys and two flag images loaded through Glide. A tap opens the match link in a web view and
 * records an analytics click.
 */
package com.mi.android.dratalin.assistant.cards.cricket.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.cricket.bean.Match;
import com.mi.android.dratalin.assistant.cards.cricket.utils.CricketUtils;
import com.mi.android.dratalin.assistant.util.MSAnalytic;
import com.mi.android.dratalin.assistant.util.PALog;

import java.util.List;

public class CricketMatchAdapter extends RecyclerView.Adapter<CricketMatchAdapter.CricketMatchViewHolder> {

    private final String TAG = CricketMatchAdapter.class.getSimpleName();
    /**
     * Cap on visible match rows in data mode; the list itself is never trimmed, only the count
     * reported to the RecyclerView.
     */
    private final int MAX_SIZE = 8;
    /**
     * Number of placeholder rows reported while mShowLoadingCards is true, whatever mMatchList
     * holds.
     */
    private final int NO_OF_LOADING_CARDS = 2;
    private final String KEY_STATUS_LIVE = "live";
    private final String KEY_STATUS_PRE = "pre";
    private final String LIVE_LABEL = " Live";
    /**
     * Shown in place of both scores before a match starts.
     */
    private final String TEXT_DASH = "__";
    /**
     * Each team's flag value is appended to this prefix as-is, with no separator added between
     * them.
     */
    public static final String IMG_BASE_URL = "http://cdn.example/download/f1b/";

    /**
     * Kept by reference from setData, so the adapter sees any later changes the caller makes to
     * the list on the next bind.
     */
    private List<Match> mMatchList;
    /**
     * True while placeholders are shown; every adapter callback reads it to choose between loading
     * rows and match rows.
     */
    private boolean mShowLoadingCards;

    public CricketMatchAdapter() {
        PALog.d(TAG, "CricketMatchAdapter");
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move with the rows when the list order changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 marks loading rows and 1 marks data rows; since one flag covers the whole adapter, all
        // rows have the same type at any moment.
        return mShowLoadingCards ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Returns 0 in data mode when no list has been set, so onBindViewHolder is never asked to
        // read a null list.
        int size = 0;
        if (mShowLoadingCards) {
            size = NO_OF_LOADING_CARDS;
        } else {
            if (mMatchList != null) {
                size = mMatchList.size();
                // Clamps to MAX_SIZE: a list of 12 matches reports 8 rows, while a list of 5
                // reports 5.
                size = size > MAX_SIZE ? MAX_SIZE : size;
            }
        }
        return size;
    }

    @Override
    public CricketMatchViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewtype) {
        View view = null;

        // The layout is chosen from the flag rather than from viewtype; the two agree because
        // getItemViewType derives the type from the same flag.
        if (mShowLoadingCards) {
            view = getLoadingCards(viewGroup);
        } else {
            view = getDataCards(viewGroup);
        }
        if(view != null){
            return new CricketMatchViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(CricketMatchViewHolder holder, int position) {

        // Loading rows keep their inflated layout as it is, and nothing is bound to them.
        if (!mShowLoadingCards) {

            Match match = mMatchList.get(position);

            String event = match.getEvent();
            // A description such as Final turns the line into "Final | " followed by the event; a
            // null or empty description leaves the event text alone.
            if (!TextUtils.isEmpty(match.getDescription())) {
                event = match.getDescription() + " | " + event;

            }
            holder.event.setText(event);

            // The comparison ignores case, so live, Live and LIVE all show the label; any other
            // status hides it with INVISIBLE, which keeps its space in the row.
            if (match.getStatus().equalsIgnoreCase(KEY_STATUS_LIVE)) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText(LIVE_LABEL);
            } else {
                holder.status.setVisibility(View.INVISIBLE);
            }

            // A pre-match row shows dashes for both scores and puts the formatted date in the
            // result line; every other status shows both scores and the result text.
            if (match.getStatus().equalsIgnoreCase(KEY_STATUS_PRE)) {
                holder.t1Score.setText(TEXT_DASH);
                holder.t2Score.setText(TEXT_DASH);
                holder.result.setText(match.getFormatted_date());
            } else {
                holder.t1Score.setText(match.getT1_score());
                holder.t2Score.setText(match.getT2_score());
                holder.result.setText(match.getResult());
            }

            holder.t1Name.setText(match.getT1_key());
            holder.t2Name.setText(match.getT2_key());

            // A TextView set to marquee ellipsizing scrolls only while it is selected, so this
            // keeps long result text moving.
            holder.result.setSelected(true);

            // Each flag request is bound to the item view's context and decoded as a still bitmap
            // straight into its ImageView.
            Glide.with(holder.itemView.getContext())
                    .asBitmap()
                    .load(IMG_BASE_URL + match.getT1_flag())
                    .into(holder.t1Flag);

            Glide.with(holder.itemView.getContext())
                    .asBitmap()
                    .load(IMG_BASE_URL + match.getT2_flag())
                    .into(holder.t2Flag);

            // Each bind installs a fresh listener, so a recycled row never keeps the previous
            // match's click target.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The fixed query parameter is joined to the link with a question mark,
                    // exactly as the link is given.
                    CricketUtils.openWebViewActivity(
                            holder.itemView.getContext(),
                            match.getShort_name(),
                            match.getLink() + "?key1=micricket");

                    MSAnalytic.clickCricketItem(1);
                }
            });
        }
    }

    /**
     * Both inflaters pass attachToRoot false because the RecyclerView attaches each row view
     * itself.
     */
    private View getLoadingCards(ViewGroup parent) {
        return LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.ms_item_cricket_loading_match, parent, false);
    }

    private View getDataCards(ViewGroup parent) {
        return LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.ms_item_cricket_match, parent, false);
    }

    /**
     * Stores both the list and the mode, then redraws every row, because the item count and the
     * row layouts can both change at once.
     */
    public void setData(List<Match> datas, boolean showLoadingCards) {
        mShowLoadingCards = showLoadingCards;
        this.mMatchList = datas;
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's child views once, when the holder is created, so each bind can use the
     * cached fields instead of searching the view tree again.
     */
    public static class CricketMatchViewHolder extends RecyclerView.ViewHolder {

        TextView status;
        TextView event;
        TextView t1Name;
        TextView t1Score;
        TextView t2Name;
        TextView t2Score;
        TextView result;
        ImageView t1Flag;
        ImageView t2Flag;

        public CricketMatchViewHolder(View itemView) {
            super(itemView);
            status = (TextView) itemView.findViewById(R.id.tv_status);
            event = (TextView) itemView.findViewById(R.id.tv_event);
            t1Name = (TextView) itemView.findViewById(R.id.tv_t1_name);
            t1Score = (TextView) itemView.findViewById(R.id.tv_t1_score);
            t2Name = (TextView) itemView.findViewById(R.id.tv_t2_name);
            t2Score = (TextView) itemView.findViewById(R.id.tv_t2_score);
            result = (TextView) itemView.findViewById(R.id.tv_result);
            t1Flag = (ImageView) itemView.findViewById(R.id.iv_t1_flag);
            t2Flag = (ImageView) itemView.findViewById(R.id.iv_t2_flag);
        }

    }
}
