// Stand-in for the MVVMHabit library's KLog: writes to android.util.Log.
package me.goldze.mvvmhabit.utils;

import android.util.Log;

public class KLog {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
