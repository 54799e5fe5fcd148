/*
 * Stand-in for EasyPermissions 0.x's @AfterPermissionGranted (pub.devrel.easypermissions), which the
 * registry doesn't serve; value() is the request code. EasyPermissions.onRequestPermissionsResult
 * runs the methods it marks once all permissions of that request are granted.
 */
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
