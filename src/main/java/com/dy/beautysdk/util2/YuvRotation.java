package com.dy.beautysdk.util2;

public class YuvRotation {
    public static byte[] rotate90(byte[] srcData, int width, int height) {

        int frameSize = width * height;
        int psFrames = width * height * 3 / 2;
        byte[] dstData = new byte[psFrames];

        int srcIndex = 0, dstIndex = 0, tempIndex = 0;
        for (int i = 0; i < width; i++) {
            for (int j = height - 1; j >= 0; j--) {
                dstData[dstIndex++] = srcData[srcIndex + j * width + i];
            }
        }

        tempIndex = psFrames - 1;
        for (int i = width - 1; i > 0; i -= 2) {
            for (int j = 0; j < height / 2; j++) {
                srcIndex = j * width + frameSize;
                dstData[tempIndex--] = srcData[srcIndex + i];
                dstData[tempIndex--] = srcData[srcIndex + i - 1];
            }
        }

        return dstData;
    }

    /**
     * 将 YUV 数据旋转 180 度。
     */
    public static byte[] rotate180(byte[] src, int width, int height) {
        int frameSize = width * height;
        int totalSize = width * height * 3 / 2;
        byte[] dst = new byte[totalSize];

        int srcIndex = 0;
        int dstIndex = 0;

        for (int i = frameSize - 1; i >= 0; i--) {
            dst[dstIndex++] = src[i];
        }

        srcIndex = totalSize - 1;
        while (srcIndex >= frameSize) {
            dst[dstIndex++] = src[srcIndex - 1];
            dst[dstIndex++] = src[srcIndex];
            srcIndex -= 2;
        }

        return dst;
    }

    /**
     * 将 YUV 数据转置后再旋转 180 度。
     * 这个方法分别处理 YUV 数据的 Y 分量和 UV 分量。
     *
     * @param src 原始的 YUV 数据
     * @param width 图像宽度
     * @param height 图像高度
     * @return 处理后的 YUV 数据
     */
    public static byte[] rotate270(byte[] src, int width, int height) {
        int frameSize = width * height;
        byte[] dst = new byte[frameSize * 3 / 2];

        int dstIndex = 0;

        // UV 部分的行数
        int changes = 0;

        // 当 width 和 height 都为 0 时，不进行任何操作
        if (width == 0 && height == 0) {
            frameSize = 0;
            changes = 0;
        } else {
            // UV 部分的行数为高度的一半
            changes = height >> 1;
        }

        // 对 Y 分量进行转置（这里只处理了 Y 数据的部分，未涉及 UV）
        for (int i = 0; i < width; i++) {
            int step = 0;

            // 遍历每一行 Y 数据
            for (int j = 0; j < height; j++) {
                dst[dstIndex++] = src[i + step];
                step += width;
            }
        }

        // 对 UV 部分进行转置
        for (int i = 0; i < width; i += 2) {
            int step = frameSize;

            // 遍历每一行 UV 数据
            for (int j = 0; j < changes; j++) {
                dst[dstIndex++] = src[step + i];
                dst[dstIndex++] = src[step + i + 1];
                step += width;
            }
        }

        // 再旋转 180 度
        return rotate180(dst, width, height);
    }

}
