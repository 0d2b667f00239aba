/*
 * Static helpers. copy opens both paths and streams through copyFile, closing the output and then
 * the input even when the copy fails. remove returns File.delete's result.
 */
package es.mitera.amialcance.downloadhandler.persistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copies and removal for the profile files.
 */
public class FileUtil {

	/** Copies the file at from over the file at to. */
	public static void copy(String from, String to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			// Opened inside the outer try, so the input is still closed if the destination cannot
			// be opened.
			OutputStream out = new FileOutputStream(to);
			try {
				copyFile(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** Deletes the file; true when it is gone. */
	public static boolean remove(String path) {
		return new File(path).delete();
	}

	/** Copies everything that is left in the stream. */
	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		// Only -1 ends the loop; a short read writes just what was read, for example 300 of the
		// 1024 buffer bytes.
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
