/*
 * Callback that NameActivity runs when permission request 100 is granted.
 */
package bailey.contactsoptimizer;

public interface PermissionListener {
	 public void permissionGranted();
}
