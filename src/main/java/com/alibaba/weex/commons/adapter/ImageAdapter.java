/*
 * Implements the Weex image-loader adapter by handing each image request to the loader held by
 * ImageAdapterManager. The short setImage overload forwards with a null border radius. The full
 * overload posts its work to the UI thread and then picks a source and a caching policy: bytes
 * found for the URL win, otherwise the prefix-handled URL string is used, and caching stays on
 * only when that string starts with "http". Each request builds a fresh HsImageStrategy that
 * carries the placeholder and a listener reporting the outcome back through the caller's
 * WXImageStrategy listener. zoomImg is a standalone helper that rescales a bitmap to a requested
 * size.
 */
package com.alibaba.weex.commons.adapter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.widget.ImageView;

import com.wellebex.gmubase.bean.imageAdapter.DiskCacheStrategy;
import com.wellebex.gmubase.bean.imageAdapter.HsImageListener;
import com.wellebex.gmubase.bean.imageAdapter.HsImageStrategy;
import com.wellebex.gmubase.manager.ImageAdapterManager;

import java.util.Map;

import org.apache.weex.WXEnvironment;
import org.apache.weex.WXSDKManager;
import org.apache.weex.adapter.IWXImgLoaderAdapter;
import org.apache.weex.common.WXImageStrategy;
import org.apache.weex.dom.WXImageQuality;
import org.apache.weex.ui.component.helper.ImageUrlHandleHelper;
import org.apache.weex.utils.WXLogUtils;

/**
 * <p>
 * Loads images through the image loader registered in {@link ImageAdapterManager}
 * </p>
 */
public class ImageAdapter implements IWXImgLoaderAdapter {

    /**
     * Delegates with a null borderRadius, so requests made through this overload always take the
     * no-radius branches below and reach the loader's four-argument setImage.
     */
    @Override
    public void setImage(final String url, final ImageView view,
                         WXImageQuality quality, WXImageStrategy strategy) {
        setImage(url, view, quality, strategy, null);
    }

    /**
     * Every outcome is reported asynchronously: the method returns at once, and the caller's
     * listener (if any) is told later through onImageFinish with the view, a success flag and the
     * loader's model object.
     */
    @Override
    public void setImage(final String url, final ImageView view,
                         WXImageQuality quality, final WXImageStrategy strategy, float[] borderRadius) {

        // Runs the body on the UI thread with zero delay, because it reads layout params and may
        // set the view's bitmap, which Android only allows on the main thread.
        WXSDKManager.getInstance().postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null view or a view not yet given layout params is dropped without calling the
                // caller's listener, so callers waiting on onImageFinish get no callback in this
                // case.
                if (view == null || view.getLayoutParams() == null) {
                    return;
                }
                // An empty or null URL clears the current image instead of leaving a stale one,
                // and again no listener is called.
                if (TextUtils.isEmpty(url)) {
                    view.setImageBitmap(null);
                    return;
                }
                // temp is used for URL loads and for the "http" test, while the byte lookup on the
                // next line uses the raw url, so the two may see different strings.
                String temp = ImageUrlHandleHelper.getInstance().handlePrefix(url);
                // When this returns non-null, the bytes take priority over the URL in every branch
                // below, whatever temp contains.
                byte[] imageBytes = ImageUrlHandleHelper.getInstance().getImageBytes(url);

                // Built fresh on each call, so caching flags and placeholders never leak from one
                // request to another.
                HsImageStrategy strategy1;
                // Only views with a positive layout size are loaded
                if (view.getLayoutParams().width > 0 && view.getLayoutParams().height > 0) {
                    // Reached only when both layout dimensions are positive, so a view sized
                    // MATCH_PARENT (-1) or WRAP_CONTENT (-2) loads nothing and gets no callback.
                    // This null-radius half mirrors the else half case for case; the else half
                    // only adds borderRadius as the loader's last argument.
                    if (borderRadius == null) {
                        // Byte source: memory and disk caching are both switched off, so each call
                        // decodes from the supplied bytes rather than from a cached result.
                        if (null != imageBytes) {
                            strategy1 = new HsImageStrategy();
                            strategy1.setSkipMemoryCache(true);
                            strategy1.setDiskCacheStrategy(DiskCacheStrategy.NONE);
                            // The placeholder is set only when the caller supplied a non-empty
                            // one; otherwise the loader keeps its own default.
                            if (!TextUtils.isEmpty(strategy.placeHolder)) {

                                strategy1.setPlaceHolder(strategy.placeHolder);
                                // Forwards the loader's callback to the caller's listener, mapping
                                // onLoadFailed to success=false and onResourceReady to
                                // success=true.
                                strategy1.setImageListener(new HsImageListener() {
                                    @Override
                                    public void onLoadFailed(Object model, Object target, ImageView imageView, Map extras) {
                                        // The listener is read from strategy when the callback
                                        // fires, not when the request is made, so a listener
                                        // attached to strategy after this call is still notified;
                                        // a null listener just means nothing is told.
                                        if (strategy.getImageListener() != null) {
                                            strategy.getImageListener().onImageFinish(view, false, model);
                                        }
                                    }

                                    @Override
                                    public void onResourceReady(Object model, Object target, ImageView imageView, Map extras) {
                                        if (strategy.getImageListener() != null) {
                                            strategy.getImageListener().onImageFinish(view, true, model);
                                        }
                                    }
                                });
                                // Loads from the byte array rather than the URL string.
                                ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(WXEnvironment.getApplication(), imageBytes, view, strategy1);
                            } else {
                                // Same byte path without a placeholder; unlike the URL paths,
                                // failures here are not logged, only forwarded.
                                strategy1.setImageListener(new HsImageListener() {
                                    @Override
                                    public void onLoadFailed(Object model, Object target, ImageView imageView, Map extras) {
                                        if (strategy.getImageListener() != null) {
                                            strategy.getImageListener().onImageFinish(view, false, model);
                                        }
                                    }

                                    @Override
                                    public void onResourceReady(Object model, Object target, ImageView imageView, Map extras) {
                                        if (strategy.getImageListener() != null) {
                                            strategy.getImageListener().onImageFinish(view, true, model);
                                        }
                                    }
                                });
                                ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(WXEnvironment.getApplication(), imageBytes, view, strategy1);
                            }
                        } else if (!TextUtils.isEmpty(strategy.placeHolder)) {

                            if (temp.startsWith("http")) {
                                // Remote URLs keep the loader's default caching; only the
                                // placeholder and listener are set.
                                strategy1 = new HsImageStrategy();
                                strategy1.setPlaceHolder(strategy.placeHolder);
                                strategy1.setImageListener(new HsImageListener() {
                                    @Override
                                    public void onLoadFailed(Object model, Object target, ImageView imageView, Map extras) {
                                        // URL loads log the failing target through WXLogUtils
                                        // before notifying the caller, which the byte paths do
                                        // not.
                                        WXLogUtils.e("ImageAdapter", "Error downloading image:  " + target + "\n detail:" + "在此服务器上找不到所请求的 URL。");

                                        if (strategy.getImageListener() != null) {
                                            strategy.getImageListener().onImageFinish(view, false, model);
                                        }
                                    }

                                    @Override
                                    public void onResourceReady(Object model, Object target, ImageView imageView, Map extras) {
                                        if (strategy.getImageListener() != null) {
                                            strategy.getImageListener().onImageFinish(view, true, model);
                                        }
                                    }
                                });
                                // Passes temp, not the raw url, to the loader.
                                ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(WXEnvironment.getApplication(), temp, view, strategy1);
                            } else {
                                // Non-http URLs skip both memory and disk caches, so each load
                                // reads the source again instead of reusing a cached result.
                                strategy1 = new HsImageStrategy();
                                strategy1.setSkipMemoryCache(true);
                                strategy1.setDiskCacheStrategy(DiskCacheStrategy.NONE);
                                strategy1.setPlaceHolder(strategy.placeHolder);
                                strategy1.setImageListener(new HsImageListener() {
                                    @Override
                                    public void onLoadFailed(Object model, Object target, ImageView imageView, Map extras) {
                                        WXLogUtils.e("ImageAdapter", "Error downloading image:  " + target + "\n detail:" + "在此服务器上找不到所请求的 URL。");

                                        if (strategy.getImageListener() != null) {
                                            strategy.getImageListener().onImageFinish(view, false, model);
                                        }
                                    }

                                    @Override
                                    public void onResourceReady(Object model, Object target, ImageView imageView, Map extras) {
                                        if (strategy.getImageListener() != null) {
                                            strategy.getImageListener().onImageFinish(view, true, model);
                                        }
                                    }
                                });
                                // Same call as the remote case; only the caching flags on
                                // strategy1 differ.
                                ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(WXEnvironment.getApplication(), temp, view, strategy1);
                            }
                        } else {
                            // Remote URL without placeholder: a bare strategy holding only the
                            // listener, so the loader's defaults apply to everything else.
                            if (temp.startsWith("http")) {
                                strategy1 = new HsImageStrategy();
                                strategy1.setImageListener(new HsImageListener() {
                                    @Override
                                    public void onLoadFailed(Object model, Object target, ImageView imageView, Map extras) {
                                        WXLogUtils.e("ImageAdapter", "Error downloading image:  " + target + "\n detail:" + "在此服务器上找不到所请求的 URL。");

                                        if (strategy.getImageListener() != null) {
                                            strategy.getImageListener().onImageFinish(view, false, model);
                                        }
                                    }

                                    @Override
                                    public void onResourceReady(Object model, Object target, ImageView imageView, Map extras) {
                                        if (strategy.getImageListener() != null) {
                                            strategy.getImageListener().onImageFinish(view, true, model);
                                        }
                                    }
                                });
                                // Loads temp with default caching and no placeholder.
                                ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(WXEnvironment.getApplication(), temp, view, strategy1);
                            } else {
                                // Non-http URL without placeholder: caches off, listener only.
                                strategy1 = new HsImageStrategy();
                                strategy1.setSkipMemoryCache(true);
                                strategy1.setDiskCacheStrategy(DiskCacheStrategy.NONE);
                                strategy1.setImageListener(new HsImageListener() {
                                    @Override
                                    public void onLoadFailed(Object model, Object target, ImageView imageView, Map extras) {
                                        WXLogUtils.e("ImageAdapter", "Error downloading image:  " + target + "\n detail:" + "在此服务器上找不到所请求的 URL。");

                                        if (strategy.getImageListener() != null) {
                                            strategy.getImageListener().onImageFinish(view, false, model);
                                        }
                                    }

                                    @Override
                                    public void onResourceReady(Object model, Object target, ImageView imageView, Map extras) {
                                        if (strategy.getImageListener() != null) {
                                            strategy.getImageListener().onImageFinish(view, true, model);
                                        }
                                    }
                                });
                                // Last no-radius case; after this call the runnable ends and the
                                // result arrives only through the listener.
                                ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(WXEnvironment.getApplication(), temp, view, strategy1);
                            }
                        }
                    } else {
                        // Byte source with corner radii: caching is disabled exactly as in the
                        // no-radius byte path.
                        if (null != imageBytes) {

                            strategy1 = new HsImageStrategy();
                            strategy1.setSkipMemoryCache(true);
                            strategy1.setDiskCacheStrategy(DiskCacheStrategy.NONE);
                            if (!TextUtils.isEmpty(strategy.placeHolder)) {

                                strategy1.setPlaceHolder(strategy.placeHolder);
                                strategy1.setImageListener(new HsImageListener() {
                                    @Override
                                    public void onLoadFailed(Object model, Object target, ImageView imageView, Map extras) {
                                        if (strategy.getImageListener() != null) {
                                            strategy.getImageListener().onImageFinish(view, false, model);
                                        }
                                    }

                                    @Override
                                    public void onResourceReady(Object model, Object target, ImageView imageView, Map extras) {
                                        if (strategy.getImageListener() != null) {
                                            strategy.getImageListener().onImageFinish(view, true, model);
                                        }
                                    }
                                });
                                // Five-argument overload; borderRadius goes to the loader as
                                // given, without being checked or copied here.
                                ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(WXEnvironment.getApplication(), imageBytes, view, strategy1, borderRadius);
                            } else {
                                // Byte source with radii and no placeholder; failures are
                                // forwarded without logging.
                                strategy1.setImageListener(new HsImageListener() {
                                    @Override
                                    public void onLoadFailed(Object model, Object target, ImageView imageView, Map extras) {
                                        if (strategy.getImageListener() != null) {
                                            strategy.getImageListener().onImageFinish(view, false, model);
                                        }
                                    }

                                    @Override
                                    public void onResourceReady(Object model, Object target, ImageView imageView, Map extras) {
                                        if (strategy.getImageListener() != null) {
                                            strategy.getImageListener().onImageFinish(view, true, model);
                                        }
                                    }
                                });
                                // Same call as with a placeholder; only the missing placeholder
                                // differs.
                                ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(WXEnvironment.getApplication(), imageBytes, view, strategy1, borderRadius);
                            }
                        } else if (!TextUtils.isEmpty(strategy.placeHolder)) {
                            // Remote URL with radii: default caching, placeholder set.
                            if (temp.startsWith("http")) {
                                strategy1 = new HsImageStrategy();
                                strategy1.setPlaceHolder(strategy.placeHolder);
                                strategy1.setImageListener(new HsImageListener() {
                                    @Override
                                    public void onLoadFailed(Object model, Object target, ImageView imageView, Map extras) {
                                        // Logs the failing target before reporting success=false.
                                        WXLogUtils.e("ImageAdapter", "Error downloading image:  " + target + "\n detail:" + "在此服务器上找不到所请求的 URL。");

                                        if (strategy.getImageListener() != null) {
                                            strategy.getImageListener().onImageFinish(view, false, model);
                                        }
                                    }

                                    @Override
                                    public void onResourceReady(Object model, Object target, ImageView imageView, Map extras) {
                                        if (strategy.getImageListener() != null) {
                                            strategy.getImageListener().onImageFinish(view, true, model);
                                        }
                                    }
                                });
                                // Loads the handled URL with both the placeholder and the corner
                                // radii.
                                ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(WXEnvironment.getApplication(), temp, view, strategy1, borderRadius);
                            } else {
                                // Non-http URL with radii: caches off, placeholder set.
                                strategy1 = new HsImageStrategy();
                                strategy1.setSkipMemoryCache(true);
                                strategy1.setDiskCacheStrategy(DiskCacheStrategy.NONE);
                                strategy1.setPlaceHolder(strategy.placeHolder);
                                strategy1.setImageListener(new HsImageListener() {
                                    @Override
                                    public void onLoadFailed(Object model, Object target, ImageView imageView, Map extras) {
                                        WXLogUtils.e("ImageAdapter", "Error downloading image:  " + target + "\n detail:" + "在此服务器上找不到所请求的 URL。");

                                        if (strategy.getImageListener() != null) {
                                            strategy.getImageListener().onImageFinish(view, false, model);
                                        }
                                    }

                                    @Override
                                    public void onResourceReady(Object model, Object target, ImageView imageView, Map extras) {
                                        if (strategy.getImageListener() != null) {
                                            strategy.getImageListener().onImageFinish(view, true, model);
                                        }
                                    }
                                });
                                // Same loader call as the remote case; only the caching flags
                                // differ.
                                ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(WXEnvironment.getApplication(), temp, view, strategy1, borderRadius);
                            }
                        } else {
                            // Final case, no bytes and no placeholder, with radii: split on "http"
                            // as before.
                            if (temp.startsWith("http")) {
                                strategy1 = new HsImageStrategy();
                                // Remote URL: listener only, default caching.
                                strategy1.setImageListener(new HsImageListener() {
                                    @Override
                                    public void onLoadFailed(Object model, Object target, ImageView imageView, Map extras) {
                                        WXLogUtils.e("ImageAdapter", "Error downloading image:  " + target + "\n detail:" + "在此服务器上找不到所请求的 URL。");

                                        if (strategy.getImageListener() != null) {
                                            strategy.getImageListener().onImageFinish(view, false, model);
                                        }
                                    }

                                    @Override
                                    public void onResourceReady(Object model, Object target, ImageView imageView, Map extras) {
                                        if (strategy.getImageListener() != null) {
                                            strategy.getImageListener().onImageFinish(view, true, model);
                                        }
                                    }
                                });
                                // Loads temp with radii and default caching.
                                ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(WXEnvironment.getApplication(), temp, view, strategy1, borderRadius);
                            } else {
                                // Non-http URL with radii and no placeholder: caches off, listener
                                // only.
                                strategy1 = new HsImageStrategy();
                                strategy1.setSkipMemoryCache(true);
                                strategy1.setDiskCacheStrategy(DiskCacheStrategy.NONE);
                                strategy1.setImageListener(new HsImageListener() {
                                    @Override
                                    public void onLoadFailed(Object model, Object target, ImageView imageView, Map extras) {
                                        WXLogUtils.e("ImageAdapter", "Error downloading image:  " + target + "\n detail:" + "在此服务器上找不到所请求的 URL。");

                                        if (strategy.getImageListener() != null) {
                                            strategy.getImageListener().onImageFinish(view, false, model);
                                        }
                                    }

                                    @Override
                                    public void onResourceReady(Object model, Object target, ImageView imageView, Map extras) {
                                        if (strategy.getImageListener() != null) {
                                            strategy.getImageListener().onImageFinish(view, true, model);
                                        }
                                    }
                                });
                                // Last branch; every path that gets past the size check makes
                                // exactly one loader call.
                                ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(WXEnvironment.getApplication(), temp, view, strategy1, borderRadius);
                            }
                        }
                    }
                }
            }
        }, 0);
    }

    /**
     * Returns a new bitmap scaled to exactly newWidth by newHeight, with each axis scaled on its
     * own so the aspect ratio is not kept. For example a 200x100 source resized to 100x100 gives
     * scaleWidth 0.5 and scaleHeight 1.0, squeezing the width only.
     */
    public Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        // Float division is needed: with int division, 100/200 would give a scale of 0.
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return newbm;
    }

}
