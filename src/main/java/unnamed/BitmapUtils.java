package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Bitmap工具类
 */
public class BitmapUtils {


	/**
	 * 根据路径获取图片bitmap
	 *
	 * @param path 图片路径
	 * @return 图片bitmap，文件不存在时为null
     */
	public static Bitmap loadBitmap(String path) {
		Bitmap bitmap = null;

		try {
			// null is returned when the file is missing or cannot be decoded.
			FileInputStream fis = new FileInputStream(path);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}

	// 返回时间戳
	static public String getTimeStamp() {
		// Uses dashes and an underscore, with no colons or spaces, so the result can be used in a
		// file name.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");//设置日期格式
		return df.format(new Date());// new Date()为获取当前系统时间
	}
}
