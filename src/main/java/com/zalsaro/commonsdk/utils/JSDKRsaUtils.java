/*
 * Turns Base64 key text into RSA keys and runs RSA with PKCS#1 v1.5 padding. encrypt takes a
 * public key and returns Base64 ciphertext; decrypt takes a PKCS#8 private key and Base64
 * ciphertext and returns the text. genKeyPair prints a fresh pair in the same Base64 forms that
 * encrypt and getPrivateKey accept.
 */
package com.zalsaro.commonsdk.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Rsa加密解密
 *
 */
public class JSDKRsaUtils {
    public static final String KEY_ALGORITHM = "RSA/ECB/PKCS1Padding";
    public static final String KEY_ALGORITHM_RSA = "RSA";
    public static final String X509 = "X.509";

    public static PrivateKey getPrivateKey(String key) throws Exception {
        byte[] buffer = Base64.decode(key, Base64.NO_WRAP);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM_RSA);
        return keyFactory.generatePrivate(keySpec);
    }

    public static PublicKey getPublicKey(String key) throws Exception {
        byte[] buffer = Base64.decode(key, Base64.NO_WRAP);
        CertificateFactory certificateFactory = CertificateFactory.getInstance(X509);
        // This expects a whole X.509 certificate, not a bare public key, so it does not accept the
        // key text that encrypt and genKeyPair use.
        return certificateFactory.generateCertificate(new ByteArrayInputStream(buffer)).getPublicKey();
    }


    /**
     * 加密
     *
     * @param key        加密的密钥
     * @param plainText 待加密的明文
     * @return 加密后的密文
     */
    public static String encrypt(String key, String plainText) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM_RSA);
            byte[] buffer = Base64.decode(key, Base64.NO_WRAP);
            // X509EncodedKeySpec parses the SubjectPublicKeyInfo bytes that PublicKey.getEncoded
            // produces, matching genKeyPair's public key output.
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(buffer));
            Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 padding caps input at the key size in bytes minus 11, so a 1024-bit key takes
            // at most 117 bytes; longer text makes doFinal throw and this method return null.
            // getBytes uses the platform default charset.
            byte[] encryptedData = cipher.doFinal(plainText.getBytes());
            // A 1024-bit key gives 128 bytes of ciphertext, which becomes 172 Base64 characters.
            return new String(Base64.encode(encryptedData, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, from bad key text to oversized input, ends here, so callers only ever
            // see null.
            return null;
        }
    }


    /**
     * 解密
     *
     * @param key 解密的密钥
     * @param enc 待解密的密文
     * @return 解密后的明文
     */
    public static String decrypt(String key, String enc) throws Exception {
        PrivateKey privateKey = getPrivateKey(key);
        Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] output = cipher.doFinal(Base64.decode(enc, Base64.NO_WRAP));
        // Unlike encrypt, errors here are thrown to the caller; the bytes are read with the
        // platform default charset.
        return new String(output);
    }

    /**
     * 随机生成key
     *
     * @throws NoSuchAlgorithmException
     */
    public static void genKeyPair() throws NoSuchAlgorithmException {

            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KEY_ALGORITHM_RSA);
            /** 密钥位数 */
            keyPairGenerator.initialize(1024, new SecureRandom());
            /** 密钥对 */
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            /** 私钥 */
            PrivateKey privateKey = keyPair.getPrivate();
            /** 公钥 */
            PublicKey publicKey = keyPair.getPublic();
            /** 得到公钥字符串 */
            String publicKeyStr = new String(Base64.encode(publicKey.getEncoded(), Base64.NO_WRAP));
            /** 得到私钥字符串 */
            String privateStr = new String(Base64.encode(privateKey.getEncoded(), Base64.NO_WRAP));
            System.err.println("公钥：" + publicKeyStr);
            System.err.println("私钥：" + privateStr);

    }


}
