/*
 * Runs MainActivity against a USB camera added to the shadow UsbManager and checks opening,
 * preview, photos, recording, rotation, lifecycle and playback. The camera handler is read from
 * MainActivity's private field by reflection. State changes are driven by broadcasts, clicks and
 * looper idling, because receivers and posted tasks run only when the main looper is advanced.
 * Photo counts come from the capture directory and sound counts from ShadowMediaActionSound.
 */
package com.serenegiant.usbcamera;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.MediaActionSound;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.serenegiant.usb.IButtonCallback;
import com.serenegiant.usbcameracommon.UVCCameraHandler;
import com.tioxing.help.R;
import com.tony.molink.util.FormatParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CameraTest extends AppTest {

    private static UVCCameraHandler handler(MainActivity activity) {
        // Depends on the field name mCameraHandler; renaming it in MainActivity breaks every test
        // here.
        return ReflectionHelpers.getField(activity, "mCameraHandler");
    }

    private static boolean previewStarted() {
        // Preview start is detected only through this exact log text under tag MainActivity.
        return ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(log -> log.msg.equals("Camera start preview"));
    }

    private static int videoIcon(MainActivity activity) {
        // getCreatedFromResId tells which drawable resource the icon came from, so the record
        // state is compared with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_Main_TakeVideo)).getDrawable()).getCreatedFromResId();
    }

    private static ToggleButton toggle(MainActivity activity) {
        return activity.findViewById(R.id.camera_button);
    }

    /** A granted camera present at start, connected, with the view given a SurfaceTexture as the renderer would. */
    private ActivityController<MainActivity> launchConnected() {
        // Plugged in and granted before create, so the camera is present when the activity starts.
        plugCamera(true);
        // Marks the agreement as accepted so no dialog blocks the launch.
        MainActivity.writeFirst(app, false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        ((TextureView) controller.get().findViewById(R.id.camera_view)).setSurfaceTexture(new SurfaceTexture(0));
        // These are the remaining steps of setup(), split so the surface is set in between; the
        // attach test shows that without a surface the camera opens but the preview does not
        // start.
        return controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
    }

    private void saveResolution(int index) {
        // Same file and key that SetActivity writes; commit makes the value readable at once.
        app.getSharedPreferences("DefaultResolution", Context.MODE_PRIVATE).edit().putInt("DefaultResolution", index).commit();
    }

    /** A granted camera plugged in after the start, connected through the toggle's dialog. */
    private UsbDevice connectByToggle(MainActivity activity) {
        UsbDevice device = plugCamera(true);
        toggle(activity).performClick();
        // Item 0 is the only plugged device, and its permission is already granted, so no
        // permission broadcast is needed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(toggle(activity).isChecked());
        assertTrue(handler(activity).isOpened());
        return device;
    }

    private void sendBroadcast(String action, UsbDevice device, boolean granted) {
        // Delivered through the main looper, so the idle below runs the receiver before the caller
        // asserts.
        app.sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        idle(Duration.ZERO);
    }

    private static String[] captures() {
        String[] names = UVCCameraHandler.getCaptureDir().list();
        // File.list gives null when the directory doesn't exist yet, which counts as no captures.
        return names != null ? names : new String[0];
    }

    private static int[] jpegSize(String name) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so width and height come back without decoding pixels; an
        // unreadable file gives -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(UVCCameraHandler.getCaptureDir(), name).getPath(), options);
        return new int[]{options.outWidth, options.outHeight};
    }

    @Test
    public void grantedCameraConnectsAndPreviews() {
        ActivityController<MainActivity> controller = launchConnected();
        MainActivity activity = controller.get();
        assertTrue(handler(activity).isOpened());
        // The not-connected hint hides once a camera is open.
        assertEquals(View.GONE, visibility(activity, R.id.layout));
        // Index 1 of the camera's three sizes is 1280x720; the photo test relies on these sizes
        // too.
        assertEquals(3, MainActivity.mPreviewSizes.size());
        assertEquals(1280, MainActivity.mPreviewSizes.get(1).width);
        assertEquals(720, MainActivity.mPreviewSizes.get(1).height);
        assertTrue(previewStarted());
        assertFalse(MainActivity.showNotConnectedHint);
        // destroyed within the 1 s before the button callback is installed: that task must not fail
        controller.pause().stop().destroy();
        // Advancing 1 s runs the delayed callback task after destroy.
        idle(Duration.ofSeconds(1));
    }

    @Test
    public void attachedCameraAsksPermissionAndWaitsForSurfaceToPreview() {
        MainActivity activity = launchAccepted().get();
        // Plugged in after launch and without permission, so the attach broadcast has to ask for
        // it.
        UsbDevice device = plugCamera(false);
        sendBroadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, device, false);
        assertFalse(handler(activity).isOpened());
        // Until permission arrives the hint stays visible.
        assertEquals(View.VISIBLE, visibility(activity, R.id.layout));
        // The app's own permission action; granted true opens the camera.
        sendBroadcast("com.serenegiant.USB_PERMISSION", device, true);
        assertTrue(handler(activity).isOpened());
        assertEquals(View.GONE, visibility(activity, R.id.layout));
        // No SurfaceTexture was given to the view, so opening alone must not start the preview.
        assertFalse(previewStarted());
    }

    @Test
    public void toggleDialogConnectsChosenDeviceAndRefusalOrCancelTurnsToggleOff() {
        // Granted so that the recording near the end can write.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launchAccepted().get();
        UsbDevice device = plugCamera(false);
        toggle(activity).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Rows show the product name, which usbDevice builds as "Camera " plus the device name.
        assertEquals("Camera " + device.getDeviceName(), dialog.getListView().getAdapter().getItem(0));
        shadowOf(dialog).clickOnItem(0);
        // A refused permission leaves the toggle unchecked and the camera closed.
        sendBroadcast("com.serenegiant.USB_PERMISSION", device, false);
        assertFalse(toggle(activity).isChecked());
        assertFalse(handler(activity).isOpened());

        toggle(activity).performClick();
        // Cancelling the device list also turns the toggle back off.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(Duration.ZERO);
        assertFalse(toggle(activity).isChecked());

        toggle(activity).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        sendBroadcast("com.serenegiant.USB_PERMISSION", device, true);
        assertTrue(toggle(activity).isChecked());
        assertTrue(handler(activity).isOpened());

        // switched off while recording: the recording, its timer and icon stop too
        click(activity, R.id.iv_Main_TakeVideo);
        // Unlike unplugging, switching off closes the camera at once: isOpened is false without
        // any idling.
        toggle(activity).performClick();
        assertFalse(handler(activity).isOpened());
        assertFalse(toggle(activity).isChecked());
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.STOP_VIDEO_RECORDING));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.tv_main_record_time));
        assertEquals(R.drawable.main_takevideo, videoIcon(activity));
    }

    @Test
    public void photoIsTakenAtSavedSizeOrPreviewSize() {
        // Granted so that the photo is saved rather than the permission requested.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // sizes from an earlier open, and index 1 saved: this MainActivity previews at 1280x720
        MainActivity.mPreviewSizes = new ArrayList<>(Arrays.asList(new FormatParser.PreviewSize(640, 480), new FormatParser.PreviewSize(1280, 720)));
        saveResolution(1);
        MainActivity activity = launchConnected().get();
        // Saved after launch, because the photo reads the index when it is taken. Connecting
        // loaded the camera's three sizes into mPreviewSizes, so index 2 is its third size,
        // 1920x1080.
        saveResolution(2);
        click(activity, R.id.iv_Main_TakePhoto);
        // The capture flash view shows at once and hides after 200 ms.
        assertEquals(View.VISIBLE, visibility(activity, R.id.main_iamge2));
        // Only one capture exists so far, so index 0 is it.
        assertArrayEquals(new int[]{1920, 1080}, jpegSize(captures()[0]));
        idle(Duration.ofMillis(200));
        assertEquals(View.GONE, visibility(activity, R.id.main_iamge2));

        // an index past the camera's three sizes: the still is taken at the preview size
        saveResolution(3);
        click(activity, R.id.iv_Main_TakePhoto);
        String[] names = captures();
        // Names order by capture time, so after sorting names[1] is the second photo.
        Arrays.sort(names);
        assertEquals(2, names.length);
        // 1280x720 because the preview was started with saved index 1, before the index changed.
        assertArrayEquals(new int[]{1280, 720}, jpegSize(names[1]));
    }

    @Test
    public void withoutWritePermissionPhotoAsksForIt() {
        MainActivity activity = launchConnected().get();
        click(activity, R.id.iv_Main_TakePhoto);
        // Only write storage is requested, and nothing is saved until it is granted.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, captures().length);
    }

    @Test
    public void cameraButtonTakesPhoto() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launchConnected().get();
        // Lets the 1 s delayed task install the camera's button callback before the callback is
        // read.
        idle(Duration.ofSeconds(1));
        IButtonCallback button = ReflectionHelpers.getField(handler(activity).getUVCCamera(), "mButtonCallback");
        button.onButton(2, 1);
        // The pairs (2, 1) and (1, 0) take no photo; only (1, 1) below saves one.
        button.onButton(1, 0);
        idle(Duration.ZERO);
        assertEquals(0, captures().length);
        button.onButton(1, 1);
        idle(Duration.ZERO);
        assertEquals(1, captures().length);
    }

    @Test
    public void recordStartsAndStopsWithSoundsTimerAndIcon() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launchConnected().get();
        TextView time = activity.findViewById(R.id.tv_main_record_time);
        click(activity, R.id.iv_Main_TakeVideo);
        assertTrue(handler(activity).isRecording());
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.START_VIDEO_RECORDING));
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("REC:00:00:00", time.getText().toString());
        assertEquals(R.drawable.main_stoprecord, videoIcon(activity));
        // 3661500 ms is 3661.5 s; the last tick at 3661 s shows 1 h, 1 min, 1 s, and the extra 500
        // ms keeps the check off the tick boundary.
        idle(Duration.ofMillis(3661500));
        assertEquals("REC:01:01:01", time.getText().toString());

        click(activity, R.id.iv_Main_TakeVideo);
        assertFalse(handler(activity).isRecording());
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.STOP_VIDEO_RECORDING));
        assertEquals(View.INVISIBLE, time.getVisibility());
        assertEquals(R.drawable.main_takevideo, videoIcon(activity));
    }

    @Test
    public void rotateTurnsPreview90DegreesEachWay() {
        MainActivity activity = launchConnected().get();
        View view = activity.findViewById(R.id.camera_view);
        click(activity, R.id.iv_Main_RotateRight);
        assertEquals(90f, view.getRotation(), 0);
        click(activity, R.id.iv_Main_RotateLeft);
        click(activity, R.id.iv_Main_RotateLeft);
        // 90 - 90 - 90 reads 270, not -90: the angle is expected wrapped into 0..359.
        assertEquals(270f, view.getRotation(), 0);
    }

    @Test
    public void stopClosesCameraAndStartRegistersAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Launched with no camera and then connected through the toggle, so stop must close a
        // camera opened at runtime.
        ActivityController<MainActivity> controller = launchAccepted();
        MainActivity activity = controller.get();
        connectByToggle(activity);
        click(activity, R.id.iv_Main_TakeVideo);
        // Stopping ends the recording with its sound, closes the camera, resets the icon and the
        // toggle, and unregisters the USB receiver.
        controller.pause().stop();
        assertFalse(handler(activity).isOpened());
        assertFalse(handler(activity).isRecording());
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.STOP_VIDEO_RECORDING));
        assertEquals(R.drawable.main_takevideo, videoIcon(activity));
        assertFalse(toggle(activity).isChecked());
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        controller.restart();
        // Exactly one receiver after restart; a second registration would make this 2.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void unplugClosesCameraAndTurnsToggleOff() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launchAccepted().get();
        UsbDevice device = connectByToggle(activity);
        click(activity, R.id.iv_Main_TakeVideo);
        // The detach broadcast stops the recording, the timer and the toggle on the spot; closing
        // the camera is awaited below.
        sendBroadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, device, false);
        assertFalse(toggle(activity).isChecked());
        assertFalse(handler(activity).isRecording());
        assertEquals(View.INVISIBLE, visibility(activity, R.id.tv_main_record_time));
        assertEquals(R.drawable.main_takevideo, videoIcon(activity));
        // Polls in real time, up to 200 × 10 ms = 2 s, because looper idling does not complete
        // this close.
        for (int i = 0; i < 200 && handler(activity).isOpened(); i++) {
            Thread.sleep(10);
        }
        assertFalse(handler(activity).isOpened());
    }

    @Test
    public void playbackListsPhotosNewestFirstAndShowsOne() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launchConnected().get();
        click(activity, R.id.iv_Main_TakePhoto);
        // Two seconds pass between the photos, so their time-based names differ and sort in
        // capture order.
        idle(Duration.ofSeconds(2));
        click(activity, R.id.iv_Main_TakePhoto);
        click(activity, R.id.iv_Main_Playback);
        // Opening playback finishes MainActivity, which is why PlaybackActivity1's back starts it
        // again.
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaybackActivity1.class.getName(), intent.getComponent().getClassName());
        // Built with the captured intent, as Android would launch it.
        PlaybackActivity1 playback = Robolectric.buildActivity(PlaybackActivity1.class, intent).setup().get();
        ListView list = playback.getListView();
        String[] names = captures();
        Arrays.sort(names);
        assertEquals(2, list.getCount());
        // Newest first: the later name, names[1] after sorting, is row 0.
        assertEquals(names[1], list.getItemAtPosition(0));
        assertEquals(names[0], list.getItemAtPosition(1));
        // performItemClick reaches onListItemClick with position 0.
        shadowOf(list).performItemClick(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        playback.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(playback).getNextStartedActivity().getComponent().getClassName());
    }
}
