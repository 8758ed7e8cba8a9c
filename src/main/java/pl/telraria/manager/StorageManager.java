/*
 * Lays out the app's on-disk storage under files/str and maps packet names and image URIs to paths
 * inside it. The tree holds folders for packets, their images, temporary files and voices. setup()
 * needs app and bus to be set: it creates each folder, asserts that it exists, and registers on
 * the bus. Packets and voices are listed from their folder contents, and a packet counts as
 * available when it has a "ready" marker file. saveToFile writes a response body to disk and skips
 * the write when the file already has the expected size.
 */
package pl.telraria.manager;

import android.net.Uri;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import junit.framework.Assert;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.Subscribe;

import pl.telraria.app.App;
import pl.telraria.model.PacketInfo;
import pl.telraria.model.VoiceInfo;
import pl.telraria.utils.EventBus;

import retrofit.client.Response;

import timber.log.Timber;

public class StorageManager
{

    private File commonStorage; //root storage
    private File commonPacketStorage;
    private File commonImageStorage;
    private File commonTempStorage;
    protected EventBus bus;
    private File commonVoiceStorage;
    protected App app;

    protected void setup()
    {
        // mkdirs returns false when the folder already exists, so the assertion checks that the
        // folder exists, not the return value. Assert.assertTrue throws AssertionFailedError when
        // a folder could not be created.
        commonStorage = new File(app.getFilesDir(), "str");
        commonStorage.mkdirs();
        Assert.assertTrue("commonStorage.mkdirs",commonStorage.exists());

        commonPacketStorage = new File(getCommonStorage(), "p");
        commonPacketStorage.mkdirs();
        Assert.assertTrue("commonPacketStorage.mkdirs", commonPacketStorage.exists());

        // The image folder sits inside the packet folder, so getPacketDirs also lists this "i"
        // folder.
        commonImageStorage = new File(getCommonPacketStorage(), "i");
        commonImageStorage.mkdirs();
        Assert.assertTrue("commonImageStorage.mkdirs",commonImageStorage.exists());

        commonTempStorage = new File(getCommonStorage(), "t");
        commonTempStorage.mkdirs();
        Assert.assertTrue("commonTempStorage.mkdirs",commonTempStorage.exists());

        commonVoiceStorage = new File(getCommonStorage(), "voices");
        commonVoiceStorage.mkdirs();
        Assert.assertTrue("commonVoiceStorage.mkdirs",commonVoiceStorage.exists());

        bus.register(this);
    }

    protected File getCommonStorage()
    {
        return commonStorage;
    }

    protected File getCommonPacketStorage()
    {
        return commonPacketStorage;
    }

    protected File getCommonVoiceStorage()
    {
        return commonVoiceStorage;
    }

    protected File getCommonImageStorage()
    {
        return commonImageStorage;
    }

    protected File getCommonTempStorage()
    {
        return commonTempStorage;
    }

    public File getCommonPacketFile(String packetName)
    {
        // Each packet's content is at p/<packetName>/index.json.
        return new File(getPacketFolder(packetName),"index.json");
    }

    private File getPacketFolder(String packetName)
    {
        return new File(getCommonPacketStorage(),packetName);
    }

    public String getImageHash(String imageUri)
    {
        return Uri.parse(imageUri).getAuthority();
    }


    // i/<first hash char>/<second hash char>/<hash>
    public File getCommonPacketImageFile(String imageUri)
    {
        // For the hash "abcd" the path becomes i/a/b/abcd. The hash needs at least two characters,
        // and a URI with no authority makes hash null.
        String hash = getImageHash(imageUri);
        String dir1 = "" + hash.toCharArray()[0];
        String dir2 = "" + hash.toCharArray()[1];
        return new File(new File(new File(getCommonImageStorage(), dir1),dir2),hash);
    }

    public File getCommonPacketConfirmFile(String name)
    {
        // When this marker file exists, getAllPackets reports the packet as available.
        return new File(getPacketFolder(name),"ready");
    }

    public List<File> getPacketDirs()
    {
        List<File> result = Lists.newArrayList();
        File[] files2 = getCommonPacketStorage().listFiles();
        // listFiles returns null when the folder is missing or cannot be read, and then the result
        // is an empty list.
        if (files2!=null) result.addAll(Lists.newArrayList(files2));
        return result;
    }

    public List<File> getVoiceDirs()
    {
        List<File> result = Lists.newArrayList();
        File[] files2 = getCommonVoiceStorage().listFiles();
        if (files2!=null) result.addAll(Lists.newArrayList(files2));
        return result;
    }

    public List<PacketInfo> getAllPackets()
    {
        List<PacketInfo> result = Lists.newArrayList();
        for (File file: getPacketDirs())
        {
            result.add(PacketInfo.builder().name(file.getName()).title(file.getName()).available(getCommonPacketConfirmFile(file.getName()).exists()).build());
        }
        return result;
    }

    public List<VoiceInfo> getAllVoices()
    {
        List<VoiceInfo> result = Lists.newArrayList();
        for (File file: getVoiceDirs())
        {
            result.add(VoiceInfo.builder().name(file.getName()).title(file.getName()).available(getCommonPacketConfirmFile(file.getName()).exists()).build());
        }
        return result;
    }

    public void saveToFile(final File targetFile, final Response response) throws IOException
    {
        InputStream inputStream = null;

        try
        {
            // A length of zero or less means the size is unknown, so the body is always written.
            // Example: an expected 1000 bytes with a 1000-byte file already on disk logs "already
            // saved". A 900-byte or missing file is rewritten, since a missing file reports length
            // 0. If the new file is not 1000 bytes, an IOException is thrown.
            long length = response.getBody().length();
            log("contentLength=" + length);
            if( !(length > 0 && length == targetFile.length()) )
            {
                inputStream = response.getBody().in();
                FileUtils.copyInputStreamToFile(inputStream, targetFile);
                log("file saved! size " + targetFile.length() + " " + targetFile.getAbsolutePath());

                if( length > 0 && length != targetFile.length())
                    throw new IOException("file corrupted");

            }
            else
            {
                log("already saved");
            }
        }
        catch (IOException ex)
        {
            // Any IOException, including the size mismatch above, deletes the target file and is
            // rethrown, so the caller does not go on without the file.
            boolean deleted = targetFile.delete();
            log("File deleted " + deleted);
            throw ex;
        }
        finally
        {
            // When the write was skipped, inputStream is still null, and closeQuietly ignores it.
            IOUtils.closeQuietly(inputStream);
        }
    }

    private void log(String log)
    {
        Timber.i("storeman " + log);
    }

    public class StateChanged
    {}

    private void notifyStateChanged()
    {
        bus.post(new StateChanged());
    }

    @Subscribe
    public void onEvent(ProfileManager.ProfileChanged event)
    {
    }


}
