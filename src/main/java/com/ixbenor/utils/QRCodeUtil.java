/*
 * Renders a text code as a QR bitmap into an ImageView, through a shared instance created on first
 * use.
 */
package com.ixbenor.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ixbenor.libs.qrencoder.QRCodeEncoder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

public class QRCodeUtil {

    private static QRCodeUtil instance;

    public QRCodeUtil() {
    }

    /**
     * The first call creates the instance and later calls return that same one; the public
     * constructor still allows separate instances.
     */
    public static QRCodeUtil getInstance() {
        if (instance == null) {
            instance = new QRCodeUtil();
        }
        return instance;
    }

    /**
     * Generate and load Qr on image
     *
     * @param code
     * @param ivQrCode
     */
    public void loadQRCode(String code, ImageView ivQrCode) {
        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(code, null, "TEXT_TYPE",
                BarcodeFormat.QR_CODE.toString(), 500);
        // If encodeAsBitmap throws WriterException, the trace is printed and the ImageView keeps
        // whatever image it already had.
        try {
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            ivQrCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

}
