// Stand-in setting for the backend stand-in: sends the app's http(s) hosts to the local server named
// by the system property voltas.backend.url; other hosts keep the JDK's own handlers.
package com.valdavia.voltasuser.standin;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public final class LocalHosts {

    public static final String PROPERTY = "voltas.backend.url";
    static final String INSTALLED = "voltas.backend.handlers";
    static final List<String> HOSTS = Arrays.asList("api.example", "api.rides.example", "backend.example",
            "rideon.example", "rideway.example", "maps.googleapis.com", "website.example");

    private LocalHosts() {
    }

    /** Once per JVM; the flag is a system property because each Robolectric sandbox reloads this class. */
    public static synchronized void install() {
        if (System.getProperty(INSTALLED) != null) return;
        try {
            URL http = new URL("http://localhost/"), https = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> protocol.equals("http") ? new Handler(http)
                    : protocol.equals("https") ? new Handler(https) : null);
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(INSTALLED, "true");
    }

    private static class Handler extends URLStreamHandler {
        private final URL jdk;

        Handler(URL jdk) {
            this.jdk = jdk;
        }

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            String base = System.getProperty(PROPERTY);
            if (base == null || !HOSTS.contains(url.getHost().toLowerCase())) {
                // a URL made against a context of the same protocol keeps the context's (JDK) handler
                return new URL(jdk, url.toExternalForm()).openConnection();
            }
            StringBuilder file = new StringBuilder(base);
            for (char c : url.getFile().toCharArray()) {
                if (c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) file.append(c);
                else for (byte b : String.valueOf(c).getBytes(StandardCharsets.UTF_8)) file.append(String.format("%%%02X", b & 0xff));
            }
            return new URL(file.toString()).openConnection();
        }

        @Override
        protected int getDefaultPort() {
            return jdk.getDefaultPort();
        }
    }
}
