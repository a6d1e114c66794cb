/*
 * Keeps a UDP session with the camera server alive by resending one 39-byte datagram to port 809
 * plus the camera channel; a small command state machine rewrites its first two bytes. The fast
 * mode repeats a keep-alive every 4 seconds. The slow mode sends a setup message first, then
 * repeats its own keep-alive every 10 seconds. setFastConnection queues a mode change that the
 * loop picks up on its next pass. stopRunning ends the loop, after which a disconnect goes out if
 * the fast keep-alive was the last one sent.
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

// Thread for keeping the connection to the server
class KeepAlive extends Thread{
    public volatile boolean running;
    private DatagramSocket socket;
    private DatagramPacket packet;
    /**
     * The packet wraps this array, so writing buf changes what the next send transmits; bytes
     * never set here stay zero.
     */
    private byte buf[] = new byte[39];
    private boolean disconnect;
    private volatile byte cmd;
    private volatile boolean stop;
    private int delay;
    private volatile boolean start;
    private volatile boolean fastConnection;
    private imgRequestStream mainWin;

    public KeepAlive(DatagramSocket s, InetAddress addr, imgRequestStream win){
        super("Thread-KeepAlive");
        socket = s;
        running = true;
        stop = false;
        start = false;
        mainWin = win;
        packet = new DatagramPacket(buf, buf.length, addr, 809+ mainWin.cameraChannel);

        // The initial mode follows the owner's connection-speed checkbox group: slow only when the
        // slow checkbox is selected.
        if(mainWin.connectionSpeedCheckboxGroup.getSelectedCheckbox() == mainWin.slowConnectionCheckbox){
            fastConnection = false;
        } else {
            fastConnection= true;
        }

    }


    /**
     * Maps the request to a command: fast to slow gives 1 (disconnect, then slow setup), slow to
     * slow gives 3, and any request for fast gives 2. It is synchronized with the loop's command
     * handling, so a change never lands halfway through an update.
     */
    synchronized public void setFastConnection(boolean fastConnection_new){
        if(fastConnection){
            if(!fastConnection_new){
                cmd = 1; //Disconnect
                fastConnection = false;
            } else {
               cmd = 2; //KeepAlive (fast connection)
               fastConnection = true;
            }
        } else {
            if(fastConnection_new){
                cmd = 2;
                fastConnection = true;
            } else {
                cmd = 3;  //KeepAlive (slow connection)
                fastConnection = false;
            }
        }
     }


    public void run(){
        start = true;
        if (fastConnection) cmd = 2;
        else cmd = 4;
        while(running)
        {
            synchronized(this)
            {
                // Commands 1 and 4 are one-shot steps that advance cmd (1 to 4, 4 to 3); commands
                // 2 and 3 repeat until changed. For example, switching from fast to slow sends the
                // disconnect, waits 2 s, sends the setup, waits 1 s, then sends slow keep-alives
                // every 10 s.
                if(cmd==1) {    //disconnect, then set up the slow connection
                    buf[0] = 0x00; buf[1] = 0x06;
                    delay = 2000;
                    cmd = 4;
                } else if(cmd == 2) {    //fast connection keep-alive
                    buf[0] = 0x00; buf[1] = 0x01;
                    // Marks the fast session as needing an explicit disconnect when the thread
                    // stops; the slow keep-alive clears this.
                    disconnect = true;
                    delay = 4000;
                    mainWin.fastConnectionCheckbox.setEnabled(true);
                    mainWin.slowConnectionCheckbox.setEnabled(true);
                } else if(cmd == 3) {    //slow connection keep-alive
                    buf[0] = 0x00; buf[1] = 0x08;
                    disconnect = false;
                    delay = 10000;
                    mainWin.fastConnectionCheckbox.setEnabled(true);
                    mainWin.slowConnectionCheckbox.setEnabled(true);
                } else if (cmd == 4) { // slow connection setup
                    buf[0] = 0x00;
                    buf[1] = 0x07;
                    buf[36] = 0x00;
                    buf[37] = 0x00;
                    buf[38] = 0x00;
                    delay = 1000;
                    cmd=3;
                }
            }
            // Sending and sleeping happen outside the lock, so a mode change made meanwhile takes
            // effect on the next pass.
            try {
                socket.send(packet);
            } catch(Exception ex) {
                System.out.println("Sending KeepAlive Error: "+ex);
            }
            try { Thread.sleep(delay); } catch (Exception ex) {}
        }

        if(disconnect) {
            buf[0] = 0x00; buf[1] = 0x06;
            try {
                socket.send(packet);
            } catch(Exception ex) {
                System.out.println("Can't send disconnect command to the server: "+ex);
            }
        }
        stop = true;
    }
    public void stopRunning(){
        running = false;
    }
    public boolean KeepAliveStop(){
        return stop;
    }
    public boolean KeepAliveStart(){
        return start;
    }


}
