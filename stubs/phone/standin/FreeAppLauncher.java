// The start command of the free build (the phone's launcher, not part of the app): the same
// start as AppLauncher, with the app installed under com.norvifen.frames.free.
// Run: mvn -q test -Dtest=FreeAppLauncher (README).
package standin;

import org.junit.runner.RunWith;

@RunWith(FreeBuild.class)
public class FreeAppLauncher extends AppLauncher {
}
