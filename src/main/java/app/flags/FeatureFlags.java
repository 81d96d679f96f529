/*
 * Fixed flags: isEnabled always returns true and isDisabled always false.
 */
package app.flags;

public class FeatureFlags {

    public static boolean isEnabled(){
        return true;
    }

    public static boolean isDisabled(){
        return false;
    }
}
