/*
 * Stand-in for com.felipecsl.gifimageview.library.GifImageView (felipecsl android-gif-imageview;
 * not served here). A plain ImageView that accepts the calls DocumentPage makes with the
 * library's names: setBytes shows the GIF's first frame, startAnimation does not animate it.
 */
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView
{
    public GifImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setBytes(byte[] bytes)
    {
        setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    public void startAnimation()
    {
    }
}
