/*
 * Reports which button the user chose in a dialog, and which action that dialog was for.
 */
package com.minetro.listener;

public interface DialogCallback {

    void onAction(Selection selection, Action action);

    enum Selection {
        YES,
        NO,
        CANCEL
    }

    enum Action {
        EXIT,
        LOGOUT,
        GPS,
        LOCATION_PERMISSION,
        IMAGE_PERMISSION,
        CALL_PERMISSION,
        SMS_PERMISSION
    }
}
