/*
 * Maps the IHsImgLoaderAdapter image-loading calls onto Glide. setImage and setImageIntoTarget
 * each turn an HsImageStrategy into Glide RequestOptions (placeholder, error image, scaling,
 * rounded corners, decode format, caching, fixed size), pick a RequestManager from whatever
 * lifecycle owner the caller passes, choose GIF, bitmap or default drawable loading, and
 * optionally add a thumbnail request taken from a String placeholder before starting the load. The
 * shorter overloads only fill in nulls and delegate to the full forms. getImageFile blocks until
 * the source file is downloaded, and the two private helpers translate the module's own enums into
 * Glide's.
 */
package com.wellebex.glide.hsadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.wellebex.gmubase.Interface.IHsImgLoaderAdapter;
import com.wellebex.gmubase.bean.imageAdapter.HsImageQuality;
import com.wellebex.gmubase.bean.imageAdapter.HsImageResourceType;
import com.wellebex.gmubase.bean.imageAdapter.HsImageStrategy;
import com.wellebex.gmubase.bean.imageAdapter.ScaleStrategy;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * Has no fields, so all configuration arrives per call through the strategy and corner arguments.
 */
public class ImageAdapter implements IHsImgLoaderAdapter {
    @Override
    public void setImage(Object o, Object resource, ImageView img) {
        // With a null strategy and null corners, only the context type and the model affect the
        // load: a plain drawable request straight into img.
        setImage(o, resource, img, null, null);
    }

    @Override
    public void setImage(Object o, Object resource, ImageView img, HsImageStrategy imageStrategy) {
        setImage(o, resource, img, imageStrategy, null);
    }

    @Override
    public void setImage(Object o, Object resource, ImageView img, HsImageStrategy imageStrategy, float[] btorders) {
        // A null view ends the call quietly, before any Glide request is built.
        if (img == null) {
            return;
        }
        RequestOptions requestOptions = new RequestOptions();
        // Filled only when the placeholder is a String; a non-empty value later turns into a
        // separate thumbnail request instead of a placeholder image.
        String thumbnailUrl = "";
        if (imageStrategy != null && imageStrategy.placeHolder != null) {
            // An Integer is handed to Glide as a drawable resource id; placeholder types other
            // than Integer, Drawable or String are ignored.
            if (imageStrategy.placeHolder instanceof Integer) {
                requestOptions = requestOptions.placeholder((Integer) imageStrategy.placeHolder);
            } else if (imageStrategy.placeHolder instanceof Drawable) {
                requestOptions = requestOptions.placeholder((Drawable) imageStrategy.placeHolder);
            } else if (imageStrategy.placeHolder instanceof String) {
                thumbnailUrl = (String) imageStrategy.placeHolder;
            }
        }
        // Only Integer or Drawable error values are used; a String error is not loaded as a URL.
        if (imageStrategy != null && imageStrategy.error != null) {
            if (imageStrategy.error instanceof Integer) {
                requestOptions = requestOptions.error((Integer) imageStrategy.error);
            } else if (imageStrategy.error instanceof Drawable) {
                requestOptions = requestOptions.error((Drawable) imageStrategy.error);
            }
        }
        if (imageStrategy != null) {
            // These strategy lines run before the try block below, so an exception here, such as
            // from a null scale strategy, reaches the caller instead of being printed.
            if (imageStrategy.getScaleStrategy().equals(ScaleStrategy.CENTER_CROP)) {
                requestOptions = requestOptions.centerCrop();
            } else if (imageStrategy.getScaleStrategy().equals(ScaleStrategy.FIT_CENTER)) {
                requestOptions = requestOptions.fitCenter();
            }
        }
        // The corner array goes to GlideRoundTransform; if its construction throws, the exception
        // is printed and the image loads without rounding.
        if (btorders != null) {
            try {
                requestOptions = requestOptions.transform(new GlideRoundTransform(btorders));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (imageStrategy != null && imageStrategy.getQuality() != null) {
            // See formatQuality: HIGH and LOW only state a preferred pixel format, and Glide may
            // still decode differently.
            requestOptions = requestOptions.format(formatQuality(imageStrategy.getQuality()));
        }
        if (imageStrategy != null) {
            // Disk caching and the memory-cache skip are applied whenever a strategy exists, so
            // the strategy's own defaults, not Glide's, decide them.
            requestOptions = requestOptions.diskCacheStrategy(formatDiskCacheStrategy(imageStrategy.getDiskCacheStrategy()))
                    .skipMemoryCache(imageStrategy.isSkipMemoryCache());
            // The override size replaces the size Glide would otherwise take from the view's
            // measured dimensions.
            if (imageStrategy.isOverride()) {
                requestOptions = requestOptions.override(imageStrategy.getOverrideWidth(), imageStrategy.getOverrideHeight());
            }
        }
        try {
            RequestManager requestManager;
            // FragmentActivity is tested before Activity, and Activity before Context, because
            // each is a subtype of the next; reversing the order would bind the request to the
            // broader overload and a different lifecycle.
            if (o instanceof FragmentActivity) {
                requestManager = Glide.with((FragmentActivity) o);
            } else if (o instanceof Activity) {
                requestManager = Glide.with((Activity) o);
            } else if (o instanceof Fragment) {
                requestManager = Glide.with((Fragment) o);
            } else if (o instanceof Context) {
                requestManager = Glide.with((Context) o);
            } else if (o instanceof View) {
                requestManager = Glide.with((View) o);
            } else {
                // Thrown inside the try, so an unsupported context type is only printed by the
                // catch below and nothing is loaded.
                throw new IllegalStateException("context type must be one in FragmentActivity,Activity,Fragment,Context,View!");
            }
            RequestBuilder requestBuilder;
            // GIF makes Glide decode a GifDrawable and BITMAP a Bitmap; a null strategy or any
            // other type falls back to the default drawable request.
            if (imageStrategy != null && imageStrategy.getResourceType().equals(HsImageResourceType.GIF)) {
                requestBuilder = requestManager.asGif().load(resource);
            } else if (imageStrategy != null && imageStrategy.getResourceType().equals(HsImageResourceType.BITMAP)) {
                requestBuilder = requestManager.asBitmap().load(resource);
            } else {
                requestBuilder = requestManager.load(resource);
            }
            RequestBuilder requestBuilderThumbnail = null;
            if (imageStrategy != null && !TextUtils.isEmpty(thumbnailUrl)) {
                // The thumbnail is sized from the view's declared layout params, not from its
                // measured size, and is always center-cropped regardless of the main scale
                // strategy.
                RequestOptions t_requestOptions = new RequestOptions().centerCrop().override(img.getLayoutParams().width, img.getLayoutParams().height);
                requestBuilderThumbnail = requestManager.load(thumbnailUrl).apply(t_requestOptions);
            }
            // Glide shows the thumbnail result until the main request finishes.
            requestBuilder = requestBuilderThumbnail != null ? requestBuilder.thumbnail(requestBuilderThumbnail) : requestBuilder;
            // The strategy options go only on the main builder; the thumbnail keeps its own
            // options applied above.
            requestBuilder = requestBuilder.apply(requestOptions);
            // The wrapper passes img instead of the Glide Target, and null for the exception and
            // the last argument, so listeners never see the GlideException.
            requestBuilder = imageStrategy != null && imageStrategy.getImageListener() != null ?
                    requestBuilder.listener(new RequestListener() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                            if (imageStrategy.getImageListener() != null) {
                                imageStrategy.getImageListener().onLoadFailed(null, model, img, null);
                            }
                            // Returning false lets Glide continue its normal handling and show the
                            // error drawable, or the loaded image in onResourceReady below.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            if (imageStrategy.getImageListener() != null) {
                                imageStrategy.getImageListener().onResourceReady(resource, model, img, null);
                            }
                            return false;
                        }
                    })
                    : requestBuilder;
            // into starts the request; Glide clears any earlier request still attached to the same
            // view.
            requestBuilder.into(img);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setImageIntoTarget(Object context, Object resource, Object target) {
        setImageIntoTarget(context, resource, target, null, null);
    }

    @Override
    public void setImageIntoTarget(Object context, Object resource, Object target, HsImageStrategy imageStrategy) {
        setImageIntoTarget(context, resource, target, imageStrategy, null);
    }

    /**
     * Unlike setImage, this has no null check on target and no try block, so an unsupported
     * context, a null strategy field or a target of the wrong type (for example a non-ImageView
     * with type 1 or the default path) throws to the caller. The strategy's target type picks how
     * the result is delivered: 1 shows it in an ImageView with listener callbacks, 2 hands it only
     * to the listener, 3 binds to any View, 4 downloads a File, and anything else loads straight
     * into an ImageView.
     */
    @Override
    public void setImageIntoTarget(Object context, Object model, Object target, HsImageStrategy imageStrategy, float[] btorders) {

        RequestOptions requestOptions = new RequestOptions();
        String thumbnailUrl = "";
        if (imageStrategy != null && imageStrategy.placeHolder != null) {
            if (imageStrategy.placeHolder instanceof Integer) {
                requestOptions = requestOptions.placeholder((Integer) imageStrategy.placeHolder);
            } else if (imageStrategy.placeHolder instanceof Drawable) {
                requestOptions = requestOptions.placeholder((Drawable) imageStrategy.placeHolder);
            } else if (imageStrategy.placeHolder instanceof String) {
                thumbnailUrl = (String) imageStrategy.placeHolder;
            }
        }
        if (imageStrategy != null && imageStrategy.error != null) {
            if (imageStrategy.error instanceof Integer) {
                requestOptions = requestOptions.error((Integer) imageStrategy.error);
            } else if (imageStrategy.error instanceof Drawable) {
                requestOptions = requestOptions.error((Drawable) imageStrategy.error);
            }
        }
        if (imageStrategy != null) {
            if (imageStrategy.getScaleStrategy().equals(ScaleStrategy.CENTER_CROP)) {
                requestOptions = requestOptions.centerCrop();
            } else if (imageStrategy.getScaleStrategy().equals(ScaleStrategy.FIT_CENTER)) {
                requestOptions = requestOptions.fitCenter();
            }
        }
        if (btorders != null) {
            try {
                requestOptions = requestOptions.transform(new GlideRoundTransform(btorders));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (imageStrategy != null && imageStrategy.getQuality() != null) {
            requestOptions = requestOptions.format(formatQuality(imageStrategy.getQuality()));
        }
        if (imageStrategy != null) {
            requestOptions = requestOptions.diskCacheStrategy(formatDiskCacheStrategy(imageStrategy.getDiskCacheStrategy()))
                    .skipMemoryCache(imageStrategy.isSkipMemoryCache());
            if (imageStrategy.isOverride()) {
                requestOptions = requestOptions.override(imageStrategy.getOverrideWidth(), imageStrategy.getOverrideHeight());
            }
        }
        RequestManager requestManager;
        if (context instanceof FragmentActivity) {
            requestManager = Glide.with((FragmentActivity) context);
        } else if (context instanceof Activity) {
            requestManager = Glide.with((Activity) context);
        } else if (context instanceof Fragment) {
            requestManager = Glide.with((Fragment) context);
        } else if (context instanceof Context) {
            requestManager = Glide.with((Context) context);
        } else if (context instanceof View) {
            requestManager = Glide.with((View) context);
        } else {
            throw new IllegalStateException("context type must be one in FragmentActivity,Activity,Fragment,Context,View!");
        }
        RequestBuilder requestBuilder;
        if (imageStrategy != null && imageStrategy.getResourceType().equals(HsImageResourceType.GIF)) {
            requestBuilder = requestManager.asGif().load(model);
        } else if (imageStrategy != null && imageStrategy.getResourceType().equals(HsImageResourceType.BITMAP)) {
            requestBuilder = requestManager.asBitmap().load(model);
        } else {
            requestBuilder = requestManager.load(model);
        }
        RequestBuilder requestBuilderThumbnail = null;
        if (imageStrategy != null && !TextUtils.isEmpty(thumbnailUrl)) {
            // No override here: the target may not be a view, so the thumbnail gets only a center
            // crop.
            RequestOptions t_requestOptions = new RequestOptions().centerCrop();
            requestBuilderThumbnail = requestManager.load(thumbnailUrl).apply(t_requestOptions);
        }
        requestBuilder = requestBuilderThumbnail != null ? requestBuilder.thumbnail(requestBuilderThumbnail) : requestBuilder;
        requestBuilder = requestBuilder.apply(requestOptions);
        if (imageStrategy != null && imageStrategy.getTargetType()==1) {
            requestBuilder.into(new DrawableImageViewTarget((ImageView) target) {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    // The super call puts the placeholder on the view before the listener hears
                    // that loading began; the listener gets the model and nulls.
                    super.onLoadStarted(placeholder);
                    if (imageStrategy != null && imageStrategy.getImageListener() != null) {
                        imageStrategy.getImageListener().onLoadStarted(model, null, null);
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // super shows the error drawable on the view; the same drawable is then passed
                    // to the listener.
                    super.onLoadFailed(errorDrawable);
                    if (imageStrategy != null && imageStrategy.getImageListener() != null) {
                        imageStrategy.getImageListener().onLoadFailed(errorDrawable, model, null, null);
                    }
                }

                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    // super sets the drawable on the ImageView, so the listener is notified after
                    // it is already displayed.
                    super.onResourceReady(resource, transition);
                    if (imageStrategy != null && imageStrategy.getImageListener() != null) {
                        imageStrategy.getImageListener().onResourceReady(resource, model, null, null);
                    }
                }
            });
        } else if (imageStrategy != null && imageStrategy.getTargetType()==2) {
            // A SimpleTarget built without sizes asks Glide for the original size, and nothing is
            // displayed; the listener alone receives the result.
            requestBuilder.into(new SimpleTarget() {

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    if (imageStrategy != null && imageStrategy.getImageListener() != null) {
                        imageStrategy.getImageListener().onLoadFailed(errorDrawable, model, null, null);
                    }
                }

                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    if (imageStrategy != null && imageStrategy.getImageListener() != null) {
                        imageStrategy.getImageListener().onResourceReady(resource, model, null, null);
                    }
                }
            });
        } else if (imageStrategy != null && imageStrategy.getTargetType()==3) {
            // The target view's measured size drives the load size, but this target does not draw
            // the drawable; a listener must apply it to the view.
            requestBuilder.into(new ViewTarget<View, Drawable>((View) target) {
                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    if (imageStrategy != null && imageStrategy.getImageListener() != null) {
                        imageStrategy.getImageListener().onLoadFailed(errorDrawable, model, null, null);
                    }
                }

                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    if (imageStrategy != null && imageStrategy.getImageListener() != null) {
                        imageStrategy.getImageListener().onResourceReady(resource, model, null, null);
                    }
                }
            });
        } else if (imageStrategy != null && imageStrategy.getTargetType()==4) {
            // downloadOnly fetches the source data into Glide's disk cache and reports the cached
            // File rather than a decoded image.
            requestBuilder.downloadOnly(new SimpleTarget<File>() {

                @Override
                public void onResourceReady(File resource, Transition<? super File> transition) {
                    if (imageStrategy != null && imageStrategy.getImageListener() != null) {
                        imageStrategy.getImageListener().onResourceReady(resource, model, null, null);
                    }
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    if (imageStrategy != null && imageStrategy.getImageListener() != null) {
                        imageStrategy.getImageListener().onLoadStarted(model, null, null);
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    if (imageStrategy != null && imageStrategy.getImageListener() != null) {
                        imageStrategy.getImageListener().onLoadFailed(errorDrawable, model, null, null);
                    }
                }
            });
        } else {
            requestBuilder.into((ImageView) target);
        }
    }

    @Override
    public boolean isGifDrawable(Object resource) {
        // True only for Glide's animated GIF drawable; a Bitmap from a BITMAP request, or a GIF
        // loaded that way, returns false.
        return resource instanceof GifDrawable;
    }

    @Override
    public Bitmap getFirstFrame(Object resource) {
        // The instanceof test already rejects null; any non-GIF resource yields null rather than
        // an exception.
        if (resource != null && resource instanceof GifDrawable) {
            return ((GifDrawable) resource).getFirstFrame();
        }
        return null;
    }

    /**
     * Blocks the calling thread in get() until the download ends, and Glide rejects this call on
     * the main thread. Download failures surface as ExecutionException, and an unsupported context
     * throws IllegalStateException.
     */
    @Override
    public File getImageFile(Object context, Object resource, Object target, HsImageStrategy imageStrategy) throws ExecutionException, InterruptedException {
        RequestManager requestManager;
        if (context instanceof FragmentActivity) {
            requestManager = Glide.with((FragmentActivity) context);
        } else if (context instanceof Activity) {
            requestManager = Glide.with((Activity) context);
        } else if (context instanceof Fragment) {
            requestManager = Glide.with((Fragment) context);
        } else if (context instanceof Context) {
            requestManager = Glide.with((Context) context);
        } else if (context instanceof View) {
            requestManager = Glide.with((View) context);
        } else {
            throw new IllegalStateException("context type must be one in FragmentActivity,Activity,Fragment,Context,View!");
        }
        // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so the file is requested without any resize.
        File file = requestManager.load(resource).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
        return file;
    }

    /**
     * Each module value maps to the Glide constant of the same name; AUTOMATIC is also the value
     * kept if the switch matches nothing. A null argument throws NullPointerException at the
     * switch.
     */
    private DiskCacheStrategy formatDiskCacheStrategy(com.wellebex.gmubase.bean.imageAdapter.DiskCacheStrategy hsStrategy) {
        DiskCacheStrategy strategy = DiskCacheStrategy.AUTOMATIC;
        switch (hsStrategy) {
            case ALL:
                strategy = DiskCacheStrategy.ALL;
                break;
            case DATA:
                strategy = DiskCacheStrategy.DATA;
                break;
            case NONE:
                strategy = DiskCacheStrategy.NONE;
                break;
            case RESOURCE:
                strategy = DiskCacheStrategy.RESOURCE;
                break;
            case AUTOMATIC:
                strategy = DiskCacheStrategy.AUTOMATIC;
                break;
        }
        return strategy;
    }

    /**
     * HIGH prefers ARGB_8888 at 4 bytes per pixel and LOW prefers RGB_565 at 2 bytes with no
     * alpha; for a 1000×1000 image that is about 4 MB versus 2 MB of bitmap memory. DEFAULT leaves
     * the choice to Glide.
     */
    private DecodeFormat formatQuality(HsImageQuality hsQuality) {
        DecodeFormat format = DecodeFormat.DEFAULT;
        switch (hsQuality) {
            case DEFAULT:
                format = DecodeFormat.DEFAULT;
                break;
            case HIGH:
                format = DecodeFormat.PREFER_ARGB_8888;
                break;
            case LOW:
                format = DecodeFormat.PREFER_RGB_565;
                break;
        }
        return format;
    }
}
