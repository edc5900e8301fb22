// Part of the stand-in for the app's backend (the PHP endpoints under /ifon/, not to be had): the
// answer of each /ifon/<name>.php, computed from the request's fields and what earlier requests
// stored in Data, in the shapes the app's Api classes read.
package ifon;

import ifon.Data.Feedback;
import ifon.Data.Match;
import ifon.Data.Message;
import ifon.Data.Trip;
import ifon.Data.User;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static ifon.Json.obj;

/**
 * Answers each endpoint by name: `answer` first looks up the session's user through `Data`,
 * handles the endpoints that need no session itself, and passes every other name to `signedIn`; an
 * unknown session gets `SIGN_IN_AGAIN` for a name in `SIGNED_IN`, and an unknown name gets null.
 * All state lives in the shared `Data`: users, matches, trips, messages, feedback, and an outbox
 * where mail and texts are queued instead of being sent. A ride runs through the calls in order:
 * `startvicinity` records a position, `startmatch` opens a match, the `checkfor*` polls wait on
 * it, each side's `confirmpartner` confirms it, and `endtrip` ends it before `postfeedback` can
 * rate it. `photo` serves the image bytes that `addpic` stored.
 */
final class Endpoints {

    /** The answer to a request whose session is unknown; it fails the app's JSON test on purpose. */
    static final String SIGN_IN_AGAIN = "Please sign in again.";

    /** How long a startvicinity position counts (and a match waits for both confirms), and how far
     *  "near" reaches. */
    private static final long PRESENCE_MS = 10 * 60 * 1000;
    private static final double NEAR_MILES = 25;

    private static final String[] TRIP_FIELDS = {"type", "dest", "groupname", "level", "recurring",
            "departuredate", "departurehour", "departureminute", "gmtoffset", "pickupaddress1",
            "pickupaddress2", "pickupcity", "pickupstate", "fee", "comment", "lat", "lon"};

    /** The endpoints that answer only a known session. */
    private static final List<String> SIGNED_IN = Arrays.asList("getuserinfo", "adduserinfo",
            "emailphoneverification", "fbsaveprofile", "getcar", "addcar", "addpic", "get_user_photo",
            "registerdriver", "checkaddress", "startvicinity", "startmatch", "checkforrider", "checkfordriver",
            "checkforriderfee", "confirmpartner", "endtrip", "postfeedback", "getriderhistory",
            "getrecipient", "tripmap", "getmytrips", "canceltrip", "getcontacts", "getmessages_sms", "sendmsg_sms",
            "makecall");

    private final Data mData;
    private final String mBaseUrl;
    private final SecureRandom mRandom = new SecureRandom();

    Endpoints(Data data, String baseUrl) {
        mData = data;
        mBaseUrl = baseUrl;
        mData.partner.put("logo_url", baseUrl + "/ifon/photos/partner/logo.jpg");
    }

    /** The body of /ifon/<name>.php, or null when there is no such endpoint. */
    String answer(String name, Form f) {
        User me = mData.userOf(f.get("sessionid"));
        switch (name) {
            case "auth":
                return auth(f);
            case "adduser":
                return addUser(f);
            case "passwordreset":
                return passwordReset(f);
            case "getservermessage":
                return Json.write(mData.serverMessage);
            case "gettos":
                return terms(mData.termsOfService);
            case "getprivacy":
                return terms(mData.privacy);
            case "getpartnerlogo":
                return Json.write(mData.partner);
            case "getsettings":
                return Json.write(mData.settings);
            case "gonowdropdown":
                return goNowLines();
            case "getmapsize":
                String size = mData.mapSizes.get(f.get("level"));
                return Json.write(obj("mapsize", size == null ? "2400" : size));
            case "homeverification":
                return homeVerification(me);
            case "getfeedbacklock":
                return feedbackLock(me, f.get("sessionid"));
            case "sessionupdate":
                return sessionUpdate(me);
            case "getmessageunviewedcount":
                return Json.write(obj("unviewedtotal", me == null ? "0" : String.valueOf(unviewed(me, null))));
            case "getuserfromtripmaps":
                Trip trip = mData.trips.get(f.get("serial"));
                return Json.write(trip == null ? obj("userserial", "", "message", "Trip not found")
                        : obj("userserial", trip.owner));
            case "fbgetprofile":
                User partner = mData.users.get(f.get("partnerserial"));
                return Json.write(obj("id", partner == null ? "" : partner.fbId,
                        "url", partner == null ? "" : partner.fbUrl));
            case "sendcontact":
                return sendContact(f);
            case "getusercomments":
                String about = f.get("userserial").trim();
                return about.length() > 0 ? userComments(about) : me == null ? SIGN_IN_AGAIN : userComments(me.serial);
            default:
                return me == null ? (SIGNED_IN.contains(name) ? SIGN_IN_AGAIN : null) : signedIn(name, me, f);
        }
    }

    private String signedIn(String name, User me, Form f) {
        switch (name) {
            case "getuserinfo":
                String rating = rating0(me);
                return Json.write(obj("userserial", me.serial, "firstname", me.firstname, "lastname", me.lastname,
                        "email", me.email, "phone", me.phone, "gender", me.gender, "smokes", me.smokes,
                        "comments", me.comments, "userstatus", "A", "cleanrating", rating,
                        "courtesyrating", rating, "paidrating", rating, "emailconf", me.emailconf,
                        "phoneconf", me.phoneconf, "ccconf", "0"));
            case "adduserinfo":
                return addUserInfo(me, f);
            case "emailphoneverification":
                return verification(me, f);
            case "fbsaveprofile":
                me.fbId = f.get("fb_id").trim();
                me.fbUrl = f.get("fb_url").trim();
                return Json.write(obj("success", "1", "message", "saved"));
            case "getcar":
                return Json.write(obj("plate", me.plate, "state", me.plateState, "descr", me.carDescr,
                        "pic", photoUrl(me, "car", "droidcar")));
            case "addcar":
                me.plate = f.get("plate").trim();
                me.plateState = f.get("state").trim();
                me.carDescr = f.get("descr").trim();
                return Json.write(obj("success", "1", "message", "Car saved"));
            case "addpic":
                return addPic(me, f);
            case "get_user_photo":
                return Json.write(obj("image_url", "car".equals(f.get("type"))
                        ? photoUrl(me, "car", "droidcar") : photoUrl(me, f.get("type"))));
            case "registerdriver":
                me.registeredPhone = f.get("phone").trim();
                // the app tells its user "Notifying your partner."
                send(me.registeredPhone, Data.shortName(me) + " has noted you as the driver of their trip.");
                return Json.write(obj("success", "1", "message", "Driver registered"));
            case "checkaddress":
                return checkAddress(me, f.get("address"));
            case "startvicinity":
                return startVicinity(me, f);
            case "startmatch":
                return startMatch(me, f);
            case "checkforrider":
            case "checkfordriver":
            case "checkforriderfee":
                return checkFor(name, me, f.get("partnerserial"));
            case "confirmpartner":
                return confirmPartner(me, mData.matches.get(f.get("tripserial")));
            case "endtrip":
                return endTrip(me, mData.matches.get(f.get("tripserial")));
            case "postfeedback":
                return postFeedback(me, f);
            case "getriderhistory":
                return riderHistory(me);
            case "getrecipient":
                return recipient(mData.users.get(f.get("recipientserial")), mData.trips.get(f.get("tripmapserial")));
            case "tripmap":
                return f.has("dest") || f.has("type") || f.has("departuredate") ? postTrip(me, f) : trips(f.get("level"));
            case "getmytrips":
                return myTrips(me);
            case "canceltrip":
                Trip trip = mData.trips.get(f.get("tripserial"));
                if (trip == null || !trip.owner.equals(me.serial) || trip.cancelled) {
                    return Json.write(obj("success", "0", "message", "Trip not found"));
                }
                trip.cancelled = true;
                return Json.write(obj("success", "1", "message", "Trip cancelled"));
            case "getcontacts":
                return contacts(me, f.get("userserial"));
            case "getmessages_sms":
                return conversation(me, f.get("partnerserial"));
            case "sendmsg_sms":
                return sendMessage(me, f);
            case "makecall":
                return makeCall(mData.users.get(f.get("recipientserial")));
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    private String auth(Form f) {
        User user = mData.byEmail(f.get("email"));
        if (user == null || !user.password.equals(f.get("password"))) {
            return Json.write(obj("sessionid", "", "userserial", "", "message", "Invalid email or password"));
        }
        return Json.write(obj("sessionid", mData.newSession(user), "userserial", user.serial));
    }

    private String addUser(Form f) {
        String email = f.get("email").trim();
        String password = f.get("password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password.trim().length() == 0) {
            return Json.write(obj("msg", "invalid", "sessionid", "", "userserial", "", "IDrequired", "0"));
        }
        User user = mData.byEmail(email);
        if (user != null) {
            if (!user.password.equals(password)) {
                return Json.write(obj("msg", "email_unavailable", "sessionid", "", "userserial", "",
                        "IDrequired", "0"));
            }
            return Json.write(obj("msg", "already_registered", "sessionid", mData.newSession(user),
                    "userserial", user.serial, "IDrequired", "0"));
        }
        user = new User();
        user.email = email;
        user.password = password;
        mData.users.put(user.serial, user);
        user.emailCode = code();
        send(email, "Your email confirmation code is " + user.emailCode);
        return Json.write(obj("msg", "Welcome to your new account, " + email, "sessionid", mData.newSession(user),
                "userserial", user.serial, "IDrequired", "0"));
    }

    private String passwordReset(Form f) {
        User user = mData.byEmail(f.get("email"));
        if (user == null) {
            // nothing mailed: an empty answer, which is what ResetActivity reads as a refusal
            return "";
        }
        user.password = code() + code();
        send(user.email, "Your new password is " + user.password);
        return Json.write(obj("success", "1", "message", "Reset mail sent"));
    }

    private String addUserInfo(User me, Form f) {
        me.firstname = f.get("firstname").trim();
        me.lastname = f.get("lastname").trim();
        me.gender = f.get("gender").trim();
        me.smokes = f.get("smokes").trim();
        me.comments = f.get("comments").trim();
        String phone = f.get("phone").trim();
        if (!phone.equals(me.phone)) {
            me.phone = phone;
            me.phoneconf = "0";
            if (phone.length() > 0) {
                textCode(me);
            }
        }
        String email = f.get("email").trim();
        if (email.length() > 0 && !email.equalsIgnoreCase(me.email)) {
            me.email = email;
            me.emailconf = "0";
            me.emailCode = code();
            send(email, "Your email confirmation code is " + me.emailCode);
        }
        return Json.write(obj("message", "Profile updated"));
    }

    /** resend=1 texts a code to the phone (the one sent, or the one on file); smscode=mail mails
     *  the email code again; any other smscode confirms the phone or the email whose code it is. */
    private String verification(User me, Form f) {
        String message;
        String smscode = f.get("smscode").trim();
        if ("1".equals(f.get("resend"))) {
            String phone = f.get("phone").trim();
            if (phone.length() > 0 && !phone.equals(me.phone)) {
                me.phone = phone;
                me.phoneconf = "0";
            }
            if (me.phone.length() == 0) {
                message = "No phone number to send a code to";
            } else {
                textCode(me);
                message = "Code sent";
            }
        } else if ("mail".equals(smscode)) {
            if (!"1".equals(me.emailconf)) {
                me.emailCode = me.emailCode.length() > 0 ? me.emailCode : code();
                send(me.email, "Your email confirmation code is " + me.emailCode);
            }
            message = "1".equals(me.emailconf) ? "Email confirmed" : "Code mailed";
        } else if (smscode.length() > 0 && smscode.equals(me.phoneCode)) {
            me.phoneconf = "1";
            me.phoneCode = "";
            message = "Phone confirmed";
        } else if (smscode.length() > 0 && smscode.equals(me.emailCode)) {
            me.emailconf = "1";
            me.emailCode = "";
            message = "Email confirmed";
        } else {
            message = "Wrong code";
        }
        return Json.write(obj("phoneconf", me.phoneconf, "emailconf", me.emailconf,
                "conf", confirmed(me) ? "1" : "0", "message", message));
    }

    private void textCode(User me) {
        me.phoneCode = code();
        send(me.phone, "Your verification code is " + me.phoneCode);
    }

    private String homeVerification(User me) {
        if (me == null) {
            return Json.write(obj("session_valid", "0", "verification", "", "message", "Session expired"));
        }
        String verification = "ver_full";
        String message = "Verified";
        if (!confirmed(me)) {
            verification = "ver_missing_email_phone";
            message = "Verification incomplete";
        } else if (me.firstname.length() == 0) {
            verification = "ver_missing_basic";
            message = "Basic information missing";
        }
        return Json.write(obj("session_valid", "1", "verification", verification, "message", message));
    }

    private String sessionUpdate(User me) {
        int activeMatches = 0;
        for (Match m : mData.matches.values()) {
            activeMatches += me != null && !m.ended && isParty(me, m) ? 1 : 0;
        }
        return Json.write(obj("sessionidValid", me == null ? "0" : "1", "activeres", String.valueOf(activeMatches),
                "unviewedconfirmed", "0", "unviewedpending", me == null ? "0" : String.valueOf(unviewed(me, null)),
                "serverMessage", String.valueOf(mData.serverMessage.get("text")).length() > 5 ? "1" : "0",
                "gonow_block", "0"));
    }

    private String addPic(User me, Form f) {
        byte[] image = f.file();
        if (image == null || image.length == 0) {
            return Json.write(obj("success", "0", "message", "No image received"));
        }
        String type = f.get("type").trim().length() > 0 ? f.get("type").trim() : "droid";
        me.photos.put(type, image);
        return Json.write(obj("success", "1", "image_url", photoUrl(me, type)));
    }

    /** The bytes of GET /ifon/photos/<userserial>/<type>.jpg (or partner/logo.jpg), or null. */
    byte[] photo(String path) {
        if (path.equals("partner/logo.jpg")) {
            return mData.partnerLogo;
        }
        String[] parts = path.replace(".jpg", "").split("/");
        User user = parts.length == 2 ? mData.users.get(parts[0]) : null;
        return user == null ? null : user.photos.get(parts[1]);
    }

    /** The URL of the first of these photos the user has, or "". */
    private String photoUrl(User user, String... types) {
        for (String type : types) {
            if (user.photos.containsKey(type)) {
                return mBaseUrl + "/ifon/photos/" + user.serial + "/" + type + ".jpg";
            }
        }
        return "";
    }

    private String terms(String text) {
        return Json.write(obj("status", "valid", "version", "1.0", "content", text));
    }

    private String sendContact(Form f) {
        if (f.get("content").trim().length() == 0) {
            return Json.write(obj("success", "0", "message", "Please write a message"));
        }
        User me = mData.userOf(f.get("sessionid"));
        String from = me != null ? me.email : f.get("email") + " " + f.get("phone");
        mData.contactMessages.add(from.trim() + ": " + f.get("content"));
        return Json.write(obj("success", "1"));
    }

    // ---------------------------------------------------------------- finding each other

    private String goNowLines() {
        List<Object> lines = new ArrayList<Object>();
        for (String line : mData.goNowLines) {
            lines.add(obj("type", "line", "destination", line));
        }
        return Json.write(lines);
    }

    /** Accepts "street[, more], city, state" and places it where the sender last was. */
    private String checkAddress(User me, String address) {
        List<String> parts = new ArrayList<String>();
        for (String part : address.split(",")) {
            if (part.trim().length() > 0) {
                parts.add(part.trim());
            }
        }
        if (parts.size() < 3) {
            return Json.write(obj("valid", "0", "possibles", new ArrayList<Object>()));
        }
        boolean seen = me.seenAt > 0;
        List<Object> possibles = new ArrayList<Object>();
        possibles.add(obj("formatted", join(parts, ", "),
                "lat", seen ? String.valueOf(me.lat) : mData.partner.get("lat"),
                "lon", seen ? String.valueOf(me.lon) : mData.partner.get("lon"),
                "city", parts.get(parts.size() - 2), "state", parts.get(parts.size() - 1)));
        return Json.write(obj("valid", "1", "possibles", possibles));
    }

    /** Notes where the sender is and as what (type is the role they look for), then lists the
     *  others near them in that role, nearest first. */
    private String startVicinity(User me, Form f) {
        String wanted = f.get("type").trim();
        me.role = "rider".equals(wanted) ? "driver" : "rider";
        me.lat = number(f.get("lat"), me.lat);
        me.lon = number(f.get("lon"), me.lon);
        me.destination = f.get("destination").trim();
        me.seenAt = System.currentTimeMillis();
        List<Object[]> near = new ArrayList<Object[]>();
        for (User u : mData.users.values()) {
            double miles = miles(me.lat, me.lon, u.lat, u.lon);
            if (u != me && u.role.equals(wanted) && me.seenAt - u.seenAt < PRESENCE_MS && miles <= NEAR_MILES) {
                int at = 0;
                while (at < near.size() && (Double) near.get(at)[1] <= miles) {
                    at++;
                }
                near.add(at, new Object[]{u, miles});
            }
        }
        if (near.isEmpty()) {
            return "[]";
        }
        List<Object> list = new ArrayList<Object>();
        for (Object[] n : near) {
            User u = (User) n[0];
            double miles = (Double) n[1];
            String rating = mData.rating(u.serial);
            String distance = String.format(Locale.US, "%.1f", miles);
            list.add(obj("userserial", u.serial, "name", Data.shortName(u), "type", u.role,
                    "image_url", photoUrl(u, "droid", "droidselfie"), "validpic", u.photos.isEmpty() ? "N" : "Y",
                    "feedback", rating.length() > 0 ? rating + "%" : "", "lat", String.valueOf(u.lat),
                    "lon", String.valueOf(u.lon), "rquery", "", "distance", distance,
                    "distancefeet", String.valueOf(Math.round(miles * 5280)),
                    "distancemeters", String.valueOf(Math.round(miles * 1609.344)),
                    "licenseplate", u.plate, "text", Data.shortName(u) + " - " + distance + " mi",
                    "destination", u.destination));
        }
        return Json.write(list);
    }

    // ---------------------------------------------------------------- one match, start to end

    /** The rider (type "driver": looking for one) picks a driver, or the other way round. */
    private String startMatch(User me, Form f) {
        User partner = mData.users.get(f.get("partnerserial"));
        if (partner == null || partner == me) {
            return Json.write(obj("message", "Partner not found", "tripserial", ""));
        }
        boolean meRider = "driver".equals(f.get("type").trim());
        User rider = meRider ? me : partner;
        User driver = meRider ? partner : me;
        Match match = openMatch(rider.serial, driver.serial);
        if (match == null) {
            match = new Match();
            match.rider = rider.serial;
            match.driver = driver.serial;
            mData.matches.put(match.serial, match);
        }
        return Json.write(obj("message", "Match started", "tripserial", match.serial,
                "drivername", Data.shortName(driver), "driverphoto", photoUrl(driver, "droid", "droidselfie"),
                "driverserial", driver.serial, "contacted_recently", talked(rider, driver) ? "1" : "0"));
    }

    /** checkforrider: the driver waits for the rider's startmatch; checkfordriver: the rider waits
     *  for the driver's confirm; checkforriderfee: the driver waits for the rider's confirm. The
     *  first two also tell of a match that was declined or that nobody confirmed in time. */
    private String checkFor(String name, User me, String partnerserial) {
        boolean forDriver = "checkfordriver".equals(name);
        Match last = forDriver ? lastMatch(me.serial, partnerserial) : lastMatch(partnerserial, me.serial);
        if (last != null && !(last.driverConfirmed && last.riderConfirmed)
                && System.currentTimeMillis() - last.startedAt > PRESENCE_MS) {
            last.closed = "This ride has expired.";
        }
        if (last != null && last.closed.length() > 0 && !"checkforriderfee".equals(name)) {
            return Json.write(obj("active", "1", forDriver ? "driverserial" : "riderserial", partnerserial,
                    "tripserial", last.serial, "message", last.closed));
        }
        Match match = forDriver ? openMatch(me.serial, partnerserial) : openMatch(partnerserial, me.serial);
        if (match == null || (forDriver && !match.driverConfirmed)
                || ("checkforriderfee".equals(name) && !match.riderConfirmed)) {
            return Json.write(obj("active", "0", "message", "waiting"));
        }
        if (forDriver) {
            return Json.write(obj("active", "1", "driverserial", match.driver, "tripserial", match.serial,
                    "message", "Driver has verified rider photo."));
        }
        return Json.write(obj("active", "1", "riderserial", match.rider, "tripserial", match.serial,
                "message", "checkforrider".equals(name) ? "Passenger has initiated ride verification."
                        : "Passenger has confirmed the ride.",
                "contacted_recently", talked(mData.users.get(match.rider), me) ? "1" : "0"));
    }

    private String confirmPartner(User me, Match match) {
        if (match == null || match.ended || !isParty(me, match)) {
            return Json.write(obj("success", "0", "message", "Trip not found"));
        }
        if (me.serial.equals(match.driver)) {
            match.driverConfirmed = true;
        } else {
            match.riderConfirmed = true;
        }
        // confirming one partner declines the others who were waiting for this member
        for (Match m : mData.matches.values()) {
            boolean confirmedIt = me.serial.equals(m.driver) ? m.driverConfirmed : m.riderConfirmed;
            if (m != match && !m.ended && m.closed.length() == 0 && isParty(me, m) && !confirmedIt) {
                m.closed = "Match declined.";
            }
        }
        return Json.write(obj("success", "1", "message", "Confirmed"));
    }

    private String endTrip(User me, Match match) {
        if (match == null || !isParty(me, match)) {
            return Json.write(obj("status", "notfound", "message", "Trip not found"));
        }
        if (!match.ended) {
            match.ended = true;
            match.endedAt = Data.now();
        }
        return Json.write(obj("status", "ended", "message", "Trip ended"));
    }

    private String postFeedback(User me, Form f) {
        Match match = mData.matches.get(f.get("tripserial").trim());
        if (match == null || !match.ended || !isParty(me, match)) {
            return Json.write(obj("success", "0", "message", "Trip not found"));
        }
        Feedback feedback = feedbackFrom(me.serial, match.serial);
        if (feedback == null) {
            feedback = new Feedback();
            mData.feedback.add(feedback);
        }
        feedback.tripserial = match.serial;
        feedback.from = me.serial;
        feedback.to = other(me, match);
        feedback.thumb = f.get("thumb").trim();
        feedback.comment = f.get("comment").trim();
        feedback.datetime = Data.now();
        return Json.write(obj("success", "1"));
    }

    /** "y" with the first ended trip the sender has not rated yet, else "n". */
    private String feedbackLock(User me, String sessionid) {
        if (me != null) {
            for (Match m : mData.matches.values()) {
                if (m.ended && isParty(me, m) && feedbackFrom(me.serial, m.serial) == null) {
                    return Json.write(obj("feedbacklock", "y", "message", "Please rate your trip",
                            "partnerserial", other(me, m), "evaluee", me.serial.equals(m.rider) ? "driver" : "rider",
                            "tripserial", m.serial, "sessionid", sessionid));
                }
            }
        }
        return Json.write(obj("feedbacklock", "n", "message", "", "partnerserial", "", "evaluee", "",
                "tripserial", "", "sessionid", sessionid));
    }

    /** What the others said about a user after their trips together. */
    private String userComments(String serial) {
        List<Object> list = new ArrayList<Object>();
        for (Feedback f : mData.feedback) {
            if (f.to.equals(serial)) {
                Match m = mData.matches.get(f.tripserial);
                User author = mData.users.get(f.from);
                list.add(obj("datetimecreate", f.datetime, "triptype", serial.equals(m.driver) ? "driver" : "rider",
                        "name2", Data.shortName(author), "serial2", author.serial, "fare1", "0.00", "fare2", "0.00",
                        "completedtime", m.endedAt, "driverprice", "0.00", "fee", "0.00", "markup", "0.00",
                        "amountpaid", "0.00", "thumb", f.thumb, "comment", f.comment));
            }
        }
        return Json.write(list);
    }

    private String riderHistory(User me) {
        List<Object> list = new ArrayList<Object>();
        for (Match m : mData.matches.values()) {
            if (m.ended && isParty(me, m)) {
                User partner = mData.users.get(other(me, m));
                Feedback mine = feedbackFrom(me.serial, m.serial);
                Feedback theirs = feedbackFrom(partner.serial, m.serial);
                list.add(obj("triptype", me.serial.equals(m.driver) ? "driver" : "rider",
                        "partnerserial", partner.serial, "name", Data.shortName(partner),
                        "comment", mine == null ? "" : mine.comment, "image_url", photoUrl(partner, "droid"),
                        "thumb", mine == null ? "" : mine.thumb, "last_lines", lastLine(me, partner),
                        "commentp", theirs == null ? "" : theirs.comment, "last_contacted", m.endedAt,
                        "thumbp", theirs == null ? "" : theirs.thumb, "status", "completed", "amount", "0.00",
                        "completedtime", m.endedAt));
            }
        }
        return Json.write(list);
    }

    private String recipient(User u, Trip trip) {
        if (u == null) {
            return "No such member.";
        }
        String rating = mData.rating(u.serial);
        String car = photoUrl(u, "car", "droidcar");
        // The app hands image_url to Picasso as it is, and a blank one throws: a member without a
        // photo gets the address their photo would have, which answers 404 until they send one.
        String photo = photoUrl(u, "droid", "droidselfie");
        photo = photo.length() > 0 ? photo : mBaseUrl + "/ifon/photos/" + u.serial + "/droid.jpg";
        return Json.write(obj("message", trip == null ? "" : trip.fields.get("comment"), "reservationstatus", "",
                "userserial", u.serial, "identifiers", "", "firstname", u.firstname,
                "pickupaddress", trip == null ? "" : trip.fields.get("pickupaddress1"),
                "pickupstate", trip == null ? "" : trip.fields.get("pickupstate"),
                "pickupcity", trip == null ? "" : trip.fields.get("pickupcity"),
                "lastinitial", u.lastname.length() > 0 ? u.lastname.substring(0, 1) : "",
                "ottomemberdate", "Member Since: " + u.memberSince, "userstatus", "A", "cleanrating", rating0(u),
                "courtesyrating", rating0(u), "paidrating", rating0(u), "rating", rating.length() > 0 ? rating + "%" : "",
                "gender", u.gender, "smokes", u.smokes, "comments", u.comments, "conf", confirmed(u) ? "1" : "0",
                "phoneconf", u.phoneconf, "paymentconf", "0", "image_url", photo,
                "fulldescription", u.carDescr, "car_image_url", car, "validcarpic", car.length() > 0 ? "Y" : "N",
                "profile", u.comments, "olat", u.seenAt > 0 ? String.valueOf(u.lat) : "",
                "olon", u.seenAt > 0 ? String.valueOf(u.lon) : ""));
    }

    private String makeCall(User u) {
        if (u == null) {
            return Json.write(obj("message", "No such member."));
        }
        return Json.write(obj("message", u.phone.length() == 0 ? "This member has no phone number on file."
                : "We are connecting your call to " + u.firstname + "."));
    }

    // ---------------------------------------------------------------- the trips board

    private String postTrip(User me, Form f) {
        Trip trip = new Trip();
        trip.owner = me.serial;
        for (String field : TRIP_FIELDS) {
            trip.fields.put(field, f.get(field).trim());
        }
        mData.trips.put(trip.serial, trip);
        return Json.write(obj("tripmapserial", trip.serial));
    }

    /** The open trips of a level, then one closing post that the app reads past (it stores all
     *  posts but the last); no trips at all is "[]". */
    private String trips(String level) {
        List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
        for (Trip trip : mData.trips.values()) {
            Map<String, String> t = trip.fields;
            if (!trip.cancelled && t.get("level").equals(level.trim())) {
                User owner = mData.users.get(trip.owner);
                String when = when(t);
                posts.add(obj("serial", trip.serial, "type", t.get("type"),
                        "titleonmap", Data.shortName(owner) + " to " + t.get("dest"), "subtitle", when,
                        "dest", t.get("dest"), "dcity", destPart(t, 2), "dstate", destPart(t, 1), "ocity", t.get("pickupcity"),
                        "ostate", t.get("pickupstate"), "exp", departure(t), "expdatetime", departure(t),
                        "expdatetimeraw", departure(t), "expdisplay", when, "fee", t.get("fee"),
                        "istoday", isToday(t) ? "1" : "0", "point", point(t)));
            }
        }
        if (posts.isEmpty()) {
            return "[]";
        }
        Map<String, Object> end = new LinkedHashMap<String, Object>();
        for (String key : posts.get(0).keySet()) {
            end.put(key, "");
        }
        end.put("type", "end");
        end.put("titleonmap", posts.size() + " trips");
        end.put("point", obj("olat", "", "olon", "", "dlat", "", "dlon", ""));
        posts.add(end);
        return "[" + Json.joinTight(posts) + "]";
    }

    /** The destination's city (2) or state (1), read from its end: "Main St, Albany, NY" has
     *  Albany, NY; a destination with no comma is a city. */
    private static String destPart(Map<String, String> t, int fromEnd) {
        String[] parts = t.get("dest").split(",");
        if (parts.length == 1) {
            return fromEnd == 2 ? parts[0].trim() : "";
        }
        return parts[parts.length - fromEnd].trim();
    }

    private String myTrips(User me) {
        List<Map<String, Object>> rides = new ArrayList<Map<String, Object>>();
        for (Trip trip : mData.trips.values()) {
            Map<String, String> t = trip.fields;
            if (!trip.cancelled && trip.owner.equals(me.serial)) {
                rides.add(obj("serial", trip.serial, "type", t.get("type") + " to " + t.get("dest"), "subtitle", when(t), "exp", departure(t),
                        "expdisplay", when(t), "ocity", t.get("pickupcity"), "ostate", t.get("pickupstate"),
                        "pickupaddress", (t.get("pickupaddress1") + " " + t.get("pickupaddress2")).trim(),
                        "pickupcitystate", t.get("pickupcity") + ", " + t.get("pickupstate"), "pickuplat", "",
                        "pickuplon", "", "radius", "1", "istoday", isToday(t) ? "1" : "0", "fee", t.get("fee"),
                        "mode", t.get("level"), "point", point(t)));
            }
        }
        return "{\"listedrides\": [" + Json.joinTight(rides) + "]\n}";
    }

    private static Map<String, Object> point(Map<String, String> t) {
        return obj("olat", numeric(t.get("lat")), "olon", numeric(t.get("lon")), "dlat", "", "dlon", "");
    }

    /** "2026-03-15 17:05" */
    private static String departure(Map<String, String> t) {
        return t.get("departuredate") + " " + pad(t.get("departurehour")) + ":" + pad(t.get("departureminute"));
    }

    /** "Today 17:05", or the date and time. */
    private static String when(Map<String, String> t) {
        return isToday(t) ? "Today " + departure(t).substring(departure(t).indexOf(' ') + 1) : departure(t);
    }

    private static boolean isToday(Map<String, String> t) {
        String[] date = t.get("departuredate").split("-");
        String[] today = new SimpleDateFormat("yyyy-M-d", Locale.US).format(new Date()).split("-");
        try {
            for (int i = 0; i < 3; i++) {
                if (Integer.parseInt(date[i].trim()) != Integer.parseInt(today[i])) {
                    return false;
                }
            }
            return true;
        } catch (RuntimeException notADate) {
            return false;
        }
    }

    // ---------------------------------------------------------------- messages

    private String sendMessage(User me, Form f) {
        User to = mData.users.get(f.get("recipientserial"));
        if (to == null || f.get("content").trim().length() == 0) {
            return Json.write(obj("success", "0", "message", to == null ? "No such member" : "Empty message"));
        }
        Message message = new Message();
        message.from = me.serial;
        message.to = to.serial;
        message.content = f.get("content");
        message.tripmapserial = f.get("tripmapserial");
        message.datetime = Data.now();
        mData.messages.add(message);
        return Json.write(obj("success", "1", "message", "sent"));
    }

    /** The messages between the sender and a partner, oldest first; "from" is "1" for the sender's
     *  own. The partner's messages count as viewed from now on. */
    private String conversation(User me, String partnerserial) {
        List<Object> list = new ArrayList<Object>();
        for (Message m : mData.messages) {
            boolean mine = m.from.equals(me.serial) && m.to.equals(partnerserial);
            boolean theirs = m.to.equals(me.serial) && m.from.equals(partnerserial);
            if (mine || theirs) {
                list.add(obj("content", m.content, "datetime", m.datetime, "from", mine ? "1" : "0"));
                m.viewed = m.viewed || theirs;
            }
        }
        return Json.write(list);
    }

    /** Everyone the sender has written to or heard from, the latest conversation first. */
    private String contacts(User me, String onlyWith) {
        Map<String, Message> last = new LinkedHashMap<String, Message>();
        for (Message m : mData.messages) {
            String partner = m.from.equals(me.serial) ? m.to : m.to.equals(me.serial) ? m.from : null;
            if (partner != null && (onlyWith.length() == 0 || onlyWith.equals(partner))) {
                last.remove(partner);
                last.put(partner, m);
            }
        }
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<String, Message> e : last.entrySet()) {
            User partner = mData.users.get(e.getKey());
            list.add(0, obj("partnerserial", partner.serial, "name", Data.shortName(partner),
                    "image_url", photoUrl(partner, "droid", "droidselfie"), "last_lines", e.getValue().content,
                    "unviewedcount", String.valueOf(unviewed(me, partner.serial)),
                    "last_contacted", e.getValue().datetime));
        }
        return Json.write(list);
    }

    /** Messages to the user not fetched yet, from one partner or (null) from anyone. */
    private int unviewed(User me, String from) {
        int count = 0;
        for (Message m : mData.messages) {
            count += m.to.equals(me.serial) && !m.viewed && (from == null || m.from.equals(from)) ? 1 : 0;
        }
        return count;
    }

    private String lastLine(User a, User b) {
        String line = "";
        for (Message m : mData.messages) {
            if ((m.from.equals(a.serial) && m.to.equals(b.serial)) || (m.from.equals(b.serial) && m.to.equals(a.serial))) {
                line = m.content;
            }
        }
        return line;
    }

    private boolean talked(User a, User b) {
        return lastLine(a, b).length() > 0;
    }

    // ---------------------------------------------------------------- helpers

    private Match openMatch(String rider, String driver) {
        for (Match m : mData.matches.values()) {
            if (!m.ended && m.closed.length() == 0 && m.rider.equals(rider) && m.driver.equals(driver)) {
                return m;
            }
        }
        return null;
    }

    /** The newest match of the two that has not ended, a declined or expired one included. */
    private Match lastMatch(String rider, String driver) {
        Match last = null;
        for (Match m : mData.matches.values()) {
            if (!m.ended && m.rider.equals(rider) && m.driver.equals(driver)) {
                last = m;
            }
        }
        return last;
    }

    private Feedback feedbackFrom(String from, String tripserial) {
        for (Feedback f : mData.feedback) {
            if (f.from.equals(from) && f.tripserial.equals(tripserial)) {
                return f;
            }
        }
        return null;
    }

    private static boolean isParty(User me, Match m) {
        return me.serial.equals(m.rider) || me.serial.equals(m.driver);
    }

    private static String other(User me, Match m) {
        return me.serial.equals(m.rider) ? m.driver : m.rider;
    }

    private static boolean confirmed(User u) {
        return "1".equals(u.phoneconf) && "1".equals(u.emailconf);
    }

    private String rating0(User u) {
        String rating = mData.rating(u.serial);
        return rating.length() > 0 ? rating : "0";
    }

    private void send(String to, String text) {
        mData.outbox.add(new String[]{to, text});
    }

    private String code() {
        return String.format(Locale.US, "%05d", mRandom.nextInt(100000));
    }

    private static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double number(String text, double otherwise) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The text when it is a number (the app parses these), else "". */
    private static String numeric(String text) {
        return Double.isNaN(number(text, Double.NaN)) ? "" : text.trim();
    }

    private static String pad(String twoDigits) {
        return twoDigits.trim().length() == 1 ? "0" + twoDigits.trim() : twoDigits.trim();
    }

    private static String join(List<String> parts, String separator) {
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            out.append(out.length() > 0 ? separator : "").append(part);
        }
        return out.toString();
    }
}
