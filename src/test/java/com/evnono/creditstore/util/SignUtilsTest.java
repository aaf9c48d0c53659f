/*
 * Checks getSgin against an MD5 computed here: pairs sorted by key, joined by &, with the salt
 * pair appended last. The null and empty values must be left out.
 */
package com.evnono.creditstore.util;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SignUtilsTest {
    @Test
    public void signsSortedPairsAndSkipsNullAndEmptyValues() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("username", "13800000000");
        params.put("time", 1700000000000L);
        params.put("password", "P");
        params.put("categoryId", null);
        params.put("name", "");

        // %032x keeps leading zeros, giving 32 lowercase hex digits.
        String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(
                "password=P&time=1700000000000&username=13800000000&salt=YOUR_SIGN_SALT".getBytes(StandardCharsets.UTF_8))));
        assertEquals(expected, SignUtils.getSgin(params));
    }
}
