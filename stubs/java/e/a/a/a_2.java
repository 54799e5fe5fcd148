/*
 * Stand-in for EasyPermissions 0.x's @AfterPermissionGranted (pub.devrel.easypermissions), which the
 * app's release build carries as e.a.a.a_2; the element a() = value(), the request code. The 0.x
 * library is not served. c_2.a(int, String[], int[], Object...) runs the methods it marks once all
 * permissions of that request are granted.
 */
package e.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface a_2 {
    int a();
}
