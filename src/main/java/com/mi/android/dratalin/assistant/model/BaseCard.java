/*
 * Card contract for binding a CardSource, querying data of type T and refreshing the view with
 * such data.
 */
package com.mi.android.dratalin.assistant.model;

public interface BaseCard<T> {


    void bindView(CardSource cardSource);

    T queryItemData();

    void refreshView(T tableData);

}
