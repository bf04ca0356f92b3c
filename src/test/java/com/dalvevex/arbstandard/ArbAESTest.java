/*
 * Checks ArbAES encrypt and decrypt in pairs under a text key. A round trip gives back the text,
 * Arabic text included, and the cipher changes with the key. A wrong key or a text that is no
 * cipher never yields the original.
 */
package com.dalvevex.arbstandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Keys and passwords are stored encrypted and compared with a fresh encryption. */
@RunWith(RobolectricTestRunner.class)
public class ArbAESTest {

    @Test
    public void roundTripIsStableAndNeverEmpty() throws Exception {
        ArbAES aes = new ArbAES();
        String cipher = aes.encrypt("smartposNotAll_2024-05-01", "key one");
        assertNotEquals("smartposNotAll_2024-05-01", cipher);
        // A new instance with the same text and key gives the same cipher, so a stored value can
        // be checked by encrypting again and comparing.
        assertEquals(cipher, new ArbAES().encrypt("smartposNotAll_2024-05-01", "key one"));
        assertEquals("smartposNotAll_2024-05-01", aes.decrypt(cipher, "key one"));
        assertEquals("نص عربي", aes.decrypt(aes.encrypt("نص عربي", "key one"), "key one"));
        // An empty text still gives a cipher, so an empty stored key never matches.
        assertFalse(aes.encrypt("", "key one").isEmpty());
        assertNotEquals(cipher, aes.encrypt("smartposNotAll_2024-05-01", "key two"));
    }

    @Test
    public void wrongKeyOrBadCipherFails() {
        ArbAES aes = new ArbAES();
        String plain = "user;password";
        String result;
        try {
            // A wrong key may throw or return other text; either way the result must differ from
            // the plain text.
            result = aes.decrypt(aes.encrypt(plain, "right key"), "wrong key");
        } catch (Exception e) {
            result = null;
        }
        assertNotEquals(plain, result);
        try {
            aes.decrypt("not a cipher!", "right key");
            // AssertionError is an Error, not an Exception, so the catch below does not swallow
            // it, and a decrypt that succeeds fails the test.
            throw new AssertionError("a text that is no cipher must not decrypt");
        } catch (Exception expected) {
        }
    }
}
