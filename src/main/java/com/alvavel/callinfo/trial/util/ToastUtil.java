/*
 * Shows a message as a long toast in the given context.
 */
package com.alvavel.callinfo.trial.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void longToast(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

}
