/*
 * Builds and checks request signatures. Keys are sorted and the signature field is skipped, as are
 * null or empty values. Array values are joined with commas, each pair is written as key=value&,
 * and a final salt pair is appended. The string is hashed with MD5 into lowercase hex. verifySgin
 * recomputes the signature from the same map and compares it case-insensitively with the map's own
 * sgin value.
 */
package com.evnono.creditstore.util;

import java.lang.reflect.Array;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class SignUtils { 
	  
    /**
     * Name of the field that carries the signature; it is always left out of the signed string.
     */
    public static String PARAMETERNAME_SGIN = "sgin";
    public static String PARAMETERNAME_TOKEN = "token";
    public static String PARAMETERNAME_TIME = "time";
    private static String PARAMETERNAME_SALT = "salt";
    /**
     * Appended as the last pair, salt=<value>, after all fields, so both signer and verifier must
     * use the same value.
     */
    private static String ENCRYPT_SALT = "YOUR_SIGN_SALT";
    private static String ENCRYPT_TYPE_MD5 = "md5";
    private static String ENCRYPT_TYPE_SHA = "sha";
    private static String EQUAL_MARK = "=";
    private static String AND_MARK = "&";
    private static String COMMA_SYMBOL = ",";

    /**
     * 产生签名（先根据字段名升序排序，非空值，然后拼接成key=value&key1=value1......）
     */
    public static String getSgin(Map<String, Object> map){
    	try {
    		if(map == null || map.size() == 0){
    			return "";
    		}
    		// Keys are sorted in natural String order, so {time, amount, sgin} becomes amount,
    		// sgin, time.
    		Set<String> keySet = map.keySet();
    		String[] keyArrays = new String[keySet.size()];
			keyArrays = keySet.toArray(keyArrays); 
	        Arrays.sort(keyArrays);  
	        
	        return getSgin(map, keyArrays);
    	} catch (Exception e) {
    		e.printStackTrace();
		}
    	return "";
    }
    
    /**
     * 产生签名（先根据字段名升序排序，非空值，然后拼接成key=value&key1=value1......）
     */
    public static String getSgin(Map<String, Object> map, String[] keyArrays){
    	try {
    	if(keyArrays == null || keyArrays.length == 0){
			return "";
		}
        
        StringBuffer sb = new StringBuffer();  
        String key;
        Object value; 
        String item;
        int i=0, j=0;
        int len =1;
        int arrayLen;
        for(i = 0, len = keyArrays.length; i<len; i++) {
            key = keyArrays[i];
            value = map.get(key);
            if(key.equals(PARAMETERNAME_SGIN)){
            	continue;
            }
            if (null == value)
            	continue;
            item = "";
        	// Arrays, including primitive ones through reflection, are joined with commas, so
        	// {1,2,3} becomes "1,2,3".
        	if(value.getClass().isArray()){
        		for(j=0, arrayLen = Array.getLength(value); j<arrayLen; j++) {  
        			item += Array.get(value, j).toString() + COMMA_SYMBOL; 
                }
        		if (null != item && item.endsWith(COMMA_SYMBOL))
        			item = item.substring(0, item.length() - 1);
        	}else {  
        		item = value.toString();
            }
            // Empty strings and empty arrays are left out, just like null values.
            if(item.length() == 0)
            	continue;
            // For example, {amount=5, time=100, sgin=x} yields "amount=5&time=100&salt=<salt>"
            // before hashing.
            sb.append(key).append(EQUAL_MARK).append(item).append(AND_MARK);  
        }  

        sb.append(PARAMETERNAME_SALT).append(EQUAL_MARK).append(ENCRYPT_SALT);
        return getMD5String(sb.toString());
        } catch (Exception e) {
    		e.printStackTrace();
		}
    	return "";
    }
    
    
    /**
     * 认证验签（先根据字段名进行升序排序，非空字段，最后拼接成key=value&key1=value1形式）
     */
    public static boolean verifySgin(Map<String, Object> map){
    	boolean b = false;
    	try {
    		if(map == null || map.size() == 0){
    			return b;
    		}
    		String mysgin = getSgin(map);
    		if(mysgin == null || mysgin.length() == 0){
    			return b;
    		}
    		String sgin = "";
    		Object value = map.get(PARAMETERNAME_SGIN);
    		// An array-valued signature is joined with no separator, so String[]{"ab"} gives "ab".
    		if(value.getClass().isArray()){
    			for(int j=0, len = Array.getLength(value); j<len; j++) {  
    				sgin += Array.get(value, j).toString(); 
    	        }
        	} else {
        		sgin = value.toString();
            }
    		if(sgin == null || sgin.length() == 0){
    			return b;
    		}
    		// Compared ignoring case because toHex produces lowercase digits while the received
    		// signature may be uppercase.
    		b = sgin.equalsIgnoreCase(mysgin);
    	} catch (Exception e) {
    		e.printStackTrace();
		}
    	
    	return b;
    }

    public static String getMD5String(String sourceString) {  
        // The string is encoded with the platform default charset before hashing.
        return toHex(getMD5Bytes(sourceString.getBytes()));  
    }

    public static String getSHAString(String sourceString) {  
        return toHex(getSHABytes(sourceString.getBytes()));  
    }

    /**
     * Returns an empty array on failure, which makes getMD5String return an empty string.
     */
    private static byte[] getMD5Bytes(byte[] sourceBytes) {    
        try {  
            MessageDigest md = MessageDigest.getInstance(ENCRYPT_TYPE_MD5);   
            md.update(sourceBytes);  
            return md.digest();  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return new byte[0];  
    }  

    /**
     * Any failure is swallowed silently and yields an empty array, so the hex string is empty.
     */
    private static byte[] getSHABytes(byte[] sourceBytes) {    
        try {  
            MessageDigest sha = MessageDigest.getInstance(ENCRYPT_TYPE_SHA);   
            sha.update(sourceBytes);  
            return sha.digest();  
        } catch (Exception e) {  
        }  
        return new byte[0];  
    }
    
    /**
     * Writes two lowercase hex digits per byte: byte 0xAF becomes "af", and a 16-byte MD5 digest
     * becomes 32 characters.
     */
    private static String toHex(byte[] buffer) {    
        StringBuffer sb = new StringBuffer(buffer.length * 3);    
        for (int i = 0; i < buffer.length; i++) {    
            sb.append(Character.forDigit((buffer[i] & 240) >> 4, 16));    
            sb.append(Character.forDigit(buffer[i] & 15, 16));    
        }    
        return sb.toString();
    } 
	
}
