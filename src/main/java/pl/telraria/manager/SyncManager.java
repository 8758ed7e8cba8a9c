/*
 * Synchronizes one profile's local data with a server. maybeSynchronize marks the manager busy. It
 * snapshots the board, fixed symbols, banned words, user dictionary and settings files into a
 * SyncDTO, then hands that DTO and the image names to syncInBkg. syncInBkg checks the API version
 * and the device, refreshes the profile list, exchanges image lists, downloads and uploads images,
 * and then sends the DTO. It finishes through onSuccess or onFailure, which clear the working
 * flag, may overwrite local files with server data, and post a Changed event. A timestamp file
 * records local edits with the device id, agent and time.
 */
package pl.telraria.manager;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.Subscribe;

import pl.telraria.model.Board;
import pl.telraria.model.DeviceCheckResponse;
import pl.telraria.model.ImagesSyncDTO;
import pl.telraria.model.ProfileDTO;
import pl.telraria.model.SyncDTO;
import pl.telraria.network.ApiException;
import pl.telraria.network.RestClient;
import pl.telraria.utils.AndroidUtils;
import pl.telraria.utils.EventBus;
import pl.telraria.utils.FirebaseWrapper;
import pl.telraria.utils.ToStringHelper;
import pl.telraria.utils.ToastUtils;

import retrofit.mime.TypedFile;

import timber.log.Timber;

public class SyncManager {

    /**
     * Size limit in bytes (1024 × 1024 = 1048576). Larger local images are deleted before the
     * upload step.
     */
    public static final int MAX_MULTIPART_FILE_SIZE = 1024*1024;
    /**
     * Getter for error.
     *
     * @return String Error description
     */
    @Getter
    protected String error;

    @Getter
    @Setter
    protected boolean unregistering;

    /**
     * Set by onFailure when the server reports error.syncConflict with details. It is cleared at
     * each sync start and by clearError.
     */
    @Getter
    protected boolean conflict;

    /**
     * Holds the three TIMESTAMP_SEPARATOR-separated parts of the server's conflict info: device
     * id, device name and change time. These parts feed the conflict error message.
     */
    private class SyncConflictDetails {
        /**
         * deviceId;deviceName;changeTimestamp
         */
        @Getter
        private String device;

        @Getter
        private String deviceId;

        @Getter
        private String date;

        public SyncConflictDetails(String message) {
            String[] messageElements = message.split(TIMESTAMP_SEPARATOR);
            deviceId = messageElements[0];
            device = messageElements[1];
            try {
                // Reparses the machine format from changeTime into the yyyy.MM.dd HH:mm:ss form.
                // An unparsable value is recorded in Crashlytics and replaced by a fixed
                // placeholder text.
                date = changeTimeHumanReadable.format(changeTime.parse(messageElements[2]));
            } catch (ParseException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                date = "Nieznana";
            }
        }
    }

    /**
     * These collaborators are assigned by the subclass's init_ before setup runs. This class never
     * assigns them itself.
     */
    protected PreferencesManager_ preferencesManager;

    protected ProfileManager profileManager;
    protected EventBus bus;
    protected RestClient restClient;
    protected StorageManager storageManager;
    protected ToastUtils toastUtils;
    protected MonthlySynchroManager monthlyManager;
    protected BoardManager boardManager;
    protected FixedSymbolsManager fixedSymbolsManager;
    protected ErrorManager errorManager;
    protected AndroidUtils androidUtils;
    protected Context context;
    protected DeviceInfoProvider deviceInfoProvider;

    /**
     * True from maybeSynchronize until onSuccess or onFailure finishes. It keeps a second sync
     * from starting.
     */
    @Getter
    private boolean working;

    /**
     * Registers on the event bus so onEvent receives ProfileChanged. bus must already be assigned.
     */
    protected void setup() {
        log("setup");
        bus.register(this);
    }

    @Subscribe
    public void onEvent(ProfileManager.ProfileChanged e) {
        log("Profile changed " + profileManager.getProfileName());
    }

    /**
     * Starts synchronization in the background unless one is already running.
     * Sends synchro state changed (working).
     */
    public void maybeSynchronize(SyncDTO.Type type) {
        // A running sync makes this a no-op, and no event is posted.
        if (isWorking()) return;
        working = true;
        // Clears the previous run's outcome so listeners of the Changed event below see a fresh
        // state.
        error = null;
        conflict = false;
        notifyStateChanged();
        // The image listing and the SyncDTO are built here on the calling thread, as arguments,
        // before syncInBkg runs its work.
        syncInBkg(profileManager.getImagesFile().list(), profileManager.getProfileName(),
                getCurrentSyncDto(type));
    }

    private void log(String msg) {
        Timber.i("SYNCMAN " + msg);
    }

    /**
     * Each field is one file read as a string. A missing or unreadable file gives null for that
     * field through fileToString.
     */
    private SyncDTO getCurrentSyncDto(SyncDTO.Type type) {
        return SyncDTO.builder().type(type).origin(getOrigin()).changeTimestamp(getDataTimestamp())
                .board(getBoardAsString()).fixedBoard(getFixedBoardAsString()).bannedWords(getBannedWordsAsString())
                .userDict(getUserDictAsString()).settings(getSettingsAsString()).build();
    }



    /**
     * Performs synchronization in the background.
     *
     * @param images Images to be synchronized.
     * @param currentSyncDto the current sync DTO
     */
    protected void syncInBkg(String[] images, String profileName, SyncDTO currentSyncDto) {

        // Any exception not caught locally below ends in onFailure through the outer catch.
        try {
            // Stops with error.updateRequired when the server's minimum supported API version is
            // above 1.
            if (1 < restClient.getApi().getApiVersion().getMinVersion()) {
                throw ApiException.forMessage("error.updateRequired");
            }

            DeviceCheckResponse deviceInfo = restClient.getApi().checkDevice(preferencesManager.token().get());

            // The device checks apply only when the server echoes this device's token. A null
            // response or a different token skips them.
            if (null != deviceInfo && deviceInfo.getToken().equals(preferencesManager.token().get())) {
                if (!deviceInfo.isExists()) {
                    throw ApiException.forMessage("error.deviceNotExists");
                }
                if (deviceInfo.isMaxDevExceeded()) {
                    throw ApiException.forMessage("error.maxAllowedDevicesExceeded");
                }
            }

            // Last successful sync date that the server reports for the display name, which is ""
            // when unset. On success it goes to MonthlySynchroManager.
            String lastSuccessSync = restClient.getApi().checkSubscriptionDate(
                    preferencesManager.displayName().getOr("")).getDate();

            // Goes through onProfilesLoaded so the subclass can run the save on the UI thread.
            onProfilesLoaded(restClient.getApi().getProfiles(), restClient.getApi().getConnectedProfiles());

            // Any failed image download or upload sets this flag. The flag later skips syncFiles
            // and makes the reported result unsuccessful.
            boolean syncError = false;
            ImagesSyncDTO imagesSync = ImagesSyncDTO.builder().inApp(images).build();

            // The server compares the local image names with its own and answers with lists of
            // names to download and to upload.
            ImagesSyncDTO list = restClient.getApi().syncImages(imagesSync, profileName);
            log("Sync response: " + ToStringHelper.toJson(list));
            for (String obrazek : list.getToDownload()) {
                try {
                    File imageFile = profileManager.getImageFile(obrazek);
                    // Rejects names that resolve outside the images folder, such as ../x.png. The
                    // rejection counts as a sync error and the loop goes on.
                    if (!isInImagesFolder(imageFile)) {
                        throw new IOException("Invalid image name: " + obrazek);
                    }
                    storageManager.saveToFile(imageFile, restClient.getApi().getUserImage(obrazek, profileName));
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    syncError = true;
                }
            }

            // Oversized local images are deleted here, after downloads and before uploads, so the
            // upload loop skips them as missing.
            if (null != images && images.length != 0) {
                List<String> allFiles = Arrays.asList(images);
                makeImageSizeValidation(allFiles);

            }
            for (String obrazek : list.getToUpload()) {
                File file = profileManager.getImageFile(obrazek);
                if (!isInImagesFolder(file)) {
                    log("Invalid image name: " + obrazek);
                    syncError = true;
                    continue;
                }
                // Images removed by the size check above are not uploaded.
                if (!file.exists()) {
                    log("Skipped missing image: " + obrazek);
                    continue;
                }
                TypedFile typedFile = new TypedFile("multipart/form-data", file);
                try {
                    restClient.getApi().uploadUserImage(typedFile, obrazek, profileName);
                } catch (ApiException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    syncError = true;
                }
            }

            log("SYNC DTO: "+currentSyncDto);
            SyncDTO syncFilesDTO = null;
            try {
                // When any image step failed, the data files are not sent and syncFilesDTO stays
                // null.
                if (!syncError) {
                    syncFilesDTO = restClient.getApi().syncFiles(currentSyncDto, profileName);
                }
            } catch (ApiException e) {
                // error.noChange means the server already holds this data, so the run ends as a
                // success with no DTO.
                if (e.is("error.noChange")) {
                    // synchro with noChange has no error
                    onSuccess(true, null, lastSuccessSync);
                    return;
                } else {
                    throw e;
                }
            }
            log("SYNC DTO2: "+syncFilesDTO);

            // syncFilesDTO may be null here, and then onSuccess writes nothing locally.
            onSuccess(!syncError, syncFilesDTO, lastSuccessSync);

        } catch (Exception e) {

            onFailure(e);
        }
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved first. The trailing
     * separator stops a sibling such as images2 from matching images. An IOException counts as
     * outside.
     */
    private boolean isInImagesFolder(File file) {
        try {
            String base = profileManager.getImagesFile().getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes each listed image longer than MAX_MULTIPART_FILE_SIZE. A missing file reports length
     * 0 and is left alone, and a failed delete is only logged.
     */
    private void makeImageSizeValidation(List<String> allFiles) {

        int removed = 0;
        for (String file : allFiles) {
            File imageFile = profileManager.getImageFile(file);
            if (imageFile.length() > MAX_MULTIPART_FILE_SIZE) {
                if(imageFile.delete()) {
                    removed++;
                    log("Usunięto ze względu na limit wielkości obrazka: " + imageFile.getName());
                } else {
                    log("Nie udało się usunąć ze względu na limit wielkości obrazka: " + imageFile.getName());
                }
            }
        }
        log("Usunięto zbyt dużych plików: " + removed);

    }

    /**
     * The base version saves synchronously on the calling thread.
     */
    protected void onProfilesLoaded(List<ProfileDTO> profiles, List<ProfileDTO> connectedProfiles) {
        profileManager.saveProfileList(profiles, connectedProfiles);
    }

    /**
     * Only an Override response replaces local files through saveData. The board and fixed-symbol
     * managers reload in every case, and the monthly manager gets the server's date.
     */
    protected void onSuccess(boolean syncSuccess, SyncDTO syncDTO, String date) {
        Timber.d("SyncManager onSuccess");
        working = false;
        if (null != syncDTO) {
            switch (syncDTO.getType()) {
                case Override:
                    saveData(syncDTO);
                    break;
                default:
                    break;
            }
        }

        toastUtils.dev("OK=" + syncSuccess + ", sdto=" + syncDTO);

        boardManager.reload();
        fixedSymbolsManager.reload();
        monthlyManager.onSyncSuccess(date);

        notifyStateChanged();
    }

    /**
     * Sets error from errorManager first. A conflict with details later replaces that text with a
     * message naming the other device and its change time.
     */
    protected void onFailure(Exception ex) {
        if (ex != null) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        if (ex instanceof ApiException) {
            ApiException e = (ApiException) ex;
            error = errorManager.getErrorText((ApiException) ex);
            toastUtils.dev("NOK=" + e.getMessage());
            
            // The conflict text needs a non-null first parameter. Without one, the generic text
            // set above stays.
            if (null != e.getMessage() && "error.syncConflict".equals(e.getMessage())) {
                if (e.getParams().size() > 0) {
                    String info = (String) e.getParams().get(0);
                    toastUtils.dev("sync conflict: " + info);
                    if (null != info) {
                        conflict = true;
                        SyncConflictDetails conflictDetails = new SyncConflictDetails(info);
                        error = "Konflikt danych. Ostatnie zmiany dokonane na urządzeniu " + conflictDetails.getDevice() + " (" + conflictDetails.getDeviceId() + "), data zmiany "+conflictDetails.getDate();
                    }
                }
                
            } else if (null != e.getMessage() && ("error.noChange".equals(e.getDetailedMessage()))) {
                // A noChange that arrives as the detailed message is posted as a SyncError and
                // pushes the next monthly sync back by a month.
                bus.post(new SyncError("error.noChange"));
                monthlyManager.prolongateNextSynchroTime(MonthlySynchroManager.Type.Month);
            }

        } else {
            error = errorManager.getErrorText(ex);
        }
        // Reset last, so listeners of Changed see working false together with the final error and
        // conflict.
        working = false;
        notifyStateChanged();
    }

    /**
     * Resets only the outcome fields. working is left as it is.
     */
    public void clearError() {
        error = null;
        conflict = false;
    }

    private void notifyStateChanged() {
        bus.post(new Changed());
    }

    /**
     * Carries no data. Listeners read working, error and conflict through the getters.
     */
    public class Changed {
    }

    public static class SyncError {

        @Getter
        String error;

        public SyncError(String error) {
            this.error = error;
        }

    }

    private static final String ENC = "UTF-8";
    private static final String TIMESTAMP_SEPARATOR = ";";
    /**
     * Machine format for change timestamps. generateTimestamp writes it and SyncConflictDetails
     * parses it.
     */
    final SimpleDateFormat changeTime = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
    final SimpleDateFormat changeTimeHumanReadable = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    /**
     * Writes uid;agent;time into the sync timestamp file. That value becomes changeTimestamp on
     * the next sync. Write failures propagate unchecked through sneakyThrow.
     */
    public void markDataChanged() {
        try {
            FileUtils.write(profileManager.getSyncTimestampFile(), generateTimestamp());
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Returns null when the timestamp file is missing or unreadable, since fileToString maps
     * IOException to null.
     */
    public String getDataTimestamp() {
        return fileToString(profileManager.getSyncTimestampFile());
    }

    /**
     * Origin stored from the last Override response. It is null if none was ever saved.
     */
    public String getOrigin() {
        return fileToString(profileManager.getSyncOriginTimestampFile());
    }

    public void setOriginTimestamp(String origin) {
        try {
            FileUtils.write(profileManager.getSyncOriginTimestampFile(), origin);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * After this, getDataTimestamp returns null until markDataChanged runs again.
     */
    public void removeDataTimestamp() {
        profileManager.getSyncTimestampFile().delete();
    }

    /**
     * Hyphens in the agent become underscores, so an agent of Pixel-7 yields uid;Pixel_7;time.
     */
    private CharSequence generateTimestamp() {
        String agent = deviceInfoProvider.getAgent();
        agent = agent.replace("-", "_");

        return deviceInfoProvider.getUid() + TIMESTAMP_SEPARATOR + agent  + TIMESTAMP_SEPARATOR + changeTime.format(new Date());
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased, so the original throwable is rethrown unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) throwable;
    }

    /**
     * Drops the local change marker first, then stores the server's origin and replaces each file.
     * A null field deletes its file through saveStringToFile.
     */
    private void saveData(SyncDTO syncDTO) {
        removeDataTimestamp();
        setOriginTimestamp(syncDTO.getOrigin());
        setBoard(syncDTO.getBoard());
        setFixedBoard(syncDTO.getFixedBoard());
        setBannedWords(syncDTO.getBannedWords());
        setUserDict(syncDTO.getUserDict());
        setSettings(syncDTO.getSettings());
    }

    /**
     * A null value deletes the file instead of writing text. Other values are written as UTF-8.
     */
    private void saveStringToFile(File file, String value) {
        try {
            if (null == value) {
                file.delete();
            } else {
                FileUtils.write(file, value, ENC);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private String getSettingsAsString() {
        return fileToString(profileManager.getSettingsFile());
    }

    private void setSettings(String settings) {
        saveStringToFile(profileManager.getSettingsFile(), settings);
    }

    private String getUserDictAsString() {
        return fileToString(profileManager.getUserDictFile());
    }

    private void setUserDict(String userDict) {
        saveStringToFile(profileManager.getUserDictFile(), userDict);
    }

    private String getBannedWordsAsString() {
        return fileToString(profileManager.getBannedWordsFile());
    }

    private void setBannedWords(String bannedWords) {
        saveStringToFile(profileManager.getBannedWordsFile(), bannedWords);
    }

    private String getFixedBoardAsString() {
        return fileToString(profileManager.getFixedSymbolsFile());
    }

    private void setFixedBoard(String fixedBoard) {
        saveStringToFile(profileManager.getFixedSymbolsFile(), fixedBoard);
    }

    private String getBoardAsString() {
        return fileToString(profileManager.getBoardFile());
    }

    /**
     * Trims titles, stores the deep audio count in preferences, and re-serializes the board before
     * writing it.
     */
    private void setBoard(String serializedString) {
        Board board = Board.deserialize(serializedString);
        Board.trimTitles(board);
        preferencesManager.voiceRecordingsCounter().put(Board.countAudiosDeep(board));
        serializedString = board.serialize();
        File file = profileManager.getBoardFile();

        // A board file of 3072000 bytes or more is reported to analytics with its size before it
        // is overwritten.
        if(file.exists() && file.length() >= 3072000L) {
            FirebaseWrapper.logBoardSizeEvent(context, file.length());
        }

        saveStringToFile(profileManager.getBoardFile(), serializedString);
    }

    /**
     * Any IOException, including a missing file, yields null instead of an exception.
     */
    private String fileToString(File file) {
        String fileString;
        try {
            fileString = FileUtils.readFileToString(file);
        } catch (IOException e) {
            fileString = null;
        }
        return fileString;
    }

    /**
     * True only when the current profile's board file exists.
     */
    public boolean hasBoards() {
        return profileManager.getBoardFile().exists();
    }

}
