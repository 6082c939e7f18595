/*
 * Turns text into a QR code or a Code 128 barcode bitmap with ZXing. Each public method clamps the
 * size, encodes the text with a UTF-8 hint into a BitMatrix, and calls toBitmap to paint it.
 * Either method returns null if encoding throws.
 */
package com.ixdelin.mobile.module.common.util2;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public class QrCodeHelper {
    private static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // RGB_565 is enough for pure black and white; set cells are painted black.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        for (int x = 0; x < width; x++) {
            try {
                for (int y = 0; y < height; y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
                return bitmap;
            }
        }
        return bitmap;
    }

    public static Bitmap createQrCode(String content, Integer width, Integer height) {
        Bitmap bitmap = null;
        // A null size or one below 200 becomes 200.
        if (width == null || width < 200)
            width = 200;
        if (height == null || height < 200)
            height = 200;
        try {
            Hashtable<EncodeHintType, String> hintMap = new Hashtable<EncodeHintType, String>();
            hintMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
            MultiFormatWriter qrCodeWriter = new MultiFormatWriter();
            // The matrix is square with height as its side; width is clamped but not used.
            BitMatrix matrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, height, height, hintMap);
            bitmap = toBitmap(matrix);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static Bitmap createBarcode(String content, Integer width, Integer height) {
        Bitmap bitmap = null;
        if (width == null || width < 200)
            width = 200;
        // The barcode is at least 200 wide and 50 high.
        if (height == null || height < 50)
            height = 50;
        try {
            Hashtable<EncodeHintType, String> hintMap = new Hashtable<>();
            hintMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
            MultiFormatWriter qrCodeWriter = new MultiFormatWriter();
            BitMatrix matrix = qrCodeWriter.encode(content, BarcodeFormat.CODE_128, width, height, hintMap);
            bitmap = toBitmap(matrix);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
