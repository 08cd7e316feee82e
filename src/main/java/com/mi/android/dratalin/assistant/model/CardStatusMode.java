/*
 * Plain data holder for a list of card states, each with a string card id, a platform code and an
 * activation flag.
 */
package com.mi.android.dratalin.assistant.model;

import java.util.List;

public class CardStatusMode {
    public List<CardStatus> cards;

    static public class CardStatus {
        public String cardId;
        public int platform;
        public boolean activated;
    }
}
