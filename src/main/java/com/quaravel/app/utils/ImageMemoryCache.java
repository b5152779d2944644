package com.quaravel.app.utils;

/**
 * 图片内存缓存（FragmentProduct只声明了这个类型的字段）
 */
public class ImageMemoryCache {
}
