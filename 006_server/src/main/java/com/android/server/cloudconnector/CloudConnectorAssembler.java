package com.android.server.cloudconnector;

import android.util.Log;

import com.android.server.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This class is reponsible for assembling update fragments into a
 * single update file. It requires a manifest file as parameter, this
 * manifest file has to hold information about the update fragments
 * in the following fields:
 *
 * {@link #PROPERTY_NAME} this is the prefix of all fragment file names, this means
 * that any fragment has to have a name like this name followed by
 * an integer number.
 * {@link #PROPERTY_SRC_DIR} this is the directory to search for fragments.
 * {@link #PROPERTY_FRAGMENTS} the number of fragments expected.
 * {@link #PROPERTY_CHECKSUM} the checksum of the consolidated file.
 */
public class CloudConnectorAssembler {

	/**
	 * Property key to indicate the number of expected fragments for the update.
	 */
	public static final String PROPERTY_FRAGMENTS = "fragments";
	/**
	 * Property key to indicate the prefix of the fragment files.
	 */
	public static final String PROPERTY_NAME = "name";
	/**
	 * Property key to indicate the checksum of the complete update.
	 */
	public static final String PROPERTY_CHECKSUM = "checksum";
	/**
	 * Property key to indicate the total size of the complete update.
	 */
	public static final String PROPERTY_SIZE = "size";
	/**
	 * Property key to indicate the source directory to search for the fragments.
	 */
	public static final String PROPERTY_SRC_DIR = "src_dir";

	private static final String TAG = "CloudConnectorService-Assembler";

	// errors
	private static final String ERROR_MANIFEST_NULL =
		"Manifest cannot be null";
	private static final String ERROR_OUTPUT_NULL =
		"Output directory cannot be null";
	private static final String ERROR_FS_SERVICE_NULL =
		"File system service cannot be null";
	private static final String ERROR_MANIFEST_PROPERTIES =
		"Missing properties in the manifest";
	private static final String ERROR_MANIFEST_NUMERICS =
		"Manifest properties cannot contain non-numerical values";
	private static final String ERROR_NO_SPACE =
		"Not enough space in %s";
	private static final String ERROR_FILE_NOT_EXISTS =
		"%s does not exist";
	private static final String ERROR_CANNOT_READ_FILE =
		"Cannot read file %s";
	private static final String ERROR_WRONG_CHECKSUM =
		"Wrong checksum";
	private static final String ERROR_MISSING_FRAGMENT =
		"Missing fragment no. %d";

	/**
	 * Each read copies at most 128 KiB (131072 bytes) from a fragment entry into the output and
	 * the CRC.
	 */
	private static final int BUFFER_SIZE = 128 * 1024;

	private File srcDir;
	private int nFragments;
	private String name;
	private long checksum;
	private CRC32 crc;

	private File outputFile;

	private FileOutputStream fileStream;

	/**
	 * Constructor.
	 * <p>
	 * Builds a new CloudConnectorAssembler object.
	 *
	 * @param manifest Manifest file which the describes the package.
	 * @param outputDir Directory to store the resulting assembled file.
	 *
	 * @throws NullPointerException If the manifest or the output directory are <code>null</code>.
	 * @throws IllegalArgumentException If any manifest property is not well formed.
	 * @throws FileNotFoundException If the source directory does not exist.
	 * @throws IOException If there are not enough space to store the assembled file.
	 */
	public CloudConnectorAssembler(Properties manifest, String outputDir)
			throws NullPointerException, IllegalArgumentException, IOException {
		if(manifest == null) {
			Log.e(TAG, ERROR_MANIFEST_NULL);
			throw new NullPointerException(ERROR_MANIFEST_NULL);
		}
		if(outputDir == null) {
			Log.e(TAG, ERROR_OUTPUT_NULL);
			throw new NullPointerException(ERROR_OUTPUT_NULL);
		}

		// All five keys must be present, even "size", which is only read for the free-space check
		// below and is not kept in a field.
		if(manifest.getProperty(PROPERTY_FRAGMENTS) == null ||
				manifest.getProperty(PROPERTY_NAME) == null ||
				manifest.getProperty(PROPERTY_CHECKSUM) == null ||
				manifest.getProperty(PROPERTY_SIZE) == null ||
				manifest.getProperty(PROPERTY_SRC_DIR) == null ) {
			Log.e(TAG, ERROR_MANIFEST_PROPERTIES);
			throw new IllegalArgumentException(ERROR_MANIFEST_PROPERTIES);
		}

		try {
			nFragments = Integer.parseInt(manifest.getProperty(PROPERTY_FRAGMENTS));
			name = manifest.getProperty(PROPERTY_NAME);
			// Compared with CRC32.getValue(), which is in 0..4294967295, so the manifest must give
			// the checksum as an unsigned decimal in that range to ever match.
			checksum = Long.parseLong(manifest.getProperty(PROPERTY_CHECKSUM));
			srcDir = new File(manifest.getProperty(PROPERTY_SRC_DIR));
		} catch(NumberFormatException e) {
			Log.e(TAG, ERROR_MANIFEST_NUMERICS, e);
			throw new IllegalArgumentException(ERROR_MANIFEST_NUMERICS, e);
		}

		// Fails in the constructor, so a missing source directory is reported before any output
		// file is created.
		if(!srcDir.isDirectory())
			throw new FileNotFoundException(String.format(ERROR_FILE_NOT_EXISTS, srcDir));

		crc = new CRC32();

		// The output name is fixed, so every assembly into the same directory overwrites the same
		// file.
		outputFile = new File(outputDir, "update.zip");

		try {
			// The declared total size is checked against free space once, before any fragment is
			// read; a non-numeric size is reported like the other numeric properties.
			if(outputFile.getParentFile().getFreeSpace() < Long.parseLong(manifest.getProperty(PROPERTY_SIZE))) {
				String msg = String.format(ERROR_NO_SPACE, outputDir);
				Log.e(TAG, msg);
				throw new IOException(msg);
			}
		} catch(NumberFormatException e) {
			Log.e(TAG, ERROR_MANIFEST_NUMERICS, e);
			throw new IllegalArgumentException(ERROR_MANIFEST_NUMERICS, e);
		}
	}

	/**
	 * Assembles all published fragments into a single update package.
	 * @return <code>true</code> if the package has been successfully assembled,
	 * <code>false</code> otherwise.
	 *
	 * @throws IOException If there was any error getting or accessing to the fragments.
	 */
	public boolean assembleUpdatePackage() throws IOException {
		// If any fragment is missing, nothing is written or deleted and the result is false.
		if(areAllFragmentsAvailable()) {
			Log.d(TAG, "All fragments are ready. Begin update package assembly.");
			fileStream = new FileOutputStream(outputFile);
			try {
				// Fragments are appended in ascending number order and the CRC runs across all of
				// them, so the checksum covers the concatenation in this order. With zero
				// fragments the output is empty and the CRC is 0.
				for(int i = 0; i < nFragments; i++) {
					Log.d(TAG, "Processing fragment " + i);
					assembleFragment(i);
				}
			} finally {
				// The stream is closed before the checksum check, including when a fragment
				// throws; in that case the exception propagates and the check is skipped.
				if(fileStream != null)
					fileStream.close();
			}
			// The CRC belongs to the instance and is never reset, so one instance supports one
			// assembly against the manifest checksum.
			if(checksum != crc.getValue()) {
				Log.e(TAG, ERROR_WRONG_CHECKSUM);
				// IMPORTANT: Remove if checksum fails
				deleteFile(outputFile.getAbsolutePath());
				return false;
			}
			else {
				Log.d(TAG, "Checksum is correct");
				return true;
			}
		}
		return false;
	}

	/**
	 * Assembles the given fragment to the update package.
	 *
	 * @param fragmentNumber Number of the fragment to assemble.
	 *
	 * @throws IOException If there is any error copying the raw data to the package.
	 */
	private void assembleFragment(int fragmentNumber) throws IOException {
		ZipFile z = null;
		byte[] buffer = new byte[BUFFER_SIZE];
		int counter = 0;
		// Fragment i is named prefix + i + ".zip", e.g. prefix "upd" and i = 3 give "upd3.zip".
		File fragment = new File(srcDir.getPath(), name + fragmentNumber + ".zip");
		
		// Check if enough storage is available
		if (!checkStorage(fragment.getAbsolutePath(), outputFile.getParent())) {
			throw new IOException(String.format(ERROR_NO_SPACE, outputFile.getParent()));
		}
		
		// If the fragment cannot be opened as a ZIP in place, copy it next to
		// the output file and open the copy instead.
		try {
			// If the fragment cannot be opened in place, it is moved next to the output file and
			// reopened from there; a second failure propagates.
			z = new ZipFile(fragment);
		} catch (IOException ioe) {
			Log.d(TAG, "Copy fragment to " + outputFile.getParent());
			File copy = new File (outputFile.getParent(), fragment.getName());
			copyFile(fragment.getAbsolutePath(), copy.getAbsolutePath());
			deleteFile(fragment.getAbsolutePath());
			fragment = copy;
			Log.d(TAG, "Fragment " + fragmentNumber + " copied");
			z = new ZipFile(fragment);
		}

		// Only the first entry of each fragment ZIP is read; an archive with no entries makes
		// nextElement() throw NoSuchElementException.
		InputStream inputStream = null;
		try {
			ZipEntry ze = z.entries().nextElement();
			inputStream = z.getInputStream(ze);
			// Each chunk is written and fed to the CRC in the same order, so the CRC matches the
			// bytes in the output file.
			while ((counter = inputStream.read(buffer)) != -1) {
				fileStream.write(buffer, 0, counter);
				crc.update(buffer, 0, counter);
			}
		} finally {
			if(inputStream != null)
				inputStream.close();
			if(z != null)
				z.close();
		}
		Log.d(TAG, "Fragment " + fragmentNumber + " assembled");
		// The fragment is no longer needed once assembled
		if (fragment != null)
			deleteFile(fragment.getAbsolutePath());
	}

	/**
	 * Copies the content of a file into another.
	 * @param srcFile Name of the source file.
	 * @param dstFile Name of the destination file.
	 *
	 * @throws IOException If there is any error reading the source file or writing the destination one.
	 */
	private void copyFile(String srcFile, String dstFile) throws IOException {
		// Any existing destination is removed first, so the copy never appends to stale data.
		deleteFile(dstFile);

		File dstFp = new File(dstFile);
		
		// Free space at the destination is checked against the source file's size.
		if (!checkStorage(srcFile, dstFp.getParent()))
			throw new IOException(String.format(ERROR_NO_SPACE, dstFp.getParent()));

		byte[] buffer = new byte[BUFFER_SIZE];
		int read = 0, result = 0;
		FileOutputStream fos = null;

		try {
			if (!FileUtils.canRead(srcFile)) {
				throw new IOException(String.format(ERROR_CANNOT_READ_FILE, srcFile));
			}
			long fileSize = FileUtils.getFileSize(srcFile);
			fos = new FileOutputStream(dstFp);
			// The last argument turns true once this chunk reaches the file size. E.g. a 300 KiB
			// file is read at offsets 0, 128 KiB and 256 KiB, and the third call passes true
			// because 256 + 128 >= 300. The loop ends when the read returns -1.
			while ((result = FileUtils.readFileChunk(srcFile, buffer, read,
					buffer.length, (read + buffer.length) >= fileSize)) != -1) {
				fos.write(buffer, 0, result);
				fos.flush();
				read += result;
			}
		} finally {
			if (fos != null) {
				try {
					// Errors on close are ignored; errors while reading or writing still
					// propagate.
					fos.close();
				} catch (IOException e) {}
			}
		}
	}

	/**
	 * Checks if all fragments required in this update are available.
	 * @return <code>true</code> if all fragments are ready, <code>false</code> otherwise.
	 */
	private boolean areAllFragmentsAvailable() {
		ArrayList<String> fragments = getFragments();
		for(int i = 0; i < nFragments; i++) {
			// Only the exact names prefix0.zip .. prefix(n-1).zip count. Extra matching files are
			// ignored, and a fragment count of zero or less always passes.
			if(!fragments.contains(name + i + ".zip")) {
				Log.e(TAG, String.format(ERROR_MISSING_FRAGMENT, i));
				return false;
			}
		}
		return true;
	}

	/**
	 * Deletes the given file path.
	 * @param file File to delete.
	 * @return <code>true</code> if the file was deleted, <code>false</code> otherwise.
	 */
	private boolean deleteFile(String file) {
		// A null or empty path, or a file that does not exist, counts as already deleted.
		if(file == null || file.length() == 0) {
			return true;
		}
		if(FileUtils.fileExists(file))
			return FileUtils.removeFile(file);
		return true;
	}

	/**
	 * Checks if there is enough storage to store the file.
	 * @param file Name of the file to be stored.
	 * @param root Root directory where the file will be stored.
	 * @return <code>true</code> if there is enough size of storage available
	 * for this file, <code>false</code> otherwise.
	 */
	private boolean checkStorage(String file, String root) {
		long size = FileUtils.getFileSize(file);
		return FileUtils.enoughStorageSizeAvailable(root, (int)size);
	}

	/**
	 * Returns a list of fragment file names available.
	 * @return List of fragment file names.
	 */
	private ArrayList<String> getFragments() {
		ArrayList<String> fragments = new ArrayList<String>();
		// The prefix goes into the pattern unquoted, so regex characters in it keep their regex
		// meaning, e.g. '.' matches any character.
		String regex = name + "\\d+\\.zip";
		String [] files = FileUtils.listFiles(srcDir.getAbsolutePath());
		for (String element : files) {
			// Only the last path component is matched, so listed entries may carry a directory
			// part.
			File file = new File(element);
			if(Pattern.matches(regex, file.getName()))
				fragments.add(file.getName());
		}
		return fragments;
	}
}
