/*
 * Opens the cache database through SQLiteOpenHelper at schema version 3 with the default cursor
 * factory. onCreate builds the schema with one statement, and onUpgrade migrates older stores by
 * their stored version. The database name and every SQL statement come through the private
 * decoder.
 */
package com.bytedance.sdk.openadsdk.cache4;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context) {
        // Raising the 3 makes SQLiteOpenHelper call onUpgrade with the stored version on the next
        // open.
        super(context, decodeString("").intern(), null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(decodeString("").intern());
    }

    /**
     * SQLiteOpenHelper calls this inside a transaction when the stored version is below 3. Version
     * 1 runs two statements and version 2 runs one. Any other old version runs one statement and
     * then a full onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            db.execSQL(decodeString("").intern());
            db.execSQL(decodeString("").intern());
        } else if (oldVersion == 2) {
            db.execSQL(decodeString("").intern());
        } else {
            db.execSQL(decodeString("").intern());
            // Reusing onCreate keeps the rebuild path in step with the schema a new install gets.
            onCreate(db);
        }
    }


    /**
     * 对加密的字符串进行解密
     *
     * @param encryptedString 需要解密的字符串
     * @return 解密后的字符串
     */
    private static String decodeString(String encryptedString) {
        // 创建一个StringBuilder对象，用于存储解密后的字符
        StringBuilder decodedString = new StringBuilder();
        // 将加密的字符串转换为字符数组
        char[] charArray = encryptedString.toCharArray();

        // 遍历字符数组，对每个字符进行解密
        for (int i = 0; i < charArray.length; i++) {
            // 根据索引的模 4 结果，对字符进行解密
            switch (i % 4) {
                // The char cast keeps only the low 16 bits of each XOR constant; an empty input
                // returns an empty string.
                case 0:
                    decodedString.append((char) (charArray[i] ^ 0x58d44));
                    break;
                case 1:
                    decodedString.append((char) (charArray[i] ^ 0x5a182488));
                    break;
                case 2:
                    decodedString.append((char) (charArray[i] ^ 0xd3bb2f68));
                    break;
                default:
                    decodedString.append((char) ~charArray[i]);
                    break;
            }
        }

        // 将解密后的字符转换为字符串，并返回
        return decodedString.toString();
    }

}
