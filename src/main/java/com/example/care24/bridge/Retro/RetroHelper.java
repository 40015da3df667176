/*
 * Sends the app's requests to its server through Retrofit and saves downloaded files to local
 * storage. A caller builds a helper with a URL and a callback, may add fields through addParams,
 * then calls one request method. Each method creates the API interface, enqueues the call and
 * reports the outcome through retroCallBacks, or through downloadCallbacks for downloads. The form
 * and multipart calls read the stored Firebase token, device info, country code and phone number
 * from PreferenceProvider. Downloads are copied to disk on an AsyncTask, and document paths are
 * checked to stay inside the document folder.
 */
package com.example.care24.bridge.Retro;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.Database.GroupMessages;
import com.example.care24.bridge.Database.Singlemessage;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.Logger;
import com.example.care24.bridge.utils.PreferenceProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance holds the settings for one request at a time. Its fields are public, so callers may
 * also set them directly before calling a request method.
 */
public class RetroHelper {

    /**
     * Fields for the next request: form fields for sendAjax, query parameters for the multipart
     * calls. Filled through addParams and emptied after each enqueue, so one helper can be reused
     * for a later request.
     */
    public Map<String, String> mandatoryParam = new HashMap<>();


    /**
     * Endpoint for every request method except downloadVideo, which takes its own URL. The
     * multipart methods add the addParams fields to it as a query string.
     */
    public String URL;


    /**
     * Rebuilt from APIClient at the start of each request method, so it carries nothing from one
     * call to the next.
     */
    public APIInterface apiInterface;


    /**
     * Single file part sent by createProfilewithImage, sendImage, sendImagesSingleChat and
     * sendDocumentChat. It is set by the last constructor or directly.
     */
    public MultipartBody.Part image;


    /**
     * Receives the outcome of every method except downloadVideo: onSuccess gets the raw body and
     * onFailure gets a message for the user.
     */
    public RetroCallBacks retroCallBacks;


    /**
     * Used only by downloadVideo and writeResponseBodyToDisk, which report progress, the saved
     * path or a failure here.
     */
    public DownloadCallbacks downloadCallbacks;

    /**
     * Constructor for sendAjax, and for multipart calls whose parts are set later. The Context is
     * not kept.
     */
    public RetroHelper(Context activity, String URL, RetroCallBacks retroCallBack) {
        this.retroCallBacks = retroCallBack;
        this.URL = URL;
    }

    /**
     * Constructor for downloadVideo, which gets its URL as an argument. With this constructor
     * retroCallBacks stays null, while every other request method reports through it.
     */
    public RetroHelper(Context activity, DownloadCallbacks downloadCallback) {
        this.downloadCallbacks = downloadCallback;
        this.URL = URL;
    }

    /**
     * All of these parts are sent in one request by sendMultipleFiles.
     */
    public MultipartBody.Part[] multipleFiles;

    public RetroHelper(Context activity, String URL, MultipartBody.Part[] image, RetroCallBacks retroCallBack) {
        this.retroCallBacks = retroCallBack;
        this.URL = URL;
        this.multipleFiles = image;
    }

    public RetroHelper(Context activity, String URL, MultipartBody.Part image, RetroCallBacks retroCallBack) {
        this.retroCallBacks = retroCallBack;
        this.URL = URL;
        this.image = image;
    }


    /**
     * Posts mandatoryParam as form fields and hands the body to onSuccess as a String. The
     * identity values are put after any addParams fields, so a caller's field with the same key,
     * such as p_no, is replaced by the stored value. Keys with no stored value are left out.
     */
    public void sendAjax() {
        apiInterface = APIClient.getClient().create(APIInterface.class);

        if (PreferenceProvider.contains("FIREBASE_ID_TOKEN"))
            mandatoryParam.put("firebase_userid", PreferenceProvider.get("FIREBASE_ID_TOKEN"));

        if (PreferenceProvider.contains("DEVICE_INFO"))
            mandatoryParam.put("appinfo", PreferenceProvider.get("DEVICE_INFO"));

        if (PreferenceProvider.contains("PHONE_NUMBER"))
            mandatoryParam.put("p_no", PreferenceProvider.get("PHONE_NUMBER"));

        if (PreferenceProvider.contains("COUNTRY_CODE"))
            mandatoryParam.put("c_code", PreferenceProvider.get("COUNTRY_CODE"));
        if (PreferenceProvider.contains("MY_CORPORATE_ID"))
            mandatoryParam.put("my_corporate_id", PreferenceProvider.get("MY_CORPORATE_ID"));

        Logger.error("Final URL ", URL +" "+ mandatoryParam.keySet());

        Call<String> call = apiInterface.fetchContactList(URL, mandatoryParam);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                Logger.error("Response " + response.body() + " " + response.headers());
                Logger.error("Call  " + call);
                // A 2xx status with a null body counts as a failure, as does any non-2xx status.
                if (response.isSuccessful() && response.body() != null) {
                    retroCallBacks.onSuccess(response.body().toString());
                } else {
                    retroCallBacks.onFailure("Could not able to established connection.");
                }

            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Logger.error("error message " + t.getLocalizedMessage());
                // A transport failure is split by connectivity. With a connection, the message
                // here also carries the exception text; without one, it asks the user to check the
                // connection.
                if (CommonUtils.isConnected()) {
                    retroCallBacks.onFailure("Something went wrong. Please try after some time" + t.getLocalizedMessage());
                } else {
                    retroCallBacks.onFailure("Please check your internet connection.");
                }
                call.cancel();
            }
        });
        // Cleared after enqueue rather than before, so the call was created while the map still
        // held the fields. The helper's next request then starts with an empty map.
        mandatoryParam.clear();
    }


    /**
     * The multipart calls have fixed parts, so the fields from addParams ride on their URL.
     */
    private String urlWithParams() {
        // Example: URL "upload" with corporate_id=7 gives "upload?corporate_id=7". Uri.Builder
        // encodes each key and value and joins further pairs with "&", also after a query that is
        // already there.
        Uri.Builder url = Uri.parse(URL).buildUpon();
        for (Map.Entry<String, String> param : mandatoryParam.entrySet())
            url.appendQueryParameter(param.getKey(), param.getValue());
        return url.build().toString();
    }

    /**
     * A null value is stored as an empty string, so the key is still sent. Adding the same key
     * twice keeps the later value. Fields must be added before the request method is called,
     * because it empties the map.
     */
    public void addParams(String key, String value) {

        if (value == null) {
            mandatoryParam.put(key, "");
        } else {
            mandatoryParam.put(key, value);
        }
    }

    /**
     * The identity values and the two profile fields go to the server as separate parts; the
     * fields from addParams, such as corporate_id, go in the query string.
     */
    public void createProfilewithImage(String user_name, String user_about) {
        // The identity values enter mandatoryParam before urlWithParams runs, so they reach the
        // server both in the query string and as separate parts.
        apiInterface = APIClient.getClient().create(APIInterface.class);
        if (PreferenceProvider.contains("FIREBASE_ID_TOKEN"))
            mandatoryParam.put("firebase_userid", PreferenceProvider.get("FIREBASE_ID_TOKEN"));

        if (PreferenceProvider.contains("DEVICE_INFO"))
            mandatoryParam.put("appinfo", PreferenceProvider.get("DEVICE_INFO"));

        if (PreferenceProvider.contains("PHONE_NUMBER"))
            mandatoryParam.put("p_no", PreferenceProvider.get("PHONE_NUMBER"));

        if (PreferenceProvider.contains("COUNTRY_CODE"))
            mandatoryParam.put("c_code", PreferenceProvider.get("COUNTRY_CODE"));

        // These arguments are all Strings, so values put in the wrong position would still
        // compile. Keep their order in step with the parameter order of
        // APIInterface.createProfilewithImage.
        Call<String> call = apiInterface.createProfilewithImage(urlWithParams(), image, user_name,
                PreferenceProvider.get("FIREBASE_ID_TOKEN"),
                PreferenceProvider.get("DEVICE_INFO"),
                PreferenceProvider.get("COUNTRY_CODE"),
                PreferenceProvider.get("PHONE_NUMBER"),
                user_about);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                Logger.error("Response " + response.body());
                Logger.error("Call  " + call);

                // Only a successful status with a body calls onSuccess. Any other response calls
                // onFailure.
                if (response.isSuccessful() && response.body() != null) {
                    retroCallBacks.onSuccess(response.body().toString());
                } else {
                    retroCallBacks.onFailure("Could not able to established connection.");
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Logger.error("error message " + t.getLocalizedMessage());
                if (CommonUtils.isConnected()) {
                    retroCallBacks.onFailure("Something went wrong. Please try after some time");
                } else {
                    retroCallBacks.onFailure("Please check your internet connection.");
                }
                call.cancel();
            }
        });
        mandatoryParam.clear();
    }

    /**
     * Uploads image with a message id and a caption. As in createProfilewithImage, the identity
     * values go into the query string and also as parts, and the outcome reaches retroCallBacks in
     * the same way.
     */
    public void sendImage(String mid, String caption) {
        apiInterface = APIClient.getClient().create(APIInterface.class);
        if (PreferenceProvider.contains("FIREBASE_ID_TOKEN"))
            mandatoryParam.put("firebase_userid", PreferenceProvider.get("FIREBASE_ID_TOKEN"));

        if (PreferenceProvider.contains("DEVICE_INFO"))
            mandatoryParam.put("appinfo", PreferenceProvider.get("DEVICE_INFO"));

        if (PreferenceProvider.contains("PHONE_NUMBER"))
            mandatoryParam.put("p_no", PreferenceProvider.get("PHONE_NUMBER"));

        if (PreferenceProvider.contains("COUNTRY_CODE"))
            mandatoryParam.put("c_code", PreferenceProvider.get("COUNTRY_CODE"));

        Call<String> call = apiInterface.uploadImage(urlWithParams(), image, mid,
                PreferenceProvider.get("FIREBASE_ID_TOKEN"),
                PreferenceProvider.get("DEVICE_INFO"), PreferenceProvider.get("COUNTRY_CODE"), PreferenceProvider.get("PHONE_NUMBER"), caption);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                Logger.error("Response " + response.body());
                Logger.error("Call  " + call);

                if (response.isSuccessful() && response.body() != null) {
                    retroCallBacks.onSuccess(response.body().toString());
                } else {
                    retroCallBacks.onFailure("Could not able to established connection.");
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Logger.error("error message " + t.getLocalizedMessage());
                if (CommonUtils.isConnected()) {
                    retroCallBacks.onFailure("Something went wrong. Please try after some time");
                } else {
                    retroCallBacks.onFailure("Please check your internet connection.");
                }
                call.cancel();
            }
        });
        mandatoryParam.clear();
    }

    /**
     * Downloads any file URL, not only video. message_type chooses the folder and file name, and
     * RemoteId with is_group finds the stored message that names a document. No query fields or
     * identity values are sent, and mandatoryParam is left as it is.
     */
    public void downloadVideo(String downloadVideoUrl, int message_type, String RemoteId, boolean is_group) {
        apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<ResponseBody> call = apiInterface.downloadFileWithDynamicUrlAsync(downloadVideoUrl);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull final Response<ResponseBody> response) {
                // Only a successful response is written. Other statuses and transport failures
                // report onFailure to downloadCallbacks.
                if (response.isSuccessful()) {
                    // The body is written on an AsyncTask, so the copy runs off the callback's
                    // thread. onPostExecute reports the result on the main thread, while onUpdate
                    // progress calls come from the background thread.
                    AsyncTask<Void, Void, String> woekAuthTask = new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... arg0) {
                            return writeResponseBodyToDisk(response.body(), message_type, RemoteId, is_group, downloadVideoUrl);
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            // The writer returns an empty string on every failure, so emptiness is
                            // the only error signal. The second onSuccess argument is always null
                            // here.
                            if (!TextUtils.isEmpty(result)) {
                                downloadCallbacks.onSuccess(result, null);
                            } else {
                                downloadCallbacks.onFailure("Unable to download");
                            }
                        }
                    };
                    woekAuthTask.execute();
                } else {
                    downloadCallbacks.onFailure("Unable to download");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A transport failure gives the same message as a bad status, so callers cannot
                // tell the two apart.
                Log.e("Retro helpers", "error");
                downloadCallbacks.onFailure("Unable to download");

            }
        });
    }

    /**
     * Unlike sendImage, this does not copy the identity values into mandatoryParam, so the query
     * string holds only addParams fields. The identity values still go as parts, with receiverId
     * last.
     */
    public void sendImagesSingleChat(String mId, String receiverId) {
        apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<String> call = apiInterface.sendImageMessageSingleChat(urlWithParams(), image, mId,
                PreferenceProvider.get("FIREBASE_ID_TOKEN"),
                PreferenceProvider.get("DEVICE_INFO"), PreferenceProvider.get("COUNTRY_CODE"),
                PreferenceProvider.get("PHONE_NUMBER"), receiverId);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                Logger.error("Response " + response.body());
                Logger.error("Call  " + call);

                if (response.isSuccessful() && response.body() != null) {
                    retroCallBacks.onSuccess(response.body().toString());
                } else {
                    retroCallBacks.onFailure("Could not able to established connection.");
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Logger.error("error message " + t.getLocalizedMessage());
                if (CommonUtils.isConnected()) {
                    retroCallBacks.onFailure("Something went wrong. Please try after some time");
                } else {
                    retroCallBacks.onFailure("Please check your internet connection.");
                }
                call.cancel();
            }
        });
        mandatoryParam.clear();
    }

    /**
     * Sends the file in image as a document. mApiKey is passed as a ready-made RequestBody part,
     * unlike the String values beside it, and the query string holds only addParams fields.
     */
    public void sendDocumentChat(String mId, String receiverId, RequestBody mApiKey) {
        apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<String> call = apiInterface.sendDocumentMessageSingleChat(urlWithParams(), image, mId, PreferenceProvider.get("FIREBASE_ID_TOKEN"), PreferenceProvider.get("DEVICE_INFO"), PreferenceProvider.get("COUNTRY_CODE"), PreferenceProvider.get("PHONE_NUMBER"), receiverId, mApiKey);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                Logger.error("Response " + response.body());
                Logger.error("Call  " + call);

                if (response.isSuccessful() && response.body() != null) {
                    retroCallBacks.onSuccess(response.body().toString());
                } else {
                    retroCallBacks.onFailure("Could not able to established connection.");
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Logger.error("error message " + t.getLocalizedMessage());
                if (CommonUtils.isConnected()) {
                    retroCallBacks.onFailure("Something went wrong. Please try after some time");
                } else {
                    retroCallBacks.onFailure("Please check your internet connection.");
                }
                call.cancel();
            }
        });
        mandatoryParam.clear();
    }

    /**
     * Sends every part in multipleFiles in one request. The instance must come from the array
     * constructor or have multipleFiles set, and the query string holds only addParams fields.
     */
    public void sendMultipleFiles(String mId, String receiverId) {
        apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<String> call = apiInterface.uploadMultipleImage(urlWithParams(), multipleFiles, mId,
                PreferenceProvider.get("FIREBASE_ID_TOKEN"),
                PreferenceProvider.get("DEVICE_INFO"),
                PreferenceProvider.get("COUNTRY_CODE"),
                PreferenceProvider.get("PHONE_NUMBER"), receiverId);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                Logger.error("Response " + response.body());
                Logger.error("Call  " + call);

                if (response.isSuccessful() && response.body() != null) {
                    retroCallBacks.onSuccess(response.body().toString());
                } else {
                    retroCallBacks.onFailure("Could not able to established connection.");
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Logger.error("error message " + t.getLocalizedMessage());
                if (CommonUtils.isConnected()) {
                    retroCallBacks.onFailure("Something went wrong. Please try after some time");
                } else {
                    retroCallBacks.onFailure("Please check your internet connection.");
                }
                call.cancel();
            }
        });
        mandatoryParam.clear();


    }
    /**
     * Returns the saved path, or an empty string when anything fails. Types 3, 4 and 2 get a
     * timestamped name in the video, audio or image folder, and type 11 gets a document name. Any
     * other type leaves FPATH empty, so opening the file throws and the method returns an empty
     * string.
     */
    private String writeResponseBodyToDisk(ResponseBody body, int message_type, String remoteId, boolean is_group, String url) {
        try {
            String FPATH = "";
            if (message_type == 3) {
                CommonUtils.createDirectory(CommonUtils.getVideoStoragePath());
                // Example for type 3: the video folder path plus Video_<current millis>.mp4. Audio
                // and image follow the same pattern with .mp3 and .jpg, and the timestamp keeps
                // names apart.
                FPATH = CommonUtils.getVideoStoragePath() +
                        "Video"
                        + "_" + System.currentTimeMillis()
                        + ".mp4";

            } else if (message_type == 4) {
                CommonUtils.createDirectory(CommonUtils.getAudioStoragePath());
                FPATH = CommonUtils.getAudioStoragePath() +
                        "Audio"
                        + "_" + System.currentTimeMillis()
                        + ".mp3";

            } else if (message_type == 2) {
                CommonUtils.createDirectory(CommonUtils.getImageStoragePath());
                FPATH = CommonUtils.getImageStoragePath() +
                        "Image"
                        + "_" + System.currentTimeMillis()
                        + ".jpg";

            } else if (message_type == 11) {
                CommonUtils.createDirectory(CommonUtils.getDocumentStoragePath());

                // Document name is the stored message text up to its last "-"
                String docFileNMame = "";
                if (is_group) {
                    GroupMessages groupMessages = DatabaseInitializer.getGroupMessagesbyRemoteId(FirebaseUpdaterHelper.getDb(), remoteId);
                    if (groupMessages != null && groupMessages.getMessage().lastIndexOf("-") >= 0) {
                        // For "report.pdf-12345", lastIndexOf gives 10 and the name becomes
                        // "report.pdf". A missing row, or text with no "-", leaves the name empty
                        // for the fallback below.
                        int index = groupMessages.getMessage().lastIndexOf("-");
                        String[] split = {groupMessages.getMessage().substring(0, index),
                                groupMessages.getMessage().substring(index)};
                        Logger.error("Doc file name " + split[0]);
                        docFileNMame = split[0];
                    }
                } else {
                    // One-to-one messages are looked up by message id and group messages by remote
                    // id, and both use the same remoteId argument.
                    Singlemessage mSinglemessage = DatabaseInitializer.getMessageFromMessageid(FirebaseUpdaterHelper.getDb(), remoteId);
                    if (mSinglemessage != null && mSinglemessage.getMessage().lastIndexOf("-") >= 0) {
                        int index = mSinglemessage.getMessage().lastIndexOf("-");
                        String[] split = {mSinglemessage.getMessage().substring(0, index),
                                mSinglemessage.getMessage().substring(index)};
                        Logger.error("Doc file name " + split[0]);
                        docFileNMame = split[0];
                    }
                }

                // Fall back to the last path segment of the download URL
                if (TextUtils.isEmpty(docFileNMame)) {
                    // For "files/7/report.pdf", split[1] is "/report.pdf", and replaceFirst drops
                    // the leading slash to give "report.pdf".
                    int index = url.lastIndexOf("/");
                    String[] split = {url.substring(0, index),
                            url.substring(index)};
                    Logger.error("Doc file name " + split[1]);
                    docFileNMame = split[1];
                    docFileNMame = docFileNMame.replaceFirst("/","");
                }

                FPATH = CommonUtils.getDocumentStoragePath() +
                        docFileNMame;

                File file = new File(FPATH);

                // Avoid overwriting: append the last 5 digits of the current time
                if (file.exists()) {
                    // If report.pdf exists and the clock ends in 48213, the name becomes
                    // report_48213.pdf. A name with no dot takes the suffix at its end, as in
                    // report_48213.
                    int index = docFileNMame.lastIndexOf(".");
                    if (index < 0) index = docFileNMame.length();
                    String[] split = {docFileNMame.substring(0, index),
                            docFileNMame.substring(index)};
                    String str = String.valueOf(System.currentTimeMillis());
                    str = str.substring(str.length() - 5);
                    docFileNMame = split[0] + "_" + str + split[1];
                    Logger.error("Doc file name " + docFileNMame);
                    FPATH = CommonUtils.getDocumentStoragePath() + docFileNMame;
                }

                // The name comes from message text or from the URL, so it may hold ".." or
                // separators. If the canonical path falls outside the document folder, the method
                // returns empty without writing anything.
                if (!isInsideFolder(CommonUtils.getDocumentStoragePath(), FPATH)) {
                    return "";
                }

            }
            File doc = new File(FPATH);
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                // Copies in 4096-byte chunks. read returns -1 only at the end of the stream, and
                // write uses the count just read because the last chunk may be shorter.
                byte[] fileReader = new byte[4096];
                // OkHttp gives -1 here when the server sends no length.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(doc);

                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                    fileSizeDownloaded += read;
                    // For a 10000-byte body, the first chunk gives 4096*100/10000 = 40, which is
                    // reported. The second gives 81, which is not, and the end gives 100.
                    long progressDownloaded = fileSizeDownloaded * 100 / fileSize;
                    // Progress is reported only when the length is known and on multiples of 5.
                    // Several chunks can fall on the same percent, so one value may be reported
                    // more than once.
                    if (fileSize > 0 && progressDownloaded % 5 == 0)
                        downloadCallbacks.onUpdate(progressDownloaded);
                }
                // Flushed before returning, so the caller gets the path of a fully written file.
                outputStream.flush();
                return FPATH;
            } catch (IOException e) {
                return "";
            } finally {
                // Both streams are closed whether the copy worked or not. An IOException on close
                // reaches the outer catch and also yields an empty string.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and throws IOException if
     * they cannot be resolved. The separator is added to the base so a folder "docs" does not
     * match a sibling "docs2". For base "/data/docs" and name "../x", the canonical "/data/x"
     * fails the prefix test.
     */
    private static boolean isInsideFolder(String base, String path) throws IOException {
        String basePath = new File(base).getCanonicalPath();
        String filePath = new File(path).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * Saves a stream from the caller as a document and returns its path, or an empty string on
     * failure. It closes body in finally, so the caller must not reuse the stream. extension is
     * appended as given and needs its own dot: ("notes", ".txt") gives notes_<millis>.txt. No
     * progress is reported.
     */
    public static String writeDocumentBodyToDisk(InputStream body, String filename, long filesize, String extension) {
        try {
            String FPATH = "";

            CommonUtils.createDirectory(CommonUtils.getDocumentStoragePath());

            FPATH = CommonUtils.getDocumentStoragePath() +
                    filename
                    + "_" + System.currentTimeMillis()
                    + extension;

            // filename comes from the caller, so the resolved path is checked against the document
            // folder before any file is created.
            if (!isInsideFolder(CommonUtils.getDocumentStoragePath(), FPATH)) {
                return "";
            }

            File doc = new File(FPATH);
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                byte[] fileReader = new byte[4096];
                long fileSize = filesize;
                long fileSizeDownloaded = 0;
                inputStream = body;
                outputStream = new FileOutputStream(doc);

                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                    fileSizeDownloaded += read;
                    long progressDownloaded = fileSizeDownloaded * 100 / fileSize;
                }
                outputStream.flush();
                return FPATH;
            } catch (IOException e) {
                return "";
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return "";
        }
    }
}
