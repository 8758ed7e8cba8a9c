/*
 * Speaks text through a native text-to-speech library, streaming the synthesized audio into an
 * Android AudioTrack on a background thread. onCreate must run first: it copies the native engine
 * and the JACEK voice library out of the assets, loads the engine, creates the engine instance and
 * loads the JACEK voice. Loading needs the inherited context field to be set already. say,
 * sayJacek and sayMaja each start a new SynthesisTask and store it in the task field, and the task
 * clears that field itself when playback ends, so isSaying reports whether an utterance is still
 * playing. cancel stops the current task, and destroy unloads the voice and the engine instance.
 */
package pl.telraria.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.talrevio.jivonatts.CertificateExpiredException;
import com.talrevio.jivonatts.CertificateLimitException;
import com.talrevio.jivonatts.InternalException;
import com.talrevio.jivonatts.InvalidCertificateException;
import com.talrevio.jivonatts.JIvonaException;
import com.talrevio.jivonatts.JIvonaInstance;
import com.talrevio.jivonatts.JIvonaStreamer;
import com.talrevio.jivonatts.JIvonaVoice;
import com.talrevio.jivonatts.JIvonaWave;
import com.talrevio.jivonatts.RangeException;
import com.talrevio.jivonatts.SystemException;
import com.talrevio.jivonatts.VoiceLoadException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class IvSpeaker {
    private static final String LIB_JACEK = "libvoice_pl_jacek.so";
    private static final String LIB_MAJA = "libvoice_pl_maja.so";
    private static final String IVONA_VOXDB_DIR = "/Mowik/ivona/i2/";
    /**
     * Voice indices passed to say and loadVoice; onCreate loads the JACEK voice.
     */
    public static final int JACEK = 0;
    public static final int MAJA = 1;

    protected Context context;

    private JIvonaInstance instance = null;
    private JIvonaVoice voice = null;
    /**
     * Pulls the voice name out of a voice library path, e.g. '.../armeabi_libvoice_pl_jacek.so'
     * gives 'pl_jacek'.
     */
    private Pattern libvoicePattern = Pattern.compile("^.*libvoice_([a-z_]+).so$");

    /**
     * Files-dir path of the JACEK voice library, copied out by onCreate; loadVoice reads it, so it
     * stays null until onCreate has run.
     */
    private String jacekSo;

    public void sayJacek(String text) {
        say(text, JACEK);
    }

    public void sayMaja(String text) {
        say(text, MAJA);
    }

    /**
     * One utterance handed to SynthesisTask; doInBackground reads only the text and speaks with
     * whatever voice field is loaded.
     */
    public static class ToSay {
        String text;
        int voice;
        public ToSay(String text, int voice) {
            this.text = text;
            this.voice = voice;
        }
    }

    /**
     * The task currently speaking; while it is non-null isSaying is true, and
     * SynthesisTask.removeTask clears it only when it still points at that task.
     */
    private SynthesisTask task;

    private void exe(SynthesisTask task, ToSay tosay) {
        Log.i("mvk", "sayN");
        newExe(task, tosay);
    }

    private void newExe(SynthesisTask task, ToSay tosay) {
        // Runs on the shared thread pool rather than AsyncTask's default serial executor, so a new
        // utterance does not queue behind a task that is still sleeping through playback.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tosay);
    }

    private void say(String text, int voice) {
        // Null or empty text starts nothing; otherwise the task field is replaced by a fresh task.
        if(text == null || text.length() == 0) return;

        task = new SynthesisTask();
        exe(task, new ToSay(text, voice));
	}

	/**
	 * Synthesizes one utterance chunk by chunk, writes each chunk into a streaming AudioTrack,
	 * then blocks until the written audio has had time to play. Progress values report events to
	 * the main thread: 0 when playback starts, 1 when the end marker is reached, 2 after the
	 * background work if playback had started.
	 */
	private class SynthesisTask extends AsyncTask<ToSay, Integer, Void> {
		JIvonaStreamer streamer;
		boolean speaking, notify;
		ToSay tosay;
		AudioTrack track = null;
		/**
		 * Cleared by cancel or onCancelled from another thread; the synthesis loop checks it after
		 * each chunk.
		 */
		private volatile boolean running = true;

        private AudioTrack createAudioTrack(int sr)
        {
            try {Thread.sleep(50);} catch (InterruptedException e) {}
            int minSize = AudioTrack.getMinBufferSize(sr, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // Ten times the platform minimum (twice, then five times), e.g. a minimum of 4096
            // bytes gives 40960.
            int trackBufferSize = minSize*2*5;
            Timber.d("track buffer min size = " + trackBufferSize);
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sr, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, trackBufferSize, AudioTrack.MODE_STREAM);
            // When the marker set at the last sample is reached, speaking is cleared, threads
            // waiting on the task are woken and progress 1 removes the task from the speaker.
            track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
                @Override
                public void onMarkerReached(AudioTrack audioTrack) {
                    Timber.i("---- marker reached");
                    speaking = false;
                    synchronized (SynthesisTask.this) {
                        SynthesisTask.this.notifyAll();
                    }
                    publishProgress(1);
                }
                @Override
                public void onPeriodicNotification(AudioTrack audioTrack) {

                }
            });
            // Periodic callbacks every quarter second of audio, e.g. 4000 samples at 16000 Hz; the
            // periodic handler does nothing.
            track.setPositionNotificationPeriod(sr/4); //samples
            return track;
        }

		@Override
		protected Void doInBackground(ToSay... tosays) {
            Timber.i("bkg");
			tosay = tosays[0];
			String textToSay = tosay.text;
			int sr = 0;
			try {
				// Needs the voice loaded by onCreate; any failure here lands in the outer catch,
				// which only logs it.
				streamer = new JIvonaStreamer(voice, textToSay, -1);
                Timber.d("streamer created to say >" + textToSay + "<");

				try {
					sr = voice.getSampleRate();
					// Asks for a tenth of a second of audio per call, e.g. 1600 samples at 16000
					// Hz.
					int synthChunk = sr / 10;
                    long totalSamples = 0;
                    long playStart = -1;
				    while (true) {
                        JIvonaWave wave = streamer.synth(synthChunk); //returns when chunk is synthesized

                        // A null wave means the text is finished; running turns false after
                        // cancel, which also stops the streamer.
                        if(wave == null || !running) {
                            break;
                        }

                        // The track is created lazily with the first chunk, so none exists if
                        // nothing is synthesized.
                        if(track == null) {
                            track = createAudioTrack(sr);
                        }

                        int samples = wave.getSamples().length;
                        short [] audio = wave.getSamples();
                        // Triples each sample and clamps it to the 16-bit range, e.g. 12000
                        // becomes 36000 and is clamped to 32767, and -15000 becomes -45000 and is
                        // clamped to -32768.
                        for(int i=0;i<audio.length;i++) {
                            double f = 3.;
                            double d = ((double)audio[i])*f;
                            if(d > Short.MAX_VALUE) d = Short.MAX_VALUE;
                            if(d < Short.MIN_VALUE) d = Short.MIN_VALUE;
                            audio[i] = (short) d;
                        }
                        int written = track.write(audio, 0, audio.length);
                        int state = track.getPlayState();
                        // Playback starts only after the first write, so the track already holds
                        // data; speaking and notify are set under the task's lock, progress 0 is
                        // published and playStart anchors the wait below.
                        if(state != AudioTrack.PLAYSTATE_PLAYING) {
                            Timber.d("play()");
                            track.play();
                            synchronized (this) {
                                speaking = true;
                                notify = true;
                            }
                            publishProgress(0);
                            playStart = System.currentTimeMillis();
                        }
                        totalSamples += (long)written;
                    }

                    //mark of the last sample
                    int mark = (int)totalSamples - 1;
                    Timber.i("-- Setting notification: total: " + totalSamples + ", marker: " + mark);
                    // The marker is placed before any padding is written, so it sits at the end of
                    // the real speech and the zeros follow it in the buffer.
                    Timber.i("--- set notif: " + track.setNotificationMarkerPosition(mark));

                    //if the audio is too short, fill some zeros at the end
                    if(totalSamples < 32000*2) {
                        // Pads to 64000 samples in total, e.g. 20000 written samples get 44000
                        // zeros.
                        int fill = (int)(32000*2 - totalSamples);
                        Timber.i("Too short, filling " + fill);
                        short [] zeros = new short[fill];
                        int written = track.write(zeros, 0, zeros.length);
                        totalSamples += (long)written;
                        Timber.i("padding written");
                    }

                    Timber.i("totalWritten = " + totalSamples);

                    long tt = System.currentTimeMillis() - playStart;
                    // Remaining play time is the total duration minus the time since play(), e.g.
                    // 64000 samples at 16000 Hz last 4000 ms; if 1500 ms have passed, the thread
                    // sleeps 2500 ms before stopping the track.
                    long tt2 = 1000*totalSamples/sr - tt;
                    Log.i("mvk", "played: " + tt + ", wait: " + tt2 + "ms, tw: " + totalSamples + ", sr: " + sr);

                    if(tt2 > 0) {
                        try {Thread.sleep(tt2);} catch (InterruptedException e) {};
                    }

					// Flush, stop and release come only after the wait, so the tail of the buffer
					// is not cut off.
					track.flush();
					track.stop();
					track.release();
                    Log.i("mvk", "done");


				} finally {
                    Timber.d("finally");
					// Runs on every exit, including exceptions thrown mid-loop: it releases a
					// still-initialized track and stops the streamer.
					if(track != null && track.getState() != AudioTrack.STATE_UNINITIALIZED) {
						track.release();
					}
					streamer.stop();
					streamer = null;
				}
			} catch (Exception e) {
                Timber.d("Could not synthesize: " + e.getMessage());
				e.printStackTrace();
			}
			Timber.d("synthesis finished");
            Timber.d("minVal " + min);
            Timber.d("maxVal " + max);
            Timber.d("count " + count);
            Timber.d("avg " + all/count);
            Timber.d("mea " + mea/count);
            // if voice starts playing spk will finish playing the buffer
            if(speaking) {
                publishProgress(2);
            }
            Timber.i("----- DONE");
			return null;
		}

        @Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		    // Runs on the main thread; guards against empty or null varargs before unboxing.
		    if(values == null || values.length == 0 || values[0] == null) {
		        return;
		    }

		    int value = values[0];

            switch (value) {
                case 0:
                    Timber.i("--- EVENT: track start");
                    break;
                case 1:
                    Timber.i("--- EVENT: track end AT");
                    removeTask();
                    break;
                case 2:
                    Timber.i("--- EVENT: track end TH");
                    removeTask(); //remove finished task after playback is done
                    break;
            }
        }

		/**
		 * Clears the speaker's task field only if it still refers to this task, so a finished
		 * older task cannot clear a newer one started by say.
		 */
		public void removeTask() {
			if(task != null) {
				if(equals(task)) {
					task = null;
				}
			}
		}
		@Override
		protected void onPostExecute(Void result) {
            removeTask();
		}

		@Override
		protected void onCancelled() {
			// Stops the synthesis loop when the task is cancelled through AsyncTask.
			running = false;
			super.onCancelled();
		}

		/**
		 * Stops playback and synthesis first, so the background thread leaves its synth call and
		 * its loop, then cancels the AsyncTask with interruption, which also cuts short its
		 * Thread.sleep waits.
		 */
		public void cancel() {
			notify = false;
			running = false;
			try {

				if(task.track != null) {
					if(task.track.getState() != AudioTrack.STATE_UNINITIALIZED) {
						task.track.stop();
					}
				}

				if(streamer != null) {
					streamer.stop();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			cancel(true);
		}
	}

    /**
     * Loads the certificate for the requested voice from the assets into the engine instance, then
     * builds the voice from its native library and the vox database path resolved by
     * getVoxdbForLibvoice. MAJA's library is looked up under the app's data directory, while
     * JACEK's comes from jacekSo, so onCreate must have created the instance and set jacekSo
     * first. Any other index throws IllegalArgumentException, and the asset stream is closed on
     * every path.
     */
    JIvonaVoice loadVoice(Context context, int channel) throws IOException, CertificateExpiredException, InternalException, InvalidCertificateException, RangeException, SystemException, CertificateLimitException, VoiceLoadException {
        final String voicename;
        String licStr;
	String libvoice;
	JIvonaVoice voice;
	long ts = System.currentTimeMillis();
        AssetManager as = null;
        InputStream in = null;
        try {
            switch (channel) {
                case MAJA:
                    voicename = "maja.ca";
                    as = context.getAssets();
                    in = as.open(voicename);
                    licStr = IOUtils.toString(in);
                    Timber.d("licStr: " + licStr.length() + " chars");
                    instance.loadCertificate(licStr.getBytes());
                    libvoice = context.getApplicationInfo().dataDir + "/lib/" + LIB_MAJA;
                    Timber.d("libraryPath: " + libvoice);
                    String voxdb = getVoxdbForLibvoice(libvoice);
                    Timber.d("voxdb= " + voxdb);
                    voice = new JIvonaVoice(instance, libvoice, voxdb);
                    Timber.d("voice loaded ! (" + channel + ")");
                    return voice;
                case JACEK:
                    voicename = "jacek.ca";
                    as = context.getAssets();
                    in = as.open(voicename);

                    licStr = IOUtils.toString(in);
                    Timber.d("licStr: " + licStr.length() + " chars");
                    instance.loadCertificate(licStr.getBytes());

                    libvoice = jacekSo;
                    Timber.d("libraryPath: " + libvoice);
		    Timber.i("File  exists " + new File(libvoice).exists());
                    voxdb = getVoxdbForLibvoice(libvoice);
                    Timber.d("instance=" + instance + ", libvoice= " + libvoice + ", voxdb=" + voxdb);
		    voice = new JIvonaVoice(instance, libvoice, voxdb);
                    Timber.d("voice loaded ! (" + channel + ")");
	    	    Timber.i("LOAD TIME " + (System.currentTimeMillis()-ts));
                    return voice;
                default:
                    throw new IllegalArgumentException("unknown voice index: " + channel);
            }
        } finally {
            IOUtils.closeQuietly(in);
        }
	}
    /**
     * Order matters: the native engine library must be loaded with System.load before
     * JIvonaInstance is created, and jacekSo must be set before loadVoice. A missing file or a
     * library exception is rethrown; any other exception is logged and swallowed, leaving voice
     * unset.
     */
    public void onCreate(Context context) throws Exception {
        Timber.i("Load lib");
	System.load(loadLib("armeabi/libjivonatts_native.so"));
        jacekSo = loadLib("armeabi/" + LIB_JACEK);
	Timber.i("Lib loaded");

    	try {
            Timber.d("instance = new JIvonaInstance()");
    		instance = new JIvonaInstance();
    		Timber.d("loading jacek...");
    		voice = loadVoice(context, JACEK);
    		Timber.d("done");
            } catch(FileNotFoundException e) {
                Timber.d("Could not find any libvoice");
    		e.printStackTrace();
    		task = null;
                throw e;
            } catch (JIvonaException e) {
                Timber.d("Could not load voice: " + e.getMessage());
                e.printStackTrace();
                task = null;
                throw e;
            } catch (Exception e) {
                Timber.d("Could not load voice: " + e.getMessage());
                e.printStackTrace();
                task = null;
            }
	}

    // copies the asset to the files dir (once) and returns the copy's path
    private String loadLib(String libName) {
		// Slashes become underscores, e.g. 'armeabi/libvoice_pl_jacek.so' is stored as
		// 'armeabi_libvoice_pl_jacek.so'; an existing file is reused as is.
		File f = new File(context.getFilesDir(), libName.replace("/", "_"));
		if(!f.exists()) {
		    OutputStream out = null;
		    InputStream in = null;
		    try {
			    in = context.getAssets().open(libName);
			    out = new FileOutputStream(f);
			    IOUtils.copy(in, out);
		    } catch(Exception e) {
			// On a failed copy the partial file is deleted, but its path is still returned.
			e.printStackTrace();
			IOUtils.closeQuietly(out);
			f.delete();
		    } finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		    }
		}
		return f.getAbsolutePath();
    }

    private String getVoiceName(String libvoice) {
    	Matcher matcher = libvoicePattern.matcher(libvoice);
    	if(!matcher.matches()) {
    		// Paths that do not fit the libvoice_ pattern yield null, which makes
    		// getVoxdbForLibvoice return null.
    		Timber.d(libvoice + " does not match pattern");
    		return null;
    	}
    	String voiceName = matcher.group(1);
    	return voiceName;
    }

    private String getVoxdbForLibvoice(String libvoice) {
    	String voiceName = getVoiceName(libvoice);
    	if(voiceName == null) {
    		return null;
    	}

        // Vox database file name built from the voice name, e.g. 'pl_jacek' gives
        // 'vox_pl_jacek22v'; it is read from external storage and cached in the files dir.
        File voice = new File(getVoxDir(), "vox_" + voiceName + "22v");
        File tmpVoice = new File(context.getFilesDir(), "vox_" + voiceName + "22v");

        String voicePath = voice.getAbsolutePath();
        String tmpVoicePath = tmpVoice.getAbsolutePath();

        Timber.i("DEST FILE " + tmpVoicePath);

        long start = System.currentTimeMillis();
        try {
		// The language data and the vox file are each copied once; an existing copy in the files
		// dir is never refreshed.
		File lang = new File(getVoxDir(), "lang_pl.dat");
		File langTmp = new File(context.getFilesDir(), "lang_pl.dat");
		if(!langTmp.exists()) {
			FileUtils.copyFile(lang, langTmp);
		}
		File tmpF = new File(tmpVoicePath);
		if(!tmpF.exists()) {
			File f = new File(voicePath);
			FileUtils.copyFile(f, tmpF);
		}
        } catch (IOException e) {
                // A failed copy is only logged, and the files-dir path is returned anyway.
                e.printStackTrace();
        }
        long t = System.currentTimeMillis()-start;
        Timber.i("copy time " + t + " ms");
        return tmpVoicePath;
	    }

    private String getVoxDir() {
		return new File(Environment.getExternalStorageDirectory(), IVONA_VOXDB_DIR).getAbsolutePath();
    }

    /**
     * Unloads the voice before destroying the instance it was built on; each failure is logged,
     * and both fields are nulled regardless.
     */
    public void destroy() {
    	try {
            if (voice != null) {
                voice.unload();
            }
        } catch (JIvonaException e) {
            e.printStackTrace();
        }
        try {
            if (instance != null) {
                instance.destroy();
            }
        } catch (JIvonaException e) {
            e.printStackTrace();
        }
        instance = null;
        voice = null;
    }

    /**
     * True from say until the task removes itself at the end marker, after its background work, or
     * on cancel.
     */
    public boolean isSaying() {
        return task != null;
    }

    public void say(String text) {
        sayJacek(text);
    }

    public static double all, count, mea;
    public static int min = Integer.MAX_VALUE;
    public static int max = Integer.MIN_VALUE;

    public void cancel() {
        // Clearing task here makes isSaying false at once, before the background thread has
        // finished.
        if(task != null) {
            task.cancel();
            task = null;
        }
    }
}
