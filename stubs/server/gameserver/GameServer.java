// Stand-in for the game's config and CDN server and the APK server, which can't be had here.
// It serves the files of one folder from 127.0.0.1: "{server}" in a served .json file becomes
// this server's address, a request for <folder>.zip gets that folder zipped, and a Range request
// gets the rest of the file.
package gameserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class GameServer extends Dispatcher {
    private final File root;
    private final MockWebServer server = new MockWebServer();
    // the paths asked for, in order
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public GameServer(File root) {
        this.root = root;
        server.setDispatcher(this);
    }

    public String start(int port) throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return url();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        requests.add(path);
        try {
            File file = new File(root, path.substring(1));
            File folder = new File(root, path.substring(1).replaceFirst("\\.zip$", ""));
            byte[] body;
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else if (path.endsWith(".zip") && folder.isDirectory()) {
                body = zip(folder.toPath());
            } else {
                return new MockResponse().setResponseCode(404);
            }
            if (path.endsWith(".json")) {
                body = new String(body, StandardCharsets.UTF_8).replace("{server}", url()).getBytes(StandardCharsets.UTF_8);
            }
            String range = request.getHeader("Range");
            if (range != null && range.startsWith("bytes=")) {
                // Only the first number of the range is read, so "bytes=100-199" still gets every
                // byte from 100 to the end, and the 206 reply has no Content-Range header, whereas
                // an HTTP server stops at the end asked for and sends that header.
                int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                return new MockResponse().setResponseCode(206).setBody(new Buffer().write(body, from, body.length - from));
            }
            return new MockResponse().setBody(new Buffer().write(body));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    private static byte[] zip(Path folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
