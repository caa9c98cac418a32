/*
 * Compile-time switches for the splash screen: whether it shows and its length.
 */
package nirl.at.inspection;

public final class AppConfig {

    public static final Boolean splashEnabled = true;
    public static final Integer splashDuration = 4000;

}
