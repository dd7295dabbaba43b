// Stand-in for the phone's Android version: like Android before 5.0 for an app that targets an older
// SDK, a service may be started or stopped by its action alone (Robolectric always asks for an explicit intent).
package device;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowDeviceContext extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		// Android logs a warning for an implicit intent below 5.0; this stub skips the check
		// without one.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
