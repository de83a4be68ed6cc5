package com.quatevel.backtalk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/*
 * Writes analytics events to a local log file and uploads the log to a server.
 */
class AnalyticsLogger {
    /*
     * Fields
     */
    private static String uploadUrl;                        // address the log is uploaded to
    private static String codeUrl;                          // address a new code is requested from
    /**
     * Used by start, flushLog and the tasks. Uploads never run while it is "00000".
     */
    private static String serverCode;                       // code sent with uploaded data; "00000" while none has been obtained
    private static boolean uploading;                       // should logging be paused because the log is getting uploaded?
    private static AnalyticsLogger instance;                // last created logger, used by the upload tasks
    /**
     * Bytes logged while an upload runs. They are written to the file when the upload finishes.
     */
    private List<Byte> pendingBytes;
    private long lastTick;                                  // timestamp of last event, for calculating time passed
    /**
     * 0 means no idle period has started, and endIdle then does nothing. It is not reset after
     * use.
     */
    private long idleStart = 0;

    /*
     * Constructors
     */
    AnalyticsLogger(String codenameUrl, String analyticsUrl) {
        pendingBytes = new ArrayList<Byte>();
        codeUrl = codenameUrl;
        uploadUrl = analyticsUrl;
        instance = this;
    }

    /*
     * Methods
     */
    /*
     * start - loads the saved code and records version changes; requests a new code when there is none
     */
    void start(boolean enabled) {
        // Disabled: the code stays "00000", so flushLog never uploads. Events are still written to
        // the local file.
        if (!enabled) {
            serverCode = "00000";
            return;
        }

        serverCode = Activity.instance.loadKey("00000");
        lastTick = System.nanoTime();

        // get current version levels and compare to saved ones (for saving upgrades)
        int oldTwo = 0;
        // Stays 0 if the package lookup fails.
        try {
            oldTwo = Activity.instance.getPackageManager().getPackageInfo(Activity.instance.getPackageName(), 0).versionCode;
        } catch (Exception e) { }

        if (serverCode.equals("00000")) {
            // no code yet: store the current versions and request a code
            Activity.instance.saveLevelB(oldTwo);
            Activity.instance.saveLevelA(Build.VERSION.SDK_INT);
            // With firstRun set, flushLog uploads logs of more than 2 bytes instead of more than
            // 15.
            Activity.instance.firstRun = true;

            // collect data
            TelephonyManager manager = (TelephonyManager)Activity.instance.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = manager.getSimCountryIso();
            if (simCountry == null) {simCountry = "x";}
            String networkCountry = manager.getNetworkCountryIso();
            if (networkCountry == null) {networkCountry = "x";}
            String mobileNetCode;
            try {
                // Any failure here, including a null or short property value, falls back to the
                // configuration mcc.
                if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                    // network code in CDMA phones
                    Class<?> properties = Class.forName("android.os.SystemProperties");
                    mobileNetCode = ((String)properties.getMethod("get", String.class).invoke(properties, "ro.cdma.home.operator.numeric"))
                                                        .substring(0, 3);
                } else {
                    mobileNetCode = Integer.toString(Activity.instance.getResources().getConfiguration().mcc);
                }
            } catch (Exception e) {
                mobileNetCode = Integer.toString(Activity.instance.getResources().getConfiguration().mcc);
            }
            long installTime = 0;
            // Read by reflection. It stays 0 when the field is missing, and then the APK file's
            // modification time is tried.
            try {
                PackageInfo packageInfo = Activity.instance.getPackageManager().getPackageInfo(Activity.instance.getApplicationContext().getPackageName(), 0);
                installTime = PackageInfo.class.getField("firstInstallTime").getLong(packageInfo);
            } catch (Exception e) { }
            if (installTime == 0) {
                try {
                    ApplicationInfo applicationInfo = Activity.instance.getPackageManager().getApplicationInfo(Activity.instance.getApplicationContext().getPackageName(), 0);
                    File packageFile = new File(applicationInfo.sourceDir);
                    if (packageFile.exists()) {
                        installTime = packageFile.lastModified();
                    }
                } catch (Exception e) { }
            }
            // Newline-separated fields in a fixed order. Reordering or inserting fields changes
            // the meaning of every later line.
            String installString = Long.toString(installTime) + "\n" + Long.toString(System.currentTimeMillis()) + "\n" +
                                   simCountry + "\n" + networkCountry + "\n" + mobileNetCode + "\n" + Build.MANUFACTURER + "\n" + Build.BRAND + "\n" +
                                   Build.DEVICE + "\n" + Build.MODEL + "\n" + Build.PRODUCT + "\n" + Integer.toString(Build.VERSION.SDK_INT) + "\n" +
                                   Dimens.screenWidth + "x" + Dimens.screenHeight + "\n" + oldTwo + "\n" + Activity.instance.getMicInfoText();
            // Runs asynchronously. serverCode stays "00000" until its onPostExecute runs.
            new CodeTask(installString).execute();
        } else {
            // record app or SDK upgrades since the saved versions
            int storedV2 = Activity.instance.loadLevelB(0);
            int storedSdk = Activity.instance.loadLevelA(0);
            // Only increases count. After a downgrade nothing is saved or logged.
            boolean changedVersion = (storedV2 < oldTwo);
            boolean changedSdk = (storedSdk < Build.VERSION.SDK_INT);
            if (changedVersion || changedSdk) {
                Activity.instance.saveLevelB(oldTwo);
                Activity.instance.saveLevelA(Build.VERSION.SDK_INT);
                if (changedVersion) {
                    // Constructed only for their side effects; the objects are not kept.
                    new CountMessage(oldTwo);
                }
                if (changedSdk) {
                    new IntMessage(Build.VERSION.SDK_INT);
                }
            }
        }
    }

    private byte elapsedTick() {
        long curTick = System.nanoTime();
        // Counts whole half-seconds, truncated. For example, 2.3 s = 2300000000 ns gives 4.
        byte value = PacketWriter.clampByte((int)((curTick - lastTick)/500000000));  // 0.5 sec. increments
        lastTick = curTick;
        return value;
    }

    /**
     * Logs the timezone offset in hours and the current time in minutes.
     */
    void sendDeviceInfo() {
        List<Byte> dump = new ArrayList<Byte>();
        dump.add((byte)45);
        // Hours are truncated and exclude daylight saving. For example, +5:30 = 19800000 ms gives
        // 5.
        PacketWriter.writeByte(dump, new GregorianCalendar().getTimeZone().getRawOffset()/3600000);
        // Minutes since the epoch, offset by 25000000 and clamped to 0..16293600.
        PacketWriter.writeMedium(dump, Math.min(16293600, Math.max(0, ((int)(System.currentTimeMillis()/60000))-25000000)));
        writeList(dump);
    }

    /**
     * Logs the length of an idle period in 4-second units.
     */
    private void logIdle(long timeNs) {
        List<Byte> dump = new ArrayList<Byte>();
        dump.add((byte)47);
        // Whole 4-second units, e.g. 62 s gives 15.
        PacketWriter.writeByte(dump, (int)(timeNs/4000000000l));
        writeList(dump);
    }
    
    /**
     * Logs an event followed by the time elapsed since the previous event.
     *
     * @param eType byte code corresponding to the event.
     */
    void logEvent(byte eType) {
        byte[] bytes = {eType, elapsedTick()};
        writeBytes(bytes);
    }

    void beginIdle() {
        idleStart = System.nanoTime();
        logEvent((byte)46);
    }
    void endIdle() {
        if (idleStart != 0) {
            long idleTime = System.nanoTime() - idleStart;
            // 900000000000 ns = 900 s. A longer gap is not logged as idle time.
            if (idleTime > 900000000000l) {
                // gone for more than 15 minutes: upload the log and log the time again
                flushLog();
                sendDeviceInfo();
            } else {
                logIdle(idleTime);
            }
        }
    }
    
    /**
     * Logs a single byte, or queues it while an upload is running.
     *
     * @param eType Opcode for the event
     */
    void logEventLater(byte eType) {
        // Unlike logEvent, no elapsed-time byte follows.
        if (uploading) {
            pendingBytes.add(eType);
        } else {
            byte[] bytes = {eType};
            writeBytes(bytes);
        }
    }
    
    /**
     * Writes a list of values to the log straight away (for example from PacketWriter)
     */
    void writeList(List<Byte> eData) {
        if (eData.size() > 0) {
            if (uploading) {
                pendingBytes.addAll(eData);
            } else {
                byte[] rawBytes = new byte[eData.size()];
                int i = 0;
                for (Byte aByte : eData) {
                    rawBytes[i] = aByte;
                    i++;
                }
                writeBytes(rawBytes);
            }
        }
    }

    /**
     * Appends raw data to the log file, or queues it while an upload is running.
     */
    void writeBytes(byte[] data) {
        if (data.length > 0) {
            if (uploading) {
                for (byte aBd : data) {
                    pendingBytes.add(aBd);
                }
            } else {
                try {
                    // Opened lazily in append mode and reused. flushLog closes it and the next
                    // write reopens it. Write failures drop the data.
                    if (logStream == null) {
                        logStream = Activity.instance.openFileOutput("analytics", Context.MODE_APPEND);
                    }
                    logStream.write(data);
                } catch (IOException e) { }
            }
        }
    }
    
    private FileOutputStream logStream;

    /**
     * Uploads the log to the server in a background AsyncTask; the log file is deleted once the server confirms it.
     */
    void flushLog() {
        // At most one upload at a time. UploadTask's constructor sets uploading before execute.
        if (!uploading) {
            if (!serverCode.equals("00000")) {
                // Closed before the file is read; the next write reopens it.
                if (logStream != null) {
                    try {
                        logStream.close();
                        logStream = null;
                    } catch (IOException e) { }
                }
                try {
                    if (Activity.instance.getFileStreamPath("analytics").exists()) {
                        // load file to byte array
                        FileInputStream inFile = Activity.instance.openFileInput("analytics");
                        ByteArrayOutputStream rawData = new ByteArrayOutputStream();
                        int readSize;
                        byte[] buf = new byte[1024];
                        while ((readSize = inFile.read(buf)) != -1) {
                            rawData.write(buf, 0, readSize);
                        }
                        inFile.close();
                        // && binds first: (firstRun && size > 2) || size > 15.
                        if (Activity.instance.firstRun && rawData.size() > 2 || rawData.size() > 15) {
                            new UploadTask(rawData.toByteArray()).execute();
                        }
                    }
                } catch (IOException e) { }
            }
        }
    }

    /*
     * UploadTask - send the file
     */
    private static class UploadTask extends AsyncTask<Boolean, Void, Boolean> {

        /*
         * Fields
         */
        byte[] dataToSend;

        /*
         * Constructors
         */
        public UploadTask(byte[] aDataToSend) {
            dataToSend = aDataToSend;

            // Set on the creating thread, so logging queues from this point instead of appending
            // to the file being sent.
            uploading = true;
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            URL url = null;
            try {
                url = new URL(uploadUrl);
            } catch (MalformedURLException e) {
                return false;
            }

            try {
                // The body is "GE", the server code, then the raw log.
                byte[] uid = ("GE" + serverCode).getBytes();

                byte[] dataTogether = new byte[uid.length + dataToSend.length];
                System.arraycopy(uid, 0, dataTogether, 0, uid.length);
                System.arraycopy(dataToSend, 0, dataTogether, uid.length, dataToSend.length);

                final HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                OutputStream out = connection.getOutputStream();
                out.write(dataTogether);
                out.flush();
                out.close();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String response = in.readLine();
                    in.close();
                    // Success only when the first response line is exactly "o".
                    return "o".equals(response);
                } else {
                    return false;
                }
            } catch (IOException e) {
                // also when accessed in an area without internet connection
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean file_url) {
            // The file is deleted only on confirmation. Otherwise it stays, and later events are
            // appended for the next flush.
            if (file_url) {
                Activity.instance.deleteFile("analytics");
            } else {
                new ByteCommand((byte)108);
            }
            // Must be cleared before replaying. While uploading is still true, writeList would add
            // pendingBytes to itself.
            uploading = false;
            if (instance.pendingBytes.size() > 0) {
                instance.writeList(instance.pendingBytes);
                instance.pendingBytes.clear();
            }
        }
    }

    private static class CodeTask extends AsyncTask<Boolean, Void, String> {

        /*
         * Fields
         */
        String sentData;

        public CodeTask(String dataToSend) {
            sentData = dataToSend;
        }

        @Override
        protected String doInBackground(Boolean... params) {
            URL url = null;
            try {
                url = new URL(codeUrl);
            } catch (MalformedURLException e) {
                return "00000";
            }

            HttpURLConnection connection;
            try {
                connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
            } catch (IOException e) {
                return "00000";
            }
            OutputStream out;
            try {
                out = connection.getOutputStream();
                out.write(("GE" + sentData).getBytes());
                out.flush();
                out.close();
            } catch (IOException e1) {
                return "00000";
            }
            BufferedReader in;
            try {
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String response = in.readLine();
                    in.close();
                    // Only a 5-character first line is accepted as a code.
                    if (response != null && response.length() == 5) {
                        return response;
                    } else {
                        return "00000";
                    }
                } else {
                    return "00000";
                }
            } catch (IOException e) {
                // also when accessed in an area without internet connection
                return "00000";
            }
        }

        protected void onPostExecute(String file_url) {
            if (file_url.equals("00000")) {
                // log that no code could be obtained
                AnalyticsLogger.instance.logEventLater((byte)109);
            } else {
                // identifier save to internal storage
                Activity.instance.saveKey(file_url);
            }

            serverCode = file_url;
        }
    }
}
