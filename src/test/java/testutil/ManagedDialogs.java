/*
 * Replaces Robolectric's handling of showDialog, dismissDialog and removeDialog with calls to
 * Activity's real methods through a reflector. The framework's managed-dialog path, including
 * onCreateDialog(id, args) and onPrepareDialog, then runs as it does on a device.
 */
package testutil;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test support: Android's own managed dialogs (showDialog, dismissDialog, removeDialog), for
 * {@code @Config(shadows = ManagedDialogs.class)}. Robolectric's showDialog calls onCreateDialog(id)
 * without the Bundle, so the screens' loading dialog (built in onCreateDialog(id, args)) never shows.
 */
@Implements(Activity.class)
public class ManagedDialogs extends ShadowActivity {
	@ForType(Activity.class)
	interface Real {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(Real.class, realActivity).showDialog(id, args);
	}

	@Implementation
	protected void dismissDialog(int id) {
		reflector(Real.class, realActivity).dismissDialog(id);
	}

	@Implementation
	protected void removeDialog(int id) {
		reflector(Real.class, realActivity).removeDialog(id);
	}
}
