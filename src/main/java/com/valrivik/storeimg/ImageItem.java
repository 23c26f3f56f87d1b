/*
 * Describes one image by its id, its thumbnail and full paths, and a selection flag. It is
 * Serializable so that lists of these can be passed as intent extras.
 */
package com.valrivik.storeimg;

import java.io.Serializable;

/**
 * 所有相册内容模型
 *
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = -3917764214596708310L;
	public String imageId; // 图片id
	public String thumbnailPath; // 图片缩略图路径
	public String imagePath; // 图片原路径
	public boolean isSelected = false; // 图片是否选中
}
