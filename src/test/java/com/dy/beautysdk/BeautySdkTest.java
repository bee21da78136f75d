/*
 * Robolectric tests for three parts of the beauty SDK, each building its input files in a
 * temporary folder. A lut package is registered through DYBeautyUnity, given a level and rendered
 * once, then the filter's strength is read back by reflection. A sticker package's params2.json is
 * parsed by EffectHelper, and a FaceStickerFilter built from the parsed config must load its
 * frames in the background. StretchLegHelper is asked for a model before and after its detector
 * exists, and the model must end up ready.
 */
package com.dy.beautysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dy.beautysdk.effect.EffectHelper;
import com.dy.beautysdk.effect.FaceStickerFilter;
import com.dy.beautysdk.effect.stretch.StretchLegHelper;
import com.dy.beautysdk.model2.FaceStickerConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BeautySdkTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Parent folders are created first so nested paths such as heart/heart_000.png can be written;
     * an existing file is overwritten.
     */
    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    /**
     * A blank 4x4 ARGB image is enough wherever the code only needs a decodable PNG.
     */
    private static void png(File file) throws IOException {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", file);
    }

    @Test
    public void lutPackageIsRegisteredByTypeAndItsLevelReachesTheFilter() throws Exception {
        File lut = folder.newFolder("lut");
        write(new File(lut, "params.json"), "{\"type\":\"lvjing\",\"obj\":{\"name\":\"warm\","
                + "\"android_glsl\":\"lut.glsl\",\"encrypt\":\"false\",\"android_strength\":\"0.5\","
                + "\"imgs\":[\"lut.png\"]}}");
        write(new File(lut, "lut.glsl"), "precision lowp float;\nuniform float strength;\n"
                + "uniform sampler2D inputImageTexture2;\nvoid main() { gl_FragColor = vec4(strength); }\n");
        png(new File(lut, "lut.png"));

        // Setup with a null argument is expected to succeed with 0, and must come before any item
        // is created.
        assertEquals(0, DYBeautyUnity.dySetup(null));
        // The one-argument form takes the type from params.json and is expected to hand out item
        // id 2.
        assertEquals(2, DYBeautyUnity.dyCreateItemFromPackage(lut.getPath()));
        // Asking for a different type ("lipstick") for the same lvjing package must be refused
        // with -1.
        assertEquals(-1, DYBeautyUnity.dyCreateItemFromPackage("lipstick", lut.getPath()));
        DYBeautyUnity.dyItemSetParam(2, "lvjing_level", 75);
        // The buffer holds width*height*3/2 = 64*64*3/2 = 6144 bytes, a 4:2:0 YUV frame of 64x64,
        // and the array {2} names the item to render.
        DYBeautyUnity.dyDualInputToTexture(new byte[64 * 64 * 3 / 2], 9, 0, 64, 64, 0, new int[]{2});

        // Walks private fields by name, beautyLogic to itemRenderer to the processors map keyed by
        // item id to filter to strength, so renaming any of them breaks this test; level 75 must
        // arrive as 75 / 100 = 0.75.
        Object logic = ReflectionHelpers.getStaticField(DYBeautyUnity.class, "beautyLogic");
        Object pipeline = ReflectionHelpers.getField(logic, "itemRenderer");
        Map<Integer, Object> processors = ReflectionHelpers.getField(pipeline, "processors");
        Object lutFilter = ReflectionHelpers.getField(processors.get(2), "filter");
        assertEquals(0.75f, (float) ReflectionHelpers.getField(lutFilter, "strength"), 1e-6);
        // Clears the items held in DYBeautyUnity's static state so later tests start without item
        // 2.
        DYBeautyUnity.dyDestroyAllItems();
    }

    @Test
    public void stickerEntriesLoadTheirFramesUnderTheNamesTheyWereParsedWith() throws Exception {
        File sticker = folder.newFolder("sticker");
        // Two entries are declared, a two-frame "heart" entry and a one-frame "bg" entry, but only
        // the heart frames are written, named folder_name/folder_name_NNN.png from 000.
        write(new File(sticker, "params2.json"), "{\"obj\":{\"filter_list\":[{\"type\":\"d\","
                + "\"folder_name\":\"heart\",\"frames\":2,\"frame_duration\":40,\"left_index\":36,"
                + "\"right_index\":45,\"width\":200,\"height\":100,\"scale_width\":90,\"align_x\":100,"
                + "\"align_y\":50,\"align_index_lst\":[27]},{\"type\":\"v\",\"folder_name\":\"bg\","
                + "\"frames\":1,\"frame_duration\":40,\"width\":720,\"height\":1280}]}}");
        png(new File(sticker, "heart/heart_000.png"));
        png(new File(sticker, "heart/heart_001.png"));

        assertTrue(EffectHelper.loadEffect(sticker.getPath(), false));
        // Exactly one of the two entries is expected among the overlay filters, and the first
        // effect filter must keep scale_width 90.
        assertEquals(1, EffectHelper.getOverlayFilters().size());
        FaceStickerConfig config = EffectHelper.getEffectFilters().get(0).first;
        assertEquals(90, config.scaleWidth);

        FaceStickerFilter filter = new FaceStickerFilter();
        filter.setConfig(config);
        // The list is filled in the background, so it is polled up to 100 times at 20 ms, about 2
        // seconds, for both frames.
        List<?> frames = ReflectionHelpers.getField(filter, "bitmaps");
        for (int i = 0; i < 100 && frames.size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, frames.size());
    }

    @Test
    public void legModelLoadsAfterALoadWasAskedForBeforeTheDetectorExisted() throws Exception {
        File model = folder.newFolder("leg");
        write(new File(model, "pose1.bin"), "p");
        write(new File(model, "pose2.bin"), "b");
        // The helper is a singleton, so it is released first to drop state left by earlier use.
        StretchLegHelper helper = StretchLegHelper.getInstance();
        helper.release();
        // This load is asked for while no detector exists; the 300 ms pause lets that attempt
        // finish before the detector is created, and the later load must still succeed.
        helper.loadModelAsync();
        Thread.sleep(300);

        helper.createDetector();
        helper.setModelPath(model.getPath());
        helper.loadModelAsync();
        // Waits up to 100 × 20 ms, about 2 seconds, for the asynchronous load.
        for (int i = 0; i < 100 && !helper.isModelReady(); i++) {
            Thread.sleep(20);
        }
        assertTrue(helper.isModelReady());
        helper.release();
    }
}
