/*
 * Checks that LocalFileLoader, given a task directory, returns files inside it through
 * FileCallback and reports a path that climbs out with ".." as missing.
 */
package com.belritra.scandium.ui.web.file;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LocalFileLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by the callback, and read by the test after each load.
     */
    private File ready;
    private boolean missing;

    private final FileCallback callback = new FileCallback() {
        @Override
        public void onFileReady(File file) {
            ready = file;
        }

        @Override
        public void onFileMissing() {
            missing = true;
        }
    };

    @Test
    public void resolvesTaskFilesUnderItsDirectoryOnly() throws IOException {
        File taskDir = folder.newFolder("task");
        File icon = new File(taskDir, "img/back.png");
        FileUtils.writeStringToFile(icon, "png", StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(folder.getRoot(), "secret.txt"), "x", StandardCharsets.UTF_8);
        LocalFileLoader loader = new LocalFileLoader(taskDir.getAbsolutePath());

        loader.load("img/back.png", callback);
        assertEquals(icon.getCanonicalFile(), ready.getCanonicalFile());

        // Reset so that an onFileReady from the second load would show up.
        ready = null;
        // The file one level up exists, so only the loader's directory rule keeps it from being
        // returned.
        loader.load("../secret.txt", callback);
        assertNull(ready);
        assertEquals(true, missing);
    }
}
