/*
 * Encrypts strings with AES and decrypts them back, using an IV and a key supplied as strings.
 * Each call builds a fresh Cipher from the transformation "AES/<mode>/<padding>", by default
 * AES/CBC/PKCS5Padding, so setBlockMode and setPadding affect every later call. Encryption output
 * passes through SyStringUtil.hexStringFromBytes, and decryption reverses it with
 * bytesFromHexString. cryptAESTest round-trips sample strings and logs whether each comes back
 * equal.
 */
package kr.pe.syyeop.android.util;

import android.annotation.SuppressLint;
import android.nfc.FormatException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kr.pe.syyeop.android.util.core.SyLog;

public class SyAESCryptograph
{
    private static final String CRYPTO_ALGORITHM = "AES";
    
    String _blockMode = "CBC";
    String _padding = "PKCS5Padding";
    /**
     * Turned into bytes on every call with the platform default charset. The key bytes must be 16,
     * 24 or 32 long and the IV 16 long for CBC, or init throws.
     */
    String _IvKey;
    String _secretKey;
    
    public SyAESCryptograph(String ivKey, String secretKey)
    {
        _IvKey = ivKey;
        _secretKey = secretKey;
    }
    
    public void setBlockMode(String blockMode)
    {
        _blockMode = blockMode;
    }

    public void setPadding(String padding)
    {
        _padding = padding;
    }
    
    private String cipherParam()
    {
        return CRYPTO_ALGORITHM + "/" + _blockMode + "/" + _padding;
    }
    
    @SuppressLint("TrulyRandom")
    public String encryption(final String plainText) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
    {
        IvParameterSpec ivspec;
        SecretKeySpec keyspec;
        Cipher cipher;
        
        // The same IV is used for every call, so a given plaintext always encrypts to the same
        // output under a given key.
        ivspec = new IvParameterSpec(_IvKey.getBytes());
        
        keyspec = new SecretKeySpec(_secretKey.getBytes(), CRYPTO_ALGORITHM);
        
        cipher = Cipher.getInstance(cipherParam());
        cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
        
        // PKCS5 padding rounds up to the next 16-byte block: "abc123" (6 bytes) gives 16 bytes of
        // ciphertext, and a 16-byte input gives 32.
        byte[] encrypted = cipher.doFinal(plainText.getBytes());
        
        return SyStringUtil.hexStringFromBytes(encrypted);
    }
    
    public String decryption(final String cipherText) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException,
            UnsupportedEncodingException, FormatException, NumberFormatException
    {
        IvParameterSpec ivspec;
        SecretKeySpec keyspec;
        Cipher cipher;
        
        ivspec = new IvParameterSpec(_IvKey.getBytes());
        
        keyspec = new SecretKeySpec(_secretKey.getBytes(), CRYPTO_ALGORITHM);
        
        cipher = Cipher.getInstance(cipherParam());
        // Key, IV, mode and padding must match those used for encryption; a mismatch usually
        // surfaces as BadPaddingException from doFinal.
        cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
        
        byte[] decrypted = cipher.doFinal(SyStringUtil.bytesFromHexString(cipherText));
        
        // Decodes with the default charset, the same one encryption used, so non-ASCII text comes
        // back intact.
        return new String(decrypted);
    }
    
    public static void cryptAESTest()
    {
        // The samples cover a formatted decimal, non-ASCII text, spaces and symbols, and plain
        // ASCII.
        String[] plainArr = {
                String.format(Locale.US, "%.8f", 37.54922288336126),
                "한글도 정상적으로 될까?!@#$%()^)^)ㅛ",
                "asgg ase  safd?!@#$%()^)^)",
                "abc123" };

        SyAESCryptograph crypto = new SyAESCryptograph("YOUR_IV_16_BYTES", "YOUR_KEY_16BYTES");
        
        String result;
        String decryptResult;
        
        for (String plainText : plainArr)
        {
            SyLog.d( "///////plainText : (" + plainText.length() + ")" + plainText );
            
            try
            {
                result = crypto.encryption( plainText );
            }
            catch( Exception e )
            {
                result = null;
                SyLog.d( "crypt exception" );
                e.printStackTrace();
            }
            
            // Decryption runs only when encryption produced output; the final log line shows
            // whether the round trip restored the original.
            if( result != null )
            {
                SyLog.d( "encrypt result : (" + result.length() + ")"+ result );
                try
                {
                    decryptResult = crypto.decryption( result );
                }
                catch( Exception e )
                {
                    decryptResult = null;
                    SyLog.d( "decrypt exception" );
                    e.printStackTrace();
                }
                
                if( decryptResult != null )
                {
                    SyLog.d( "decrypt result : (" + decryptResult.length() + ")" + decryptResult );
                    SyLog.d( "compare:" + decryptResult.equals( plainText ) );
                }
            }
        }
    }
}
