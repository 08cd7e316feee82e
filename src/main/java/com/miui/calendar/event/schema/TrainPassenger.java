/*
 * A plain holder of five string fields for one passenger, with no logic. toString prints each
 * field in quotes, so an unset field appears as 'null'.
 */
package com.miui.calendar.event.schema;

public class TrainPassenger {
    public String name;
    public String carriageNum;
    public String seatType;
    public String seatNum;
    public String berth;

    @Override
    public String toString() {
        return "TrainPassenger{" +
                "name='" + name + '\'' +
                ", carriageNum='" + carriageNum + '\'' +
                ", seatType='" + seatType + '\'' +
                ", seatNum='" + seatNum + '\'' +
                ", berth='" + berth + '\'' +
                '}';
    }
}
