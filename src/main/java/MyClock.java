/*
 * Tracks the time elapsed since the last renewal in a Date used purely as a millisecond counter,
 * which addMillisec advances. It shows a countdown of the remaining renew time on a button, or
 * only the connection counts on the status bar when the timeout is disabled. isTimeout and
 * isWarningTime compare the counter against the timeout in seconds, and renew resets it to zero.
 * Every public method synchronizes on the clock.
 */
import java.awt.Button;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

// The Clock for the status bar
class MyClock {
    private Date date;
    private DecimalFormat intFormat = new DecimalFormat("00");
    private volatile long timeoutInSec;
    private int warningTime;
    private StatusBar status_bar;
    private Button renew_button;
    private int pix;
    private volatile boolean noTimeout;
    // number of links in the active status
    private int numOfLinks = 0;
    // number of links in the maximum connection
    private int MaxNumOfLinks = 0;

    public MyClock(long timeout, int Warn_Time, StatusBar sb, Button b) {
        status_bar = sb;
        // button showing the remaining time
        renew_button = b;
        setTimeoutInSec(timeout);
        warningTime = Warn_Time;
        date = Calendar.getInstance(Locale.US).getTime();
        // Starting at epoch 0 makes getTime equal the milliseconds elapsed since construction or
        // the last renew.
        date.setTime(0);
        pix = 0;
        numOfLinks = 0;
        noTimeout = false;
    }

    synchronized public void setMaxNumConnection(int max){
        MaxNumOfLinks = max;
    }

    synchronized public void incNumOfPix() {
        pix++;
    }

    synchronized public void setNumOfLinks(int n) {
        numOfLinks = n;
    }

    synchronized public void setTimeoutInSec(long s) {
        timeoutInSec = s;
    }

    synchronized public void renew() {
        date.setTime(0);
    }

    synchronized public void addMillisec(int millis) {
        long min, sec;
        date.setTime(date.getTime() + millis);
        if (status_bar != null) {
            if (noTimeout) {
                status_bar.topLabel.setText("Connections: "+
                        numOfLinks+" Active  "+
                        MaxNumOfLinks+" Max.");
                // With no timeout the counter is reset on every tick, so it never reaches the
                // timeout and no countdown is shown.
                renew();
            }
            else {
                // Splits the remaining time into minutes and seconds: a 600 s timeout with 125000
                // ms elapsed gives 475 s, that is 7 min 55 s, shown as 07:55. Once the seconds
                // part goes negative, the previous label is left unchanged.
                sec = (timeoutInSec * 1000 - date.getTime()) / 1000;
                min = sec / 60;
                sec = sec - min * 60;
                if (sec >= 0) {
                    status_bar.topLabel.setText("Connections: "+
                        numOfLinks+" Active  "+
                        MaxNumOfLinks+" Max.");
                    renew_button.setLabel(intFormat.format(min) + ":" + intFormat.format(sec));
                }
            }
            status_bar.topLabel.repaint();
            renew_button.repaint();
            // pix restarts at zero on each tick, so incNumOfPix only accumulates between ticks.
            pix = 0;
        }
    }

    synchronized public boolean isTimeout() {
        if (date.getTime() >= timeoutInSec * 1000)
            return true;
        else {
            return false;
        }
    }

    synchronized public boolean isWarningTime() {
        // True once the remaining whole seconds fall to warningTime or below, including after the
        // timeout has passed.
        if ((timeoutInSec * 1000 - date.getTime()) / 1000 <= warningTime)
            return true;
        else {
            return false;
        }
    }

    synchronized public void setNoTimeoutEnabled(boolean timeout) {
        noTimeout = timeout;
    }
}
