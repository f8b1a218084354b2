package com.obdavel.pokeminimalwallpaper.sample;

import android.content.Context;

import com.b.a.r;
import com.bumptech.glide.d.c.d;
import com.bumptech.glide.e_2;
import com.bumptech.glide.f.a_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.integration.okhttp.b_2;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Glide setup that fetches images over an OkHttp client.
 */
public class MyGlideModule implements a_2 {
    @Override
    public void a(Context context, f_2 builder) {

    }

    @Override
    public void a(Context context, e_2 glide) {
        r client = new r();
        // Connect and read timeouts are set to 15 seconds each for image downloads.
        client.a(15, TimeUnit.SECONDS);
        client.b(15, TimeUnit.SECONDS);
        // Sends all of Glide's URL-based stream loading through this client.
        glide.a(d.class, InputStream.class, new b_2.a_2(client));
    }
}
