/*
 * Loads a URL image into an ImageView with Glide, showing a placeholder and caching the source
 * data. display checks connectivity first. Online, it loads normally; offline, it swaps in a model
 * loader whose fetcher always fails, so Glide can only serve the image from its caches.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.cyvanix.house.R;

import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {

    /**
     * imageView supplies the Context for both the connectivity check and Glide.
     */
    public static void display(String url, ImageView imageView) {

        Context context = imageView.getContext();

        if (NetworkUtils.isNetworkAvailable(context)) {
            loadDefault(url, imageView);
        } else {
            loadWithFallback(url, imageView);
        }
    }

    /**
     * SOURCE keeps the downloaded original on disk, which is what the offline path can later read.
     */
    private static void loadDefault(String url, ImageView imageView) {
        Glide.with(imageView.getContext())
                .load(url)
                .placeholder(R.mipmap.timg)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    // 无网络时只从缓存加载，网络请求直接失败
    private static void loadWithFallback(final String url, ImageView imageView) {
        Glide.with(imageView.getContext())
                .using(new StreamModelLoader<String>() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(String model, int width, int height) {
                        return createFetcher(model, width, height);
                    }

                    public DataFetcher<InputStream> createFetcher(String url, int width, int height) {
                        return new DataFetcher<InputStream>() {
                            @Override
                            public String getId() {
                                // The id is the url itself, and Glide uses it when building the
                                // cache key for this load.
                                return url;
                            }

                            // Nothing is opened, so there is nothing to release or cancel.
                            @Override
                            public void cleanup() {
                            }

                            @Override
                            public void cancel() {
                            }

                            @Override
                            public InputStream loadData(Priority priority) throws IOException {
                                // Reached only on a cache miss. The thrown IOException makes Glide
                                // report a failed load instead of going to the network.
                                return loadStream(priority);
                            }

                            public InputStream loadStream(Priority priority) throws IOException {
                                throw new IOException();
                            }
                        };
                    }
                })
                .load(url)
                .placeholder(R.mipmap.timg)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }
}
