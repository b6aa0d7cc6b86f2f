// Stand-in for the phone (a device, not rebuilt): what a real phone always has and Robolectric
// leaves unset, set up once for the start and every test, as the application Robolectric
// creates (robolectric.properties). It also starts the web-service stand-in.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

public class Phone extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		// Fixed figures, where a phone reports its live memory.
		memoryInfo.totalMem = 2048L * 1024 * 1024;
		memoryInfo.availMem = 1024L * 1024 * 1024;
		memoryInfo.threshold = 96L * 1024 * 1024;
		shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);

		PackageInfo packageInfo = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
		// Fixed; a phone reports the package's signing certificate.
		packageInfo.signatures = new Signature[] { new Signature("30820122300d06092a864886f70d0101") };

		Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);

		WebServices.start();
	}
}
