/*
 * Accepts every File model, since canHandle returns true, and serves each one by wrapping the File
 * in a FileFetcher, ignoring width, height and options.
 */
package app.loader.file;

import androidx.annotation.NonNull;

import fetch.DataFetcher;
import model.LoadOptions;
import model.ModelLoader;

import java.io.File;

public class FileModelLoader implements ModelLoader<File, File> {


    @Override
    public boolean canHandle(@NonNull File model, @NonNull LoadOptions loadOptions) {
        return true;
    }

    @Override
    public DataFetcher<File> buildLoadData(@NonNull File model, int width, int height, @NonNull LoadOptions options) {
        return new FileFetcher(model);
    }
}
