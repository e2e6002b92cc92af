// Stand-in for the carrier licence server (MRC), which can't be had here. It always refuses:
// every GET gets HTTP 200 with the body "1" (see shared/gaps.md §6). It binds 127.0.0.1 and the port of the
// MRC-Server URL in the settings file given (a .jad or src/main/resources/p: "Key: value" lines).
// Run: java stubs/LicenseServer.java target/lemtribe.jad     Tests: LicenseServer.start(settingsFile); lastRequest
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

public class LicenseServer {
    /** The last request's path and query, e.g. "/mrc?type=demo&uid=DEV1&cid=1&gid=1001&ver=1.0"; null before any. */
    public static volatile String lastRequest;
    public static volatile int requests;

    public static HttpServer start(String settingsFile) throws Exception {
        URI url = URI.create(setting(settingsFile, "MRC-Server"));
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        s.createContext("/", x -> {
            lastRequest = x.getRequestURI().toString();
            requests++;
            System.out.println("LicenseServer: " + x.getRequestMethod() + " " + lastRequest + " -> 1");
            x.sendResponseHeaders(200, 1);
            x.getResponseBody().write('1');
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
        System.out.println("LicenseServer: refusing on " + s.getAddress());
    }
}
