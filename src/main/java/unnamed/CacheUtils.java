/*
 * Measures and clears folders on local storage. getFolderSize walks a directory tree and sums file
 * lengths, and formatFileSize turns a byte count into a two-decimal B/K/M/GB/TB string;
 * getFolderFormatSize chains the two. clearFolder deletes files under a path recursively and can
 * keep one file in a folder named web_image_cache.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;

/**
 * 本地存储缓存工具类
 *
 */
public class CacheUtils {

	/**
	 * Recurses into subdirectories. If file is not a directory, listFiles yields null, and the
	 * caught exception leaves the result at 0.
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		try {
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);

				} else {
					size = size + fileList[i].length();

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	public static void clearFolder(String folderPath, boolean deleteParent,
								   boolean deleteWebImageCache) {
		if(TextUtils.isEmpty(folderPath))
			return;

		try {
			File folder = new File(folderPath);
			if (folder.isDirectory()) {
				File[] list = folder.listFiles();
				// Takes the text after the last slash, so a path ending in web_image_cache
				// matches; a path with a trailing slash gives an empty name.
				String folderName = folderPath.substring(folderPath.lastIndexOf("/") + 1, folderPath.length());
				int length = list.length;
				//web_image_cache文件夹下保留最后一个文件
				if (folderName.equals("web_image_cache") && length == 1 && !deleteWebImageCache) {
					return;
				} else if (folderName.equals("web_image_cache") && length > 1 && !deleteWebImageCache) {
					// Skips the last entry of the listing. listFiles gives no ordering guarantee,
					// so which file survives depends on the file system.
					length = length - 1;
				}

				for (int i = 0; i < length; i++) {
					clearFolder(list[i].getAbsolutePath(), true, deleteWebImageCache);
				}
			}
			// Only non-directories are deleted here; a directory is emptied by the loop above but
			// stays in place.
			if (deleteParent) {
				if (!folder.isDirectory()) {
					folder.delete();
				} else if (folder.listFiles().length == 0) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String formatFileSize(double fileSize) {
		String strFileSize = "";
		double d1 = fileSize / 1024;
		if (d1 < 1) {
			// Below 1024 the raw double is printed, so 500 becomes 500.0B.
			strFileSize = fileSize + "B";
		} else {
			double d2 = d1 / 1024;
			if (d2 < 1) {
				// Example: 1536 gives d1 = 1.5, which is formatted as 1.50K with half-up rounding.
				strFileSize = new BigDecimal(Double.toString(d1))
						.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
						+ "K";
			} else {
				double d3 = d2 / 1024;
				if (d3 < 1) {
					strFileSize = new BigDecimal(Double.toString(d2)).setScale(
							2, BigDecimal.ROUND_HALF_UP).toPlainString()
							+ "M";

				} else {
					double d4 = d3 / 1024;
					if (d4 < 1) {
						strFileSize = new BigDecimal(Double.toString(d3))
								.setScale(2, BigDecimal.ROUND_HALF_UP)
								.toPlainString()
								+ "GB";
					} else {
						strFileSize = new BigDecimal(d4)
								.setScale(2, BigDecimal.ROUND_HALF_UP)
								.toPlainString()
								+ "TB";
					}
				}
			}
		}
		return strFileSize;

	}

	public static String getFolderFormatSize(File file) {
		return formatFileSize(getFolderSize(file));
	}
}
