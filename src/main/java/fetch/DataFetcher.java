package fetch;

/**
 * Fetches the data for one load and hands it to a callback.
 */
public interface DataFetcher<T> {

    /** Gets the fetched data, or why there is none. */
    interface DataCallback<T> {
        void onDataReady(T data);

        void onLoadFailed(Exception e);
    }

    void loadData(DataCallback<? super T> callback);
}
