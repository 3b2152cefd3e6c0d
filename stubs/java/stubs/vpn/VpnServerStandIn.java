/*
 * Stand-in for the VPN servers, which are outside machines (not part of this app).
 *
 * One UDP socket on 127.0.0.1 does what the app asks of a VPN node:
 *  - a probe "AAAAAA,######,###############,##,<ts>" is answered in the same five comma fields,
 *    giving this node's name, IP and tunnel port (padded with '#', which the app strips);
 *  - any other datagram is a tunnel packet and is carried straight back to its sender.
 * A small HTTP broker on 127.0.0.1:BROKER_PORT answers POST /xcvpn-broker/xcvpn/clientIp with a
 * client IP for the certificate it is given ({"status":0,"content":{"clientIp":...}}).
 * The backend stand-in's serverInfo names HOST and getPort().
 */
package stubs.vpn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class VpnServerStandIn {

    public static final String HOST = "127.0.0.1";
    public static final String NODE_NAME = "node01";
    /** The broker's port: the app's fetchClientIp asks this port unless told another. */
    public static final int BROKER_PORT = 7000;

    private static DatagramSocket socket;
    private static ServerSocket broker;
    private static final AtomicInteger probes = new AtomicInteger();
    private static final AtomicInteger tunnelPackets = new AtomicInteger();
    private static final Map<String, String> clientIps = new HashMap<>();

    private VpnServerStandIn() {
    }

    /** The node's UDP port; starts the node (and its broker) on first use. */
    public static synchronized int getPort() {
        if (socket == null) {
            try {
                socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(HOST), 0));
                Thread thread = new Thread(VpnServerStandIn::serve, "vpn-server-stand-in");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                throw new IllegalStateException("VPN server stand-in cannot start", e);
            }
            try {
                startBroker();
            } catch (IOException e) {
                // Another process already serves the broker port; the node itself still runs.
                System.err.println("VPN broker stand-in not started: " + e);
            }
        }
        return socket.getLocalPort();
    }

    public static int getProbeCount() {
        return probes.get();
    }

    public static int getTunnelPacketCount() {
        return tunnelPackets.get();
    }

    private static void serve() {
        byte[] buffer = new byte[Short.MAX_VALUE];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] reply = answer(packet.getData(), packet.getLength());
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException e) {
                if (socket.isClosed()) return;
            }
        }
    }

    private static byte[] answer(byte[] data, int length) {
        String text = new String(data, 0, length, StandardCharsets.ISO_8859_1);
        String[] fields = text.split(",", -1);
        if (fields.length == 5 && fields[0].equals("AAAAAA")) {
            probes.incrementAndGet();
            StringBuilder reply = new StringBuilder()
                    .append(fields[0]).append(',')
                    .append(NODE_NAME).append(',')
                    .append(HOST).append(',')
                    .append(socket.getLocalPort()).append(',')
                    .append(fields[4]);
            while (reply.length() < length) {
                reply.append('#');
            }
            return reply.toString().getBytes(StandardCharsets.ISO_8859_1);
        }
        tunnelPackets.incrementAndGet();
        byte[] copy = new byte[length];
        System.arraycopy(data, 0, copy, 0, length);
        return copy;
    }

    private static void startBroker() throws IOException {
        broker = new ServerSocket(BROKER_PORT, 50, InetAddress.getByName(HOST));
        Thread thread = new Thread(() -> {
            while (!broker.isClosed()) {
                try (Socket client = broker.accept()) {
                    answerBroker(client);
                } catch (IOException e) {
                    if (broker.isClosed()) return;
                }
            }
        }, "vpn-broker-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** One HTTP/1.1 exchange: the request's body is read by its Content-Length, then closed. */
    private static void answerBroker(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        String line;
        int contentLength = 0;
        String requestLine = readLine(in);
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                contentLength = Integer.parseInt(line.substring(colon + 1).trim());
            }
        }
        byte[] body = in.readNBytes(contentLength);
        String json;
        String certificate = field(new String(body, StandardCharsets.UTF_8), "certificate");
        if (requestLine == null || !requestLine.contains("/xcvpn-broker/xcvpn/clientIp")) {
            json = "{\"status\":404,\"message\":\"not found\"}";
        } else if (certificate == null || certificate.isEmpty()) {
            json = "{\"status\":1,\"message\":\"no certificate\"}";
        } else {
            String clientIp;
            synchronized (clientIps) {
                clientIp = clientIps.get(certificate);
                if (clientIp == null) {
                    clientIp = "10.8.0." + (clientIps.size() + 2);
                    clientIps.put(certificate, clientIp);
                }
            }
            json = "{\"status\":0,\"content\":{\"clientIp\":\"" + clientIp + "\"}}";
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') line.append((char) c);
        }
        return c == -1 && line.length() == 0 ? null : line.toString();
    }

    /** The string value of a top-level JSON field, or a form field, in the request body. */
    private static String field(String body, String name) {
        java.util.regex.Matcher json = java.util.regex.Pattern
                .compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
        if (json.find()) return json.group(1);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && pair.substring(0, equals).equals(name)) {
                return java.net.URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
