// Stand-in for the purchase server (Glu-AP-URL), which can't be had here. The program sends
// GET {Glu-AP-URL}type=mrc|non_mrc&gid=..&phNo=..; this answers unpaid: HTTP 200 with the body "1".
// Only a test may make it answer paid, by assigning PurchaseServer.reply = "0" in test code.
// It binds 127.0.0.1 and the port of Glu-AP-URL in the settings file given (a .jad or src/main/resources/p).
// Run: java stubs/PurchaseServer.java target/lemtribe.jad     Tests: PurchaseServer.start(settingsFile); lastRequest
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PurchaseServer {
    /** The reply body: "1" = unpaid. Assigned by test code only. */
    public static volatile String reply = "1";
    /** The last request's path and query, e.g. "/ap?type=mrc&gid=1001&phNo=5551234567"; null before any. */
    public static volatile String lastRequest;
    public static volatile int requests;

    public static HttpServer start(String settingsFile) throws Exception {
        URI url = URI.create(setting(settingsFile, "Glu-AP-URL"));
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        s.createContext("/", x -> {
            lastRequest = x.getRequestURI().toString();
            requests++;
            byte[] body = reply.getBytes("UTF-8");
            System.out.println("PurchaseServer: " + x.getRequestMethod() + " " + lastRequest + " -> " + reply);
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        s.start();
        return s;
    }

    static String setting(String file, String key) throws Exception {
        for (String l : Files.readAllLines(Paths.get(file)))
            if (l.indexOf(':') > 0 && l.substring(0, l.indexOf(':')).trim().equals(key)) return l.substring(l.indexOf(':') + 1).trim();
        throw new IllegalArgumentException(key + " not in " + file);
    }

    public static void main(String[] a) throws Exception {
        HttpServer s = start(a.length > 0 ? a[0] : "src/main/resources/p");
        System.out.println("PurchaseServer: answering unpaid on " + s.getAddress());
    }
}
