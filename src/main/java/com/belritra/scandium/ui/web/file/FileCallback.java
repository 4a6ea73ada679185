package com.belritra.scandium.ui.web.file;

import java.io.File;

/**
 * Receives the result of a {@link FileLoader#load}: exactly one of the two methods is called.
 */
public interface FileCallback {

    void onFileReady(File file);

    void onFileMissing();
}
