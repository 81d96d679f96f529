package model;

import androidx.annotation.NonNull;

import fetch.DataFetcher;

/**
 * Turns a model (what the caller asked to load) into a fetcher for its data.
 */
public interface ModelLoader<Model, Data> {

    /** Whether this loader can load the model with these options. */
    boolean canHandle(@NonNull Model model, @NonNull LoadOptions loadOptions);

    /** A fetcher for the model's data at the given size. */
    DataFetcher<Data> buildLoadData(@NonNull Model model, int width, int height, @NonNull LoadOptions options);
}
