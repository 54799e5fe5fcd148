/*
 * Runs PasswordUtil.isPasswordComplex on fixed strings, two that pass and three that fail, with no
 * setup or shared state.
 */
package com.belveria.wallet.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login-password rule of registration and password reset: three of four character classes. */
@RunWith(RobolectricTestRunner.class)
public class PasswordUtilTest {
    @Test
    public void needsThreeCharacterClasses() {
        assertTrue(PasswordUtil.isPasswordComplex("abc12!"));
        assertTrue(PasswordUtil.isPasswordComplex("Abcdef12"));
        assertFalse(PasswordUtil.isPasswordComplex("abcdef12"));
        // Letters, digits and spaces still fail, so a space does not take the place that the '!'
        // fills in the first case.
        assertFalse(PasswordUtil.isPasswordComplex("abc def 12"));
        assertFalse(PasswordUtil.isPasswordComplex(""));
    }
}
