// Part of the stand-in for the app's backend (the PHP endpoints under /ifon/, not to be had): what
// its database kept, held in memory. The content a real backend keeps in its tables (terms,
// privacy, server message, settings, partner, go-now lines, map sizes) is plain data here.
package ifon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class Data {

    static final class User {
        final String serial = newSerial();
        final String memberSince = new SimpleDateFormat("yyyy", Locale.US).format(new Date());
        String email;
        String password;
        String firstname = "";
        String lastname = "";
        String phone = "";
        String gender = "";
        String smokes = "";
        String comments = "";
        String phoneconf = "0";
        String emailconf = "0";
        String phoneCode = "";
        String emailCode = "";
        String fbId = "";
        String fbUrl = "";
        String plate = "";
        String plateState = "";
        String carDescr = "";
        String registeredPhone = "";
        final Map<String, byte[]> photos = new HashMap<String, byte[]>();
        // where the user last said they were, and as what (startvicinity)
        String role = "";
        String destination = "";
        double lat;
        double lon;
        long seenAt;
    }

    /** One hand-shake between a rider and a driver, from startmatch to endtrip. */
    static final class Match {
        final String serial = newSerial();
        String rider;
        String driver;
        boolean driverConfirmed;
        boolean riderConfirmed;
        boolean ended;
        String endedAt = "";
        final long startedAt = System.currentTimeMillis();
        /** Why the match closed before both confirmed ("Match declined.", "This ride has expired."), or "". */
        String closed = "";
    }

    /** A ride posted on the trips board (tripmap write). */
    static final class Trip {
        final String serial = newSerial();
        String owner;
        Map<String, String> fields = new HashMap<String, String>();
        boolean cancelled;
    }

    static final class Message {
        String from;
        String to;
        String content;
        String tripmapserial;
        String datetime;
        boolean viewed;
    }

    static final class Feedback {
        String tripserial;
        String from;
        String to;
        String thumb;
        String comment;
        String datetime;
    }

    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, String> sessions = new HashMap<String, String>();
    final Map<String, Match> matches = new LinkedHashMap<String, Match>();
    final Map<String, Trip> trips = new LinkedHashMap<String, Trip>();
    final List<Message> messages = new ArrayList<Message>();
    final List<Feedback> feedback = new ArrayList<Feedback>();
    final List<String> contactMessages = new ArrayList<String>();
    /** Texts the server sent by SMS or mail, the newest last: {to, text}. */
    final List<String[]> outbox = new ArrayList<String[]>();

    String termsOfService = "These terms govern the use of the ride-sharing service. Riders and drivers "
            + "arrange their trips between themselves; the service only puts them in touch. Treat every "
            + "member with respect, keep your profile true, and leave honest feedback after each trip.";
    String privacy = "We keep your name, email, phone number, photos and the places you share while "
            + "you look for a ride, so that members near you can find you. We show your photos, first "
            + "name and ratings to the members you are matched with, and nothing to anyone else.";
    Map<String, Object> serverMessage = Json.obj("text", "", "image", "", "clickthru", "1");
    Map<String, Object> settings = Json.obj("irsmileage", "0.575", "ersphone", "(555) 010-0142",
            "mincharge", "5.00", "message", "", "minwithdrawal", "25.00", "markup", "0.15",
            "cancellation", "5.00", "ccverAmount", "1.00",
            "ccverMessage", "A charge of 1.00 verifies your card; it is refunded at once.",
            "ccverCreditMessage", "Your card is verified.", "minmarkup", "1.00");
    Map<String, Object> partner = Json.obj("logo_url", "", "lat", "40.7128", "lon", "-74.0060");
    /** The partner's logo (a 16x16 PNG), served at /ifon/photos/partner/logo.jpg. */
    final byte[] partnerLogo = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2"
            + "AAAAM0lEQVR42mP4TyJgoFSDXq0RGsKnAVM1ph4GgqrR9DAQoxpZz0jWQHKwkhNx5CQNmqRWAB7z/hDDsBCAAAAAAElFTkSuQmCC");
    List<String> goNowLines = new ArrayList<String>(java.util.Arrays.asList(
            "Penn Station", "Grand Central Terminal", "Port Authority Bus Terminal", "Newark Penn Station"));
    Map<String, String> mapSizes = new HashMap<String, String>();

    Data() {
        mapSizes.put("1", "20000");
        mapSizes.put("2", "18000");
        mapSizes.put("5", "2400");
        mapSizes.put("6", "800");
    }

    static String newSerial() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** The user a session id belongs to, or null. */
    User userOf(String sessionid) {
        String serial = sessions.get(sessionid);
        return serial == null ? null : users.get(serial);
    }

    User byEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    String newSession(User user) {
        String sessionid = newSerial();
        sessions.put(sessionid, user.serial);
        return sessionid;
    }

    /** "Bo K." */
    static String shortName(User user) {
        String initial = user.lastname.trim().length() > 0 ? " " + user.lastname.trim().charAt(0) + "." : "";
        return user.firstname.trim() + initial;
    }

    /** The share of thumbs up in the feedback about a user, as "98", or "" with no feedback yet. */
    String rating(String serial) {
        int all = 0;
        int up = 0;
        for (Feedback f : feedback) {
            if (f.to.equals(serial)) {
                all++;
                up += "1".equals(f.thumb) ? 1 : 0;
            }
        }
        return all == 0 ? "" : String.valueOf(Math.round(100.0 * up / all));
    }
}
