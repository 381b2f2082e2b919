// Part of the replacement of the Minetro app's backend, which can't be had: the in-memory data of the
// replacement server (accounts, bookings, catalogues, fares, promos, wallets, notifications, cards ...)
// with the seed data it starts from. Nothing is written to disk.
package com.minetro.server;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

import static com.minetro.server.MinetroServer.m;
import static com.minetro.server.MinetroServer.num;

final class Store {
    // ------------------------------------------------------------------ rules of the service
    static final double KHR_PER_CREDIT = 4000;       // one TEN credit
    static final double WELCOME_CREDIT_KHR = 20000;  // TEN credit given to a customer once the phone is verified
    static final double DRIVER_START_CREDIT_KHR = 40000; // prepaid credit a new driver starts with
    static final double DRIVER_COMMISSION = 0.05;    // taken from the driver's credit per paid ride
    static final double CARD_FEE = 0.02;             // transaction charge of card payments
    static final double EXTRA_CHARGE_MAX = 20000;    // largest extra charge a driver may add
    static final int FREE_WAITING_MINUTES = 3;
    static final double REFERRAL_DISCOUNT = 2000, REFERRAL_BONUS = 4000;
    static final double SURGE_PERCENT = 15;
    static final long OTP_MILLIS = 10 * 60_000L;

    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);

    static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(TS);
    }

    static long millis(String utc) {
        try {
            return LocalDateTime.parse(utc.trim(), TS).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (Exception e) {
            return -1;
        }
    }

    // ------------------------------------------------------------------ records
    static final class User {
        final String id, type;
        String firstName = "", lastName = "", email = "", phone = "", phoneCode = "33", password = "", fbId = "";
        String deviceId = "", deviceToken = "", deviceType = "android", appVersion = "", language = "en";
        String status = "Inactive", profileImage = "", gender = "", dob = "";
        String plateNum = "", state = "", company = "", companyManual = "", carType = "", brand = "", model = "";
        String color = "", colorManual = "", seatNum = "", nric = "", licenseImage = "", expiryDate = "";
        double wallet;
        boolean online, located;
        double lat, lng;
        long onlineSince, onlineMillis;
        String giftCode = "", referralUsedCode = "";
        long resetAllowedUntil;
        final List<Map<String, Object>> creditLog = new ArrayList<>();
        final List<Map<String, Object>> notifications = new ArrayList<>();
        final List<Map<String, Object>> cards = new ArrayList<>();
        final Map<String, Integer> promoUses = new HashMap<>();

        User(String id, String type) {
            this.id = id;
            this.type = type;
        }

        boolean isDriver() {
            return "driver".equals(type);
        }

        String name() {
            return (firstName + " " + lastName).trim();
        }
    }

    static final class Booking {
        final String id;
        String customerId, driverId = "", type = "current", vehicle = "1", cashType = "cash", bookingTime, addedDate;
        String message = "", pickupName = "", dropName = "", status = "searching", carType = "";
        double pLat, pLng, dLat, dLng, surgePercent;
        String promoCode = "", promoUser = "0";
        final Set<String> declined = new HashSet<>();
        final Set<String> offered = new LinkedHashSet<>();
        final Map<String, ScheduledFuture<?>> offers = new HashMap<>();
        ScheduledFuture<?> timer;
        long arrivedAt, startedAt, endedAt;
        String cancelledBy = "", routeId = "0", routeImage = "", paidMode = "", paidAt = "";
        double extraCharge, km, amount, commission, promoAmount;
        int waitingMinutes;
        Map<String, Object> fare, cashFare;

        Booking(String id) {
            this.id = id;
        }

        boolean active() {
            return Set.of("searching", "accepted", "arrived", "started", "checkout").contains(status);
        }
    }

    static final class Promo {
        final String code, title, type, mode, vehicles, expiry;
        final double amount, kms;
        final int maxUses;

        Promo(String code, String title, double amount, String type, String mode, double kms, String vehicles,
                int days, int maxUses) {
            this.code = code;
            this.title = title;
            this.amount = amount;
            this.type = type;
            this.mode = mode;
            this.kms = kms;
            this.vehicles = vehicles;
            this.expiry = LocalDateTime.now(ZoneOffset.UTC).plusDays(days).withHour(23).withMinute(59)
                    .withSecond(59).format(TS);
            this.maxUses = maxUses;
        }
    }

    record Otp(String code, long expires, String userId) {
    }

    record FileEntry(String contentType, byte[] bytes) {
    }

    // ------------------------------------------------------------------ data
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Booking> bookings = new LinkedHashMap<>();
    final Map<String, Otp> otps = new HashMap<>();
    final Map<String, String> lastOtp = new HashMap<>();
    final Map<String, FileEntry> files = new HashMap<>();
    final Map<String, String> routeImages = new HashMap<>();
    final List<Map<String, Object>> favourites = new ArrayList<>();
    final List<Map<String, Object>> ratings = new ArrayList<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    final List<Map<String, Object>> enquiries = new ArrayList<>();
    final List<Map<String, Object>> emergencies = new ArrayList<>();
    final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    final Map<String, Promo> promos = new LinkedHashMap<>();
    final Random random = new Random();
    private int userSeq = 1000, bookingSeq = 5000, seq = 1;

    String newUserId() {
        return String.valueOf(++userSeq);
    }

    String newBookingId() {
        return String.valueOf(++bookingSeq);
    }

    String newId() {
        return String.valueOf(++seq);
    }

    // ------------------------------------------------------------------ seed catalogues
    /** id, name, start fare (first km), per km after, waiting per minute (KHR), seats. */
    static final String[][] CAR_TYPES = {
        {"1", "Standard", "4000", "2400", "200", "4"},
        {"2", "Premium", "6000", "3200", "300", "4"},
        {"3", "Private", "8000", "4000", "300", "4"},
        {"4", "Tuk Tuk Normal", "3000", "1600", "150", "3"},
        {"5", "Tuk Tuk Handicap", "3000", "1600", "150", "2"},
        {"6", "Van", "10000", "4400", "400", "12"},
    };
    static final String[][] COUNTRIES = {
        {"1", "Australia", "+61"}, {"9", "Brunei", "+673"}, {"33", "Cambodia", "+855"}, {"12", "China", "+86"},
        {"25", "France", "+33"}, {"38", "India", "+91"}, {"40", "Indonesia", "+62"}, {"45", "Japan", "+81"},
        {"50", "Laos", "+856"}, {"55", "Malaysia", "+60"}, {"62", "Myanmar", "+95"}, {"70", "Philippines", "+63"},
        {"78", "Singapore", "+65"}, {"80", "South Korea", "+82"}, {"88", "Thailand", "+66"},
        {"92", "United Kingdom", "+44"}, {"93", "United States", "+1"}, {"96", "Vietnam", "+84"},
    };
    /** id, name in English, Khmer and Mandarin. */
    static final String[][] STATES = {
        {"1", "Phnom Penh", "ភ្នំពេញ", "金边"}, {"2", "Kandal", "កណ្ដាល", "干丹"},
        {"3", "Kampong Speu", "កំពង់ស្ពឺ", "磅士卑"}, {"4", "Takeo", "តាកែវ", "茶胶"}, {"5", "Kampot", "កំពត", "贡布"},
        {"6", "Kep", "កែប", "白马"}, {"7", "Preah Sihanouk", "ព្រះសីហនុ", "西哈努克"}, {"8", "Siem Reap", "សៀមរាប", "暹粒"},
        {"9", "Battambang", "បាត់ដំបង", "马德望"}, {"10", "Kampong Cham", "កំពង់ចាម", "磅湛"},
    };
    static final String[][] COMPANIES = {
        {"1", "Minetro Taxi"}, {"2", "Choice Taxi"}, {"3", "Global Meter Taxi"}, {"4", "Tuk Tuk Express"},
        {"5", "Phnom Penh Van Service"}, {"6", "Others"},
    };
    /** id, name in English, Khmer and Mandarin. */
    static final String[][] COLORS = {
        {"1", "White", "ស", "白色"}, {"2", "Black", "ខ្មៅ", "黑色"}, {"3", "Silver", "ប្រាក់", "银色"},
        {"4", "Grey", "ប្រផេះ", "灰色"}, {"5", "Red", "ក្រហម", "红色"}, {"6", "Blue", "ខៀវ", "蓝色"},
        {"7", "Green", "បៃតង", "绿色"}, {"8", "Yellow", "លឿង", "黄色"}, {"9", "Orange", "ទឹកក្រូច", "橙色"},
        {"10", "Brown", "ត្នោត", "棕色"}, {"11", "Gold", "មាស", "金色"}, {"12", "Beige", "ពណ៌ក្រែម", "米色"},
        {"13", "Others", "ផ្សេងទៀត", "其他"},
    };
    static final String[][] SEATS = {{"1", "2"}, {"2", "3"}, {"3", "4"}, {"4", "5"}, {"5", "7"}, {"6", "12"}, {"7",
            "15"}};
    static final String[][] BRANDS = {
        {"1", "Toyota"}, {"2", "Lexus"}, {"3", "Hyundai"}, {"4", "Honda"}, {"5", "Ford"}, {"6", "Bajaj"},
    };
    /** id_model, brand id, model name. */
    static final String[][] MODELS = {
        {"101", "1", "Camry"}, {"102", "1", "Prius"}, {"103", "1", "Corolla"}, {"104", "1", "Hiace"},
        {"201", "2", "RX 300"}, {"202", "2", "ES 350"}, {"301", "3", "Sonata"}, {"302", "3", "Starex"},
        {"401", "4", "Civic"}, {"402", "4", "Accord"}, {"501", "5", "Ranger"}, {"502", "5", "Transit"},
        {"601", "6", "RE Compact"}, {"602", "6", "Maxima"},
    };
    static final String[][] CARD_TYPES = {
        {"Visa", "visa"}, {"MasterCard", "mastercard"}, {"JCB", "jcb"}, {"Discover", "discover"}, {"American Express",
                "amex"},
    };
    static final String[][] CONCERNS = {
        {"1", "customer", "Driver was rude"}, {"2", "customer", "Driver took a longer route"},
        {"3", "customer", "Vehicle was not clean"}, {"4", "customer", "Charged the wrong fare"},
        {"5", "customer", "I left something in the vehicle"}, {"6", "driver", "Customer was rude"},
        {"7", "driver", "Customer did not pay"}, {"8", "driver", "Customer damaged the vehicle"},
        {"9", "driver", "Customer was late at the pick-up"}, {"10", "both", "Other"},
    };
    static final String[] EMERGENCY_CONTACTS = {"117", "119", "118"};

    Store() {
        promos.put("WELCOME10", new Promo("WELCOME10", "10% off your ride", 10, "percentage", "any", 0, "1,2,3,4,5,6",
                365, 3));
        promos.put("TUKTUK2000", new Promo("TUKTUK2000", "2,000 KHR off a tuk tuk ride within 5 km", 2000, "flat",
                "cash", 5, "4,5", 180, 5));
        promos.put("TENCREDIT", new Promo("TENCREDIT", "3,000 KHR off when you pay with TEN credit", 3000, "flat",
                "credit", 0, "1,2,3,4,5,6", 180, 2));
    }

    static String[] row(String[][] table, String id) {
        for (String[] r : table) {
            if (r[0].equals(id)) {
                return r;
            }
        }
        return null;
    }

    static String name(String[][] table, String id, int col) {
        String[] r = row(table, id);
        return r == null ? "" : r[col];
    }

    static String dialCode(String idCountry) {
        String c = name(COUNTRIES, idCountry, 2);
        return c.isEmpty() ? "+855" : c;
    }

    static String digits(String phone) {
        String d = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        return d.replaceFirst("^0+", "");
    }

    // ------------------------------------------------------------------ users
    User findByPhone(String type, String phone, String phoneCode) {
        String d = digits(phone);
        if (d.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (u.type.equals(type) && digits(u.phone).equals(d)
                    && (phoneCode == null || phoneCode.isEmpty() || u.phoneCode.equals(phoneCode))) {
                return u;
            }
        }
        return null;
    }

    User findByEmail(String type, String email) {
        if (email == null || email.isBlank()) {
            return null;
        }
        for (User u : users.values()) {
            if (u.type.equals(type) && u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    double rating(String userId) {
        double sum = 0;
        int n = 0;
        for (Map<String, Object> r : ratings) {
            if (userId.equals(r.get("rate_to"))) {
                sum += (Double) r.get("ratings");
                n++;
            }
        }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    int pendingRides(User u) {
        int n = 0;
        for (Booking b : bookings.values()) {
            if ("advance".equals(b.type) && "scheduled".equals(b.status)
                    && (u.id.equals(b.customerId) || u.id.equals(b.driverId))) {
                n++;
            }
        }
        return n;
    }

    /** The full user object the app stores as "useremaildata". */
    Map<String, Object> userJson(User u) {
        long unread = u.notifications.stream().filter(n -> "unread".equals(n.get("nt_status"))).count();
        Map<String, Object> j = m("id", u.id, "type", u.type, "first_name", u.firstName, "last_name", u.lastName,
                "email", u.email, "phone_number", u.phone, "phone_code", u.phoneCode,
                "country_code_phone", dialCode(u.phoneCode), "fb_id", u.fbId, "device_id", u.deviceId,
                "device_type", u.deviceType, "app_version", u.appVersion, "language", u.language,
                "rating", num(rating(u.id)), "profileImage", u.profileImage, "status", u.status,
                "unread_notify", unread, "pending_ride", pendingRides(u), "total_cards", u.cards.size(),
                "gender", u.gender, "dob", u.dob);
        if (u.isDriver()) {
            j.putAll(m("expiry_date", u.expiryDate, "plate_num", u.plateNum,
                    "credits", num(Math.floor(u.wallet / KHR_PER_CREDIT)), "credit_value", num(u.wallet),
                    "extended_period", "off", "owed_amount", num(Math.max(0, -u.wallet)),
                    "car_type", u.carType, "car_type_name", name(CAR_TYPES, u.carType, 1),
                    "car_brand", u.brand, "car_brand_title", name(BRANDS, u.brand, 1), "car_model", u.model,
                    "nric_num", u.nric, "seat_num", u.seatNum, "seat_number", name(SEATS, u.seatNum, 1),
                    "company", u.company, "company_name", "6".equals(u.company) ? u.companyManual : name(COMPANIES,
                            u.company, 1),
                    "car_mode", u.color, "color_name", "13".equals(u.color) ? u.colorManual : name(COLORS, u.color, 1),
                    "state", u.state, "state_name", name(STATES, u.state, 1), "password", u.password,
                    "driving_license_img", u.licenseImage, "online_status", u.online ? "online" : "offline"));
        } else {
            j.put("credit_value", num(u.wallet));
        }
        return j;
    }

    // ------------------------------------------------------------------ OTPs (the SMS is the console)
    String issueOtp(User u) {
        String code = String.format("%04d", 1000 + random.nextInt(9000));
        otps.put(otpKey(u.type, u.phone, u.phoneCode), new Otp(code, System.currentTimeMillis() + OTP_MILLIS, u.id));
        lastOtp.put(digits(u.phone), code);
        lastOtp.put(u.id, code);
        System.out.println("[minetro-server] SMS to " + dialCode(u.phoneCode) + " " + u.phone + " (" + u.type + " "
                + u.id
                + "): your Minetro verification code is " + code);
        return code;
    }

    static String otpKey(String type, String phone, String phoneCode) {
        return type + "|" + phoneCode + "|" + digits(phone);
    }

    // ------------------------------------------------------------------ wallet, notifications, pushes
    void walletChange(User u, double khr, String note) {
        u.wallet += khr;
        u.creditLog.add(0, m("action", khr >= 0 ? "credit" : "debit", "khr_amount", num(Math.abs(khr)),
                "credit", num(Math.abs(khr) / KHR_PER_CREDIT), "credited_date", now(), "note", note,
                "balance", num(u.wallet)));
    }

    void notify(User u, String text, String detailHtml) {
        String id = newId();
        u.notifications.add(0, m("notification_id", id, "notification", text, "detail", detailHtml,
                "created_on", now(), "nt_status", "unread"));
        push(u.id, Map.of("type", "normal", "notification", text, "notification_id", id));
    }

    /** The FCM data message the original backend would have sent; recorded (and printed) here. */
    void push(String userId, Map<String, String> data) {
        pushes.computeIfAbsent(userId, k -> new ArrayList<>()).add(new LinkedHashMap<>(data));
        System.out.println("[minetro-server] push to " + userId + ": " + data);
    }

    // ------------------------------------------------------------------ fares
    static double[] fareTable(String carType) {
        String[] r = row(CAR_TYPES, carType == null ? "" : carType.trim());
        return r == null ? null : new double[] {Double.parseDouble(r[2]), Double.parseDouble(r[3]),
                Double.parseDouble(r[4])};
    }

    static double round100(double v) {
        return Math.round(v / 100.0) * 100.0;
    }

    /** Metered fare: the start fare covers the first km, then the per-km fare (as the app's live fare counts). */
    static double meter(double[] f, double km) {
        return round100(f[0] + Math.max(0, km - 1) * f[1]);
    }

    Promo promo(String code) {
        Promo p = code == null ? null : promos.get(code.trim().toUpperCase(Locale.ROOT));
        return p != null && millis(p.expiry) > System.currentTimeMillis() ? p : null;
    }

    User giftOwner(String code) {
        for (User u : users.values()) {
            if (!u.giftCode.isEmpty() && u.giftCode.equalsIgnoreCase(code.trim())) {
                return u;
            }
        }
        return null;
    }

    /** Promo discount for a booking paid in the given mode (0 if the code does not apply). */
    double promoDiscount(Booking b, String mode, double[] f, double total) {
        if (b.promoCode.isEmpty()) {
            return 0;
        }
        Promo p = promo(b.promoCode);
        if (p == null) {
            User owner = giftOwner(b.promoCode);
            return owner != null && !owner.id.equals(b.customerId) ? Math.min(REFERRAL_DISCOUNT, total) : 0;
        }
        if (!"any".equals(p.mode) && !p.mode.equalsIgnoreCase(mode)) {
            return 0;
        }
        if (!List.of(p.vehicles.split(",")).contains(b.carType)) {
            return 0;
        }
        double d = "percentage".equals(p.type) ? round100(total * p.amount / 100) : p.amount;
        if (p.kms > 0) {
            d = Math.min(d, meter(f, p.kms));
        }
        return Math.min(d, total);
    }

    /** The fare breakdown of a checked-out booking, paid in the given mode. */
    Map<String, Object> breakdown(Booking b, String mode) {
        double[] f = fareTable(b.carType);
        if (f == null) {
            f = new double[] {0, 0, 0};
        }
        User c = users.get(b.customerId);
        double base = meter(f, b.km);
        double waiting = b.waitingMinutes * f[2];
        double surge = b.surgePercent > 0 ? round100(base * b.surgePercent / 100) : 0;
        double withoutPromo = base + waiting + surge + b.extraCharge;
        double promo = promoDiscount(b, mode, f, withoutPromo);
        double afterPromo = withoutPromo - promo;
        double transaction = "card".equalsIgnoreCase(mode) ? round100(afterPromo * CARD_FEE) : 0;
        double total = afterPromo + transaction;
        double wallet = c == null ? 0 : c.wallet;
        return m("status", "success", "booking_id", b.id, "kilometer", num(Math.round(b.km * 100) / 100.0),
                "start_fare", num(f[0]), "kilometer_fare", num(base - Math.min(base, f[0])),
                "totalWaitingMinutes", String.valueOf(b.waitingMinutes), "totalWaitingCharge", num(waiting),
                "extra_charges", num(b.extraCharge), "totalwithoutpromo", num(withoutPromo),
                "promoamount", num(promo), "promo_code", promo > 0 ? b.promoCode : "",
                "promo_kms", promo > 0 && promo(b.promoCode) != null ? num(promo(b.promoCode).kms) : "0",
                "extra_surge_charge", m("amount", num(surge), "percent", num(b.surgePercent)),
                "transaction_charge", num(transaction), "totalTravelingCharge", num(total),
                "havecredit", wallet >= total ? "1" : "0", "tencredits", num(Math.floor(wallet / KHR_PER_CREDIT)),
                "payment_mode", mode, "route_id", b.routeId, "cash_json", "");
    }
}
