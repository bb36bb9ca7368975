/*
 * Stand-in for com.cipher.util.TextCipher, an outside library that can't be had. It decodes
 * nothing: decrypt hands back the base URL that the system property api.base.url names (the
 * API server stand-in in stubs/server), and refuses when that setting is unset.
 */
package com.cipher.util;

import java.security.GeneralSecurityException;

public class TextCipher
{
    public static String decrypt(String text, String key) throws GeneralSecurityException
    {
        String baseUrl = System.getProperty("api.base.url");
        if (baseUrl == null || baseUrl.isEmpty())
        {
            throw new GeneralSecurityException("api.base.url is not set");
        }
        return baseUrl;
    }
}
