/*
 * Every confirmation dialog goes through openDialog with a message string and a
 * DialogCallback.Action, so one callback can serve several dialogs and tell them apart by the
 * action it receives. The other methods start system activities from the given activity: location
 * settings, this app's details page, a direct call and an SMS composer.
 */
package com.minetro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.minetro.R;
import com.minetro.listener.DialogCallback;

/**
 * The confirmation dialogs and the system screens (settings, call, SMS) that the screens open.
 */
public class AppUtill {

    public static void openAlertMessageNoGps(Activity activity, DialogCallback callback) {
        openDialog(activity, R.string.gps_seems, callback, DialogCallback.Action.GPS);
    }

    public static void openAppExitDialog(Activity activity, DialogCallback callback) {
        openDialog(activity, R.string.are_you_exit, callback, DialogCallback.Action.EXIT);
    }

    public static void openLogoutDialog(Activity activity, DialogCallback callback) {
        openDialog(activity, R.string.are_you_sure, callback, DialogCallback.Action.LOGOUT);
    }

    public static void openPermissionDialog(Activity activity, DialogCallback callback, DialogCallback.Action action) {
        // The caller picks the action, so replies to different permission prompts stay distinct.
        openDialog(activity, R.string.allow_permission, callback, action);
    }

    public static void openLocationSettingActivity(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static void openPermissionSettingActivity(Activity activity) {
        // The "package" URI with this app's name opens the settings page of this app alone.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        // Starts the settings screen in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void openCallActivity(Activity activity, String number) {
        // ACTION_CALL places the call without the dialer's confirmation and needs the CALL_PHONE
        // permission, failing with a SecurityException otherwise.
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }

    public static void openSendSMSActivity(Activity activity, String number, String message) {
        // "smsto:" sends the intent to messaging apps, and "sms_body" fills in the message text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", message);
        activity.startActivity(intent);
    }

    /**
     * Yes and no report YES and NO; backing out of the dialog reports CANCEL.
     */
    private static void openDialog(Activity activity, int message, final DialogCallback callback, final DialogCallback.Action action) {
        // Pressing a button dismisses the dialog without calling the cancel listener, so each
        // dialog reports one selection.
        new AlertDialog.Builder(activity)
                .setMessage(activity.getResources().getString(message))
                .setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onAction(DialogCallback.Selection.YES, action);
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onAction(DialogCallback.Selection.NO, action);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Fires on the back key or on a touch outside the dialog.
                        callback.onAction(DialogCallback.Selection.CANCEL, action);
                    }
                })
                .show();
    }
}
