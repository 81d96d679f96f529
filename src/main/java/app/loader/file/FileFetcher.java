/*
 * Adds nothing to FileFetcherBase except fixing its type parameter to File.
 */
package app.loader.file;

import base.FileFetcherBase;

import java.io.File;

public class FileFetcher extends FileFetcherBase<File> {


    public FileFetcher(File file) {
        super(file);
    }
}
