package base;

import java.io.File;
import java.io.FileNotFoundException;

import fetch.DataFetcher;

/**
 * Fetches a local file: hands over the file itself when it exists, and a FileNotFoundException
 * otherwise.
 */
public class FileFetcherBase<T> implements DataFetcher<T> {

    protected final File file;

    public FileFetcherBase(File file) {
        this.file = file;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void loadData(DataCallback<? super T> callback) {
        if (file == null || !file.exists()) {
            callback.onLoadFailed(new FileNotFoundException(String.valueOf(file)));
            return;
        }
        callback.onDataReady((T) file);
    }
}
