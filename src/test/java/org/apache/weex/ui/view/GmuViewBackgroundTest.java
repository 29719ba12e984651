package org.apache.weex.ui.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GmuViewBackgroundTest {

    private Bitmap draw(String repeat, float[] radius) {
        Bitmap tile = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        tile.eraseColor(Color.RED);
        Background background = new Background();
        background.setImage(tile);
        background.setRepeatString(repeat);
        background.setBordarRadius(radius);

        GmuView view = new GmuView(RuntimeEnvironment.getApplication());
        view.setDrawable(background);
        view.measure(View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 30, 20);
        Bitmap out = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    @Test
    public void backgroundImageIsTiledAsTheRepeatModeSays() {
        Bitmap repeat = draw(Background.REPEAT, null);
        assertEquals(Color.RED, repeat.getPixel(25, 15));

        Bitmap repeatX = draw(Background.REPEAT_X, null);
        assertEquals(Color.RED, repeatX.getPixel(25, 5));
        assertEquals(Color.TRANSPARENT, repeatX.getPixel(5, 15));

        Bitmap noRepeat = draw(Background.NO_REPEAT, null);
        assertEquals(Color.RED, noRepeat.getPixel(5, 5));
        assertEquals(Color.TRANSPARENT, noRepeat.getPixel(25, 15));
    }

    @Test
    public void borderRadiusClipsTheCorners() {
        float r = 8f;
        Bitmap rounded = draw(Background.REPEAT, new float[]{r, r, r, r, r, r, r, r});
        assertEquals(Color.TRANSPARENT, rounded.getPixel(0, 0));
        assertEquals(Color.RED, rounded.getPixel(15, 10));
    }
}
