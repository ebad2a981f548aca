package oz.radio.com.observable;

import java.util.Observable;

public class SleepObservable extends Observable {
  private static SleepObservable self;

  /**
   * Lazily creates one shared instance; the null check is not synchronized, so concurrent first
   * calls could each create one.
   */
  public static SleepObservable getInstance(){
    if (self == null)
      self = new SleepObservable();
    return self;
  }
  /** Marks this observable as changed and notifies its observers */
  public void updateChange(){
    synchronized(this) {
      setChanged();
      notifyObservers();
    }
  }
}
