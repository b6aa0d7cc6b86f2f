package com.norvifen.frames.opengl;

import android.view.MotionEvent;

// ---------------------------------------------------------------------------
//  Keeps track of a set of MotionEvent data to delegate to AndroidToKimiEditorBridge
// ---------------------------------------------------------------------------
class BridgedTouches {
    public float[] xLocs;
    public float[] yLocs;
    public int action;

    /**
     * Coordinates are copied into new arrays, one slot per pointer index, so they outlive the
     * MotionEvent.
     */
    void initLocs(MotionEvent event) {
        int count = event.getPointerCount();
        xLocs = new float[count];
        yLocs = new float[count];
        for (int pointer = 0; pointer < count; ++pointer) {
            xLocs[pointer] = event.getX(pointer);
            yLocs[pointer] = event.getY(pointer);
        }
    }

    public BridgedTouches(MotionEvent event) {
        initLocs(event);
        // The masked action drops the pointer-index bits. A lifted secondary pointer and a cancel
        // end the touches; secondary pointer down events match no case in delegate and are dropped.
        action = event.getActionMasked();
    }

    public void delegate() {
       switch (action) {
           case MotionEvent.ACTION_DOWN: AndroidToKimiEditorBridge.touchesBegan(xLocs, yLocs); break;
           case MotionEvent.ACTION_UP:
           case MotionEvent.ACTION_POINTER_UP:
           case MotionEvent.ACTION_CANCEL: AndroidToKimiEditorBridge.touchesEnded(xLocs, yLocs); break;
           case MotionEvent.ACTION_MOVE: AndroidToKimiEditorBridge.touchesMoved(xLocs, yLocs); break;
       }
    }
}
