/*
 * Checks the SDK's dialogs under Robolectric: the tips dialog's text and its two buttons, the
 * progress dialog kept in JSDKDialogUtil's static field across show and hide, and resource lookup
 * by type and name. Each test builds a running activity, finds views by resource name through the
 * helper, clicks them, then checks dialog state, the callback record and whether the activity is
 * finishing.
 */
package com.zalsaro.jgamesdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsaro.commonsdk.utils.JSDKResourceReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSDKDialogTest {
    private Activity activity;
    /**
     * JUnit makes a new instance for each test, so this starts empty; each callback appends one
     * word, so cancel then confirm gives "no yes ".
     */
    private final StringBuilder clicks = new StringBuilder();
    private final JSDKDialogCallBack callBack = new JSDKDialogCallBack() {
        @Override
        public void onNoClick() {
            clicks.append("no ");
        }

        @Override
        public void onYesClick() {
            clicks.append("yes ");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The progress dialog lives in a static field, so a dialog left by an earlier test would
        // otherwise carry into this one.
        JSDKDialogUtil.mProgressDialog = null;
    }

    /**
     * The return type follows from the assignment, or from a type witness such as this.<TextView>
     * when the result is used in a chain.
     */
    private <T extends View> T view(Dialog dialog, String name) {
        return dialog.findViewById(JSDKResourceReader.getId(activity, name));
    }

    @Test
    public void tipsDialogShowsTextAndReportsEachButton() {
        JSDKCustomTipsDialog dialog = new JSDKCustomTipsDialog(activity, "内容", callBack);
        dialog.show();
        dialog.setTitleContent("标题");
        assertEquals("内容", this.<TextView>view(dialog, "jsdk_dialog_custom_tips_content").getText().toString());
        assertEquals("标题", this.<TextView>view(dialog, "jsdk_dialog_custom_tips_title").getText().toString());
        view(dialog, "jsdk_dialog_custom_tips_cancel").performClick();
        assertFalse(dialog.isShowing());

        JSDKCustomTipsDialog second = new JSDKCustomTipsDialog(activity, "内容", callBack);
        second.show();
        view(second, "jsdk_dialog_custom_tips_confirm").performClick();
        assertFalse(second.isShowing());
        assertEquals("no yes ", clicks.toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closingTipsDialogFinishesActivityOnConfirm() {
        // Passing true in place of a callback means confirming also finishes the activity, unlike
        // the first test.
        JSDKCustomTipsDialog dialog = new JSDKCustomTipsDialog(activity, "内容", true);
        dialog.show();
        view(dialog, "jsdk_dialog_custom_tips_confirm").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadingDialogSpinsWithTipAndHides() {
        JSDKDialogUtil.showProgressDialog(activity, "连接中..");
        Dialog loading = JSDKDialogUtil.mProgressDialog;
        assertTrue(loading.isShowing());
        TextView tip = view(loading, "jsdk_dialog_custom_progress_text_tip");
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("连接中..", tip.getText().toString());
        assertNotNull(this.<ImageView>view(loading, "jsdk_dialog_custom_progress_view_image").getAnimation());

        // A second show dismisses the dialog already shown instead of stacking another.
        JSDKDialogUtil.showProgressDialog(activity, "again");
        assertFalse(loading.isShowing());
        JSDKDialogUtil.hideProgressDialog(activity);
        assertNull(JSDKDialogUtil.mProgressDialog);

        JSDKDialogUtil.showProgressDialog(activity, "连接中..");
        loading = JSDKDialogUtil.mProgressDialog;
        // Hiding after the activity has begun finishing must still dismiss the dialog and clear
        // the field.
        activity.finish();
        JSDKDialogUtil.hideProgressDialog(activity);
        assertFalse(loading.isShowing());
        assertNull(JSDKDialogUtil.mProgressDialog);

        // A null tip hides the text view (GONE) instead of showing empty text.
        Dialog plain = JSDKDialogCreateUtils.createLoadingDialog(activity, null);
        plain.show();
        assertEquals(View.GONE, view(plain, "jsdk_dialog_custom_progress_text_tip").getVisibility());
    }

    @Test
    public void resourcesAreFoundByTypeAndName() {
        assertNotEquals(0, JSDKResourceReader.getLayoutId(activity, "jsdk_dialog_custom_tips"));
        assertNotEquals(0, JSDKResourceReader.getStyleId(activity, "JsdkDialogStyle"));
        assertNotEquals(0, JSDKResourceReader.getAnimId(activity, "jsdk_anim_circle_rotate"));
        // An unknown name yields 0 rather than an exception.
        assertEquals(0, JSDKResourceReader.getLayoutId(activity, "jsdk_no_such_layout"));
    }
}
