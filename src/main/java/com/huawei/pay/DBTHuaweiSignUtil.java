package com.huawei.pay;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 支付数据验签
 */
public class DBTHuaweiSignUtil {

    /**
     * @param content   the purchase data as returned by the payment service
     * @param sign      Base64 SHA256WithRSA signature of content's UTF-8 bytes
     * @param publicKey Base64 X.509 RSA public key of the app
     * @return true only when sign verifies; false for any bad signature, key or input
     */
    public static boolean doCheck(String content, String sign, String publicKey) {
        try {
            // A key that is not Base64, not X.509 or not RSA throws here, and the catch turns it
            // into false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initVerify(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            // A null content also ends here, as false rather than an exception.
            return false;
        }
    }
}
