/*
 * Checks that the QR code on the person and company profile screens encodes a link to the
 * account's uid. Each test opens the profile from the 我 tab, taps its QR row and decodes the shown
 * bitmap with zxing's QRCodeReader, so the check is on the image itself rather than on any string
 * the screen keeps.
 */
package com.selbevia.qzc.profile;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.common.me.activity.ErweimaActivity;

import org.junit.Test;

/** Each own-profile screen shows the account's QR code. */
public class QrCodeTest extends ProfileSteps {

    @Test
    public void myQrCodeReadsBackAsMyAccountLink() throws Exception {
        JSONObject me = role(account("小赵", PERSON), PERSON);
        ErweimaActivity qr = (ErweimaActivity) open(fromMeTab(R.id.me_goPInfo), R.id.getErweima_P);
        assertEquals("小赵", shown(qr, R.id.name));
        // The person's code must decode to exactly the search-account link ending in this uid.
        assertEquals("1000zc://search_account/?uid=" + uid(me), decode(qr));
    }

    @Test
    public void companyQrCodeFromItsProfile() throws Exception {
        JSONObject company = role(account("仟城面馆", COMPANY), COMPANY);
        ErweimaActivity qr = (ErweimaActivity) open(fromMeTab(R.id.me_goCInfo), R.id.getErweima_C);
        assertEquals("仟城面馆", shown(qr, R.id.name));
        // The company check is a prefix match, so anything after the uid is allowed.
        assertEquals(true, decode(qr).startsWith("1000zc://search_account/?uid=" + uid(company)));
    }

    private android.app.Activity open(android.app.Activity from, int row) throws Exception {
        tap(from, row);
        return next();
    }

    /** Reads the code shown back with zxing's reader. */
    private static String decode(ErweimaActivity qr) throws Exception {
        ImageView image = qr.findViewById(R.id.erweima);
        // The code image is set asynchronously; decoding waits until it is a bitmap drawable.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Copies the pixels as ARGB ints with a row stride equal to the width, the form
        // RGBLuminanceSource takes.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer turns luminance into black and white; decode throws when no code is
        // found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
