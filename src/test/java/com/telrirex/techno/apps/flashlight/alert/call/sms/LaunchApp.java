/*
 * Asks the package manager for this package's launch intent and loads the activity class it names,
 * so the test follows the manifest's launcher entry instead of naming a class. It sets that
 * activity up with Robolectric, walks its view tree and renders the decor view with native
 * graphics into a PNG file.
 */
package com.telrirex.techno.apps.flashlight.alert.call.sms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Starts the app as the launcher does, prints the menu and writes target/launch.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp
{
  @Test public void launch() throws Exception {
    Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    // Class.forName and asSubclass fail the test if the launch component is missing or is not an
    // Activity.
    Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
    View screen = Robolectric.buildActivity(start, launcher).setup().get().getWindow().getDecorView();
    printButtons(screen);
    // Uses the laid-out decor view's size. Native graphics mode makes draw produce real pixels.
    Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(shot));
    // The path is relative to the working directory, and the stream throws if there is no target
    // folder there.
    try (FileOutputStream png = new FileOutputStream("target/launch.png")) {
      shot.compress(Bitmap.CompressFormat.PNG, 100, png);
    }
    System.out.println("Screen written to target/launch.png");
  }

  /**
   * Depth-first walk, so buttons print in view-tree order.
   */
  private static void printButtons(View view) {
    if (view instanceof Button)
      System.out.println("Button: " + ((Button) view).getText());
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
        printButtons(((ViewGroup) view).getChildAt(i));
  }
}
