/*
 * Drives the app's main menu screen: each button checks the runtime permissions its feature needs,
 * then opens that feature's activity. For the call and clap features it first shows an
 * interstitial ad if one is loaded, and the ad's close callback then opens the activity. Two ad
 * objects live in fields: the Google one is reloaded after each close and the Facebook one is
 * rebuilt after each dismissal, while forCaller and fb_adclick record which screen the pending
 * close should open. On view creation a background task fetches a JSON list from a server,
 * downloads images through OpenHttpConnection and DownloadImage, and shows the first three in the
 * image views. A static settings check gates the notification screen behind a guide dialog until
 * the app's accessibility service is enabled.
 */
package com.telrirex.techno.apps.flashlight.alert.call.sms;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.jzz.the.it.solution.market.library.activity.PromotionalApps;
import com.telrirex.techno.apps.flashlight.alert.call.sms.flashernotifications.ListVonApps;
import com.telrirex.techno.apps.flashlight.alert.call.sms.newbuilt.BatteryisLow;
import com.telrirex.techno.apps.flashlight.alert.call.sms.newbuilt.CallonFlasher;
import com.telrirex.techno.apps.flashlight.alert.call.sms.newbuilt.ClapOnFlasher;
import com.telrirex.techno.apps.flashlight.alert.call.sms.newbuilt.SMSonFlasher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAik extends Fragment
{
  /**
   * Filled by LoadAllProducts from the last entry of the fetched array; parsedString starts as the
   * empty string, so a failed fetch sends the parse step into its JSONException handler.
   */
  String parsedString,link,link2,link3,Remarks,ImageURL,ImageURL2,ImageURL3,ImageURL4, DImageURL1,DImageURL2,DImageURL3,DImageURL4,Dlink1,Dlink2,Dlink3,Dlink4;
  /**
   * Downloaded images, null when a URL fails or answers with a non-OK status; only the first three
   * are put on screen.
   */
  Bitmap bitmap,bitmap2,bitmap3,Dbitmap1,Dbitmap2,Dbitmap3,Dbitmap4;
  Button flashOnCall,flashOnNotification,flashOnClap,settings,discover,flashOnSMS;
  /**
   * Tells the Facebook ad's dismissal callback which activity to open; the clap button sets it to
   * "clap" before showing the ad.
   */
  String fb_adclick;
  /**
   * Read by the Google ad's close callback to choose between the call and SMS screens; it starts
   * true.
   */
  boolean forCaller=true;
  com.google.android.gms.ads.InterstitialAd mInterstitialAd;
  ImageView img1,img2,img3;
  InterstitialAd interstitialAd_fb;
  public ActivityAik(){
    parsedString="";
  }
  @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.testing_first, null);



    flashOnCall    =  view.findViewById(R.id.app1);
    flashOnNotification    =  view.findViewById(R.id.app3);
    flashOnClap    =  view.findViewById(R.id.app4);
    settings    =  view.findViewById(R.id.app5);
    discover    =  view.findViewById(R.id.app6);
    flashOnSMS    =  view.findViewById(R.id.app2);
    img1 = view.findViewById(R.id.img1);
    img2 = view.findViewById(R.id.img2);
    img3 = view.findViewById(R.id.img3);
    // Starts the network fetch right away; its onPostExecute writes into img1 to img3, which is
    // why the views are looked up first.
    new LoadAllProducts().execute();
    // The Google ad object must exist before requestNewInterstitial, which loads into it.
    mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getActivity());
    mInterstitialAd.setAdUnitId(getString(R.string.adintertitial));
    requestNewInterstitial();
    loadInterstitialAd_fb();
    // After the Google ad is closed a fresh ad is requested for the next tap, then the screen the
    // tap was for is opened, because StartForCaller does not start it when it shows the ad.
    mInterstitialAd.setAdListener(new AdListener()
    {
      @Override public void onAdClosed() {

        requestNewInterstitial();
        if(forCaller)
        startActivity(new Intent(getActivity(), CallonFlasher.class));
        else
          startActivity(new Intent(getActivity(), SMSonFlasher.class));

      }
    });


    flashOnCall.setOnClickListener(new View.OnClickListener()
    {
      @TargetApi(Build.VERSION_CODES.M) @Override public void onClick(View arg0) {
        // From Android M permissions are granted at run time, so all three must be held; below M
        // they come with installation and the feature opens directly. If any is missing, all three
        // are requested under request code 0 and nothing else happens on this tap.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
          int hasCameraPermission = ContextCompat.checkSelfPermission(getActivity(),android.Manifest.permission.CAMERA);
          int hasContactPermission = ContextCompat.checkSelfPermission(getActivity(),android.Manifest.permission.READ_CONTACTS);
          int hasPhonePermission = ContextCompat.checkSelfPermission(getActivity(),android.Manifest.permission.READ_PHONE_STATE);
          if(hasCameraPermission == PackageManager.PERMISSION_GRANTED && hasContactPermission == PackageManager.PERMISSION_GRANTED && hasPhonePermission==PackageManager.PERMISSION_GRANTED)
          StartForCaller();
          else
            requestPermissions(new String[]{android.Manifest.permission.CAMERA,android.Manifest.permission.READ_CONTACTS,android.Manifest.permission.READ_PHONE_STATE},0);

        }else StartForCaller();

      }
    });

    flashOnSMS.setOnClickListener(new View.OnClickListener()
    {
      @TargetApi(Build.VERSION_CODES.M) @Override public void onClick(View arg0) {
        // Same check as the call button with READ_SMS in place of CAMERA and request code 1; this
        // path opens SMSonFlasher without an ad.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
          int hasSmsPermission = ContextCompat.checkSelfPermission(getActivity(),android.Manifest.permission.READ_SMS);
          int hasContactPermission = ContextCompat.checkSelfPermission(getActivity(),android.Manifest.permission.READ_CONTACTS);
          int hasPhonePermission = ContextCompat.checkSelfPermission(getActivity(),android.Manifest.permission.READ_PHONE_STATE);
          if(hasSmsPermission == PackageManager.PERMISSION_GRANTED && hasContactPermission == PackageManager.PERMISSION_GRANTED && hasPhonePermission==PackageManager.PERMISSION_GRANTED)
            StartForSMS();
          else
            requestPermissions(new String[]{android.Manifest.permission.READ_SMS,android.Manifest.permission.READ_CONTACTS,android.Manifest.permission.READ_PHONE_STATE},1);

        }else StartForSMS();
      }
    });

    flashOnNotification.setOnClickListener(new View.OnClickListener()
    {
      @Override public void onClick(View arg0) {

        // The notification flasher opens only once the app's accessibility service is enabled;
        // otherwise the user gets a dialog leading to system settings. Any exception is only
        // logged.
        try
        {
          if (isAccessibilitySettingsOn(getActivity()))
          startActivity(new Intent(getActivity(), ListVonApps.class));
          else
            accessGuideDialogue();
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }
    });

    settings.setOnClickListener(new View.OnClickListener()
    {
      @Override public void onClick(View arg0) {
        startActivity(new Intent(getActivity(), BatteryisLow.class));
      }
    });
    discover.setOnClickListener(new View.OnClickListener()
    {
      @Override public void onClick(View arg0) {
        try
        {
          // PromotionalApps comes from a library; a failure to start it is logged and the tap does
          // nothing.
          startActivity(new Intent(getActivity(), PromotionalApps.class));
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }
    });


    flashOnClap.setOnClickListener(new View.OnClickListener()
    {
      @TargetApi(Build.VERSION_CODES.M) @Override public void onClick(View arg0) {
        // Needs camera, microphone and phone state on M and above, requested together under code
        // 2. With permissions in place, fb_adclick is set before show() so the dismissal callback
        // knows to open ClapOnFlasher; with no loaded ad the screen opens at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
          int hasCameraPermission = ContextCompat.checkSelfPermission(getActivity(),android.Manifest.permission.CAMERA);
          int hasAudioPermission = ContextCompat.checkSelfPermission(getActivity(),android.Manifest.permission.RECORD_AUDIO);
          int hasPhonePermission = ContextCompat.checkSelfPermission(getActivity(),android.Manifest.permission.READ_PHONE_STATE);
          if(hasCameraPermission == PackageManager.PERMISSION_GRANTED && hasAudioPermission == PackageManager.PERMISSION_GRANTED && hasPhonePermission==PackageManager.PERMISSION_GRANTED)
          {
            fb_adclick="clap";
            if(interstitialAd_fb.isAdLoaded())
            {
              interstitialAd_fb.show();
            }else
              startActivity(new Intent(getActivity(), ClapOnFlasher.class));
          }

          else
            requestPermissions(new String[]{android.Manifest.permission.CAMERA,android.Manifest.permission.RECORD_AUDIO,android.Manifest.permission.READ_PHONE_STATE},2);

        }else {
          // Below M the same ad-or-direct flow runs without a permission check.
          fb_adclick="clap";
          if(interstitialAd_fb.isAdLoaded())
          {
            interstitialAd_fb.show();
          }else
            startActivity(new Intent(getActivity(), ClapOnFlasher.class));
        }
      }
    });

    return view;

  }

  /**
   * Shows the Google ad when one is ready and leaves opening CallonFlasher to onAdClosed;
   * otherwise opens it directly.
   */
  private void StartForCaller() {
    if (mInterstitialAd.isLoaded())
    {
      mInterstitialAd.show();
      forCaller=true;
    }
    else
    {
      startActivity(new Intent(getActivity(), CallonFlasher.class));
    }
  }

  /**
   * The fetch and every image download run in doInBackground off the main thread; views are
   * touched only in onPostExecute on the main thread.
   */
  class LoadAllProducts extends AsyncTask<String,String,String>
  {

    @Override protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override protected String doInBackground(String... args) {

      try{

        // Reads the whole response body into parsedString; the JSONObject built here only checks
        // that it parses, and a network failure is logged and leaves parsedString unchanged.
        URL url = new URL("http://apps.example/server_data/app.json");
        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setAllowUserInteraction(false);
        httpConn.setInstanceFollowRedirects(true);
        httpConn.setRequestMethod("GET");
        httpConn.connect();
        InputStream is = httpConn.getInputStream();
        parsedString = convertinputStreamToString(is);
        JSONObject json = new JSONObject(parsedString);

      }catch(Exception e){
        e.printStackTrace();
      }



      try {

        JSONObject jsonObj = new JSONObject(parsedString);

        JSONArray jsonMainNode = jsonObj.optJSONArray("apps");

        int lengthJsonArr = jsonMainNode.length();  
        // Every element overwrites the same fields, so after the loop they hold the last element's
        // values; for an array of three entries, the images from index 2 are the ones kept. Images
        // download one after another on this thread.
        for(int i=0; i < lengthJsonArr; i++) {
          /****** Get Object for each JSON node.***********/
          JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

          link = jsonChildNode.optString("title1");
          link2 = jsonChildNode.optString("title2");
          link3 = jsonChildNode.optString("title3");
          Dlink1 = jsonChildNode.optString("title5");
          Dlink2 = jsonChildNode.optString("title6");
          Dlink3 = jsonChildNode.optString("title7");
          Dlink4 = jsonChildNode.optString("title8");
          ImageURL = jsonChildNode.optString("image");
          ImageURL2 = jsonChildNode.optString("image2");
          ImageURL3 = jsonChildNode.optString("image3");
          ImageURL4 = jsonChildNode.optString("image4");
          DImageURL1 = jsonChildNode.optString("image5");
          DImageURL2= jsonChildNode.optString("image6");
          DImageURL3= jsonChildNode.optString("image7");
          DImageURL4= jsonChildNode.optString("image8");
          bitmap=DownloadImage(ImageURL);
          bitmap2=DownloadImage(ImageURL2);
          bitmap3=DownloadImage(ImageURL3);
          Dbitmap1=DownloadImage(DImageURL1);
          Dbitmap2=DownloadImage(DImageURL2);
          Dbitmap3=DownloadImage(DImageURL3);
          Dbitmap4=DownloadImage(DImageURL4);

        }

      } catch (JSONException e) {
        e.printStackTrace();
      }

      return null;
    }
    @Override protected void onPostExecute(String file_url) {
      // The views are set only when all three downloads succeeded, so a partial result leaves
      // every view unchanged.
      if(bitmap!=null && bitmap2!=null && bitmap3!=null) {
        img1.setImageBitmap(bitmap);
        img2.setImageBitmap(bitmap2);
        img3.setImageBitmap(bitmap3);
      }

    }

  }

  /**
   * Returns the body stream only for HTTP 200; any other status gives null. A URL that does not
   * open an HTTP connection, or any error while connecting, becomes an IOException.
   */
  private InputStream OpenHttpConnection(String urlString) throws IOException {
    InputStream in=null;
    int response=-1;
    URL url =new URL(urlString);
    URLConnection conn = url.openConnection();
    if (!(conn instanceof HttpURLConnection))
      throw new IOException("Not an HTTP connection");
    try
    {
      HttpURLConnection httpConn = (HttpURLConnection) conn;
      httpConn.setAllowUserInteraction(false);
      httpConn.setInstanceFollowRedirects(true);
      httpConn.setRequestMethod("GET");
      httpConn.connect();
      response=httpConn.getResponseCode();
      if (response==HttpURLConnection.HTTP_OK) {
        in=httpConn.getInputStream();
      }
    }
    catch (Exception ex)
    {
      throw new IOException("Error connecting");
    }
    return in;
  }
  /**
   * Decodes one image from a URL, returning null whenever opening or reading throws IOException;
   * the stream is closed after decoding.
   */
  private Bitmap DownloadImage(String URL) {
    Bitmap bitmap=null;
    InputStream in;
    try {
      in= OpenHttpConnection(URL);
      bitmap = BitmapFactory.decodeStream(in);
      // a non-OK response yields no stream
      if (in != null) {
        in.close();
      }
    } catch (IOException e1)
    {
      e1.printStackTrace();
    }
    return bitmap;
  }


  /**
   * Reads the stream as UTF-8 line by line, ending every line with "\n", so "a\r\nb" comes back as
   * "a\nb\n". A null stream gives "", and the stream is closed even if reading fails.
   */
  public static String convertinputStreamToString(InputStream ists) throws IOException {
    if (ists != null) {
      StringBuilder sb = new StringBuilder();
      String line;
      try {
        BufferedReader r1 = new BufferedReader(new InputStreamReader(ists, "UTF-8"));
        while ((line = r1.readLine()) != null) {
          sb.append(line).append("\n");
        }
      } finally {
        ists.close();
      }
      return sb.toString();

    }
    return "";
  }

  /**
   * Called on creation and after each close, so an ad is ready for the next call-button tap.
   */
  private void requestNewInterstitial() {
    AdRequest adRequest = new AdRequest.Builder()
            .build();
    mInterstitialAd.loadAd(adRequest);
  }

  /**
   * Returns true only when accessibility is switched on globally and the app's
   * ServiceNotificationAccess component is in the enabled services list; any unexpected exception
   * yields false.
   */
  public static boolean isAccessibilitySettingsOn(Context mContext)
  {
    boolean accessibilityFound=false;
    try
    {
      String TAG = "Flash wala";
      // Stays 0 if the setting is missing, which is treated as disabled.
      int accessibilityEnabled = 0;

      try
      {
        accessibilityEnabled = Settings.Secure.getInt(mContext.getApplicationContext().getContentResolver(),Settings.Secure.ACCESSIBILITY_ENABLED);
        Log.e(TAG, "accessibilityEnabled = " + accessibilityEnabled);
      }
      catch (Settings.SettingNotFoundException e)
      {
        Log.e(TAG, "Error finding setting, default accessibility to not found: " + e.getMessage());
      }
      TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');

      if(accessibilityEnabled==1)
      {
        Log.e(TAG, "***ACCESSIBILIY IS ENABLED*** -----------------");
        // The value is a colon-separated list of package/class names; for a value holding another
        // service followed by this app's component, the splitter yields two entries and the second
        // matches, compared without regard to case.
        String settingValue = Settings.Secure.getString(mContext.getApplicationContext().getContentResolver(),Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);if (settingValue != null) {
          splitter.setString(settingValue);
          while (splitter.hasNext()) {
            String accessabilityService = splitter.next();

            Log.e(TAG, "-------------- > accessabilityService :: " + accessabilityService);
            if (accessabilityService.equalsIgnoreCase("com.telrirex.techno.apps.flashlight.alert.call.sms/com.telrirex.techno.apps.flashlight.alert.call.sms.flashernotifications.ServiceNotificationAccess")) {
              Log.e(TAG, "We've found the correct setting - accessibility is switched on!");
              accessibilityFound=true;
                break;

            }
          }
        }
      }
      else
      {
        Log.e(TAG, "***ACCESSIBILIY IS DISABLED***");
      }
    }
    catch(Exception e)
    {
      accessibilityFound=false;
    }
    return accessibilityFound;
  }
  /**
   * Opens the system accessibility settings and then shows a toast telling the user what to look
   * for; a failure such as no activity handling the action is logged.
   */
  private void EnterAccessibilityServices()
  {
    try {

      Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
      startActivity(intent);
      Toast.makeText(getActivity(), "Scroll and find the App name to turn on the service", Toast.LENGTH_LONG).show();

    } catch (Exception e)
    {
      e.printStackTrace();
    }

  }
  /**
   * The dialog can be dismissed with back or an outside tap; its only button leads to
   * EnterAccessibilityServices.
   */
  private void accessGuideDialogue()
  {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
    alertDialogBuilder.setTitle("Turn on Accessibility Service");
    alertDialogBuilder.setMessage("To turn on Flash Notification for Apps you must need to enable Accessibility service from settings for This App. Press TURN ON NOW button to go to Settings and Find the App Name in the list and then turn on the Accessibility service")
            .setCancelable(true)
            .setPositiveButton("TURN ON NOW",new DialogInterface.OnClickListener()
            {public void onClick(DialogInterface dialog, int id)
            {
              EnterAccessibilityServices();
            }
            });
    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();

  }

  /**
   * Requests READ_CONTACTS alone under code 0, the same code the call button uses, and otherwise
   * goes through StartForCaller.
   */
  @TargetApi(Build.VERSION_CODES.M)
  private void InitiateContacts()
  {
    int hasContactPermission = ContextCompat.checkSelfPermission(getActivity(),android.Manifest.permission.READ_CONTACTS);
    if(hasContactPermission != PackageManager.PERMISSION_GRANTED)
    {
      requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS},0);
    }else
      StartForCaller();
  }
  /**
   * Requests RECORD_AUDIO alone under code 4, or opens ClapOnFlasher directly without an ad.
   */
  @TargetApi(Build.VERSION_CODES.M)
  private void InitiateMic()
  {
    int hasAudioPermission = ContextCompat.checkSelfPermission(getActivity(),android.Manifest.permission.RECORD_AUDIO);
    if(hasAudioPermission != PackageManager.PERMISSION_GRANTED)
    {
      requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO},4);
    }else
      startActivity(new Intent(getActivity(), ClapOnFlasher.class));
  }

  /**
   * Requests READ_SMS alone under code 3, or opens the SMS screen.
   */
  @TargetApi(Build.VERSION_CODES.M)
  private void InitiateSMS()
  {
    int hasSmsPermission = ContextCompat.checkSelfPermission(getActivity(),android.Manifest.permission.READ_SMS);
    if(hasSmsPermission != PackageManager.PERMISSION_GRANTED)
    {
      requestPermissions(new String[]{android.Manifest.permission.READ_SMS},3);
    }else
      StartForSMS();
  }

  /**
   * Opens SMSonFlasher directly; no ad is shown on this path.
   */
  private void StartForSMS() {

    startActivity(new Intent(getActivity(), SMSonFlasher.class));

  }
  /**
   * Releases the Facebook ad along with the fragment; the null check covers a fragment destroyed
   * before its view was created.
   */
  @Override public void onDestroy() {
    if (interstitialAd_fb != null) interstitialAd_fb.destroy();
    super.onDestroy();
  }

  /**
   * Builds a fresh Facebook ad for the current activity and starts loading it; any exception from
   * construction or loading is only logged.
   */
  public void loadInterstitialAd_fb() {
    try {
      // The ad is loaded here and again after each dismissal. After onError destroys it, no new ad
      // is requested until the view is created again. The previous ad is destroyed first.
      if (interstitialAd_fb != null) interstitialAd_fb.destroy();
      interstitialAd_fb = new com.facebook.ads.InterstitialAd(getActivity(), getResources().getString(R.string.FACEBOOKinter));
      interstitialAd_fb.setAdListener(new InterstitialAdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
          // A failed load releases the ad object right away.
          interstitialAd_fb.destroy();
        }
        @Override
        public void onAdLoaded(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
          // The next ad is prepared before leaving, then fb_adclick picks the screen: "sms" opens
          // SMSonFlasher, "clap" opens ClapOnFlasher, and any other value opens nothing.
          loadInterstitialAd_fb();

          if(fb_adclick.equals("sms")) {
            startActivity(new Intent(getActivity(), SMSonFlasher.class));
          }else if(fb_adclick.equals("clap")) {
            startActivity(new Intent(getActivity(), ClapOnFlasher.class));
          }
        }
      });
      interstitialAd_fb.loadAd();
    } catch (Exception e){
      e.printStackTrace();
    }

  }
}
