// Running Clock for the status bar
class ClockTrigger extends Thread {
    private MyClock clk;
    private long lastTime;
    private volatile boolean running = true;
    private volatile boolean stop;

    public ClockTrigger(MyClock clk) {
        super("Thread-Timer");
        this.clk = clk;
        stop = false;
    }

    public void run() {
        int d;
        lastTime = System.currentTimeMillis();
        while (running) {
            try {
                Thread.sleep(1000);
            } catch (Exception ex) {}
            // Passes the measured elapsed milliseconds, not a fixed 1000, so a late wakeup still
            // advances the clock by the real time slept.
            d = (int) (System.currentTimeMillis() - lastTime);
            try {
                clk.addMillisec(d);
            } catch (Exception ex) {
                // Any exception from the clock ends the loop as if stopRunning had been called.
                running = false;
            }
            lastTime = System.currentTimeMillis();
        }
        stop = true;
    }

    public void stopRunning() {
        running = false;
    }

    /**
     * True only after run has left its loop, so a caller can wait for the thread to finish.
     */
    public boolean ClockTriggerStop() {
        return stop;
    }
}
