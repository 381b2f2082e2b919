/*
 * Keeps one Socket.IO connection for ride booking: a single shared socket carries the app's
 * requests out and the server's pushes in. A caller gets the instance with getInstance, calls
 * setListener with the activity in front, then startConnection to register the push handlers and
 * connect; stopConnection disconnects and removes them. Each request method emits its values by
 * position with an Ack, and each push handler may send the server a receipt. Both then pass the
 * raw payload text, tagged with an Action, to the current listener on that activity's UI thread.
 * Every request method except removeUser reports CONNECTION_ERROR instead of sending when its
 * connectivity check fails.
 */
package com.minetro.booking;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.minetro.Login.Activity_Book;
import com.minetro.Login.Searching_For_Driver_Now_Activity;
import com.minetro.common.Constants;
import com.minetro.util.CommonUtill;
import com.minetro.util.NetworkUtill;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketHelper {
    /**
     * Static, so every SocketHelper shares this one socket. The constructor assigns it, and it
     * stays null if the URL cannot be parsed; isConnected and every emit, on, off and connect call
     * here need it non-null.
     */
    private static Socket mSocket;


    /**
     * Set once, from the context of the first getInstance call; later calls with other contexts do
     * not replace it. onRequestAccept uses it to write preferences and to start Activity_Book.
     */
    Context context;
    /**
     * Read once when the class loads: the system property of that name, if set, overrides the
     * built-in default, and the constructor passes the result to IO.socket.
     */
    public static final String SOCKET_URL = System.getProperty("minetro.socket", "http://203.0.113.10:9040");
    /**
     * The single instance that getInstance returns, created lazily on its first call.
     */
    private static SocketHelper socketHelper;
    /**
     * Activity whose UI thread runs every listener callback; the emit methods also pass it to
     * NetworkUtill.isConnected. It must be set through setListener before any push arrives or any
     * emit method runs, because none of those paths checks it for null.
     */
    Activity act;

    /**
     * Receives every result this class produces, from pushes and from acks alike; only the offline
     * branches of the emit methods test it for null.
     */
    SocketEventListener socketEventListener;

    /**
     * Replaces the callback target for everything that follows, including acks to emits made
     * before the switch: each Ack reads act when it fires and each Runnable reads
     * socketEventListener when it runs, not when the emit was made.
     */
    public void setListener(Activity act, SocketEventListener socketEventListener) {
        this.act = act;
        this.socketEventListener = socketEventListener;
    }

    /**
     * Single callback through which both server pushes and replies to this class's own emits reach
     * the screen.
     */
    public interface SocketEventListener {
        /**
         * Tags naming which push or reply a payload came from. Most map one to one, but
         * already_accepted and bookingcancelled both arrive as BOOKING_REQUEST_CANCEL, and an
         * acceptride reply and a driveaccepted push both arrive as ACCEPT_REQUEST.
         */
        public enum Action {
            ADD_USER_RESULT, DRIVER_LOCATION_CHANGE, CUSTOMER_LOCATION_CHANGE, CHANGE_PIN_RESULT, SEND_REQUEST, ACCEPT_REQUEST, REJECT_REQUEST, BOOKING_CANCELED,
            MY_BOOKING_CANCELED, RECEIVE_REQUEST, BOOKING_REQUEST_CANCEL, DRIVER_IN_TRAFFIC, DRIVER_ARRIVED, DRIVER_STATUS_CHANGED,
            MY_STATUS_CHANGED, CONNECTION_ERROR, ARRIVED_CALLBACK, VALIDATE_RIDE, Update_Destination_Callback, Destination_Update_On, START_JOURNEY_CALLBACK, START_JOURNEY_ON, MY_BOOKING_REQUEST_CANCEL, VALIDATE_BOOKING_REQUEST, CHECKOUT_EMIT, CHECKOUT_ON, PAYMENT_EMIT, PAYMENT_ON, ON_ADVANCE_RIDE_START, EMERGENCY_LOCATION_UPDATE, PAYMENT_FAILURE
        }

        /**
         * Every result is a String: the server payload's toString text (JSON the listener must
         * parse itself), or the literal connecting together with CONNECTION_ERROR when an emit was
         * skipped.
         */
        public void socketResult(Object result, Action action);
    }

    /**
     * IO.socket only builds the client with default options; no connection opens until
     * startConnection. Because the socket goes into the static field, building another
     * SocketHelper would replace the socket that the existing instance uses.
     */
    public SocketHelper(Context context) {
        this.context = context;
        try {
            mSocket = IO.socket(SOCKET_URL);
        } catch (URISyntaxException e) {
            // On a malformed URL the error is only logged and mSocket keeps its earlier value,
            // which is null on the first construction.
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
    }

    /**
     * User id taken from the stored user record at the latest getInstance call; only
     * RequestoAcceptRide reads it, to put into its ack.
     */
    static String iduser;

    /**
     * Re-reads iduser on every call, even when the instance already exists, so a newly stored user
     * record takes effect at the next getInstance. The instance itself is built only once, with
     * the first caller's context.
     */
    public static SocketHelper getInstance(Context context) {
        // Reads the stored user record from private shared preferences; it is expected to be a
        // JSON object holding an id field.
        String channel = context.getSharedPreferences("minetro_pref", 0).getString("useremaildata", "");
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(channel);
            iduser = jobj.getString("id");
        } catch (JSONException e) {
            // A missing or unreadable record, or one without id, clears iduser so an older id is
            // not reused. JSONObject.put with a null value removes the key, so the
            // requesttoacceptride ack then goes out without user_id.
            iduser = null;
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
        // Lazy creation: only the first call constructs, which also builds the shared socket.
        if (socketHelper == null) {
            socketHelper = new SocketHelper(context);
        }
        return socketHelper;
    }

    /**
     * Reports the socket's own state, not the device's network state. It needs getInstance to have
     * run first, since only the constructor sets mSocket.
     */
    public static boolean isConnected() {
        return mSocket.connected();
    }

    /*=============================Listeners========================================*/

    private Emitter.Listener onPaymentFailure = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Handles the payment_failure push. Like the other acking handlers it reads booking_id
            // from the JSON payload, sends the server a receipt of booking_id plus a type, then
            // forwards the unchanged payload, here as PAYMENT_FAILURE. The type sent here is
            // checkout, the same value onCheckout sends.
            CommonUtill.print("SocketHelper === onPaymentFailure ====" + args[0].toString());
            // The empty default stays in the receipt when args[0] is not JSON or lacks booking_id,
            // because getString throws rather than returning null.
            String booking_id = "";
            try {
                JSONObject mainObj = new JSONObject(args[0].toString());
                booking_id = mainObj.getString("booking_id");
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
            // Socket.IO passes the server's ack callback as the last argument when the server
            // asked for one; the cast takes that for granted.
            Ack ack = (Ack) args[args.length - 1];
            JSONObject tempJson = new JSONObject();
            try {
                tempJson.put("booking_id", booking_id);
                tempJson.put("type", "checkout");
                // Example: a payload of {"booking_id":"42"} yields the receipt
                // {"booking_id":"42","type":"checkout"}. The receipt goes out on the socket's
                // thread before the UI callback is queued, and does not wait for it.
                ack.call(tempJson);
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
            // Listener code runs on the activity's main thread, so it may update views; args is
            // final so the Runnable can read it later.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.PAYMENT_FAILURE);
                }
            });
        }
    };


    private Emitter.Listener onCheckout = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Handles the checkout push: sends a checkout receipt and delivers CHECKOUT_ON. The
            // reply to this class's own checkout emit does not come through here; checkOut gets it
            // through its own Ack as CHECKOUT_EMIT.
            CommonUtill.print("SocketHelper === onCheckout ====" + args[0].toString());
            String booking_id = "";
            try {
                JSONObject mainObj = new JSONObject(args[0].toString());
                booking_id = mainObj.getString("booking_id");
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
            Ack ack = (Ack) args[args.length - 1];
            JSONObject tempJson = new JSONObject();
            try {
                tempJson.put("booking_id", booking_id);
                tempJson.put("type", "checkout");
                ack.call(tempJson);
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.CHECKOUT_ON);
                }
            });
        }
    };

    private Emitter.Listener onAdvanceRideStart = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Handles ride_started. It sends no receipt, so only args[0] is used, and the payload
            // reaches the listener as ON_ADVANCE_RIDE_START.
            CommonUtill.print("SocketHelper === onAdvanceRideStart ====" + args[0].toString());
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.ON_ADVANCE_RIDE_START);
                }
            });
        }
    };


    private Emitter.Listener onPayment = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Handles the makepayment push with a receipt of type makepayment and delivers
            // PAYMENT_ON. submitPayment emits an event of the same name but receives its reply
            // through its own Ack as PAYMENT_EMIT, not here.
            CommonUtill.print("SocketHelper === onPayment ====" + args[0].toString());
            String booking_id = "";
            try {
                JSONObject mainObj = new JSONObject(args[0].toString());
                booking_id = mainObj.getString("booking_id");
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
            Ack ack = (Ack) args[args.length - 1];
            JSONObject tempJson = new JSONObject();
            try {
                tempJson.put("booking_id", booking_id);
                tempJson.put("type", "makepayment");
                ack.call(tempJson);
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.PAYMENT_ON);
                }
            });
        }
    };


    private Emitter.Listener onStartJourney = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Handles the ridestart push with a receipt of type ridestart and delivers
            // START_JOURNEY_ON; the reply to startJurney's startride emit is the separate
            // START_JOURNEY_CALLBACK.
            CommonUtill.print("SocketHelper === onStartJourney ====" + args[0].toString());
            String booking_id = "";
            try {
                JSONObject mainObj = new JSONObject(args[0].toString());
                booking_id = mainObj.getString("booking_id");
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
            Ack ack = (Ack) args[args.length - 1];
            JSONObject tempJson = new JSONObject();
            try {
                tempJson.put("booking_id", booking_id);
                tempJson.put("type", "ridestart");
                ack.call(tempJson);
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.START_JOURNEY_ON);
                }
            });
        }
    };

    private Emitter.Listener onDestinationUpdate = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Handles destinationupdated without a receipt and delivers Destination_Update_On; the
            // reply to UpdateDestination arrives separately as Update_Destination_Callback.
            CommonUtill.print("SocketHelper === onDestinationUpdate ====" + args[0].toString());
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.Destination_Update_On);
                }
            });
        }
    };


    private Emitter.Listener onAlreadyAccepted = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Handles already_accepted without a receipt. It reuses BOOKING_REQUEST_CANCEL, the
            // tag onBookingRequestCanceled also uses, so a listener can tell the two apart only
            // from the payload.
            CommonUtill.print("SocketHelper === onAlreadyAccepted ====" + args[0].toString());
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.BOOKING_REQUEST_CANCEL);
                }
            });
        }
    };


    private Emitter.Listener onStatusChanged = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Handles user_status without a receipt and delivers DRIVER_STATUS_CHANGED; the reply
            // to this class's own statusupdate emit is MY_STATUS_CHANGED.
            CommonUtill.print("SocketHelper === onStatusChanged ====" + args[0].toString());
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.DRIVER_STATUS_CHANGED);
                }
            });
        }
    };


    private Emitter.Listener onlocationChange = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            // Handles driverlocationupdate with no log line and no receipt, tagging it
            // CUSTOMER_LOCATION_CHANGE; the reply to this class's locationchange emit is tagged
            // DRIVER_LOCATION_CHANGE instead.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.CUSTOMER_LOCATION_CHANGE);
                }
            });
        }
    };


    private Emitter.Listener onTrafic = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Handles the traffic push: receipt type traffic, delivered as DRIVER_IN_TRAFFIC.
            CommonUtill.print("SocketHelper === onTrafic ====" + args[0].toString());
            String booking_id = "";
            try {
                JSONObject mainObj = new JSONObject(args[0].toString());
                booking_id = mainObj.getString("booking_id");
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
            Ack ack = (Ack) args[args.length - 1];
            JSONObject tempJson = new JSONObject();
            try {
                tempJson.put("booking_id", booking_id);
                tempJson.put("type", "traffic");
                ack.call(tempJson);
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.DRIVER_IN_TRAFFIC);
                }
            });
        }
    };


    private Emitter.Listener onArived = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Handles the justarrived push: receipt type justarrived, delivered as DRIVER_ARRIVED.
            CommonUtill.print("SocketHelper === onArived ====" + args[0].toString());
            String booking_id = "";
            try {
                JSONObject mainObj = new JSONObject(args[0].toString());
                booking_id = mainObj.getString("booking_id");
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
            Ack ack = (Ack) args[args.length - 1];
            JSONObject tempJson = new JSONObject();
            try {
                tempJson.put("booking_id", booking_id);
                tempJson.put("type", "justarrived");
                ack.call(tempJson);
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.DRIVER_ARRIVED);
                }
            });
        }
    };


    private Emitter.Listener onRequestReject = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Handles driverejected without a receipt and delivers REJECT_REQUEST.
            CommonUtill.print("SocketHelper === onRequestReject ====" + args[0].toString());
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.REJECT_REQUEST);
                }
            });
        }
    };


    private Emitter.Listener onRequestAccept = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Handles driveaccepted. After the receipt it routes by booking_type: any booking that
            // is not advance goes to the current listener as ACCEPT_REQUEST, while an advance
            // booking is stored in preferences and opens Activity_Book, unless that screen or the
            // driver search screen is already showing.
            CommonUtill.print("SocketHelper === onRequestAccept ====" + args[0].toString());

            String booking_id = "";
            // Declared outside the try so the routing step below can reuse the parsed payload
            // instead of parsing it again.
            JSONObject object = null;
            try {
                object = new JSONObject(args[0].toString());
                booking_id = object.getString("booking_id");
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
            Ack ack = (Ack) args[args.length - 1];
            JSONObject tempJson = new JSONObject();
            try {
                tempJson.put("booking_id", booking_id);
                tempJson.put("type", "driveaccepted");
                ack.call(tempJson);
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }

            try {
                // The key is checked first, so a payload without booking_type takes the else
                // branch and is delivered as an ordinary acceptance; the value match ignores case,
                // so Advance also counts.
                if (object.has("booking_type") && object.getString("booking_type").equalsIgnoreCase("advance")) {
                    // Constants.CURRENT_SCREEN is compared with class names. When either screen is
                    // in front, an advance acceptance is acknowledged but neither stored nor
                    // delivered in this method, because this test has no else.
                    if (!Constants.CURRENT_SCREEN.equalsIgnoreCase(Activity_Book.class.getName()) && !Constants.CURRENT_SCREEN.equalsIgnoreCase(Searching_For_Driver_Now_Activity.class.getName())) {
                        // Copies a fixed set of fields by name; lat and long are kept under those
                        // keys. Any missing field makes getString throw, which skips the
                        // preference writes and the screen start and leaves only the log line.
                        JSONObject userJson = new JSONObject();
                        userJson.put("booking_id", object.getString("booking_id"));
                        userJson.put("driver_id", object.getString("driver_id"));
                        userJson.put("name", object.getString("name"));
                        userJson.put("phone_number", object.getString("phone_number"));
                        userJson.put("plate_number", object.getString("plate_number"));
                        userJson.put("car_type", object.getString("car_type"));
                        userJson.put("image", object.getString("image"));
                        userJson.put("car_model", object.getString("car_model"));
                        userJson.put("model_name", object.getString("model_name"));
                        userJson.put("ratings", object.getString("ratings"));
                        userJson.put("lat", object.getString("lat"));
                        userJson.put("long", object.getString("long"));
                        userJson.put("start_fare", object.getString("start_fare"));
                        userJson.put("after_fare", object.getString("after_fare"));
                        userJson.put("waiting_fare", object.getString("waiting_fare"));
                        userJson.put("surge_charge", object.getString("surge_charge"));
                        userJson.put("surge_percent", object.getString("surge_percent"));
                        userJson.put("pickuplat", object.getString("pickuplat"));
                        userJson.put("pickuplong", object.getString("pickuplong"));
                        userJson.put("dropofflat", object.getString("dropofflat"));
                        userJson.put("dropofflong", object.getString("dropofflong"));
                        userJson.put("booking_type", object.getString("booking_type"));

                        // commit writes synchronously, so booking_data and booking_status are
                        // saved before Activity_Book is started. The two edits commit separately,
                        // and the status is set to not_arrived for the new booking.
                        context.getSharedPreferences("booking_pref", Context.MODE_PRIVATE).edit().putString("booking_data", userJson.toString()).commit();
                        context.getSharedPreferences("booking_pref", Context.MODE_PRIVATE).edit().putString("booking_status", "not_arrived").commit();

                        // makeRestartActivityTask sets FLAG_ACTIVITY_NEW_TASK and
                        // FLAG_ACTIVITY_CLEAR_TASK, so Activity_Book becomes the root of a cleared
                        // task, and the start is allowed even when context is not an Activity.
                        Intent intent = new Intent(context, Activity_Book.class);
                        ComponentName cn = intent.getComponent();
                        Intent mainIntent = Intent.makeRestartActivityTask(cn);
                        context.startActivity(mainIntent);
                    }
                } else {
                    // Reached for every payload whose booking_type is absent or anything other
                    // than advance.
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.ACCEPT_REQUEST);
                        }
                    });
                }
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }

        }


    };
    private Emitter.Listener RequestoAcceptRide = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Handles requesttoacceptride. Its receipt alone adds user_id, taken from the static
            // iduser, next to booking_id and the type; the payload then reaches the listener as
            // RECEIVE_REQUEST.
            CommonUtill.print("SocketHelper === RequestoAcceptRide ====" + args[0].toString());
            String booking_id = "";
            try {
                JSONObject mainObj = new JSONObject(args[0].toString());
                booking_id = mainObj.getString("booking_id");
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
            Ack ack = (Ack) args[args.length - 1];

            CommonUtill.print("id_user4225=======" + iduser);

            JSONObject tempJson1 = new JSONObject();
            try {
                tempJson1.put("booking_id", booking_id);
                CommonUtill.print("id_user4225=======" + booking_id);
                tempJson1.put("type", "requesttoacceptride");
                // With iduser null, put removes the key, so the receipt carries only booking_id
                // and type. Example: iduser 7 and booking 42 give
                // {"booking_id":"42","type":"requesttoacceptride","user_id":"7"}.
                tempJson1.put("user_id", iduser);
                CommonUtill.print("id_user4225=======" +iduser+","+booking_id);
                ack.call(tempJson1);
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }


            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.RECEIVE_REQUEST);
                }
            });

        }
    };


    private Emitter.Listener onBookingRequestCanceled = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Handles bookingcancelled without a receipt and delivers BOOKING_REQUEST_CANCEL.
            CommonUtill.print("SocketHelper === onBookingRequestCanceled ====" + args[0].toString());
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.BOOKING_REQUEST_CANCEL);
                }
            });
        }
    };

    private Emitter.Listener onBookingCancel = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Handles cancelledafterbooking with a receipt of that type and delivers
            // BOOKING_CANCELED; the reply to cancelBookedRequest arrives separately as
            // MY_BOOKING_CANCELED.
            CommonUtill.print("SocketHelper === onBookingCanceled ====" + args[0].toString());
            String booking_id = "";
            try {
                JSONObject mainObj = new JSONObject(args[0].toString());
                booking_id = mainObj.getString("booking_id");
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
            CommonUtill.print("cancelledafterbooking" + booking_id);
            Ack ack = (Ack) args[args.length - 1];
            JSONObject tempJson = new JSONObject();
            try {
                tempJson.put("booking_id", booking_id);
                tempJson.put("type", "cancelledafterbooking");
                ack.call(tempJson);
            } catch (JSONException e) {
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.BOOKING_CANCELED);
                }
            });


        }
    };

    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Registered for both connect errors and connect timeouts. It only logs and never
            // reaches the listener, so screens learn of connection trouble only from the
            // CONNECTION_ERROR results of the emit methods.
            CommonUtill.print("SocketHelper === onConnectError ====" + args);
        }
    };


    //	user_id , lat , long , user_type  ,device_type , device_token
/*==========================================Methods===============================================*/

    public void loginUser(final String user_id, final String lat, final String lng, final String userType, String deviceType, final String deviceTocken) {
        // Registers the user with the server by emitting adduser with its six values in parameter
        // order; the reply arrives as ADD_USER_RESULT.
        CommonUtill.print("SocketHelper === onLogin ====" + user_id + "," + lat + "," + lng + "," + userType + "," + deviceTocken);


        // Only device connectivity is checked, not mSocket.connected(). An emit made while the
        // socket is still connecting is buffered by the client and sent once it connects, so
        // adduser can be called right after startConnection.
        if (NetworkUtill.isConnected(act)) {
            mSocket.emit("adduser", user_id, lat, lng, userType, deviceType, deviceTocken, new Ack() {
                @Override
                public void call(final Object... args) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtill.print("SocketHelper === onLogin ====" + args[0].toString());
                            socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.ADD_USER_RESULT);
                        }
                    });
                }
            });
        } else if (socketEventListener != null) {
            socketEventListener.socketResult("connecting", SocketEventListener.Action.CONNECTION_ERROR);
        }
    }

    /**
     * Emits locationchange with userType before the coordinates, which differs from the parameter
     * order; the server reads values by position, so the emit order is the one that must match it.
     * The reply arrives as DRIVER_LOCATION_CHANGE.
     */
    public void UserLocationChange(final String user_id, final String lat, final String lng, String userType, String booking_id) {
        CommonUtill.print("SocketHelper === UserLocationChange ====" + user_id + "," + lat + "," + lng + "," + userType + "," + booking_id);

        if (NetworkUtill.isConnected(act)) {
            mSocket.emit("locationchange", user_id, userType, lat, lng, booking_id, new Ack() {
                @Override
                public void call(final Object... args) {

                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.DRIVER_LOCATION_CHANGE);
                        }
                    });

                }
            });
        } else if (socketEventListener != null) {
            socketEventListener.socketResult("connecting", SocketEventListener.Action.CONNECTION_ERROR);
        }

    }

    /**
     * Sends rejectride. The reply is only logged and the queued Runnable is empty, so a successful
     * reject produces no Action for the listener.
     */
    public void Reject_Ride(String booking_id, String driver_id, String customerid) {
        CommonUtill.print("SocketHelper === Reject_Ride ====");
        // This gate also requires mSocket.connected(), so while the socket is still connecting the
        // method reports CONNECTION_ERROR instead of buffering the emit; the other ride-control
        // methods that test both share this behavior.
        if (NetworkUtill.isConnected(act) && mSocket.connected()) {
            mSocket.emit("rejectride", booking_id, driver_id, customerid, new Ack() {
                @Override
                public void call(final Object... args) {
                    CommonUtill.print("SocketHelper === Reject_Ride ====" + args[0].toString());
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                }
            });
        } else if (socketEventListener != null) {
            socketEventListener.socketResult("connecting", SocketEventListener.Action.CONNECTION_ERROR);
        }
    }

    /**
     * Sends acceptride with six values in parameter order. The reply is tagged ACCEPT_REQUEST, the
     * same tag a driveaccepted push uses, so a listener handling ACCEPT_REQUEST receives both
     * kinds of message.
     */
    public void Accept_Ride(String booking_id, String driver_id, String customerid, String bookingtype, String cartype, String booking_time1) {
        CommonUtill.print("SocketHelper === Accept_Ride ====" + booking_id + "," + driver_id + ",," + customerid + "," + bookingtype + "," + cartype + "," + booking_time1);
        if (NetworkUtill.isConnected(act) && mSocket.connected()) {
            mSocket.emit("acceptride", booking_id, driver_id, customerid, bookingtype, cartype, booking_time1, new Ack() {
                @Override
                public void call(final Object... args) {
                    CommonUtill.print("SocketHelper === Accept_Ride ====" + args[0].toString());
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.ACCEPT_REQUEST);
                        }
                    });

                }
            });
        } else if (socketEventListener != null) {
            socketEventListener.socketResult("connecting", SocketEventListener.Action.CONNECTION_ERROR);
        }
    }

    /**
     * Sends intraffic with both ids; like Reject_Ride, the reply is only logged and the listener
     * hears nothing on success.
     */
    public void inTrafic(String booking_id, String driver_id) {
        CommonUtill.print("SocketHelper === inTrafic ====" + booking_id + "==" + driver_id);
        if (NetworkUtill.isConnected(act) && mSocket.connected()) {
            mSocket.emit("intraffic", booking_id, driver_id, new Ack() {
                @Override
                public void call(final Object... args) {
                    CommonUtill.print("SocketHelper === inTrafic ====" + args[0].toString());
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                }
            });
        } else if (socketEventListener != null) {
            socketEventListener.socketResult("connecting", SocketEventListener.Action.CONNECTION_ERROR);
        }
    }


    /**
     * Sends arrived with the booking id and user type; the reply comes back as ARRIVED_CALLBACK.
     */
    public void arrived(String booking_id, String usertype) {
        CommonUtill.print("SocketHelper === arrived ====" + booking_id + "==" + usertype);
        if (NetworkUtill.isConnected(act) && mSocket.connected()) {
            mSocket.emit("arrived", booking_id, usertype, new Ack() {
                @Override
                public void call(final Object... args) {
                    CommonUtill.print("SocketHelper === arrived ====" + args[0].toString());

                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.ARRIVED_CALLBACK);
                        }
                    });

                }
            });
        } else if (socketEventListener != null) {
            socketEventListener.socketResult("connecting", SocketEventListener.Action.CONNECTION_ERROR);
        }
    }


    /**
     * Cancels a booking that is already assigned; the reply arrives as MY_BOOKING_CANCELED.
     */
    public void cancelBookedRequest(String booking_id, final String usertype) {
        CommonUtill.print("SocketHelper === cancelBookedRequest ====" + booking_id + "==" + usertype);
        if (NetworkUtill.isConnected(act) && mSocket.connected()) {
            mSocket.emit("cancelbookedrequest", booking_id, usertype, new Ack() {
                @Override
                public void call(final Object... args) {
                    CommonUtill.print("SocketHelper === cancelbookedrequest ====" + args[0].toString());

                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.MY_BOOKING_CANCELED);
                        }
                    });

                }
            });
        } else if (socketEventListener != null) {
            socketEventListener.socketResult("connecting", SocketEventListener.Action.CONNECTION_ERROR);
        }
    }

    /**
     * Cancels a pending request, sending the pickup point and vehicle along with the ids in
     * parameter order; the reply arrives as MY_BOOKING_REQUEST_CANCEL.
     */
    public void cancelRequest(String booking_id, String id, String usertype, String pickuplat, String pickuplong, String vehicle) {
        CommonUtill.print("SocketHelper === cancelRequest ====");

        if (NetworkUtill.isConnected(act) && mSocket.connected()) {
            mSocket.emit("cancelrequest", booking_id, id, usertype, pickuplat, pickuplong, vehicle, new Ack() {
                @Override
                public void call(final Object... args) {
                    CommonUtill.print("SocketHelper === cancelRequest ====" + args[0].toString());
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.MY_BOOKING_REQUEST_CANCEL);
                        }
                    });

                }
            });
        } else if (socketEventListener != null) {
            socketEventListener.socketResult("connecting", SocketEventListener.Action.CONNECTION_ERROR);
        }
    }


    /**
     * Sends validate_ride with the booking id and user type; the reply arrives as VALIDATE_RIDE.
     */
    public void validate_ride(String booking_id, String user_type) {
        CommonUtill.print("SocketHelper === validate_ride ====" + booking_id + " " + user_type);
        if (NetworkUtill.isConnected(act) && mSocket.connected()) {
            mSocket.emit("validate_ride", booking_id, user_type, new Ack() {
                @Override
                public void call(final Object... args) {
                    CommonUtill.print("SocketHelper === validate_ride ====" + args[0].toString());
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.VALIDATE_RIDE);
                        }
                    });

                }
            });
        } else if (socketEventListener != null) {
            socketEventListener.socketResult("connecting", SocketEventListener.Action.CONNECTION_ERROR);
        }
    }

    /**
     * Unlike every other emit method, this has no offline branch: when either check fails nothing
     * is sent and the listener is not told. The reply, when one comes, is only logged.
     */
    public void removeUser(String user_id) {
        CommonUtill.print("SocketHelper === removeUser ====" + user_id);
        if (NetworkUtill.isConnected(act) && mSocket.connected()) {
            mSocket.emit("removeuser", user_id, new Ack() {
                @Override
                public void call(final Object... args) {
                    CommonUtill.print("SocketHelper === removeuser ====" + args[0].toString());
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                }
            });
        }
    }

    /**
     * Sends pinchange with userType before the coordinates, mirroring UserLocationChange; it logs
     * nothing before sending, checks only device connectivity, and returns the reply as
     * CHANGE_PIN_RESULT.
     */
    public void UserPinLocationChange(final String user_id, final String lat, final String lng, String userType) {

        if (NetworkUtill.isConnected(act)) {
            mSocket.emit("pinchange", user_id, userType, lat, lng, new Ack() {
                @Override
                public void call(final Object... args) {

                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.CHANGE_PIN_RESULT);
                        }
                    });

                }
            });
        } else if (socketEventListener != null) {
            socketEventListener.socketResult("connecting", SocketEventListener.Action.CONNECTION_ERROR);
        }

    }

    /**
     * Sends statusupdate in parameter order with a device-only connectivity check; the reply
     * arrives as MY_STATUS_CHANGED.
     */
    public void UserStatusChange(String user_id, String statusType, String lat, String lng) {
        CommonUtill.print("SocketHelper === UserStatusChange ====" + user_id + "," + statusType + "," + lat + "," + lng);
        if (NetworkUtill.isConnected(act)) {
            mSocket.emit("statusupdate", user_id, statusType, lat, lng, new Ack() {
                @Override
                public void call(final Object... args) {
                    CommonUtill.print("SocketHelper === statusupdate ====" + args[0].toString());
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.MY_STATUS_CHANGED);
                        }
                    });

                }
            });
        } else if (socketEventListener != null) {
            socketEventListener.socketResult("connecting", SocketEventListener.Action.CONNECTION_ERROR);
        }
    }

    /**
     * Emits startride with just the booking id; the reply is START_JOURNEY_CALLBACK, separate from
     * the ridestart push handled by onStartJourney.
     */
    public void startJurney(String booking_id) {
        CommonUtill.print("SocketHelper === startJurney ====" + booking_id);
        if (NetworkUtill.isConnected(act)) {
            mSocket.emit("startride", booking_id, new Ack() {
                @Override
                public void call(final Object... args) {
                    CommonUtill.print("SocketHelper === startride ====" + args[0].toString());
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.START_JOURNEY_CALLBACK);
                        }
                    });

                }
            });
        } else if (socketEventListener != null) {
            socketEventListener.socketResult("connecting", SocketEventListener.Action.CONNECTION_ERROR);
        }
    }

    /**
     * Emits validate_surge_charge with its eight values in parameter order, and only while the
     * socket is connected; the reply arrives as VALIDATE_BOOKING_REQUEST.
     */
    public void customerValidateRide(String customer_id, String pickuplat, String pickuplong, String dropofflat, String dropofflong, String booking_time, String booking_type, String car_type) {
        CommonUtill.print("SocketHelper === customerValidateRide ====");
        if (NetworkUtill.isConnected(act) && mSocket.connected()) {
            mSocket.emit("validate_surge_charge", customer_id, pickuplat, pickuplong, dropofflat, dropofflong, booking_time, booking_type, car_type, new Ack() {
                @Override
                public void call(final Object... args) {
                    CommonUtill.print("SocketHelper === customerValidateRide ====" + args[0].toString());
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.VALIDATE_BOOKING_REQUEST);
                        }
                    });

                }
            });
        } else if (socketEventListener != null) {
            socketEventListener.socketResult("connecting", SocketEventListener.Action.CONNECTION_ERROR);
        }
    }

    public void customerPostRide(String customer_id, String pickuplat, String pickuplong, String dropofflat, String dropofflong, String vehicle, String cashtype, String booking_time, String promocode, String promo_user, String promo_amount, String promo_type, String payment_mode_promo, String promo_kms, String promo_vehicle_type, String message, String dropoflocname, String cust_name, String driverid, String booking_id, String pickuplocname, String type, String rating, String profilepic, String phoneno) {
        // Posts a ride request as postride with 25 positional values after logging most of them;
        // the reply arrives as SEND_REQUEST.
        CommonUtill.print("SocketHelper === customerPostRide ====" + customer_id);
        CommonUtill.print("SocketHelper === customerPostRide ====" + cashtype);
        CommonUtill.print("SocketHelper === customerPostRide ====" + promocode);
        CommonUtill.print("SocketHelper === customerPostRide ====" + promo_user);
        CommonUtill.print("SocketHelper === customerPostRide ====" + message);
        CommonUtill.print("SocketHelper === customerPostRide ====" + cust_name);
        CommonUtill.print("SocketHelper === customerPostRide ====" + driverid);
        CommonUtill.print("SocketHelper === customerPostRide ====" + booking_id);
        CommonUtill.print("SocketHelper === customerPostRide ====" + type);
        CommonUtill.print("SocketHelper === customerPostRide ====" + rating);
        CommonUtill.print("SocketHelper === customerPostRide ====" + profilepic);
        CommonUtill.print("SocketHelper === customerPostRide ====" + phoneno);
        CommonUtill.print("SocketHelper === customerPostRide ====" + booking_time);
        CommonUtill.print("SocketHelper === customerPostRide ====" + promo_amount);
        CommonUtill.print("SocketHelper === customerPostRide ====" + promo_type);
        CommonUtill.print("SocketHelper === customerPostRide ====" + payment_mode_promo);
        CommonUtill.print("SocketHelper === customerPostRide ====" + promo_kms);
        CommonUtill.print("SocketHelper === customerPostRide ====" + promo_vehicle_type);


        // In the emit, booking_id moves to the first position and the other 24 values follow in
        // their declared order. Moving any value here changes what the server reads at every later
        // position.
        if (NetworkUtill.isConnected(act) && mSocket.connected()) {
            mSocket.emit("postride", booking_id, customer_id, pickuplat, pickuplong, dropofflat, dropofflong, vehicle, cashtype, booking_time, promocode, promo_user, promo_amount, promo_type, payment_mode_promo, promo_kms, promo_vehicle_type, message, dropoflocname, cust_name, driverid, pickuplocname, type, rating, profilepic, phoneno, new Ack() {
                @Override
                public void call(final Object... args) {
                    CommonUtill.print("SocketHelper === customerPostRide ====" + args[0].toString());
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.SEND_REQUEST);
                        }
                    });

                }
            });
        } else if (socketEventListener != null) {
            socketEventListener.socketResult("connecting", SocketEventListener.Action.CONNECTION_ERROR);
        }
    }

    /**
     * Emits updatedestination with the new drop-off point and its location text; the reply arrives
     * as Update_Destination_Callback.
     */
    public void UpdateDestination(String booking_id, String dropofflat, String dropofflong, String dropOffLocation) {
        CommonUtill.print("SocketHelper === UpdateDestination ====" + booking_id + "," + dropofflat + "," + dropofflong);
        if (NetworkUtill.isConnected(act)) {
            mSocket.emit("updatedestination", booking_id, dropofflat, dropofflong, dropOffLocation, new Ack() {
                @Override
                public void call(final Object... args) {
                    CommonUtill.print("SocketHelper === UpdateDestination ====" + args[0].toString());
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.Update_Destination_Callback);
                        }
                    });

                }
            });
        } else if (socketEventListener != null) {
            socketEventListener.socketResult("connecting", SocketEventListener.Action.CONNECTION_ERROR);
        }
    }

    /**
     * Emits checkout with eight values. extra_charges is a float, so it goes out as a JSON number
     * while the other values are strings; the reply arrives as CHECKOUT_EMIT.
     */
    public void checkOut(String booking_id, String customerid, String driver_id, String car_number, String payment_mode, String route_id, String kilometer, float extra_charges) {
        CommonUtill.print("SocketHelper === checkOut ====" + kilometer + " == " + extra_charges + "==" + booking_id + "==" + payment_mode);
        if (NetworkUtill.isConnected(act)) {
            mSocket.emit("checkout", booking_id, customerid, driver_id, car_number, payment_mode, route_id, kilometer, extra_charges, new Ack() {
                @Override
                public void call(final Object... args) {
                    CommonUtill.print("SocketHelper === checkOut ====" + args[0].toString());
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.CHECKOUT_EMIT);
                        }
                    });

                }
            });
        } else if (socketEventListener != null) {
            socketEventListener.socketResult("connecting", SocketEventListener.Action.CONNECTION_ERROR);
        }
    }

    /**
     * Emits makepayment with 17 positional values after logging each one. extra_surge_charge and
     * cash_json go out as nested JSON objects and the rest as strings; the reply arrives as
     * PAYMENT_EMIT.
     */
    public void submitPayment(String booking_id, String customerid, String driver_id, String car_number, String payment_mode, String route_id, String kilometer, String extra_charges, String totalWaitingMinutes, String totalTravelingCharge, JSONObject extra_surge_charge, String promoamount, String totalWaitingCharge, String tencredits, String payment_failed, String transaction_charge,JSONObject cash_json) {
        CommonUtill.print("SocketHelper === booking_id ====" + booking_id);
        CommonUtill.print("SocketHelper === customerid ====" + customerid);
        CommonUtill.print("SocketHelper === driver_id ====" + driver_id);
        CommonUtill.print("SocketHelper === car_number ====" + car_number);
        CommonUtill.print("SocketHelper === payment_mode ====" + payment_mode);
        CommonUtill.print("SocketHelper === route_id ====" + route_id);
        CommonUtill.print("SocketHelper === kilometer ====" + kilometer);
        CommonUtill.print("SocketHelper === extra_charges ====" + extra_charges);
        CommonUtill.print("SocketHelper === totalWaitingMinutes ====" + totalWaitingMinutes);
        CommonUtill.print("SocketHelper === totalTravelingCharge ====" + totalTravelingCharge);
        CommonUtill.print("SocketHelper === extra_surge_charge ====" + extra_surge_charge);
        CommonUtill.print("SocketHelper === promoamount ====" + promoamount);
        CommonUtill.print("SocketHelper === totalWaitingCharge ====" + totalWaitingCharge);
        CommonUtill.print("SocketHelper === tencredits ====" + tencredits);
        CommonUtill.print("SocketHelper === payment_failed ====" + payment_failed);
        CommonUtill.print("SocketHelper === transaction_charge ====" + transaction_charge);
        CommonUtill.print("SocketHelper === cash_json ====" + cash_json);
        if (NetworkUtill.isConnected(act)) {
            mSocket.emit("makepayment", booking_id, customerid, driver_id, car_number, payment_mode, route_id, kilometer, extra_charges, totalWaitingMinutes, totalTravelingCharge, extra_surge_charge, promoamount, totalWaitingCharge, tencredits, payment_failed, transaction_charge,cash_json, new Ack() {
                @Override
                public void call(final Object... args) {
                    CommonUtill.print("SocketHelper === makepayment ====" + args[0].toString());
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.PAYMENT_EMIT);
                        }
                    });

                }
            });
        } else if (socketEventListener != null) {
            socketEventListener.socketResult("connecting", SocketEventListener.Action.CONNECTION_ERROR);
        }
    }

    /**
     * Emits emergency with the sender, booking and current position; the reply arrives as
     * EMERGENCY_LOCATION_UPDATE.
     */
    public void Emergency_LocationUpdate(String sender_id, String booking_id, String lat, String lng) {
        CommonUtill.print("SocketHelper === Emergency_LocationUpdate ====" + sender_id + "," + booking_id + "," + lat + "," + lng);
        if (NetworkUtill.isConnected(act)) {
            mSocket.emit("emergency", sender_id, booking_id, lat, lng, new Ack() {
                @Override
                public void call(final Object... args) {
                    CommonUtill.print("SocketHelper === Emergency_LocationUpdate ====" + args[0].toString());
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            socketEventListener.socketResult(args[0].toString(), SocketEventListener.Action.EMERGENCY_LOCATION_UPDATE);
                        }
                    });

                }
            });
        } else if (socketEventListener != null) {
            socketEventListener.socketResult("connecting", SocketEventListener.Action.CONNECTION_ERROR);
        }
    }

    /**
     * Registers every push handler on the shared socket, then connects. Handlers are added before
     * connecting so that no push can arrive before its handler exists.
     */
    public void startConnection() {
        // The listeners are added once; a screen that starts the connection again only connects it.
        if (mSocket.hasListeners("checkout")) {
            // checkout works as the marker because it is registered in the same batch as every
            // other handler and stopConnection removes it with the rest.
            mSocket.connect();
            return;
        }
        // Connect errors and connect timeouts share one handler.
        mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
        mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
        mSocket.on("driverlocationupdate", onlocationChange);
        mSocket.on("driverejected", onRequestReject);
        mSocket.on("driveaccepted", onRequestAccept);
        mSocket.on("requesttoacceptride", RequestoAcceptRide);
        mSocket.on("bookingcancelled", onBookingRequestCanceled);
        mSocket.on("traffic", onTrafic);
        mSocket.on("justarrived", onArived);
        mSocket.on("cancelledafterbooking", onBookingCancel);
        mSocket.on("user_status", onStatusChanged);
        mSocket.on("already_accepted", onAlreadyAccepted);
        mSocket.on("destinationupdated", onDestinationUpdate);
        mSocket.on("ridestart", onStartJourney);
        mSocket.on("checkout", onCheckout);
        mSocket.on("makepayment", onPayment);
        mSocket.on("ride_started", onAdvanceRideStart);
        mSocket.on("payment_failure", onPaymentFailure);
        mSocket.connect();
    }

    /**
     * Disconnects the shared socket, then removes each handler by the same object that
     * startConnection added. hasListeners for checkout is then false again, so the next
     * startConnection registers every handler afresh. Because the socket is shared, this stops
     * pushes for every screen, not just the caller.
     */
    public void stopConnection() {
        mSocket.disconnect();
        mSocket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
        mSocket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
        mSocket.off("driverlocationupdate", onlocationChange);
        mSocket.off("driverejected", onRequestReject);
        mSocket.off("driveaccepted", onRequestAccept);
        mSocket.off("requesttoacceptride", RequestoAcceptRide);
        mSocket.off("bookingcancelled", onBookingRequestCanceled);
        mSocket.off("traffic", onTrafic);
        mSocket.off("justarrived", onArived);
        mSocket.off("cancelledafterbooking", onBookingCancel);
        mSocket.off("user_status", onStatusChanged);
        mSocket.off("already_accepted", onAlreadyAccepted);
        mSocket.off("destinationupdated", onDestinationUpdate);
        mSocket.off("ridestart", onStartJourney);
        mSocket.off("checkout", onCheckout);
        mSocket.off("makepayment", onPayment);
        mSocket.off("ride_started", onAdvanceRideStart);
        mSocket.off("payment_failure", onPaymentFailure);

    }


}
