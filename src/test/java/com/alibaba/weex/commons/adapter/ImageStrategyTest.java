package com.alibaba.weex.commons.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.wellebex.glide.hsadapter.GlideRoundTransform;
import com.wellebex.gmubase.bean.imageAdapter.HsImageStrategy;
import com.wellebex.gmubase.bean.imageAdapter.ScaleStrategy;
import com.wellebex.gmubase.manager.ImageAdapterManager;

import org.apache.weex.common.WXImageStrategy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** How an <image>'s URL, placeholder and border radius become Glide request options, through both image layers. */
@RunWith(RobolectricTestRunner.class)
public class ImageStrategyTest {

    private static BaseRequestOptions<?> optionsOf(ImageView view) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        Field f = request.getClass().getDeclaredField("requestOptions");
        f.setAccessible(true);
        return (BaseRequestOptions<?>) f.get(request);
    }

    @Test
    public void strategiesMapToGlideOptions() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        org.apache.weex.WXEnvironment.sApplication = activity.getApplication();
        ImageAdapter weex = new ImageAdapter();
        ImageView view = new ImageView(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(40, 40));
        WXImageStrategy strategy = new WXImageStrategy();

        // http: cached as Glide decides; a local file or inline data: no caches; a border radius: rounded corners
        weex.setImage("http://127.0.0.1:9/a.png", view, null, strategy);
        BaseRequestOptions<?> http = optionsOf(view);
        assertEquals(DiskCacheStrategy.AUTOMATIC, http.getDiskCacheStrategy());
        assertTrue(http.isMemoryCacheable());
        weex.setImage("file:///sdcard/a.png", view, null, strategy);
        BaseRequestOptions<?> file = optionsOf(view);
        assertEquals(DiskCacheStrategy.NONE, file.getDiskCacheStrategy());
        assertFalse(file.isMemoryCacheable());
        String inline = "data:image/png;base64," + Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP);
        weex.setImage(inline, view, null, strategy, new float[]{4, 4, 4, 4});
        BaseRequestOptions<?> round = optionsOf(view);
        assertEquals(DiskCacheStrategy.NONE, round.getDiskCacheStrategy());
        assertTrue(round.getTransformations().values().stream().anyMatch(t -> t instanceof GlideRoundTransform));

        // the Glide layer: scale, disk cache, memory cache and size
        HsImageStrategy hs = new HsImageStrategy();
        hs.setScaleStrategy(ScaleStrategy.CENTER_CROP);
        hs.setDiskCacheStrategy(com.wellebex.gmubase.bean.imageAdapter.DiskCacheStrategy.DATA);
        hs.setSkipMemoryCache(true);
        hs.setOverride(12, 10);
        ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(activity, "http://127.0.0.1:9/b.png", view, hs);
        BaseRequestOptions<?> glide = optionsOf(view);
        assertEquals(DiskCacheStrategy.DATA, glide.getDiskCacheStrategy());
        assertFalse(glide.isMemoryCacheable());
        assertEquals(12, glide.getOverrideWidth());
        assertEquals(10, glide.getOverrideHeight());
        assertTrue(glide.isTransformationSet());

        // no strategy (the three-argument overload): the ImageView target is still loaded
        ImageView plain = new ImageView(activity);
        plain.setLayoutParams(new FrameLayout.LayoutParams(20, 20));
        ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImageIntoTarget(activity, "http://127.0.0.1:9/d.png", plain);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(plain.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) != null);

        // a view with no size is not loaded
        ImageView unsized = new ImageView(activity);
        unsized.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        weex.setImage("http://127.0.0.1:9/c.png", unsized, null, strategy);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, unsized.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }
}
