// The phone with the free build installed (not part of the app): runs a test or the start with
// the app packaged under com.norvifen.frames.free (target/resources-free.ap_, made by the build
// from the same manifest and resources), as the free build's users get it.
package standin;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.util.Properties;

public class FreeBuild extends RobolectricTestRunner {

	public FreeBuild(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Properties getBuildSystemApiProperties() {
		// Fixed here; Robolectric otherwise reads these from a classpath config file.
		Properties properties = new Properties();
		properties.setProperty("android_resource_apk", "target/resources-free.ap_");
		properties.setProperty("android_merged_manifest", "target/free/AndroidManifest.xml");
		return properties;
	}
}
