package com.mivorio.dev22397.app142264;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    @Override
    public final void a(f_2 builder) {
        // Images decode as 32-bit ARGB, full colour and alpha at twice RGB_565's memory.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
