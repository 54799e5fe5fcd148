/*
 * Push-related permission names. Each constant joins the same fixed prefix, equal to
 * BuildConfig.APPLICATION_ID, with its own suffix.
 */
package com.belveria.wallet;

public final class PermissionNames
{
    // Permission definitions for pushing mechanism
    public static final class PushPermission
    {
        public static final String C2D_MESSAGE = "com.pet.wallet" + ".permission.C2D_MESSAGE";
        public static final String PUSH_MESSAGE = "com.pet.wallet" + ".push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.pet.wallet" + ".permission.MIPUSH_RECEIVE";
    }

}
