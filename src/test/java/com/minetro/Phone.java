package com.minetro;

import static org.junit.Assert.assertEquals;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The phone of another user of a ride (a customer's, or a driver's), played by a socket client of its own that
 * speaks the app's side of SocketHelper's protocol: it registers at a place (a driver goes online there), acks
 * and keeps the server's pushes, and emits events as the app does. A test's phones are closed when it ends.
 */
public final class Phone {
    /** The pick-up (Royal Palace) and the drop-off (Wat Phnom) of the place list, 1.6 km apart. */
    public static final double PICK_LAT = 11.5637, PICK_LNG = 104.9310, DROP_LAT = 11.5762, DROP_LNG = 104.9232;
    private static final List<Phone> OPEN = new CopyOnWriteArrayList<>();
    public final JSONObject user;
    public final String id;
    /** A driver's offer and booking, once taken; a customer's payment. */
    public JSONObject offer;
    public String booking, payment = "cash";
    public final Map<String, BlockingQueue<JSONObject>> pushes = new ConcurrentHashMap<>();
    private final Socket socket;
    private final double lat, lng;

    /** A new account's phone (with these sign-up fields) at that place. */
    public Phone(String type, String phone, double lat, double lng, Object... fields) throws Exception {
        user = TestServer.account(type, phone, fields);
        id = user.getString("id");
        this.lat = lat;
        this.lng = lng;
        IO.Options own = new IO.Options();
        own.forceNew = true;  // a connection of its own, not the app's
        own.transports = new String[] {"websocket"};  // no polling-to-websocket upgrade to race with
        socket = IO.socket(TestServer.get().socketUrl(), own);
        for (String event : new String[] {"requesttoacceptride", "bookingcancelled", "cancelledafterbooking",
                "driveaccepted", "driverejected", "justarrived", "ridestart", "checkout", "makepayment", "traffic",
                "destinationupdated", "driverlocationupdate"}) {
            socket.on(event, args -> {
                if (args[args.length - 1] instanceof Ack) {
                    ((Ack) args[args.length - 1]).call(new JSONObject());
                }
                queue(event).add((JSONObject) args[0]);
            });
        }
        socket.connect();
        OPEN.add(this);
        emit("adduser", id, "" + lat, "" + lng, type, "android", "token-" + id);
        if (type.equals("driver")) {
            emit("statusupdate", id, "online", "" + lat, "" + lng);
        }
    }

    private BlockingQueue<JSONObject> queue(String event) {
        return pushes.computeIfAbsent(event, e -> new LinkedBlockingQueue<>());
    }

    /** Emits an event as the app's SocketHelper does and returns the server's ack. */
    public JSONObject emit(String event, Object... args) throws Exception {
        BlockingQueue<Object> answer = new ArrayBlockingQueue<>(1);
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = (Ack) reply -> answer.add(reply[0]);
        socket.emit(event, all);
        Object reply = answer.poll(10, TimeUnit.SECONDS);
        if (reply == null) {
            throw new AssertionError("no answer to " + event);
        }
        return (JSONObject) reply;
    }

    /** The next push of that event to this phone (the app's main loop runs meanwhile). */
    public JSONObject next(String event) throws Exception {
        TestServer.waitFor(() -> !queue(event).isEmpty());
        return queue(event).poll();
    }

    /** Reports the driver's position on the way to the booked ride, as the ride screen does (no waiting). */
    public void move(double lat, double lng) {
        socket.emit("locationchange", id, "driver", "" + lat, "" + lng, booking, (Ack) reply -> { });
    }

    /** Books a ride now (a standard car, paid in this way, with a note) as the searching screen posts it. */
    public String book() throws Exception {
        return book(user, "current", "", payment);
    }

    /** Books a ride of that customer from this phone's place to Wat Phnom; its booking id. */
    public String book(JSONObject customer, String type, String utcTime, String payment) throws Exception {
        JSONObject r = emit("postride", "", customer.getString("id"), "" + lat, "" + lng, "" + DROP_LAT,
                "" + DROP_LNG, "1", payment, utcTime, "", "0", "0", "", "", "0", "", "Blue door", "Wat Phnom",
                "Sok " + customer.getString("last_name"), "0", "Royal Palace", type, "0", "",
                customer.getString("phone_number"));
        assertEquals(r.toString(), "0", r.getString("status"));
        return r.getString("bookingid");
    }

    /**
     * A ride of the customer with this driver, requested and played to its end: paid in cash when completed, else
     * cancelled by the customer before the driver takes it. Its booking id.
     */
    public String ride(JSONObject customer, boolean completed) throws Exception {
        String c = customer.getString("id"), booking = book(customer, "current", "", "cash");
        if (!completed) {
            emit("cancelrequest", booking, c, "", "", "", "");
        } else {
            checkout(booking, c, "3.5");
            emit("makepayment", booking, c, id, "", "cash");
        }
        return booking;
    }

    /**
     * This driver takes the customer's booked ride to its checkout, that many km on (accepted, arrived, journey
     * started): the fare that the server computed.
     */
    public JSONObject checkout(String booking, String customerId, String km) throws Exception {
        assertEquals("0", emit("acceptride", booking, id, customerId, "current", "1", "").getString("accepted"));
        emit("arrived", booking, "driver");
        emit("startride", booking);
        return emit("checkout", booking, customerId, id, "", "cash", "0", km, "0");
    }

    /** Closes the phones of the test that ends (a driver goes offline first). */
    static void closeAll() throws Exception {
        for (Phone phone : OPEN) {
            if (phone.socket.connected() && phone.user.getString("type").equals("driver")) {
                phone.emit("statusupdate", phone.id, "offline", "0", "0");
            }
            phone.socket.disconnect();
        }
        OPEN.clear();
    }
}
