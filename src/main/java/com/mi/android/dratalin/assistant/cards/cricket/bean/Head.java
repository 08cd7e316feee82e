package com.mi.android.dratalin.assistant.cards.cricket.bean;

/**
 * Header of a cricket API response; its time is the IV seed for decrypting the data.
 */
public class Head {
    private String time;

    public String getTime() {
        return time;
    }
}
