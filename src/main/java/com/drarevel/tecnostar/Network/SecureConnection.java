/*
 * Builds a TLS socket factory from a freshly initialised SSLContext, for use by the network
 * client.
 */
package com.drarevel.tecnostar.Network;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class SecureConnection {


    public static SSLSocketFactory createSslSocketFactory() {
        // Create an ssl socket factory using the platform's default trust managers
        SSLSocketFactory sslSocketFactory = null;
        // If TLS is unavailable or initialisation fails, the factory is still null when the
        // exception is caught, so null is returned and callers must handle it.
        try {
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
            return sslSocketFactory;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return sslSocketFactory;

        } catch (KeyManagementException e) {
            return sslSocketFactory;

        }

    }

}
