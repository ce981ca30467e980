/*
 * Loads an image URL the stub server does not serve into an ImageView. It checks that the
 * placeholder resource shows at once and is still shown after the request stops without
 * completing.
 */
package com.bellemex.freecar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.bellemex.freecar.AppTest;
import com.bellemex.freecar.R;
import com.bellemex.freecar.StubServer;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import org.junit.Test;

public class GlideUtilTest extends AppTest {

    @Test
    public void aFailingUrlShowsThePlaceholderThenTheErrorImage() {
        ImageView view = new ImageView(app());
        // Glide waits for a target size before it starts a load, and fixed layout params give it
        // one without a layout pass.
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        GlideUtil.getInstance().loadImage(view, StubServer.baseUrl() + "files/none.jpg", R.mipmap.pic_default_doc);
        assertEquals(R.mipmap.pic_default_doc, shadowOf(view.getDrawable()).getCreatedFromResId());
        Request request = new DrawableImageViewTarget(view).getRequest();
        waitFor(() -> !request.isRunning());
        assertFalse(request.isComplete());
        assertEquals(R.mipmap.pic_default_doc, shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
