/*
 * Starts the app the way the launcher would. It resolves the launcher activity from the package
 * manager and builds it on a 360x640dp xhdpi screen with native graphics. It waits for the sign-in
 * and a non-empty country label. It then prints the visible texts under the content view and
 * writes a PNG of the whole window. AppHost supplies the API server, the bound services and the
 * VPN consent, and the finally block closes it even when a step throws.
 */
package com.abb.vpn;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anchorfree.hydrasdk.HydraSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.vpn.VpnFixture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in its host: the launcher activity of the manifest, with the local API server
 * running and the SDK's services bound; prints what the screen shows and saves a screenshot
 * (system property "screenshot", default target/screenshot.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VpnFixture.TunBuilder.class, qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertNotNull("no launcher activity in the manifest", launch);
            // asSubclass throws ClassCastException if the manifest's launcher class is not an
            // Activity.
            Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // Passing the launch intent gives the activity the same intent the launcher would
            // send.
            Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
            AppHost.await(HydraSdk::isLoggedIn);
            // Loops until the label's text is non-empty, whatever country it names.
            AppHost.await(() -> false == ((TextView) activity.findViewById(R.id.textCountry)).getText().toString().isEmpty());

            // The decor view is the window's root and is used for the screenshot size; the
            // printout starts at android.R.id.content, the app's own layout.
            View root = activity.getWindow().getDecorView();
            System.out.println("API server: " + host.api.baseUrl() + ", signed in: " + HydraSdk.isLoggedIn());
            System.out.println("Screen " + screen.getName() + ", title \"" + activity.getTitle() + "\"");
            print(root.findViewById(android.R.id.content), "  ");
            File file = new File(System.getProperty("screenshot", "target/screenshot.png"));
            // Sized from the decor view as laid out by setup(); the NATIVE graphics mode on the
            // class is what makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Works from the absolute file because a bare name such as "shot.png" has a null
            // parent.
            file.getAbsoluteFile().getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so Android ignores the quality value of 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot " + root.getWidth() + "x" + root.getHeight() + ": " + file.getAbsolutePath());
        } finally {
            host.close();
        }
    }

    /** The visible text views in layout order, buttons marked. */
    private static void print(View view, String indent) {
        // A hidden group returns here, so none of its children are printed either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons extend TextView, so they pass this check and are only marked; empty texts are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof android.widget.Button ? "[button] " : "";
            System.out.println(indent + kind + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The same indent goes to every depth, so the output is a flat list in layout
                // order.
                print(group.getChildAt(i), indent);
            }
        }
    }
}
