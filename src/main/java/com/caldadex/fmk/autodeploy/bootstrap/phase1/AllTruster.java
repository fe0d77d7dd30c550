/*
 * Replaces the JVM-wide defaults of HttpsURLConnection, so only connections opened after a call
 * are affected. The two methods are independent (one for host names, one for certificates), and
 * either can be called alone.
 */
package com.caldadex.fmk.autodeploy.bootstrap.phase1;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Switches off the HTTPS checks of every later HttpsURLConnection of this JVM (ConnectionManager's
 * trustAll): any host name, any certificate.
 */
public class AllTruster {

    public static void relaxHostnameVerification() {
        // This verifier accepts every host name, whatever the session's certificate names.
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        });
    }

    public static void relaxCertificateVerification() {
        // Empty check methods never throw, so no chain is rejected; the empty issuer array gives
        // the server no list of accepted issuers.
        TrustManager trustAll = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // With null key managers and a null random source, the context uses the JDK's defaults
            // for both.
            context.init(null, new TrustManager[] { trustAll }, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            // The checked exception is wrapped unchecked, so callers need no throws clause.
            throw new IllegalStateException("Cannot relax certificate verification", e);
        }
    }
}
