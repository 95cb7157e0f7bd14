/*
 * Timer task that calls the static connect method; exceptions are printed so that they do not
 * cancel the Timer's thread.
 */
package unnamed;

import java.util.TimerTask;

import main.Yamee;

public final class YameeUpdateTask extends TimerTask {
  public Yamee yamee;

  public YameeUpdateTask(Yamee yamee) {
    this.yamee = yamee;
  }

  public final void run() {
    try {
      Yamee.connect();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
