// Stand-in for the ByteDance AppLog analytics SDK's click tracker: it only logs the click.
package com.bytedance.applog.tracker;

import android.util.Log;
import android.view.View;

public class Tracker {
    public static void onClick(View view) {
        Log.d("Tracker", "onClick " + view.getId());
    }
}
