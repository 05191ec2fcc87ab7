// Stand-in for the MVVMHabit library's ToastUtils: shows a Toast with the context given at start.
package me.goldze.mvvmhabit.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static void showShort(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
