/*
 * Fetches an identifier string from a remote service bound over Binder, using a process-wide
 * singleton held by InstanceHolder. getIdentifier must run off the main thread. On first use it
 * binds the service and waits on lock until onServiceConnected stores the proxy and notifies, or
 * until three seconds pass. Later calls reuse the stored service. queryIdentifier caches the
 * caller's package name and a hex digest of its first signature, and sends both with the key
 * through requestId. isServiceAvailable separately checks that a specific package is installed
 * with a version code of at least 1.
 */
package com.umeng.download.pro;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IdentifierClient {

    /**
     * Monitor shared by the waiting getIdentifier and onServiceConnected. It is separate from the
     * instance monitor held by the synchronized getIdentifier, so the callback can notify without
     * that monitor.
     */
    public final Object lock = new Object();

    /**
     * Set and cleared by the connection callbacks. It is null until a connection arrives and again
     * after a disconnect.
     */
    public IOaidService service = null;

    /**
     * Caches for queryIdentifier. They are filled on first use and recomputed while still empty.
     */
    public String packageName = null;
    public String signatureHash = null;

    /**
     * Lazy singleton holder: the instance is created on first access to this class, and class
     * initialisation makes that creation thread-safe.
     */
    static class InstanceHolder {

        public static final IdentifierClient INSTANCE = new IdentifierClient();

        /**
         * Positional XOR and invert transform over each char, with the holder's keys.
         */
        private static String decodeString(String content) {
            StringBuilder builder = new StringBuilder();
            char[] arrays = content.toCharArray();
            for (int index = 0; index < arrays.length; ++index) {
                switch (index % 4) {
                    case 0:
                        builder.append((char) (arrays[index] ^ 0x444f0));
                        break;
                    case 1:
                        builder.append((char) (arrays[index] ^ 0x58741a7c));
                        break;
                    case 2:
                        builder.append((char) (arrays[index] ^ 0xaca01ec3));
                        break;
                    default:
                        builder.append((char) ~arrays[index]);
                        break;
                }

            }
            return builder.toString();
        }
    }

    private IdentifierClient() {
    }

    // Binds the remote service if needed and waits up to three seconds for the connection.
    public synchronized String getIdentifier(Context c, String key) {

        // Blocking here on the main thread would stall the thread that delivers
        // onServiceConnected, so the wait could never be satisfied early.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(decodeString("").intern());
        }

        // With a cached connection, a RemoteException or null reply yields "".
        if (service != null) {
            String response = null;
            try {
                response = queryIdentifier(c, key);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return response == null ? "" : response;
        }

        final Intent intent = new Intent();
        ComponentName comp = new ComponentName(decodeString("").intern(), decodeString("").intern());
        intent.setComponent(comp);
        intent.setAction(decodeString("").intern());

        // When bindService returns false there is no wait and the result is "". wait(3000) can
        // also return on timeout or a spurious wakeup, so service is checked again afterwards.
        if (c.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            synchronized (lock) {
                try {
                    lock.wait(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Stays "" if the connection did not arrive in time.
        String id = "";
        if (service != null) {
            try {
                id = queryIdentifier(c, key);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Wraps the binder before notifying, so the woken getIdentifier sees a ready service.
            IdentifierClient.this.service = IOaidService.Stub.asInterface(service);
            synchronized (lock) {
                lock.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, the next getIdentifier call binds again.
            service = null;
        }
    };

    public final String queryIdentifier(Context context, String str) throws RemoteException {
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }
        if (TextUtils.isEmpty(signatureHash)) {
            String hash = packageName;
            Signature[] signatures = null;
            try {
                // Flag 64 is PackageManager.GET_SIGNATURES. If the package is not found,
                // signatures stays null and the hash becomes null.
                signatures = context.getPackageManager().getPackageInfo(hash, 64).signatures;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (signatures != null && signatures.length > 0) {
                hash = encrypt(signatures[0]);
            } else {
                hash = null;
            }
            signatureHash = hash;
        }
        // The cast is needed because requestId is declared only on Proxy2. A null or empty reply
        // becomes "".
        String id = ((IOaidService.Stub.Proxy2) service).requestId(packageName, signatureHash, str);
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        return id;
    }

    // Hex digest of the signature bytes, or null when the digest is unavailable.
    private static String encrypt(Signature signature) {
        String algorithm = decodeString("").intern();
        byte[] bytes = signature.toByteArray();
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            if (digest == null) {
                return null;
            }
            byte[] hash = digest.digest(bytes);
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                // ORing in 0x100 forces three hex digits, so substring(1, 3) yields a zero-padded
                // pair. For example, 0x0a gives "10a", then "0a".
                builder.append(Integer.toHexString(b & 0xff | 0x100).substring(1, 3));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns false when the package is not installed. Otherwise returns whether its version code
     * is at least 1.
     */
    public boolean isServiceAvailable(Context c) {

        PackageManager packageManager = c.getPackageManager();

        String pkgName = decodeString("").intern();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
            // getLongVersionCode exists from API 28. Earlier releases use the int versionCode
            // field.
            if (Build.VERSION.SDK_INT >= 28) {
                return packageInfo != null && packageInfo.getLongVersionCode() >= 1;
            } else {
                return packageInfo != null && packageInfo.versionCode >= 1;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Positional XOR and invert transform over each char, with this class's keys.
     */
    private static String decodeString(String content) {
        StringBuilder builder = new StringBuilder();
        char[] arrays = content.toCharArray();
        for (int index = 0; index < arrays.length; ++index) {
            switch (index % 4) {
                case 0:
                    builder.append((char) (arrays[index] ^ 0x2d63f));
                    break;
                case 1:
                    builder.append((char) (arrays[index] ^ 0x56cb8e73));
                    break;
                case 2:
                    builder.append((char) (arrays[index] ^ 0xe0ed424f));
                    break;
                default:
                    builder.append((char) ~arrays[index]);
                    break;
            }

        }
        return builder.toString();
    }
}
