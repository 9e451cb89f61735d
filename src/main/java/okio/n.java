package okio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public final class n {

    public static final BufferedSink a(Sink sink) {
        return Okio.buffer(sink);
    }

    public static final BufferedSource b(Source source) {
        return Okio.buffer(source);
    }

    public static final boolean c(AssertionError assertionError) {
        return Okio.isAndroidGetsocknameError(assertionError);
    }

    public static final Sink d(Socket socket) throws IOException {
        return Okio.sink(socket);
    }

    public static final Source e(File file) throws FileNotFoundException {
        return Okio.source(file);
    }

    public static final Source f(InputStream inputStream) {
        return Okio.source(inputStream);
    }

    public static final Source g(Socket socket) throws IOException {
        return Okio.source(socket);
    }
}
