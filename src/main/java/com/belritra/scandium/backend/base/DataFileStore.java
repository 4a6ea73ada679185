package com.belritra.scandium.backend.base;

import android.content.Context;

import com.belritra.scandium.logging.Logger;
import com.belritra.scandium.files.ZipExtractor;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class DataFileStore {
    private final Context context;
    private final File dir;


    public DataFileStore(
        final Context context,
        File dir
    ) {
        this.context = context;
        this.dir = dir;
    }

    public File getDir() {
        return this.dir;
    }

    public File getCacheDirectory() {
        return this.context.getCacheDir();
    }

    /**
     * Extracts the contents of an asset archive into the given directory, replacing what was there.
     * @param assets archive to extract; deleted after a successful extraction
     * @param dest target directory
     * @return whether the extraction succeeded
     */
    public boolean extractAssets(File assets, File dest) {
        // Clears whatever is at dest so only the archive contents remain; a failed delete is
        // ignored and extraction still goes ahead.
        if (dest.exists()) {
            try {
                if (dest.isDirectory()) {
                    FileUtils.deleteDirectory(dest);
                } else {
                    dest.delete();
                }
            } catch (IOException e) {
                // ignored
            }
        }
        dest.mkdirs();
        try {
            ZipExtractor.unzip(assets, dest);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.errorFormat("BaseDataService", "#extractAssets - couldn't extract file (%s)", assets.toString());
            // On failure the archive is kept, and dest may hold a partial extraction.
            return false;
        }
        // The archive is deleted only after a successful unzip; the delete result is not checked.
        assets.delete();
        Logger.infoFormat("BaseDataService", "#extractAssets - extracted file (%s) to %s", assets.toString(), dest.toString());
        return true;
    }
}
