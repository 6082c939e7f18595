/*
 * Encodes a link, a short Chinese text and an order number with QrCodeHelper and decodes each back
 * with ZXing readers. It also checks the size, the colour format and that sizes that are too small
 * are raised.
 */
package com.ixdelin.mobile.module.common.util2;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrCodeHelperTest {

    @Test
    public void codesReadBackAndTooSmallSizesAreRaised() throws Exception {
        String link = "http://localhost:8089/share/ixdelin/product/42";
        Bitmap qr = QrCodeHelper.createQrCode(link, 300, 300);
        assertEquals(300, qr.getWidth());
        assertEquals(300, qr.getHeight());
        assertEquals(Bitmap.Config.RGB_565, qr.getConfig());
        assertEquals(link, new QRCodeReader().decode(binary(qr)).getText());

        // A requested width of 50 with no height is expected to come back 200 wide.
        Bitmap small = QrCodeHelper.createQrCode("订单 1001", 50, null);
        assertEquals(200, small.getWidth());
        assertEquals("订单 1001", new QRCodeReader().decode(binary(small)).getText());

        // A null width with height 10 is expected to give a 200×50 barcode that Code128Reader can
        // decode.
        Bitmap barcode = QrCodeHelper.createBarcode("ORDER-1001", null, 10);
        assertEquals(200, barcode.getWidth());
        assertEquals(50, barcode.getHeight());
        assertEquals("ORDER-1001", new Code128Reader().decode(binary(barcode)).getText());
    }

    private static BinaryBitmap binary(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // ZXing reads ARGB ints row by row, with the stride equal to the width; HybridBinarizer
        // then turns luminance into black and white.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new BinaryBitmap(new HybridBinarizer(source));
    }
}
