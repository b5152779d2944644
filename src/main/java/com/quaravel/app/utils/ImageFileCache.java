package com.quaravel.app.utils;

/**
 * 图片文件缓存（FragmentProduct只声明了这个类型的字段）
 */
public class ImageFileCache {
}
