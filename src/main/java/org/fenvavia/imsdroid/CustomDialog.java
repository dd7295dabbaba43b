/*
 * Builds and shows an AlertDialog in one call and returns it, already visible, so the caller can
 * dismiss it later. The title and each button are added only when their text is non-null; the
 * message is always set.
 */
package org.fenvavia.imsdroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框
 */
public class CustomDialog {

	// 没有文字的按钮不显示
	public static AlertDialog show(Context context, int icon, String title, String msg,
			String positiveText, DialogInterface.OnClickListener positive,
			String negativeText, DialogInterface.OnClickListener negative) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(icon);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(msg);
		if (positiveText != null) {
			builder.setPositiveButton(positiveText, positive);
		}
		if (negativeText != null) {
			builder.setNegativeButton(negativeText, negative);
		}
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
}
