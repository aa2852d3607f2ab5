/*
 * Lists every launcher activity by its label in a multiple-choice list, and keeps the package
 * names in a parallel list by position. The checked packages are stored as a string set under KEY
 * in the "SpeakCallerName" preferences, which ServiceNotificationAccess reads. Each click rewrites
 * the whole set from the list's checked positions.
 */
package com.telrirex.techno.apps.flashlight.alert.call.sms.flashernotifications;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Flash on notification: the launchable apps, checked for those whose notifications flash. */
public class ListVonApps extends ListActivity
{
  static final String KEY = "FlashNotificationApps";
  /**
   * Row i of the list belongs to packages.get(i). An app appears once per launcher activity it
   * has.
   */
  private final List<String> packages = new ArrayList<>();
  private SharedPreferences sharedPref;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    sharedPref = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
    List<String> labels = new ArrayList<>();
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    for (ResolveInfo app : getPackageManager().queryIntentActivities(launcher, 0)) {
      packages.add(app.activityInfo.packageName);
      labels.add(app.loadLabel(getPackageManager()).toString());
    }
    setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
    getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    // On first use the empty default leaves every row unchecked.
    Set<String> chosen = sharedPref.getStringSet(KEY, new HashSet<String>());
    for (int i = 0; i < packages.size(); i++)
      getListView().setItemChecked(i, chosen.contains(packages.get(i)));
  }

  @Override protected void onListItemClick(ListView list, View view, int position, long id) {
    // The set is rebuilt rather than edited, because the set that getStringSet returns must not be
    // modified in place. Packages that are no longer listed drop out of the rebuilt set.
    Set<String> chosen = new HashSet<>();
    SparseBooleanArray checked = list.getCheckedItemPositions();
    for (int i = 0; i < packages.size(); i++)
      if (checked.get(i))
        chosen.add(packages.get(i));
    sharedPref.edit().putStringSet(KEY, chosen).apply();
  }
}
