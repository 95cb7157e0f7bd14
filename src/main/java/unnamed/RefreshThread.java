/*
 * Runs a background loop at minimum priority that calls tickAnimation on the canvas every 200 ms
 * until requestStop is called. An OutOfMemoryError clears the UI cache and ends the thread.
 */
package unnamed;

public final class RefreshThread extends Thread {
  private MainCanvas display;
  public TitledPage screen;
  private volatile boolean stopRequested = false;

  public RefreshThread(MainCanvas display, TitledPage screen) {
    this.display = display;
    this.screen = screen;
    setPriority(Thread.MIN_PRIORITY);
  }

  public final void requestStop() {
    // Setting stopRequested ends the loop. volatile makes the write visible to run.
    this.stopRequested = true;
  }

  public final synchronized void run() {
    try {
      while (!this.stopRequested) {
        try {
          // An interrupt only skips one tick; the loop ends only through stopRequested.
          Thread.sleep(200L);
          this.display.tickAnimation();
        } catch (InterruptedException e) {
        }
      }
    } catch (OutOfMemoryError e) {
      UiHelper.clearCache();
    }
  }
}
