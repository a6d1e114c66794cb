/*
 * Shows a network camera's pictures and settings as an applet and keeps its session alive. init()
 * lays out the 320 × 240 picture area and the controls below it. start() opens a UDP socket and
 * starts the KeepAlive and ClockTrigger threads, plus a receive thread running run(). That thread
 * sorts each datagram by its second byte (type 1 a picture, 9 the configuration, 11 a motor
 * answer), then polls the admin panel's timeouts and the clock. When the clock times out it calls
 * stop() and sets restartApplet, and the next Renew press calls start() again.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import javax.imageio.ImageIO;

// The applet: live picture of the network camera and its administration
public class imgRequestStream extends Applet implements Runnable, ActionListener, ItemListener {
    public String version = "imgRequestStream version 1.0";

    public DatagramSocket sokt;
    public InetAddress serverAddr;
    public int cameraChannel;
    /**
     * Set by the receive thread when the renew time runs out and read by actionPerformed on the
     * AWT event thread; volatile makes that write visible there.
     */
    public volatile boolean restartApplet = false;

    public CheckboxGroup connectionSpeedCheckboxGroup;
    public Checkbox fastConnectionCheckbox;
    public Checkbox slowConnectionCheckbox;

    StatusBar statusBar;
    Button renewButton;
    Flashing renewFlashing;
    AdminPanel adminPanel;
    MyClock clock;
    volatile Image picture;

    private KeepAlive keepAlive;
    private ClockTrigger clockTrigger;
    private ConfigurationData config = new ConfigurationData();

    public void init() {
        // With no layout manager each component sits where its own setLocation or setBounds puts
        // it: the picture at 0..320 × 0..240, the status bar at y 240, the button and checkboxes
        // at y 260, the admin panel from y 285.
        setLayout(null);
        try {
            serverAddr = InetAddress.getByName(getCodeBase().getHost());
        } catch (Exception e) {
            System.out.println("Unknown camera address: " + e);
        }
        String channel = getParameter("channel");
        // No channel parameter means channel 0; a non-numeric one makes parseInt throw
        // NumberFormatException out of init().
        cameraChannel = (channel == null) ? 0 : Integer.parseInt(channel);

        statusBar = new StatusBar(320, 15);
        statusBar.setLocation(0, 240);
        this.add(statusBar);

        renewButton = new Button("Renew");
        renewButton.setBounds(0, 260, 60, 20);
        renewButton.addActionListener(this);
        this.add(renewButton);
        renewFlashing = new Flashing(renewButton);
        renewFlashing.start();

        connectionSpeedCheckboxGroup = new CheckboxGroup();
        fastConnectionCheckbox = new Checkbox("Fast", connectionSpeedCheckboxGroup, true);
        fastConnectionCheckbox.setBounds(80, 260, 60, 20);
        fastConnectionCheckbox.addItemListener(this);
        this.add(fastConnectionCheckbox);
        slowConnectionCheckbox = new Checkbox("Slow", connectionSpeedCheckboxGroup, false);
        slowConnectionCheckbox.setBounds(150, 260, 60, 20);
        slowConnectionCheckbox.addItemListener(this);
        this.add(slowConnectionCheckbox);

        adminPanel = new AdminPanel(this);
        adminPanel.setLocation(0, 285);
        adminPanel.setAdminPanelEnabled(false);
        this.add(adminPanel);

        // 5 minutes until the camera's configuration comes, warning 30 seconds before the end
        clock = new MyClock(300, 30, statusBar, renewButton);
    }

    public void start() {
        try {
            sokt = new DatagramSocket();
            // With 200 ms as the longest wait in receive(), run() gets back to its clock and
            // admin-panel checks about five times a second even when no packet comes.
            sokt.setSoTimeout(200);
        } catch (Exception e) {
            System.out.println("Cannot open the socket: " + e);
            return;
        }
        clock.renew();
        keepAlive = new KeepAlive(sokt, serverAddr, this);
        keepAlive.start();
        clockTrigger = new ClockTrigger(clock);
        clockTrigger.start();
        new Thread(this, "Thread-Receive").start();
    }

    /**
     * Signals both threads, then polls every 100 ms until both report stopped, and only then
     * closes the socket; run() calls this itself on the receive thread when the renew time is
     * over.
     */
    public void stop() {
        keepAlive.stopRunning();
        clockTrigger.stopRunning();
        while (!keepAlive.KeepAliveStop() || !clockTrigger.ClockTriggerStop()) {
            try { Thread.sleep(100); } catch (Exception ex) {}
        }
        sokt.close();
    }

    public void restartApplet() {
        restartApplet = false;
        start();
    }

    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        if (picture != null) {
            g.drawImage(picture, 0, 0, 320, 240, this);
        }
    }

    // Receives the camera's packets
    public void run() {
        // Kept in a local so this thread keeps using and testing the socket it was started with,
        // even after a restart puts a new one in sokt.
        DatagramSocket socket = sokt;
        // 65507 bytes is the largest UDP payload over IPv4 (65535 minus the 20-byte IP and 8-byte
        // UDP headers), so no datagram is cut short.
        byte[] buf = new byte[65507];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        while (!socket.isClosed()) {
            try {
                packet.setLength(buf.length);
                socket.receive(packet);
                if (buf[1] == 0x01) {
                    // The image starts at byte 2; if ImageIO finds no reader for the bytes it
                    // returns null, and paint() then draws nothing until the next picture.
                    picture = ImageIO.read(new ByteArrayInputStream(buf, 2, packet.getLength() - 2));
                    repaint(0, 0, 320, 240);
                    clock.incNumOfPix();
                }
                else if (buf[1] == 9) {
                    showConfiguration(buf);
                }
                else if (buf[1] == 11) {
                    // Bytes 2 and 3 form one unsigned big-endian number: 0x01, 0x02 gives 258.
                    adminPanel.updateMotorStatus(((buf[2] & 0xFF) << 8) | (buf[3] & 0xFF));
                }
            } catch (SocketTimeoutException e) {
            } catch (Exception e) {
                if (!socket.isClosed()) System.out.println("Receiving error: " + e);
            }
            adminPanel.checkSendMotorDirectionTimeout();
            adminPanel.checkClearMotorStatus();
            // stop() closes this thread's socket, so the loop ends after this pass and only the
            // Renew button starts a new stream.
            if (clock.isTimeout()) {
                stop();
                statusBar.topLabel.setText("Renew time is over: press the renew button");
                restartApplet = true;
            }
            else if (clock.isWarningTime()) {
                renewFlashing.startFlashing();
            }
        }
    }

    private void showConfiguration(byte[] buf) {
        config.setup(buf);
        adminPanel.timeoutSlider.setValue(config.timeout);
        adminPanel.to_new.setText("" + (config.neverTimeoutEnabled ? 0 : config.timeout));
        adminPanel.noTimeoutCheckbox.setState(config.neverTimeoutEnabled);
        adminPanel.maxNumConSlider.setValue(config.maxConnections);
        adminPanel.maxNumCon_new.setText("" + config.maxConnections);
        adminPanel.green0Slider.setValue(config.green);
        adminPanel.g0_new.setText("" + config.green);
        adminPanel.redSlider.setValue(config.red);
        adminPanel.r_new.setText("" + config.red);
        adminPanel.blueSlider.setValue(config.blue);
        adminPanel.b_new.setText("" + config.blue);
        adminPanel.setAdminPanelEnabled(true);
        adminPanel.setEnableColorSlider(!config.AWBEnabled);
        adminPanel.timeoutSlider.setEnabled(!config.neverTimeoutEnabled);

        // Minutes to seconds in long arithmetic: 7 minutes gives 420.
        clock.setTimeoutInSec(config.timeout * 60L);
        clock.setNoTimeoutEnabled(config.neverTimeoutEnabled);
        clock.setMaxNumConnection(config.maxConnections);
        clock.setNumOfLinks(buf[2] & 0xFF);
    }

    // Renew button
    public void actionPerformed(ActionEvent e) {
        // After a timeout the first press restarts the stream, then renews the clock as any press
        // does.
        if (restartApplet) {
            restartApplet();
        }
        clock.renew();
        renewFlashing.stopFlashing();
    }

    // Fast/Slow connection checkboxes
    public void itemStateChanged(ItemEvent e) {
        fastConnectionCheckbox.setEnabled(false);
        slowConnectionCheckbox.setEnabled(false);
        // The state passed is whether Fast is now checked; both boxes stay disabled, as nothing in
        // this class enables them again.
        keepAlive.setFastConnection(fastConnectionCheckbox.getState());
    }
}
