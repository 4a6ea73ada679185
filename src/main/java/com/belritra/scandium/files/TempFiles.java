package com.belritra.scandium.files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Temporary files for downloaded content.
 */
public final class TempFiles {

    private TempFiles() {
    }

    /**
     * Copies the stream into a new temporary file in dir and closes the stream. The callers run
     * inside network callbacks, so a failure is thrown unchecked; no partial file is left behind.
     *
     * @return the new file, which the caller owns
     */
    public static File copyToTempFile(InputStream inputStream, File dir) {
        File file = null;
        try {
            dir.mkdirs();
            file = File.createTempFile("download", ".tmp", dir);
            FileUtils.copyInputStreamToFile(inputStream, file);
            return file;
        } catch (IOException e) {
            IOUtils.closeQuietly(inputStream);
            if (file != null) {
                FileUtils.deleteQuietly(file);
            }
            throw new IllegalStateException("Couldn't copy the stream into " + dir, e);
        }
    }
}
