/*
 * Keeps a local folder on external storage in step with a folder of the same name in the user's
 * Google Drive, and uses that folder to carry the app's default preferences file and a Realm
 * database between installs. runSyncSend and runSyncGet check sign-in and network settings, build
 * the shared Drive client, then call sycnronizeSend or sycnronizeGet, which find or create the
 * remote root in a background task before handing over to syncSend or syncGet. Both passes list
 * the Drive entries, rebuild each entry's path under syncRootID with findFile, and keep the newest
 * entry per local path in map2. Change detection compares sizes and modification times, with the
 * time each local file was last synced kept in SharedPreferences through setLastModifiedTime and
 * getLastModified. All state is static, so googleDriveService, sp, syncRootID, progressDialog,
 * map2 and isNeedUpdate are shared by every caller.
 */
package online.calvinix.app.utils;

import android.accounts.Account;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import online.calvinix.app.helper.Util;

/**
 * Holds only static members; nothing here needs an instance, and the methods read and write the
 * shared static fields declared below.
 */
public class GFile {

    /**
     * Buffer length in bytes used by the two-argument copy and by copyClose.
     */
    public static final int COPY_BUF_SIZE = 8024;
    /**
     * Prefix that findFile returns when an entry's parent chain can't be followed up to
     * syncRootID; callers drop any path that starts with it.
     */
    public static final String SKIP = "skip";
    /**
     * Name of the SharedPreferences file that maps a local path joined with its current mtime to
     * the modification time recorded at the last sync.
     */
    public static final String LASTMODIFIED = "lastmodified2";

    /**
     * Local staging folder; its tree is mirrored file for file under the Drive folder of the same
     * name that exeQF() looks for.
     */
    public static File SYNC_FOLDER_ROOT = new File(Environment.getExternalStorageDirectory(), "AudioBookNewSync");

    /**
     * The drive.file scope limits the client to files this app created or opened, so the listings
     * made through exeQ only return those entries, not the whole Drive.
     */
    public final static String MY_SCOPE = "https://www.googleapis.com/auth/drive.file";
    // Request code for google sign-in
    public static final int REQUEST_CODE_SIGN_IN = 1110;

    /**
     * Drive id of the remote sync folder; the empty string means not yet looked up, and
     * sycnronizeGet and sycnronizeSend only start their lookup while it is empty.
     */
    public static String syncRootID = "";

    /**
     * Shared Drive client, null until init or buildDriveService succeeds, and reset to null by
     * logout.
     */
    public static Drive googleDriveService;
    /**
     * Preferences under LASTMODIFIED; set by init and buildDriveService and needed by
     * getLastModified and setLastModifiedTime, which throw NullPointerException while it is null.
     */
    public static SharedPreferences sp;
    /**
     * Spinner shown by the run methods; every later status update checks it for null because
     * automatic sends don't create one.
     */
    public static ProgressDialog progressDialog;

    /**
     * Set on a background thread in syncGet when a local file is deleted or downloaded, and read
     * in its onPostExecute on the main thread, hence volatile.
     */
    public static volatile boolean isNeedUpdate = false;
    /**
     * Local path to the newest matching Drive entry; syncGet and syncSend clear and rebuild it
     * before use, and syncSend passes it to syncUpload.
     */
    public static Map<File, com.google.api.services.drive.model.File> map2 = new HashMap<>();
    /**
     * MIME type Drive uses for folders; used when creating folders and to skip folders when
     * downloading.
     */
    public static final String MIME_FOLDER = "application/vnd.google-apps.folder";

    public static long timeout = 0L;

    /**
     * Builds the Drive client for the last signed-in account without showing any UI. It returns
     * early when nobody is signed in or a client already exists, so calling it before every sync
     * is cheap. An exception while building is swallowed and leaves googleDriveService null, which
     * callers check.
     */
    public static void buildDriveService(Context context) {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
        if (googleSignInAccount == null) {
            return;
        }

        if (googleDriveService != null) {
            return;
        }

        GoogleAccountCredential credential;
        credential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton(MY_SCOPE));
        Account ac = googleSignInAccount.getAccount();
        credential.setSelectedAccount(ac);
        googleDriveService = null;

        try {

            googleDriveService = new Drive.Builder(
                    new NetHttpTransport(),
                    new GsonFactory(),
                    credential)
                    .setApplicationName(getApplicationName(context))
                    .build();

        } catch (Exception e) {
        }

        // Set only when a new client is built here; the early returns leave sp as an earlier call
        // set it, which may still be null.
        sp = context.getSharedPreferences(LASTMODIFIED, 0);
    }

    /**
     * Decides whether a local file should be uploaded: -1 when Drive reports a size that differs
     * from the local length, otherwise the remote modified time minus the stored sync time of the
     * local file. syncUpload uploads on any negative result, e.g. remote 1000 against stored 1500
     * gives -500, while equal sizes and times give 0 and nothing is sent.
     */
    public static long compareBySizeModifiedTime(com.google.api.services.drive.model.File a, File b) {
        if (a.getSize() != null && a.getSize() != b.length()) {
            return -1;
        }

        return a.getModifiedTime().getValue() - getLastModified(b);
    }

    /**
     * Download counterpart of compareBySizeModifiedTime: a size mismatch returns 1, so syncGet,
     * which downloads on a positive result, fetches the remote copy. With equal sizes, remote 2000
     * against stored 1500 gives 500 and downloads. A missing local file has length 0 and stored
     * time 0, so any remote file with a nonzero size returns 1.
     */
    public static long compareBySizeModifiedTime1(com.google.api.services.drive.model.File a, File b) {
        if (a.getSize() != null && a.getSize() != b.length()) {
            return 1;
        }

        return a.getModifiedTime().getValue() - getLastModified(b);
    }

    public static long copy(InputStream from, OutputStream to) throws IOException {
        return copy(from, to, COPY_BUF_SIZE);
    }

    /**
     * Copies the input stream to the output stream using a buffer of the given size.
     */
    public static long copy(InputStream from, OutputStream to, int buf_size) throws IOException {
        // A zero-length buffer would make read return 0 forever and the loop below would never
        // end, so sizes below 1 are rejected up front.
        if (buf_size < 1) throw new IllegalArgumentException("buffersize must be bigger than 0");
        byte[] buffer = new byte[buf_size];
        long count = 0;
        int n = 0;
        // read returns -1 only at end of stream; each chunk of n bytes is written as read, so the
        // returned count is the total number of bytes copied.
        while (-1 != (n = from.read(buffer))) {
            to.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Copies, flushes and closes both streams; the nested finally blocks close the output even if
     * copying fails, and the input even if closing the output throws. Callers hand ownership of
     * both streams to this method.
     */
    public static void copyClose(InputStream from, OutputStream to) throws IOException {
        try {
            try {
                copy(from, to, COPY_BUF_SIZE);
                to.flush();
            } finally {
                to.close();
            }
        } finally {
            from.close();
        }
    }

    /**
     * Copies one local file to another, creating the target's parent folders first. Any
     * IOException, such as a missing source, is swallowed, so callers can't tell whether the copy
     * happened.
     */
    public static void copyFile(File src, File target) {
        try {
            String targetDir = target.getParent();
            new File(targetDir).mkdirs();
            InputStream from = new FileInputStream(src);
            try {
                copyClose(new BufferedInputStream(from), new BufferedOutputStream(new FileOutputStream(target)));
            } finally {
                // copyClose already closes the buffered wrapper; this close covers the case where
                // opening the target throws before copyClose runs.
                from.close();
            }
        } catch (IOException ignored) {
            // source not found ?
        }
    }

    /**
     * Stream variant of copyFile that reports success: true once the bytes are written and both
     * streams closed, false on IOException. The input stream is closed in both cases, so callers
     * must not reuse it.
     */
    public static boolean copyFile(InputStream from, File target) {
        try {
            String targetDir = target.getParent();
            new File(targetDir).mkdirs();
            copyClose(new BufferedInputStream(from), new BufferedOutputStream(new FileOutputStream(target)));
            return true;
        } catch (IOException ignored) {
            // Covers failures before copyClose took over the stream, such as a target that can't
            // be opened.
            if (from != null) {
                try {
                    from.close();
                } catch (IOException ignored2) {
                }
            }
            return false;
        }
    }

    /**
     * Creates a Drive entry with metadata only (parent, MIME type, name and the stored local sync
     * time) and returns it with the id Drive assigned; syncUpload then passes it to uploadFile to
     * send the bytes.
     */
    public static com.google.api.services.drive.model.File createFirstTime(String parentID, File ioFile) throws IOException {
        com.google.api.services.drive.model.File m;
        m = new com.google.api.services.drive.model.File()
                .setParents(Collections.singletonList(parentID))
                .setMimeType(getMimeType(ioFile))
                .setModifiedTime(new DateTime(getLastModified(ioFile)))
                .setName(ioFile.getName());
        m = googleDriveService.files().create(m).execute();
        return m;
    }

    /**
     * Returns a child of parentID named folderName if getFileById finds one, otherwise creates a
     * folder there. getFileById matches by name, so any non-trashed child with that name is
     * returned whether it is a folder or not. Any error during the lookup counts as not found and
     * leads to creating a folder.
     */
    public static com.google.api.services.drive.model.File createFolder(String parentID, String folderName) throws IOException {
        com.google.api.services.drive.model.File first = null;

        try {
            first = getFileById(parentID, folderName);
        } catch (NullPointerException ignored) {
        } catch (Exception e) {
        }

        if (first != null) {
            return first;
        }

        final com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File()
                .setParents(Collections.singletonList(parentID))
                .setMimeType(MIME_FOLDER)
                .setName(folderName);
        return googleDriveService.files().create(fileMetadata).execute();
    }

    /**
     * Downloads a Drive file into ioFile through a sibling ".temp" file, then records modifiedTime
     * as the synced time of the new local copy. The temp file is deleted whether the download
     * succeeds or throws.
     */
    public static void downloadFile(String fileId, File ioFile, long modifiedTime) throws IOException {
        File fTemp = new File(ioFile.getPath() + ".temp");

        try {
            InputStream is;
            // Tries the media download first and falls back to the plain response stream if that
            // request throws IOException.
            try {
                is = googleDriveService.files().get(fileId).executeMediaAsInputStream();
            } catch (IOException e) {
                is = googleDriveService.files().get(fileId).executeAsInputStream();
            }

            // The second copy runs only if the first succeeded, and the time is stored only if
            // both did; filling ioFile from a complete temp copy keeps an interrupted network read
            // from truncating the existing local file.
            if (copyFile(is, fTemp) && copyFile(new FileInputStream(fTemp), ioFile)) {
                // Stored after the copy because setLastModifiedTime keys the entry by ioFile's
                // current mtime, which the copy has just changed.
                setLastModifiedTime(ioFile, modifiedTime);
            }
        } finally {
            fTemp.delete();
        }
    }

    /**
     * Runs a Drive files.list query and follows nextPageToken until Drive returns none, gathering
     * up to 100 entries per request with all fields, in ascending modifiedTime order. Queries with
     * several matches therefore put the oldest first. An IOException from any page aborts the
     * whole listing.
     */
    public static List<com.google.api.services.drive.model.File> exeQ(String q) throws IOException {
        List<com.google.api.services.drive.model.File> items = new ArrayList<>();
        String _token = "";
        FileList r;
        do {

            r = googleDriveService.files()
                    .list()
                    .setSpaces("drive")
                    .setQ(q)
                    .setPageToken(_token)
                    .setFields("nextPageToken, files(*)")
                    .setPageSize(100)
                    .setOrderBy("modifiedTime")
                    .execute();

            _token = r.getNextPageToken();
            List<com.google.api.services.drive.model.File> sp = r.getFiles();
            items.addAll(sp);
        } while (_token != null);
        return items;
    }

    public static List<com.google.api.services.drive.model.File> exeQF() throws IOException {
        // Looks for a non-trashed folder named AudioBookNewSync directly under the Drive root.
        return exeQ(String.format("name = 'AudioBookNewSync' and 'root' in parents and mimeType = '%s' and trashed = false", MIME_FOLDER));
    }

    /**
     * Lists non-trashed children of id with exactly this name; name goes into the query as given,
     * so callers must escape it as getFileById does.
     */
    public static List<com.google.api.services.drive.model.File> exeQF(String id, String name) throws IOException {
        return exeQ(String.format("'%s' in parents and name='%s' and trashed = false", id, name));
    }

    /**
     * Builds the path of a Drive entry relative to the sync folder by walking first parents up to
     * syncRootID. Example: root R holds folder A, which holds b.mp3; b.mp3 gives findFile(A) +
     * "/b.mp3", A gives findFile(R) + "/A", and R gives "", so the result is "/A/b.mp3". A null
     * entry, an entry without parents or a parent id missing from m1 yields SKIP, which stays at
     * the front as the path is built, so callers can test with startsWith.
     */
    public static String findFile(com.google.api.services.drive.model.File i, Map<String, com.google.api.services.drive.model.File> m1) {
        if (i == null) {
            return SKIP;
        }
        if (i.getParents() == null) {
            return SKIP;
        }

        if (i.getId().equals(syncRootID)) {
            return "";
        }

        // Only the first parent is followed, so an entry kept in several folders maps to one local
        // path.
        com.google.api.services.drive.model.File f = m1.get(i.getParents().get(0));

        return findFile(f, m1) + "/" + i.getName();
    }

    /**
     * True when f resolves inside root or to root itself, comparing canonical paths. Appending the
     * separator keeps a sibling such as AudioBookNewSync2 from passing as inside AudioBookNewSync,
     * and canonical paths resolve ".." segments in remote names, so an entry named ".." resolves
     * above root and is rejected. Failure to resolve a path counts as outside.
     */
    private static boolean isUnderRoot(File root, File f) {
        try {
            String base = root.getCanonicalPath();
            String path = f.getCanonicalPath();
            return path.equals(base) || path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the first, and so the oldest by modifiedTime, folder found by exeQF(), or null when
     * none exists. Errors from the query propagate to the caller.
     */
    public static com.google.api.services.drive.model.File findLibreraSync() throws Exception {
        List<com.google.api.services.drive.model.File> ss = exeQF();

        if (ss.size() > 0) {
            return ss.get(0);
        }

        return null;
    }

    /**
     * Label shown for the app, used as the Drive client's application name; any failure, including
     * a label that isn't a String, gives "".
     */
    public static String getApplicationName(Context c) {
        try {
            PackageManager packageManager = c.getPackageManager();
            ApplicationInfo applicationInfo = c.getApplicationInfo();
            return (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Formats the signed-in account as the trimmed display name followed by the email in
     * parentheses; returns "" when nobody is signed in.
     */
    @SuppressWarnings("unused")
    public static String getDisplayInfo(Context ctx) {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(ctx);
        if (googleSignInAccount == null) {
            return "";
        }
        return nullToEmpty(googleSignInAccount.getDisplayName()) + " (" + googleSignInAccount.getEmail() + ")";
    }

    /**
     * Returns the oldest non-trashed child of id named name, or null if there is none. Backslashes
     * are escaped before quotes so the backslashes added for quotes aren't doubled again; e.g.
     * It's becomes It\'s.
     */
    public static com.google.api.services.drive.model.File getFileById(String id, String name) throws IOException {
        // escape the name for the Drive query string
        if (name.contains("\\") || name.contains("'")) {
            name = name.replace("\\", "\\\\").replace("'", "\\'");
        }
        List<com.google.api.services.drive.model.File> res = exeQF(id, name);
        if (res == null || res.size() < 1) {
            return null;
        } else {
            return res.get(0);
        }
    }

    /**
     * Lists every Drive entry the client can see; with all true the query stays empty, so trashed
     * entries come back too, which syncGet needs to detect remote deletions.
     */
    public static List<com.google.api.services.drive.model.File> getFilesAll(boolean all) throws Exception {
        String q = "";
        if (!all) {
            q = "trashed = false";
        }
        return exeQ(q);
    }

    /**
     * Returns the time this local file was last synced at, or its own mtime when no entry matches.
     * The key joins the path with the current mtime, so any local change to the file alters the
     * key and the result falls back to the new mtime. A missing file reports lastModified 0 and
     * returns 0 without reading sp.
     */
    public static long getLastModified(File ioFile) {
        if (ioFile.lastModified() == 0) {
            return 0;
        }

        return sp.getLong(ioFile.getPath() + ioFile.lastModified(), ioFile.lastModified());
    }

    /**
     * Looks up a MIME type from the file's extension, lowercased so upper- and lower-case
     * extensions match; anything unrecognised becomes application/octet-stream.
     */
    public static String getMimeType(File ioFile) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String ext = MimeTypeMap.getFileExtensionFromUrl(ioFile.toString());
        String type = null;
        if (ext != null) {
            type = mime.getMimeTypeFromExtension(ext.toLowerCase());
        }
        if (type == null) {
            type = "application/octet-stream"; // fallback type
        }
        return type;
    }

    /**
     * Signs out, then either starts the Google sign-in screen with the drive.file scope, whose
     * result comes back to the activity's onActivityResult under REQUEST_CODE_SIGN_IN, or, when
     * getLastSignedInAccount still returns an account, builds the Drive client directly. sp is set
     * on every path past the early return.
     */
    public static void init(Activity activity) {
        try {
            logout(activity);
        } catch (Exception ignored) {
        }

        // logout sets googleDriveService to null, so this return is reached only if logout threw
        // before clearing it.
        if (googleDriveService != null) {
            return;
        }

        GoogleSignInAccount googleSignInAccount = null;
        try {
            googleSignInAccount = GoogleSignIn.getLastSignedInAccount(activity);
        } catch (Exception ignored) {
        }

        try {
            if (googleSignInAccount == null) {
                activity.startActivityForResult(GoogleSignIn.getClient(activity,
                        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestEmail()
                                .requestScopes(new Scope(GFile.MY_SCOPE))
                                .build()).getSignInIntent(), GFile.REQUEST_CODE_SIGN_IN);
            } else {
                GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(activity, Collections.singleton(MY_SCOPE));
                Account ac = googleSignInAccount.getAccount();
                credential.setSelectedAccount(ac);
                googleDriveService = new Drive.Builder(
                        new NetHttpTransport(),
                        new GsonFactory(),
                        credential)
                        .setApplicationName(getApplicationName(activity))
                        .build();
            }
        } catch (Exception e) {
        }
        sp = activity.getSharedPreferences(LASTMODIFIED, 0);
    }

    /**
     * Signs the Google client out and clears googleDriveService and syncRootID, so the next sync
     * must rebuild the client and look up the remote folder again. The run methods call it when a
     * sync throws UserRecoverableAuthIOException.
     */
    public static void logout(Context c) {
        GoogleSignIn.getClient(c,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope(GFile.MY_SCOPE))
                        .build()).signOut();
        googleDriveService = null;
        syncRootID = "";
    }

    /**
     * Returns "" for null, a trimmed copy for a String and toString() for anything else.
     */
    public static String nullToEmpty(Object s) {
        if (s == null) {
            return "";
        }
        if (s instanceof String) {
            return ((String) s).trim();
        }
        return s.toString();
    }

    /**
     * Starts a download from Drive. When the sync_auto_wifi preference is on and Wi-Fi is off it
     * only shows a no-Wi-Fi toast; otherwise both branches do the same work: show a spinner, reset
     * syncRootID, delete the staged Realm and preferences copies, and, if someone is signed in,
     * build the client and call sycnronizeGet. directorio, wifi, syncauto_hours and syncauto_h are
     * passed through to syncGet, which saves them before restarting the app.
     */
    public static void runSyncGet(Activity activity, String directorio, boolean wifi, boolean syncauto_hours, String syncauto_h) {
        SharedPreferences sPref;
        boolean onlywifi = false;
        try {
            sPref = PreferenceManager.getDefaultSharedPreferences(activity);
            if (sPref != null) {
                if (sPref.contains("sync_auto_wifi")) {
                    onlywifi = sPref.getBoolean("sync_auto_wifi", false);
                }
            }
        } catch (Exception ignored) {
        }


        // Only a true sync_auto_wifi together with enabled Wi-Fi takes this branch; with the
        // preference off, the else branch below runs the same download over any connection.
        if (onlywifi && Apps.isWifiEnabled(activity)) {
            // есть подключение WIFI
            try {
                // старта окна-получение
                try {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setTitle("Получение");
                    progressDialog.setMessage("Получаю...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();
                } catch (Exception ignored) {

                }

                try {
                    // Clearing the id makes sycnronizeGet look up the remote folder again instead
                    // of doing nothing.
                    GFile.syncRootID = "";
                    try {
                        // Deleting the staged copies leaves their length and stored time at 0, so
                        // compareBySizeModifiedTime1 returns 1 for remote copies with a nonzero
                        // size and syncGet downloads them afresh; only copies fetched in this run
                        // can then be restored.
                        String vrealm = SYNC_FOLDER_ROOT.getAbsolutePath() + "/read_list_news.realm";
                        File frealm = new File(vrealm);
                        if (frealm.exists()) {
                            Util.getInstance().deleteRecursive(frealm);
                        }
                    } catch (Exception ignored) {

                    }

                    try {
                        String vp = SYNC_FOLDER_ROOT.getAbsolutePath() + "/" + activity.getPackageName() + "_preferences.xml";
                        File fp = new File(vp);
                        if (fp.exists()) {
                            Util.getInstance().deleteRecursive(fp);
                        }
                    } catch (Exception ignored) {

                    }


                    GoogleSignInAccount gaccount = null;
                    try {
                        gaccount = GoogleSignIn.getLastSignedInAccount(activity);
                    } catch (Exception ignored) {
                    }

                    if (gaccount != null) {
                        if (GFile.progressDialog != null)
                            GFile.progressDialog.setMessage("Проверяю наличие подключения к Google Drive");
                        // buildDriveService keeps an existing client, and after logout it builds a
                        // new one for the current account.
                        buildDriveService(activity);

                        if (GFile.googleDriveService != null) {
                            try {
                                GFile.sycnronizeGet(activity, directorio, wifi, syncauto_hours, syncauto_h);
                            } catch (UserRecoverableAuthIOException e) {
                                // Signs out on this error so the next attempt starts again from
                                // sign-in.
                                GFile.logout(activity);
                            } catch (Exception ignored) {
                            }
                        } else {
                            if (GFile.progressDialog != null) {
                                GFile.progressDialog.setMessage("Синхронизация не удалась.");
                            }
                        }
                    } else {
                        if (GFile.progressDialog != null) {
                            GFile.progressDialog.setMessage("Синхронизация не удалась.");
                        }
                    }
                } catch (Exception ignored) {

                }
            } catch (Exception ignored) {

            }
        } else {
            // нет WIFI
            if (onlywifi) {
                // Reached with sync_auto_wifi on and Wi-Fi off: nothing is downloaded, only the
                // toast is shown.
                try {
                    // сообщение об отсутствии подключения по WIFI
                    Toast toast = Toast.makeText(activity, "Подключение по WIFI не доступно!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    try {
                        // Styling goes through the toast's own view, which may not be reachable;
                        // the inner try lets the plain toast still show.
                        TextView msg = toast.getView().findViewById(android.R.id.message);
                        View viewL = toast.getView();
                        if (msg != null && viewL != null) {
                            msg.setTextColor(Color.WHITE);
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    msg.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                }
                            } catch (Exception ignored) {

                            }
                            viewL.setBackgroundColor(Color.parseColor("#3F51B5"));
                        }
                    } catch (Exception ignored) {

                    }
                    toast.show();
                    // Returns without touching syncRootID or the staged files.
                    return;
                } catch (Exception ignored) {

                }
            } else {
                // With sync_auto_wifi off the download runs on any connection; this block repeats
                // the Wi-Fi branch step for step.
                try {
                    // старта окна-получение
                    try {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setTitle("Получение");
                        progressDialog.setMessage("Получаю...");
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.show();
                    } catch (Exception ignored) {

                    }

                    try {
                        GFile.syncRootID = "";

                        try {
                            String vrealm = SYNC_FOLDER_ROOT.getAbsolutePath() + "/read_list_news.realm";
                            File frealm = new File(vrealm);
                            if (frealm.exists()) {
                                Util.getInstance().deleteRecursive(frealm);
                            }
                        } catch (Exception ignored) {

                        }

                        try {
                            String vp = SYNC_FOLDER_ROOT.getAbsolutePath() + "/" + activity.getPackageName() + "_preferences.xml";
                            File fp = new File(vp);
                            if (fp.exists()) {
                                Util.getInstance().deleteRecursive(fp);
                            }
                        } catch (Exception ignored) {

                        }

                        GoogleSignInAccount gaccount = null;
                        try {
                            gaccount = GoogleSignIn.getLastSignedInAccount(activity);
                        } catch (Exception ignored) {
                        }

                        if (gaccount != null) {
                            if (GFile.progressDialog != null)
                                GFile.progressDialog.setMessage("Проверяю наличие подключения к Google Drive.");
                            buildDriveService(activity);

                            if (GFile.googleDriveService != null) {
                                try {
                                    GFile.sycnronizeGet(activity, directorio, wifi, syncauto_hours, syncauto_h);
                                } catch (UserRecoverableAuthIOException e) {
                                    GFile.logout(activity);
                                } catch (Exception ignored) {
                                }
                            } else {
                                if (GFile.progressDialog != null)
                                    GFile.progressDialog.setMessage("Синхронизация не удалась.");
                            }
                        } else {
                            if (GFile.progressDialog != null)
                                GFile.progressDialog.setMessage("Синхронизация не удалась.");
                        }
                    } catch (Exception ignored) {
                    }
                } catch (Exception ignored) {

                }
            }
        }


    }

    /**
     * Starts an upload to Drive when the user pressed the send button (act_btn) or the sync_enable
     * preference is on. It stores the time in sync_send_date, resets syncRootID and, if someone is
     * signed in, builds the client and calls sycnronizeSend; the spinner appears only for button
     * presses. With sync_auto_wifi on and Wi-Fi enabled it always proceeds; otherwise it needs
     * Apps.networkAvailable, and with sync_auto_wifi on but Wi-Fi off an automatic send still
     * proceeds over any network, while a button press only shows the no-Wi-Fi toast.
     */
    public static void runSyncSend(Context context, boolean act_btn) {
        SharedPreferences sPref;
        boolean onlywifi = false;
        try {
            sPref = PreferenceManager.getDefaultSharedPreferences(context);
            if (sPref != null) {
                if (sPref.contains("sync_auto_wifi")) {
                    onlywifi = sPref.getBoolean("sync_auto_wifi", false);
                }
            }
        } catch (Exception ignored) {
        }

        boolean b_send = false;
        try {
            sPref = PreferenceManager.getDefaultSharedPreferences(context);
            if (sPref != null) {
                if (sPref.contains("sync_enable")) {
                    b_send = sPref.getBoolean("sync_enable", false);
                }
            }
        } catch (Exception ignored) {
        }

        // Nothing happens unless the button was pressed or sending is enabled.
        if (act_btn || b_send) {

            if (onlywifi && Apps.isWifiEnabled(context)) {
                // есть подключение WIFI
                try {
                    // старта окна-отправка
                    try {
                        // Automatic sends run without a dialog, so later status updates may find
                        // progressDialog null or left over from an earlier run.
                        if (act_btn) {
                            progressDialog = new ProgressDialog(context);
                            progressDialog.setTitle("Отправка");
                            progressDialog.setMessage("Отправляю...");
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.show();
                        }
                    } catch (Exception ignored) {

                    }

                    try {
                        // сохраняем время отправки в настройки
                        try {
                            // The send time is stored before any Drive work, so it is written even
                            // when the upload later fails.
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                            if (sharedPreferences != null) {
                                SimpleDateFormat dateFormat = null;
                                try {
                                    dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
                                } catch (Exception ignored) {
                                }
                                String datest = "";
                                if (dateFormat != null) {
                                    try {
                                        datest = dateFormat.format(new Date());
                                    } catch (Exception ignored) {
                                    }
                                }
                                if (!TextUtils.isEmpty(datest)) {
                                    sharedPreferences.edit().putString("sync_send_date", datest).apply();
                                }
                            }
                        } catch (Exception ignored) {

                        }

                        // An empty id makes sycnronizeSend look up the remote folder again.
                        GFile.syncRootID = "";
                        GoogleSignInAccount gaccount = null;
                        try {
                            gaccount = GoogleSignIn.getLastSignedInAccount(context);
                        } catch (Exception ignored) {
                        }

                        if (gaccount != null) {
                            if (GFile.progressDialog != null)
                                GFile.progressDialog.setMessage("Проверяю наличие подключения к Google Drive..");

                            buildDriveService(context);

                            try {
                                GFile.sycnronizeSend(context);
                            } catch (UserRecoverableAuthIOException e) {
                                GFile.logout(context);
                            } catch (Exception ignored) {
                            }
                        }
                    } catch (Exception ignored) {
                    }
                } catch (Exception ignored) {

                }
            } else {
                // нет WIFI
                if (!(onlywifi && act_btn) && Apps.networkAvailable(context)) {
                    // Reached when sync_auto_wifi is off, or when it is on but Wi-Fi is off and
                    // the send is automatic, provided some network is available; a button press
                    // shows the dialog, an automatic send runs silently.
                    if (act_btn) {
                        try {
                            // старта окна-отправка
                            try {
                                progressDialog = new ProgressDialog(context);
                                progressDialog.setTitle("Отправка");
                                progressDialog.setMessage("Отправляю...");
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                progressDialog.show();
                            } catch (Exception ignored) {

                            }

                            try {
                                // сохраняем время отправки в настройки
                                try {
                                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                                    if (sharedPreferences != null) {
                                        SimpleDateFormat dateFormat = null;
                                        try {
                                            dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
                                        } catch (Exception ignored) {
                                        }
                                        String datest = "";
                                        if (dateFormat != null) {
                                            try {
                                                datest = dateFormat.format(new Date());
                                            } catch (Exception ignored) {
                                            }
                                        }
                                        if (!TextUtils.isEmpty(datest)) {
                                            sharedPreferences.edit().putString("sync_send_date", datest).apply();
                                        }
                                    }
                                } catch (Exception ignored) {

                                }

                                GFile.syncRootID = "";
                                GoogleSignInAccount gaccount = null;
                                try {
                                    gaccount = GoogleSignIn.getLastSignedInAccount(context);
                                } catch (Exception ignored) {
                                }

                                if (gaccount != null) {
                                    if (GFile.progressDialog != null)
                                        GFile.progressDialog.setMessage("Проверяю наличие подключения к Google Drive.");

                                    buildDriveService(context);

                                    try {
                                        GFile.sycnronizeSend(context);
                                    } catch (UserRecoverableAuthIOException e) {
                                        GFile.logout(context);
                                    } catch (Exception ignored) {
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        } catch (Exception ignored) {

                        }
                    } else {
                        // сохраняем время отправки в настройки
                        try {
                            // Automatic send without a dialog; otherwise the same steps as the
                            // button branch above.
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                            if (sharedPreferences != null) {
                                SimpleDateFormat dateFormat = null;
                                try {
                                    dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
                                } catch (Exception ignored) {
                                }
                                String datest = "";
                                if (dateFormat != null) {
                                    try {
                                        datest = dateFormat.format(new Date());
                                    } catch (Exception ignored) {
                                    }
                                }
                                if (!TextUtils.isEmpty(datest)) {
                                    sharedPreferences.edit().putString("sync_send_date", datest).apply();
                                }
                            }
                        } catch (Exception ignored) {

                        }

                        GFile.syncRootID = "";
                        GoogleSignInAccount gaccount = null;
                        try {
                            gaccount = GoogleSignIn.getLastSignedInAccount(context);
                        } catch (Exception ignored) {
                        }

                        if (gaccount != null) {
                            if (GFile.progressDialog != null)
                                GFile.progressDialog.setMessage("Проверяю наличие подключения к Google Drive.");

                            buildDriveService(context);

                            try {
                                GFile.sycnronizeSend(context);
                            } catch (UserRecoverableAuthIOException e) {
                                GFile.logout(context);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } else {
                    // Button press with sync_auto_wifi on and no Wi-Fi: only the toast. In the
                    // remaining case, an automatic send with no network at all, the method does
                    // nothing.
                    if (onlywifi && act_btn) {
                        // сообщение об отсутствии подключения по WIFI
                        try {
                            Toast toast = Toast.makeText(context, "Подключение по WIFI не доступно!", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            try {
                                TextView msg = toast.getView().findViewById(android.R.id.message);
                                View viewL = toast.getView();
                                if (msg != null && viewL != null) {
                                    msg.setTextColor(Color.WHITE);
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            msg.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        }
                                    } catch (Exception ignored) {

                                    }
                                    viewL.setBackgroundColor(Color.parseColor("#3F51B5"));
                                }
                            } catch (Exception ignored) {

                            }
                            toast.show();
                        } catch (Exception ignored) {

                        }
                    }
                }
            }
        }
    }

    /**
     * Records time as the synced time of ioFile under a key made of its path and current mtime.
     * For an existing file every stored key starting with its path is removed first, so only the
     * entry for the present mtime remains. Example: after a download leaves /x/a.mp3 with mtime
     * 1700 and remote time 1600, the key "/x/a.mp3" + "1700" holds 1600, and getLastModified
     * returns 1600 until the file changes.
     */
    public static void setLastModifiedTime(File ioFile, long time) {
        if (ioFile.isFile()) {
            Set<String> key = sp.getAll().keySet();
            for (String k : key) {
                if (k.startsWith(ioFile.getPath())) {
                    sp.edit().remove(k).apply();
                }
            }
        }
        // lastModified is read at this moment, so callers must finish writing the file before
        // calling.
        sp.edit().putLong(ioFile.getPath() + ioFile.lastModified(), time).apply();
    }

    /**
     * Finds or creates the remote sync folder on a background thread, then on the main thread
     * stores its id, makes sure the local folder exists and starts syncGet. It does nothing while
     * syncRootID is set, so callers clear it first. The class lock is held only while the task is
     * scheduled; the lookup and syncGet run after this method has returned.
     */
    public static synchronized void sycnronizeGet(Activity activity, String directorio, boolean wifi, boolean syncauto_hours, String syncauto_h) throws Exception {
        try {
            isNeedUpdate = false;

            if (GFile.progressDialog != null) {
                GFile.progressDialog.setMessage("Получаю папку.");
            }

            if (TextUtils.isEmpty(GFile.syncRootID)) {
                new AsyncTask<Void, Void, com.google.api.services.drive.model.File>() {

                    @Override
                    public com.google.api.services.drive.model.File doInBackground(Void... voids) {

                        com.google.api.services.drive.model.File rootF = null;


                        try {
                            rootF = GFile.findLibreraSync();
                        } catch (UserRecoverableAuthIOException e) {
                            GFile.logout(activity);
                        } catch (Exception ignored) {
                        }
                        // A new folder is requested when the lookup found nothing, when the found
                        // folder is trashed, or when its trashed flag is unset; createFolder
                        // itself first reuses any non-trashed child of root with the same name.
                        if (rootF == null || (rootF.getTrashed() != null && rootF.getTrashed()) || rootF.getTrashed() == null) {
                            try {
                                rootF = GFile.createFolder("root", "AudioBookNewSync");
                            } catch (Exception ignored) {

                            }
                        }

                        return rootF;
                    }

                    // Runs on the main thread. If the folder could be neither found nor created,
                    // rootF is null, syncRootID stays empty and only the failure message is shown.
                    @Override
                    public void onPostExecute(com.google.api.services.drive.model.File rootF) {
                        if (rootF != null) {
                            GFile.syncRootID = rootF.getId();
                        }

                        // When the local folder is gone, the stored sync times refer to files that
                        // no longer exist, so sp is cleared before the folder is made again.
                        if (!SYNC_FOLDER_ROOT.exists()) {
                            if (sp != null) {
                                sp.edit().clear().apply();
                            }
                            SYNC_FOLDER_ROOT.mkdirs();
                        }

                        if (GFile.progressDialog != null) {
                            GFile.progressDialog.setMessage("Проверяем базу данных и настройки.");
                        }

                        if (!TextUtils.isEmpty(GFile.syncRootID) && GFile.SYNC_FOLDER_ROOT != null && GFile.SYNC_FOLDER_ROOT.exists()) {
                            try {
                                GFile.syncGet(activity, GFile.SYNC_FOLDER_ROOT, directorio, wifi, syncauto_hours, syncauto_h);
                            } catch (Exception e) {
                                if (GFile.progressDialog != null) {
                                    GFile.progressDialog.setMessage("Не удалось загрузить данные.");
                                }
                            }
                        } else {
                            if (GFile.progressDialog != null) {
                                GFile.progressDialog.setMessage("Не удалось загрузить данные.");
                            }
                        }
                    }

                }.execute();
            }
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * Upload counterpart of sycnronizeGet: after finding or creating the remote folder in the
     * background, its main-thread step copies the app's default preferences file and the Realm
     * database file into SYNC_FOLDER_ROOT and then calls syncSend. Like sycnronizeGet, it does
     * nothing unless syncRootID is empty.
     */
    public static synchronized void sycnronizeSend(Context context) throws Exception {
        try {
            isNeedUpdate = false;

            if (TextUtils.isEmpty(GFile.syncRootID)) {
                if (GFile.progressDialog != null) {
                    GFile.progressDialog.setMessage("Получаю папку.");
                }

                new AsyncTask<Void, Void, com.google.api.services.drive.model.File>() {

                    @Override
                    public com.google.api.services.drive.model.File doInBackground(Void... voids) {
                        com.google.api.services.drive.model.File rootF = null;
                        try {
                            rootF = GFile.findLibreraSync();
                        } catch (NullPointerException ignored) {
                        } catch (Exception ignored) {
                        }

                        if (rootF == null || (rootF.getTrashed() != null && rootF.getTrashed()) || rootF.getTrashed() == null) {
                            try {
                                rootF = GFile.createFolder("root", "AudioBookNewSync");
                            } catch (Exception ignored) {

                            }
                        }

                        return rootF;
                    }

                    @Override
                    public void onPostExecute(com.google.api.services.drive.model.File rootF) {
                        if (rootF != null) {
                            GFile.syncRootID = rootF.getId();
                        }
                        if (!SYNC_FOLDER_ROOT.exists()) {
                            if (sp != null) {
                                sp.edit().clear().apply();
                            }
                            SYNC_FOLDER_ROOT.mkdirs();
                        }


                        // переносим базу данных и настройки
                        if (GFile.progressDialog != null) {
                            GFile.progressDialog.setMessage("Создаем копии базы данных и настроек.");
                        }

                        // Building a RealmConfiguration throws if Realm.init hasn't been called in
                        // this process, so the fallback initialises Realm with this context and
                        // builds it again.
                        RealmConfiguration config = null;
                        try {
                            config = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                        } catch (Exception e) {
                            try {
                                Realm.init(context);
                                config = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                            } catch (Exception ignored) {

                            }
                        }


                        // создаем копию настроек
                        if (SYNC_FOLDER_ROOT.exists()) {

                            // сначала копируем настройки
                            String path = context.getApplicationInfo().dataDir
                                    + "/shared_prefs/" + context.getPackageName() + "_preferences.xml";
                            // The default SharedPreferences file under the app's data folder,
                            // copied as a raw XML file.
                            File file = new File(path);
                            if (file.exists()) {
                                if (file.isFile()) {
                                    String p2 = SYNC_FOLDER_ROOT.getAbsolutePath() + "/" + context.getPackageName() + "_preferences.xml";
                                    // The old staged copy is deleted first, so if the copy fails
                                    // no stale file is left for syncUpload to send.
                                    File file2 = new File(p2);
                                    // удаляем
                                    Util.getInstance().deleteRecursive(file2);
                                    try {
                                        Util.getInstance().copyFile(context, file, file2);
                                    } catch (Exception ignored) {

                                    }
                                }
                            }

                            if (config != null) {
                                // создаем копию базы данных
                                String rpath = "";
                                Realm realmTemp = null;
                                try {
                                    // The Realm is opened only to learn its file path and is
                                    // closed right after, before the file is copied.
                                    realmTemp = Realm.getInstance(config);
                                } catch (Exception ignored) {
                                }
                                if (realmTemp != null) {
                                    try {
                                        rpath = realmTemp.getPath();
                                    } catch (Exception ignored) {

                                    }
                                    realmTemp.close();
                                }
                                if (!TextUtils.isEmpty(rpath)) {
                                    file = new File(rpath);
                                    if (file.exists()) {
                                        // файл есть на устройстве

                                        String p2 = SYNC_FOLDER_ROOT.getAbsolutePath() + "/read_list_news.realm";
                                        File file2 = new File(p2);
                                        // удаляем
                                        Util.getInstance().deleteRecursive(file2);
                                        try {
                                            Util.getInstance().copyFile(context, file, file2);
                                        } catch (Exception ignored) {

                                        }

                                    }
                                }
                            }
                        }

                        if (GFile.progressDialog != null) {
                            GFile.progressDialog.setMessage("\u041f\u0440\u043e\u0432\u0435\u0440\u044f\u0435\u043c \u0431\u0430\u0437\u0443 \u0434\u0430\u043d\u043d\u044b\u0445 \u0438 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438.");
                        }

                        if (!TextUtils.isEmpty(GFile.syncRootID) && GFile.SYNC_FOLDER_ROOT != null && GFile.SYNC_FOLDER_ROOT.exists()) {
                            try {
                                // syncSend works from the shared syncRootID and SYNC_FOLDER_ROOT
                                // settled above.
                                GFile.syncSend(GFile.syncRootID, GFile.SYNC_FOLDER_ROOT);
                            } catch (Exception ignored) {
                                if (GFile.progressDialog != null) {
                                    GFile.progressDialog.setMessage("Не удалось загрузить данные.");
                                }
                            }
                        } else {
                            if (GFile.progressDialog != null) {
                                GFile.progressDialog.setMessage("Не удалось загрузить данные.");
                            }
                        }
                    }

                }.execute();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Download pass over the whole sync tree, run in a background task. It lists every Drive
     * entry, trashed ones included, maps each to a local path under ioRoot, deletes local files
     * whose newest remote entry is trashed and modified after their last sync, and downloads files
     * that differ in size or are newer remotely. Afterwards, on the main thread, if anything
     * changed it restores the staged preferences file and Realm database into the app and restarts
     * it, saving directorio, wifi, syncauto_hours and syncauto_h to TEMPPREF first.
     */
    public static void syncGet(Activity activity, File ioRoot, String directorio, boolean wifi, boolean syncauto_hours, String syncauto_h) throws Exception {
        // map2 is shared with syncSend, so it is emptied before being rebuilt here.
        map2.clear();
        if (GFile.progressDialog != null) {
            GFile.progressDialog.setMessage("Получаю копии из Google Drive.");
        }
        new AsyncTask<Void, Void, String>() {

            @Override
            public String doInBackground(Void... voids) {
                try {
                    // Trashed entries are included because the deletion step below needs them.
                    List<com.google.api.services.drive.model.File> allFileL = GFile.getFilesAll(true);
                    Map<String, com.google.api.services.drive.model.File> m1 = new HashMap<>();

                    // Indexed by id so findFile can look up parents without further requests.
                    for (com.google.api.services.drive.model.File f : allFileL) {
                        m1.put(f.getId(), f);
                    }

                    // When several entries map to the same local path, the one with the latest
                    // modifiedTime wins, trashed or not, so a trashed copy only counts as a
                    // deletion if it is the newest.
                    for (com.google.api.services.drive.model.File i : allFileL) {
                        String newName = GFile.findFile(i, m1);
                        if (newName.startsWith(SKIP)) {
                            continue;
                        }
                        File ioFile = new File(ioRoot, newName);
                        // Paths that resolve outside ioRoot, such as through ".." names, are
                        // skipped before anything can be written or deleted there.
                        if (!isUnderRoot(ioRoot, ioFile)) {
                            continue;
                        }
                        com.google.api.services.drive.model.File f2 = map2.get(ioFile);
                        if (f2 == null) {
                            map2.put(ioFile, i);
                            continue;
                        }
                        if (i.getModifiedTime().getValue() > f2.getModifiedTime().getValue()) {
                            map2.put(ioFile, i);
                        }
                    }

                    // The deletion check runs over the winners only, so each local path is judged
                    // once.
                    Set<File> set2 = map2.keySet();
                    for (File ioFile2 : set2) {
                        com.google.api.services.drive.model.File f2 = map2.get(ioFile2);

                        if (f2 == null) {
                            continue;
                        }
                        // Deletes only when the trashed entry's modifiedTime is later than the
                        // stored sync time: remote 3000 against stored 2000 gives 1000 and
                        // deletes, while a file synced at 3500 is kept.
                        if (f2.getTrashed() != null && f2.getTrashed() && ioFile2.exists()) {
                            if ((f2.getModifiedTime().getValue() - GFile.getLastModified(ioFile2)) > 0) {
                                Util.getInstance().deleteRecursive(ioFile2);
                                isNeedUpdate = true;
                            }
                        }
                    }

                    for (com.google.api.services.drive.model.File i : allFileL) {
                        // Trashed entries were handled above and folders have no content to fetch;
                        // local folders are made by copyFile as files are written.
                        if ((i.getTrashed() != null && i.getTrashed()) ||
                                MIME_FOLDER.equals(i.getMimeType())) {
                            continue;
                        }
                        String newName = GFile.findFile(i, m1);
                        if (newName.startsWith(SKIP)) {
                            continue;
                        }
                        File ioFile = new File(ioRoot, newName);
                        if (!isUnderRoot(ioRoot, ioFile)) {
                            continue;
                        }

                        if (compareBySizeModifiedTime1(i, ioFile) > 0) {
                            File parent = ioFile.getParentFile();
                            if (parent != null) {
                                if (parent.exists()) {
                                    parent.mkdirs();
                                }
                            }
                            // downloadFile stores the remote modifiedTime for the new local file,
                            // so the next pass compares equal and skips it.
                            GFile.downloadFile(i.getId(), ioFile, i.getModifiedTime().getValue());
                            isNeedUpdate = true;
                        }
                    }
                } catch (Exception ignored) {
                }
                // Any exception ends the pass silently; isNeedUpdate still reflects what was
                // deleted or downloaded before it.
                return "";
            }

            @Override
            public void onPostExecute(String s) {
                super.onPostExecute(s);
                // Restoring only happens when the background pass changed something; otherwise
                // only the no-update message is shown.
                if (GFile.isNeedUpdate) {
                    if (GFile.progressDialog != null) {
                        GFile.progressDialog.setMessage("Делаю обновление данных в приложение.");
                    }
                    // m becomes true once a staged copy has been written over one of the app's own
                    // files, and only then is the app restarted.
                    boolean m = false;

                    // переносим базу данных и настройки
                    RealmConfiguration config = null;
                    try {
                        config = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                    } catch (Exception e) {
                        try {
                            Realm.init(activity);
                            config = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                        } catch (Exception ignored) {

                        }
                    }

                    // возвращаем настройки
                    if (SYNC_FOLDER_ROOT.exists()) {

                        // сначала возвращаем настройки
                        String path = activity.getApplicationInfo().dataDir
                                + "/shared_prefs/" + activity.getPackageName() + "_preferences.xml";
                        File file = new File(path);

                        // Restores only when both the app's preferences file and a staged copy
                        // exist; the staged copy overwrites the app's file.
                        if (file.exists()) {
                            String p2 = SYNC_FOLDER_ROOT.getAbsolutePath() + "/" + activity.getPackageName() + "_preferences.xml";
                            File file2 = new File(p2);
                            if (file2.exists()) {
                                // восстанавливаем
                                try {
                                    Util.getInstance().copyFile(activity, file2, file);
                                    m = true;
                                } catch (Exception ignored) {

                                }
                            }
                        }

                        if (config != null) {

                            // возвращам базу данных
                            String rpath = "";
                            Realm realmTemp = null;
                            try {
                                // Opened only to learn where the database file lives, then closed
                                // before the staged copy is written over it.
                                realmTemp = Realm.getInstance(config);
                            } catch (Exception ignored) {
                            }
                            if (realmTemp != null) {
                                try {
                                    rpath = realmTemp.getPath();
                                } catch (Exception ignored) {

                                }
                                realmTemp.close();
                            }
                            if (!TextUtils.isEmpty(rpath)) {
                                file = new File(rpath);
                                if (file.exists()) {
                                    // файл есть на устройстве

                                    String p2 = SYNC_FOLDER_ROOT.getAbsolutePath() + "/read_list_news.realm";
                                    File file2 = new File(p2);
                                    if (file2.exists()) {
                                        // восстанавливаем
                                        try {
                                            Util.getInstance().copyFile(activity, file2, file);
                                            m = true;
                                        } catch (Exception ignored) {

                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (m) {
                        // сохраняем параметры и перезапускаем приложение

                        // меняем настройки
                        SharedPreferences sPref = activity.getSharedPreferences("TEMPPREF", Context.MODE_PRIVATE);
                        if (sPref != null) {

                            try {
                                // Cleared first so nothing from an earlier run remains next to
                                // these values.
                                sPref.edit().clear().apply();
                            } catch (Exception ignored) {

                            }

                            if (!TextUtils.isEmpty(directorio)) {
                                sPref.edit().putString("directorio", directorio).apply();
                            }

                            SimpleDateFormat dateFormat = null;
                            try {
                                dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
                            } catch (Exception ignored) {
                            }
                            String datest = "";
                            if (dateFormat != null) {
                                try {
                                    datest = dateFormat.format(new Date());
                                } catch (Exception ignored) {
                                }
                            }
                            if (!TextUtils.isEmpty(datest)) {
                                sPref.edit().putString("sync_get_date", datest).apply();
                            }
                            // syncauto_hours is stored as sync_auto and wifi as sync_auto_wifi,
                            // overwriting anything just restored under those names only in
                            // TEMPPREF.
                            sPref.edit().putBoolean("sync_auto", syncauto_hours).apply();
                            sPref.edit().putBoolean("sync_auto_wifi", wifi).apply();

                            if (!TextUtils.isEmpty(syncauto_h)) {
                                sPref.edit().putString("sync_auto_interval", syncauto_h).apply();
                            }
                        }

                        try {

                            // через 4 секунды убиваем и перезапускаем приложение
                            try {
                                // Counts down 4000 ms in 1000 ms steps, each tick showing the
                                // whole seconds left, truncated by integer division, e.g. 2500 ms
                                // shows 2.
                                long millisecondsInFuture = 4000;
                                long countDownInterval = 1000;
                                CountDownTimer cdt = new CountDownTimer(millisecondsInFuture, countDownInterval) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        try {
                                            long sec = millisUntilFinished / 1000;
                                            if (GFile.progressDialog != null) {
                                                GFile.progressDialog.setMessage("Перезагрузка через " + sec);
                                            }
                                        } catch (Exception ignored) {

                                        }
                                    }

                                    @Override
                                    public void onFinish() {

                                        // закрываем окно прогресса
                                        try {
                                            if (GFile.progressDialog != null) {
                                                GFile.progressDialog.dismiss();
                                            }
                                        } catch (Exception ignored) {

                                        }

                                        // убиваем и перезапускаем приложение
                                        Util.getInstance().restartApp2(activity);
                                    }
                                }.start();
                            } catch (Exception ignored) {

                            }


                        } catch (Exception ignored) {

                        }
                    } else {
                        // Files changed, but no staged copy could be restored, so there is no
                        // restart.
                        if (GFile.progressDialog != null) {
                            try {
                                GFile.progressDialog.setMessage("Нет необходимости в обновление.");
                            } catch (Exception ignored) {

                            }
                        }
                    }
                } else {
                    if (GFile.progressDialog != null) {
                        try {
                            GFile.progressDialog.setMessage("Нет необходимости в обновление.");
                        } catch (Exception ignored) {

                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Upload pass, run in a background task: lists every Drive entry, maps each to its local path
     * under ioRoot keeping the newest per path in map2, then hands the map to syncUpload, which
     * walks the local folder and creates or updates remote entries. The dialog is dismissed on the
     * main thread when the task ends, whatever the outcome.
     */
    public static void syncSend(final String rootID, final File ioRoot) throws Exception {
        map2.clear();
        if (GFile.progressDialog != null) {
            GFile.progressDialog.setMessage("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u044f\u0435\u043c \u043a\u043e\u043f\u0438\u0438 \u0432 Google Drive.");
        }
        new AsyncTask<Void, Void, String>() {

            @Override
            public String doInBackground(Void... v) {
                try {
                    List<com.google.api.services.drive.model.File> a = GFile.getFilesAll(true);
                    Map<String, com.google.api.services.drive.model.File> m = new HashMap<>();

                    for (com.google.api.services.drive.model.File i : a) {
                        m.put(i.getId(), i);
                    }

                    for (com.google.api.services.drive.model.File i : a) {
                        String newName = GFile.findFile(i, m);
                        if (newName.startsWith(SKIP)) {
                            continue;
                        }
                        // This File equals the one listFiles gives syncUpload for the same path,
                        // since new File(ioRoot, "/A/b.mp3") and the listed child both resolve to
                        // ioRoot/A/b.mp3; the lookups in syncUpload depend on that.
                        File ioFile = new File(ioRoot, newName);

                        com.google.api.services.drive.model.File f2 = map2.get(ioFile);
                        if (f2 == null) {
                            map2.put(ioFile, i);
                            continue;
                        }
                        if (i.getModifiedTime().getValue() > f2.getModifiedTime().getValue()) {
                            map2.put(ioFile, i);
                        }
                    }
                } catch (Exception ignored) {
                    // A failed listing ends the pass before anything is uploaded, since syncUpload
                    // treats every path missing from map2 as new.
                    return "";
                }

                try {
                    // An upload error stops the walk at the failing file; entries already sent
                    // stay on Drive.
                    GFile.syncUpload(rootID, ioRoot, map2);
                } catch (Exception ignored) {
                }

                return "";
            }

            @Override
            public void onPostExecute(String s) {
                super.onPostExecute(s);
                if (GFile.progressDialog != null) {
                    try {
                        GFile.progressDialog.dismiss();
                    } catch (Exception ignored) {

                    }
                }
            }
        }.execute();

    }

    /**
     * Walks the local folder ioFile recursively and mirrors it under the Drive folder syncID,
     * using the path-to-entry map a. A folder reuses its mapped entry or is found or created by
     * createFolder, then is walked with that entry's id. A file with no entry is created by
     * createFirstTime and uploaded; a mapped file is uploaded only when compareBySizeModifiedTime
     * returns a negative value. Any IOException propagates and stops the walk.
     */
    public static void syncUpload(String syncID, File ioFile, Map<File, com.google.api.services.drive.model.File> a) throws IOException {

        File[] files = ioFile.listFiles();
        // listFiles returns null when ioFile isn't a readable folder; nothing is sent then.
        if (files == null) {
            return;
        }

        for (File i : files) {
            com.google.api.services.drive.model.File r = a.get(i);

            if (i.isDirectory()) {
                com.google.api.services.drive.model.File fileDriveI;
                if (r == null) {
                    fileDriveI = createFolder(syncID, i.getName());
                } else {
                    fileDriveI = r;
                }
                syncUpload(fileDriveI.getId(), i, a);
            } else {
                if (r == null) {
                    // create new file
                    uploadFile(createFirstTime(syncID, i), i);
                } else {
                    long diff = compareBySizeModifiedTime(r, i);
                    // Negative means a size mismatch or a local sync time later than the remote
                    // modifiedTime; zero or more leaves the remote copy as it is.
                    if (diff < 0) {
                        uploadFile(r, i);
                    }
                }
            }
        }
    }

    /**
     * Sends the bytes and metadata of ioFile to the existing Drive entry fileDrive, setting its
     * name and modifiedTime to the local file's. Stamping the remote time with the local mtime
     * makes both sides compare equal on the next pass; e.g. local mtime 5000 gives remote
     * modifiedTime 5000 and a difference of 0.
     */
    public static void uploadFile(com.google.api.services.drive.model.File fileDrive, File ioFile) throws IOException {

        // Stores the local mtime as the synced time and drops older entries for this path, so
        // getLastModified returns the same value the remote copy is stamped with.
        GFile.setLastModifiedTime(ioFile, ioFile.lastModified());

        final com.google.api.services.drive.model.File f = new com.google.api.services.drive.model.File()
                .setName(ioFile.getName())
                .setModifiedTime(new DateTime(ioFile.lastModified()));
        FileContent mediaContent = new FileContent(getMimeType(ioFile), ioFile);

        // Keeps the passed entry, which may be the one held in map2, in line with the time sent in
        // the update below.
        fileDrive.setModifiedTime(new DateTime(ioFile.lastModified()));
        googleDriveService.files().update(fileDrive.getId(), f, mediaContent)
                .execute();
    }
}
