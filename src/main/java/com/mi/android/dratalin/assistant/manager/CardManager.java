/*
 * Static registry of every card type the assistant can show, built once when the class loads. Each
 * entry is a CardSource whose id is the ordinal of its Key, tying that id to a layout, preference
 * key, view class and menu flags. Search and settings are also recorded as fixed-position cards.
 * getOrderedSourceList returns the remaining cards as a fresh list, while the other getters return
 * the shared live lists.
 */
package com.mi.android.dratalin.assistant.manager;

import com.DrataLin.moe.commonlib.SystemUtil;
import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.calendar.ui.AgendaAssistantCardView;
import com.mi.android.dratalin.assistant.cards.cricket.ui.NewCricketCardView;
import com.mi.android.dratalin.assistant.cards.news.NewsCard;
import com.mi.android.dratalin.assistant.cards.note.ui.NoteCardView;
import com.mi.android.dratalin.assistant.cards.ola.OlaCardView;
import com.mi.android.dratalin.assistant.cards.pnr.ui.TrainPnrCardView;
import com.mi.android.dratalin.assistant.cards.searchview.ui.SearchCardView;
import com.mi.android.dratalin.assistant.cards.settings.SettingsCardView;
import com.mi.android.dratalin.assistant.cards.shortcut.ui.ShortCutCardView;
import com.mi.android.dratalin.assistant.cards.utilities.ui.UtilitiesCardView;
import com.mi.android.dratalin.assistant.model.CardSource;
import com.mi.android.dratalin.assistant.stock.view.StockCardView;
import com.mi.android.dratalin.assistant.util.PALog;

import java.util.ArrayList;
import java.util.List;

public class CardManager {
    private static final String TAG = "CardManager";
    /**
     * Insertion order is not Key order: OLA_TRIP comes before UTILITIES, and STOCK before
     * TRAIN_PNR. List positions therefore cannot stand in for card ids.
     */
    private static List<CardSource> mCardSourceList = new ArrayList<CardSource>();
    /**
     * Holds the very instances also placed in mCardSourceList, which is what lets the identity
     * removal in getOrderedSourceList find them.
     */
    private static List<CardSource> mStablePositionCardSourceList = new ArrayList<>();

    /**
     * Ordinals serve as card ids, so reordering or inserting constants shifts every later id.
     * AGENDA_ASSISTANT keeps id 5 even when that card is not registered.
     */
    public enum Key {
        SEARCH,
        FUNCTION,
        NOTEBOARD,
        UTILITIES,
        OLA_TRIP,
        AGENDA_ASSISTANT,
        TRAIN_PNR,
        STOCK,
        CRICKET_MATCH,
        NEWSFLOW,
        SETTINGS
    }

    static {
        // Runs once when the class loads, before any getter returns, so callers get filled lists.
        loadCardSources();
    }

    /**
     * Returns the shared mutable list itself, so a caller's change alters the registry for
     * everyone.
     */
    public static List<CardSource> getCardSourceList() {
        return mCardSourceList;
    }

    /**
     * A copy of the registry without the fixed-position cards, which are matched by identity since
     * CardSource does not override equals.
     */
    public static List<CardSource> getOrderedSourceList() {
        // Example: on MIUI the registry has 11 entries and the result has 9; elsewhere the counts
        // are 10 and 8.
        List<CardSource> source = new ArrayList<>(getCardSourceList());
        List<CardSource> fixedSource = getStablePositionCardSourceList();
        for(CardSource c : fixedSource) {
            source.remove(c);
        }
        PALog.i(TAG, "getOrderedSourceList = "+source);
        return source;
    }

    public static List<CardSource> getStablePositionCardSourceList() {
        return mStablePositionCardSourceList;
    }

    /**
     * Clearing first makes a repeat call rebuild the lists rather than duplicate their entries.
     */
    private static void loadCardSources() {
        mCardSourceList.clear();
        mStablePositionCardSourceList.clear();

        // Kept in a local because the same instance must go into both lists for identity matching.
        CardSource search = new CardSource.Build()
                .id(Key.SEARCH.ordinal())
                .layoutResId(R.layout.ms_card_search_view)
                .prefKey("key_search")
                .viewClass(SearchCardView.class)
                .build();
        mCardSourceList.add(search);
        mStablePositionCardSourceList.add(search);

        mCardSourceList.add(new CardSource.Build()
                .id(Key.FUNCTION.ordinal())
                .layoutResId(R.layout.ms_card_shotcut_view)
                .prefKey("key_shortcuts")
                .name(R.string.ms_shortcuts)
                .viewClass(ShortCutCardView.class)
                .icon(R.drawable.ms_s_shortcut)
                .defaultShowMenu(true)
                .build());

        mCardSourceList.add(new CardSource.Build()
                .id(Key.NOTEBOARD.ordinal())
                .layoutResId(R.layout.ms_card_note_view)
                .prefKey("key_note")
                .name(R.string.ms_note)
                .viewClass(NoteCardView.class)
                .icon(R.drawable.ms_s_note)
                .headerClickEnable(true)
                .build());

        mCardSourceList.add(new CardSource.Build()
                .id(Key.OLA_TRIP.ordinal())
                .layoutResId(R.layout.ms_card_view_cab)
                .prefKey("key_ola_trip")
                .name(R.string.ms_ola_trip)
                .viewClass(OlaCardView.class)
                .defaultShowMenu(true)
                .icon(R.drawable.ms_ic_ola)
                .build());

        // The only card built with reload(true); every other card keeps the default false.
        mCardSourceList.add(new CardSource.Build()
                .id(Key.UTILITIES.ordinal())
                .layoutResId(R.layout.ms_card_utilities_view)
                .prefKey("key_utilities")
                .name(R.string.ms_utilities)
                .viewClass(UtilitiesCardView.class)
                .icon(R.drawable.ms_ic_utilities)
                .reload(true)
                .build());

        mCardSourceList.add(new CardSource.Build()
                .id(Key.STOCK.ordinal())
                .layoutResId(R.layout.ms_card_stock_view)
                .prefKey("key_stock")
                .name(R.string.ms_stock)
                .viewClass(StockCardView.class)
                .icon(R.drawable.ms_stock_card_icon_green)
                .defaultShowMenu(true)
                .build());

        mCardSourceList.add(new CardSource.Build()
                .id(Key.TRAIN_PNR.ordinal())
                .layoutResId(R.layout.ms_card_view_train_pnr)
                .prefKey("key_train_pnr")
                .name(R.string.ms_train_pnr_card_title)
                .viewClass(TrainPnrCardView.class)
                .icon(R.drawable.ms_icon_train_pnr)
                .build());

        // The agenda card is registered only on MIUI, so the registry's size and the positions of
        // later cards depend on the platform.
        if (SystemUtil.isMiuiSystem()) {
            mCardSourceList.add(new CardSource.Build()
                    .id(Key.AGENDA_ASSISTANT.ordinal())
                    .layoutResId(R.layout.ms_card_calendar)
                    .prefKey("key_agenda_assistant")
                    .name(R.string.ms_agenda_assistant)
                    .viewClass(AgendaAssistantCardView.class)
                    .headerClickEnable(true)
                    .defaultShowMenu(false)
                    .build());
        }

        mCardSourceList.add(new CardSource.Build()
                .id(Key.CRICKET_MATCH.ordinal())
                .layoutResId(R.layout.ms_card_view_new_cricket)
                .prefKey("key_cricket_match")
                .name(R.string.ms_cricket_title)
                .viewClass(NewCricketCardView.class)
                .icon(R.drawable.ms_icon_cricket)
                .defaultShowMenu(true)
                .build());

        // No name or icon is set, so both stay 0, as they do for search and settings.
        mCardSourceList.add(new CardSource.Build()
                .id(Key.NEWSFLOW.ordinal())
                .layoutResId(R.layout.ms_news_card_view)
                .prefKey("key_newsflow")
                .viewClass(NewsCard.class)
                .build());

        CardSource settings = new CardSource.Build()
                .id(Key.SETTINGS.ordinal())
                .layoutResId(R.layout.ms_setting_card_view)
                .prefKey("key_settings")
                .viewClass(SettingsCardView.class)
                .build();
        // Added last so it ends the registry; like search, the same instance also goes into the
        // fixed-position list.
        mCardSourceList.add(settings);
        mStablePositionCardSourceList.add(settings);
        // Prints prefKeys, because CardSource.toString returns prefKey.
        PALog.d(TAG,"loadCardSources: " + mCardSourceList.toString());
    }

}
