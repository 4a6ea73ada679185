package com.belritra.scandium.files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;

/**
 * Extracts zip archives.
 */
public final class ZipExtractor {

    private ZipExtractor() {
    }

    /**
     * Extracts every entry of zip into dest, keeping the archive's directory structure. An entry
     * whose path resolves outside dest (e.g. "../x") fails the extraction.
     */
    public static void unzip(File zip, File dest) throws IOException {
        String destPath = dest.getCanonicalPath() + File.separator;
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dest, entry.getName());
                if (!target.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("Zip entry outside the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    FileUtils.forceMkdir(target);
                } else {
                    InputStream inputStream = zipFile.getInputStream(entry);
                    // Creates the missing parent directories and closes the stream.
                    FileUtils.copyInputStreamToFile(inputStream, target);
                }
            }
        } finally {
            zipFile.close();
        }
    }
}
