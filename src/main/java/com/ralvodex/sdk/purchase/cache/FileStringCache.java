/*
 * Stores strings as files in one directory, one file per key, named by the key's hashCode. When
 * the file count or total byte size would pass its limit, the least recently used file is evicted.
 * getInstance keeps one cache per directory path and process id. CacheSizeTracker owns the
 * counters and a map from each file to its last-used time, and every read, put and remove
 * refreshes that time. getString treats a leading "13-digit save time-seconds " header as an
 * expiry: an expired entry is deleted and null is returned, otherwise the header is stripped. put
 * drops the old file, writes the value, and has trackFile evict files until the new one fits.
 */
package com.ralvodex.sdk.purchase.cache;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 基于文件的字符串缓存类，超过大小或个数上限时删除最久未修改的文件。
 * 数据存储在应用的缓存目录中。
 *
 */
public class FileStringCache {
	/**
	 * Keyed by the absolute directory path plus "_" and the process id.
	 */
	private static Map<String, FileStringCache> instances = new HashMap<String, FileStringCache>();
	private CacheSizeTracker storage;
	private FileStringCache(File dir, long maxSize, int maxCount) {
		// Throws when the directory is missing and cannot be created.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new RuntimeException(
					"can't make dirs in " + dir.getAbsolutePath());
		}
		// The tracker scans existing files in the background, so its totals can be too low until
		// the scan ends.
		storage = new CacheSizeTracker(dir, maxSize, maxCount);
	}

	/**
	 * 获取缓存实例
	 * @param ctx 上下文
	 * @return 获取缓存实例
	 */
	public static FileStringCache getInstance(Context ctx) {
		return getInstance(ctx, "ACache");
	}
	/**
	 * 获取缓存实例
	 * @param ctx	上下文
	 * @param cacheFolder 缓存文件夹
	 * @return	获取缓存实例
	 */
	public static FileStringCache getInstance(Context ctx, String cacheFolder) {
		File f = new File(ctx.getCacheDir(), cacheFolder);
		
		// Defaults to 50,000,000 bytes, and Integer.MAX_VALUE files as the count limit.
		return FileStringCache.getInstance(f, 50000000L, Integer.MAX_VALUE);
	}

	/**
	 * 获取缓存实例
	 * @param cacheDir 缓存的文件夹
	 * @param maxSize 最大占用的磁盘空间
	 * @param maxCount 最大的文件个数
	 * @return 获取缓存实例
	 */
	public static FileStringCache getInstance(File cacheDir, long maxSize, int maxCount) {
		// The first call's limits stick. A later call for the same directory in the same process
		// gets the existing instance, and its maxSize and maxCount are ignored.
		FileStringCache manager = instances.get(cacheDir.getAbsolutePath() + getPidSuffix());
		if (null == manager) {
			manager = new FileStringCache(cacheDir, maxSize, maxCount);
			instances.put(cacheDir.getAbsolutePath() + getPidSuffix(), manager);
		}
		return manager;
	}

	private static String getPidSuffix() {
		return "_" + android.os.Process.myPid();
	}

	/**
	 * 获取字符串，已过期的字符串会被删除
	 * @param key 字符串的key
	 * @return 字符串对象
	 */
	public String getString(String key) {
		// Reading counts as use. It refreshes the entry's time when the file exists.
		File file = storage.touchFile(key);
		// touchFile returns the path even when no file exists, so an unknown key yields null here.
		if (!file.exists())return null;
		
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(file));
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[1024];
			int count;
			while((count = in.read(buffer))!=-1)sb.append(buffer, 0, count);
			String original = sb.toString();
			// An expired entry is deleted through remove, which also releases its size and count.
			if (ExpiryHelper.isExpiredString(original)) {
				remove(key);
				return null;
			}
			return ExpiryHelper.stripHeader(original);
		} catch (IOException e) {
			// Read errors are logged, and the method falls through to return null.
			Log.e("", "getString", e);
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	/**
	 * 写入字符串
	 * @param key	字符串的key
	 * @param value	字符串值
	 */
	public void put(String key, String value) {
		File file = storage.fileFor(key);
		// The old file's size and count are released before the new value is written and counted.
		storage.removeKey(key);
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(file), 1024);
			out.write(value);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					Log.e("", "put", e);
				}
			}
			// Runs in finally, so the file is counted even when the write threw.
			storage.trackFile(file);
		}
	}

	/**
	 * 根据key删除
	 * @param key
	 */
	public void remove(String key) {
		storage.removeKey(key);
	}


	private static final class ExpiryHelper {
		private static int indexOfByte(byte[] data, char ch) {
			for (int i = 0; i < data.length; i++) {
				if (data[i] == ch)
					return i;
			}
			return -1;
		}

		// 头部格式为 "保存时间(13位)-有效秒数 "，超过有效期即视为过期
		private static boolean isExpired(byte[] strBytes) {
			String[] arr = splitHeader(strBytes);
			if (null != arr && 2 == arr.length) {
				String time = arr[0];
				while (time.startsWith("0")) {
					time = time.substring(1);
				}
				long savedTime = Long.parseLong(time), deadline = Long
						.parseLong(arr[1]);
				// Seconds are converted to milliseconds. For example, "0000000001000-60 x" parses
				// to 1000 ms plus 60 s, so the entry counts as expired once the clock passes
				// 61000.
				if (System.currentTimeMillis() > savedTime + deadline * 1000) {
					return true;
				}
			}
			return false;
		}

		private static byte[] copyRange(byte[] original, int from, int to) {
			int newLength = to - from;
			if (newLength < 0)
				throw new IllegalArgumentException(from + " > " + to);
			byte[] copy = new byte[newLength];
			System.arraycopy(original, from, copy, 0,
					Math.min(original.length - from, newLength));
			return copy;
		}

		private static boolean hasExpiryHeader(byte[] data) {
			// Needs more than 15 bytes, a '-' at index 13, and the first space after index 14. For
			// example, "1234567890123-5 x" has its space at 15 and passes.
			return ((null != data && data.length > 15) && ((data[13] == '-') && (indexOfByte(
					data, ' ') > 14)));
		}

		private static boolean isExpiredString(String str) {
			return isExpired(str.getBytes());
		}

		private static String[] splitHeader(byte[] strBytes) {
			if (hasExpiryHeader(strBytes)) {
				int index = indexOfByte(strBytes, ' ');
				byte[] time = copyRange(strBytes, 0, 13);
				// The seconds field runs from index 14 up to the first space.
				byte[] value = copyRange(strBytes, 14, index);
				return new String[] { new String(time), new String(value) };
			}
			return null;
		}

		private static String stripHeader(String str) {

			if (null == str)
				return str;
			byte[] strBytes = str.getBytes();
			if (hasExpiryHeader(strBytes)) {
				int index = str.indexOf(' ') + 1;
				// Returns the text after the first space.
				return str.substring(index);
			}
			return str;
		}

	}

	public class CacheSizeTracker {
		/**
		 * A synchronized map, because the scan thread and callers both write to it. evictOldest
		 * iterates it inside a lock on the map.
		 */
		private final Map<File, Long> lastModifiedTimes = Collections.synchronizedMap(new HashMap<File, Long>());

		protected File directory;

		private final long maxSize;
		private final int maxCount;
		private final AtomicLong totalSize;
		private final AtomicInteger fileCount;

		private CacheSizeTracker(File directory, long maxSize, int maxCount) {
			this.directory = directory;
			this.maxSize = maxSize;
			this.maxCount = maxCount;
			totalSize = new AtomicLong();
			fileCount = new AtomicInteger();
			scanExistingFiles();
		}
		private File touchFile(String key) {
			File f = fileFor(key);
			Long newLastModifiedTime = System.currentTimeMillis();
			f.setLastModified(newLastModifiedTime);
			// Only existing files get a time entry, so touching an absent key adds nothing to the
			// map.
			if (f.exists()) lastModifiedTimes.put(f, newLastModifiedTime);
			return f;
		}

		/**
		 * Runs on a background thread. The scanned values are added to the totals when the scan
		 * ends, so puts and evictions made meanwhile stay counted.
		 */
		private void scanExistingFiles() {
			// The scan counts into local variables and adds them to the shared atomics at the end,
			// so changes made during the scan are not overwritten.
			new Thread(new Runnable() {
				@Override
				public void run() {
					File[] files = directory.listFiles();
					if (files != null) {
						int totalSize = 0;
						int fileCount = 0;
						for (File file : files) {
							totalSize += fileSize(file);
							fileCount++;
							lastModifiedTimes.put(file, file.lastModified());
						}
						CacheSizeTracker.this.totalSize.addAndGet(totalSize);
						CacheSizeTracker.this.fileCount.addAndGet(fileCount);
					}
				}

			}).start();
		}

		private void trackFile(File file) {
			int currentCount = fileCount.get();
			// Evicts until there is room for one more file. For example, with maxCount 3 and 3
			// files, one file is evicted, the count drops to 2, and then rises back to 3.
			while (currentCount + 1 > maxCount) {
				long deletedSize = evictOldest();
				totalSize.addAndGet(-deletedSize);
				currentCount = fileCount.addAndGet(-1);
			}
			fileCount.addAndGet(1);

			long newFileSize = fileSize(file);
			long currentSize = totalSize.get();
			// Evicts the least recently used files until the current total plus the new file's
			// length fits within maxSize.
			while (currentSize + newFileSize > maxSize) {
				long deletedSize = evictOldest();
				currentSize = totalSize.addAndGet(-deletedSize);
			}

			totalSize.addAndGet(newFileSize);
			Long newLastModifiedTime = System.currentTimeMillis();
			// The new file becomes the most recently used entry, so it is the last candidate for
			// eviction.
			file.setLastModified(newLastModifiedTime);
			lastModifiedTimes.put(file, newLastModifiedTime);
		}

		private long evictOldest() {
			// With no tracked entries, deletes nothing and reports 0 bytes.
			if (lastModifiedTimes.isEmpty()) {
				return 0;
			}
			Set<Map.Entry<File, Long>> entries = lastModifiedTimes.entrySet();
			File leastRecentlyUsed = null;
			Long oldestTime = null;
			synchronized (lastModifiedTimes) {
				for (Map.Entry<File, Long> entry : entries) {
					if (leastRecentlyUsed == null) {
						leastRecentlyUsed = entry.getKey();
						oldestTime = entry.getValue();
						continue;
					}
					Long lastUsed = entry.getValue();
					if (lastUsed < oldestTime) {
						leastRecentlyUsed = entry.getKey();
						oldestTime = lastUsed;
					}
				}
			}
			// The size is read before deleting, because a deleted file reports length 0.
			long fileSize = fileSize(leastRecentlyUsed);
			if (leastRecentlyUsed.delete()) {
				// The map entry is dropped only when the file was actually deleted.
				lastModifiedTimes.remove(leastRecentlyUsed);
			}
			return fileSize;
		}

		private long fileSize(File file) {
			return file.length();
		}

		private File fileFor(String key) {
			// For example, key "a" maps to the file named "97".
			return new File(directory, ""+key.hashCode());
		}

		private boolean removeKey(String key) {
			// The counters change only when a file was really deleted, so removing an absent key
			// leaves the totals as they were.
			File f = touchFile(key);
			long size = fileSize(f);
			boolean deleted = f.delete();
			if (deleted) {
				lastModifiedTimes.remove(f);
				totalSize.addAndGet(-size);
				fileCount.addAndGet(-1);
			}
			return deleted;
		}
	}
}
