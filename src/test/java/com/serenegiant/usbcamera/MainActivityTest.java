/*
 * Tests MainActivity without a camera: the first-launch agreement dialog and its stored flag,
 * permission requests, back, the bar toggle on tapping the preview, and the tips and toasts shown
 * when the buttons have nothing to act on. launch() gives a first run, and launchAccepted() gives
 * a run after the flag was written.
 */
package com.serenegiant.usbcamera;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tioxing.help.R;
import com.tony.molink.dialog.QMUITouchableSpan;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void launchShowsPreviewBarsAndNotConnectedHint() {
        MainActivity activity = launchAccepted().get();
        assertTrue(activity.findViewById(R.id.camera_view) instanceof com.serenegiant.widget.UVCCameraTextureView);
        assertFalse(((ToggleButton) activity.findViewById(R.id.camera_button)).isChecked());
        assertEquals(View.VISIBLE, visibility(activity, R.id.bottom_bar));
        assertEquals(View.VISIBLE, visibility(activity, R.id.bottom_barl));
        // With no camera the not-connected hint is shown and the tip stays hidden.
        assertEquals(View.VISIBLE, visibility(activity, R.id.layout));
        assertEquals(View.GONE, visibility(activity, R.id.tips_layout));
    }

    @Test
    public void agreementStartStoresAcceptanceAndNextLaunchAsksPermissions() {
        // No writeFirst call, so this launch counts as the first and shows the agreement.
        MainActivity activity = launch().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("温馨提示", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        // Permissions wait until the agreement is accepted.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("开始", ((TextView) dialog.findViewById(R.id.tv_dialog_ok)).getText().toString());
        dialog.findViewById(R.id.tv_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        // Accepting stores false, so readFirst reports that the first run is over.
        assertFalse(MainActivity.readFirst(activity));
        assertFalse(activity.isFinishing());

        MainActivity next = launch().get();
        // The second launch skips the dialog and asks for permissions at once.
        assertNotNull(shadowOf(next).getLastRequestedPermission());
    }

    @Test
    public void agreementExitFinishes() {
        MainActivity activity = launch().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_no).performClick();
        // Refusing finishes the activity and leaves the flag true, so the next launch shows the
        // agreement again.
        assertTrue(activity.isFinishing());
        assertTrue(MainActivity.readFirst(activity));
    }

    @Test
    public void agreementLinksOpenEachPolicy() {
        String[] links = {"《用户协议》", "《隐私政策》"};
        int[] indexes = {1, 0};
        // A fresh launch each round, because clicking a link finishes the activity.
        for (int i = 0; i < links.length; i++) {
            MainActivity activity = launch().get();
            TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content);
            Spanned text = (Spanned) content.getText();
            int start = text.toString().indexOf(links[i]);
            // start..start+1 finds the spans covering the link's first character; exactly one
            // span, ending at the link's end, means it covers the whole bracketed title.
            QMUITouchableSpan[] spans = text.getSpans(start, start + 1, QMUITouchableSpan.class);
            assertEquals(1, spans.length);
            assertEquals(start + links[i].length(), text.getSpanEnd(spans[0]));
            // onClick is called directly, as LinkMovementMethod would on a tap.
            spans[0].onClick(content);
            assertTrue(activity.isFinishing());
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(PolicyActivity.class.getName(), intent.getComponent().getClassName());
            // The user agreement opens index 1 and the privacy policy index 0; the -1 default
            // catches a missing extra.
            assertEquals(indexes[i], intent.getIntExtra("index", -1));
        }
    }

    @Test
    public void laterLaunchAsksOnlyForPermissionsNotGranted() {
        // Two of the five permissions are already granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        MainActivity activity = launchAccepted().get();
        // assertArrayEquals is order-sensitive, so the remaining three must be asked for in this
        // order.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Accepted earlier, so no agreement dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backResetsSavedResolution() {
        MainActivity activity = launchAccepted().get();
        activity.getSharedPreferences("DefaultResolution", Context.MODE_PRIVATE).edit().putInt("DefaultResolution", 2).commit();
        // Back clears the saved resolution index to 0 as well as finishing.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // With -1 as the default, a removed key would fail here, so 0 must actually be written.
        assertEquals(0, activity.getSharedPreferences("DefaultResolution", Context.MODE_PRIVATE).getInt("DefaultResolution", -1));
    }

    @Test
    public void tapOnPreviewHidesAndShowsBothBars() {
        MainActivity activity = launchAccepted().get();
        // click() idles the looper, so any posted visibility change has run.
        click(activity, R.id.camera_view);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.bottom_bar));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.bottom_barl));
        click(activity, R.id.camera_view);
        assertEquals(View.VISIBLE, visibility(activity, R.id.bottom_bar));
        assertEquals(View.VISIBLE, visibility(activity, R.id.bottom_barl));
    }

    @Test
    public void withoutCameraTheButtonsShowTheTipFor1500Ms() {
        MainActivity activity = launchAccepted().get();
        // The photo, video and both rotate buttons show the same tip while no camera is connected.
        for (int id : Arrays.asList(R.id.iv_Main_TakePhoto, R.id.iv_Main_TakeVideo, R.id.iv_Main_RotateLeft, R.id.iv_Main_RotateRight)) {
            click(activity, id);
            assertEquals(View.VISIBLE, visibility(activity, R.id.tips_layout));
            // 1400 ms and then 100 ms more pins the hiding to the 1500 ms mark.
            idle(Duration.ofMillis(1400));
            assertEquals(View.VISIBLE, visibility(activity, R.id.tips_layout));
            idle(Duration.ofMillis(100));
            assertEquals(View.GONE, visibility(activity, R.id.tips_layout));
        }
        // This case uses the tip only, never a toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void connectedButClosedCameraToastsOnPhotoAndVideo() {
        MainActivity activity = launchAccepted().get();
        // Marked connected with no camera opened, which takes the other branch: a toast instead of
        // the tip.
        MainActivity.isConnected = true;
        click(activity, R.id.iv_Main_TakePhoto);
        assertEquals("USB摄像头没有连接", ShadowToast.getTextOfLatestToast());
        // The capture flash still appears and hides after 200 ms.
        assertEquals(View.VISIBLE, visibility(activity, R.id.main_iamge2));
        idle(Duration.ofMillis(200));
        assertEquals(View.GONE, visibility(activity, R.id.main_iamge2));
        // Cleared so that the next toast check sees only the video click's toast.
        ShadowToast.reset();
        click(activity, R.id.iv_Main_TakeVideo);
        assertEquals("USB摄像头没有连接", ShadowToast.getTextOfLatestToast());
        // No recording starts, so the timer stays hidden.
        assertEquals(View.INVISIBLE, visibility(activity, R.id.tv_main_record_time));
    }
}
