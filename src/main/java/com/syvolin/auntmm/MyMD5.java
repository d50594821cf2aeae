/*
 * Computes a file's MD5 digest and returns it as 32 lowercase hex characters. getMD5 reads the
 * file in 2048-byte chunks into the digest, then byteToHexString turns the 16-byte result into
 * text.
 */
package com.syvolin.auntmm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * Java实现MD5值的计算
 * 这里只用于计算文件，要验证用它自带的API可以计算字符串的MD5值
 */
public class MyMD5 {
    /**
     * Lookup table indexed by a 4-bit value from 0 to 15.
     */
    static char[] hexdigits = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};

    public static String getMD5(File f) {
        byte[] buffer = new byte[2048];
        MessageDigest messagedigest = null;
        FileInputStream in = null;
        try {
            messagedigest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(f);
            int len;
            while ((len = in.read(buffer)) != -1) {
                messagedigest.update(buffer, 0, len);
            }
            return byteToHexString(messagedigest.digest());
        } catch (Exception e) {
            // If the file cannot be opened or read, or the MD5 engine is unavailable, the error is
            // printed and the result is null. The stream is closed in finally either way.
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //保留所有16进制位
    static String byteToHexString(byte[] bType) {
        char str[] = new char[16*2];//每字节用16进制表示的话，使用两个字符
        int k=0;//表示转换结果中对应的字符位置
        // Reads exactly the first 16 bytes, the size of an MD5 digest, so a shorter array throws.
        // The >>>4 works on a sign-extended byte and is then masked with 0xf. For example, 0xA5
        // gives a high nibble of 0xa and a low nibble of 0x5, producing "a5".
        for (int i=0;i<16;i++){//从第一个字节开始，对MD5的每一个字节转换成16进制字符的转换
            byte byte0=bType[i];//取每字节
            str[k++]=hexdigits[byte0>>>4&0xf];//对字节高4位进行16进制转换
            str[k++]=hexdigits[byte0&0xf];//对低4位16进制转换
        }
        return new String(str);
    }

    //测试这份代码的正确性
    public static void main(String[] args) {
        System.out.println(MyMD5.getMD5(new File("e:/a.txt")));
    }
}
