// Part of the replacement of the Minetro app's backend, which can't be had: the REST endpoints under
// /webservices/<name> that the app calls, computed from the in-memory Store (see backend_contract.md §2).
// Every answer is one JSON object with "status" ("success"/"failed"), "message", "code" where read, "data".
package com.minetro.server;

import com.minetro.server.MinetroServer.Request;
import com.minetro.server.MinetroServer.Upload;
import com.minetro.server.Store.Booking;
import com.minetro.server.Store.User;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.minetro.server.MinetroServer.dbl;
import static com.minetro.server.MinetroServer.m;
import static com.minetro.server.MinetroServer.num;

final class Rest {
    static final int PAGE = 20;
    private final MinetroServer srv;
    private final Store s;

    Rest(MinetroServer srv) {
        this.srv = srv;
        this.s = srv.store;
    }

    static Map<String, Object> ok(String message, Object data) {
        return m("status", "success", "message", message, "data", data);
    }

    static Map<String, Object> ok(int code, String message, Object data) {
        return m("status", "success", "code", code, "message", message, "data", data);
    }

    static Map<String, Object> fail(int code, String message) {
        return m("status", "failed", "code", code, "message", message, "data", m());
    }

    Map<String, Object> handle(String name, Request r) {
        try {
            return dispatch(name, r);
        } catch (Fail f) {
            return f.answer;
        }
    }

    private Map<String, Object> dispatch(String name, Request r) {
        switch (name) {
            case "signin": return signin(r);
            case "signup": return signup(r);
            case "verifyOTP": return verifyOtp(r);
            case "resendOTP": return resendOtp(r);
            case "forgotPassword": return forgotPassword(r);
            case "resetPassword": return resetPassword(r);
            case "dropDownList": return dropDownList(r.get("type"), r);
            case "state_list": return dropDownList("state", r);
            case "taxi_company": return r.get("car_type_id").isEmpty() ? dropDownList("car_company", r)
                    : taxiCompanies(r);
            case "car_type": return dropDownList("car_type", r);
            case "terms_and_conditions": return content(r.get("language"), true);
            case "about_us": return content(r.get("language"), false);
            case "getEmailAndContact": return ok("Contact details", m("contact_us",
                    "Questions about a ride, a payment or your account? Write to us or call our support line.",
                    "email", "support@minetro.example", "contact_no", "+855 23 900 900"));
            case "contact_us": return contactUs(r);
            case "get_all_user_data": return allUserData(r);
            case "logout": return logout(r);
            case "edit_user_image": return editImage(r);
            case "edit_user_profile": return editProfile(r);
            case "check_user_password": return checkPassword(r);
            case "changePassword": return changePassword(r);
            case "changeLanguage": return changeLanguage(r);
            case "favourite": return addFavourite(r);
            case "deletefav": return deleteFavourite(r);
            case "getfavourite": return favourites(r);
            case "getTaxiCharges": return taxiCharges(r, r.get("car_type_id"));
            case "getTaxiChargesOnCompany": return taxiCharges(r, "1,2,3,6");
            case "get_promo_code": return promoCode(r);
            case "get_promo_details": return promoDetails(r);
            case "get_tencredit_details": return creditDetails(r);
            case "get_tencredit_history": return creditHistory(r);
            case "get_booking_list": return bookingList(r);
            case "get_completed_booking_list": return earnings(r);
            case "get_emergency_contacts": return emergencyContacts();
            case "get_advance_bookings": return advanceBookings(r);
            case "rate_the_ride": return rate(r);
            case "user_device_token": return deviceToken(r);
            case "giftCodeById": return giftCode(r);
            case "notification_list": return notifications(r);
            case "change_nt_status": return notificationStatus(r);
            case "change_notification_status": return openNotification(r);
            case "delete_notification": return deleteNotification(r);
            case "concern_list": return concerns(r);
            case "save_report": return saveReport(r);
            case "is_reported": return isReported(r);
            case "upload_route_img": return uploadRoute(r);
            case "locationchange": return srv.rides.restLocation(r.get("sender_id"), r.get("user_type"), r.get("lat"),
                    r.get("long"), r.get("id_booking"));
            case "paypal_add_card": return addCard(r);
            case "paypal_payment_manage_card": return cards(r);
            case "paypal_payment_select_card": return selectCard(r);
            case "paypal_payment_delete_card": return deleteCard(r);
            default: return fail(9, "Unknown web service: " + name);
        }
    }

    private User user(String id) {
        return id == null ? null : s.users.get(id.trim());
    }

    /** A failed answer thrown from inside an endpoint. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Map<String, Object> answer;

        Fail(int code, String message) {
            super(message, null, false, false);
            answer = fail(code, message);
        }
    }

    private static void failIf(boolean condition, int code, String message) {
        if (condition) {
            throw new Fail(code, message);
        }
    }

    private User need(String id) {
        User u = user(id);
        if (u == null) {
            throw new Fail(id == null || id.isBlank() ? 1 : 2, "User does not exist");
        }
        return u;
    }

    private String saveUpload(Upload up, String prefix) {
        String fn = up.filename() == null ? "" : up.filename().toLowerCase(Locale.ROOT);
        String ext = fn.endsWith(".png") ? "png" : fn.endsWith(".gif") ? "gif" : "jpg";
        String path = "uploads/" + prefix + "_" + s.newId() + "." + ext;
        String type = up.contentType() != null && up.contentType().startsWith("image/") ? up.contentType()
                : "image/" + (ext.equals("jpg") ? "jpeg" : ext);
        s.files.put(path, new Store.FileEntry(type, up.bytes()));
        return path;
    }

    private void applyDevice(User u, Request r) {
        String previous = u.deviceId;
        if (!r.get("device_id").isEmpty()) {
            u.deviceId = r.get("device_id");
        }
        if (!previous.isEmpty() && !previous.equalsIgnoreCase(u.deviceId)) {
            s.push(u.id, Map.of("type", "logout"));  // the other phone is signed out
        }
        u.deviceToken = pick(r, "device_token", u.deviceToken);
        u.deviceType = pick(r, "device_type", u.deviceType);
        u.appVersion = pick(r, "app_version", u.appVersion);
        if (Set.of("en", "km", "ma").contains(r.get("language"))) {
            u.language = r.get("language");
        }
    }

    private void activate(User u) {
        if ("Active".equals(u.status)) {
            return;
        }
        u.status = "Active";
        if (!u.isDriver()) {
            s.walletChange(u, Store.WELCOME_CREDIT_KHR, "Welcome bonus");
        }
        s.notify(u, "Welcome to Minetro, " + u.firstName + "!", "<p>Your account is active. Have a good ride.</p>");
    }

    // ------------------------------------------------------------------ accounts

    /** The account of a Facebook sign-in (found by fb_id, then e-mail, else made); no OTP is needed. */
    private User facebookUser(String type, Request r) {
        User u = s.users.values().stream().filter(x -> x.type.equals(type) && x.fbId.equals(r.get("fb_id")))
                .findFirst().orElse(s.findByEmail(type, r.get("email")));
        if (u == null) {
            u = new User(s.newUserId(), type);
            u.firstName = r.get("first_name");
            u.lastName = r.get("last_name");
            u.email = r.get("email");
            s.users.put(u.id, u);
        }
        u.fbId = r.get("fb_id");
        applyDevice(u, r);
        activate(u);
        return u;
    }

    private Map<String, Object> signin(Request r) {
        String type = r.get("type").equals("driver") ? "driver" : "customer";
        if (!r.get("fb_id").isEmpty()) {
            User u = facebookUser(type, r);
            return ok("Welcome " + u.firstName, s.userJson(u));
        }
        failIf(r.get("password").isEmpty() || (r.get("phone").isEmpty() && r.get("email").isEmpty()), 6,
                "Please enter your login and password");
        User u = !r.get("phone").isEmpty() ? s.findByPhone(type, r.get("phone"), r.get("phone_code"))
                : s.findByEmail(type, r.get("email"));
        failIf(u == null, 5, "User does not exist");
        failIf(!u.password.equals(r.get("password")), 6, "Invalid login details");
        failIf(!"Active".equals(u.status), 2, "Your account is not active yet: please verify your phone number");
        applyDevice(u, r);
        return ok("Login successful", s.userJson(u));
    }

    private Map<String, Object> signup(Request r) {
        String type = r.get("type").equals("driver") ? "driver" : "customer";
        if (!r.get("fb_id").isEmpty() && type.equals("customer")) {
            return ok("Signup successful", m("user_detail", s.userJson(facebookUser(type, r))));
        }
        failIf(r.get("first_name").isEmpty() || r.get("password").isEmpty() || r.get("phone_number").isEmpty(), 1,
                "All fields are required");
        failIf(!r.get("password").equals(r.get("cpassword")), 4, "Password and confirm password do not match");
        String phoneCode = r.get("phone_code").isEmpty() ? "33" : r.get("phone_code");
        failIf(s.findByPhone(type, r.get("phone_number"), phoneCode) != null, 9,
                "This phone number is already registered");
        failIf(s.findByEmail(type, r.get("email")) != null, 10, "This e-mail address is already registered");
        failIf(type.equals("driver") && Store.fareTable(r.get("car_type")) == null, 11,
                "No fare has been set for this car type");
        User u = new User(s.newUserId(), type);
        u.firstName = r.get("first_name");
        u.lastName = r.get("last_name");
        u.email = r.get("email");
        u.password = r.get("password");
        u.phone = r.get("phone_number");
        u.phoneCode = phoneCode;
        applyDevice(u, r);
        if (r.files.containsKey("image_name")) {
            u.profileImage = saveUpload(r.files.get("image_name"), "profile");
        }
        if (type.equals("driver")) {
            setDriverFields(u, r);
            u.dob = r.get("dob");
            u.expiryDate = LocalDate.now(ZoneOffset.UTC).plusDays(30).toString();
            if (r.files.containsKey("driving_license_img")) {
                u.licenseImage = saveUpload(r.files.get("driving_license_img"), "license");
            }
            s.walletChange(u, Store.DRIVER_START_CREDIT_KHR, "Starting credit");
        }
        s.users.put(u.id, u);
        s.issueOtp(u);
        return ok("Signup successful: a verification code has been sent to your phone", m("user_detail",
                s.userJson(u)));
    }

    private static void setDriverFields(User u, Request r) {
        String g = r.get("gender").toLowerCase(Locale.ROOT);
        if (g.startsWith("m") || g.contains("ប្រុស") || g.contains("男")) {
            u.gender = "Male";
        } else if (g.startsWith("f") || g.contains("ស្រី") || g.contains("女")) {
            u.gender = "Female";
        }
        u.plateNum = pick(r, "plate_num", u.plateNum);
        u.state = pick(r, "state", u.state);
        u.company = pick(r, "company", u.company);
        u.companyManual = pick(r, "taxi_company_manual", u.companyManual);
        u.carType = pick(r, "car_type", u.carType);
        u.brand = pick(r, "brand", u.brand);
        u.model = pick(r, "id_model", u.model);
        u.color = pick(r, "color", u.color);
        u.colorManual = pick(r, "color_manual", u.colorManual);
        u.seatNum = pick(r, "seat_num", u.seatNum);
        u.nric = pick(r, "nric_num", u.nric);
    }

    private static String pick(Request r, String key, String current) {
        return r.get(key).isEmpty() ? current : r.get(key);
    }

    private Map<String, Object> verifyOtp(Request r) {
        failIf(r.get("otp").isEmpty() || r.get("type").isEmpty() || r.get("phone").isEmpty(), 5,
                "All fields are required");
        String key = Store.otpKey(r.get("type"), r.get("phone"), r.get("phone_code"));
        Store.Otp o = s.otps.get(key);
        failIf(o == null, 6, "Invalid request: no code was sent to this number");
        failIf(System.currentTimeMillis() > o.expires(), 3, "This code has expired: ask for a new one");
        failIf(!o.code().equals(r.get("otp")), 4, "Invalid code");
        s.otps.remove(key);
        User u = user(o.userId());
        failIf(u == null, 6, "Invalid request");
        activate(u);
        u.resetAllowedUntil = System.currentTimeMillis() + 15 * 60_000L;
        return ok("Your phone number has been verified", s.userJson(u));
    }

    private Map<String, Object> resendOtp(Request r) {
        failIf(r.get("type").isEmpty() || r.get("phone").isEmpty(), 1, "All fields are required");
        User u = s.findByPhone(r.get("type"), r.get("phone"), r.get("phone_code"));
        failIf(u == null, 4, "Invalid request: this number is not registered");
        s.issueOtp(u);
        return ok("A new code has been sent", m("id", u.id, "phone", u.phone, "phone_code", u.phoneCode));
    }

    private Map<String, Object> forgotPassword(Request r) {
        String type = r.get("type").equals("driver") ? "driver" : "customer";
        if (!r.get("email").isEmpty()) {
            User u = s.findByEmail(type, r.get("email"));
            failIf(u == null, 7, "This e-mail address is not registered");
            // This stub sends no e-mail: the reset link is only written to standard output, though
            // the answer tells the app that it has been sent.
            System.out.println("[minetro-server] e-mail to " + u.email + ": a link to reset the password of "
                    + type + " " + u.id);
            return ok(4, "Please check your e-mail: a link to reset your password has been sent", m("id", u.id));
        }
        if (!r.get("phone").isEmpty()) {
            User u = s.findByPhone(type, r.get("phone"), r.get("phone_code"));
            failIf(u == null, 8, "This contact number is not registered");
            s.issueOtp(u);
            return ok(5, "A verification code has been sent to your phone", m("id", u.id));
        }
        return fail(1, "All fields are required");
    }

    private Map<String, Object> resetPassword(Request r) {
        User u = need(r.get("id_user"));
        failIf(r.get("password").isEmpty() || !r.get("password").equals(r.get("confirm_password")), 4,
                "Password and confirm password do not match");
        failIf(System.currentTimeMillis() > u.resetAllowedUntil, 2,
                "The reset link has expired: verify your phone number again");
        u.password = r.get("password");
        u.resetAllowedUntil = 0;
        return ok("Your password has been changed: please log in", m("id", u.id));
    }

    private Map<String, Object> allUserData(Request r) {
        User u = need(r.get("id_user"));
        return ok("User details", s.userJson(u));
    }

    private Map<String, Object> logout(Request r) {
        User u = need(r.get("id"));
        u.deviceToken = "";
        srv.rides.loggedOut(u);
        return ok("You have been logged out", m("id", u.id));
    }

    private Map<String, Object> editImage(Request r) {
        User u = user(r.get("id_user"));
        failIf(u == null || (!r.get("type").isEmpty() && !r.get("type").equals(u.type)), 2, "User type mismatch");
        Upload up = r.files.get("image_name");
        failIf(up == null, 4, "Please choose an image");
        u.profileImage = saveUpload(up, "profile");
        return ok("Profile image updated", s.userJson(u));
    }

    private Map<String, Object> editProfile(Request r) {
        User u = need(r.get("id_user"));
        failIf(!r.get("type").isEmpty() && !r.get("type").equals(u.type), 1, "Unidentified user type");
        User other = s.findByEmail(u.type, r.get("email"));
        failIf(other != null && other != u, 6, "This e-mail address is already registered");
        if (u.isDriver()) {
            failIf(r.get("password").isEmpty() || !r.get("password").equals(r.get("cpassword")), 5,
                    "Please enter a valid password");
            failIf(!r.get("car_type").isEmpty() && Store.fareTable(r.get("car_type")) == null, 5,
                    "Please enter a valid car type");
            other = s.findByPhone(u.type, r.get("phone_number"), r.get("phone_code").isEmpty() ? u.phoneCode
                    : r.get("phone_code"));
            failIf(other != null && other != u, 5, "This phone number is already registered");
            u.password = r.get("password");
            if (!r.get("phone_number").isEmpty()) {
                u.phone = r.get("phone_number");
            }
            if (!r.get("phone_code").isEmpty()) {
                u.phoneCode = r.get("phone_code");
            }
            setDriverFields(u, r);
        }
        u.email = r.get("email");
        if (r.files.containsKey("image_name")) {
            u.profileImage = saveUpload(r.files.get("image_name"), "profile");
        }
        return ok("Your profile has been updated", s.userJson(u));
    }

    private Map<String, Object> checkPassword(Request r) {
        User u = need(r.get("id_user"));
        return u.password.equals(r.get("password")) ? ok("Password matched", m("id", u.id)) : fail(1, "Wrong password");
    }

    private Map<String, Object> changePassword(Request r) {
        User u = need(r.get("user_id"));
        if (!u.email.isEmpty()) {
            // No e-mail is sent here either: the message only goes to standard output, while the
            // success answer still names the address as if a link had been mailed.
            System.out.println("[minetro-server] e-mail to " + u.email + ": a link to change the password of user "
                    + u.id);
            return ok("A link to change your password has been sent to " + u.email, m("id", u.id));
        }
        s.issueOtp(u);
        return ok("A verification code to change your password has been sent to your phone", m("id", u.id));
    }

    private Map<String, Object> changeLanguage(Request r) {
        User u = need(r.get("user_id"));
        failIf(!Set.of("en", "km", "ma").contains(r.get("language")), 1, "Unknown language");
        u.language = r.get("language");
        return ok("Language changed", m("language", u.language));
    }

    private Map<String, Object> contactUs(Request r) {
        failIf(r.get("enquiry").isEmpty(), 1, "Please write your enquiry");
        String id = s.newId();
        s.enquiries.add(m("id", id, "type", r.get("type"), "id_user", r.get("id_user"), "name", r.get("name"),
                "email", r.get("email"), "phone", r.get("phone_code") + " " + r.get("phone_number"),
                "enquiry", r.get("enquiry"), "added_date", Store.now()));
        System.out.println("[minetro-server] enquiry " + id + " from " + r.get("name") + ": " + r.get("enquiry"));
        return ok("Your query has been submitted", m("id", id));
    }

    // ------------------------------------------------------------------ catalogues and content

    private static List<Object> list(String[][] table, String... keys) {
        List<Object> out = new ArrayList<>();
        for (String[] row : table) {
            Map<String, Object> item = m();
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] != null) {
                    item.put(keys[i], row[i]);
                }
            }
            out.add(item);
        }
        return out;
    }

    /** The keys of a table of id and names in en, km and ma: the asked language's name (else English) under key. */
    private static String[] byLanguage(Request r, String key) {
        String[] keys = {"id", null, null, null};
        keys[Math.max(1, List.of("", "en", "km", "ma").indexOf(r.get("language")))] = key;
        return keys;
    }

    private Map<String, Object> dropDownList(String type, Request r) {
        List<Object> data;
        switch (type) {
            case "country" -> data = list(Store.COUNTRIES, "id_country", "country_name", "phone_country_code");
            case "state" -> data = list(Store.STATES, byLanguage(r, "states"));
            case "car_company" -> data = list(Store.COMPANIES, "id", "company");
            case "car_type" -> data = list(Store.CAR_TYPES, "id", "type", "start_fare", "after_fare", "waiting_fare",
                    "seats");
            case "car_brand" -> data = list(Store.BRANDS, "id", "title");
            case "car_color" -> data = list(Store.COLORS, byLanguage(r, "color"));
            case "no_of_seat" -> data = list(Store.SEATS, "id", "seats");
            case "card_type" -> data = list(Store.CARD_TYPES, "name", "type");
            case "car_model" -> {
                data = new ArrayList<>();
                for (String[] mo : Store.MODELS) {
                    if (mo[1].equals(r.get("brand_id"))) {
                        data.add(m("id_model", mo[0], "brand_id", mo[1], "model_name", mo[2]));
                    }
                }
            }
            default -> {
                return fail(1, "Unknown list type: " + type);
            }
        }
        return ok("List of " + type, data);
    }

    /** The company list, and for the asked car type ("all": 1,2,3,6) the companies whose drivers drive it. */
    private Map<String, Object> taxiCompanies(Request r) {
        List<String> types = List.of("all".equals(r.get("car_type_id")) ? new String[] {"1", "2", "3", "6"}
                : new String[] {r.get("car_type_id")});
        List<Object> company = new ArrayList<>();
        boolean others = false;
        for (String[] c : Store.COMPANIES) {
            User d = s.users.values().stream().filter(u -> u.isDriver() && c[0].equals(u.company)
                    && types.contains(u.carType)).findFirst().orElse(null);
            if (d != null && c[0].equals("6")) {
                others = true;
            } else if (d != null) {
                company.add(m("company_id", c[0], "company_name", c[1], "car_type_id", d.carType));
            }
        }
        failIf(company.isEmpty() && !others, 2, "No taxi company has drivers of this vehicle type");
        Map<String, Object> out = dropDownList("car_company", r);
        out.put("company", company);
        out.put("others", others ? "yes" : "no");
        return out;
    }

    private Map<String, Object> content(String language, boolean terms) {
        String title = switch (language) {
            case "km" -> terms ? "លក្ខខណ្ឌ" : "អំពី Minetro";
            case "ma" -> terms ? "条款和条件" : "关于 Minetro";
            default -> terms ? "Terms and Conditions" : "About Minetro";
        };
        String body = terms
                ? "You pay the metered fare on your receipt: the start fare covers the first km, then the per-km fare"
                + " of the vehicle type, waiting time, surcharge and extra charges. Cancel rides you no longer need."
                : "Minetro connects customers in Phnom Penh with taxi, tuk tuk and van drivers nearby.";
        return ok(title, m("content_title", title, "about_us", body, "language", language));
    }

    private Map<String, Object> emergencyContacts() {
        List<Object> data = new ArrayList<>();
        String[] names = {"Police", "Ambulance", "Fire"};
        for (int i = 0; i < Store.EMERGENCY_CONTACTS.length; i++) {
            data.add(m("value", Store.EMERGENCY_CONTACTS[i], "name", names[i]));
        }
        return ok("Emergency contacts", data);
    }

    private Map<String, Object> concerns(Request r) {
        List<Object> data = new ArrayList<>();
        for (String[] c : Store.CONCERNS) {
            if (c[1].equals("both") || c[1].equals(r.get("type"))) {
                data.add(m("concern_id", c[0], "concern", c[2]));
            }
        }
        return ok("Concerns", data);
    }

    // ------------------------------------------------------------------ favourites

    private Map<String, Object> addFavourite(Request r) {
        User u = need(r.get("user_id"));
        failIf(r.get("place_name").isEmpty(), 3, "Place name is required");
        failIf(r.get("place_add").isEmpty(), 6, "Place address is required");
        double lat = dbl(r.get("lat"), Double.NaN), lng = dbl(r.get("long"), Double.NaN);
        failIf(Double.isNaN(lat) || Double.isNaN(lng), 5, "Please enter a valid location");
        for (Map<String, Object> f : s.favourites) {
            failIf(u.id.equals(f.get("user_id")) && Geo.distance(lat, lng, dbl((String) f.get("lat"), 0),
                    dbl((String) f.get("long"), 0)) < 20, 7, "This favourite location already exists");
        }
        String id = s.newId();
        s.favourites.add(0, m("id", id, "user_id", u.id, "place_name", r.get("place_name"), "place_add",
                r.get("place_add"),
                "lat", String.valueOf(lat), "long", String.valueOf(lng), "added_date", Store.now()));
        return ok("Favourite location added", m("id", id));
    }

    private Map<String, Object> deleteFavourite(Request r) {
        boolean removed = s.favourites.removeIf(f -> f.get("id").equals(r.get("id")));
        return removed ? ok("Favourite location removed", m("id", r.get("id"))) : fail(2, "Favourite not found");
    }

    private Map<String, Object> favourites(Request r) {
        User u = need(r.get("user_id"));
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> f : s.favourites) {
            if (u.id.equals(f.get("user_id"))) {
                data.add(f);
            }
        }
        return ok(data.isEmpty() ? "No favourite locations yet" : "Favourite locations", data);
    }

    // ------------------------------------------------------------------ fares, promos, credit

    private Map<String, Object> taxiCharges(Request r, String carTypes) {
        double lat1 = dbl(r.get("lat1"), Double.NaN), lng1 = dbl(r.get("long1"), Double.NaN);
        double lat2 = dbl(r.get("lat2"), Double.NaN), lng2 = dbl(r.get("long2"), Double.NaN);
        failIf(Double.isNaN(lat1 + lng1 + lat2 + lng2), 1, "Pick-up and drop-off are required");
        double km = Geo.routeMetres(lat1, lng1, lat2, lng2) / 1000;
        double min = Double.MAX_VALUE, max = 0;
        for (String t : carTypes.split(",")) {
            double[] f = Store.fareTable(t);
            if (f != null) {
                min = Math.min(min, Store.meter(f, km));
                max = Math.max(max, Store.meter(f, km * 1.25));
            }
        }
        failIf(max == 0, 2, "The fare is not available for this vehicle");
        Map<String, Object> out = ok("Estimated fare", m("kilometer", num(km), "min", num(min), "max", num(max)));
        out.put("min_taxi", m("amount", num(min)));
        out.put("max_taxi", m("amount", num(max)));
        return out;
    }

    private Map<String, Object> promoCode(Request r) {
        User u = need(r.get("user_id"));
        String code = r.get("promo");
        Store.Promo p = s.promo(code);
        if (p != null) {
            failIf(u.promoUses.getOrDefault(p.code, 0) >= p.maxUses, 3, "You have already used this promo code");
            return ok(2, "Promo code applied", m("code_alias", p.code, "promo_title", p.title, "amount", num(p.amount),
                    "promo_type", p.type, "payment_mode", p.mode, "promo_kms", num(p.kms),
                    "promo_vehicle_type", p.vehicles, "expiry_time", p.expiry));
        }
        User owner = code.isEmpty() ? null : s.giftOwner(code);
        if (owner != null && owner != u && u.referralUsedCode.isEmpty()) {
            return ok(1, "Gift code applied", m("code_alias", owner.giftCode, "promo_title",
                    "Gift from " + owner.name(),
                    "amount", num(Store.REFERRAL_DISCOUNT), "promo_type", "flat", "payment_mode", "any", "promo_kms",
                            "0",
                    "promo_vehicle_type", "1,2,3,4,5,6", "promo_user", owner.id));
        }
        return fail(2, "Please enter a valid code");
    }

    private Map<String, Object> promoDetails(Request r) {
        User u = need(r.get("id_user"));
        List<Object> data = new ArrayList<>();
        for (Store.Promo p : s.promos.values()) {
            if (s.promo(p.code) != null && u.promoUses.getOrDefault(p.code, 0) < p.maxUses) {
                data.add(m("code_alias", p.code, "promo_title", p.title, "expiry_time", p.expiry, "amount",
                        num(p.amount),
                        "promo_type", p.type, "payment_mode", p.mode, "promo_kms", num(p.kms)));
            }
        }
        return ok(data.isEmpty() ? 3 : 2, data.isEmpty() ? "No promo codes available" : "Promo codes", data);
    }

    private Map<String, Object> creditDetails(Request r) {
        User u = need(r.get("id_user"));
        return ok(u.creditLog.isEmpty() ? 3 : 2, "TEN credit", m("amount", num(u.wallet),
                "credit", num(u.wallet / Store.KHR_PER_CREDIT), "credit_log", u.creditLog));
    }

    private Map<String, Object> creditHistory(Request r) {
        User u = user(r.get("id_user"));
        int month = (int) dbl(r.get("month"), 0), year = (int) dbl(r.get("year"), 0);
        failIf(u == null || month < 1 || month > 12 || year < 2000, 1, "User id, month and year are required");
        String prefix = String.format("%04d-%02d", year, month);
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> l : u.creditLog) {
            if (String.valueOf(l.get("credited_date")).startsWith(prefix)) {
                data.add(l);
            }
        }
        return ok(data.isEmpty() ? 3 : 2, "TEN credit history", m("amount", num(u.wallet),
                "credit", num(u.wallet / Store.KHR_PER_CREDIT), "credit_history", data));
    }

    private Map<String, Object> giftCode(Request r) {
        User u = need(r.get("user_id"));
        if (u.giftCode.isEmpty()) {
            StringBuilder c = new StringBuilder("MT" + u.id);
            for (int i = 0; i < 3; i++) {
                c.append((char) ('A' + s.random.nextInt(26)));
            }
            u.giftCode = c.toString();
        }
        String template = "Join me on Minetro! Use my gift code " + u.giftCode + " on your first ride and get "
                + num(Store.REFERRAL_DISCOUNT) + " KHR off.";
        Map<String, Object> out = ok("Your gift code", m("gift_code", u.giftCode, "template", template));
        out.put("gift_code", u.giftCode);
        out.put("template", template);
        return out;
    }

    // ------------------------------------------------------------------ bookings

    private String partyName(String id) {
        User u = user(id);
        return u == null ? "" : u.name();
    }

    Map<String, Object> historyItem(Booking b, User viewer) {
        boolean customer = viewer.id.equals(b.customerId);
        User other = user(customer ? b.driverId : b.customerId);
        User driver = user(b.driverId);
        Map<String, Object> mine = null;
        for (Map<String, Object> x : s.ratings) {
            if (b.id.equals(x.get("id_booking")) && viewer.id.equals(x.get("rated_by"))) {
                mine = x;
            }
        }
        String concern = "";
        for (Map<String, Object> x : s.reports) {
            if (b.id.equals(x.get("booking_id")) && viewer.id.equals(x.get("reported_by"))) {
                concern = String.valueOf(x.get("concern"));
            }
        }
        double[] f = Store.fareTable(b.carType.isEmpty() ? b.vehicle.split(",")[0] : b.carType);
        Map<String, Object> fare = b.fare != null ? b.fare : m();
        boolean done = "completed".equals(b.status);
        return m("id_booking", b.id, "booking_id", b.id, "ride_status", done ? "completed" : "cancelled",
                "id", other == null ? "0" : other.id, "fullname", other == null ? "" : other.name(),
                "image_name", other == null ? "" : other.profileImage,
                "contact_number", other == null ? "" : Store.dialCode(other.phoneCode) + " " + other.phone,
                "car_type", b.carType.isEmpty() ? b.vehicle.split(",")[0] : b.carType,
                "car_number", driver == null ? "" : driver.plateNum,
                "pickuplocation", b.pickupName, "dropuplocation", b.dropName, "booking_time", b.bookingTime,
                "route_image", b.routeImage, "amount", num(b.amount),
                "start_fare", num(done && f != null ? f[0] : 0), "kilometer", num(b.km),
                "kilometer_fare", done ? fare.getOrDefault("kilometer_fare", "0") : "0",
                "waiting_minutes", String.valueOf(b.waitingMinutes),
                "waiting_charges", done ? fare.getOrDefault("totalWaitingCharge", "0") : "0",
                "extra_charges", num(b.extraCharge), "promoamount", num(b.promoAmount),
                "cash_type", b.paidMode.isEmpty() ? b.cashType : b.paidMode,
                "invoice_url", done ? "invoices/" + b.id + ".html" : "",
                "ratings", mine == null ? "null" : num((Double) mine.get("ratings")),
                "message", mine == null ? "" : mine.get("message"), "concern", concern,
                "cancelled_by", b.cancelledBy);
    }

    private Map<String, Object> bookingList(Request r) {
        User u = need(r.get("id_user"));
        List<Booking> mine = new ArrayList<>();
        for (Booking b : s.bookings.values()) {
            boolean party = u.id.equals(b.customerId) || u.id.equals(b.driverId);
            if (party && ("completed".equals(b.status) || "cancelled".equals(b.status))) {
                mine.add(b);
            }
        }
        mine.sort(Comparator.comparing((Booking b) -> b.bookingTime).reversed());
        int page = Math.max(1, (int) dbl(r.get("page"), 1));
        List<Object> data = new ArrayList<>();
        for (int i = (page - 1) * PAGE; i < Math.min(mine.size(), page * PAGE); i++) {
            data.add(historyItem(mine.get(i), u));
        }
        return ok(data.isEmpty() ? "No rides yet" : "Ride history", data);
    }

    private Map<String, Object> earnings(Request r) {
        User u = user(r.get("id_user"));
        failIf(u == null || !u.isDriver(), 2, "Driver does not exist");
        String today = Store.now().substring(0, 10), month = today.substring(0, 7);
        double all = 0, monthly = 0, daily = 0, card = 0, promoCard = 0, promoCredit = 0, promoCash = 0;
        int count = 0;
        for (Booking b : s.bookings.values()) {
            if (!u.id.equals(b.driverId) || !"completed".equals(b.status)) {
                continue;
            }
            double earned = b.amount - b.commission;
            count++;
            all += earned;
            monthly += b.paidAt.startsWith(month) ? earned : 0;
            daily += b.paidAt.startsWith(today) ? earned : 0;
            card += "card".equals(b.paidMode) ? earned : 0;
            promoCard += "card".equals(b.paidMode) ? b.promoAmount : 0;
            promoCredit += "credit".equals(b.paidMode) ? b.promoAmount : 0;
            promoCash += "cash".equals(b.paidMode) ? b.promoAmount : 0;
        }
        long online = u.onlineMillis + (u.online ? System.currentTimeMillis() - u.onlineSince : 0);
        return ok("Earnings", m("my_earnings", num(all), "booking_list", String.valueOf(count),
                "monthly_earnings", num(monthly), "daily_earnings", num(daily), "card_earnings", num(card),
                "online_time", String.format("%02d:%02d hrs", online / 3_600_000, online / 60_000 % 60),
                "promo_card", num(promoCard), "promo_credit", num(promoCredit), "promo_cash", num(promoCash)));
    }

    private Map<String, Object> advanceBookings(Request r) {
        User u = need(r.get("id_user"));
        List<Booking> mine = new ArrayList<>();
        for (Booking b : s.bookings.values()) {
            boolean party = u.id.equals(b.customerId) || u.id.equals(b.driverId);
            if ("advance".equals(b.type) && party && Set.of("scheduled", "cancelled").contains(b.status)
                    && (r.get("booking_id").isEmpty() || r.get("booking_id").equals(b.id))) {
                mine.add(b);
            }
        }
        mine.sort(Comparator.comparing((Booking b) -> b.bookingTime));
        int page = Math.max(1, (int) dbl(r.get("page"), 1));
        List<Object> data = new ArrayList<>();
        for (int i = (page - 1) * PAGE; i < Math.min(mine.size(), page * PAGE); i++) {
            Booking b = mine.get(i);
            User c = user(b.customerId), d = user(b.driverId);
            boolean forDriver = u.isDriver();
            User other = forDriver ? c : d;
            data.add(m("id_booking", b.id, "booking_id", b.id, "accepted", "cancelled".equals(b.status) ? "2" : "0",
                    "accepted_count", b.driverId.isEmpty() ? "0" : "1", "accepted_by", b.driverId,
                    "booking_time", b.bookingTime, "pickuplocation", b.pickupName, "dropuplocation", b.dropName,
                    "full_name", other == null ? "" : other.name(), "image", other == null ? "" : other.profileImage,
                    "phone_number", other == null ? "" : other.phone, "message", b.message.isBlank() ? "null"
                            : b.message,
                    "plate_number", d == null ? "" : d.plateNum, "car_brand", d == null ? ""
                            : Store.name(Store.BRANDS, d.brand, 1),
                    "model_name", d == null ? "" : d.model, "avg_rating", d == null ? "null" : num(s.rating(d.id)),
                    "pickuplat", String.valueOf(b.pLat), "pickuplong", String.valueOf(b.pLng),
                    "dropofflat", String.valueOf(b.dLat), "dropofflong", String.valueOf(b.dLng),
                    "car_type", b.carType.isEmpty() ? b.vehicle : b.carType, "cash_type", b.cashType,
                    "id_user", b.customerId));
        }
        return ok(data.isEmpty() ? "No advance bookings" : "Advance bookings", data);
    }

    private Map<String, Object> rate(Request r) {
        Booking b = s.bookings.get(r.get("id_booking"));
        failIf(b == null, 1, "Booking not found");
        String by = r.get("rated_by"), to = r.get("rate_to");
        boolean byCustomer = by.equals(b.customerId) && to.equals(b.driverId);
        boolean byDriver = by.equals(b.driverId) && to.equals(b.customerId);
        failIf(!byCustomer && !byDriver, 2, "You can only rate your own ride");
        failIf(!Set.of("checkout", "completed").contains(b.status), 3, "The ride is not finished yet");
        double stars = Math.max(0, Math.min(5, dbl(r.get("ratings"), 0)));
        s.ratings.removeIf(x -> b.id.equals(x.get("id_booking")) && by.equals(x.get("rated_by")));
        Map<String, Object> rating = m("id_booking", b.id, "rated_by", by, "rated_by_type", byCustomer ? "customer"
                : "driver",
                "rate_to", to, "ratings", stars, "message", r.get("message"), "added_date", Store.now());
        for (String k : List.of("navigation", "driver_friendliness", "driver_diff_profile", "car_diff_profile",
                "cleanliness", "driver_skill", "attitude", "timeliness", "hygiene", "smoking")) {
            if (!r.get(k).isEmpty()) {
                rating.put(k, r.get(k));
            }
        }
        s.ratings.add(rating);
        return ok("Thank you for rating your ride", m("id_booking", b.id, "rating", num(s.rating(to))));
    }

    private Map<String, Object> deviceToken(Request r) {
        User u = need(r.get("user_id"));
        return ok("Device of the last sign-in", m("user_id", u.id, "device_id", u.deviceId, "device_token",
                u.deviceToken));
    }

    // ------------------------------------------------------------------ notifications and reports

    private Map<String, Object> findNotification(User u, String id) {
        for (Map<String, Object> n : u.notifications) {
            if (n.get("notification_id").equals(id)) {
                return n;
            }
        }
        return null;
    }

    private Map<String, Object> notifications(Request r) {
        User u = need(r.get("user_id"));
        int page = Math.max(1, (int) dbl(r.get("page"), 1));
        List<Object> data = new ArrayList<>(u.notifications.subList(Math.min(u.notifications.size(), (page - 1) * PAGE),
                Math.min(u.notifications.size(), page * PAGE)));
        return ok(data.isEmpty() ? "No notifications" : "Notifications", data);
    }

    private Map<String, Object> notificationStatus(Request r) {
        User u = user(r.get("user_id"));
        Map<String, Object> n = u == null ? null : findNotification(u, r.get("notify_id"));
        failIf(n == null || !Set.of("read", "unread").contains(r.get("notification_status")), 1,
                "Notification not found");
        n.put("nt_status", r.get("notification_status"));
        return ok("Notification marked " + r.get("notification_status"), n);
    }

    private Map<String, Object> openNotification(Request r) {
        User u = user(r.get("user_id"));
        Map<String, Object> n = u == null ? null : findNotification(u, r.get("notification_id"));
        failIf(n == null, 1, "Notification not found");
        n.put("nt_status", "read");
        return ok("Notification", List.of(n));
    }

    private Map<String, Object> deleteNotification(Request r) {
        User u = user(r.get("user_id"));
        Map<String, Object> n = u == null ? null : findNotification(u, r.get("notification_id"));
        failIf(n == null, 2, "Notification not found");
        u.notifications.remove(n);
        return ok(1, "Notification removed", m("notification_id", r.get("notification_id")));
    }

    private Map<String, Object> saveReport(Request r) {
        Booking b = s.bookings.get(r.get("booking_id"));
        String[] concern = Store.row(Store.CONCERNS, r.get("concern_id"));
        failIf(b == null || user(r.get("reported_by")) == null, 1, "Booking not found");
        failIf(concern == null, 2, "Please choose a concern");
        s.reports.add(m("id", s.newId(), "booking_id", b.id, "reported_by", r.get("reported_by"),
                "user_type", r.get("user_type"), "report_to", r.get("report_to"), "concern_id", concern[0],
                "concern", concern[2], "comments", r.get("comments"), "added_date", Store.now()));
        System.out.println("[minetro-server] report on ride " + b.id + " by " + r.get("reported_by") + ": "
                + concern[2]);
        return ok(1, "Your comment has been submitted", m("booking_id", b.id));
    }

    private Map<String, Object> isReported(Request r) {
        for (Map<String, Object> x : s.reports) {
            if (r.get("booking_id").equals(x.get("booking_id")) && r.get("user_type").equals(x.get("user_type"))) {
                return ok("You have already reported this ride", x);
            }
        }
        return fail(1, "This ride has not been reported");
    }

    private Map<String, Object> uploadRoute(Request r) {
        Booking b = s.bookings.get(r.get("booking_id"));
        failIf(b == null, 1, "Booking not found");
        double extra = dbl(r.get("extra_charge"), 0);
        if (extra < 0 || extra > Store.EXTRA_CHARGE_MAX) {
            Map<String, Object> f = fail(2, "The extra charge can be at most " + num(Store.EXTRA_CHARGE_MAX) + " KHR");
            f.put("data", m("extra_charge", num(Store.EXTRA_CHARGE_MAX)));
            return f;
        }
        b.extraCharge = extra;
        String routeId = s.newId();
        Upload up = r.files.get("route_img");
        if (up != null) {
            b.routeImage = saveUpload(up, "route_" + b.id);
            s.routeImages.put(routeId, b.routeImage);
        }
        b.routeId = routeId;
        return ok("Route image uploaded", routeId);
    }

    // ---------------------------------------- cards: stored masked, charged by the billing service

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    private Map<String, Object> addCard(Request r) {
        User u = need(r.get("user_id"));
        String number = r.get("number").replaceAll("[ -]", "");
        failIf(!number.matches("[0-9]{12,19}") || !luhn(number), 3, "Please enter a valid card number");
        int month = (int) dbl(r.get("expiry_month"), 0), year = (int) dbl(r.get("expiry_year"), 0);
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        failIf(month < 1 || month > 12 || year * 12 + month < today.getYear() * 12 + today.getMonthValue(), 4,
                "This card has expired");
        failIf(!r.get("cvv").matches("[0-9]{3,4}"), 5, "Please enter a valid CVV");
        String last4 = number.substring(number.length() - 4);
        for (Map<String, Object> c : u.cards) {
            failIf(c.get("last4").equals(last4) && c.get("expiry_year").equals(String.valueOf(year)), 6,
                    "This card has already been added");
        }
        String type = "other";
        for (String[] t : Store.CARD_TYPES) {
            type = t[1].equalsIgnoreCase(r.get("cardholder_type")) ? t[1] : type;
        }
        Map<String, Object> card = m("id_card", s.newId(), "cardholder_name",
                (r.get("cardholder_first_name") + " " + r.get("cardholder_last_name")).trim(),
                "number", "XXXX XXXX XXXX " + last4, "last4", last4, "type", type,
                "default", u.cards.isEmpty() ? "yes" : "no", "expiry_month", String.valueOf(month), "expiry_year",
                        String.valueOf(year));
        u.cards.add(card);
        return ok("Your card has been added", card);
    }

    private Map<String, Object> cards(Request r) {
        User u = need(r.get("user_id"));
        return u.cards.isEmpty() ? fail(1, "No card added") : ok("Your cards", u.cards);
    }

    private Map<String, Object> selectCard(Request r) {
        User u = user(r.get("user_id"));
        failIf(u == null || u.cards.stream().noneMatch(c -> c.get("id_card").equals(r.get("card_id"))), 1,
                "Card not found");
        u.cards.forEach(c -> c.put("default", c.get("id_card").equals(r.get("card_id")) ? "yes" : "no"));
        return ok("Default card changed", u.cards);
    }

    private Map<String, Object> deleteCard(Request r) {
        User u = user(r.get("user_id"));
        failIf(u == null || !u.cards.removeIf(c -> c.get("id_card").equals(r.get("card_id"))), 1, "Card not found");
        if (!u.cards.isEmpty() && u.cards.stream().noneMatch(c -> "yes".equals(c.get("default")))) {
            u.cards.get(0).put("default", "yes");
        }
        return ok("Card removed", u.cards);
    }

    // ------------------------------------------------------------------ files

    /** A stored upload, or the e-receipt of a completed ride (invoices/<booking id>.html). */
    Store.FileEntry file(String path) {
        Store.FileEntry f = s.files.get(path);
        if (f != null || !path.startsWith("invoices/") || !path.endsWith(".html")) {
            return f;
        }
        Booking b = s.bookings.get(path.substring(9, path.length() - 5));
        if (b == null || !"completed".equals(b.status)) {
            return null;
        }
        StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Minetro receipt " + b.id
                + "</title></head><body><h1>Minetro e-receipt</h1><p>Ride " + b.id + ", " + b.paidAt + " UTC</p><p>"
                + esc(b.pickupName) + " &rarr; " + esc(b.dropName) + "</p><p>Driver: " + esc(partyName(b.driverId))
                + "<br>Customer: " + esc(partyName(b.customerId)) + "</p><table>");
        for (Map.Entry<String, Object> e : b.fare.entrySet()) {
            if (!(e.getValue() instanceof Map) && !"cash_json".equals(e.getKey())) {
                h.append("<tr><td>").append(esc(e.getKey())).append("</td><td>")
                        .append(esc(String.valueOf(e.getValue()))).append("</td></tr>");
            }
        }
        h.append("</table><p><b>Paid: ").append(num(b.amount)).append(" KHR (").append(b.paidMode)
                .append(")</b></p></body></html>");
        return new Store.FileEntry("text/html; charset=utf-8", h.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
