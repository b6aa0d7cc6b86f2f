/*
 * Shows a cancelable list dialog built from parallel arrays of item titles and item ids. When an
 * item is tapped, it passes the dialog id and that item's id back to the editor through menuEvent.
 * It is a Runnable so that displayMenu can post it to the UI thread.
 */
package com.norvifen.frames.opengl;

import android.app.AlertDialog;
import android.content.DialogInterface;

// ---------------------------------------------------------------------------
// Brings up option menu for Kimi editor
// ---------------------------------------------------------------------------
class DialogMenu implements Runnable {
    private String mTitle;
    String mId;
    private String[] mItemTitles;
    String[] mItemIds;

    public DialogMenu(String title, String id, String[] itemTitles, String[] itemIds) {
        mTitle = title;
        mId = id;
        mItemTitles = itemTitles;
        mItemIds = itemIds;
    }
    
    @Override
    public void run() {        
        OpenGLActivity ctx = OpenGLActivity.getInstance();
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        
        //dont show the title when there are more than 3 items
        if(mItemTitles.length < 4){
            builder.setTitle(mTitle);
        }

        builder.setItems(mItemTitles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface diag, int which) {
                // which indexes mItemTitles, so mItemIds must be at least as long as mItemTitles
                // or this throws ArrayIndexOutOfBoundsException.
                AndroidToKimiEditorBridge.menuEvent(mId, mItemIds[which]);
            }
        });
        // No cancel listener is set, so dismissing the dialog sends no menuEvent.
        builder.setCancelable(true);
        builder.show();
    }
}
