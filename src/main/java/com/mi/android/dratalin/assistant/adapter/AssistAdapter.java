/*
 * RecyclerView adapter that turns each CardSource into a card view, using the card id as the view
 * type. mViewMap records the view bound at each position, and host lifecycle calls (pause, resume,
 * enter, exit, destroy) are forwarded to the recorded views that implement ICardViewLife. setData
 * destroys and forgets every recorded view before swapping the list. onBindViewHolder calls
 * onCreate the first time a view is recorded and onDestroy on a view pushed out of its position.
 */
package com.mi.android.dratalin.assistant.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.interfaces.AssistLifeCycle;
import com.mi.android.dratalin.assistant.interfaces.ICardViewLife;
import com.mi.android.dratalin.assistant.manager.CardManager;
import com.mi.android.dratalin.assistant.model.BaseCard;
import com.mi.android.dratalin.assistant.model.CardSource;
import com.mi.android.dratalin.assistant.util.PALog;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class AssistAdapter extends RecyclerView.Adapter<AssistAdapter.AssistViewHolder> implements AssistLifeCycle {

    private static final String TAG = "AssistAdapter";

    private LayoutInflater mInflater;
    /**
     * Its size is the item count.
     */
    private List<CardSource> mCardSources = new ArrayList<>();
    /**
     * Keys are adapter positions and values are the views last bound there; a view moved to
     * another position loses its old entry in onBindViewHolder.
     */
    private SparseArray<View> mViewMap = new SparseArray<>();

    public AssistAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<CardSource> cards){
        PALog.d(TAG, "setData: "+cards);
        // Old card views get onDestroy and the map is emptied, so each view bound from the new
        // list gets onCreate again.
        onDestroy();//全部初始化
        // Holds the caller's list itself, so later changes the caller makes to that list reach the
        // adapter.
        mCardSources = cards;
        notifyDataSetChanged();
    }

    private Observable<View> getLifeCycleChild(){
        return iteratorChild().filter(child -> child instanceof ICardViewLife);
    }

    private Observable<View> iteratorChild() {
        // Walks every tracked entry by index and skips nulls. No scheduler is set, so the
        // emission runs during subscribe on the calling thread.
        return Observable.create((ObservableOnSubscribe<View>) emitter -> {
            // The size is read once per subscribe, so the walk covers the entries present at that
            // moment.
            int mViewCount = mViewMap.size();
            for (int i = 0; i < mViewCount; i++) {
                View view = mViewMap.valueAt(i);
                if (view!=null){
                    emitter.onNext(view);
                }
            }
            emitter.onComplete();
        });
    }

    @Override
    public void onPause() {
        getLifeCycleChild().subscribe(view -> {
            PALog.i(TAG, "onPause" + view);
            ((ICardViewLife) view).onPause();
        });
    }

    @Override
    public void onResume() {
        getLifeCycleChild().subscribe(view -> {
            PALog.i(TAG, "onResume" + view);
            ((ICardViewLife) view).onResume();
        });
    }

    @Override
    public void onDestroy() {
        getLifeCycleChild().subscribe(view -> {
            PALog.i(TAG, "onDestroy:" + view);
            ((ICardViewLife) view).onDestroy();
        });
        // Cleared after the destroy calls, so later pause, resume, enter or exit calls reach no
        // view until binding records new ones.
        mViewMap.clear();
    }

    @Override
    public void onEnter() {
        getLifeCycleChild().subscribe(view -> {
            PALog.i(TAG, "onEnter" + view);
            ((ICardViewLife) view).onEnter();
        });
    }

    @Override
    public void onExit() {
        getLifeCycleChild().subscribe(view -> {
            PALog.i(TAG, "onExit" + view);
            ((ICardViewLife) view).onExit();
        });
    }


    @Override
    public int getItemCount() {
        return mCardSources.isEmpty()?0:mCardSources.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The card id is compared with CardManager.Key ordinals in onCreateViewHolder, so a card
        // whose id equals Key.STOCK.ordinal() gets the stock layout.
        return mCardSources.isEmpty()?position:mCardSources.get(position).getCardId();
    }

    @NonNull
    @Override
    public AssistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        // Any type matching no key falls back to the settings layout.
        if      (viewType == CardManager.Key.SEARCH.ordinal())          itemView = mInflater.inflate(R.layout.ms_card_search_view,parent,false);
        else if (viewType == CardManager.Key.FUNCTION.ordinal())        itemView = mInflater.inflate(R.layout.ms_card_shotcut_view,parent,false);
        else if (viewType == CardManager.Key.NOTEBOARD.ordinal())       itemView = mInflater.inflate(R.layout.ms_card_note_view,parent,false);
        else if (viewType == CardManager.Key.OLA_TRIP.ordinal())        itemView = mInflater.inflate(R.layout.ms_card_view_cab,parent,false);
        else if (viewType == CardManager.Key.UTILITIES.ordinal())       itemView = mInflater.inflate(R.layout.ms_card_utilities_view,parent,false);
        else if (viewType == CardManager.Key.STOCK.ordinal())           itemView = mInflater.inflate(R.layout.ms_card_stock_view,parent,false);
        else if (viewType == CardManager.Key.TRAIN_PNR.ordinal())       itemView = mInflater.inflate(R.layout.ms_card_view_train_pnr,parent,false);
        else if (viewType == CardManager.Key.AGENDA_ASSISTANT.ordinal())itemView = mInflater.inflate(R.layout.ms_card_calendar,parent,false);
        else if (viewType == CardManager.Key.CRICKET_MATCH.ordinal())   itemView = mInflater.inflate(R.layout.ms_card_view_new_cricket,parent,false);
        else if (viewType == CardManager.Key.SETTINGS.ordinal())        itemView = mInflater.inflate(R.layout.ms_setting_card_view,parent,false);
        else if (viewType == CardManager.Key.NEWSFLOW.ordinal())        itemView = mInflater.inflate(R.layout.ms_news_card_view,parent,false);
        else itemView = mInflater.inflate(R.layout.ms_setting_card_view,parent,false);
        return new AssistViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AssistViewHolder holder, int position) {
        // The view previously bound at this position, or null if none was.
        View mView = mViewMap.get(position);
        View itemView = holder.itemView;
        // A view already tracked at another position was moved here and is already created, so
        // only its old entry is dropped.
        int oldIndex = mViewMap.indexOfValue(itemView);
        boolean created = oldIndex >= 0;
        // For example, a view recorded at position 2 and now bound at 5 loses its key-2 entry;
        // since created is true it gets no second onCreate.
        if (created && mViewMap.keyAt(oldIndex) != position) mViewMap.removeAt(oldIndex);
        // The view is new both here and elsewhere, so its card lifecycle starts now.
        if(mView == null && !created && itemView instanceof ICardViewLife){
            PALog.i(TAG, "onCreate:"+itemView);
            ((ICardViewLife) itemView).onCreate();
        }
        // A different view used to sit at this position, so that one is destroyed, and the
        // incoming view gets onCreate unless it was already recorded elsewhere.
        if (mView!=null&&mView!=holder.itemView&&mView instanceof ICardViewLife){
            ((ICardViewLife) mView).onDestroy();
            if (!created) {
                ((ICardViewLife) itemView).onCreate();
                PALog.i(TAG, "onCreate:"+itemView);
            }
        }
        // Skipping the put when the view is unchanged keeps the map as it is.
        if(mView!=itemView) mViewMap.put(position, holder.itemView);
        holder.updateView(mCardSources.get(position));
    }


    /**
     * Binds a CardSource only when the item view is a BaseCard; other views are left unchanged.
     */
    static class AssistViewHolder extends RecyclerView.ViewHolder {
        private View parent;

        AssistViewHolder(View itemView) {
            super(itemView);
            this.parent = itemView;
        }

        void updateView(CardSource cardSource) {
            if (parent instanceof BaseCard){
                ((BaseCard) parent).bindView(cardSource);
            }
        }
    }
}
