/*
 * Timer task that ends an animation: it stops the animation, clears the status text, flags a
 * repaint and requests one.
 */
package unnamed;

import java.util.TimerTask;

import main.Yamee;

public final class RepaintTask extends TimerTask {
  public final void run() {
    Yamee.getCanvas().stopAnimation();
    Yamee.getCanvas().setStatusText(null);
    Yamee.getCanvas().repaintNeeded = true;
    Yamee.getCanvas().repaint();
  }
}
