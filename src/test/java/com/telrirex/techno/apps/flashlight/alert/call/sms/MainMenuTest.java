/*
 * Robolectric tests of the main menu that MainActivity hosts. They cover which screen or
 * permission request each button leads to, the accessibility prompt, two static helpers of
 * ActivityAik, and the promotion images. click drains the main looper after each click and returns
 * the next started activity. serveProducts runs a local HTTP server as the JVM's HTTP proxy, so
 * that requests for apps.example URLs reach it. It also runs AsyncTasks inline, so the images are
 * set before the test reads them.
 */
package com.telrirex.techno.apps.flashlight.alert.call.sms;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import com.jzz.the.it.solution.market.library.activity.PromotionalApps;
import com.sun.net.httpserver.HttpServer;
import com.telrirex.techno.apps.flashlight.alert.call.sms.flashernotifications.ServiceNotificationAccess;
import com.telrirex.techno.apps.flashlight.alert.call.sms.newbuilt.BatteryisLow;
import com.telrirex.techno.apps.flashlight.alert.call.sms.newbuilt.CallonFlasher;
import com.telrirex.techno.apps.flashlight.alert.call.sms.newbuilt.ClapOnFlasher;
import com.telrirex.techno.apps.flashlight.alert.call.sms.newbuilt.SMSonFlasher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes images as Android does
public class MainMenuTest
{
  private final Application app = RuntimeEnvironment.getApplication();
  private MainActivity menu;

  private MainActivity start() {
    // Keeps the activity in menu for click and width.
    return menu = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  private Intent click(int button) {
    menu.findViewById(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Null when the click started no activity, as with the notification prompt.
    return shadowOf(menu).getNextStartedActivity();
  }

  private void assertOpens(Class<?> screen, Intent started) {
    assertEquals(screen.getName(), started.getComponent().getClassName());
  }

  @Test public void buttonsWithPermissionsOpenTheirScreens() {
    // With every permission granted, each button opens its screen directly.
    shadowOf(app).grantPermissions(CAMERA, READ_CONTACTS, READ_PHONE_STATE, READ_SMS, RECORD_AUDIO);
    start();
    assertOpens(CallonFlasher.class, click(R.id.app1));
    assertOpens(SMSonFlasher.class, click(R.id.app2));
    assertOpens(ClapOnFlasher.class, click(R.id.app4));
    assertOpens(BatteryisLow.class, click(R.id.app5));
    assertOpens(PromotionalApps.class, click(R.id.app6));
  }

  @Test public void missingPermissionsAreRequested() {
    // Only two permissions are granted, so each checked button lacks at least one of the
    // permissions it needs.
    shadowOf(app).grantPermissions(CAMERA, READ_CONTACTS);
    int[] buttons = {R.id.app1, R.id.app2, R.id.app4};
    // Row i lists, in order, the permissions requested for buttons[i]. The request names already
    // granted permissions too, such as CAMERA.
    String[][] asked = {{CAMERA, READ_CONTACTS, READ_PHONE_STATE}, {READ_SMS, READ_CONTACTS, READ_PHONE_STATE},
            {CAMERA, RECORD_AUDIO, READ_PHONE_STATE}};
    for (int code = 0; code < 3; code++) {
      start(); // an activity takes one request at a time
      assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", click(buttons[code]).getAction()); // no screen
      ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
      assertEquals(code, request.requestCode & 0xffff); // the support library adds the fragment's index above
      assertArrayEquals(asked[code], request.requestedPermissions);
    }
  }

  @Test public void notificationWithServiceOffGuidesToSettings() {
    start();
    // The accessibility service is off by default, so the click shows a dialog instead of starting
    // an activity.
    assertNull(click(R.id.app3));
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());
  }

  @Test public void accessibilityServiceMustBeThisAppsAndOn() {
    String service = app.getPackageName() + "/" + ServiceNotificationAccess.class.getName();
    // This app's service follows another entry after a colon, but ACCESSIBILITY_ENABLED is still
    // unset.
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "other.app/.Service:" + service);
    assertFalse(ActivityAik.isAccessibilitySettingsOn(app));
    Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
    // Both the global switch and this app's entry are needed. With the switch on, dropping the
    // entry makes the check fail again.
    assertTrue(ActivityAik.isAccessibilitySettingsOn(app));
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "other.app/.Service");
    assertFalse(ActivityAik.isAccessibilitySettingsOn(app));
  }

  @Test public void convertinputStreamToStringEndsEachLine() throws Exception {
    // CRLF is read as a single line break, and a final line without a terminator still gets one.
    assertEquals("a\nb\n", ActivityAik.convertinputStreamToString(new ByteArrayInputStream("a\r\nb".getBytes("UTF-8"))));
    assertEquals("", ActivityAik.convertinputStreamToString(null));
  }

  /** Serves app.json and images 1 to 3 of the given size (0: not found) as the proxy for apps.example. */
  private void serveProducts(int... sizes) throws Exception {
    // Port 0 picks a free port, and a backlog of 0 uses the system default.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      // The catalogue's three image URLs are apps.example/1 to /3, and the proxy sends them back
      // to this server by path.
      byte[] body = "{\"apps\":[{\"image\":\"http://apps.example/1\",\"image2\":\"http://apps.example/2\",\"image3\":\"http://apps.example/3\"}]}".getBytes();
      if (!path.endsWith(".json")) {
        // Path "/2" picks sizes[1]. A size of 0 leaves the body empty.
        int size = sizes[Integer.parseInt(path.substring(1)) - 1];
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        if (size > 0)
          ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", png);
        body = png.toByteArray();
      }
      // An empty body is answered with 404 and length −1, meaning no body. Otherwise the answer is
      // 200 with the exact length.
      exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    // Java's HttpURLConnection honours these properties, so plain http requests go through this
    // server.
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    // AsyncTasks run on the calling thread, so the downloads finish within start and the idle that
    // follows.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    try {
      start();
      shadowOf(Looper.getMainLooper()).idle();
    } finally {
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
      server.stop(0);
    }
  }

  private int width(int image) {
    BitmapDrawable drawable = (BitmapDrawable) ((ImageView) menu.findViewById(image)).getDrawable();
    // Gives 0 when no bitmap was set, as happens after a failed load.
    return drawable == null ? 0 : drawable.getBitmap().getWidth();
  }

  @Test public void promotionImagesFillTheThreeViews() throws Exception {
    serveProducts(4, 5, 6);
    assertArrayEquals(new int[]{4, 5, 6}, new int[]{width(R.id.img1), width(R.id.img2), width(R.id.img3)});
  }

  @Test public void oneFailedImageLeavesTheViewsAlone() throws Exception {
    // A 404 on the third image leaves all three views empty, not just the third.
    serveProducts(4, 5, 0);
    assertArrayEquals(new int[]{0, 0, 0}, new int[]{width(R.id.img1), width(R.id.img2), width(R.id.img3)});
  }
}
