/*
 * Groups an album's name with its image list and a count that is stored separately and starts at
 * zero.
 */
package com.valrivik.storeimg;

import java.util.List;

/**
 * 相册内的图片列表数据模型
 *
 */
public class ImageBucket {
	public int count = 0; // 图片数量
	public String bucketName; // 相册名称
	public List<ImageItem> imageList; // 相册的图片列表
}
