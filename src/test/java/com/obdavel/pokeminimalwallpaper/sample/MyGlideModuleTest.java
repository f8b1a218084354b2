package com.obdavel.pokeminimalwallpaper.sample;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp.OkHttpStreamFetcher;
import com.bumptech.glide.integration.okhttp.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyGlideModuleTest {

    // Job 15: the manifest registers MyGlideModule, so web images load through its OkHttp loader.
    @Test
    public void webImagesLoadThroughOkHttp() {
        Context ctx = RuntimeEnvironment.getApplication();
        // A GlideUrl model resolves to the OkHttp loader rather than the default HTTP one.
        assertTrue(Glide.buildStreamModelLoader(GlideUrl.class, ctx) instanceof OkHttpUrlLoader);
        // The String an ImageView is given (Glide.with(..).load(url)) reaches the same fetcher.
        assertTrue(Glide.buildStreamModelLoader(String.class, ctx)
                .getResourceFetcher("http://example.com/a.png", 10, 10) instanceof OkHttpStreamFetcher);
    }
}
