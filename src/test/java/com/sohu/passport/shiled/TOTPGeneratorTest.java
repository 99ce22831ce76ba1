/*
 * Checks `TOTPGenerator.generateTOTP`, the SHA-1 form, and `generateTOTP256` against the RFC 6238
 * test vectors. Each counter is passed as a decimal string, and so is the digit count.
 */
package com.sohu.passport.shiled;

import static org.junit.Assert.assertEquals;

import com.sohu.passport.shiled.host.ShieldTestRunner;
import com.sohu.passport.shiled.util.TOTPGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(ShieldTestRunner.class)
public class TOTPGeneratorTest {

  /** RFC 6238, appendix B: the test keys and the counters of 59, 1111111109, 1234567890 and 20000000000 seconds. */
  @Test
  public void givesThePublishedValues() {
    String sha1Key = "12345678901234567890";
    String sha256Key = "12345678901234567890123456789012";
    // Each counter is the time in seconds divided by 30, rounded down. For example, 59 / 30 = 1,
    // 1111111109 / 30 = 37037036, 1234567890 / 30 = 41152263 and 20000000000 / 30 = 666666666.
    String[] counters = {"1", "37037036", "41152263", "666666666"};
    String[] sha1 = {"94287082", "07081804", "89005924", "65353130"};
    String[] sha256 = {"46119246", "68084774", "91819424", "77737706"};
    for (int i = 0; i < counters.length; i++) {
      assertEquals(sha1[i], TOTPGenerator.generateTOTP(sha1Key, counters[i], "8"));
      assertEquals(sha256[i], TOTPGenerator.generateTOTP256(sha256Key, counters[i], "8"));
    }
    // With six digits the code at counter 1 is the last six digits of the eight-digit "94287082".
    assertEquals("287082", TOTPGenerator.generateTOTP(sha1Key, "1", "6"));
  }
}
