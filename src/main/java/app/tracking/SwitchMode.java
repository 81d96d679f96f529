/*
 * Two modes, L0 and L1, each carrying its int code.
 */
package app.tracking;

public enum SwitchMode {

    L0(0), L1(1);

    public final int code;

    SwitchMode(int code) {
        this.code = code;
    }

    public int value() {
        return this.code;
    }
}
