package com.mivorio.dev260217.app397357;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements a
{
    /**
     * ARGB_8888 uses 4 bytes per pixel, twice RGB_565, for full colour.
     */
    @Override
    public final void a(final f_2 builder)
    {
        // Use 32-bit ARGB_8888 decoding
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
