package com.ixbenor.libs.qrencoder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a text as a square barcode bitmap, black on white. Only the text type ("TEXT_TYPE") is
 * supported; the bundle would carry contact or location data for other types and is not used.
 */
public class QRCodeEncoder {

    public static final String TEXT_TYPE = "TEXT_TYPE";

    private final String mstrContents;
    private final BarcodeFormat mFormat;
    private final int mintDimension;

    /**
     * @param data      text to encode
     * @param bundle    unused, kept for the text type
     * @param type      must be "TEXT_TYPE"
     * @param format    a BarcodeFormat name, e.g. BarcodeFormat.QR_CODE.toString()
     * @param dimension width and height of the bitmap in pixels
     */
    public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
        // The type is checked before any field is set, so no half-built encoder escapes.
        if (!TEXT_TYPE.equals(type)) {
            throw new IllegalArgumentException("Unsupported type: " + type);
        }
        mstrContents = data;
        // valueOf throws IllegalArgumentException for a name that is not a BarcodeFormat constant,
        // and NullPointerException for null. A bad format therefore fails here, not when drawing.
        mFormat = BarcodeFormat.valueOf(format);
        mintDimension = dimension;
    }

    /**
     * Returns null when there is nothing to encode. Text outside ISO-8859-1 is encoded as UTF-8.
     *
     * @throws WriterException if the text does not fit in the barcode
     */
    public Bitmap encodeAsBitmap() throws WriterException {
        // Callers must handle a null bitmap. Empty or null text is never passed to the writer.
        if (mstrContents == null || mstrContents.isEmpty()) {
            return null;
        }
        // With no hints, the writer uses its default character set. UTF-8 is requested only when
        // some character does not fit in ISO-8859-1.
        Map<EncodeHintType, Object> hints = null;
        if (!isLatin1(mstrContents)) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        }
        BitMatrix matrix = new MultiFormatWriter().encode(mstrContents, mFormat, mintDimension, mintDimension, hints);
        // The size is taken from the matrix, not from mintDimension, because the writer may return
        // a larger matrix when the code needs more room.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // There is one int per pixel. For example, a dimension of 500 gives 250,000 ints, about 1
        // MB, before the bitmap itself.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * The check runs per UTF-16 char. Surrogate halves are above 0xFF, so any emoji switches to
     * UTF-8. For example, "é" (0xE9) stays Latin-1.
     */
    private static boolean isLatin1(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 0xFF) {
                return false;
            }
        }
        return true;
    }
}
