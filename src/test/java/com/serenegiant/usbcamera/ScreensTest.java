/*
 * Checks the screens reached from MainActivity under Robolectric, using launchAccepted, click and
 * app inherited from AppTest. Each test that clicks through from MainActivity hands the result to
 * opened. opened checks that MainActivity left and rebuilds the target screen from the very intent
 * MainActivity sent, so its extras arrive as they would on a device. assertBackStartsMain then
 * checks that pressing back finishes a screen and starts MainActivity again. The policy test
 * builds its screen directly instead of clicking through.
 */
package com.serenegiant.usbcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.tioxing.help.R;
import com.tony.molink.util.FormatParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTest {

    /** The screen that MainActivity's button or link started, as Android builds it. */
    private static <T extends Activity> T opened(Activity from, Class<T> screen) {
        // MainActivity is expected to finish itself when it opens another screen.
        assertTrue(from.isFinishing());
        // getNextStartedActivity takes the intent off the shadow's queue, so each start is seen
        // once; if nothing was started it gives null and the next line fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() drives the new screen through create, start and resume until it is visible, as
        // Android would after the start.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void assertBackStartsMain(Activity screen) {
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsListsSizesAndSavesTheChosenIndex() {
        MainActivity main = launchAccepted().get();
        // Set before the click so the settings screen has two sizes to show, one row per size in
        // this order.
        MainActivity.mPreviewSizes = new ArrayList<>(Arrays.asList(new FormatParser.PreviewSize(640, 480), new FormatParser.PreviewSize(1280, 720)));
        click(main, R.id.iv_Main_Setting);
        SetActivity set = opened(main, SetActivity.class);
        ListView list = set.getListView();
        assertEquals(2, list.getCount());
        assertEquals("1280 x 720", list.getItemAtPosition(1));
        shadowOf(list).performItemClick(1);
        // The chosen row's position, 1, is stored under the key DefaultResolution in the
        // preferences file of the same name; -1 is only the fallback for a missing value.
        assertEquals(1, set.getSharedPreferences("DefaultResolution", Context.MODE_PRIVATE).getInt("DefaultResolution", -1));
        assertTrue(set.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsWithoutCameraListsNothing() {
        MainActivity main = launchAccepted().get();
        // No sizes are given in this test, so the settings list is expected to be empty.
        click(main, R.id.iv_Main_Setting);
        assertEquals(0, opened(main, SetActivity.class).getListView().getCount());
    }

    @Test
    public void helpShowsTextAndBackReturnsToMain() {
        MainActivity main = launchAccepted().get();
        click(main, R.id.iv_help);
        HelpActivity help = opened(main, HelpActivity.class);
        assertEquals(main.getString(R.string.help_text), ((TextView) help.findViewById(R.id.tv_text)).getText().toString());
        assertBackStartsMain(help);
    }

    @Test
    public void policyShowsTheIndexedTextAndBackReturnsToMain() {
        String[] titles = {"《隐私政策》", "《用户协议》"};
        for (int index = 0; index < 2; index++) {
            // PolicyActivity is built directly with an index extra, 0 and then 1, and that index
            // picks both its title and its text from policy_texts.
            Intent intent = new Intent(app, PolicyActivity.class).putExtra("index", index);
            PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
            assertEquals(titles[index], policy.getTitle().toString());
            assertEquals(app.getResources().getStringArray(R.array.policy_texts)[index],
                    ((TextView) policy.findViewById(R.id.tv_text)).getText().toString());
            assertBackStartsMain(policy);
        }
    }
}
