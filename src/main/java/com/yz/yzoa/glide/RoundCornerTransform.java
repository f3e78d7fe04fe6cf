/*
 * A Glide transformation that first centre-crops a bitmap to the output size and then rounds its
 * four corners. Each radius is capped at half the cropped bitmap's shorter side. equals, hashCode
 * and the disk cache key all cover the four radii, so Glide's memory and disk caches keep results
 * with different radii apart.
 */
package com.yz.yzoa.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide圆角变换：先把图片居中裁剪到显示尺寸，再按像素半径切圆角（半径不小于边长一半时为圆形）。
 * 四个角可分别设置，顺序为 左上、右上、右下、左下
 */
public class RoundCornerTransform extends BitmapTransformation {

    private static final String ID = "com.yz.yzoa.glide.RoundCornerTransform";
    /**
     * A fixed UTF-8 encoding keeps the disk cache key bytes the same on every device.
     */
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private final int topLeft;
    private final int topRight;
    private final int bottomRight;
    private final int bottomLeft;

    /**
     * Uses the same radius for all four corners.
     */
    public RoundCornerTransform(int radius) {
        this(radius, radius, radius, radius);
    }

    public RoundCornerTransform(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first means the corners are cut on the final displayed shape. Rounding before
        // the crop could have the rounded corners cut away.
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // For a 200×120 crop the cap is 60: a radius of 80 becomes 60, and 20 stays 20.
        float max = Math.min(cropped.getWidth(), cropped.getHeight()) / 2f;
        return TransformationUtils.roundedCorners(pool, cropped,
                Math.min(topLeft, max), Math.min(topRight, max), Math.min(bottomRight, max), Math.min(bottomLeft, max));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundCornerTransform)) {
            return false;
        }
        RoundCornerTransform other = (RoundCornerTransform) o;
        // Must compare the same fields that hashCode and updateDiskCacheKey use, or Glide's caches
        // could reuse a result made with different radii.
        return topLeft == other.topLeft && topRight == other.topRight
                && bottomRight == other.bottomRight && bottomLeft == other.bottomLeft;
    }

    @Override
    public int hashCode() {
        // Combines the ID's hash with the radii in a fixed order, multiplying by 31 before each
        // step.
        int hash = ID.hashCode();
        hash = hash * 31 + topLeft;
        hash = hash * 31 + topRight;
        hash = hash * 31 + bottomRight;
        hash = hash * 31 + bottomLeft;
        return hash;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // 16 bytes hold the four 4-byte radii in corner order. Changing this layout changes every
        // key, so existing disk cache entries would no longer match.
        messageDigest.update(ByteBuffer.allocate(16).putInt(topLeft).putInt(topRight)
                .putInt(bottomRight).putInt(bottomLeft).array());
    }
}
