/*
 * Takes the pending ProbeBase, shows its rationale (if any) and then the system permission
 * request. When the result comes back, it re-checks which permissions are still denied and, if a
 * denied message is set, explains this before it reports to the probe and closes.
 */
package app.checks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;

/** The invisible screen that shows the system permission dialog for ProbeBase. */
public class PermissionRequestActivity extends Activity {
	private ProbeBase probe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handoff field is cleared at once, so a recreated instance finds null and finishes
		// immediately instead of repeating the request.
		probe = ProbeBase.pending;
		ProbeBase.pending = null;
		if (probe == null) {
			finish();
			return;
		}
		if (probe.rationaleMessage != null) {
			// Not cancelable, so the only way on is OK, which starts the request.
			new AlertDialog.Builder(this).setMessage(probe.rationaleMessage).setCancelable(false)
					.setPositiveButton(android.R.string.ok, (d, w) -> request()).show();
		} else {
			request();
		}
	}

	private void request() {
		// The request code is not checked in onRequestPermissionsResult.
		requestPermissions(probe.permissions, 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The live permission state is re-checked instead of reading grantResults, so the outcome
		// is the same however the dialog ended.
		final ArrayList<String> denied = probe.denied(this);
		// With nothing denied, or no denied message configured, the result is reported without any
		// dialog.
		if (denied.isEmpty() || probe.deniedMessage == null) {
			done(denied);
			return;
		}
		AlertDialog.Builder b = new AlertDialog.Builder(this).setMessage(probe.deniedMessage).setCancelable(false)
				.setPositiveButton(android.R.string.ok, (d, w) -> done(denied));
		if (probe.gotoSettingButton)
			b.setNegativeButton("설정", (d, w) -> {
				startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
				// The denial is reported right after the settings screen opens; grants the user
				// makes there are not reported back.
				done(denied);
			});
		b.show();
	}

	private void done(ArrayList<String> denied) {
		probe.report(denied);
		finish();
	}
}
