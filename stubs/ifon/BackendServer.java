// Stand-in for the app's backend, the PHP endpoints under /ifon/ that cannot be had: a small HTTP
// server (the JDK's com.sun.net.httpserver) on 127.0.0.1 that keeps its data in memory. Every
// /ifon/<name>.php answers what Endpoints computes from the request and the earlier requests;
// GET /ifon/photos/<userserial>/<type>.jpg serves the photos that addpic stored, and
// /ifon/photos/partner/logo.jpg the partner's logo.
// Run it on its own with `java -cp target/classes ifon.BackendServer [port]` (default 8765).
package ifon;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BackendServer {

    public static final int DEFAULT_PORT = 8765;

    private final HttpServer mServer;
    private final String mBaseUrl;
    private Data mData = new Data();
    private Endpoints mEndpoints;

    private BackendServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mBaseUrl = "http://127.0.0.1:" + port;
        mEndpoints = new Endpoints(mData, mBaseUrl);
        // a thread per connection: one that never sends a request line (a TLS hello from a client
        // that rewrote a photo URL to https) must not hold up the others
        mServer.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ifon");
                thread.setDaemon(true);
                return thread;
            }
        }));
        mServer.createContext("/ifon/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.mServer.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Forgets every user, session, match, trip, message and photo. */
    public synchronized void clear() {
        mData = new Data();
        mEndpoints = new Endpoints(mData, mBaseUrl);
    }

    /** The last text the server sent by SMS or mail to this phone number or email, or null. */
    public synchronized String lastSentTo(String address) {
        List<String[]> outbox = mData.outbox;
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i)[0].equalsIgnoreCase(address)) {
                return outbox.get(i)[1];
            }
        }
        return null;
    }

    /** What the operator puts on the app's start screen; a text or image of 5 characters or
     *  fewer is no message. clickthru "1" leaves the app's buttons working. */
    public synchronized void setServerMessage(String text, String image, String clickthru) {
        mData.serverMessage = Json.obj("text", text, "image", image, "clickthru", clickthru);
    }

    /** The messages sendcontact stored, oldest first, each as "from: content". */
    public synchronized List<String> contactMessages() {
        return new ArrayList<String>(mData.contactMessages);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "text/html; charset=UTF-8";
        int status = 200;
        synchronized (this) {
            if (path.startsWith("/ifon/photos/")) {
                body = mEndpoints.photo(path.substring("/ifon/photos/".length()));
                type = "image/jpeg";
            } else if (path.endsWith(".php")) {
                Form form = Form.read(exchange.getRequestURI().getRawQuery(),
                        exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody());
                String name = path.substring("/ifon/".length(), path.length() - ".php".length());
                int sent = mData.outbox.size();
                String reply = mEndpoints.answer(name, form);
                body = reply == null ? null : reply.getBytes("UTF-8");
                // no SMS gateway or mail server here: what would go out is printed
                for (String[] text : mData.outbox.subList(sent, mData.outbox.size())) {
                    System.out.println("ifon: to " + text[0] + ": " + text[1]);
                }
            } else {
                body = null;
            }
        }
        if (body == null) {
            status = 404;
            body = ("no such page: " + path).getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Backend listening on http://127.0.0.1:" + port + "/ifon/");
    }
}
