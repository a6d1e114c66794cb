/*
 * Runs a background loop that, every half second while flashing is on, swaps a button between
 * white on red and the colours it had at construction. Once flashing is switched off, the next
 * tick restores the original colours. startFlashing and stopFlashing only set volatile flags, so
 * they can be called from any thread and take effect within about 500 ms.
 */
import java.awt.Button;
import java.awt.Color;

// Thread for flashing button
    class Flashing extends Thread{
        private Button button;
        private long lastTime;
        private volatile boolean bFlashing;
        private volatile boolean bDefaultButtonColor;
        Color button_bg;
        Color button_fg;

        public Flashing(Button button){
            super("Flashing-Timer");
            this.button = button;
            button_bg = this.button.getBackground();
            button_fg = this.button.getForeground();
            bFlashing = false;
            bDefaultButtonColor = true;
        }

        public void run(){
            // The phase is kept across stop and start, so a restarted flash may begin on the
            // original colours.
            boolean bChangeColor = true;
            while(true) {
                try { Thread.sleep(500); } catch (Exception ex) {}
                if(bFlashing){
                    if(bChangeColor){
                        button.setBackground(Color.red);
                        button.setForeground(Color.white);
                    } else{
                        button.setBackground(button_bg);
                        button.setForeground(button_fg);
                    }
                    bChangeColor = !bChangeColor;
                } else{

                // Because startFlashing clears bDefaultButtonColor, the restore runs once after
                // flashing stops rather than on every tick.
                if(!bDefaultButtonColor){
                    button.setBackground(button_bg);
                    button.setForeground(button_fg);
                    bDefaultButtonColor = true;
                    }
                }
            } //end while
        } //end run()

       public void startFlashing(){
            bFlashing = true;
            bDefaultButtonColor = false;
        }

        public void stopFlashing(){
            bFlashing = false;

        }
    } //end class
