/*
 * Checks the app's own signing certificate against an expected SHA-256 fingerprint. hash reads the
 * package signatures, digests the single certificate and hex-encodes it through computeSha256 and
 * byte2hex. test strips spaces from the expected value and compares the two. Two native methods
 * are also declared for work done outside Java.
 */
package com.fendevan.storeapp.general.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This class is used for verify package signature.
 *
 */
public class PkgCert {

    public native String stringFromJNI();

    public native String processPackageSignatureFromJNI(Signature certSignature);

    /**
     * Check package's APK certification. If package APK hash match testHash, then return true!
     *
     * @param context
     * @param testHash
     * @return
     */
    private static boolean test(Context context, String testHash) {

        if (testHash == null) {
            return false;
        }

        // Spaces are removed so that a fingerprint written as spaced byte pairs still matches. It
        // must already be uppercase, and a null computed hash never equals it.
        String perform = testHash.replaceAll(" ", "");
        String apkCertHash =  hash(context);
        return perform.equals(apkCertHash);
    }


    private static String hash(Context context) {

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Zero signers or several signers give null, which makes test return false.
            if (pInfo.signatures.length != 1) return null;

            Signature signature = pInfo.signatures[0];
            byte[] cert = signature.toByteArray();
            byte[] sha256 = computeSha256(cert);

            Log.d("Jeff", "to chars =" + signature.toChars());

            // Hex of the raw certificate bytes is built only for the log line below.
            StringBuilder builder = new StringBuilder();
            for (byte b : cert) {
                builder.append(String.format("%02X", b));
            }
            Log.d("Jeff", "signature =" + builder.toString());

            return byte2hex(sha256);
        }
        catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static byte[] computeSha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm gives null, which byte2hex passes through unchanged.
            return null;
        }
    }


    private static String byte2hex(byte[] b) {
        if (b == null)
            return null;

        StringBuilder builder = new StringBuilder();
        for (byte b1 : b) {
            // Each byte becomes two uppercase hex digits, so a 32-byte digest gives 64 characters,
            // and a byte of -1 prints as FF.
            builder.append(String.format("%02X", b1));
        }


        Log.d("Jeff", "signature hash=" + builder.toString());

        return builder.toString();
    }

}
