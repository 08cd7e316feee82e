/*
 * Holds a response as a Head object plus a data string, with plain accessors and no other logic.
 */
package com.mi.android.dratalin.assistant.cards.cricket.bean;

public class CricketResponse {

    private Head head;
    private String data;

    public String getData() {
        return data;
    }

    public Head getHead() {
        return head;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setHead(Head head) {
        this.head = head;
    }
}
