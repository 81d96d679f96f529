package format;

/**
 * Short form of a count for small labels: below ten thousand as it is, from ten thousand on in
 * units of 万 with one decimal when it is not zero (12345 gives "1.2万", 20000 gives "2万").
 */
public class CountFormatter {

    public static String format(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        long tenths = count / 1000;
        if (tenths % 10 == 0) {
            return (tenths / 10) + "万";
        }
        return (tenths / 10) + "." + (tenths % 10) + "万";
    }
}
