package com.belritra.scandium.ui.web.file;

import java.io.File;
import java.io.IOException;

/**
 * Resolves task files under a local directory, such as the installed assets of a downloaded
 * task. A path that leads out of the directory counts as missing. The callback runs at once, on
 * the calling thread.
 */
public class LocalFileLoader implements FileLoader {
    private final File dir;

    public LocalFileLoader(String dir) {
        this.dir = new File(dir);
    }

    @Override
    public void load(String uri, FileCallback callback) {
        File file = new File(dir, uri);

        if (file.isFile() && isInside(dir, file)) {
            callback.onFileReady(file);
        } else {
            callback.onFileMissing();
        }
    }

    static boolean isInside(File dir, File file) {
        try {
            return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
