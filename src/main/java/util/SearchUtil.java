package util;

/**
 * Binary search over a sorted array.
 */
public final class SearchUtil {

    private SearchUtil() {
    }

    /**
     * Index of the first element greater than value (greater than or equal when inclusive is
     * set). With no such element it is array.length, or array.length - 1 when stayInBounds is set.
     */
    public static int binarySearch(long[] array, long value, boolean inclusive, boolean stayInBounds) {
        int low = 0;
        int high = array.length;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (array[mid] < value || (!inclusive && array[mid] == value)) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return stayInBounds ? Math.min(array.length - 1, low) : low;
    }
}
