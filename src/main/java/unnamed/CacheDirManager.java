/*
 * A lazily created single instance that writes bitmaps as JPEG files into the application's
 * internal cache directory, which it finds through MyApplication.
 */
package unnamed;

import android.graphics.Bitmap;

import com.cyvanix.house.app.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 应用缓存目录下的图片文件
 */
public class CacheDirManager {

    private static CacheDirManager instance;

    public static CacheDirManager getInstance() {
        if (instance == null) {
            instance = new CacheDirManager();
        }
        return instance;
    }

    public String getCachePath() {
        return MyApplication.getInstance().getCacheDir().getPath() + "/";
    }

    /**
     * 把图片保存为缓存目录下的jpg文件
     */
    public File saveBitmap(String name, Bitmap bitmap) {
        // The name gets ".jpg" added, so "avatar" becomes <cache>/avatar.jpg. A file with that
        // name is overwritten.
        File file = new File(getCachePath() + name + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // The quality is 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            // The File is returned even after an IOException, so it may be missing or partly
            // written.
            e.printStackTrace();
        }
        return file;
    }
}
