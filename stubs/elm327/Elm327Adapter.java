/*
 * Stand-in for an ELM327 OBD adapter plugged into a car. It answers each command that ends in '\r'
 * with its reply, "\r\r" and the prompt '>', from its own state: the car's calibration ID and the
 * trouble codes it holds, both set by its caller. As a Wi-Fi adapter it listens on a loopback port;
 * any other pair of streams (a Bluetooth socket's) is served through serve().
 */
package elm327;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Elm327Adapter {
    public static final String VERSION = "ELM327 v1.5";

    private volatile String calibrationId = "";
    private final List<String> troubleCodes = new CopyOnWriteArrayList<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private ServerSocket server;

    public void setCalibrationId(String calibrationId) {
        this.calibrationId = calibrationId;
    }

    /** The stored trouble codes; the caller adds to them, 04 clears them. */
    public List<String> getTroubleCodes() {
        return troubleCodes;
    }

    /** Accepts connections on 127.0.0.1:port, each served on a thread of its own. */
    public void listen(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        var acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    clients.add(client);
                    var worker = new Thread(() -> serveAndClose(client));
                    worker.setDaemon(true);
                    worker.start();
                }
            } catch (IOException closed) {
                // the server socket was closed
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Stops listening and closes every open connection, as when the adapter is switched off. */
    public void close() throws IOException {
        if (server != null) {
            server.close();
        }
        for (Socket client : clients) {
            client.close();
        }
    }

    private void serveAndClose(Socket client) {
        try (client) {
            serve(client.getInputStream(), client.getOutputStream());
        } catch (IOException ignored) {
            // the connection is gone
        }
    }

    /** Answers commands until the input ends. */
    public void serve(InputStream in, OutputStream out) throws IOException {
        var command = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c != '\r') {
                command.append((char) c);
                continue;
            }
            String reply = answer(command.toString().replace(" ", "").trim().toUpperCase());
            command.setLength(0);
            out.write((reply + "\r\r>").getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
    }

    private String answer(String command) {
        if (command.equals("ATZ")) {
            return VERSION;
        } else if (command.startsWith("AT")) {
            // Every AT command other than ATZ gets OK here, while a real ELM327 answers some with
            // data, for example its version for ATI.
            return "OK";
        } else if (command.equals("04")) {
            troubleCodes.clear();
            return "44";
        } else if (command.equals("0904")) {
            var reply = new StringBuilder("49 04 01");
            for (byte b : calibrationId.getBytes(StandardCharsets.US_ASCII)) {
                reply.append(String.format(" %02X", b));
            }
            return reply.toString();
        }
        return "?";
    }
}
