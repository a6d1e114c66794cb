/*
 * Builds an AWT panel, with every part placed by fixed coordinates, for adjusting a camera
 * server's renew time, connection limit, colour gains and motor position, and sends each change as
 * a UDP datagram through the owning imgRequestStream's socket. The panel registers itself as
 * listener on its sliders, checkboxes and buttons. Slider moves refresh the value labels and start
 * the Save button flashing. Save, Send or a checkbox toggle packs the current widget values into a
 * byte buffer and sends it. Motor buttons send a command tagged with a random packet ID and
 * disable themselves until updateMotorStatus sees the matching ID or the 6-second deadline passes.
 * The two deadlines only take effect when checkSendMotorDirectionTimeout and checkClearMotorStatus
 * are called.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.DatagramPacket;

// Administration panel
class AdminPanel extends Panel implements AdjustmentListener, ActionListener, ItemListener {
    /**
     * Owner window that supplies the socket, server address, camera channel, version text and
     * restart flag used by this panel; it must be assigned before createVersionLabel runs.
     */
    public imgRequestStream mainWin;

    // Sliders
    public Scrollbar timeoutSlider;
    /**
     * Green gain; its value is written twice into each configuration packet.
     */
    public Scrollbar green0Slider;
    public Scrollbar redSlider;
    public Scrollbar blueSlider;
    public Scrollbar maxNumConSlider;
    public Scrollbar verMotorDelaySlider;
    public Scrollbar horMotorDelaySlider;

    // Checkboxes
    public Checkbox manColorCheckbox;
    public Checkbox noTimeoutCheckbox;

    // Labels
    public Label to_new;
    public Label g0_new;
    public Label g1_new;
    public Label r_new;
    public Label b_new;
    public Label versionLabel;
    public Label maxNumCon_new;
    /**
     * Shows Sending, Command accepted or No Response for motor commands, and is emptied by
     * checkClearMotorStatus once its deadline passes.
     */
    public Label motor_status_label;

    // Buttons
    private Button save_button;
    private Button color_send_button;

    private Button up_button;
    private Button down_button;
    private Button left_button;
    private Button right_button;

    // Flashing save button
    public Flashing flashing_button;

    // Motor control variables
    private int motorPacketID = 0;
    /**
     * Wall-clock time in milliseconds at which the motor status text is cleared; Long.MAX_VALUE
     * means no clear is pending.
     */
    private long timeToClearMotorStatus = Long.MAX_VALUE;
    /**
     * Deadline for a reply to the last motor command; Long.MAX_VALUE means no command is
     * outstanding, so the timeout check never fires.
     */
    private long endSendMotorTime = Long.MAX_VALUE;

    // CONFIGURATION CONSTANTS
    private final int CONNECTION_ADJ = 1;
    /**
     * Values passed to setupConfig to choose the packet type byte.
     */
    private final int COLOR_ADJ = 2;
    private final int AWB_ADJ = 3;
    private final int TIMEOUT_ADJ = 4;

    /**
     * Builds the sections at fixed offsets from (8, 8): connection controls at the top, colour at
     * y 118, motor at y 280 and the version label at y 380. The Flashing thread is created last
     * because it needs save_button, which connectionGUI creates.
     */
    public AdminPanel(imgRequestStream win) {
        int origin_x = 8;
        int origin_y = 8;
        mainWin = win;

        setSize(350, 400);

        // With a null layout every component below is placed with explicit setBounds coordinates,
        // so moving one means adjusting its neighbours by hand.
        setLayout(null);
        colorGUI(origin_x, origin_y + 110);
        connectionGUI(origin_x, origin_y);
        motorGUI(origin_x, origin_y + 272);
        createVersionLabel(origin_x, origin_y + 372);

        // Start the flash of the save button
        flashing_button = new Flashing(save_button);
        // The thread starts idle; the button only flashes after a slider adjustment calls
        // startFlashing.
        flashing_button.start();
    }

    private void createGreenSlider(int x, int y, int weight, int min, int max) {
        // AWT caps a scrollbar's value at maximum minus visible amount, so with a visible amount
        // of 1 the maximum is max + 1 to make max itself reachable; for 0..1023 the maximum is
        // 1024.
        green0Slider = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, min, max + 1);
        g0_new = new Label("0");
        placeColorSlider("Green", green0Slider, g0_new, x, y, weight);
    }

    private void createRedSlider(int x, int y, int weight, int min, int max) {
        redSlider = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, min, max + 1);
        r_new = new Label("0");
        placeColorSlider("Red", redSlider, r_new, x, y, weight);
    }

    private void createBlueSlider(int x, int y, int weight, int min, int max) {
        blueSlider = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, min, max + 1);
        b_new = new Label("0");
        placeColorSlider("Blue", blueSlider, b_new, x, y, weight);
    }

    /**
     * Lays out one colour row: the name label at x, the slider 95 pixels to the right, and a
     * caption with the live value label 16 pixels below the slider.
     */
    private void placeColorSlider(String name, Scrollbar slider, Label newValue, int x, int y, int weight) {
        Label colorLabel = new Label(name);
        colorLabel.setBounds(x, y, 85, 14);
        this.add(colorLabel);

        placeSlider(slider, x + 95, y, 220, weight);

        Label newValueLabel = new Label("New value:");
        newValueLabel.setBounds(x + 95, y + 16, 65, 14);
        this.add(newValueLabel);

        newValue.setBounds(x + 95 + 70, y + 16, 35, 14);
        this.add(newValue);
    }

    private void createManualColorAdjCheckbox(int x, int y) {
        manColorCheckbox = new Checkbox("Manual color adjustment");
        manColorCheckbox.setBounds(x, y, 170, 20);
        manColorCheckbox.addItemListener(this);
        this.add(manColorCheckbox);
    }

    private void createColorSendButton(int x, int y) {
        color_send_button = new Button("Send Color Adjustment");
        color_send_button.setBounds(x, y, 150, 20);
        this.add(color_send_button);
        color_send_button.addActionListener(this);
    }

    private void colorGUI(int origin_x, int origin_y) {
        int x = origin_x + 15;
        int y = origin_y + 25;
        // All three colour gains range 0..1023, so each fits the two-byte fields that setupConfig
        // writes.
        createGreenSlider(x, y, 1, 0, 1023);
        createRedSlider(x, y + 40, 1, 0, 1023);
        createBlueSlider(x, y + 40 + 40, 1, 0, 1023);
        createManualColorAdjCheckbox(x, y + 40 + 40 + 30);
        createColorSendButton(x + 160 + 10, y + 40 + 40 + 30);
    }

    /**
     * Shared slider setup: a fixed 14-pixel height, arrow and page clicks both step by weight, and
     * this panel registered for its adjustment events.
     */
    private void placeSlider(Scrollbar slider, int x, int y, int width, int weight) {
        slider.setBounds(x, y, width, 14);
        slider.setUnitIncrement(weight);
        slider.setBlockIncrement(weight);
        slider.addAdjustmentListener(this);
        this.add(slider);
    }

    // CONNECTION LAYOUT
    private void createRenewTimeSlider(int x, int y, int weight, int min, int max) {
        Label timeOutLabel = new Label("Renew time");
        timeOutLabel.setBounds(x, y, 85, 14);
        this.add(timeOutLabel);

        Label timeOutLabel2 = new Label("(minutes)");
        timeOutLabel2.setBounds(x, y + 14, 85, 14);
        this.add(timeOutLabel2);

        // Renew time in minutes, 1..60 as set by connectionGUI; the same max + 1 rule as the
        // colour sliders applies.
        timeoutSlider = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, min, max + 1);
        timeoutSlider.setBounds(x + 95, y, 220, 14);
        timeoutSlider.setUnitIncrement(weight);
        timeoutSlider.setBlockIncrement(weight);
        timeoutSlider.addAdjustmentListener(this);
        this.add(timeoutSlider);

        Label newValueLabel = new Label("New value:");
        newValueLabel.setBounds(x + 95, y + 16, 65, 14);
        this.add(newValueLabel);

        to_new = new Label("0");
        to_new.setBounds(x + 95 + 70, y + 16, 30, 14);
        this.add(to_new);
    }

    private void createMaxConnectionSlider(int x, int y, int weight, int min, int max) {
        Label maxConLabel = new Label("Max.connections");
        maxConLabel.setBounds(x, y, 87, 14);
        this.add(maxConLabel);

        maxNumConSlider = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, min, max + 1);
        maxNumConSlider.setBounds(x + 95, y - 5, 220, 14);
        maxNumConSlider.setUnitIncrement(weight);
        maxNumConSlider.setBlockIncrement(weight);
        maxNumConSlider.addAdjustmentListener(this);
        this.add(maxNumConSlider);

        Label newValueLabel2 = new Label("New value:");
        newValueLabel2.setBounds(x + 95, y + 11, 65, 14);
        this.add(newValueLabel2);

        maxNumCon_new = new Label("0");
        maxNumCon_new.setBounds(x + 95 + 70, y + 11, 35, 14);
        this.add(maxNumCon_new);
    }

    private void createNeverTimeoutCheckbox(int x, int y) {
        noTimeoutCheckbox = new Checkbox("Disable Renew time");
        noTimeoutCheckbox.setBounds(x, y, 140, 20);
        noTimeoutCheckbox.addItemListener(this);
        this.add(noTimeoutCheckbox);
    }

    private void createConnectionSendButton(int x, int y) {
        save_button = new Button("Save");
        save_button.setBounds(x, y, 50, 20);
        this.add(save_button);
        save_button.addActionListener(this);
    }

    private void connectionGUI(int origin_x, int origin_y) {
        int x = origin_x + 15;
        int y = origin_y + 25;

        Label ConAdj = new Label("CONNECTION ADJUSTMENT");
        ConAdj.setBounds(origin_x, origin_y, 200, 14);
        ConAdj.setForeground(Color.blue);
        this.add(ConAdj);
        // Renew time spans 1..60 minutes and maximum connections 1..10; the latter must stay below
        // 256 because setupConfig stores it in one byte.
        createRenewTimeSlider(x, y, 1, 1, 60);
        createMaxConnectionSlider(x, y + 45, 1, 1, 10);
        createNeverTimeoutCheckbox(x, y + 45 + 30);
        createConnectionSendButton(x + 140, y + 45 + 30);
    }

    // MOTOR CONTROL LAYOUT
    private void motorControlButton(int x, int y) {
        Label motorCtrlLabel = new Label("Motor control");
        motorCtrlLabel.setBounds(x + 56, y - 22, 124, 14);
        this.add(motorCtrlLabel);
        motor_status_label = new Label("");
        motor_status_label.setBounds(x + 56, y, 124, 14);
        this.add(motor_status_label);

        // Four small buttons form a cross around (x + 18, y), with U above, D below, L left and R
        // right; the status label sits to the right of the cross.
        up_button = new Button("U");
        up_button.setBounds(x + 18, y - 22, 18, 20);
        down_button = new Button("D");
        down_button.setBounds(x + 18, y + 22, 18, 20);
        left_button = new Button("L");
        left_button.setBounds(x, y, 18, 20);
        right_button = new Button("R");
        right_button.setBounds(x + 36, y, 18, 20);
        // Each direction button reports to actionPerformed, which maps it to a direction code.
        for (Button b : new Button[] {up_button, down_button, left_button, right_button}) {
            this.add(b);
            b.addActionListener(this);
        }
    }

    private void createTimeUDSlider(int x, int y, int weight, int min, int max) {
        verMotorDelaySlider = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, min, max + 1);
        // The slider sits 16 pixels under its caption and is 135 pixels wide to fit beside the
        // direction buttons.
        placeSlider(verMotorDelaySlider, x, y + 16, 135, weight);
        Label timeOutLabel = new Label("Motor Increment(U/D)");
        timeOutLabel.setBounds(x, y, 145, 14);
        this.add(timeOutLabel);
    }

    private void createTimeLRSlider(int x, int y, int weight, int min, int max) {
        horMotorDelaySlider = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, min, max + 1);
        placeSlider(horMotorDelaySlider, x, y + 16, 135, weight);
        Label timeOutLabel = new Label("Motor Increment(L/R)");
        timeOutLabel.setBounds(x, y, 145, 14);
        this.add(timeOutLabel);
    }

    private void motorGUI(int origin_x, int origin_y) {
        int x = origin_x + 15;
        int y = origin_y + 45;
        Label motor_label = new Label("MOTOR ADJUSTMENT");
        motor_label.setBounds(origin_x, origin_y, 200, 14);
        motor_label.setForeground(Color.blue);
        this.add(motor_label);
        motorControlButton(x, y);
        // Motor steps move in tens: U/D covers 10..130 and L/R 10..90, and adjustmentValueChanged
        // also rounds dragged values to multiples of 10.
        createTimeUDSlider(x + 180, y - 22, 10, 10, 130);
        createTimeLRSlider(x + 180, y + 18, 10, 10, 90);
    }

    private void createVersionLabel(int x, int y) {
        // Set the client version
        String version = mainWin.version;
        versionLabel = new Label(version);
        versionLabel.setBounds(x, y, 200, 20);
        this.add(versionLabel);
    }

    /**
     * Packs every current setting into a 14-byte message whatever the type. Bytes 0..1 hold the
     * type (9 connection, 14 timeout, 5 colour), 2..3 the renew time, 4 the colour mode, 5..6
     * green, 7..8 red, 9..10 blue, 11..12 green again and 13 the maximum connections. Two-byte
     * values are big-endian, so green 700 (0x2BC) becomes 0x02, 0xBC.
     */
    private byte[] setupConfig(int check) {
        byte[] m_buf = new byte[14];
        if (check == CONNECTION_ADJ) {
            m_buf[0] = 0x00;
            m_buf[1] = 9;
        }
        else if (check == TIMEOUT_ADJ) {
            m_buf[0] = 0x00;
            m_buf[1] = 14;
        }
        else if (check == COLOR_ADJ) {
            m_buf[0] = 0x00;
            m_buf[1] = 5;
        }

        // 0xFFFF in the renew-time field marks a disabled renew time in place of a slider value.
        if (noTimeoutCheckbox.getState()) {
            m_buf[2] = (byte) 0xFF;
            m_buf[3] = (byte) 0xFF;
        }
        else {
            int timeout = timeoutSlider.getValue();
            // Masks to 16 bits, then takes the high byte; a renew time of 45 gives 0x00, 0x2D.
            m_buf[2] = (byte) ((timeout & 0x0000FFFF) >> 8);
            m_buf[3] = (byte) (timeout & 0x000000FF);
        }
        // A single byte is enough because this slider never exceeds 10.
        m_buf[13] = (byte) maxNumConSlider.getValue();
        if (manColorCheckbox.getState()) {
            m_buf[4] = 0x00;
        }
        else {
            m_buf[4] = 0x01;
        }

        int g0 = green0Slider.getValue();
        // This is the green for even line
        m_buf[5] = (byte) ((g0 & 0x0000FFFF) >> 8);
        m_buf[6] = (byte) (g0 & 0x000000FF);
        // This is the green for odd line (which is the same as green0)
        m_buf[11] = (byte) ((g0 & 0x0000FFFF) >> 8);
        m_buf[12] = (byte) (g0 & 0x000000FF);
        int r0 = redSlider.getValue();
        m_buf[7] = (byte) ((r0 & 0x0000FFFF) >> 8);
        m_buf[8] = (byte) (r0 & 0x000000FF);
        int b0 = blueSlider.getValue();
        m_buf[9] = (byte) ((b0 & 0x0000FFFF) >> 8);
        m_buf[10] = (byte) (b0 & 0x000000FF);
        return m_buf;
    }

    /**
     * Sends the buffer to the server address on port 809 plus the camera channel; any exception is
     * only printed, with no retry.
     */
    private void updateConfiguration(byte[] m_buf) {
        try {
            mainWin.sokt.send(new DatagramPacket(m_buf, m_buf.length, mainWin.serverAddr, 809 + mainWin.cameraChannel));
        } catch (Exception e) {
            System.out.println("Cannot send the configuration package to the server !");
        }
    }

    /**
     * Completes the outstanding motor command. A packetID of 0 signals a timeout and shows No
     * Response. An ID equal to motorPacketID shows Command accepted. Any other ID is ignored as a
     * reply to an older command. Both handled cases clear the reply deadline, schedule the status
     * text to vanish after 5 seconds and re-enable the direction buttons. Generated IDs start at
     * 1, so 0 never collides with a real reply.
     */
    synchronized public void updateMotorStatus(int packetID) {
        if (packetID == 0) {
            endSendMotorTime = Long.MAX_VALUE;
            motor_status_label.setText("No Response");
            setTimeToClearMotorStatus();
            setMotorCtrlEnabled(true);
        }
        else if (packetID == motorPacketID) {
            endSendMotorTime = Long.MAX_VALUE;
            motor_status_label.setText("Command accepted");
            setTimeToClearMotorStatus();
            setMotorCtrlEnabled(true);
        }
    }

    private void setSendMotorDirectionTimeout() {
        // A reply has 6 seconds before checkSendMotorDirectionTimeout reports No Response.
        endSendMotorTime = System.currentTimeMillis() + 6000;
    }

    /**
     * Acts only when a caller invokes it repeatedly. Once the deadline passes it goes through
     * updateMotorStatus(0), which resets the deadline so the timeout fires once.
     */
    public void checkSendMotorDirectionTimeout() {
        if (System.currentTimeMillis() >= endSendMotorTime) {
            updateMotorStatus(0);
        }
    }

    private void setTimeToClearMotorStatus() {
        // Status text stays visible for 5 seconds after a result is shown.
        timeToClearMotorStatus = System.currentTimeMillis() + 5000;
    }

    /**
     * Resetting the deadline to Long.MAX_VALUE afterwards makes the clear happen once per result,
     * not on every call.
     */
    public void checkClearMotorStatus() {
        if (System.currentTimeMillis() >= timeToClearMotorStatus) {
            motor_status_label.setText("");
            timeToClearMotorStatus = Long.MAX_VALUE;
        }
    }

    /**
     * Sends a 7-byte motor command: type 11, one direction byte, the step distance as two
     * big-endian bytes and a fresh 16-bit packet ID that the reply must echo. After a successful
     * send it shows Sending, starts the 6-second reply deadline, disables the direction buttons
     * and cancels any pending status clear so Sending stays visible. If send throws, none of that
     * state changes.
     */
    private void sendMotorDirection(int direction, int distance) {
        byte[] m_buf = new byte[7];
        try {
            m_buf[0] = 0x00;
            m_buf[1] = 11;

            m_buf[2] = (byte) direction;

            m_buf[3] = (byte) ((distance & 0x0000FFFF) >> 8);
            m_buf[4] = (byte) (distance & 0x000000FF);

            // Math.random() * 65530 + 1 lies in [1, 65531), so rounding yields 1..65531. The ID is
            // never 0, which updateMotorStatus reserves for timeouts, and it always fits two
            // bytes.
            motorPacketID = (int) Math.round(Math.random() * 65530 + 1);
            m_buf[5] = (byte) ((motorPacketID & 0x0000FFFF) >> 8);
            m_buf[6] = (byte) (motorPacketID & 0x000000FF);

            mainWin.sokt.send(new DatagramPacket(m_buf, m_buf.length, mainWin.serverAddr, 809 + mainWin.cameraChannel));

            motor_status_label.setText("Sending");
            setSendMotorDirectionTimeout();
            setMotorCtrlEnabled(false);
            timeToClearMotorStatus = Long.MAX_VALUE;
        } catch (Exception m) {
            System.out.println("Cannot send the motor contrl package to the server");
        }
    }

    // Set enable/disable the admin panel
    public void setAdminPanelEnabled(boolean enabled) {
        // Disabling the panel also unchecks the manual colour checkbox, because
        // setEnableColorSlider mirrors its argument into that checkbox's state.
        setEnableColorSlider(enabled);
        timeoutSlider.setEnabled(enabled);
        maxNumConSlider.setEnabled(enabled);
        noTimeoutCheckbox.setEnabled(enabled);
        manColorCheckbox.setEnabled(enabled);
        save_button.setEnabled(enabled);
        color_send_button.setEnabled(enabled);
        setMotorCtrlEnabled(enabled);
    }

    /**
     * Each call holds the panel's lock, as updateMotorStatus does, so the four buttons change
     * together.
     */
    synchronized private void setMotorCtrlEnabled(boolean enabled) {
        up_button.setEnabled(enabled);
        down_button.setEnabled(enabled);
        left_button.setEnabled(enabled);
        right_button.setEnabled(enabled);
    }

    // Set enable/disable the color adjustment sliders
    public void setEnableColorSlider(boolean enabled) {
        green0Slider.setEnabled(enabled);
        redSlider.setEnabled(enabled);
        blueSlider.setEnabled(enabled);
        // The checkbox state is forced to match, so any caller that only greys out the sliders
        // also changes the colour mode that setupConfig reads.
        manColorCheckbox.setState(enabled);
    }

    // Scroll bar listener method
    public void adjustmentValueChanged(AdjustmentEvent e) {
        // Updates the live value label of the moved slider. Motor sliders instead snap to the
        // nearest multiple of 10: 47 becomes round(4.7) * 10 = 50 and 44 becomes 40. Every slider
        // event starts the Save button flashing.
        if (e.getAdjustable() == green0Slider) {
            g0_new.setText("" + green0Slider.getValue());
        }
        else if (e.getAdjustable() == redSlider) {
            r_new.setText("" + redSlider.getValue());
        }
        else if (e.getAdjustable() == blueSlider) {
            b_new.setText("" + blueSlider.getValue());
        }
        else if (e.getAdjustable() == timeoutSlider) {
            to_new.setText("" + timeoutSlider.getValue());
        }
        else if (e.getAdjustable() == maxNumConSlider) {
            maxNumCon_new.setText("" + maxNumConSlider.getValue());
        }
        else if (e.getAdjustable() == verMotorDelaySlider) {
            verMotorDelaySlider.setValue((int) Math.round(verMotorDelaySlider.getValue() / 10.0) * 10);
        }
        else if (e.getAdjustable() == horMotorDelaySlider) {
            horMotorDelaySlider.setValue((int) Math.round(horMotorDelaySlider.getValue() / 10.0) * 10);
        }
        flashing_button.startFlashing();
    }

    // Button listener method
    public void actionPerformed(ActionEvent e) {
        // A pending restart is handled before the button's own action, which still runs
        // afterwards.
        if (mainWin.restartApplet) {
            mainWin.restartApplet();
        }
        // Press the configuration save button
        if (e.getSource() == save_button) {
            // Save sends the full configuration with type 9 and ends the flashing reminder.
            updateConfiguration(setupConfig(CONNECTION_ADJ));
            flashing_button.stopFlashing();
        }
        // Press the color adjustment button
        else if (e.getSource() == color_send_button) {
            updateConfiguration(setupConfig(COLOR_ADJ));
        }
        // Sending the motor directions
        else if (e.getSource() == up_button) {
            // Direction codes are 4 up, 3 down, 2 left and 1 right; vertical moves use the U/D
            // increment slider and horizontal moves the L/R one.
            sendMotorDirection(4, verMotorDelaySlider.getValue());
        }
        else if (e.getSource() == down_button) {
            sendMotorDirection(3, verMotorDelaySlider.getValue());
        }
        else if (e.getSource() == left_button) {
            sendMotorDirection(2, horMotorDelaySlider.getValue());
        }
        else if (e.getSource() == right_button) {
            sendMotorDirection(1, horMotorDelaySlider.getValue());
        }
    }

    // Item listener method
    public void itemStateChanged(ItemEvent e) {
        // Press the color adjustment checkbox
        if (e.getItemSelectable() == manColorCheckbox) {
            // Toggling manual colour enables or disables the colour sliders and at once sends a
            // type 5 packet carrying the new mode.
            if (manColorCheckbox.getState()) {
                setEnableColorSlider(true);
            }
            else {
                setEnableColorSlider(false);
            }
            updateConfiguration(setupConfig(COLOR_ADJ));
        }
        // Press the never timeout checkbox
        else if (e.getItemSelectable() == noTimeoutCheckbox) {
            if (noTimeoutCheckbox.getState()) {
                // With no renew time the label shows 0 and the Save reminder stops, since the type
                // 14 packet sent below carries 0xFFFF.
                timeoutSlider.setEnabled(false);
                to_new.setText("" + 0);
                flashing_button.stopFlashing();
            }
            else {
                timeoutSlider.setEnabled(true);
                to_new.setText("" + timeoutSlider.getValue());
            }
            // Sent on every toggle, so unchecking sends the slider's current renew time at once.
            updateConfiguration(setupConfig(TIMEOUT_ADJ));
        }
        // Unlike actionPerformed, this restart check comes after the packet has been sent.
        if (mainWin.restartApplet) {
            mainWin.restartApplet();
        }
    }
}
