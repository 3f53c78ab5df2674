/*
 * Keeps a process-wide key-value map that is read from a serialized file once, when the class is
 * first used, and written back only when persist is called. put and the fetch methods touch only
 * the in-memory map, so changes are lost when the process ends unless persist runs first.
 * safetyPut and fetchSafetyString store strings in encrypted form through encrypt and decrypt,
 * which share one fixed AES key.
 */
package com.game.tools;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Cache {

    private static String storagePersistDirPath = "data/data/com.queen.xixyr/files/appLocalLowData";
    private static String storagePersistFilePath = storagePersistDirPath + "/storage.ser";
    private static Map<String, Object> storage;
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final SecretKeySpec KEY = new SecretKeySpec("com.queen.xixyr!".getBytes(), "AES");

    static {
        load();
    }

    /**
     * Returns the live map, not a copy, so changes made through it act on the cache itself.
     */
    public static Map<String, Object> fetchCompleteStorage() {
        return storage;
    }

    public static Object fetchObject(String key) {
        return storage.get(key);
    }

    /**
     * Non-string values are converted with toString, so a stored Integer 5 reads as "5"; an absent
     * key gives null.
     */
    public static String fetchString(String key) {
        Object object = storage.get(key);
        if (object != null)
            return object.toString();
        return null;
    }

    public static void put(String key, Object value) {
        storage.put(key, value);
    }

    /**
     * If encryption fails, encrypt returns null and that null is stored under the key.
     */
    public static void safetyPut(String key, String value) {
        storage.put(key, encrypt(value));
    }

    //获取安全储存 数据
    public static String fetchSafetyString(String key) {
        // The cast throws ClassCastException if the key holds a value that is not a String, such
        // as one stored through put.
        String string = (String) storage.get(key);
        if (string != null) {
            return decrypt(string);
        }
        return null;
    }

    /**
     * AES-CBC under the app's fixed key; a fresh IV leads the cipher text, kept as Base64 text.
     */
    private static String encrypt(String value) {
        String result = null;
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            byte[] iv = cipher.getIV();
            byte[] data = cipher.doFinal(value.getBytes("UTF-8"));
            byte[] out = Arrays.copyOf(iv, iv.length + data.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            result = Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String decrypt(String value) {
        String result = null;
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(CIPHER);
            // The first 16 bytes, one AES block, are the IV and the rest is cipher text. A 5-byte
            // value pads to one 16-byte block, so its stored form decodes to 32 bytes. Any
            // failure, such as a wrong layout or bad padding, gives null.
            cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(in, 0, 16));
            result = new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes the whole map and replaces the file's previous contents. Every stored value must be
     * Serializable, or writeObject throws NotSerializableException.
     */
    public static void persist() throws IOException {

        File directory = new File(storagePersistDirPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        File file = new File(storagePersistFilePath);
        if (!file.exists()) {
            file.createNewFile();
        }

        FileOutputStream out = new FileOutputStream(file);
        ObjectOutputStream objectOut = new ObjectOutputStream(out);
        objectOut.writeObject(storage);
        objectOut.close();
        out.close();
    }

    private static void load() {

        File file = new File(storagePersistFilePath);
        try {
            if (file.exists()) {
                FileInputStream in = new FileInputStream(file);
                ObjectInputStream objectIn = new ObjectInputStream(in);
                // Restores the map exactly as persist last wrote it.
                storage = (Map<String, Object>) objectIn.readObject();
            } else {
                storage = new HashMap<>();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException | ClassCastException e) {
            e.printStackTrace();
        }
        // A file that can't be read as the map is dropped: the cache starts empty, as with no file.
        if (storage == null) {
            storage = new HashMap<>();
        }
    }

}
