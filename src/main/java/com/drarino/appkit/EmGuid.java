/*
 * Builds random IDs from digits and uppercase letters with one shared SecureRandom; without an
 * argument the length is 16.
 */
package com.drarino.appkit;

import java.security.SecureRandom;

public class EmGuid {
    private static final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom random = new SecureRandom();

    public static String generateGuid() {
        return generateGuid(16);
    }

    /**
     * Each character is an independent pick from 36 symbols; length 0 gives an empty string, and a
     * negative length makes the StringBuilder constructor throw.
     */
    public static String generateGuid(int length) {
        StringBuilder sb = new StringBuilder( length );
        for ( int i = 0; i < length; i++ )
            sb.append( AB.charAt( random.nextInt(AB.length()) ) );
        return sb.toString();
    }
}
