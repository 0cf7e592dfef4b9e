// Replacement for PermissionGen (not served by a registry): asks for the permissions that are not
// granted yet and runs the activity's @PermissionSuccess or @PermissionFail methods for the code.
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionGen {
	private final Activity activity;
	private int requestCode;
	private String[] permissions = new String[0];

	private PermissionGen(Activity activity) {
		this.activity = activity;
	}

	public static PermissionGen with(Activity activity) {
		return new PermissionGen(activity);
	}

	public PermissionGen addRequestCode(int requestCode) {
		this.requestCode = requestCode;
		return this;
	}

	public PermissionGen permissions(String... permissions) {
		this.permissions = permissions;
		return this;
	}

	public void request() {
		List<String> denied = new ArrayList<String>();
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		if (denied.isEmpty()) {
			invoke(activity, PermissionSuccess.class, requestCode);
		} else {
			activity.requestPermissions(denied.toArray(new String[0]), requestCode);
		}
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults, which Android gives when the request is interrupted, counts here
		// as a denial and runs the @PermissionFail method; PermissionGen itself collects only the
		// denied entries, so an empty array runs @PermissionSuccess there.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		invoke(activity, granted ? PermissionSuccess.class : PermissionFail.class, requestCode);
	}

	private static void invoke(Activity activity, Class<? extends Annotation> type, int requestCode) {
		for (Method method : activity.getClass().getDeclaredMethods()) {
			Annotation annotation = method.getAnnotation(type);
			boolean matches = annotation instanceof PermissionSuccess ? ((PermissionSuccess) annotation).requestCode() == requestCode
					: annotation instanceof PermissionFail && ((PermissionFail) annotation).requestCode() == requestCode;
			if (matches) {
				try {
					method.setAccessible(true);
					method.invoke(activity);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
