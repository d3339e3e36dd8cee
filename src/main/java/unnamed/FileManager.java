/*
 * Creates, copies and deletes files and folders by hand. createFolder builds missing parent
 * directories by recursing up the path, and createFile relies on it before creating an empty file.
 * copyFile creates the target this way, then copies the bytes through file channels; deleteFile
 * removes a tree from the bottom up.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

//================================================================================
public class FileManager {
//--------------------------------------------------------------------------------
//	Variable
//--------------------------------------------------------------------------------
static public File tempFile = null;
static public File cacheFile = null;

//--------------------------------------------------------------------------------
//	Static
//--------------------------------------------------------------------------------
// 创建文件夹
static public String createFolder(String path) {
	try {
		// This local shadows the static field of the same name; the static is not touched.
		File tempFile = new File(path);
		
		if (tempFile.getParentFile().exists()) {
			Log.i("toast", "----- 创建文件夹" + tempFile.getAbsolutePath());
			tempFile.mkdir();
			
			// Only this branch rewrites path to its absolute form; after recursion the argument is
			// returned as given.
			path = tempFile.getAbsolutePath();
		}
		else {
			// Creates ancestors first. For a path with no parent, getParentFile returns null, and
			// the caught exception returns path unchanged.
			createFolder(tempFile.getParentFile().getAbsolutePath());
			Log.i("toast", "----- 创建文件夹" + tempFile.getAbsolutePath());
			tempFile.mkdir();
		}
	}
	catch (Exception e) {
		e.printStackTrace();
	}
	
	return path;
}

// 创建文件
public static String createFile(File file) {
	try {		
		if (file.getParentFile().exists()) {
			Log.i("toast", "----- 创建文件" + file.getAbsolutePath());
			file.createNewFile();
			
			return file.getAbsolutePath();
		}
		else {
			createFolder(file.getParentFile().getAbsolutePath());
			file.createNewFile();
			Log.i("toast", "----- 创建文件" + file.getAbsolutePath());
			
			return file.getAbsolutePath();
		}
	}
	catch (Exception e) {
		e.printStackTrace();
	}
	// An empty string signals that creation threw.
	return "";
}

//复制文件
public static void copyFile(File fromFile, File toFile) {
	FileInputStream ins = null;
	FileOutputStream out = null;
	
	createFile(toFile);
	
	try {
		ins = new FileInputStream(fromFile);
		out = new FileOutputStream(toFile);
		
		FileChannel fcIn  = ins.getChannel();
		FileChannel fcOut = out.getChannel();
		
		// Copies from position 0 for the source's full size. FileOutputStream truncates the
		// target, so none of its old contents remain.
		fcIn.transferTo(0, fcIn.size(), fcOut);
	}
	catch (IOException e) {
		e.printStackTrace(); 
	}
	finally {
		try {
			if(out!=null){
				out.close();
			}
			if(ins!=null) {
				ins.close();
			}
		} catch (IOException e) {
			e.printStackTrace();   
		}
	}
}

public static boolean deleteFile(File file) throws IOException {
	boolean result = false;
	try {
		if (file != null && file.isFile()) {
			result = file.delete();
		} else if (file != null && file.isDirectory()) {
			File[] subFiles = file.listFiles();
			if (subFiles == null || subFiles.length == 0) {
				result = file.delete();
			} else {
				for (int i = 0; i < subFiles.length; i++) {
					// Child results are ignored; the returned flag reflects only the deletion of
					// the top-level file.
					deleteFile(subFiles[i]);
				}
				result = file.delete();
			}
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	return result;
}



} /* Class End */
