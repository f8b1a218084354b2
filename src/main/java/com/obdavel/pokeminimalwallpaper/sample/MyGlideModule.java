/*
 * Makes Glide fetch images through an OkHttp client with 15-second connect and read timeouts,
 * while applyOptions leaves the builder defaults as they are.
 */
package com.obdavel.pokeminimalwallpaper.sample;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.Glide;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp.OkHttpUrlLoader;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class MyGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(15, TimeUnit.SECONDS);
        // Registering this factory for GlideUrl-to-InputStream loads routes Glide's URL-based
        // fetches through the client built above.
        glide.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }
}
