// Stand-in for the maker's promotion library screen, which is not served: an empty screen.
package com.jzz.the.it.solution.market.library.activity;

import android.app.Activity;

public class PromotionalApps extends Activity {
}
