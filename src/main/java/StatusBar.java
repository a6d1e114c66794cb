/*
 * A fixed-size dark-blue AWT panel that shows one white-text label, placed by explicit bounds.
 */
import java.awt.Color;
import java.awt.Label;
import java.awt.Panel;

class StatusBar extends Panel {
  public Label topLabel;

  public StatusBar(int w, int h) {
    setSize(w, h);
    setLayout(null);
    setForeground(Color.white);
    setBackground(new Color(0, 0, 120));

    topLabel = new Label();
    topLabel.setBounds(3, 0, 318, 15);
    // Without a layout manager the "center" name is ignored, so setBounds alone fixes the label's
    // position.
    add("center", topLabel);
  }
}
