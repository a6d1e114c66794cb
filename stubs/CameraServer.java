// Stand-in for the network camera (a device no machine here has): speaks the UDP protocol of
// ../shared/protocol.md on port 809 + channel of 127.0.0.1 (or of the local address given),
// and sends pictures drawn from its own state.
// java stubs/CameraServer.java [channel] [address]
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class CameraServer {
    static class Client {
        boolean fast;
        long lastSeen;
        long lastPicture;
    }

    static final Map<SocketAddress, Client> clients = new HashMap<>();
    static DatagramSocket socket;

    // The camera's state: renew minutes (0xFFFF never), colour, max connections, pan/tilt
    static int renew = 5, green = 512, red = 512, blue = 512, greenOdd = 512, maxConnections = 4;
    static boolean manualColor = false;
    static int pan = 0, tilt = 0;

    public static void main(String[] args) throws Exception {
        int channel = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String address = args.length > 1 ? args[1] : "127.0.0.1";
        socket = new DatagramSocket(new InetSocketAddress(address, 809 + channel));
        socket.setSoTimeout(50);
        System.out.println("Camera on " + address + " port " + (809 + channel));
        byte[] buf = new byte[1500];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        while (true) {
            try {
                packet.setLength(buf.length);
                socket.receive(packet);
                take(packet.getSocketAddress(), buf, packet.getLength());
            } catch (SocketTimeoutException e) {
            }
            long now = System.currentTimeMillis();
            if (clients.values().removeIf(c -> now - c.lastSeen > 15000)) {
                System.out.println("Silent client dropped");
                sendConfiguration();
            }
            for (Map.Entry<SocketAddress, Client> entry : clients.entrySet()) {
                Client client = entry.getValue();
                if (now - client.lastPicture >= (client.fast ? 200 : 1000)) {
                    client.lastPicture = now;
                    send(picture(), entry.getKey());
                }
            }
        }
    }

    static void take(SocketAddress from, byte[] buf, int length) throws Exception {
        int type = buf[1];
        if (type == 0x01 || type == 0x07 || type == 0x08) {
            Client client = clients.get(from);
            boolean fast = type == 0x01;
            if (client == null || client.fast != fast || type == 0x07) {
                if (client == null) clients.put(from, client = new Client());
                client.fast = fast;
                System.out.println((type == 0x07 ? "Slow set-up from " : "Keep-alive from new ")
                        + (fast ? "fast" : "slow") + " client " + from);
                sendConfiguration();
            }
            client.lastSeen = System.currentTimeMillis();
        }
        else if (type == 0x06) {
            if (clients.remove(from) != null) {
                System.out.println("Disconnect from " + from);
                sendConfiguration();
            }
        }
        else if ((type == 9 || type == 14 || type == 5) && length >= 14) {
            renew = number(buf, 2);
            manualColor = buf[4] == 0x00;
            green = number(buf, 5);
            red = number(buf, 7);
            blue = number(buf, 9);
            greenOdd = number(buf, 11);
            maxConnections = buf[13] & 0xFF;
            System.out.println("Adjustment type " + type + ": renew " + (renew == 0xFFFF ? "never" : renew + " min")
                    + ", " + (manualColor ? "manual" : "automatic") + " colour G" + green + " R" + red + " B" + blue
                    + ", max " + maxConnections + " connections");
            sendConfiguration();
        }
        else if (type == 11 && length >= 7) {
            int distance = number(buf, 3);
            switch (buf[2]) {
                case 4: tilt += distance; break;
                case 3: tilt -= distance; break;
                case 2: pan -= distance; break;
                case 1: pan += distance; break;
            }
            System.out.println("Motor direction " + buf[2] + " by " + distance + ": pan " + pan + " tilt " + tilt);
            send(new byte[] {0x00, 11, buf[5], buf[6]}, from);
        }
    }

    static int number(byte[] buf, int at) {
        return ((buf[at] & 0xFF) << 8) | (buf[at + 1] & 0xFF);
    }

    static void put(byte[] buf, int at, int value) {
        buf[at] = (byte) (value >> 8);
        buf[at + 1] = (byte) value;
    }

    static void sendConfiguration() throws Exception {
        byte[] config = new byte[15];
        config[1] = 9;
        config[2] = (byte) clients.size();
        put(config, 3, renew);
        config[5] = (byte) (manualColor ? 1 : 0);
        put(config, 6, green);
        put(config, 8, red);
        put(config, 10, blue);
        put(config, 12, greenOdd);
        config[14] = (byte) maxConnections;
        for (SocketAddress client : clients.keySet()) send(config, client);
    }

    static byte[] picture() throws Exception {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(manualColor ? new Color(red >> 2 & 0xFF, green >> 2 & 0xFF, blue >> 2 & 0xFF) : Color.gray);
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.white);
        int x = Math.floorMod(160 + pan, 320), y = Math.floorMod(120 - tilt, 240);
        g.drawLine(x - 10, y, x + 10, y);
        g.drawLine(x, y - 10, x, y + 10);
        g.drawString(new Date().toString(), 10, 20);
        g.drawString("pan " + pan + "  tilt " + tilt, 10, 40);
        g.drawString((manualColor ? "manual" : "automatic") + " colour G" + green + " R" + red + " B" + blue, 10, 60);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        jpeg.write(0x00);
        jpeg.write(0x01);
        ImageIO.write(image, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    static void send(byte[] data, SocketAddress to) throws Exception {
        socket.send(new DatagramPacket(data, data.length, to));
    }
}
