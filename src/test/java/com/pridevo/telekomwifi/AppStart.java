/*
 * Drives SplashScreen and then MainActivity through Robolectric, with Device faking Wi-Fi and
 * moving the clock and PortalStandIn answering the app's HTTP as its proxy. start calls launch,
 * steps through the help popup when one is showing, then calls follow; it runs launch and follow a
 * second time and hands the last screen to save. follow has to come after launch, because it reads
 * the activity the splash started from the shadow application.
 */
package com.pridevo.telekomwifi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import portal.PortalStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): plays the system's part only. The device is on the operator's Wi-Fi, the
 * portal stand-in answers, SplashScreen is launched as the launcher does, the clock runs, each
 * activity the app starts is built from its intent, and a new user presses OK on the terms. Then
 * the app is launched again, as a returning user. Prints each screen; saves the last as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        PortalStandIn portal = PortalStandIn.start(new File("stubs"));
        portal.useAsProxy();
        Device.joined(Device.SSID);

        launch();
        PopupWindow help = shadowOf(app).getLatestPopupWindow();
        // No popup, or a hidden one, means this launch has no help step, so start goes straight to
        // follow.
        if (help != null && help.isShowing()) {
            ViewPager pager = (ViewPager) help.getContentView().findViewById(R.id.help_screen_viewpager);
            for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page, false);
                // Lets the pager lay out the page it moved to before its children are read.
                Device.advance(100);
                for (int child = 0; child < pager.getChildCount(); child++) {
                    View shown = pager.getChildAt(child);
                    // A ViewPager keeps neighbouring pages as children too. The page on screen is
                    // the one whose left edge equals the scroll offset: for example, page 3 of a
                    // 480-pixel pager with no margin sits at left 960 while scrollX is 960.
                    if (shown.getLeft() == pager.getScrollX()) {
                        TextView text = (TextView) shown.findViewById(R.id.template_help_text);
                        // A page without template_help_text is printed as the terms page.
                        System.out.println("  help page " + (page + 1) + ": " + (text != null ? text.getText() : "terms, OK button"));
                    }
                }
            }
            System.out.println("  pressing OK on the terms");
            help.getContentView().findViewById(R.id.tos_popup_btn_ok).performClick();
        }
        follow();

        System.out.println("Launching again");
        launch();
        Activity screen = follow();
        save(screen, new File("target/app-start.png"));
        portal.stop();
    }

    private void launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashScreen.class.getName());
        Activity splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        Device.advance(100);
        print(splash);
    }

    /** Runs the clock until the app starts its next activity, builds it, lets its loop run. */
    private Activity follow() throws Exception {
        // 7000 ms covers the wait before the next activity starts, which FirstLaunchTest places
        // between 6900 and 7100 ms after OK.
        Device.advance(7000);
        Intent next = shadowOf(app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int tick = 0; tick < 3; tick++) {
            // The first 200 ms lets the loop's first pass run, and each 15000 ms step lets one
            // more pass run; settle then gives OkHttp a second to answer.
            Device.advance(tick == 0 ? 200 : 15000);
            Device.settle();
        }
        print(main);
        return main;
    }

    private void print(Activity activity) {
        StringBuilder line = new StringBuilder("Screen: " + activity.getClass().getSimpleName());
        if (activity instanceof MainActivity) {
            line.append(", page \"").append(activity.getTitle()).append('"');
            TextView status = (TextView) activity.findViewById(R.id.home_session_top_panel_status_text);
            // Only some pages have the status text, so when the view is missing it is left out of
            // the line.
            if (status != null) {
                line.append(", status \"").append(status.getText()).append('"');
            }
        }
        System.out.println(line);
    }

    private void save(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view has a size once setup has laid it out, and NATIVE graphics mode makes
        // draw fill in real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getPath());
    }
}
