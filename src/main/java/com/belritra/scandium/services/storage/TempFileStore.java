package com.belritra.scandium.services.storage;

import android.content.Context;

import com.belritra.error.ErrorInfo;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class TempFileStore {
	public interface WriteCallback {
		void onSuccess(String uri);
		void onError(ErrorInfo error);
	}

	private final Context context;
	private final File tmpDir;

	public TempFileStore(Context context) {
		this.context = context;

		tmpDir = new File(this.context.getFilesDir(), "tmpFiles");
		deleteTmpDir();
	}

	public void writeStringFile(String filename, String data, WriteCallback callback) {
		if (!tmpDir.exists()) {
			tmpDir.mkdir();
		}

		try {
			File file = resolveInTmpDir(filename);
			FileUtils.writeStringToFile(file, data);
			// The callback runs synchronously on the caller's thread before the write method
			// returns.
			callback.onSuccess("file://" + file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
			callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.FS_WRITE_FAILED, e.getMessage(), true));
		}
	}

	public void writeBytesFile(String filename, byte[] data, WriteCallback callback) {
		if (!tmpDir.exists()) {
			tmpDir.mkdir();
		}

		try {
			File file = resolveInTmpDir(filename);
			FileUtils.writeByteArrayToFile(file, data);
			callback.onSuccess("file://" + file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
			callback.onError(new ErrorInfo(ErrorInfo.ErrorCode.FS_WRITE_FAILED, e.getMessage(), true));
		}
	}

	public void clear() {
		deleteTmpDir();
	}

	/**
	 * Rejects names that resolve outside tmpDir, such as ../other. The trailing separator stops a
	 * sibling folder like tmpFiles2 from passing the prefix check.
	 */
	private File resolveInTmpDir(String filename) throws IOException {
		File file = new File(tmpDir, filename);
		String base = tmpDir.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid file name: " + filename);
		}
		return file;
	}

	private void deleteTmpDir() {
		if (tmpDir.exists()) {
			FileUtils.deleteQuietly(tmpDir);
		}
	}
}
