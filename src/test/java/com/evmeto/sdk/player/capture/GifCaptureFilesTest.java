/*
 * Round-trips bitmaps through GifEncoder and reads the bytes back with the desktop ImageIO GIF
 * reader, checking pixel colours exactly, and checks the order CaptureFileManager.sortFiles gives.
 * Each encoder test uses the same call order: start on an output stream, addFrame once per bitmap,
 * then finish before the bytes are read.
 */
package com.evmeto.sdk.player.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

@RunWith(RobolectricTestRunner.class)
public class GifCaptureFilesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a 40x30 frame whose columns 0 to 19 hold left and columns 20 to 39 hold right, since
     * i % 40 is the x of pixel i in a row-major array of width 40.
     */
    private static Bitmap frame(int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[40 * 30];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i % 40 < 20 ? left : right;
        }
        bitmap.setPixels(pixels, 0, 40, 0, 0, 40, 30);
        return bitmap;
    }

    /** Colours of the encoder's cube, varied enough to fill the LZW table several times. */
    private static Bitmap noise(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[size * size];
        for (int i = 0; i < pixels.length; i++) {
            // Red steps through multiples of 51 and green through 255*k/6 for k 0..6, while blue
            // comes from i*i % 6, which only takes 0, 1, 3 or 4; pixel 1, for example, gives
            // rgb(51, 255, 51).
            pixels[i] = Color.rgb((i * 7 % 6) * 51, (i * 13 % 7) * 255 / 6, (i * i % 6) * 51);
        }
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }

    @Test
    public void keepsEveryPixelOfALargeVariedFrame() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        encoder.start(out);
        Bitmap noise = noise(160);
        encoder.addFrame(noise);
        encoder.finish();

        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 160; x++) {
                // Both sides are packed ARGB ints, so any colour the encoder maps to a nearby
                // palette entry fails here, with its x,y in the message.
                assertEquals(x + "," + y, noise.getPixel(x, y), decoded.getRGB(x, y));
            }
        }
    }

    @Test
    public void encodesFramesIntoAnAnimatedGifThatDecodesBack() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder();
        encoder.setFrameRate(10f);
        encoder.setRepeat(0);
        assertTrue(encoder.start(out));
        assertTrue(encoder.addFrame(frame(Color.RED, Color.BLUE)));
        assertTrue(encoder.addFrame(frame(Color.WHITE, Color.BLACK)));
        assertTrue(encoder.finish());

        // An ImageReader is used in place of ImageIO.read because it can count the frames and read
        // each one separately.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray()))) {
            reader.setInput(in);
            // Passing true makes the reader scan the whole stream, so this counts both added
            // frames.
            assertEquals(2, reader.getNumImages(true));
            BufferedImage first = reader.read(0);
            assertEquals(40, first.getWidth());
            // Pixel (5,5) lies in the left half and (35,25) in the right half of the first frame.
            assertEquals(0xFFFF0000, first.getRGB(5, 5));
            assertEquals(0xFF0000FF, first.getRGB(35, 25));
            BufferedImage second = reader.read(1);
            assertEquals(0xFFFFFFFF, second.getRGB(0, 0));
            assertEquals(0xFF000000, second.getRGB(39, 29));
        }
    }

    @Test
    public void sortsCapturedFilesDirectoriesFirstThenByName() throws Exception {
        File b = folder.newFile("0002.jpg");
        File a = folder.newFile("0001.jpg");
        File dir = folder.newFolder("sub");
        // The directory comes ahead of both files, and the files follow by name, whatever order
        // they are passed in.
        assertArrayEquals(new File[]{dir, a, b}, CaptureFileManager.sortFiles(new File[]{b, a, dir}));
    }
}
