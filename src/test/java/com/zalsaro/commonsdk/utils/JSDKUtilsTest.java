/*
 * Checks the small utilities, each in isolation under Robolectric: RSA key generation with encrypt
 * and decrypt, Base64 of UTF-8 text, the double-click filter and the logging switch. genKeyPair
 * prints its keys to standard error instead of returning them. The RSA test therefore captures
 * that stream and pulls each key out by its label before using both keys.
 */
package com.zalsaro.commonsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JSDKUtilsTest {

    private static String printed(String text, String label) {
        // The label is followed by a full-width colon. The key is taken as the run of non-space
        // characters after it.
        Matcher matcher = Pattern.compile(label + "：(\\S+)").matcher(text);
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    @Test
    public void rsaKeyPairEncryptsAndDecrypts() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Standard error is swapped for a buffer so the printed keys can be read. It is restored
        // in finally even if generation fails.
        System.setErr(new PrintStream(captured, true, "UTF-8"));
        try {
            JSDKRsaUtils.genKeyPair();
        } finally {
            System.setErr(err);
        }
        String text = captured.toString("UTF-8");
        String publicKey = printed(text, "公钥");
        String privateKey = printed(text, "私钥");
        String cipher = JSDKRsaUtils.encrypt(publicKey, "session=abc");
        // 172 Base64 characters carry 128 bytes: 43 groups of four characters, each for three
        // bytes, with the last group padded.
        assertEquals(172, cipher.length());
        assertEquals("session=abc", JSDKRsaUtils.decrypt(privateKey, cipher));

        char[] tooLong = new char[118];
        Arrays.fill(tooLong, 'x');
        // A 118-character plain text must yield null instead of a cipher.
        assertNull(JSDKRsaUtils.encrypt(publicKey, new String(tooLong)));
    }

    @Test
    public void base64RoundTripsUtf8OnOneLine() {
        String encoded = JSDKBase64Util.getBase64("隐私政策 privacy policy, long enough to wrap past seventy-six characters");
        // The text is longer than 76 characters but must still encode without line breaks, and
        // decode back to the same UTF-8 text.
        assertTrue(!encoded.contains("\n"));
        assertEquals("隐私政策 privacy policy, long enough to wrap past seventy-six characters",
                JSDKBase64Util.getFromBase64(encoded));
        // Null input gives an empty string in both directions.
        assertEquals("", JSDKBase64Util.getBase64(null));
        assertEquals("", JSDKBase64Util.getFromBase64(null));
    }

    @Test
    public void quickSecondClickIsNotPassedOn() {
        final int[] passed = {0};
        JSDKNoDoubleClickListener listener = new JSDKNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                passed[0]++;
            }
        };
        View view = new View(RuntimeEnvironment.getApplication());
        listener.onClick(view);
        // Two clicks with no pause between them: only the first reaches onNoDoubleClick.
        listener.onClick(view);
        assertEquals(1, passed[0]);
    }

    @Test
    public void loggingCanBeSwitchedOffAndOn() {
        try {
            JSDKLogUtil.disableLogging();
            JSDKLogUtil.i("hidden");
            assertTrue(ShadowLog.getLogsForTag("JSDKLogUtil").isEmpty());
        } finally {
            // Re-enabled in finally so that a failure here cannot leave logging off for the rest
            // of the run.
            JSDKLogUtil.enableLogging();
        }
        JSDKLogUtil.w("shown");
        assertEquals(1, ShadowLog.getLogsForTag("JSDKLogUtil").size());
        // The logged message ends with ": shown", so the text follows a prefix added by the
        // logger.
        assertTrue(ShadowLog.getLogsForTag("JSDKLogUtil").get(0).msg.endsWith(": shown"));
    }
}
