/*
 * Drives the applet inside AppletViewer, given no host so its code base is 127.0.0.1. A
 * DatagramSocket on the loopback address at port 809 + channel receives what the applet sends and
 * answers it as the camera would; each test expects the applet of channel N to address port 809 +
 * N. open() starts the applet on a fresh channel, and next() reads its packets and records its
 * address for send(). connect() adds the first exchange: a keep-alive, then CONFIG, then the wait
 * for Save to be enabled. Button, checkbox and slider changes are fired with dispatchEvent, so the
 * applet's listeners run on the test thread.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// The applet in the browser's stand-in, with the test's socket on 127.0.0.1 playing the camera
class ImgRequestStreamTest {
    // 2 active, renew 7 minutes, colour by hand: green 100, red 200, blue 300, max 4 connections
    private static final byte[] CONFIG = {0, 9, 2, 0, 7, 1, 0, 100, 0, (byte) 200, 1, 44, 0, 100, 4};
    /**
     * Raised once per open(), so each test in a run gets its own channel and port (810, 811, …);
     * static because JUnit creates a new instance for each test.
     */
    private static int nextChannel = 1;

    private DatagramSocket camera;
    private SocketAddress client;
    private AppletViewer viewer;
    private imgRequestStream applet;
    private AdminPanel panel;

    private void open() throws Exception {
        int channel = nextChannel++;
        // Bound to the loopback address, the host of the applet's code base.
        camera = new DatagramSocket(809 + channel, InetAddress.getLoopbackAddress());
        camera.setSoTimeout(12000);
        viewer = new AppletViewer("channel=" + channel);
        applet = (imgRequestStream) viewer.applet;
        panel = applet.adminPanel;
    }

    private void connect() throws Exception {
        open();
        // Waiting for the first keep-alive fills in client, which send() needs.
        next(1);
        send(CONFIG);
        // The admin panel starts disabled, so an enabled Save shows the applet has taken in
        // CONFIG.
        waitFor(() -> button("Save").isEnabled());
    }

    @AfterEach
    void close() {
        viewer.dispose();
        camera.close();
    }

    private byte[] next() throws Exception {
        // Packets longer than 100 bytes are cut to 100; the copy keeps only the received length,
        // so a 39-byte keep-alive gives length 39.
        DatagramPacket packet = new DatagramPacket(new byte[100], 100);
        camera.receive(packet);
        client = packet.getSocketAddress();
        return Arrays.copyOf(packet.getData(), packet.getLength());
    }

    // The applet's next packet of this type, passing over keep-alives
    private byte[] next(int type) throws Exception {
        long end = System.currentTimeMillis() + 12000;
        byte[] data;
        // Skips packets of other types until one matches or 12 s pass, though a blocked receive
        // can add its own 12 s timeout; if time runs out, the last packet read fails the
        // assertEquals below.
        do data = next(); while (data[1] != type && System.currentTimeMillis() < end);
        assertEquals(type, data[1]);
        return data;
    }

    private void send(byte[] data) throws Exception {
        camera.send(new DatagramPacket(data, data.length, client));
    }

    private static int number(byte[] data, int at) {
        // Unsigned big-endian pair, as the applet reads it: 1, 44 gives 300 and 0xFF, 0xFF gives
        // 65535.
        return ((data[at] & 0xFF) << 8) | (data[at + 1] & 0xFF);
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 100 polls 100 ms apart, about 10 s, then one last check that fails the test if
        // still false.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    private Button button(String label) {
        for (Component c : panel.getComponents()) {
            if (c instanceof Button && ((Button) c).getLabel().equals(label)) return (Button) c;
        }
        throw new AssertionError(label);
    }

    private static void click(Button button) {
        button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
    }

    private static void check(Checkbox box, boolean state) {
        // Setting the state from code fires no ItemEvent in AWT, so the event is dispatched by
        // hand; slide() does the same for a Scrollbar.
        box.setState(state);
        box.dispatchEvent(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box,
                state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
    }

    private static void slide(Scrollbar slider, int value) {
        slider.setValue(value);
        slider.dispatchEvent(new AdjustmentEvent(slider, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                AdjustmentEvent.TRACK, value));
    }

    // THE STREAM

    @Test
    void startsAndKeepsItsFastConnectionAlive() throws Exception {
        open();
        byte[] keepAlive = next();
        assertEquals(1, keepAlive[1]);
        assertEquals(39, keepAlive.length);
        assertEquals(1, next()[1]);
        // A send that fails still waits out the keep-alive delay
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            applet.sokt.close();
            waitFor(() -> out.toString().contains("Sending KeepAlive Error"));
            Thread.sleep(200);
        } finally {
            System.setOut(console);
        }
        // split with limit -1 gives one piece more than there are matches, so 2 means the error
        // was printed exactly once, including the 200 ms after it first showed.
        assertEquals(2, out.toString().split("Sending KeepAlive Error", -1).length);
    }

    @Test
    void switchToSlowDisconnectsThenSetsUpAndKeepsASlowConnection() throws Exception {
        open();
        next(1);
        check(applet.slowConnectionCheckbox, true);
        assertFalse(applet.fastConnectionCheckbox.isEnabled());
        // The switch is expected as a disconnect (type 6), then types 7 and 8, after which Fast is
        // enabled again.
        next(6);
        assertEquals(7, next()[1]);
        assertEquals(8, next()[1]);
        assertTrue(applet.fastConnectionCheckbox.isEnabled());
    }

    @Test
    void cameraConfigurationShowsInAdminPanelAndStatusBar() throws Exception {
        connect();
        assertEquals(7, panel.timeoutSlider.getValue());
        assertEquals("7", panel.to_new.getText());
        assertEquals(4, panel.maxNumConSlider.getValue());
        assertEquals(100, panel.green0Slider.getValue());
        assertEquals(200, panel.redSlider.getValue());
        // Blue comes from bytes 1, 44 of CONFIG: 256 + 44 = 300.
        assertEquals(300, panel.blueSlider.getValue());
        assertEquals("300", panel.b_new.getText());
        // Byte 5 of CONFIG is 1, which the panel shows as manual colour with its sliders enabled.
        assertTrue(panel.manColorCheckbox.getState());
        assertTrue(panel.green0Slider.isEnabled());
        assertFalse(panel.noTimeoutCheckbox.getState());
        waitFor(() -> applet.statusBar.topLabel.getText().equals("Connections: 2 Active  4 Max."));
        // Seven minutes of renew time shown as mm:ss, so 06 or 07 minutes just after the
        // configuration.
        waitFor(() -> applet.renewButton.getLabel().matches("0[67]:\\d\\d"));

        // automatic white balance and no renew time
        send(new byte[] {0, 9, 1, (byte) 0xFF, (byte) 0xFF, 0, 0, 100, 0, (byte) 200, 1, 44, 0, 100, 4});
        // Here byte 2 is 1 active link, bytes 3 and 4 are 0xFFFF for no renew time and byte 5 is 0
        // for automatic colour.
        waitFor(() -> applet.statusBar.topLabel.getText().equals("Connections: 1 Active  4 Max."));
        assertTrue(panel.noTimeoutCheckbox.getState());
        assertFalse(panel.manColorCheckbox.getState());
        assertFalse(panel.green0Slider.isEnabled());
        assertFalse(panel.timeoutSlider.isEnabled());
    }

    @Test
    void pictureIsDrawn() throws Exception {
        open();
        next(1);
        BufferedImage red = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics g = red.getGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, 320, 240);
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(new byte[] {0, 1});
        ImageIO.write(red, "jpg", packet);
        send(packet.toByteArray());
        waitFor(() -> applet.picture != null);

        BufferedImage screen = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        applet.paint(screen.getGraphics());
        Color drawn = new Color(screen.getRGB(160, 120));
        // JPEG is lossy, so the centre pixel is only checked to be mostly red.
        assertTrue(drawn.getRed() > 200 && drawn.getGreen() < 60, drawn.toString());
    }

    @Test
    void renewTimeRunningOutStopsTheStreamUntilTheNextUse() throws Exception {
        open();
        next(1);
        // Two seconds already lies inside the 30-second warning, so the Renew button is expected
        // to turn red at once and the stream to stop with a type 6 packet soon after.
        applet.clock.setTimeoutInSec(2);
        waitFor(() -> Color.red.equals(applet.renewButton.getBackground()));
        next(6);
        waitFor(() -> applet.restartApplet);
        assertTrue(applet.statusBar.topLabel.getText().startsWith("Renew time is over"));

        // The click runs actionPerformed, which restarts with a new socket whose first packet is a
        // keep-alive.
        click(applet.renewButton);
        assertEquals(1, next()[1]);
        assertFalse(applet.restartApplet);
    }

    // THE ADMIN PANEL

    @Test
    void saveSendsConnectionAdjustmentAndStopsFlashing() throws Exception {
        connect();
        Button save = button("Save");
        slide(panel.timeoutSlider, 12);
        assertEquals("12", panel.to_new.getText());
        waitFor(() -> Color.red.equals(save.getBackground()));

        click(save);
        // The adjustment is CONFIG without the active-links byte: renew 12 at bytes 2 and 3,
        // colour flag, green, red, blue, second green and max connections. In the applet's
        // adjustments flag 0 means manual colour, the reverse of CONFIG's byte 5.
        assertArrayEquals(new byte[] {0, 9, 0, 12, 0, 0, 100, 0, (byte) 200, 1, 44, 0, 100, 4}, next(9));
        Thread.sleep(1100);
        assertNotEquals(Color.red, save.getBackground());
    }

    @Test
    void disableRenewTimeSendsNever() throws Exception {
        connect();
        check(panel.noTimeoutCheckbox, true);
        byte[] adjustment = next(14);
        assertEquals(0xFFFF, number(adjustment, 2));
        assertFalse(panel.timeoutSlider.isEnabled());
    }

    @Test
    void colourCheckboxAndSendButtonSendColourAdjustment() throws Exception {
        connect();
        check(panel.manColorCheckbox, false);
        assertEquals(1, next(5)[4]);
        assertFalse(panel.green0Slider.isEnabled());
        check(panel.manColorCheckbox, true);
        assertEquals(0, next(5)[4]);

        slide(panel.green0Slider, 600);
        assertEquals("600", panel.g0_new.getText());
        click(button("Send Color Adjustment"));
        byte[] adjustment = next(5);
        // After the slider moves green to 600, both green values at bytes 5 and 11 carry it, with
        // red and blue unchanged from CONFIG.
        assertEquals(600, number(adjustment, 5));
        assertEquals(200, number(adjustment, 7));
        assertEquals(300, number(adjustment, 9));
        assertEquals(600, number(adjustment, 11));
    }

    @Test
    void motorButtonsSendDirectionsAndShowTheCameraAnswer() throws Exception {
        connect();
        slide(panel.verMotorDelaySlider, 47);
        // The panel turns 47 into 50.
        assertEquals(50, panel.verMotorDelaySlider.getValue());
        String[] labels = {"U", "D", "L", "R"};
        for (int i = 0; i < labels.length; i++) {
            click(button(labels[i]));
            byte[] command = next(11);
            // Direction codes are U 4, D 3, L 2, R 1; U and D carry the vertical delay of 50, L
            // and R carry 10.
            assertEquals(4 - i, command[2]);
            assertEquals(i < 2 ? 50 : 10, number(command, 3));
            assertEquals("Sending", panel.motor_status_label.getText());
            if (i < 3) {
                // The answer echoes bytes 5 and 6 of the command, which the test expects to be
                // taken as the answer to that command.
                send(new byte[] {0, 11, command[5], command[6]});
                waitFor(() -> panel.motor_status_label.getText().equals("Command accepted"));
            }
            else {
                // another command's answer is not this one's
                send(new byte[] {0, 11, command[5], (byte) (command[6] + 1)});
                // With no matching answer, the status is expected to become No Response within
                // waitFor's 10 s.
                waitFor(() -> panel.motor_status_label.getText().equals("No Response"));
            }
        }
    }
}
