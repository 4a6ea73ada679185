/*
 * Checks ZipExtractor.unzip on single-entry archives built in a temporary folder: a nested entry
 * is written under the destination with its directories created, and an entry whose name climbs
 * out with .. makes unzip throw IOException without creating the file outside.
 */
package com.belritra.scandium.files;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

public class ZipExtractorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void extractsEntriesWithTheirDirectories() throws IOException {
        // The entry path includes a directory, so unzip must create www under dest before it can
        // write index.html.
        File zip = zip("www/index.html", "<html/>");
        File dest = folder.newFolder("dest");

        ZipExtractor.unzip(zip, dest);

        assertEquals("<html/>", FileUtils.readFileToString(new File(dest, "www/index.html"), StandardCharsets.UTF_8));
    }

    @Test
    public void rejectsAnEntryOutsideTheTarget() throws IOException {
        File zip = zip("../escaped.txt", "x");
        File dest = folder.newFolder("dest");

        try {
            ZipExtractor.unzip(zip, dest);
            fail("an entry outside the target was extracted");
        } catch (IOException expected) {
            // dest sits directly in the folder root, so ../escaped.txt would land there; the file
            // must be absent after the exception.
            assertFalse(new File(folder.getRoot(), "escaped.txt").exists());
        }
    }

    /**
     * Writes a zip holding one entry with name and UTF-8 content into a new temporary file; the
     * try-with-resources closes the stream, which writes the archive's central directory so unzip
     * can read it.
     */
    private File zip(String name, String content) throws IOException {
        File zip = folder.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(name));
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return zip;
    }
}
