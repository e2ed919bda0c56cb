/*
 * Extracts every zip entry into a target directory, writing each file to a temp file there first
 * and renaming it into place. The constructor stores both paths and creates the directory. unzip
 * streams entries through one shared 8 KB buffer and resolves each name through entryFile, which
 * rejects paths landing outside the directory. Any IOException is wrapped in a RuntimeException
 * after the finally block releases whatever is still open.
 */
package com.dravonex.kymh.utils;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a zip file into a target directory.
 */
public class DecompressZip {
	private static final int BUFFER_SIZE = 8*1024;
	private String _zipFile;
	private String _location;

	/**
	 * One buffer is reused for every entry and every call, so an instance should not run unzip
	 * concurrently.
	 */
	private byte[] _buffer;

	public DecompressZip(String zipFile, String location) {
		_zipFile = zipFile;
		_location = location;

		_buffer = new byte[BUFFER_SIZE];

		dirChecker("");
	}

	public boolean unzip() {
		// Never reassigned: unzip returns true or throws.
		boolean result = true;
		FileInputStream fin = null;
		ZipInputStream zin = null;
		File tmp = null;
		OutputStream fos = null;
		
		File extractionFolder = new File(_location);
		boolean tmpCreated = false;
		// These flags record which resources the finally block still has to release or delete.
		boolean outputOpened = false;
		boolean zipEntryOpen = false;
		
		try {
			fin = new FileInputStream(_zipFile);
			zin = new ZipInputStream(fin);
			zipEntryOpen = true;
			ZipEntry ze = null;

			while ((ze = zin.getNextEntry()) != null) {
				Log.d("Decompress", "Unzipping " + ze.getName());

				File entryTarget = entryFile(ze.getName());
				if (ze.isDirectory()) {
					dirChecker(ze.getName());
				} else {
					// The temp file sits in the extraction folder, so the later renameTo stays
					// within one directory tree.
					tmp = File.createTempFile("decomp", ".tmp", extractionFolder);
					tmpCreated = true;
					fos = new BufferedOutputStream(new FileOutputStream(tmp));
					outputOpened = true;
					DownloadFile.copyStream(zin, fos, _buffer, BUFFER_SIZE);
					zin.closeEntry();
					fos.close();					
					outputOpened = false;
					fos = null;
					// An existing target is removed first, because renameTo can fail when the
					// destination already exists.
					if (entryTarget.exists()) {
						FileUtil.removeFile(entryTarget);
					}
					entryTarget.getParentFile().mkdirs();
					if (!tmp.renameTo(entryTarget)) {
						throw new IOException("Could not extract " + ze.getName());
					}
					// Clearing the flag marks this entry as done, so the finally block does not
					// delete the renamed file.
					tmpCreated = false;
					tmp = null;
				}

			}

			zin.close();
			zipEntryOpen = false;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		finally {
			if (tmpCreated && tmp!=null) {
				try {
					tmp.delete(); //if tmp file exists, then something went wrong during extraction
				}
				catch (Exception e) {
				}
			}
			if (outputOpened) {//if out file is open, then something went wrong
				try {
					fos.close();
				}
				catch (Exception e) {
				}
			}
			if (zipEntryOpen) {
				try {
					zin.closeEntry();
				}
				catch (Exception e) {
				}
			}
			if (fin!=null) {
				try {
					fin.close();
				}
				catch (Exception e) {
				}
			}
		}

		return result;
	}

	private File entryFile(String name) throws IOException {
		String basePath = new File(_location).getCanonicalPath();
		// _location is joined to the entry name with no separator, so it must end in one:
		// "/data/www/" plus "a/b.js" gives "/data/www/a/b.js".
		File target = new File(_location + name);
		String targetPath = target.getCanonicalPath();
		// The name "../x" under base /data/www resolves to /data/x and throws. Appending the
		// separator also rejects a sibling such as /data/www2.
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Zip entry outside target directory: " + name);
		}
		return target;
	}

	private void dirChecker(String dir) {
		File f = new File(_location + dir);

		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}
}
