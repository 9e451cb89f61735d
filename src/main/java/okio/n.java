package okio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public final class n {

    public static final BufferedSink a(Sink sink) {
        return p.a(sink);
    }

    public static final BufferedSource b(Source source) {
        return p.b(source);
    }

    public static final boolean c(AssertionError assertionError) {
        return o.b(assertionError);
    }

    public static final Sink d(Socket socket) throws IOException {
        return o.c(socket);
    }

    public static final Source e(File file) throws FileNotFoundException {
        return o.d(file);
    }

    public static final Source f(InputStream inputStream) {
        return o.e(inputStream);
    }

    public static final Source g(Socket socket) throws IOException {
        return o.f(socket);
    }
}
