/*
 * Drives the feedback screen with a saved user token. Content that is only whitespace is refused
 * on the screen with a toast and never sent. Real text goes to the stub server, whose echoed
 * record shows the content, the feedback type and the user id that belongs to the token.
 */
package com.bellemex.freecar.uniplugin.setting;

import static com.bellemex.freecar.Screens.await;
import static com.bellemex.freecar.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import com.bellemex.freecar.AppTest;
import com.bellemex.freecar.uniplugin.R;
import com.bellemex.freecar.uniplugin.util.MmkvHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

public class FeedbackActivityTest extends AppTest {

    @Test
    public void blankContentIsRefusedHereAndTextIsStoredByTheServer() {
        // The server's stored record carries user id 1001 for this token.
        MmkvHelper.saveUserToken("token-user-1001");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        MineViewModel model = new ViewModelProvider(feedback).get(MineViewModel.class);
        EditText content = feedback.findViewById(R.id.et_feedback_content);

        content.setText("   ");
        feedback.findViewById(R.id.ib_feedback).performClick();
        assertEquals("内容为空！请您检查填写的内容", toast());
        // Idling first gives any posted reply a chance to arrive before the test asserts that the
        // LiveData stayed empty.
        ShadowLooper.idleMainLooper();
        assertNull(model.FeedbackLiveData.getValue());

        content.setText("希望增加夜间上门洗车的时段");
        feedback.findViewById(R.id.ib_feedback).performClick();
        await(() -> model.FeedbackLiveData.getValue() != null);
        Map<?, ?> stored = (Map<?, ?>) model.FeedbackLiveData.getValue().getData();
        assertEquals("希望增加夜间上门洗车的时段", stored.get("content"));
        // Numbers in the untyped map arrive as Double, hence 2.0 and 1001.0.
        assertEquals(2.0, stored.get("type"));
        assertEquals(1001.0, stored.get("user_id"));
        assertEquals("提交成功！我们将会尽快与您联系", toast());
    }
}
