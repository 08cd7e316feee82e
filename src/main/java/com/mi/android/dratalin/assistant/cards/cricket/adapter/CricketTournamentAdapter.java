/*
 * Shows a list of tournaments and marks the one whose slug matches the stored selection with a
 * selected icon. Tapping a row while the network is reachable stores that row's slug and redraws
 * every row; when offline, a short toast appears and the selection stays the same. In both cases
 * the optional click listener then receives the tapped position. The list and the selection can be
 * replaced later through updateList and updateSelectedTournament, and each call refreshes the
 * whole list.
 */
package com.mi.android.dratalin.assistant.cards.cricket.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.cricket.bean.Tournament;
import com.mi.android.dratalin.assistant.util.Network;

import java.util.List;

public class CricketTournamentAdapter
        extends RecyclerView.Adapter<CricketTournamentAdapter.TournamentViewHolder> {

    private List<Tournament> mList;
    /**
     * Slug of the selected tournament, compared against each row's slug without regard to case.
     */
    private String mSelectedTournament;
    private OnItemClickListener mOnItemClickListener;

    public CricketTournamentAdapter(List<Tournament> list, String selectedTournament) {
        mList = list;
        mSelectedTournament = selectedTournament;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so nothing is bound until updateList provides a list.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public CricketTournamentAdapter.TournamentViewHolder onCreateViewHolder(
            ViewGroup parent,
            int viewType) {

        View view = LayoutInflater
                                    .from(parent.getContext())
                                    .inflate(R.layout.ms_cricket_setting_item,
                                            parent,
                                            false);

        return new CricketTournamentAdapter.TournamentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(
            CricketTournamentAdapter.TournamentViewHolder holder,
            int position) {

        if (holder != null) {

            Tournament tournament = mList.get(position);
            holder.mTvTournamentName.setText(tournament.getTournamentName());

            // Rows whose slug matches the selection, ignoring case, get the selected icon and
            // every other row gets the not-selected icon; setting one of the two each time also
            // resets icons on recycled rows.
            if (mSelectedTournament.equalsIgnoreCase(tournament.getTournamentSlug())) {
                holder.ivIsTournamentSelected
                        .setImageResource(R.drawable.ms_icon_series_selected);
            } else {
                holder.ivIsTournamentSelected
                        .setImageResource(R.drawable.ms_icon_series_not_selected);
            }

            if (holder.itemView != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection changes only when a network connection is present;
                        // otherwise the ms_service_unavailiable toast is shown and the stored slug
                        // stays the same.
                        if (Network.isNetWorkConnected(holder.itemView.getContext())) {
                            updateSelectedTournament(
                                    mList.get(position).getTournamentSlug());
                        } else {
                            Toast.makeText(
                                    holder.itemView.getContext(),
                                    R.string.ms_service_unavailiable,
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Runs after the connectivity check whether or not the selection changed,
                        // so listeners are also told about taps made offline.
                        if(mOnItemClickListener != null){
                            mOnItemClickListener.onItemClick(position);
                        }
                    }
                });
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void updateList(List<Tournament> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Despite the parameter name, the value stored here is compared against getTournamentSlug
     * during binding; redrawing all rows updates both the old and the new selection icons.
     */
    public void updateSelectedTournament(String tournamentId) {
        mSelectedTournament = tournamentId;
        notifyDataSetChanged();
    }

    public static class TournamentViewHolder extends RecyclerView.ViewHolder {

        TextView mTvTournamentName;
        ImageView ivIsTournamentSelected;

        public TournamentViewHolder(View itemView) {
            super(itemView);
            mTvTournamentName = (TextView) itemView.findViewById(R.id.tv_tournament_name);
            ivIsTournamentSelected = (ImageView) itemView.findViewById(R.id.iv_tournament_selected);
        }

    }

    /**
     * Receives the adapter position of a tapped row.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
