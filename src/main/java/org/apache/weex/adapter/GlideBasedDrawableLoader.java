/*
 * Loads an image for a drawable target by passing it to a shared image-loader adapter on the UI
 * thread, then hands the decoded Drawable back through a listener. The URL's prefix is handled
 * first. If the helper returns raw image bytes for the URL, those bytes are loaded; otherwise the
 * processed URL string is. Both paths build the same strategy, sized to the requested width and
 * height, so the only difference is the source given to the adapter.
 */
package org.apache.weex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.wellebex.gmubase.bean.imageAdapter.HsImageListener;
import com.wellebex.gmubase.bean.imageAdapter.HsImageStrategy;
import com.wellebex.gmubase.manager.ImageAdapterManager;

import java.util.Map;

import org.apache.weex.WXEnvironment;
import org.apache.weex.WXSDKManager;
import org.apache.weex.ui.component.helper.ImageUrlHandleHelper;

public class GlideBasedDrawableLoader implements IDrawableLoader {
  private Context mContext;

  public GlideBasedDrawableLoader(Context context) {
    mContext = context;
  }

  @Override
  public void setDrawable(final String url, final DrawableTarget drawableTarget,
                          final DrawableStrategy drawableStrategy) {

    // Posted with no delay, so the lookup and the loader call run on the UI thread even when
    // setDrawable is called from another thread; setDrawable itself returns at once.
    WXSDKManager.getInstance().postOnUiThread(new Runnable() {
      @Override
      public void run() {

        // After trim prefix.
        String imageUrl = ImageUrlHandleHelper.getInstance().handlePrefix(url);
        // Bytes are looked up from the original url, not the trimmed one; a non-null result
        // switches the load to the in-memory source.
        byte[] imageBytes = ImageUrlHandleHelper.getInstance().getImageBytes(url);
        if(imageBytes != null) {
          HsImageStrategy strategy = new HsImageStrategy();
          strategy.setTargetType(2);
          strategy.setOverride(drawableStrategy.width, drawableStrategy.height);
          strategy.setImageListener(new HsImageListener() {
            @Override
            public void onResourceReady(Object resource, Object model, ImageView target, Map extra) {
              // Any other resource type is ignored, and the target is left unchanged.
              if (resource instanceof Drawable) {
                drawableTarget.setDrawable((Drawable) resource, true);
              }
            }
          });
          ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImageIntoTarget(WXEnvironment.getApplication(), imageBytes, null, strategy);
        }else {
          HsImageStrategy strategy = new HsImageStrategy();
          strategy.setTargetType(2);
          strategy.setOverride(drawableStrategy.width, drawableStrategy.height);
          strategy.setImageListener(new HsImageListener() {
            @Override
            public void onResourceReady(Object resource, Object model, ImageView target, Map extra) {
              if (resource instanceof Drawable) {
                drawableTarget.setDrawable((Drawable) resource, true);
              }
            }
          });
          ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImageIntoTarget(WXEnvironment.getApplication(), imageUrl, null, strategy);
        }
      }
    }, 0);
  }
}
