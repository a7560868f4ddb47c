/*
 * Renders a string as a Code 128 barcode into a 250 by 250 black-and-white bitmap and shows it in
 * an ImageView with center-crop scaling. If encoding throws WriterException, the view is left
 * unchanged.
 */
package com.alrinor.komeriapl.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.util.EnumMap;
import java.util.Map;

public class BarcodeGenerator {

    public static void generateJanCode(ImageView imageView, String janCode) {
        Code128Writer code128Writer = new Code128Writer();
        try {
            /*JANコードのスペースを０に*/
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            // A margin of zero lets the bars fill the full width, with no quiet zone added by the
            // encoder.
            hints.put(EncodeHintType.MARGIN, 0);

            final int width = 250;
            final int height = 250;

            BitMatrix matrix = code128Writer.encode(janCode, BarcodeFormat.CODE_128, width, height, hints);

            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    // Pixels are row-major: (x=3, y=2) lands at index 2*250+3 = 503. Set modules
                    // become black and all others white.
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            /*画像の回転処理*/
            float degrees = 0f;
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap,0,0,width, height ,rotateMatrix,true);

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(bitmap);
        }
        catch (WriterException ignored) { }

    }

}
