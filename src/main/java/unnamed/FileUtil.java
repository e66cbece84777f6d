/*
 * Reads a whole file into a byte array and writes a byte array over a file, using plain file
 * streams. Both methods log I/O failures at SEVERE level instead of throwing them. After a failure
 * readFile returns null, but writeFile returns normally, so a caller cannot tell a failed write
 * from a good one. readStream does the chunked reading for readFile.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;



public class FileUtil {
	
	public static byte[] readFile(File file){
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// readStream reads the stream to its end, so the array holds the full file whatever
			// its size.
			byte[] keyspecbytes = readStream(fis);
			fis.read(keyspecbytes);
			fis.close();
			return keyspecbytes;
		} catch (FileNotFoundException ex) {
			Logger.getLogger(FileUtil.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(FileUtil.class.getName()).log(Level.SEVERE, null, ex);
		} finally {
			try {
				if(fis != null)
					fis.close();
			} catch (IOException ex) {
				Logger.getLogger(FileUtil.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		// Reached only after a logged failure, such as a missing file or a read error.
		return null;
	}
	
	public static void writeFile(byte[] bites, File file){
		
		FileOutputStream fos = null;
		try {
			// FileOutputStream truncates an existing file, so its old contents are replaced rather
			// than appended to.
			fos = new FileOutputStream(file);
			fos.write(bites);
			fos.close();
		} catch (FileNotFoundException ex) {
			Logger.getLogger(FileUtil.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(FileUtil.class.getName()).log(Level.SEVERE, null, ex);
		} finally {
			try {
				if(fos != null)
					fos.close();
			} catch (IOException ex) {
				Logger.getLogger(FileUtil.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		
	}
	private static byte[] readStream(InputStream is) throws IOException{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while ((len = is.read(buf, 0, buf.length)) != -1) bos.write(buf, 0, len);
		return bos.toByteArray();
	}
}
