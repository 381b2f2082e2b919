/*
 * Holds app-wide keys and numbers: intent and preference keys, notification and request codes,
 * distance thresholds, booking state strings, and a few mutable static fields that act as shared
 * global state. The private constructor stops instances, so everything is reached statically.
 */
package com.minetro.common;

/**
 * Class for create constant values used in common.
 */
public class Constants {


    public static final String PAYMENTDONE = "PAYMENTDONE";
    public static final String URL = "url";
    public static final String ACTION = "action";
    public static final String DATA = "data";
    public static final String BOOKING_DATA = "booking_data";
    public static final int BOOKING_NOTIFY = 10;
    public static final String FCM_ACTION = "ten.vehicle.fcm.action";
    public static final String LOCATION_ACTION = "ten.vehicle.location.action";
    /**
     * FROM_FCM and FROM_SOCKET reuse the values of ACCEPT_NOTIFY and CANCEL_BOOKING (13 and 14),
     * so these codes can only be told apart within their own group.
     */
    public static final int FROM_FCM = 13;
    public static final int FROM_SOCKET = 14;
    public static final int ARRIVED_NOTIFY = 12;

    public static final double LOCATION_CHANGE_MAX_DISTANCE = 100.0;
    public static final double LOCATION_CHANGE_MIN_DISTANCE = 15.0;
    public static final double ARRIVED_DISTANCE = 100.0;
    public static final int ACCEPT_NOTIFY = 13;
    public static final int IN_TRAFFIC_NOTIFY = 11;
    public static final int CANCEL_BOOKING = 14;
    public static final int START_RIDE = 15;
    public static final int REQUEST_RIDE = 16;
    public static final String CHECKOUT = "CHECKOUT";
    public static final int CHECKOUT_NOTIFY = 17;
    public static final double GPS_LOSS_DISTANDE = 500.0;
    public static final String POINT_FROM_GPS = "GPS";
    public static final String POINT_FROM_API = "GAPI";
    public static final String OFFLINE = "offline";
    public static final String ONLINE = "online";
    public static final String NOT_ARRIVED = "not_arrived";
    public static final String ARRIVED = "arrived";
    public static final String START_JOURNEY = "start_journey";
    public static final String END_JOURNEY = "end_journey";
    public static final int BOOKING_NOTIFY_Customer = 25;


    public static final String APP_BACKGROUND = "app_background";
    public static final String APP_RUNNING = "app_running";
    /**
     * Unlike the surrounding constants this is not final, so any class can change it and every
     * reader sees the new value.
     */
    public static String IS_ACTIVE = "Yes";

    /**
     * Mutable as well; its value is whatever the last writer set, starting at 0.
     */
    public static int DIALOG_TYPE = 0;
    public static final int START_ADVANCE_RIDE = 18;
    public static final int UPDATE_DESTINATION = 19;
    public static final String ADVANCED_BOOKING = "advance";
    public static final String NORMAL_BOOKING = "current";


    public static final int REQUEST_CODE_LOGIN_FB = 101;
    public static final int ZOOM_LEVEL = 16;


    public static final int SPEED_LIMIT = 5;

    /**
     * Starts empty and, not being final, is changed at runtime; the same holds for
     * IS_LOCATION_SKIP.
     */
    public static String CURRENT_SCREEN = "";
    public static final String BOOKING_STATUS = "booking_status";
    public static boolean IS_LOCATION_SKIP = false;
    public static final String BOOKING_PREF = "booking_pref";


    private Constants() {
    }
}
