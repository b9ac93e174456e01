/*
 * Blurs a bitmap, either in place or on a mutable copy, by running the same one-dimensional
 * triangular filter over every row and then every column through an int pixel array.
 */
package com.renvarel.piaoshu.bookadd;

import android.graphics.Bitmap;

/**
 * 栈模糊（stack blur）：每个像素取半径内邻域的加权平均，权重从中心的 radius+1 线性降到边上的 1，
 * 先逐行再逐列各做一遍。radius 小于 1 时原样返回
 */
public class FastBlur {

    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // An immutable bitmap can't take setPixels, so it is copied to a mutable one with the same
        // config unless reuse is both allowed and possible.
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Both line buffers are sized for the longer side, so the row pass and the column pass can
        // reuse them.
        int[] line = new int[Math.max(w, h)];
        int[] out = new int[Math.max(w, h)];
        // Rows are blurred first; the column pass then reads the already row-blurred pixels, which
        // gives a two-dimensional blur.
        for (int y = 0; y < h; y++) {
            System.arraycopy(pixels, y * w, line, 0, w);
            blurLine(line, out, w, radius);
            System.arraycopy(out, 0, pixels, y * w, w);
        }
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                line[y] = pixels[y * w + x];
            }
            blurLine(line, out, h, radius);
            for (int y = 0; y < h; y++) {
                pixels[y * w + x] = out[y];
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 一行（或一列）n 个像素的模糊，越界的下标取最近的边缘像素。
     * sum 为当前像素的加权和；从 x 移到 x+1 时，[x-r, x] 的权重各减 1（减 outSum），
     * [x+1, x+r+1] 的权重各加 1（加 inSum）
     */
    private static void blurLine(int[] src, int[] dst, int n, int r) {
        // The weights from -r to r add up to (r+1)²; for r = 2 they are 1, 2, 3, 2, 1, summing to
        // 9, so each channel sum divided by div stays within 0..255.
        int div = (r + 1) * (r + 1);
        int[] sum = new int[4];
        int[] inSum = new int[4];
        int[] outSum = new int[4];
        for (int k = -r; k <= r; k++) {
            int p = src[clamp(k, n)];
            int weight = r + 1 - Math.abs(k);
            for (int c = 0; c < 4; c++) {
                int v = channel(p, c);
                sum[c] += v * weight;
                // Pixels at or left of the centre lose weight as the window moves right, so they
                // are also collected in outSum.
                if (k <= 0) {
                    outSum[c] += v;
                }
            }
        }
        // inSum starts with the r+1 pixels right of the centre, which gain weight on the next
        // step.
        for (int k = 1; k <= r + 1; k++) {
            int p = src[clamp(k, n)];
            for (int c = 0; c < 4; c++) {
                inSum[c] += channel(p, c);
            }
        }
        for (int x = 0; x < n; x++) {
            // Channels are packed back in ARGB order with alpha in the top byte, matching the
            // order channel() reads them.
            dst[x] = (sum[0] / div << 24) | (sum[1] / div << 16) | (sum[2] / div << 8) | (sum[3] / div);
            int pOut = src[clamp(x - r, n)];
            int pMid = src[clamp(x + 1, n)];
            int pIn = src[clamp(x + r + 2, n)];
            for (int c = 0; c < 4; c++) {
                // After this step outSum covers [x-r+1, x+1] and inSum covers [x+2, x+r+2], which
                // are exactly the sets needed for position x+1.
                sum[c] += inSum[c] - outSum[c];
                outSum[c] += channel(pMid, c) - channel(pOut, c);
                inSum[c] += channel(pIn, c) - channel(pMid, c);
            }
        }
    }

    private static int clamp(int i, int n) {
        return i < 0 ? 0 : (i >= n ? n - 1 : i);
    }

    /** 0 透明度，1 红，2 绿，3 蓝 */
    private static int channel(int pixel, int c) {
        return (pixel >>> (24 - c * 8)) & 0xff;
    }
}
