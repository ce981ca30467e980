/*
 * Covers two UniDialogUtils helpers: copying a wgt from the apk folder of the assets into a given
 * folder, and the init-error dialog. The copy must match the asset byte for byte. A missing asset
 * must answer false and leave no file, and so must a target path that runs under a regular file.
 * The private click helper walks the view tree depth first and clicks the first TextView whose
 * text matches.
 */
package com.bellemex.freecar.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellemex.freecar.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

public class UniDialogUtilsTest extends AppTest {

    @Test
    public void copyTakesTheBuiltInWgtAndAnswersFalseForAMissingAssetOrFolder() throws Exception {
        File dir = new File(app().getFilesDir(), "apps");
        File copy = new File(dir, "__UNI__AF84BE1.wgt");
        assertTrue(UniDialogUtils.copyAssetsSingleFile(app(), dir.getPath(), "__UNI__AF84BE1.wgt"));
        try (InputStream asset = app().getAssets().open("apk/__UNI__AF84BE1.wgt")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        assertFalse(UniDialogUtils.copyAssetsSingleFile(app(), dir.getPath(), "__UNI__NONE.wgt"));
        assertFalse(new File(dir, "__UNI__NONE.wgt").exists());
        // copy is a regular file, so copy/sub cannot be made as a folder and the copy must report
        // false.
        assertFalse(UniDialogUtils.copyAssetsSingleFile(app(), new File(copy, "sub").getPath(), "__UNI__AF84BE1.wgt"));
    }

    @Test
    public void initDialogButtonFinishesTheActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UniDialogUtils.showInitDialog("数据异常！wash/wget/applist", activity);
        // Runs the work queued on the main looper so the dialog is showing before its views are
        // searched.
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        assertTrue(texts(decor).containsAll(Arrays.asList("异常提示", "数据异常！wash/wget/applist")));
        assertTrue(click(decor, "退出重新进入"));
        assertTrue(activity.isFinishing());
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
