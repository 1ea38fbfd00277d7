/*
 * Part of the DEVICE STAND-IN: makes the companion apps present as Android does when they are
 * installed. The package manager knows the service, and binding it hands over the stand-in's
 * binder.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

public final class InstalledApps {

	public static final ComponentName NET_SERVICE = new ComponentName(
			"com.jaldetec.apps.inc.stage.sharebox.netservice",
			"com.jaldetec.apps.inc.stage.sharebox.netservice.NetService");

	public static final ComponentName CERTIFICATE_SERVICE = new ComponentName(
			"com.calnolix.product.certificate", "com.calnolix.product.certificate.CertificateService");

	private InstalledApps() {
	}

	public static void install(Application app, ComponentName service, IBinder binder) {
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
		Intent intent = new Intent().setClassName(service.getPackageName(), service.getClassName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, service, binder);
	}
}
