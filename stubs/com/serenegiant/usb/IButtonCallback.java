/* Stand-in for the outside USB camera library's IButtonCallback: a press of the camera's own button. */
package com.serenegiant.usb;

public interface IButtonCallback {
    void onButton(int button, int state);
}
