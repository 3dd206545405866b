/*
 * Runs the main screen of a USB (UVC) camera app. USBMonitor reports when a device is attached,
 * connected or disconnected. The connect callback opens the camera through a UVCCameraHandler and
 * starts preview on the texture view. One click listener handles the photo, video, rotate,
 * playback, settings and help buttons. Actions that need a device check the static isConnected
 * flag and otherwise show a tip that hides itself after a delay. onStart registers the monitor,
 * onStop closes the camera and unregisters it, and onDestroy releases both. Preview sizes parsed
 * when the camera opens are kept in a static list and indexed by a saved resolution preference,
 * both when the handler is created and when a still is captured.
 */
package com.serenegiant.usbcamera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.serenegiant.common.BaseActivity;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.IButtonCallback;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usbcameracommon.AbstractUVCCameraHandler;
import com.serenegiant.usbcameracommon.UVCCameraHandler;
import com.serenegiant.widget.CameraViewInterface;
import com.serenegiant.widget.UVCCameraTextureView;
import com.tioxing.help.R;
import com.tony.molink.dialog.AgreementDialog;
import com.tony.molink.dialog.QMUITouchableSpan;
import com.tony.molink.util.DownloadConfirmHelper;
import com.tony.molink.util.FormatParser;
import com.tony.molink.util.PxUtils;
import com.tony.molink.util.RecordTimer;
import com.tony.molink.util.SoundPlay;
import com.tony.molink.views.BrightImageView;
import com.unad.sdk.UNADBannerAdLoader;
import com.unad.sdk.UNADInterstitial;
import com.unad.sdk.dto.UnadError;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the CameraDialog parent: the dialog gets the monitor through getUSBMonitor and reports
 * a cancel through onDialogResult.
 */
public final class MainActivity extends BaseActivity implements CameraDialog.CameraDialogParent {
    private static final boolean DEBUG = false;
    private static final String TAG = "MainActivity";

    /**
     * Because this is false, createHandler receives 1 as its last argument in both branches of
     * onCreate.
     */
    private static final boolean USE_SURFACE_ENCODER = false;

    /**
     * preview resolution(width)
     */
    private static final int PREVIEW_WIDTH = 640;
    /**
     * preview resolution(height)
     */
    private static final int PREVIEW_HEIGHT = 480;
    /**
     * preview mode
     */
    private static final int PREVIEW_MODE = 1;

    /**
     * Compared with mDeviceIdVendor in the sensor polling thread to choose between the two
     * register layouts it reads.
     */
    public static final int DEVICE_XH_ID_VENDOR = 7758;

    protected static final int SETTINGS_HIDE_DELAY_MS = 2500;
    private static final String BANNER_POS_ID = "YOUR_BANNER_POS_ID";
    private ToggleButton mCameraButton;
    // for accessing USB and USB camera
    private USBMonitor mUSBMonitor;
    private UVCCameraHandler mCameraHandler;
    private CameraViewInterface mUVCCameraView;
    private FormatParser mFormatParser;
    /**
     * Holds the result of requestPermission, so a device is asked for permission only once.
     * onDisconnect clears it, so the next attach asks again.
     */
    private boolean mHasRequest = false;
    /**
     * Tracks whether the two bottom bars are shown. Each tap on the camera view flips it.
     */
    private boolean isViewShow = true;
    private int average = 0;
    /**
     * Vendor id of the first matching device, recorded by setDefaultUsbDevice when a device is
     * attached.
     */
    private int mDeviceIdVendor = 0;
    private float mDegree = 0;
    private long startTime = 0;
    private boolean mHasShowDownloadActive = false;
    private boolean isShowIAD = true;
    private String adid = "YOUR_INTERSTITIAL_UNIT_ID";
    /**
     * Lets the first-focus logic in onWindowFocusChanged run once per activity instance, although
     * focus changes many times.
     */
    private boolean isFlag = true;
    /**
     * Static and set true by the attach and connect callbacks. Photo, video and both rotate
     * buttons check it before acting.
     */
    public static boolean isConnected = false;
    public static boolean showNotConnectedHint = true;//是否显示未连接提示

    private LinearLayout bottomBar;
    private LinearLayout bottomBarl;
    private BrightImageView iv_Main_TakePhoto;
    private BrightImageView iv_Main_TakeVideo;
    private BrightImageView iv_Main_Setting;
    private BrightImageView iv_Main_PlayBack;
    private BrightImageView iv_Main_RotateLeft;
    private BrightImageView iv_Main_RotateRight;
    private ImageView main_iamge2, iv_help;

    private TextView tv_Main_RecordTime;
    private UNADBannerAdLoader banner;
    private Context mContext;
    public static List<Integer> mDegrees = new ArrayList<>();

    UNADInterstitial interstitial;
    private RelativeLayout tips_layout, notConnectedLayout;
    ViewGroup mContainer, bannerContainer;
    private SoundPlay soundPlay;
    private RecordTimer mRecordTimer;//录制视频计时器
    /**
     * Static, so it outlives this activity. onCreate of a later instance can therefore size the
     * handler from sizes parsed during an earlier camera open.
     */
    public static ArrayList<FormatParser.PreviewSize> mPreviewSizes;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);
        mContext = getApplicationContext();
        // Must run before the handler is created, because it assigns mUVCCameraView, which
        // createHandler receives.
        initWidget();

        // mOnDeviceConnectListener is a field initializer, so it already exists here even though
        // it is declared further down.
        mUSBMonitor = new USBMonitor(this, mOnDeviceConnectListener);
        // Example: a saved index of 2 with three parsed sizes whose third width is positive uses
        // that third size. A null list, such as before any camera has opened in this process, or
        // an index of 3 falls back to 640x480.
        int defaultResolution = getDefaultResolution();
        if (mPreviewSizes != null && mPreviewSizes.size() > defaultResolution && mPreviewSizes.get(defaultResolution).width > 0) {
            mCameraHandler = UVCCameraHandler.createHandler(this, mUVCCameraView,
                    PREVIEW_MODE, mPreviewSizes.get(defaultResolution).width,
                    mPreviewSizes.get(defaultResolution).height, USE_SURFACE_ENCODER ? 0 : 1);
        } else {
            mCameraHandler = UVCCameraHandler.createHandler(this, mUVCCameraView,
                    PREVIEW_MODE, PREVIEW_WIDTH, PREVIEW_HEIGHT, USE_SURFACE_ENCODER ? 0 : 1);
        }
        // Registered so onOpen can parse the camera's supported sizes into mPreviewSizes.
        mCameraHandler.addCallback(mCameraCallback);

        // If the constructor throws NullPointerException, the field stays null and the next check
        // aborts onCreate by throwing.
        if (mFormatParser == null) {
            try {
                mFormatParser = new FormatParser();
            } catch (NullPointerException e) {
            }
        }
        if (mFormatParser == null) {
            throw new ClassCastException("FormatParse must not be NULL");
        }

        // Plays the shutter and recording start and stop sounds used by takeVideo, stopUsbCamera
        // and the message handler.
        soundPlay = new SoundPlay(getApplicationContext());
    }

    /**
     * Collects only the permissions not yet granted and asks for them in one request with code
     * 1024. If all are granted, no request is made. It is called only on API 23 or later, where
     * these Activity permission methods exist.
     */
    private void checkAndRequestPermission() {
        List<String> list = new ArrayList<String>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.CAMERA);
        }
        if (list.size() != 0) {
            String[] requestPermissions = new String[list.size()];
            list.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1024);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // readFirst stays true until the dialog's start button stores false. A first launch
        // therefore shows the agreement dialog, and later launches request runtime permissions
        // instead. Either branch clears isFlag so it runs once.
        if (!readFirst(this) && isFlag) {
            isFlag = false;
            if (Build.VERSION.SDK_INT >= 23) {
                checkAndRequestPermission();
            }
        }
        if (readFirst(this) && isFlag) {
            isFlag = false;
            // The dialog text goes through generateSp, so the agreement and policy titles inside
            // it become clickable links.
            new AgreementDialog(this, generateSp(getResources().getString(R.string.str_policy1)), null, "温馨提示")
                    .setBtName("开始", "退出")
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                // Confirming stores the first-run flag as false, so later focus
                                // changes and launches skip this dialog.
                                case R.id.tv_dialog_ok:
                                    writeFirst(MainActivity.this, false);
                                    break;
                                // Declining closes the activity without storing the flag, so the
                                // dialog appears again on the next launch.
                                case R.id.tv_dialog_no:
                                    finish();
                                    break;
                            }
                        }
                    })
                    .show();
        }

    }

    /**
     * Looks up every view, connects each clickable one to the shared click listener, builds the
     * record timer around its text view and sizes the container from the screen metrics.
     */
    private void initWidget() {
        mCameraButton = findViewById(R.id.camera_button);
        mCameraButton.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // The same texture view is kept under two fields: the concrete type for rotation calls and
        // the interface for preview and handler creation.
        mUVCCameraTextureView = findViewById(R.id.camera_view);
        mUVCCameraTextureView.setOnClickListener(mOnClickListener);
        mUVCCameraView = mUVCCameraTextureView;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;//注意pixel是像素单位
        int screenHeight = metrics.heightPixels;
        Log.e(TAG,"ratio"+screenWidth+" * "+screenHeight);
        mContainer = findViewById(R.id.container1);
        bottomBar = findViewById(R.id.bottom_bar);
        bottomBarl = findViewById(R.id.bottom_barl);
        iv_Main_TakePhoto = findViewById(R.id.iv_Main_TakePhoto);
        iv_Main_TakeVideo = findViewById(R.id.iv_Main_TakeVideo);
        iv_Main_Setting = findViewById(R.id.iv_Main_Setting);
        iv_Main_PlayBack = findViewById(R.id.iv_Main_Playback);
        iv_Main_RotateLeft = findViewById(R.id.iv_Main_RotateLeft);
        iv_Main_RotateRight = findViewById(R.id.iv_Main_RotateRight);
        main_iamge2 = findViewById(R.id.main_iamge2);
        tips_layout = findViewById(R.id.tips_layout);
        bannerContainer = findViewById(R.id.bannerContainer);
        notConnectedLayout = findViewById(R.id.layout);
        iv_help = findViewById(R.id.iv_help);
        iv_Main_TakePhoto.setOnClickListener(mOnClickListener);
        iv_Main_TakeVideo.setOnClickListener(mOnClickListener);
        iv_Main_PlayBack.setOnClickListener(mOnClickListener);
        iv_Main_Setting.setOnClickListener(mOnClickListener);
        iv_Main_RotateLeft.setOnClickListener(mOnClickListener);
        iv_Main_RotateRight.setOnClickListener(mOnClickListener);
        iv_help.setOnClickListener(mOnClickListener);

        tv_Main_RecordTime = findViewById(R.id.tv_main_record_time);
        mRecordTimer = new RecordTimer(this, tv_Main_RecordTime);

        // The container takes half the screen width and a quarter of its height. On a 1080x2340
        // screen that gives 540x585 pixels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth/2,screenHeight/4);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mContainer.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams bltlp = new RelativeLayout.LayoutParams(screenWidth, PxUtils.dpToPx(this,150));
        bltlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The static showNotConnectedHint decides whether the not-connected layout starts visible.
        if (showNotConnectedHint) {
            notConnectedLayout.setVisibility(View.VISIBLE);
        } else {
            notConnectedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the interstitial only once and reuses it. The listener shows the ad as soon as a
     * loaded ad reports itself valid.
     */
    private void initUNADInterstitial() {
        if (interstitial == null) {
            interstitial = new UNADInterstitial(this, adid, new UNADInterstitial.UNADInterstitialListener() {

                @Override
                public void onADPresent() {

                }

                @Override
                public void onADError(UnadError error) {
                    Log.e(TAG, "onADError:==code:" + error.getCode() + " message:" + error.getMessage());
                }

                @Override
                public void onADReceive() {
                    //当前广告加载成功
                    Log.e(TAG, "加载完成");
                    // Shows the ad only when the loader says it is still valid. Otherwise the
                    // received ad is not displayed.
                    if (interstitial.isAdValid()) {
                        interstitial.show();
                        //广告有效时调用show()，展示广告
                    }
                }

                @Override
                public void onVideoCached() {
                    Log.e(TAG, "视频下载完成");
                }

                @Override
                public void onADOpened() {
                    Log.e(TAG, "广告打开");

                }

                @Override
                public void onADClicked() {
                    //广告被点击时触发
                    Log.e(TAG, "点击广告");

                }

                @Override
                public void onADClosed() {
                    //广告关闭时回调
                    Log.e(TAG, "关闭广告");
                }
            });
        }

        // Set on every call, including when the interstitial already existed.
        interstitial.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);

    }

    /**
     * 加载横幅广告
     */
    private void loadBanner() {
        // Creates a banner loader that renders into bannerContainer, then configures and loads it.
        banner = new UNADBannerAdLoader(this, "YOUR_BANNER_UNIT_ID", bannerContainer, new UNADBannerAdLoader.UNADBannerADListener() {
            @Override
            public void onADPresent() {

            }


            @Override
            public void onADError(UnadError error) {

            }

            @Override
            public void onADReceive() {
                Log.e(TAG, "onADReceive");
            }

            @Override
            public void onADClosed() {
                Log.e(TAG, "onADClosed");
            }

            @Override
            public void onADClicked() {
                Log.e(TAG, "onADClicked");
            }
        });

        banner.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER); // 点击下载应用时的提示框
        // The argument is in seconds, so the banner refreshes every 30 seconds.
        banner.setRefreshTime(30);//30秒刷新一次
        // 320 dp is converted to pixels for the current screen density before it is passed as the
        // width.
        banner.setAdWidth(PxUtils.dpToPx(this, 320));
        banner.load();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here pairs with the unregister in onStop, so device events arrive only while
        // the activity is visible.
        startUsbCamera();
    }

    private void startUsbCamera() {
        // Registration is what makes the monitor deliver onAttach and onConnect to
        // mOnDeviceConnectListener.
        mUSBMonitor.register();
        if (mUVCCameraView != null)
            mUVCCameraView.onResume();
    }

    private void stopUsbCamera() {
        // Recording is stopped, the timer cleared and the video icon reset before the camera
        // closes. setCameraButton resyncs the toggle with the closed camera.
        if (mCameraHandler.isOpened() && mCameraHandler.isRecording()) {
            soundPlay.playRecStop();
            mCameraHandler.stopRecording();
            mRecordTimer.clearTime();
            mRecordTimer.cancelShowTimer();
            iv_Main_TakeVideo.setImageResource(R.drawable.main_takevideo);
        }
        // Closing comes after any recording has been stopped, so the recording is ended while the
        // camera is still open.
        mCameraHandler.close();
        if (mUVCCameraView != null)
            mUVCCameraView.onPause();
        setCameraButton(false);
        // Unregistered last, after the camera is closed, so no new connect callback can reopen it
        // during teardown.
        mUSBMonitor.unregister();
    }

    @Override
    protected void onStop() {
        // Camera teardown runs before super.onStop.
        stopUsbCamera();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Release happens here, not in onStop, so a restart after onStop can reopen the camera
        // with the same handler and monitor. Setting it to null also makes the delayed
        // button-callback runnable and the UVC helpers see no handler.
        if (mCameraHandler != null) {
            mCameraHandler.release();
            mCameraHandler = null;
        }
        if (mUSBMonitor != null) {
            mUSBMonitor.destroy();
            mUSBMonitor = null;
        }
        mUVCCameraView = null;
        mCameraButton = null;
        // Any exception thrown by the base class teardown is swallowed.
        try {
            super.onDestroy();
        } catch (Exception e) {
        }
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                // Opens playback only if the storage permission check passes. startIntent also
                // finishes this activity.
                case R.id.iv_Main_Playback:
                    if (checkPermissionWriteExternalStorage()) {
                        startIntent(PlaybackActivity1.class);
                    }
                    break;
                case R.id.iv_Main_RotateLeft:
                    // Without a connected device, the tip is shown, then hidden after mTipsShowMs.
                    if (!isConnected) {
                        tips_layout.setVisibility(View.VISIBLE);
                        hideTipsLater();
                    } else {
                        // Turns the view's internal rotation left, then copies it to the view
                        // rotation for 0, 90, 180 or 270. Any other value leaves the view rotation
                        // unchanged.
                        mUVCCameraTextureView.setLeftRotate();
                        int nowRotate = mUVCCameraTextureView.getRotate();
                        switch (nowRotate) {
                            case 0:
                                mUVCCameraTextureView.setRotation(0);
                                break;
                            case 90:
                                mUVCCameraTextureView.setRotation(90);
                                break;
                            case 180:
                                mUVCCameraTextureView.setRotation(180);
                                break;
                            case 270:
                                mUVCCameraTextureView.setRotation(270);
                                break;
                            default:
                                break;
                        }
                    }

                    break;
                case R.id.iv_Main_RotateRight:
                    if (!isConnected) {
                        tips_layout.setVisibility(View.VISIBLE);
                        hideTipsLater();
                    } else {
                        // Same as the left case but turns the other way through setRotate.
                        mUVCCameraTextureView.setRotate();
                        int nowRotate = mUVCCameraTextureView.getRotate();
                        switch (nowRotate) {
                            case 0:
                                mUVCCameraTextureView.setRotation(0);
                                break;
                            case 90:
                                mUVCCameraTextureView.setRotation(90);
                                break;
                            case 180:
                                mUVCCameraTextureView.setRotation(180);
                                break;
                            case 270:
                                mUVCCameraTextureView.setRotation(270);
                                break;
                            default:
                                break;
                        }

                    }
                    break;
                case R.id.iv_Main_Setting:
                    startIntent(SetActivity.class);
                    break;
                case R.id.camera_view:
                    // A tap on the preview hides or shows both bars. INVISIBLE keeps their layout
                    // space, so the preview does not resize.
                    if (isViewShow) {
                        isViewShow = false;
                        bottomBar.setVisibility(View.INVISIBLE);
                        bottomBarl.setVisibility(View.INVISIBLE);
                    } else {
                        isViewShow = true;
                        bottomBar.setVisibility(View.VISIBLE);
                        bottomBarl.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.iv_Main_TakePhoto:
                    if (!isConnected) {
                        tips_layout.setVisibility(View.VISIBLE);
                        hideTipsLater();
                    } else {

                        takePhoto();
                    }
                    break;
                case R.id.iv_Main_TakeVideo:

                    if (!isConnected) {
                        tips_layout.setVisibility(View.VISIBLE);
                        hideTipsLater();
                    } else {
                        takeVideo();
                    }
                    break;
                // Passes 1 under the key "activity" and finishes this activity, so it is not kept
                // behind the help screen.
                case R.id.iv_help:
                    Intent intent = new Intent(MainActivity.this, HelpActivity.class);
                    intent.putExtra("activity", 1);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };
    /**
     * Hides the not-connected tip. hideTipsLater posts it.
     */
    Runnable mHideTipsRunnable = new Runnable() {
        @Override
        public void run() {
            tips_layout.setVisibility(View.GONE);
        }
    };
    /**
     * Built with no Looper argument during field initialization, so it posts to the thread that
     * constructs the activity.
     */
    final Handler mViewHandler = new Handler();
    //未连接提示显示1500ms后隐藏
    private int mTipsShowMs = 1500;

    private final CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.camera_button:
                    // Logged before the branch, together with whether the camera is currently
                    // open.
                    Log.e(TAG, "caemra button" + isChecked + "-" + mCameraHandler.isOpened());
                    // The device dialog opens only when the button is switched on while the camera
                    // is closed. Any other change stops a recording as the video button does,
                    // closes the camera and forces the button back off.
                    if (isChecked && !mCameraHandler.isOpened()) {
                        CameraDialog.showDialog(MainActivity.this);
                    } else {
                        if (mCameraHandler.isRecording())
                            takeVideo();
                        mCameraHandler.close();
                        setCameraButton(false);
                    }
                    break;

            }
        }
    };

    /**
     * Callbacks from USBMonitor. The attach, connect and disconnect callbacks keep the handler,
     * the toggle button and isConnected in step with the device.
     */
    private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(final UsbDevice device) {
            Log.e(TAG, "USB_DEVICE_ATTACHED:");
            // Asks permission for the first filtered device. Once permission is granted, the
            // monitor delivers onConnect.
            setDefaultUsbDevice();
            isConnected = true;
        }

        @Override
        public void onConnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {
            Log.e(TAG, "USB_DEVICE_onConnect:");
            // Preview starts right after the open. startPreview does nothing if the view's surface
            // texture is not ready yet.
            mCameraHandler.open(ctrlBlock);
            startPreview();
            isConnected = true;
            // The hardware button callback is installed 1 s after the open. If the activity was
            // destroyed or getUVCCamera still returns null at that point, no callback is installed.
            iv_Main_PlayBack.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final UVCCamera camera = mCameraHandler != null ? mCameraHandler.getUVCCamera() : null;
                    if (camera != null) {
                        camera.setButtonCallback(new IButtonCallback() {
                            @Override
                            public void onButton(final int button, final int state) {
                                // 相机硬件按键：button 1 且 state 1 时拍照
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The callback may arrive off the UI thread, which is why
                                        // it hops to runOnUiThread. Only button 1 pressed (state
                                        // 1) takes a photo.
                                        if (button == 1 && state == 1) {
                                            takePhoto();
                                        }

                                    }
                                });
                            }
                        });
                    }
                }
            }, 1000);
            // showNotConnectedHint is static, so later instances of this activity start with the
            // not-connected hint hidden.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notConnectedLayout.setVisibility(View.GONE);
                    showNotConnectedHint = false;
                    isConnected = true;

                }
            });

        }

        @Override
        public void onDisconnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock) {
            Log.e(TAG, "onDisconnect:");
            // Cleared so the next attach triggers a new permission request.
            mHasRequest = false;
            if (mCameraHandler != null) {
                // A recording is stopped on the UI thread as the video button does.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCameraHandler != null && mCameraHandler.isRecording())
                            takeVideo();
                    }
                }, 0);
                // The close is queued with no delay instead of running inline. The null check
                // inside covers a handler released by onDestroy in the meantime.
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (mCameraHandler != null)
                            mCameraHandler.close();
                    }
                }, 0);
                // Forces the toggle off without firing its listener, so the camera is not closed a
                // second time through that path.
                setCameraButton(false);
            }
        }

        @Override
        public void onDettach(final UsbDevice device) {
            startAgain = true;

        }

        @Override
        public void onCancel(final UsbDevice device) {
            // Called when the device is not granted, so the toggle goes back off.
            setCameraButton(false);
        }
    };
    boolean startAgain = true;

    /**
     * to access from CameraDialog
     */
    @Override
    public USBMonitor getUSBMonitor() {
        // CameraDialog reads the monitor through this to list devices and request permission.
        return mUSBMonitor;
    }

    @Override
    public void onDialogResult(boolean canceled) {
        // Only a cancel resets the toggle. A chosen device proceeds through the monitor's
        // callbacks instead.
        if (canceled) {
            setCameraButton(false);
        }
    }


    private UVCCameraTextureView mUVCCameraTextureView;
    /**
     * Receives camera state changes from the handler. Only onOpen changes state, and the other
     * methods just log or do nothing.
     */
    private final AbstractUVCCameraHandler.CameraCallback mCameraCallback = new AbstractUVCCameraHandler.CameraCallback() {
        @Override
        public void onOpen() {
            Log.e(TAG, "Camera open");
            // The string of supported sizes is parsed on every open, and mPreviewSizes is replaced
            // with the parser's list, so it reflects the most recently opened camera.
            String size = mCameraHandler.getSupportSize();
            Log.e(TAG, "Size:" + size);
            mFormatParser.parseJsonFormat(size);
            mPreviewSizes = mFormatParser.getmPreviewSizes();
        }

        @Override
        public void onClose() {
            Log.e(TAG, "Camera close");
        }

        @Override
        public void onStartPreview() {
            Log.e(TAG, "Camera start preview");
        }

        @Override
        public void onStopPreview() {
            Log.e(TAG, "Camera stop preview");
        }

        @Override
        public void onStartRecording() {
            Log.e(TAG, "Camera start record");
        }

        @Override
        public void onStopRecording() {
            Log.e(TAG, "Camera stop record");
        }

        @Override
        public void onError(Exception e) {

        }
    };

    /**
     * 返回时将默认分辨率重置为第一项
     */
    @Override
    public void onBackPressed() {
        // After the base back handling, index 0 is stored, so the next onCreate and capture use
        // the first parsed size.
        super.onBackPressed();
        setDefaultResolution(0);//默认分辨率
    }

    /**
     * 获取保存的默认分辨率序号
     */
    private int getDefaultResolution() {
        // Returns 0 when no index has ever been saved.
        return getSharedPreferences("DefaultResolution", Context.MODE_PRIVATE).getInt("DefaultResolution", 0);
    }

    private void setDefaultResolution(int state) {
        SharedPreferences.Editor editor = getSharedPreferences("DefaultResolution", Context.MODE_PRIVATE).edit();
        editor.putInt("DefaultResolution", state);
        // commit writes to storage synchronously, so the value is stored before the activity goes
        // away.
        editor.commit();
    }

    /**
     * Gives the handler a Surface built on the view's texture. If the texture or the handler is
     * null, nothing starts.
     */
    private void startPreview() {
        final SurfaceTexture st = mUVCCameraView.getSurfaceTexture();
        if (st != null) {
            if (mCameraHandler != null) {
                mCameraHandler.startPreview(new Surface(st));
            }
        }

    }

    /**
     * "拍照"按钮拍照
     */
    private void takePhoto() {
        // Shows a flash overlay for 200 ms as visual feedback, even when the camera is not open.
        main_iamge2.setVisibility(View.VISIBLE);
        iv_Main_TakePhoto.postDelayed(new Runnable() {
            @Override
            public void run() {
                main_iamge2.setVisibility(View.GONE);
            }
        }, 200);
        if (mCameraHandler.isOpened()) {
            if (checkPermissionWriteExternalStorage()) {
                int defaultResolution = getDefaultResolution();
                // Uses the same guard as onCreate. With sizes [640x480, 1280x720] and a saved
                // index of 1, the still is captured at 1280x720. An index of 2 falls back to
                // captureStill with no size.
                if (mPreviewSizes != null && mPreviewSizes.size() > defaultResolution && mPreviewSizes.get(defaultResolution).width > 0) {
                    int width = mPreviewSizes.get(defaultResolution).width;
                    int height = mPreviewSizes.get(defaultResolution).height;
                    Log.e(TAG, "width" + width + "*" + height);
                    mCameraHandler.captureStill(width, height);
                } else {
                    mCameraHandler.captureStill();
                }

            }
        } else {
            Toast.makeText(MainActivity.this, "USB摄像头没有连接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 拍视频
     */
    private void takeVideo() {
        // Toggles recording. Each start or stop also plays its sound, resets or stops the
        // on-screen timer and swaps the video icon, so the button always shows the current state.
        if (mCameraHandler.isOpened()) {
            if (checkPermissionWriteExternalStorage()) {
                // Video
                if (!mCameraHandler.isRecording()) {
                    soundPlay.playRecStart();
                    mRecordTimer.initTime();
                    mRecordTimer.startShowTimer();
                    // The timer is started before recording begins, so the displayed time starts
                    // counting from the moment recording is requested.
                    mCameraHandler.startRecording();
                    iv_Main_TakeVideo.setImageResource(R.drawable.main_stoprecord);
                } else {
                    soundPlay.playRecStop();
                    mCameraHandler.stopRecording();
                    mRecordTimer.clearTime();
                    mRecordTimer.cancelShowTimer();
                    iv_Main_TakeVideo.setImageResource(R.drawable.main_takevideo);
                }
            }
        } else {
            Toast.makeText(MainActivity.this, "USB摄像头没有连接", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Removes the listener while setting the checked state, so setChecked does not call
     * onCheckedChanged, which would open the dialog or close the camera. The finally block
     * reattaches it even if setChecked throws. Work is posted to the UI thread because USB
     * callbacks call this.
     */
    private void setCameraButton(final boolean isOn) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCameraButton != null) {
                    try {
                        mCameraButton.setOnCheckedChangeListener(null);
                        mCameraButton.setChecked(isOn);
                    } finally {
                        mCameraButton.setOnCheckedChangeListener(mOnCheckedChangeListener);
                    }
                }
            }
        }, 0);
    }

    /**
     * 处理拍照、录像状态和存储卡已满的消息
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 21 plays the shutter sound and captures at the default size, but only while the
                // camera is open and the storage permission check passes.
                case 21:
                    if (mCameraHandler.isOpened()) {
                        if (checkPermissionWriteExternalStorage()) {
                            soundPlay.playShutter();//拍照快门音
                            mCameraHandler.captureStill();
                        }
                    }
                    break;
                // 16 shows the record-time label, reset to REC:00:00:00, and switches to the stop
                // icon.
                case 16:
                    tv_Main_RecordTime.setVisibility(View.VISIBLE);
                    iv_Main_TakeVideo.setImageResource(R.drawable.main_stoprecord);
                    tv_Main_RecordTime.setText("REC:" + String.format("%02d", 0) + ":" + String.format("%02d", 0) + ":" + String.format("%02d", 0));
                    break;
                // 17 restores the video icon and hides the time label.
                case 17:
                    iv_Main_TakeVideo.setImageResource(R.drawable.main_takevideo);
                    tv_Main_RecordTime.setVisibility(View.INVISIBLE);
                    break;
                case 18:
                    Toast.makeText(MainActivity.this, R.string.SD_card_full, Toast.LENGTH_LONG).show();
                    break;
            }
            // Reports every message as handled, including ones whose what matches no case.
            return true;
        }
    });

    private int count = 0;
    /**
     * The last accepted angle in radians. doExecuteDegree measures each new angle against it and
     * moves it only when a threshold is passed.
     */
    double lastAngle = 0;

    /**
     * 跳转到activity
     *
     * @param activity
     */
    private void startIntent(Class<?> activity) {
        Log.e(TAG, "startIntent");
        // This activity is finished before the next one starts, so it is not left on the back
        // stack.
        finish();
        Intent mIntent = new Intent(this, activity);
        startActivity(mIntent);
    }

    //获取角度并执行
    private void doExecuteDegree(int s_x, int s_y, int s_z, int x, int y, int z) {
        // y and z are already folded to 0..512, so atan gives 0 to π/2. The raw values then pick
        // the quadrant. Example: y=100 and z=100 give π/4. s_z=924 turns that into 3π/4, and
        // s_y=924 then gives 2π−3π/4=5π/4. If z is 0, the division yields Infinity and atan gives
        // π/2.
        double degrees = Math.atan(y / (double) z);
        Log.e(TAG, "sensor X:" + s_x + "  Y:" + s_y + " Z:" + s_z);
        if (s_z > 512) {
            degrees = Math.PI - degrees;
        }
        if (s_y > 512) {
            degrees = 2 * Math.PI - degrees;
        }
        Log.e(TAG, "sensor:" + degrees);

        // A small x means a larger change (0.09 rad, about 5°) is needed before the angle counts.
        // Otherwise 0.005 rad is enough. lastAngle moves only when the threshold is crossed, so
        // slow drift adds up until it passes.
        if (x < 20) {
            if (Math.abs(degrees - lastAngle) > 0.09) {
                mAccelerometer = degrees;
                lastAngle = degrees;
            } else {
                mAccelerometer = 0;
            }
        } else {
            if (Math.abs(degrees - lastAngle) > 0.005) {
                mAccelerometer = degrees - lastAngle;
                mAccelerometer = degrees;
                lastAngle = degrees;
            } else {
                mAccelerometer = 0;
            }
        }

        // If both folded y and z are below 64, any accepted angle is overridden with 0.
        if (z < 64 && y < 64) {
            mAccelerometer = 0;
        }
        // Radians are truncated to whole degrees. 5π/4 becomes 225, and arg1 then carries
        // 360−225=135.
        mDegree = (int) (degrees * (180f / Math.PI));
        Message msg = handler.obtainMessage();
        msg.arg1 = (int) (360f - mDegree);
        msg.what = 4384;
        handler.sendMessage(msg);
    }

    private double mAccelerometer;

    /**
     * Starts a background thread that waits 5 s, then reads sensor registers through the extension
     * unit every 30 ms for as long as the camera is open. It uses one register layout for
     * DEVICE_XH_ID_VENDOR and another for all other vendors. An IllegalStateException ends the
     * loop.
     */
    private void testGetAccelerometer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "testGetAccelerometer");
                SystemClock.sleep(5000);
                int unitId = 0x10000001;
                int index = 0;
                int[] values = new int[4];
                int out = 0;
                try {
                    while (MainActivity.this.isActive()) {
                        if (mDeviceIdVendor == DEVICE_XH_ID_VENDOR) {
                            // Until a positive index has been read, each pass only fetches the
                            // index. Later passes use it for the data reads.
                            if (index <= 0) {
                                index = getExUnitValue(unitId, 0x04, 0);
                            } else {
                                // Four write-then-read rounds, one per value. values[0] is the low
                                // byte of the read. The others are 10-bit numbers: the high byte
                                // shifted left by 2 plus the top two bits of the low byte. For
                                // example, 0xAB40 gives 684+1=685.
                                for (int i = 0; i < 4; i++) {
                                    setExUnitValue(0x10000002, 0x04, i * 2, index);
                                    out = getExUnitValue(0x10000002, 0x04, index);
                                    if (i == 0) {
                                        values[i] = out & 0x00ff;
                                    } else {
                                        values[i] = ((out >> 8 & 0x00ff) << 2) + ((out & 0x00ff) >> 6);
                                    }
                                }
                                Log.e(TAG, "sensor:" + values[0] + "  X:" + values[1] + "  Y:" + values[2] + " Z:" + values[3]);
                                // The three axes are used only when the first value equals 0x86.
                                // Otherwise the sample is dropped.
                                if (values[0] == 0x86) {
                                    int s_x, s_y, s_z, x, y, z;
                                    s_x = values[1];
                                    s_y = values[2];
                                    s_z = values[3];

                                    // Values of 512 or more are mirrored to 1024 minus the value,
                                    // giving a magnitude from 0 to 512. 1000 becomes 24 and 300
                                    // stays 300.
                                    x = s_x >= 512 ? 1024 - s_x : s_x;
                                    y = s_y >= 512 ? 1024 - s_y : s_y;
                                    z = s_z >= 512 ? 1024 - s_z : s_z;
                                    doExecuteDegree(s_x, s_y, s_z, x, y, z);
                                }
                            }
                        } else {
                            if (index <= 0) {
                                index = getExUnitValue(unitId, 0x03, 0);
                            } else {
                                out = getExUnitValue(0x10000002, 0x03, index);
                            }
                            // Packing: bits 20 and up hold x, bits 10 to 19 hold y and bits 0 to 9
                            // hold z. For example, (300<<20)|(700<<10)|50 gives 300, 700 and 50. A
                            // zero or negative out skips the sample.
                            if (out > 0) {
                                // 三轴数据各占10位
                                int s_x, s_y, s_z, x, y, z;
                                s_x = out >> 20;
                                s_y = (out & 0xFFC00) >> 10;
                                s_z = out & 0x3FF;

                                x = s_x >= 512 ? 1024 - s_x : s_x;
                                y = s_y >= 512 ? 1024 - s_y : s_y;
                                z = s_z >= 512 ? 1024 - s_z : s_z;
                                doExecuteDegree(s_x, s_y, s_z, x, y, z);
                            }
                        }

                        // Sets the polling rate at about 33 reads per second.
                        SystemClock.sleep(30);
                    }
                } catch (IllegalStateException e) {
                    Log.e(TAG, "illegal state exception");
                }
            }
        }).start();
    }


    /***********************
     * below is uvc function
     ***********************/

    /**
     * 读取UVC控制值，mCameraHandler为空时返回0
     */
    private int getValue(final int flag) {
        // Copies the field to a local first, so a handler set to null by onDestroy between the
        // check and the call cannot cause a NullPointerException. Returns 0 when there is no
        // handler.
        final UVCCameraHandler handler = mCameraHandler;
        return handler != null ? handler.getValue(flag) : 0;
    }

    private int getExUnitValue(int unit, int cs, int index) {
        final UVCCameraHandler handler = mCameraHandler;
        return handler != null ? handler.getExUnitValue(unit, cs, index) : 0;
    }

    /**
     * Same local copy of the handler. Returns 0 when there is none, without writing anything.
     */
    private int setExUnitValue(int unit, int cs, int index, int value) {
        final UVCCameraHandler handler = mCameraHandler;
        return handler != null ? handler.setExUnitValue(unit, cs, index, value) : 0;
    }

    private int setValue(final int flag, final int value) {
        final UVCCameraHandler handler = mCameraHandler;
        return handler != null ? handler.setValue(flag, value) : 0;
    }

    private int resetValue(final int flag) {
        final UVCCameraHandler handler = mCameraHandler;
        return handler != null ? handler.resetValue(flag) : 0;
    }

    /**
     * Used as the polling thread's loop condition, so that thread ends once the camera closes or
     * the handler is released.
     */
    private boolean isActive() {
        final UVCCameraHandler handler = mCameraHandler;
        return handler != null && handler.isOpened();
    }

    private boolean checkSupportFlag(final int flag) {
        final UVCCameraHandler handler = mCameraHandler;
        return (handler != null) && handler.checkSupportFlag(flag);
    }

    /**
     * Cancels any pending hide before posting a new one, so each tap restarts the full 1500 ms
     * window instead of hiding early.
     */
    private void hideTipsLater() {
        mViewHandler.removeCallbacks(mHideTipsRunnable);
        mViewHandler.postDelayed(mHideTipsRunnable, mTipsShowMs);
    }

    /**
     * Turns each occurrence of the user-agreement title and then each occurrence of the
     * privacy-policy title into a clickable span. Each search resumes after the previous match, so
     * repeated titles all get spans. A string with neither title comes back unchanged.
     */
    private SpannableString generateSp(String desStr) {
        SpannableString sp = new SpannableString(desStr);
        int textStart = 0;
        int textEnd = 0;
        while ((textStart = desStr.indexOf("《用户协议》", textEnd)) > -1) {
            textEnd = textStart + "《用户协议》".length();
            sp.setSpan(new QMUITouchableSpan(getResources().getColor(R.color.blue), getResources().getColor(R.color.blue),
                    getResources().getColor(com.unad.sdk.R.color.white), getResources().getColor(com.unad.sdk.R.color.white)) {
                @Override
                public void onSpanClick(View widget) {
                    // Finishes this activity, then opens PolicyActivity with index 1 for the
                    // agreement. The policy span below passes 0.
                    finish();
                    Intent intent = new Intent(MainActivity.this, PolicyActivity.class);
                    intent.putExtra("index", 1);
                    startActivity(intent);


                }
            }, textStart, textEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        textStart = 0;
        textEnd = 0;
        while ((textStart = desStr.indexOf("《隐私政策》", textEnd)) > -1) {
            textEnd = textStart + "《隐私政策》".length();
            sp.setSpan(new QMUITouchableSpan(getResources().getColor(R.color.blue), getResources().getColor(R.color.blue),
                    getResources().getColor(com.unad.sdk.R.color.white), getResources().getColor(com.unad.sdk.R.color.white)) {
                @Override
                public void onSpanClick(View widget) {
                    finish();
                    Intent intent = new Intent(MainActivity.this, PolicyActivity.class);
                    intent.putExtra("index", 0);
                    startActivity(intent);

                }
            }, textStart, textEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }

    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    //初始化默认第一个USB设备的权限
    private final void setDefaultUsbDevice() {//设置默认的USB设配
        // Only the first filter from the device_filter XML is used, so that XML must yield at
        // least one filter. With no matching device, nothing is recorded or requested.
        List<DeviceFilter> deviceFilters = DeviceFilter.getDeviceFilters(this, R.xml.device_filter);
        List<UsbDevice> devices = mUSBMonitor.getDeviceList(deviceFilters.get(0));
        if (devices.size() > 0) {//判断是否有监听的设备列表
            UsbDevice device = devices.get(0);//获取第一个设置为默认设备
            mDeviceIdVendor = device.getVendorId();//获取USB的VendorId
            if (!mHasRequest) {
                // Requests permission only while no earlier request has been recorded, so repeated
                // attaches do not stack permission prompts.
                mHasRequest = mUSBMonitor.requestPermission(device);
            }
        }
    }

    /**
     * Stores the first-run flag. The dialog's start button sets it false.
     */
    public static void writeFirst(Context context, boolean state) {
        SharedPreferences.Editor editor = context.getSharedPreferences("First",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("First", state);
        editor.commit();
    }

    /**
     * Defaults to true, so a fresh install is treated as a first run.
     */
    public static boolean readFirst(Context context) {
        return context.getSharedPreferences("First", Context.MODE_PRIVATE)
                .getBoolean("First", true);
    }

}
