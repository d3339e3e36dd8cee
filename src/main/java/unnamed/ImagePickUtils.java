/*
 * Turns a picker result intent into file paths. Multiple picks come from ClipData and a single
 * pick from getData, and each Uri is resolved to a path in turn.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.cyvanix.house.app.MyApplication;

import java.util.ArrayList;

/**
 * 读取系统相册返回的图片路径
 */
public class ImagePickUtils {

    public static ArrayList<String> getSelectedPaths(Intent data) {
        ArrayList<String> paths = new ArrayList<>();
        // ClipData wins when both are present. With neither, the list is empty.
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                paths.add(getPath(data.getClipData().getItemAt(i).getUri()));
            }
        } else if (data.getData() != null) {
            paths.add(getPath(data.getData()));
        }
        return paths;
    }

    private static String getPath(Uri uri) {
        // A file: Uri carries the path itself. Any other Uri is looked up in the MediaStore DATA
        // column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = MyApplication.getInstance().getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The path stays null when there is no cursor or no row, so the returned list can
                // hold nulls.
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
