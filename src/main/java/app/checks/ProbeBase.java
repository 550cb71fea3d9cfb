/*
 * Builds a permission request with chained setters and runs it through performCheck. If every
 * permission is already granted, the listener hears at once. Otherwise the probe is parked in the
 * static pending field and PermissionRequestActivity is started, which takes it and later calls
 * report with whatever is still denied.
 */
package app.checks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.cyrinix.lguplusprint.GlobalStat;

import java.util.ArrayList;

import app.permission.PermissionListener;

/**
 * Asks for runtime permissions: reports at once when all are granted, else asks through
 * PermissionRequestActivity (rationale first, denied notice with an optional settings button after).
 */
public abstract class ProbeBase {
	/**
	 * A single static slot: a second performCheck before the activity reads this replaces the
	 * first probe, whose listener then never hears back.
	 */
	static ProbeBase pending;
	PermissionListener listener;
	/**
	 * Defaults to empty, so a probe with no permissions set counts as fully granted.
	 */
	String[] permissions = new String[0];
	CharSequence rationaleMessage;
	CharSequence deniedMessage;
	boolean gotoSettingButton;

	public ProbeBase setPermissionListener(PermissionListener listener) { this.listener = listener; return this; }
	public ProbeBase setPermissions(String... permissions) { this.permissions = permissions; return this; }
	public ProbeBase setRationaleMessage(CharSequence message) { this.rationaleMessage = message; return this; }
	public ProbeBase setDeniedMessage(CharSequence message) { this.deniedMessage = message; return this; }
	public ProbeBase setGotoSettingButton(boolean show) { this.gotoSettingButton = show; return this; }

	/**
	 * Returns the permissions not currently granted, in the order they were given; duplicates are
	 * kept.
	 */
	ArrayList<String> denied(Context context) {
		ArrayList<String> denied = new ArrayList<String>();
		for (String p : permissions)
			if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) denied.add(p);
		return denied;
	}

	protected void performCheck() {
		Context context = GlobalStat.getInstance();
		if (denied(context).isEmpty()) {
			if (listener != null) listener.onPermissionGranted();
			return;
		}
		pending = this;
		// NEW_TASK is required to start an activity from a context that is not an Activity.
		context.startActivity(new Intent(context, PermissionRequestActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Without a listener the result is dropped; an empty list means granted, otherwise the denied
	 * names are passed on.
	 */
	void report(ArrayList<String> denied) {
		if (listener == null) return;
		if (denied.isEmpty()) listener.onPermissionGranted();
		else listener.onPermissionDenied(denied);
	}
}
