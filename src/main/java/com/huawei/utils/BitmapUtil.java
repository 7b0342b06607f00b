/*
 * Turns an Android Bitmap into a flat byte array with three bytes per pixel. It reuses static
 * pixel and output buffers sized for the last width and height. getBmpBytes copies the pixels into
 * the int buffer and passes them to bmp2ARGB8888, which packs them. The returned array is the
 * shared buffer and is overwritten by the next call. clearData drops both buffers so the next call
 * allocates new ones.
 */
package com.huawei.utils;

import android.graphics.Bitmap;

/**
 * 图像处理
 */
public class BitmapUtil
{
    
    /**
     * 像素缓存
     */
    private static int[] bmpPixels = null;
    
    /**
     * 转换结果缓存
     */
    private static byte[] bmpBuffer = null;
    
    /**
     * 上一次运算的宽度
     */
    private static int lastWidth = 0;
    
    /**
     * 上一次运算的长度
     */
    private static int lastHeight = 0;
    
    
    /**
     * 获取Bitmap的字节内容
     */
    public static synchronized byte[] getBmpBytes(Bitmap bitmap)
    {
        if(null == bitmap)
        {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        
        // 首次计算和图像大小变化时重新创建变量
        if (null == bmpPixels || width != lastWidth || height != lastHeight)
        {
            // Both methods update lastWidth and lastHeight, so a size change made here also causes
            // the output buffer to be rebuilt.
            bmpPixels = new int[width * height];
            lastWidth = width;
            lastHeight = height;
        }
        
        bitmap.getPixels(bmpPixels, 0, width, 0, 0, width, height);
        
        // 转换图像格式
        return bmp2ARGB8888(bmpPixels, width, height);

    }
    
    /**
     * 图像转换
     */
    public static byte[] bmp2ARGB8888(int[] tempBuf, int width, int height)
    {
        synchronized (BitmapUtil.class)
        {
            // 首次计算和图像大小变化时重新创建变量
            if (null == bmpBuffer || bmpBuffer.length != width * height * 3
                || width != lastWidth || height != lastHeight)
            {
                bmpBuffer = new byte[width * height * 3];
                lastWidth = width;
                lastHeight = height;
            }
            
            int frameNum = 0;
            
            // 图像转码，每个像素取低三个字节
            for (int k = width; k <= tempBuf.length; k += width)
            {
                int i = k;
                int end = i - 1;
                int start = i - width;
                
                for (int interm_i = start; interm_i <= end; interm_i++)
                {
                    // Bits 0–7, 8–15 and 16–23 of an Android ARGB int are blue, green and red, so
                    // each pixel is written in B, G, R order and alpha is dropped.
                    bmpBuffer[frameNum] = (byte)(tempBuf[interm_i] >> 0);
                    bmpBuffer[frameNum + 1] = (byte)(tempBuf[interm_i] >> 8);
                    bmpBuffer[frameNum + 2] = (byte)(tempBuf[interm_i] >> 16);
                    frameNum = frameNum + 3;
                }
                
            }
            
            return bmpBuffer;
        }
        
    }
    
    /**
     * 对象释放
     */
    public static synchronized void clearData()
    {        
        
        bmpPixels = null;
        
        
        bmpBuffer = null;
        
        lastWidth = 0;
        
        lastHeight = 0;
    }
}
