/*
 * Maps a MotionEvent action code to a readable name for logging, covering down, up, move, outside
 * and cancel.
 */
package com.mi.android.newsflow.widgeet.utils;

import android.view.MotionEvent;

public class TouchEventUtil{

    public static String getTouchAction(int action){
        String actionName = "";
        switch (action){
            case MotionEvent.ACTION_DOWN:
                actionName = "ACTION_DOWN";
                break;
            case MotionEvent.ACTION_UP:
                actionName = "ACTION_UP";
                break;
            case MotionEvent.ACTION_MOVE:
                actionName = "ACTION_MOVE";
                break;
            case MotionEvent.ACTION_OUTSIDE:
                actionName = "ACTION_OUTSIDE";
                break;
            case MotionEvent.ACTION_CANCEL:
                actionName = "ACTION_CANCEL";
                break;
            default:
                // Any other code yields the number, for example ACTION_POINTER_DOWN (5) gives
                // "Unknow:id=5".
                actionName = "Unknow:id=" + action;
                break;
        }

        return actionName;
    }
}
