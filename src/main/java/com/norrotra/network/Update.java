/*
 * Drives an in-app update: reads a JSON reply already saved in a temporary info file and asks the
 * user to update when its status is new or outdate. It then downloads the APK on a worker thread
 * while a progress dialog shows, and hands the file to the system installer. Progress and
 * completion travel from the worker thread to mHandler as messages, so dialogs are touched only in
 * handleMessage. Every finished path ends in callback, which reports mStatus and three flags to
 * the listener, so set the listener before calling checkInfo.
 */
package com.norrotra.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.norrotra.app.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Update {
    private static final String TAG = "Update";
    private static final boolean mDebug = false;
    /**
     * getStatus maps the server strings ok, new and outdate onto the first three values, and a
     * successful download sets STATUS_INSTALLED.
     */
    public static final int STATUS_WAIT = -1;
    public static final int STATUS_OK = 0;
    public static final int STATUS_NEW = 1;
    public static final int STATUS_OUTDATE = 2;
    public static final int STATUS_INSTALLED = 3;

    private Activity mActivity = null;
    private String mApkUrl = null;
    private ProgressDialog mDownloadDlg = null;
    private Dialog mConnectDlg = null;
    /**
     * Set when the user cancels the progress dialog. The download keeps running, but its
     * completion message then deletes the APK instead of installing it.
     */
    private boolean mCancel = false;
    private OnUpdateListener mUpdateListener = null;
    /**
     * Last known status; checkInfo replaces it and every callback reports it.
     */
    private int mStatus = STATUS_OK;
    private boolean mSilence = false;
    /**
     * Passed to NetClient for each download, so it must be set before the download starts.
     */
    private int mTimeout = 75000;
    private boolean mTest = false;
    /**
     * Reported to the listener with each callback, together with the two flags below.
     */
    private boolean mWall = false;
    private boolean mUseAds = true;
    private boolean mShowDownloadDlg = true;
    private static final int MESSAGE_DOWNLOAD_PERCENT = 1;
    private static final int MESSAGE_DOWNLOAD_APK_COMPLETE = 2;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch(msg.what) {
                case MESSAGE_DOWNLOAD_PERCENT:
                    if (mDownloadDlg != null) {
                        // Sizes arrive in bytes and are shown in KiB; for example, arg1 524288 of
                        // arg2 2097152 shows as 512K/2048K.
                        mDownloadDlg.setMax(msg.arg2 / 1024);
                        mDownloadDlg.setProgressNumberFormat("%dK/%dK");
                        mDownloadDlg.setProgress(msg.arg1 / 1024);
                    }
                    break;

                case MESSAGE_DOWNLOAD_APK_COMPLETE:
                    // msg.arg1: 0--fail 1--success
                    dismissDownloadDlg();
                    // A cancelled download is discarded even if it succeeded, and the listener
                    // receives the unchanged status.
                    if (mCancel) {
                        deleteTmpApk();
                        callback();
                    } else {
                        if (msg.arg1 == 1) {
                            updateApk();
                            // an outdated app stays outdated until the installer replaces it
                            if (mStatus != STATUS_OUTDATE) {
                                mStatus = STATUS_INSTALLED;
                            }
                            callback();
                        } else {
                            // On failure there is no callback until the user presses Cancel in
                            // this dialog.
                            showDialog(mActivity.getString(R.string.network_update_failed), true);
                        }
                    }
                    break;
            }
        }
    };

    public Update(Activity activity) {
        mActivity = activity;
    }

    public void setPkgAddr(String addr) {
        mApkUrl = addr;
    }

    public void free() {
        deleteTmpInfo();
    }

    public void setSilence() {
        mSilence = true;
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    /**
     * Opens the downloaded file with the APK MIME type so the system package installer handles it;
     * this call returns without waiting for the install.
     */
    void updateApk() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(new File(com.norrotra.app.Define.getTmpApkFile())),
                "application/vnd.android.package-archive");
        mActivity.startActivity(i);
    }

    private void callback() {
        if (mUpdateListener != null) {
            mUpdateListener.updateStatus(mStatus, mUseAds, mShowDownloadDlg, mWall);
        }
    }

    /**
     * Joins all lines with their line breaks removed. A read failure returns whatever was read so
     * far, or an empty string if the file could not be opened.
     */
    private String getFileContent(String fileName) {
        String result = "";
        try {
            BufferedReader br = new BufferedReader(new FileReader(fileName));
            String readline = br.readLine();
            while (readline != null) {
                result += readline;
                readline = br.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Null or "ok" gives STATUS_OK, and an unknown string keeps the current mStatus; for example,
     * "beta" leaves an earlier STATUS_NEW in place.
     */
    private int getStatus(String statusString) {
        int status = mStatus;
        if (null == statusString || statusString.equals("ok")) {
            status = STATUS_OK;
        } else if (statusString.equals("new")) {
            status = STATUS_NEW;
        } else if (statusString.equals("outdate")) {
            status = STATUS_OUTDATE;
        }
        return status;
    }

    /**
     * Downloads url to path on its own thread and posts two kinds of messages to mHandler. It
     * sends percent updates during the transfer and, at the end, one message of the given type
     * with arg1 set to 1 or 0.
     */
    class DownloadThread extends Thread {
        private String url = null;
        private String path = null;
        private int type = 0; // message sent to mHandler when the download ends
        public DownloadThread(String url, String path, int type) {
            this.url = url;
            this.path = path;
            this.type = type;
        }

        @Override
        public void run() {
            boolean result = false;
            NetClient client = new NetClient(mTimeout);
            client.setPercentCallback(new NetClient.PercentCallback() {
                // Runs on the download thread, so progress goes through the handler instead of
                // touching the dialog directly.
                public void percentChanged(int id, long percent, long max) {
                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DOWNLOAD_PERCENT, (int)percent, (int)max));
                }
            });
            result = client.doConnect(url, null, null, 0, path);
            // Posted before shutdown, so the UI learns the result as soon as the transfer ends.
            mHandler.sendMessage(mHandler.obtainMessage(type, result?1:0, 0));
            client.shutdown();
        }
    }

    /**
     * Reads the start-up reply from the info file and offers the update when the server says
     * new or outdate; otherwise, or once that is done, calls the listener back.
     */
    public void checkInfo() {
        try {
            // An empty or malformed file throws here, and the listener is then called with the old
            // status.
            JSONObject json = new JSONObject(getFileContent(com.norrotra.app.Define.getTmpInfoFile()));
            // The null fallback makes an absent status read as ok.
            mStatus = getStatus(json.optString("status", null));
            // The update button's download reads mApkUrl, so the address has to be stored here
            // first.
            setPkgAddr(json.optString("apk", null));
            if (mStatus == STATUS_NEW || mStatus == STATUS_OUTDATE) {
                showConfirmDlg(json.optString("desc"), json.optString("version"));
                // Returning here leaves the callback to the dialog's buttons or to the download's
                // completion message.
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback();
    }

    /**
     * Builds a prompt whose text adds an outdated warning for STATUS_OUTDATE. Update starts the
     * download, and Cancel calls back at once. Exceptions while building the prompt are printed.
     */
    public void showConfirmDlg(String desc, String version) {
        try{
            AlertDialog.Builder build = new AlertDialog.Builder(mActivity);
            build.setTitle(mActivity.getString(R.string.network_update_new));
            String msg;
            if (mStatus == STATUS_OUTDATE) {
                msg = mActivity.getString(R.string.network_update_outdate) + "\n\n" +
                        mActivity.getString(R.string.network_update_version) + version + "\n" +
                        mActivity.getString(R.string.network_update_desc) + "\n" + desc;
            } else {
                msg = mActivity.getString(R.string.network_update_version) + version + "\n" +
                        mActivity.getString(R.string.network_update_desc) + "\n" + desc;
            }
            build.setMessage(msg);
            // The prompt is not cancellable, so one of its two buttons decides what follows.
            build.setCancelable(false);
            build.setPositiveButton(R.string.network_update_update, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    showDownloadDlg();
                    DownloadThread thread = new DownloadThread(mApkUrl, com.norrotra.app.Define.getTmpApkFile(), MESSAGE_DOWNLOAD_APK_COMPLETE);
                    thread.start();
                }
            });
            build.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback();
                }
            });
            build.show();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private void deleteTmpInfo() {
        FileTools.deleteFile(com.norrotra.app.Define.getTmpInfoFile(), true);
    }

    /**
     * Removes the temporary APK; a missing file is not an error, because deleteFile just returns
     * false.
     */
    public static void deleteTmpApk() {
        FileTools.deleteFile(com.norrotra.app.Define.getTmpApkFile(), true);
    }


    /**
     * Attached to the download dialog; cancelling it only flags the result to be discarded.
     */
    DialogInterface.OnCancelListener mListener = new DialogInterface.OnCancelListener(){
        @Override
        public void onCancel(DialogInterface dialog) {
            mCancel = true;
        }
    };

    /**
     * Creates and shows the progress dialog once, and a second call while one exists does nothing.
     * Progress starts empty and is filled in by MESSAGE_DOWNLOAD_PERCENT messages.
     */
    public void showDownloadDlg() {
        if (mDownloadDlg == null) {
            mDownloadDlg = new ProgressDialog(mActivity);
            mDownloadDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDownloadDlg.setTitle(mActivity.getString(R.string.network_update_update));
            mDownloadDlg.setMessage(mActivity.getString(R.string.network_update_download));
            mDownloadDlg.setIndeterminate(false);
            mDownloadDlg.setCancelable(true);
            mDownloadDlg.setCanceledOnTouchOutside(false);
            mDownloadDlg.setOnCancelListener(mListener);
            mDownloadDlg.show();
        }
    }

    /**
     * Clearing the field lets the next showDownloadDlg build a fresh dialog.
     */
    public void dismissDownloadDlg() {
        if (mDownloadDlg != null) {
            if (mDownloadDlg.isShowing()) {
                mDownloadDlg.dismiss();
            }
            mDownloadDlg = null;
        }
    }

    /**
     * Shows a buttonless dialog that the user can't dismiss; only dismissConnectDlg removes it.
     */
    public void showConnectDlg(String tips) {
        if (mConnectDlg == null) {
            AlertDialog.Builder build = new AlertDialog.Builder(mActivity);
            build.setTitle(mActivity.getString(R.string.network_update_update));
            build.setMessage(tips);
            mConnectDlg = build.create();
            mConnectDlg.setCancelable(false);
            mConnectDlg.show();
        }
    }

    public void dismissConnectDlg() {
        if (mConnectDlg != null) {
            if (mConnectDlg.isShowing()) {
                mConnectDlg.dismiss();
            }
            mConnectDlg = null;
        }
    }

    /**
     * Receives the final status and the three flags whenever a step of the update flow finishes.
     */
    public interface OnUpdateListener {
        void updateStatus(int status, boolean useAds, boolean showDownloadDlg, boolean wall);
    }

    public void setUpdateListener(OnUpdateListener listener) {
        mUpdateListener = listener;
    }

    /**
     * With needCancel false the dialog has no buttons and the user can't close it.
     */
    private void showDialog(String msg, boolean needCancel) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
            dialog.setTitle(mActivity.getString(R.string.network_update_update));
            dialog.setMessage(msg);
            dialog.setCancelable(false);
            if (needCancel) {
                dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback();
                    }
                });
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
