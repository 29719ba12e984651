/*
 * Glide module that sets up network loading only when a particular image-choosing class is present
 * on the classpath. In that case it replaces Glide's GlideUrl-to-InputStream loader with one
 * backed by an OkHttp client carrying a ProgressInterceptor. It then uses reflection to pass the
 * same context, Glide and registry to an optional animation module. If the first class is missing
 * it returns early, so the animation module is not tried either. Every reflective failure in the
 * second step is only logged, so Glide startup carries on.
 */
package com.wellebex.glide.hsadapter;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.wellebex.gmubase.utils.LogUtils;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import okhttp3.OkHttpClient;

/**
 * @类作用 使用OkHttpClient加载进度控制
 */

public class HsGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    public void registerComponents(Context context, Glide glide, Registry registry) {
        // The class lookup works only as a presence check; a ClassNotFoundException skips all
        // registration below.
        try {
            Class.forName("com.wellebex.imageacquisition.mutilimagechoose.adapter.MyPriviewPageAdapter");
        } catch (ClassNotFoundException e) {
            LogUtils.i("MyGlideModule", "imagegmu not found, do not register okhttp client!");
            return;
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 将OKHttpClient设置到Glide中
        builder.addInterceptor(new ProgressInterceptor());
        // replace rather than append makes every GlideUrl load go through this OkHttp client, so
        // the progress interceptor sees all network image traffic.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpGlideUrlLoader.Factory(builder.build()));
        try {
            Class<?> animationModuleClass = Class.forName("com.wellebex.animationimage.GlideAnimationModule");
            Method registerMethod = animationModuleClass.getDeclaredMethod("registerComponents", Context.class, Glide.class, Registry.class);
            // newInstance needs an accessible no-argument constructor; an exception thrown inside
            // the target method arrives wrapped in InvocationTargetException and is only logged.
            registerMethod.invoke(animationModuleClass.newInstance(), context, glide, registry);
        } catch (ClassNotFoundException e) {
            LogUtils.i("MyGlideModule", "GlideAnimationModule not found, do not register animation image!");
        } catch (NoSuchMethodException e) {
            LogUtils.i("MyGlideModule", "GlideAnimationModule registerComponents method not found!");
        } catch (IllegalAccessException e) {
            LogUtils.i("MyGlideModule", "IllegalAccessException:" + e.getMessage());
        } catch (InvocationTargetException e) {
            LogUtils.i("MyGlideModule", "InvocationTargetException:" + e.getMessage());
        } catch (InstantiationException e) {
            LogUtils.i("MyGlideModule", "InstantiationException:" + e.getMessage());
        }
    }
}
