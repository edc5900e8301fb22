package com.dorterel.otto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

import ifon.BackendServer;

/**
 * The replacement backend for the tests, on the port the app's http_* strings name: started by the
 * first {@link #fresh()}, which also empties it for each test, and kept running until {@link #stop()}
 * (a test class that used it stops it after its tests, so that other classes find nothing
 * listening). {@link Member} is the other person of a job (a driver for a rider, a partner to
 * message): a second client posting form fields as the app does.
 */
public final class Backend {

    public static final int PORT = 8765;

    private static BackendServer sServer;

    private Backend() {
    }

    /**
     * The running backend, holding no data from an earlier test; and the app's bus holding neither
     * the screens that earlier tests left open (on a device they are gone) nor their sticky events.
     */
    @SuppressWarnings("unchecked")
    public static synchronized BackendServer fresh() {
        if (sServer == null) {
            sServer = BackendServer.start(PORT);
        }
        sServer.clear();
        try {
            Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            for (Object left : new ArrayList<Object>(((Map<Object, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
                EventBus.getDefault().unregister(left);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        EventBus.getDefault().removeAllStickyEvents();
        return sServer;
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }

    /** Posts the fields (name, value, name, value, ...) to /ifon/<endpoint>.php; returns the body. */
    public static String post(String endpoint, String... fields) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i + 1 < fields.length; i += 2) {
                form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(fields[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection)
                    new URL("http://127.0.0.1:" + PORT + "/ifon/" + endpoint + ".php").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("backend call " + endpoint + " failed", e);
        }
    }

    /** The string value of a key in an answer, or null. */
    public static String field(String answer, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\": \"([^\"]*)\"").matcher(answer);
        return m.find() ? m.group(1) : null;
    }

    /** Another member of the service, signed up through adduser with their own session. */
    public static final class Member {

        public final String email;
        public final String sessionid;
        public final String userserial;

        public Member(String email, String password) {
            String answer = Backend.post("adduser", "email", email, "password", password, "app", "test");
            this.email = email;
            this.sessionid = field(answer, "sessionid");
            this.userserial = field(answer, "userserial");
        }

        /** Posts as this member: the session first, then the fields. */
        public String post(String endpoint, String... fields) {
            String[] all = new String[fields.length + 2];
            all[0] = "sessionid";
            all[1] = sessionid;
            System.arraycopy(fields, 0, all, 2, fields.length);
            return Backend.post(endpoint, all);
        }
    }
}
