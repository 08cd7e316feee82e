/*
 * Preference key constants, including stored note card data and whether calendar permission was
 * already requested.
 */
package com.mi.android.dratalin.assistant.model;

public interface Pref {
    String KEY_ENCRYPT = "key_encrypt_assi";
    String CARD_DATA_NOTE_STR = "card_data_note_str";
    String KEY_HAS_REQUEST_CALENDAR_PERMISSION = "key_has_request_calendar_permission";
}
