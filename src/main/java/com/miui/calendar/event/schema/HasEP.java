package com.miui.calendar.event.schema;

/**
 * Decodes the Instances column hasExtendedProperties. Bit 0 tells whether the event has extended
 * properties at all (the stock 0/1 value); the bits above it carry the event type: 0 agenda,
 * 3 credit, 5 train, 6 flight, 7 birthday, 13 electricity bill, 14 gas bill, 16 loan. A stock
 * value of 0 or 1 therefore reads as a plain agenda event.
 */
public class HasEP {
    private int mValue;

    public HasEP(int value) {
        mValue = value;
    }

    public int getEventType() {
        return mValue >> 1;
    }
}
