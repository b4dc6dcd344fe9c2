package com.jalnotia.callerid.callrecorder.lrccache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class IconLruCache implements Cache<String, Bitmap>{
	
	//最大内存（KB）
	private final int maxMemory = (int) (Runtime.getRuntime().maxMemory()/1024);
	
	/*
	 * 缓存大小，设置为1/8的最大内存
	 */
	private final int cacheSize = maxMemory/8;
	
	private LruCache<String, Bitmap> lruCache;
	
	private IconLruCache(){
		// Capacity is the heap limit in KB divided by 8, e.g. a 256 MB heap gives 32768; each
		// bitmap counts by its size in KB.
		lruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
	}
	
	private static IconLruCache iconLruCache = null;
	
	/**
	 * Built on first call; later calls return the same instance.
	 */
	public static IconLruCache get(){
		if(iconLruCache == null){
			iconLruCache = new IconLruCache();
		}
		
		return iconLruCache;
	}
	
	@Override
	public Bitmap get(String key) {
		return lruCache.get(key);
	}

	@Override
	public void put(String key, Bitmap value) {
		lruCache.put(key, value);
	}
	
	@Override
	public void remove(String key){
		lruCache.remove(key);
	}

}
