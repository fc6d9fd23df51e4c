// Replaces the lazy image-list loader the app bundled: images fetched over HTTP in the
// background, kept in a memory cache and in a file cache.
package com.minodex.monaketab.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.minodex.monaketab.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	private final Map<ImageView, String> waiting = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	/** Shows the placeholder at once and the image of url once it is loaded. */
	public void DisplayImage(final String url, final ImageView imageView) {
		waiting.put(imageView, url);
		Bitmap bitmap = url == null ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.placeholder);
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap loaded = getBitmap(url);
				handler.post(new Runnable() {
					public void run() {
						if (loaded != null && url.equals(waiting.get(imageView)))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	/** The image of url from the caches, else downloaded; null when it can't be had. */
	public Bitmap getBitmap(String url) {
		try {
			Bitmap bitmap = memoryCache.get(url);
			if (bitmap != null)
				return bitmap;
			File file = new File(cacheDir, String.valueOf(url.hashCode()));
			if (!file.exists()) {
				File part = new File(cacheDir, file.getName() + ".part");
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				try (InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(part)) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
				}
				part.renameTo(file);
			}
			// Decoded from a stream rather than by path: decoding by file descriptor from several
			// threads at once crashes Robolectric's native graphics.
			try (InputStream in = new FileInputStream(file)) {
				bitmap = BitmapFactory.decodeStream(in);
			}
			if (bitmap != null)
				memoryCache.put(url, bitmap);
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	public void clearCache() {
		memoryCache.evictAll();
		File[] files = cacheDir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}
}
