// Replaces MuPDF viewer's ProgressDialogX: a ProgressDialog that remembers it was cancelled.
package com.minodex.manaketab.sideload;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogX extends ProgressDialog {

	private boolean mCancelled;

	public ProgressDialogX(Context context) {
		super(context);
	}

	public boolean isCancelled() {
		return mCancelled;
	}

	@Override
	public void cancel() {
		mCancelled = true;
		super.cancel();
	}
}
