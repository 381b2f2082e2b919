/*
 * Holds the app's web-service URLs as string constants that are built once, when the class loads.
 * A server host is taken from a system property, falling back to the production host, and each
 * endpoint name is appended to it after "webservices/". The two map URLs take an optional maps
 * host instead. Callers only read the constants, and the class cannot be instantiated.
 */
package com.minetro.others;

public class Urls {
    /**
     * Default value for SERVER; its trailing slash matters because HOST appends "webservices/"
     * with no separator of its own.
     */
    private static final String IP_PRODUCTION = "http://203.0.113.10/";
    private static final String IP_DEVELOPMENT = "http://203.0.113.20";
    private static final String IP_STAGING = "http://203.0.113.30/devstudio-stg3/taxibooking/";
    private static final String IP_LOCAL = "http://192.168.6.61/CI/minetro/";
    private static final String IP_PRE_PRODUCTION = "http://203.0.113.30";
    /**
     * The hosts come from the Java system properties minetro.server (the app's server, for its web services
     * and images) and minetro.maps (the maps web services), defaulting to the production hosts.
     */
    private static final String SERVER = System.getProperty("minetro.server", IP_PRODUCTION);
    /**
     * This property has no default here: null means it is unset, and each of the two map URLs
     * below picks its own fallback host. An override must not end in a slash, since those paths
     * begin with one.
     */
    private static final String MAPS = System.getProperty("minetro.maps");
    private static final String HOST = SERVER + "webservices/";
    /**
     * Image URLs are resolved against the server root itself, without the webservices/ segment.
     */
    public static final String IMAGE_URL = SERVER;
    /**
     * With the default host this is the production root followed by "webservices/signin";
     * USERSFBLOGIN resolves to the identical URL.
     */
    public static final String USERSLOGIN = HOST + "signin";
    public static final String USERFORGOTPASSWORD = HOST + "forgotPassword";
    /**
     * CUSTOMERSIGNUPFB, CUSTOMER_ADD and DRIVER_ADD all resolve to the same "signup" URL.
     */
    public static final String CUSTOMERSIGNUPFB = HOST + "signup";
    public static final String USERSFBLOGIN = HOST + "signin";
    public static final String VERIFYOTPNO = HOST + "verifyOTP";
    public static final String RESEND_OTP = HOST + "resendOTP";
    public static final String STATE_LIST = HOST + "state_list";
    public static final String TERMS_AND_CONDITIONS = HOST + "terms_and_conditions";
    public static final String CUSTOMER_ADD = HOST + "signup";
    public static final String DRIVER_ADD = HOST + "signup";
    public static final String TAXI_COMPANY = HOST + "taxi_company";
    public static final String CAR_TYPE = HOST + "car_type";
    public static final String FAVROUITE = HOST + "favourite";
    public static final String GETFAVOURITE = HOST + "getfavourite";
    public static final String DELFAVOURITE = HOST + "deletefav";
    public static final String CHANGEPASSWORD = HOST + "resetPassword";
    public static final String LOGOUT = HOST + "logout";
    public static final String EDITPROFILE = HOST + "edit_user_profile";
    public static final String EDITUSERIMAGE = HOST + "edit_user_image";
    public static final String CONTACTUS = HOST + "contact_us";
    public static final String ABOUTUS = HOST + "about_us";
    public static final String GETEMAILANDCONTACT = HOST + "getEmailAndContact";
    /**
     * Ends in "?" so callers append the query string directly; with no maps property the host is
     * maps.google.com over plain http.
     */
    public static final String GOOGLE_PLACES_API_DIRECTION = (MAPS == null ? "http://maps.google.com" : MAPS) + "/maps/api/directions/json?";
    /**
     * Ends with "latlng=" so the caller appends the coordinates and any further parameters; the
     * default host is maps.googleapis.com over https.
     */
    public static final String GOOGLE_GEOCODE = (MAPS == null ? "https://maps.googleapis.com" : MAPS) + "/maps/api/geocode/json?latlng=";
    public static final String GET_TAXI_CHARGES = HOST + "getTaxiCharges";
    public static final String GET_TAXI_CHARGES_ON = HOST + "getTaxiChargesOnCompany";
    public static final String GET_PROMO_DETAIL = HOST + "get_promo_details";
    public static final String TEN_CREDIT_DATA = HOST + "get_tencredit_details";
    public static final String CREDIT_HISTORY_DATA = HOST + "get_tencredit_history";
    public static final String GET_BOOKING_HISTORY = HOST + "get_booking_list";
    public static final String GET_COMPLETED_BOOKING = HOST + "get_completed_booking_list";
    public static final String GET_EMERGENCY_CONTACTS = HOST + "get_emergency_contacts";
    public static final String SCHEDULE = HOST + "get_advance_bookings";
    public static final String RATE_THE_RIDE = HOST + "rate_the_ride";
    public static final String USER_DEVICE_TOKEN = HOST + "user_device_token";
    public static final String GIFT_SHARE = HOST + "giftCodeById";
    public static final String NOTIFICATION_LIST = HOST + "notification_list";
    public static final String CHANGE_NOTIFICATION_STATUS = HOST + "change_notification_status";
    public static final String DELETE_NOTIFICATION = HOST + "delete_notification";
    public static final String GET_BOOKING_HISTORY_DETAIL = HOST + "get_booking_history_detail";
    public static final String CONCERN_LIST = HOST + "concern_list";
    public static final String SAVE_REPORT = HOST + "save_report";
    public static final String UPLOAD_ROUTE_IMAGE = HOST + "upload_route_img";
    public static final String PROMO = HOST + "get_promo_code";
    public static final String CHANGE_NOTIFICATION_READ_UNREAD = HOST + "change_nt_status";
    public static final String IS_REPORTED = HOST + "is_reported";
    public static final String CHECK_USER_PASSWORD = HOST + "check_user_password";
    public static final String LOCATION_CHANGE = HOST + "locationchange";
    public static final String CHANGE_LANGUAGE = HOST + "changeLanguage";
    public static final String PAYMENT_MANAGE_CARD = HOST + "paypal_payment_manage_card";
    public static final String PAYMENT_DELETE_CARD = HOST + "paypal_payment_delete_card";
    public static final String ADD_CARD = HOST + "paypal_add_card";
    public static final String PAYMENT_SELECT_CARD = HOST + "paypal_payment_select_card";
    /**
     * This is a different endpoint from CHANGEPASSWORD, which targets "resetPassword".
     */
    public static final String CHANGE_PASSWORD = HOST + "changePassword";
    public static final String DROPDOWNLIST = HOST + "dropDownList";
    public static final String GET_ALL_USER_DATA = HOST + "get_all_user_data";


    /**
     * Private so the class is only a holder of constants.
     */
    private Urls() {

    }
}
