/*
 * Device and app information helpers, plus a versioned JSON record file on external storage that
 * holds the shared id. onCreate stores the activity and loads the file into the static
 * localRecord. getRalvidorID reads the id from that record, while saveRalvidorID replaces the
 * record and writes it back. Getters that need the activity return "" until onCreate has run, and
 * the device id is a 32-character MD5 hex of the advertising id followed by the Wi-Fi MAC address.
 */
package com.ralvidor.magic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class NativeUtilities {
    /**
     * The activity must be stored before any activity-based getter is useful; loadData only
     * replaces localRecord when the file exists and parses.
     */
    public static void onCreate(Activity mainActivity){
        mMainActivity = mainActivity;
        loadData();
    }

    private static final String LOCALRECORD_FILE = "LocalRecord.dat";
    /**
     * Fixed path under the external storage root that does not depend on the calling app's
     * package, so every caller reads and writes the same file.
     */
    private static final String LOCALRECORD_DIRECTORY = "/Android/data/com.ralvidor.magic/files/";
    private static final Charset LOCALRECORD_CHARSET = Charset.forName("UTF-8");
    /**
     * Readers accept only record versions strictly between MIN and MAX: "1.0.1" is accepted, while
     * "0.0.0" and "2.0.0" are rejected.
     */
    private static final String MAGICSHAREDLOCALRECORDVERSION = "1.0.1"; //do not change
    private static final String MAGICSHAREDLOCALRECORDMINVERSION = "0.0.0"; //do not change
    private static final String MAGICSHAREDLOCALRECORDMAXVERSION = "2.0.0"; //do not change
    private static JSONObject localRecord = null;
    /**
     * Length of an MD5 digest; MD5Bytes forces its output to this size.
     */
    private static final int HASH_SIZE = 16;
	private static Activity mMainActivity = null;

    // JSON Keys To Local Record
    private static final String VERSION_KEY = "fileVersion"; //do not change
    private static final String USERINFO_KEY = "userInfo"; //do not change
    private static final String MID_KEY = "ralvidorID"; //do not change
    /**
     * Applied to both reading and writing, and the check is >=, so a file of exactly 10485760
     * bytes is refused.
     */
    private static final int MAX_FILE_SIZE = 10 * 1024 * 1024; //10 MB

	/**
	 * Writing needs media mounted read-write, whereas reading also accepts a read-only mount.
	 */
	private static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	private static boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	private static String getDirectory() {
		return Environment.getExternalStorageDirectory() + LOCALRECORD_DIRECTORY;
	}

    /**
     * Creates the directory as a side effect even when only reading; a failed mkdirs is just
     * logged, and the returned File then fails later when it is opened.
     */
    private static File getFile(String filename, String directory) {
        File magicDirectory = new File(directory);
        File magicFile = new File(directory + filename);
        if (!magicDirectory.exists()) {
            if (!magicDirectory.mkdirs()) {
                Log.e("Magic.NativeUtilities", "Directory not created");
            }
        }
        return magicFile;
    }


    /**
     * An unreadable mount, a missing or oversized file, or invalid JSON all leave localRecord
     * unchanged, so it stays null on first load.
     */
    private static void loadData() {
        if (isExternalStorageReadable()) {
            byte[] data = getBytes(LOCALRECORD_FILE, getDirectory());
            String jsonDataString;
            if (data != null) {
                try {
                    jsonDataString = new String(data, LOCALRECORD_CHARSET);
                    localRecord = new JSONObject(jsonDataString);
                } catch (Exception e) {
                    Log.e("Magic", "loadData Error");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Nothing is written when storage is not writable or there is no record; the file is
     * overwritten whole, and size or I/O errors are printed and swallowed.
     */
    private static void saveData() {
        if (isExternalStorageWritable()) {
            if (localRecord == null) {
                return;
            }
            String jsonDataString = localRecord.toString();
            byte[] byteData = jsonDataString.getBytes(LOCALRECORD_CHARSET);
            if (byteData != null) {
                OutputStream out = null;
                try {
                    if (byteData.length >= MAX_FILE_SIZE) {
                        throw new IOException("File size >= 10 MB");
                    }
                    File localFile = getFile(LOCALRECORD_FILE, getDirectory());
                    out = new FileOutputStream(localFile);
                    out.write(byteData);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    if (out != null ) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when the file is missing, at or over MAX_FILE_SIZE, or unreadable.
     */
    private static byte[] getBytes(String filename, String directory) {

        File localFile = getFile(filename, directory);

        int size;
        byte[] bytes = null;
        InputStream in = null;
        if (localFile.exists()) {
            try {
                in = new FileInputStream(localFile);
                size = (int) localFile.length();
                if (size >= MAX_FILE_SIZE) {
                    throw new IOException("File size >= 10 MB");
                }
                bytes = new byte[size];
                in.read(bytes);
            } catch (IOException ex) {
                ex.printStackTrace();
                bytes = null;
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
        return bytes;
    }


	/**
	 * getCountry gives the region code (for example "US"), whereas getLanguage below gives a
	 * display name such as "English" rather than "en".
	 */
	public static String getCountryCode() {
		String countryCode = "";

		if(mMainActivity != null) {
			countryCode = mMainActivity.getResources().getConfiguration().locale.getCountry();
		}

		return countryCode;
	}

	public static String getLanguage() {
		String languageCode = "";

		if(mMainActivity != null) {
			languageCode = mMainActivity.getResources().getConfiguration().locale.getDisplayLanguage();
		}

		return languageCode;
	}

	/**
	 * Walks every interface and address and keeps the last non-loopback one seen, IPv4 or IPv6;
	 * upper-casing only affects IPv6 hex letters. Any exception returns whatever was found so far,
	 * possibly "".
	 */
	public static String getIPAddress() {
		String ipAddress = "";

		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						ipAddress = addr.getHostAddress().toUpperCase();
					}
				}
			}
		}
		catch(Exception e) {}

		return ipAddress;
	}

	/**
	 * Returns the id only if fileVersion lies strictly between the MIN and MAX versions and
	 * userInfo holds a non-empty ralvidorID; otherwise it returns null, for example for version
	 * "1.0.1" with an id of "".
	 */
	public static String getRalvidorID()
	{
        String mid = null;
        if (localRecord != null) {
            if (localRecord.has(VERSION_KEY)) {
                String loadedVersion = localRecord.optString(VERSION_KEY, "0");
                Version loadedVer = new Version(loadedVersion);
                Version minVer = new Version(MAGICSHAREDLOCALRECORDMINVERSION);
                Version maxVer = new Version(MAGICSHAREDLOCALRECORDMAXVERSION);

                if (loadedVer.compareTo(minVer) > 0 && loadedVer.compareTo(maxVer) < 0) {
                    if (localRecord.has(USERINFO_KEY)) {
                        JSONObject userInfo = localRecord.optJSONObject(USERINFO_KEY);
                        if (userInfo.has(MID_KEY)) {
                            mid = userInfo.optString(MID_KEY, null);
                        }
                    }
                }

                if(isNullOrEmpty(mid)) { mid = null; }
            }
        }
        return mid;
	}

	/**
	 * Returns "" before onCreate. Failures of the advertising id lookup are printed and leave
	 * advertId null, and a null MAC address becomes "".
	 */
	public static String getDeviceID()
	{
		String s = "";

		if(mMainActivity != null) {
			AdvertisingIdClient.Info idInfo = null;
			try {
				idInfo = AdvertisingIdClient.getAdvertisingIdInfo(mMainActivity.getApplicationContext());
			}
			catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
			}
			catch (GooglePlayServicesRepairableException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}

			String advertId = null;
			try{
				advertId = idInfo.getId();
			}
			catch (NullPointerException e){
				e.printStackTrace();
			}

			WifiManager wifiManager = (WifiManager)mMainActivity.getSystemService(Context.WIFI_SERVICE);
			String macAddress = wifiManager.getConnectionInfo().getMacAddress();

			if(macAddress == null) { macAddress = ""; }

			// A null advertising id is concatenated as the text "null" by Java string rules.
			String combined = advertId + macAddress;
			s = MD5(combined);
		}

		return s;
	}

    /**
     * The write is skipped only when the stored version is newer than 1.0.1 (for example "1.2.0");
     * equal or older versions, or no record at all, are overwritten.
     */
    public static void saveRalvidorID(String mid) {

        boolean write = true;

        if (localRecord != null) {
            if (localRecord.has(VERSION_KEY)) {
                String loadedVersion = localRecord.optString(VERSION_KEY, "0");
                Version loadedVer = new Version(loadedVersion);
                Version currVer = new Version(MAGICSHAREDLOCALRECORDVERSION);
                if (currVer.compareTo(loadedVer) < 0) {
                    write = false;
                }
            }
        }

        if (write) {
            try {
                // Replaces the whole record, dropping any other keys; with org.json, putting a
                // null id leaves userInfo without the key.
                localRecord = new JSONObject();
                JSONObject userInfo = new JSONObject();
                userInfo.put(MID_KEY, mid);
                localRecord.put(VERSION_KEY, MAGICSHAREDLOCALRECORDVERSION);
                localRecord.put(USERINFO_KEY, userInfo);
                saveData();
            } catch (Exception e) {
                //Handle no access to storage.
            }
        }
    }

	public static String getDeviceOS() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceString() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * Returns this package's versionName, or "" before onCreate or when the lookup throws.
	 */
	public static String getGameVersion()
	{
		String toReturn = "";
		if (mMainActivity != null) {
			try {
				PackageInfo pInfo = mMainActivity.getPackageManager().getPackageInfo(mMainActivity.getPackageName(), 0);
				toReturn = pInfo.versionName;
			} catch (Exception e) {
			}
		}

		return toReturn;
	}

	/**
	 * Produces lowercase hex with two characters per byte (byte 0x0A gives "0a", byte -1 gives
	 * "ff"), or "" when hashing failed.
	 */
	private static String MD5(String text) {
		byte[] messageDigest = MD5Bytes(text);
		String s = "";

		if(messageDigest != null) {
			StringBuilder hexString = new StringBuilder();
			// Create Hex String
			for (byte aMessageDigest : messageDigest) {
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2) {
					h = "0" + h;
				}
				hexString.append(h);
			}
			s = hexString.toString();
		}

		return s;
	}

	private static byte[] MD5Bytes(String text) {
		// Uses the platform default charset, which is UTF-8 on Android.
		return MD5Bytes(text.getBytes());
	}

	private static byte[] MD5Bytes(final byte[] data) {
		byte[] messageDigest = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(data);
			messageDigest = digest.digest();

			// Fill to 16 bytes if smaller
			if(messageDigest.length != HASH_SIZE) {
				byte[] newByteData = new byte[HASH_SIZE];

				for(int i = 0; i < HASH_SIZE; i++) {
					if(i < messageDigest.length) {
						newByteData[i] = messageDigest[i];
					}
					else {
						newByteData[i] = 0;
					}
				}

				messageDigest = newByteData;
			}

		}
		catch (Exception e) {
			e.printStackTrace();
			messageDigest = null;
		}
		return messageDigest;
	}

	public static boolean isSimulator() {
		// The surrounding .* makes the optional underscores irrelevant, so any PRODUCT containing
		// "sdk" matches, for example "sdk_gphone_x86".
		return Build.PRODUCT.matches(".*_?sdk_?.*");
	}


	/**
	 * Whitespace is not treated as empty: " " returns false.
	 */
	public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
