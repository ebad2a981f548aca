/*
 * Declares a player contract to start, stop and report an integer state.
 */
package oz.radio.com.services.implementation;

public interface MyPlayer {
    public void start();
    public void stop();
    public int state();

}
