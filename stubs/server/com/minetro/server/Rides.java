// Part of the replacement of the Minetro app's backend, which can't be had: the Socket.IO side
// (netty-socketio) with the ride lifecycle between a customer's socket and a driver's: registration,
// positions, offers (requesttoacceptride), acceptance, arrival, start, checkout with the fare, payment,
// cancellations, advance bookings and surge (see backend_contract.md §3 and §5). The app emits positional
// arguments; every event is acked with one JSON value, and the pushes the app acks carry an ack callback.
package com.minetro.server;

import com.corundumstudio.socketio.AckCallback;
import com.corundumstudio.socketio.AckMode;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.minetro.server.Store.Booking;
import com.minetro.server.Store.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static com.minetro.server.MinetroServer.dbl;
import static com.minetro.server.MinetroServer.m;
import static com.minetro.server.MinetroServer.num;
import static com.minetro.server.MinetroServer.str;

/**
 * Ride state lives in the store's bookings and users, and every change to it is made while holding
 * the store's monitor: the socket handlers lock it in on(), and the timer tasks lock it
 * themselves. A booking moves searching, then accepted, arrived, started, checkout and completed;
 * an advance booking is scheduled first, and cancelled or expired end a request early.
 */
final class Rides {
    /**
     * A timer of this length is scheduled for each offer in dispatch; when it fires, offerTimeout
     * declines that driver and dispatch offers the request to the next one.
     */
    static final int OFFER_SECONDS = 17;          // the driver's dialog runs 15 s; no answer counts as a decline
    static final int SEARCH_SECONDS = 190;        // the app gives up after about 180 s without telling us
    /**
     * How long an acked push waits for the app's ack before onTimeout resends it as FCM through
     * fallback.
     */
    static final int ACK_SECONDS = 30;
    /**
     * The cap on a booking's pending offers: dispatch stops adding drivers once offers holds this
     * many, so at most three drivers see the same request at once.
     */
    static final int PARALLEL_OFFERS = 3;
    static final int ADVANCE_LEAD_MINUTES = 15;   // an advance ride starts this long before its time
    /**
     * Radii in metres, compared with Geo.distance: OFFER for dispatch candidates, NEARBY for the
     * driver list around a point, SURGE for counting demand and supply.
     */
    static final double OFFER_RADIUS_M = 10000, NEARBY_RADIUS_M = 5000, SURGE_RADIUS_M = 5000;
    /** The FCM message types standing in for socket pushes that found no socket. */
    static final Map<String, String> FCM = Map.of("driveaccepted", "ride_accepted", "traffic", "traffic_notification",
            "justarrived", "arrived_notification", "ridestart", "ridestarted_notification", "checkout", "checkout",
            "cancelledafterbooking", "cancelled_notification", "payment_failure", "gateway_rejected",
            "destinationupdated", "destination_change", "ride_started", "start_advance_ride", "requesttoacceptride",
                    "ride_request");

    /**
     * Receives the socket and the event's arguments as strings, padded with empty strings to the
     * count given to on(); the value it returns is sent as the event's ack.
     */
    interface Handler {
        Object handle(SocketIOClient client, List<String> a);
    }

    /** An early answer (the event's ack) thrown from inside a handler. */
    static final class Answer extends RuntimeException {
        private static final long serialVersionUID = 1L;
        /**
         * Transient because the reply can be any object, so it is kept out of serialization of the
         * exception.
         */
        final transient Object answer;

        Answer(Object answer) {
            // The stack trace is not writable and suppression is off, so the throw is cheap; it is
            // only a way to return a reply early, and on() catches it.
            super(null, null, false, false);
            this.answer = answer;
        }
    }

    /**
     * Guard used by the handlers: when the condition holds, the reply unwinds the handler and on()
     * acks it. Anything the handler changed before the throw stays changed.
     */
    private static void answerIf(boolean condition, Object answer) {
        if (condition) {
            throw new Answer(answer);
        }
    }

    /**
     * The shared store; its object is also the single lock that handlers, timer tasks and the
     * disconnect listener take.
     */
    private final Store s;
    private final SocketIOServer io;
    /**
     * Maps a user id to the session of the socket that last sent adduser; a new adduser from the
     * same user replaces the old session.
     */
    private final Map<String, UUID> sockets = new HashMap<>();
    /**
     * One thread runs every search, offer and advance timer in turn; each of those tasks takes the
     * store lock itself. The thread is a daemon, so pending timers do not keep the process alive.
     */
    private final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "minetro-ride-timers");
        t.setDaemon(true);
        return t;
    });

    /**
     * Binds to loopback only and registers every listener before io.start(), so no event can
     * arrive without its handler.
     */
    Rides(MinetroServer srv, int port) {
        this.s = srv.store;
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        c.setPort(port);
        // With manual acks the library does not ack on its own; on() sends each handler's reply
        // with sendAckData.
        c.setAckMode(AckMode.MANUAL);
        c.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(c);
        // Drops every user mapped to the closed session, under the lock, so client() returns null
        // for them afterwards and pushes go through fallback.
        io.addDisconnectListener(client -> {
            synchronized (s) {
                sockets.values().removeIf(id -> id.equals(client.getSessionId()));
            }
        });
        // The number is the argument count: adduser reads a[0] as the user id, a[1] and a[2] as
        // the position and a[5] as the device token.
        on("adduser", 6, this::addUser);
        on("removeuser", 1, (cl, a) -> {
            // The mapping is removed only while it still points at the caller's socket, so an old
            // socket cannot unregister the session that replaced it.
            if (cl.getSessionId().equals(sockets.get(a.get(0)))) {
                sockets.remove(a.get(0));
            }
            return m("status", "success", "user_id", a.get(0));
        });
        // a[0] is the user, a[2] and a[3] the position and a[4] the booking the driver is on; the
        // reply is the free drivers around that user.
        on("locationchange", 5, (cl, a) -> location(a.get(0), a.get(2), a.get(3), a.get(4)));
        // Lists the free drivers around the pin in a[2] and a[3] and leaves out a[0]; a coordinate
        // that does not parse becomes 0.
        on("pinchange", 4, (cl, a) -> nearby(dbl(a.get(2), 0), dbl(a.get(3), 0), a.get(0)));
        on("statusupdate", 4, (cl, a) -> statusUpdate(a));
        on("validate_surge_charge", 8, (cl, a) -> validateSurge(a));
        on("postride", 25, (cl, a) -> postRide(a));
        on("rejectride", 3, (cl, a) -> reject(a));
        on("acceptride", 6, (cl, a) -> accept(a));
        on("intraffic", 2, (cl, a) -> inTraffic(a));
        on("arrived", 2, (cl, a) -> arrived(a));
        on("startride", 1, (cl, a) -> startRide(a));
        on("updatedestination", 4, (cl, a) -> updateDestination(a));
        on("checkout", 8, (cl, a) -> checkout(a));
        on("makepayment", 17, (cl, a) -> makePayment(a));
        // a[0] is the booking and a[1] the type of the user cancelling; an unknown booking reaches
        // cancelBooked as null and is refused there.
        on("cancelbookedrequest", 2, (cl, a) -> cancelBooked(s.bookings.get(a.get(0)), a.get(1)));
        on("cancelrequest", 6, (cl, a) -> cancelRequest(a));
        on("validate_ride", 2, (cl, a) -> validateRide(a));
        on("emergency", 4, (cl, a) -> emergency(a));
        io.start();
    }

    /**
     * shutdownNow drops every pending offer, search and advance timer without running it.
     */
    void stop() {
        timers.shutdownNow();
        io.stop();
    }

    /**
     * Each position is typed Object, so every argument is decoded as whatever JSON value it is and
     * then turned into a string with str.
     */
    private void on(String event, int argc, Handler h) {
        Class<?>[] types = new Class<?>[argc];
        Arrays.fill(types, Object.class);
        io.addMultiTypeEventListener(event, (client, data, ack) -> {
            List<String> a = new ArrayList<>();
            for (Object o : data) {
                a.add(str(o));
            }
            // Padding lets a handler read any index below argc without a bounds check; an argument
            // the app left out reads as an empty string.
            while (a.size() < argc) {
                a.add("");
            }
            Object reply;
            try {
                synchronized (s) {
                    reply = h.handle(client, a);
                }
            } catch (Answer e) {
                reply = e.answer;
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = m("status", "failed", "comment", "Server error: " + e);
            }
            // The reply is dropped when the app emitted the event without an ack function.
            if (ack.isAckRequested()) {
                ack.sendAckData(reply);
            }
        }, types);
    }

    private static void log(String text) {
        System.out.println("[minetro-server] " + text);
    }

    /**
     * Null when the user never sent adduser, the session is gone or its channel is closed; emit
     * then uses fallback, and dispatch leaves that driver out.
     */
    private SocketIOClient client(String userId) {
        UUID id = sockets.get(userId);
        SocketIOClient c = id == null ? null : io.getClient(id);
        return c != null && c.isChannelOpen() ? c : null;
    }

    /** Sends a server push; those the app acks get an ack callback. With no socket (or no ack) it goes as FCM. */
    private void emit(String userId, String event, Map<String, Object> payload, boolean withAck) {
        SocketIOClient c = client(userId);
        if (c == null) {
            fallback(userId, event, payload);
            return;
        }
        // A push without an ack goes out at once and is not resent; only a missing socket sends it
        // through fallback.
        if (!withAck) {
            c.sendEvent(event, payload);
            return;
        }
        log("-> " + userId + " " + event + " " + payload.getOrDefault("booking_id", ""));
        // The ack wait is ACK_SECONDS. onSuccess only logs. onTimeout runs outside the handlers,
        // so it takes the store lock before fallback writes to the store.
        c.sendEvent(event, new AckCallback<Object>(Object.class, ACK_SECONDS) {
            @Override
            public void onSuccess(Object result) {
                log("<- " + userId + " acked " + event + ": " + result);
            }

            @Override
            public void onTimeout() {
                synchronized (s) {
                    fallback(userId, event, payload);
                }
            }
        }, payload);
    }

    /**
     * Only events listed in FCM reach the phone this way; any other event that finds no socket,
     * such as driverlocationupdate, bookingcancelled or makepayment, is dropped. The data map has
     * type first and then every payload value as a string.
     */
    private void fallback(String userId, String event, Map<String, Object> payload) {
        String type = FCM.get(event);
        if (type == null) {
            return;
        }
        // Advance offers are pushed with their own type, so a driver is told the request is for
        // later.
        if (event.equals("requesttoacceptride") && "advance".equals(payload.get("bookingtype"))) {
            type = "advance_ride_request";
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("type", type);
        payload.forEach((k, v) -> data.put(k, str(v)));
        s.push(userId, data);
    }

    // ------------------------------------------------------------------ users and positions

    private static boolean setLocation(User u, String lat, String lng) {
        // A fix of exactly 0,0, which is also what unreadable text gives, counts as no position:
        // the method returns false and the stored position is kept. A latitude of 0 with a
        // longitude of 5 is still accepted.
        double la = dbl(lat, 0), lo = dbl(lng, 0);
        if (la == 0 && lo == 0) {
            return false;
        }
        u.lat = la;
        u.lng = lo;
        u.located = true;
        return true;
    }

    /**
     * Registers the socket for a[0] and records the position and the device token. A device token
     * is stored only when a[5] is not empty.
     */
    private Object addUser(SocketIOClient cl, List<String> a) {
        User u = s.users.get(a.get(0));
        answerIf(u == null, m("status", "failed", "comment", "Unknown user " + a.get(0)));
        sockets.put(u.id, cl.getSessionId());
        setLocation(u, a.get(1), a.get(2));
        if (!a.get(5).isEmpty()) {
            u.deviceToken = a.get(5);
        }
        // A driver gets again every offer it holds, which may have gone out while it had no
        // socket. dispatchAll runs next because dispatch only picks drivers whose socket is open,
        // so this driver may now qualify for waiting requests.
        if (u.isDriver()) {
            for (Booking b : s.bookings.values()) {
                if (b.offers.containsKey(u.id)) {
                    emit(u.id, "requesttoacceptride", offerJson(b), true);  // the offer it may have missed
                }
            }
            dispatchAll();
        }
        return m("status", "success", "user_id", u.id, "type", u.type, "online_status", u.online ? "online"
                : "offline");
    }

    /**
     * A driver is busy when it is assigned to any booking that is active; every booking is scanned
     * on each call.
     */
    private boolean busy(User d) {
        return s.bookings.values().stream().anyMatch(b -> d.id.equals(b.driverId) && b.active());
    }

    /**
     * dispatch skips drivers that hold an offer, so each driver has at most one pending offer at a
     * time.
     */
    private boolean holdsOffer(User d) {
        return s.bookings.values().stream().anyMatch(b -> b.offers.containsKey(d.id));
    }

    /**
     * The drivers shown on the map: online, located, not busy, within NEARBY_RADIUS_M of the point
     * and not the excluded id. Drivers that are not Active are not left out here, unlike in
     * dispatch.
     */
    private List<Object> nearby(double lat, double lng, String exclude) {
        List<Object> out = new ArrayList<>();
        for (User d : s.users.values()) {
            if (d.isDriver() && d.online && d.located && !d.id.equals(exclude) && !busy(d)
                    && Geo.distance(lat, lng, d.lat, d.lng) <= NEARBY_RADIUS_M) {
                out.add(m("driver_id", d.id, "lat", d.lat, "long", d.lng, "car_type", d.carType));
            }
        }
        return out;
    }

    /**
     * An unknown user gets an empty list. A driver's new position is forwarded to the customer
     * only when a[4] names an active booking this driver is assigned to; the push has no ack.
     */
    private Object location(String userId, String lat, String lng, String bookingId) {
        User u = s.users.get(userId);
        if (u == null) {
            return new ArrayList<>();
        }
        // When the fix is rejected, the returned list is still built around the user's stored
        // position.
        if (setLocation(u, lat, lng) && u.isDriver()) {
            Booking b = s.bookings.get(bookingId);
            if (b != null && u.id.equals(b.driverId) && b.active()) {
                emit(b.customerId, "driverlocationupdate", m("userid", u.id, "lat", str(u.lat), "long", str(u.lng),
                        "booking_id", b.id), false);
            }
        }
        return nearby(u.lat, u.lng, u.id);
    }

    /**
     * The REST route for a position report: it has the same effects as locationchange and drops
     * the driver list.
     */
    Map<String, Object> restLocation(String userId, String userType, String lat, String lng, String bookingId) {
        if (s.users.get(userId) == null) {
            return Rest.fail(2, "User does not exist");
        }
        location(userId, lat, lng, bookingId);
        return Rest.ok("Location updated", m("user_id", userId));
    }

    /**
     * Tells every registered non-driver session that the driver went online or offline; the push
     * has no ack and no fallback.
     */
    private void broadcastStatus(User d) {
        for (Map.Entry<String, UUID> e : sockets.entrySet()) {
            User u = s.users.get(e.getKey());
            SocketIOClient c = io.getClient(e.getValue());
            if (u != null && !u.isDriver() && c != null) {
                c.sendEvent("user_status", m("driver_id", d.id, "status", d.online ? "online" : "offline"));
            }
        }
    }

    /**
     * Only acts on a driver that is online, so repeated calls change nothing. The online time is
     * added to onlineMillis, and each offer the driver holds is declined with dismissal, so its
     * dialog closes and dispatch offers the request to others.
     */
    private void setOffline(User d) {
        if (d.online) {
            d.online = false;
            d.onlineMillis += System.currentTimeMillis() - d.onlineSince;
            for (Booking b : s.bookings.values()) {
                if (b.offers.containsKey(d.id)) {
                    decline(b, d.id, true);
                }
            }
            broadcastStatus(d);
        }
    }

    /**
     * The socket mapping is removed after setOffline, so the bookingcancelled pushes can still
     * reach the driver's socket.
     */
    void loggedOut(User u) {
        if (u.isDriver()) {
            setOffline(u);
        }
        sockets.remove(u.id);
    }

    /**
     * a[0] is the driver, a[1] the wanted status and a[2] and a[3] the position. The position is
     * stored before any check, so a driver that is refused still moves on the map. Going offline
     * has no checks.
     */
    private Object statusUpdate(List<String> a) {
        User d = s.users.get(a.get(0));
        answerIf(d == null || !d.isDriver(), m("status", "offline", "comment", "Unknown driver"));
        setLocation(d, a.get(2), a.get(3));
        if (!"online".equalsIgnoreCase(a.get(1))) {
            setOffline(d);
            return m("status", "offline", "comment", "You are offline");
        }
        // Going online needs an Active account and a wallet above 0; a wallet of exactly 0 is
        // refused.
        answerIf(!"Active".equals(d.status), m("status", "offline", "comment", "Your account is not active"));
        answerIf(d.wallet <= 0, m("status", "offline", "comment",
                "Your credit is used up: please top up to go online"));
        // onlineSince is set only when the driver changes from offline to online, so a repeated
        // online request does not restart the online time.
        if (!d.online) {
            d.online = true;
            d.onlineSince = System.currentTimeMillis();
            broadcastStatus(d);
        }
        // A driver that has just come online may be offered requests that are already waiting.
        dispatchAll();
        return m("status", "online", "comment", "You are online");
    }

    // ------------------------------------------------------------------ booking requests and offers

    /** The customer's ride in progress (a search the app may have given up on does not count). */
    private Booking ongoing(User c) {
        // Returns the first match in the map's iteration order; a search alone never counts, so
        // the customer can send a new request.
        for (Booking b : s.bookings.values()) {
            if (c.id.equals(b.customerId) && b.active() && !"searching".equals(b.status)) {
                return b;
            }
        }
        return null;
    }

    /** Surge when the open requests around a point are at least as many as the free drivers there. */
    private boolean surge(double lat, double lng, String customerId) {
        // Example: two other customers searching within 5 km and two free drivers there gives 2 >=
        // 2, so surge applies. With no other searches there is never a surge, even when no drivers
        // are near. The customer's own searches are not counted.
        long demand = s.bookings.values().stream().filter(b -> "searching".equals(b.status)
                && !b.customerId.equals(customerId)
                && Geo.distance(lat, lng, b.pLat, b.pLng) <= SURGE_RADIUS_M).count();
        long supply = s.users.values().stream().filter(d -> d.isDriver() && d.online && d.located && !busy(d)
                && Geo.distance(lat, lng, d.lat, d.lng) <= SURGE_RADIUS_M).count();
        return demand > 0 && demand >= supply;
    }

    private Object validateSurge(List<String> a) {
        User c = s.users.get(a.get(0));
        answerIf(c == null || !"Active".equals(c.status), m("status", "failed", "surge_charge", false,
                "extra_surge_charge", "0", "comment", "Your account is not active"));
        answerIf(ongoing(c) != null, m("status", "failed", "surge_charge", false, "extra_surge_charge", "0",
                "comment", "You already have a ride in progress"));
        // a[1] and a[2] are the pick-up and a[6] the booking type; an advance booking never
        // surges. postRide applies the same rule, so the quote matches the stored surcharge unless
        // the counts change in between.
        boolean surge = !"advance".equalsIgnoreCase(a.get(6)) && surge(dbl(a.get(1), 0), dbl(a.get(2), 0), c.id);
        return m("status", "success", "surge_charge", surge, "extra_surge_charge", num(surge ? Store.SURGE_PERCENT : 0),
                "comment", surge ? "High demand: a surcharge applies" : "");
    }

    /**
     * postRide's refusal has status "1"; its success reply has "0".
     */
    private static Map<String, Object> refuse(String comment) {
        return m("status", "1", "comment", comment);
    }

    /**
     * Positions: a[0] a booking to resend, a[1] the customer, a[2] to a[5] the pick-up and
     * drop-off, a[6] the vehicle types, a[7] the payment mode, a[8] the advance time, a[9] a promo
     * or gift code, a[16] the message, a[17] the drop name, a[19] the declined drivers, a[20] the
     * pick-up name and a[21] the booking type.
     */
    private Object postRide(List<String> a) {
        User c = s.users.get(a.get(1));
        answerIf(c == null || c.isDriver(), refuse("Unknown customer"));
        answerIf(!"Active".equals(c.status), refuse("Your account is not active"));
        Booking old = a.get(0).isEmpty() ? null : s.bookings.get(a.get(0));
        if (old != null) {  // the app's resend: offer the same request again, without the drivers who declined
            // A resend is refused only for another customer's booking or a finished one; dispatch
            // then does nothing for a booking that is not open.
            answerIf(!old.customerId.equals(c.id) || Set.of("cancelled", "expired", "completed").contains(old.status),
                    refuse("This request is no longer open: no driver was found"));
            // a[19] holds comma-separated driver ids. Blanks and "0" are skipped, so "12, 0,,15"
            // adds 12 and 15.
            for (String d : a.get(19).split(",")) {
                if (!d.isBlank() && !d.trim().equals("0")) {
                    old.declined.add(d.trim());
                }
            }
            dispatch(old);
            return m("status", "0", "bookingid", old.id, "comment", "Searching for a driver");
        }
        // NaN is the default, so a missing coordinate is refused rather than read as 0; if any one
        // of the four is NaN, the sum is NaN.
        double pLat = dbl(a.get(2), Double.NaN), pLng = dbl(a.get(3), Double.NaN);
        double dLat = dbl(a.get(4), Double.NaN), dLng = dbl(a.get(5), Double.NaN);
        answerIf(Double.isNaN(pLat + pLng + dLat + dLng), refuse("Pick-up and drop-off are required"));
        String type = "advance".equalsIgnoreCase(a.get(21)) ? "advance" : "current";
        // An empty list means types 1, 2, 3 and 6. Spaces are removed, so "1, 2" becomes "1,2",
        // and each type must match a driver's carType exactly in dispatch.
        String vehicle = a.get(6).isEmpty() ? "1,2,3,6" : a.get(6).replace(" ", "");
        // At least one listed type must have a fare table.
        answerIf(Arrays.stream(vehicle.split(",")).noneMatch(t -> Store.fareTable(t) != null),
                refuse("No fare is set for this vehicle type"));
        // The mode is lowercased; anything other than cash, credit or card is treated as cash.
        String mode = Set.of("cash", "credit", "card").contains(a.get(7).toLowerCase()) ? a.get(7).toLowerCase()
                : "cash";
        // Only current requests are checked against a ride in progress, and ongoing() ignores
        // searches. The loop below expires the customer's older search.
        answerIf(type.equals("current") && ongoing(c) != null, refuse("You already have a ride in progress"));
        for (Booking x : s.bookings.values()) {
            if (type.equals("current") && c.id.equals(x.customerId) && "searching".equals(x.status)) {
                expire(x.id);  // a new request replaces the search the app gave up on
            }
        }
        answerIf(mode.equals("card") && c.cards.isEmpty(), refuse("Please add a card before paying by card"));
        String time = Store.now();
        if (type.equals("advance")) {
            // The advance time must be at least 55 minutes ahead when parsed by Store.millis. Cash
            // is refused for advance bookings.
            long at = Store.millis(a.get(8));
            answerIf(at < System.currentTimeMillis() + 55 * 60_000L,
                    refuse("An advance booking must be at least one hour ahead"));
            answerIf(mode.equals("cash"), refuse("Advance bookings are paid with TEN credit or by card"));
            // The booking time of an advance ride is the customer's trimmed text; for a current
            // ride it is now.
            time = a.get(8).trim();
        }
        Booking b = new Booking(s.newBookingId());
        b.customerId = c.id;
        b.type = type;
        b.vehicle = vehicle;
        b.cashType = mode;
        b.bookingTime = time;
        b.addedDate = Store.now();
        b.pLat = pLat;
        b.pLng = pLng;
        b.dLat = dLat;
        b.dLng = dLng;
        b.message = a.get(16).trim();
        b.dropName = a.get(17);
        b.pickupName = a.get(20);
        String code = a.get(9).trim();
        // A promo code wins over a gift code. A gift code alone counts only when its owner is
        // someone else and the customer has no referral code recorded yet. promoUser is the gift
        // owner's id whenever one matched, else "0".
        User owner = code.isEmpty() ? null : s.giftOwner(code);
        if (s.promo(code) != null || (owner != null && owner != c && c.referralUsedCode.isEmpty())) {
            b.promoCode = s.promo(code) != null ? s.promo(code).code : owner.giftCode;
            b.promoUser = owner != null ? owner.id : "0";
        }
        // The surcharge is fixed when the request is made; only current rides surge.
        b.surgePercent = type.equals("current") && surge(pLat, pLng, c.id) ? Store.SURGE_PERCENT : 0;
        // The booking is stored before its timer and its offers exist, because those tasks look it
        // up by id.
        s.bookings.put(b.id, b);
        log("ride request " + b.id + " (" + type + ", vehicle " + vehicle + ", " + mode + ") by " + c.id);
        if (type.equals("current")) {
            // A current request expires after SEARCH_SECONDS unless accept cancels the timer
            // first.
            b.timer = timers.schedule(() -> expire(b.id), SEARCH_SECONDS, TimeUnit.SECONDS);
        } else {
            b.status = "scheduled";
            // The advance start runs ADVANCE_LEAD_MINUTES before the booking time, for example at
            // 09:45 for a 10:00 ride. A delay below zero is clamped to zero, so the start runs at
            // once.
            long delay = Store.millis(time) - ADVANCE_LEAD_MINUTES * 60_000L - System.currentTimeMillis();
            b.timer = timers.schedule(() -> startAdvance(b.id), Math.max(0, delay), TimeUnit.MILLISECONDS);
            s.notify(c, "Advance booking " + b.id + " received for " + time + " UTC", "<p>We will find a driver for "
                    + b.pickupName + " &rarr; " + b.dropName + ".</p>");
        }
        // Advance requests are offered right away too, and busy drivers may take them.
        dispatch(b);
        return m("status", "0", "bookingid", b.id, "booking_id", b.id, "comment", "Searching for a driver");
    }

    /**
     * Runs dispatch on every booking, over a copy of the values; dispatch itself skips bookings
     * that are not open.
     */
    private void dispatchAll() {
        for (Booking b : new ArrayList<>(s.bookings.values())) {
            dispatch(b);
        }
    }

    /** Offers an open request to the nearest free online drivers of a matching type, a few at a time. */
    private void dispatch(Booking b) {
        // Open means still searching, or scheduled with no driver. An accepted advance booking
        // stays scheduled but has a driver, so it is left out.
        boolean open = "searching".equals(b.status) || ("scheduled".equals(b.status) && b.driverId.isEmpty());
        if (!open) {
            return;
        }
        List<String> types = Arrays.asList(b.vehicle.split(","));
        List<User> candidates = new ArrayList<>();
        for (User d : s.users.values()) {
            // A candidate is an Active, online, located driver with an open socket, a listed car
            // type, no earlier decline of this request, no other pending offer, within
            // OFFER_RADIUS_M, and not busy unless the request is advance.
            if (d.isDriver() && d.online && d.located && "Active".equals(d.status) && client(d.id) != null
                    && types.contains(d.carType) && !b.declined.contains(d.id) && !holdsOffer(d)
                    && (b.type.equals("advance") || !busy(d)) && Geo.distance(b.pLat, b.pLng, d.lat,
                            d.lng) <= OFFER_RADIUS_M) {
                candidates.add(d);
            }
        }
        // Nearest to the pick-up first, so with drivers at 1, 3, 5 and 8 km the first three get
        // the offer.
        candidates.sort(Comparator.comparingDouble(d -> Geo.distance(b.pLat, b.pLng, d.lat, d.lng)));
        for (User d : candidates) {
            // Pending offers count toward the cap, so after one of three declines only the freed
            // slot is filled.
            if (b.offers.size() >= PARALLEL_OFFERS) {
                break;
            }
            // offered keeps every driver ever sent this request; accept checks it, not offers.
            b.offered.add(d.id);
            // The timer future is stored per driver, and decline, withdrawOffers and accept cancel
            // it.
            b.offers.put(d.id, timers.schedule(() -> offerTimeout(b.id, d.id), OFFER_SECONDS, TimeUnit.SECONDS));
            emit(d.id, "requesttoacceptride", offerJson(b), true);
        }
    }

    /**
     * Runs on the timer thread. It acts only while the offer is still pending, so a timer that
     * fires after an accept or a decline does nothing.
     */
    private void offerTimeout(String bookingId, String driverId) {
        synchronized (s) {
            Booking b = s.bookings.get(bookingId);
            if (b != null && b.offers.containsKey(driverId)) {
                log("offer of " + bookingId + " to " + driverId + " timed out");
                decline(b, driverId, true);
            }
        }
    }

    /**
     * The offer's timer is null when the driver held no offer, for example on a reject after a
     * timeout. The driver is marked declined either way, so dispatch does not offer the request to
     * it again.
     */
    private void decline(Booking b, String driverId, boolean dismiss) {
        var t = b.offers.remove(driverId);
        if (t != null) {
            t.cancel(false);
        }
        b.declined.add(driverId);
        // Dismissal closes the driver's dialog after a timeout or going offline; a driver's own
        // reject does not need it.
        if (dismiss) {
            emit(driverId, "bookingcancelled", m("booking_id", b.id, "comment", "The request has expired"), false);
        }
        // The customer hears of the decline only while the request is still searching; dispatch
        // then fills the freed slot.
        if ("searching".equals(b.status)) {
            emit(b.customerId, "driverejected", m("driver_id", driverId, "booking_id", b.id), false);
        }
        dispatch(b);
    }

    /**
     * Iterates over a copy of the keys because it removes entries as it goes. Each timer is
     * cancelled and the driver is told with the given event. Withdrawn drivers are not marked
     * declined.
     */
    private void withdrawOffers(Booking b, String event, String comment) {
        for (String d : new ArrayList<>(b.offers.keySet())) {
            b.offers.remove(d).cancel(false);
            emit(d, event, m("booking_id", b.id, "comment", comment), false);
        }
    }

    /**
     * Only a searching request expires. It is used both by the search timer and by postRide when a
     * new request replaces an old one; cancel(false) does not interrupt a task that is already
     * running.
     */
    private void expire(String bookingId) {
        synchronized (s) {
            Booking b = s.bookings.get(bookingId);
            if (b != null && "searching".equals(b.status)) {
                b.status = "expired";
                b.timer.cancel(false);
                withdrawOffers(b, "bookingcancelled", "The request has expired");
                s.notify(s.users.get(b.customerId), "No driver was found for your request " + b.id,
                        "<p>Please try again.</p>");
                log("request " + b.id + " expired without a driver");
            }
        }
    }

    /** The requesttoacceptride payload; it becomes the driver's booking record. */
    private Map<String, Object> offerJson(Booking b) {
        // Coordinates are sent as strings and numbers through num, as the driver's booking record.
        // The customer must exist, or c.id fails.
        User c = s.users.get(b.customerId);
        return m("booking_id", b.id, "customerid", c.id, "customer_name", c.name(), "customer_mesage", b.message,
                "profilepic", c.profileImage, "rating", num(s.rating(c.id)), "phoneno", c.phone,
                "pickuplocation", b.pickupName, "dropoflocation", b.dropName,
                "pickuplat", str(b.pLat), "pickuplong", str(b.pLng), "dropofflat", str(b.dLat), "dropofflong",
                        str(b.dLng),
                "paymentmode", b.cashType, "bookingtype", b.type, "booking_time", b.bookingTime, "added_date",
                        b.addedDate,
                "vehicle", b.vehicle, "surge_percent", num(b.surgePercent), "status", b.status);
    }

    /** The driveaccepted / customer ride_started payload: driver, car and fare parameters. */
    private Map<String, Object> acceptedJson(Booking b) {
        // The fare table is the one for the accepting driver's car type, which accept copies into
        // carType; f[0], f[1] and f[2] are sent as the start, after and waiting fares. This is
        // called only once a driver is set.
        User d = s.users.get(b.driverId);
        double[] f = Store.fareTable(b.carType);
        return m("booking_id", b.id, "driver_id", d.id, "name", d.name(), "phone_number", d.phone,
                "plate_number", d.plateNum, "car_type", d.carType, "image", d.profileImage,
                "car_model", Store.name(Store.BRANDS, d.brand, 1), "model_name", d.model, "ratings",
                        num(s.rating(d.id)),
                "lat", str(d.lat), "long", str(d.lng), "start_fare", num(f[0]), "after_fare", num(f[1]),
                "waiting_fare", num(f[2]), "surge_charge", b.surgePercent > 0 ? 1 : 0, "surge_percent",
                        num(b.surgePercent),
                "pickuplat", str(b.pLat), "pickuplong", str(b.pLng), "dropofflat", str(b.dLat), "dropofflong",
                        str(b.dLng),
                "pickuplocation", b.pickupName, "dropoflocation", b.dropName, "booking_type", b.type,
                "paymentmode", b.cashType, "customerid", b.customerId);
    }

    /**
     * a[1] is the driver. It is marked declined even when it held no offer, and there is no
     * dismissal, since its own dialog has already closed.
     */
    private Object reject(List<String> a) {
        Booking b = s.bookings.get(a.get(0));
        answerIf(b == null, m("status", "failed", "comment", "Booking not found"));
        decline(b, a.get(1), false);
        return m("status", "success", "booking_id", b.id);
    }

    /**
     * The accepted codes are "0" for success, "1" for a refusal and "2" for a cancelled or expired
     * request. Cancellation is checked before the driver check, so a late accept of a cancelled
     * ride gets "2".
     */
    private Object accept(List<String> a) {
        Booking b = s.bookings.get(a.get(0));
        User d = s.users.get(a.get(1));
        answerIf(b == null || d == null || !d.isDriver(), m("accepted", "1", "comment", "Booking not found"));
        answerIf(Set.of("cancelled", "expired").contains(b.status), m("accepted", "2", "comment",
                "This request has been cancelled", "booking_id", b.id));
        if (!b.driverId.isEmpty()) {
            return m("accepted", "1", "comment", d.id.equals(b.driverId) ? "You have already accepted this ride"
                    : "This ride has already been accepted by another driver", "booking_id", b.id);
        }
        answerIf(!b.offered.contains(d.id), m("accepted", "1", "comment", "This request was not offered to you",
                "booking_id", b.id));
        answerIf(b.type.equals("current") && busy(d), m("accepted", "1", "comment",
                "Please finish your current ride first", "booking_id", b.id));
        // The driver's own offer is removed first, so only the other drivers get already_accepted.
        var t = b.offers.remove(d.id);
        if (t != null) {
            t.cancel(false);
        }
        withdrawOffers(b, "already_accepted", "Another driver has accepted this request");
        b.driverId = d.id;
        b.carType = d.carType;
        User c = s.users.get(b.customerId);
        log("ride " + b.id + " accepted by driver " + d.id);
        // An advance booking stays scheduled with its driver set and keeps its timer, so
        // startAdvance still fires before the booking time.
        if (b.type.equals("advance")) {
            s.notify(c, "Your advance booking " + b.id + " has been accepted by " + d.name(),
                    "<p>" + d.name() + " (" + d.plateNum + ") will pick you up at " + b.bookingTime + " UTC.</p>");
            s.notify(d, "Advance job " + b.id + " at " + b.bookingTime + " UTC",
                    "<p>Pick-up: " + b.pickupName + "</p>");
            return m("accepted", "1", "booking_id", b.id,
                    "comment", "Advance booking accepted: it starts at its time and is listed under your job offers");
        }
        // The search timer is cancelled so expire cannot fire; the accepted status also takes the
        // booking out of dispatch.
        if (b.timer != null) {
            b.timer.cancel(false);
        }
        b.status = "accepted";
        emit(c.id, "driveaccepted", acceptedJson(b), true);
        return m("accepted", "0", "booking_id", b.id, "comment", "Ride accepted");
    }

    /** Starts an accepted advance booking: both phones get ride_started with their booking record. */
    boolean startAdvance(String bookingId) {
        synchronized (s) {
            Booking b = s.bookings.get(bookingId);
            if (b == null || !"advance".equals(b.type) || !"scheduled".equals(b.status)) {
                return false;
            }
            if (b.timer != null) {
                b.timer.cancel(false);
            }
            User c = s.users.get(b.customerId);
            if (b.driverId.isEmpty()) {
                b.status = "cancelled";
                b.cancelledBy = "system";
                withdrawOffers(b, "bookingcancelled", "The request has expired");
                s.notify(c, "No driver accepted your advance booking " + b.id, "<p>Please book again.</p>");
                return false;
            }
            b.status = "accepted";
            emit(b.driverId, "ride_started", offerJson(b), false);
            emit(c.id, "ride_started", acceptedJson(b), false);
            log("advance ride " + b.id + " started");
            return true;
        }
    }

    // ------------------------------------------------------------------ the ride

    private Booking driverBooking(String bookingId, String driverId) {
        // A null driver id skips the ownership check; checkout passes null when a[2] is empty.
        Booking b = s.bookings.get(bookingId);
        return b != null && (driverId == null || driverId.equals(b.driverId)) ? b : null;
    }

    /**
     * Only the assigned driver can report traffic, and only while the ride is accepted or arrived.
     */
    private Object inTraffic(List<String> a) {
        Booking b = driverBooking(a.get(0), a.get(1));
        answerIf(b == null || !Set.of("accepted", "arrived").contains(b.status), m("status", "failed", "comment",
                "No ride to report on"));
        emit(b.customerId, "traffic", m("booking_id", b.id, "driver_id", b.driverId), true);
        return m("status", "success", "booking_id", b.id);
    }

    /**
     * Any caller can mark arrival, but only from accepted; arrivedAt is what startRide uses to
     * compute waiting.
     */
    private Object arrived(List<String> a) {
        Booking b = s.bookings.get(a.get(0));
        answerIf(b == null || !"accepted".equals(b.status), m("status", "0", "comment", b == null
                ? "Booking not found" : "The booking is already " + b.status));
        b.status = "arrived";
        b.arrivedAt = System.currentTimeMillis();
        emit(b.customerId, "justarrived", m("booking_id", b.id, "driver_id", b.driverId), true);
        return m("status", "1", "booking_id", b.id, "comment", "The customer has been told you are there");
    }

    private Object startRide(List<String> a) {
        Booking b = s.bookings.get(a.get(0));
        answerIf(b == null || !Set.of("accepted", "arrived").contains(b.status), m("status", "0", "comment",
                b == null ? "Booking not found" : "The booking is " + b.status));
        b.startedAt = System.currentTimeMillis();
        // Whole minutes from arrival to start, less Store.FREE_WAITING_MINUTES, and never below 0.
        // Arriving at 12:00:00 and starting at 12:09:30 gives 9 minutes before the allowance; with
        // no arrival it is 0.
        b.waitingMinutes = b.arrivedAt == 0 ? 0
                : (int) Math.max(0, (b.startedAt - b.arrivedAt) / 60_000 - Store.FREE_WAITING_MINUTES);
        b.status = "started";
        emit(b.customerId, "ridestart", m("booking_id", b.id, "driver_id", b.driverId), true);
        return m("status", "1", "booking_id", b.id, "comment", "Journey started");
    }

    private Object updateDestination(List<String> a) {
        Booking b = s.bookings.get(a.get(0));
        double lat = dbl(a.get(1), Double.NaN), lng = dbl(a.get(2), Double.NaN);
        // Works for any active booking; if a[3] is empty, the old drop name is kept.
        answerIf(b == null || !b.active() || Double.isNaN(lat + lng), m("status", "failed", "comment",
                "Cannot change the destination"));
        b.dLat = lat;
        b.dLng = lng;
        if (!a.get(3).isEmpty()) {
            b.dropName = a.get(3);
        }
        emit(b.customerId, "destinationupdated", m("booking_id", b.id, "dropofflat", lat, "dropofflong", lng,
                "dropoflocation", b.dropName), false);
        return m("status", "success", "booking_id", b.id, "dropofflat", str(lat), "dropofflong", str(lng));
    }

    private Object checkout(List<String> a) {
        // a[0] is the booking, a[2] the driver, a[4] the mode, a[5] the route id, a[6] the km and
        // a[7] the extra charge. A checkout already done may be repeated, and the fare is computed
        // again.
        Booking b = driverBooking(a.get(0), a.get(2).isEmpty() ? null : a.get(2));
        answerIf(b == null || !Set.of("started", "checkout").contains(b.status), m("status", "failed", "comment",
                b == null ? "Booking not found" : "The ride has not started"));
        double km = dbl(a.get(6), 0);
        // A distance under 0.05 km, including a missing one, is replaced by the pick-up to
        // drop-off route: for a[6] "0.02" the route metres divided by 1000 are used.
        b.km = km >= 0.05 ? km : Geo.routeMetres(b.pLat, b.pLng, b.dLat, b.dLng) / 1000;
        // The extra charge is clamped to between 0 and EXTRA_CHARGE_MAX; an unreadable a[7] keeps
        // the previous value.
        b.extraCharge = Math.max(0, Math.min(Store.EXTRA_CHARGE_MAX, dbl(a.get(7), b.extraCharge)));
        if (!a.get(5).isEmpty() && !a.get(5).equals("0")) {
            b.routeId = a.get(5);
            b.routeImage = s.routeImages.getOrDefault(b.routeId, b.routeImage);
        }
        String mode = Set.of("cash", "credit", "card").contains(a.get(4)) ? a.get(4) : b.cashType;
        b.endedAt = System.currentTimeMillis();
        b.status = "checkout";
        b.fare = s.breakdown(b, mode);
        // Reset so that a later cash checkout does not keep a stale breakdown. Non-cash fares also
        // get the cash breakdown, stored for makePayment and sent inside cash_json.
        b.cashFare = null;
        if (!mode.equals("cash")) {
            b.cashFare = s.breakdown(b, "cash");
            b.fare.put("cash_json", b.cashFare);
        }
        log("checkout " + b.id + ": " + b.fare.get("totalTravelingCharge") + " KHR (" + mode + ", " + num(b.km)
                + " km)");
        // A copy, so sender_id is not added to b.fare, which goes back to the driver.
        Map<String, Object> customer = new LinkedHashMap<>(b.fare);
        customer.put("sender_id", b.driverId);  // the push names the driver who checked out
        emit(b.customerId, "checkout", customer, true);
        return b.fare;
    }

    /**
     * a[0] is the booking and a[4] the mode. A completed booking gets success again with its
     * stored amount, so a repeated payment does not charge twice.
     */
    private Object makePayment(List<String> a) {
        Booking b = s.bookings.get(a.get(0));
        answerIf(b == null, m("status", "failed", "comment", "Booking not found"));
        answerIf("completed".equals(b.status), m("status", "success", "booking_id", b.id, "comment", "Already paid",
                "amount", num(b.amount)));
        answerIf(!"checkout".equals(b.status), m("status", "failed", "booking_id", b.id, "comment",
                "The ride has not been checked out"));
        String mode = Set.of("cash", "credit", "card").contains(a.get(4)) ? a.get(4) : b.cashType;
        // Fare source: cash uses the stored cash breakdown; the checkout's own mode uses b.fare;
        // any other mode is computed now. Checkout by card and paying cash therefore reads
        // b.cashFare.
        Map<String, Object> fare = mode.equals("cash") && b.cashFare != null ? b.cashFare
                : mode.equals(b.fare.get("payment_mode")) ? b.fare : s.breakdown(b, mode);
        double total = dbl(String.valueOf(fare.get("totalTravelingCharge")), 0);
        User c = s.users.get(b.customerId);
        String refusal = null;
        // Credit needs a wallet of at least the total. A card needs a default card and approval
        // from MinetroServer.isCardPaymentApproved. Cash is never refused.
        if (mode.equals("credit") && c.wallet < total) {
            refusal = "Not enough TEN credit: " + num(c.wallet) + " KHR for " + num(total) + " KHR";
        } else if (mode.equals("card")) {
            boolean hasCard = c.cards.stream().anyMatch(x -> "yes".equals(x.get("default")));
            refusal = !hasCard ? "No card on file" : MinetroServer.isCardPaymentApproved() ? null
                    : "The card payment was declined by the payment gateway";
        }
        // The booking stays in checkout, so the customer can pay again, for example in cash; the
        // push carries the cash breakdown marked failed.
        if (refusal != null) {
            Map<String, Object> cash = new LinkedHashMap<>(b.cashFare != null ? b.cashFare : s.breakdown(b, "cash"));
            cash.put("status", "failed");
            cash.put("booking_id", b.id);
            cash.put("transaction_message", refusal);
            emit(c.id, "payment_failure", cash, true);
            log("payment of " + b.id + " failed: " + refusal);
            return m("status", "failed", "booking_id", b.id, "comment", refusal, "cash_json", cash);
        }
        // makepayment is not in FCM, so without a socket the customer gets no push of it.
        complete(b, c, mode, fare, total);
        emit(c.id, "makepayment", m("booking_id", b.id, "status", "success", "amount", num(total), "payment_mode",
                mode), true);
        return m("status", "success", "booking_id", b.id, "amount", num(total), "payment_mode", mode, "comment",
                "Payment received");
    }

    /**
     * The fare and total actually charged replace the checkout fare. The driver's commission,
     * total times DRIVER_COMMISSION rounded by round100, is taken from the driver's wallet
     * whatever the mode.
     */
    private void complete(Booking b, User c, String mode, Map<String, Object> fare, double total) {
        User d = s.users.get(b.driverId);
        b.status = "completed";
        b.paidMode = mode;
        b.amount = total;
        b.fare = fare;
        b.promoAmount = dbl(String.valueOf(fare.get("promoamount")), 0);
        b.paidAt = Store.now();
        if (mode.equals("credit")) {
            s.walletChange(c, -total, "Ride " + b.id);
            s.push(c.id, Map.of("type", "debit", "ten_credit", num(total)));
        }
        b.commission = Store.round100(total * Store.DRIVER_COMMISSION);
        s.walletChange(d, -b.commission, "Commission for ride " + b.id);
        // With a discount applied, a promo code's use is counted. A gift code is recorded as the
        // customer's referral, so postRide will not accept another, and its owner gets
        // REFERRAL_BONUS.
        if (b.promoAmount > 0) {
            Store.Promo p = s.promo(b.promoCode);
            User owner = s.giftOwner(b.promoCode);
            if (p != null) {
                c.promoUses.merge(p.code, 1, Integer::sum);
            } else if (owner != null) {
                c.referralUsedCode = b.promoCode;
                s.walletChange(owner, Store.REFERRAL_BONUS, "Gift code used by " + c.name());
                s.notify(owner, c.name() + " used your gift code: " + num(Store.REFERRAL_BONUS) + " KHR added",
                        "<p>Thank you!</p>");
            }
        }
        s.notify(c, "You paid " + num(total) + " KHR (" + mode + ") for ride " + b.id,
                "<p>" + b.pickupName + " &rarr; " + b.dropName + ", " + num(b.km) + " km.</p>");
        s.notify(d, "Ride " + b.id + " completed: " + num(total) + " KHR (" + mode + ")",
                "<p>Commission " + num(b.commission) + " KHR.</p>");
        log("ride " + b.id + " paid: " + num(total) + " KHR by " + mode);
    }

    // ------------------------------------------------------------------ cancellations and the rest

    private Object cancelBooked(Booking b, String byType) {
        // Already cancelled answers "1". Started, checked out, completed and expired bookings
        // answer "0" and stay as they are.
        answerIf(b == null, m("status", "0", "comment", "Booking not found"));
        answerIf("cancelled".equals(b.status), m("status", "1", "comment", "The booking is already cancelled",
                "booking_id", b.id));
        if (!Set.of("searching", "scheduled", "accepted", "arrived").contains(b.status)) {
            return m("status", "0", "comment", "The ride has already " + ("expired".equals(b.status) ? "expired"
                    : "started"),
                    "booking_id", b.id);
        }
        b.status = "cancelled";
        // Any type other than "driver" counts as the customer.
        b.cancelledBy = "driver".equals(byType) ? "driver" : "customer";
        if (b.timer != null) {
            b.timer.cancel(false);
        }
        withdrawOffers(b, "bookingcancelled", "The customer cancelled the request");
        // The party told is the customer when the driver cancels, else the driver; it is empty
        // when no driver was assigned yet, so no one is told.
        String other = b.cancelledBy.equals("driver") ? b.customerId : b.driverId;
        if (!other.isEmpty()) {
            emit(other, "cancelledafterbooking", m("booking_id", b.id, "driver_id", b.driverId, "customerid",
                    b.customerId,
                    "usertype", b.cancelledBy, "sender_id", b.cancelledBy.equals("driver") ? b.driverId : b.customerId,
                    "reciever_id", other), true);
            User o = s.users.get(other);
            s.notify(o, "Booking " + b.id + " was cancelled by the " + b.cancelledBy, "<p>" + b.pickupName + "</p>");
        }
        log("booking " + b.id + " cancelled by the " + b.cancelledBy);
        return m("status", "1", "comment", "The booking has been cancelled", "booking_id", b.id);
    }

    /**
     * If a[0] is not a booking, the last searching request of customer a[1] in iteration order is
     * used. The cancel always counts as the customer's.
     */
    private Object cancelRequest(List<String> a) {
        Booking b = s.bookings.get(a.get(0));
        if (b == null) {
            for (Booking x : s.bookings.values()) {
                if (x.customerId.equals(a.get(1)) && "searching".equals(x.status)) {
                    b = x;
                }
            }
        }
        answerIf(b == null, m("status", "1", "comment", "There is no open request"));
        return cancelBooked(b, "customer");
    }

    /** Never emitted by the app; answers whether an accepted advance booking may start now. */
    private Object validateRide(List<String> a) {
        // Due means a driver is set, the booking is still scheduled and the lead time has been
        // reached. Setting accepted here also makes startAdvance return false later, so no
        // ride_started push follows. Codes: "1" unknown, "4" due, "3" not yet.
        Booking b = s.bookings.get(a.get(0));
        boolean due = b != null && !b.driverId.isEmpty() && "scheduled".equals(b.status)
                && Store.millis(b.bookingTime) - ADVANCE_LEAD_MINUTES * 60_000L <= System.currentTimeMillis();
        if (due) {
            b.status = "accepted";
        }
        return m("status", due ? "1" : "0", "code", b == null ? "1" : due ? "4" : "3",
                "comment", due ? "The ride can start" : "This booking cannot start now");
    }

    /**
     * The position is only recorded with the time and logged; nothing is pushed to anyone.
     */
    private Object emergency(List<String> a) {
        s.emergencies.add(m("sender_id", a.get(0), "booking_id", a.get(1), "lat", a.get(2), "long", a.get(3),
                "added_date", Store.now()));
        log("SOS from " + a.get(0) + " on ride " + a.get(1) + " at " + a.get(2) + "," + a.get(3)
                + ": alerting the emergency contacts " + String.join("/", Store.EMERGENCY_CONTACTS));
        return m("status", "success", "message", "Your location has been shared", "comment",
                "Your location has been shared");
    }
}
