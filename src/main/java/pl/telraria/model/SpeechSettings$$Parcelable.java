/*
 * Writes a SpeechSettings into an Android Parcel and rebuilds it, keeping shared references intact
 * through an IdentityCollection. write and read must visit fields in exactly the same order:
 * voice, volume, pauseWord, delay, sound, tempo, vibrate, pause. Each nullable field is preceded
 * by an int flag, -1 for null and 1 for present, and booleans travel as ints 1 or 0. CREATOR reads
 * the wrapper back and getParcel unwraps the object.
 */
package pl.telraria.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SpeechSettings$$Parcelable implements Parcelable, ParcelWrapper<pl.telraria.model.SpeechSettings>
{
  private pl.telraria.model.SpeechSettings speechSettings;

  public SpeechSettings$$Parcelable(pl.telraria.model.SpeechSettings settings)
  {
    speechSettings = settings;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    write(speechSettings, parcel, flags, new IdentityCollection());
  }

  public static void write(pl.telraria.model.SpeechSettings input, Parcel parcel, int flags, IdentityCollection identity)
  {
    // An instance already written in this pass is emitted only as its identity key, so the reader
    // returns the same object instead of a copy.
    int key = identity.getKey(input);
    if (key != -1) {
      parcel.writeInt(key);
      return;
    }
    parcel.writeInt(identity.put(input));
    parcel.writeString(input.voice);

    // Volume 0.5 writes 1 then 0.5, while null writes just -1 and no float; the reader matches
    // this by skipping readFloat on a negative flag.
    if (input.volume == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(1);
      parcel.writeFloat(input.volume.floatValue());
    }

    if (input.pauseWord == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(1);
      parcel.writeInt(input.pauseWord.booleanValue() ?1 :0);
    }

    if (input.delay == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(1);
      parcel.writeFloat(input.delay.floatValue());
    }

    if (input.sound == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(1);
      parcel.writeInt(input.sound.intValue());
    }

    if (input.tempo == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(1);
      parcel.writeFloat(input.tempo.floatValue());
    }

    if (input.vibrate == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(1);
      parcel.writeInt(input.vibrate.booleanValue() ?1 :0);
    }

    if (input.pause == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(1);
      parcel.writeFloat(input.pause.floatValue());
    }
  }

  @Override
  public pl.telraria.model.SpeechSettings getParcel() {
    return speechSettings;
  }

  public static final Parcelable.Creator<SpeechSettings$$Parcelable> CREATOR = new Parcelable.Creator<SpeechSettings$$Parcelable>() {
    public SpeechSettings$$Parcelable createFromParcel(Parcel parcel) {
      return new SpeechSettings$$Parcelable(read(parcel, new IdentityCollection()));
    }

    public SpeechSettings$$Parcelable[] newArray(int size) {
      return new SpeechSettings$$Parcelable[size];
    }
  };

  public static pl.telraria.model.SpeechSettings read(Parcel parcel, IdentityCollection identity)
  {
    int key = parcel.readInt();
    // A key seen before returns the earlier object; if the key is only reserved, that object is
    // still being built, so a reference cycle exists and reading stops with an exception.
    if (identity.containsKey(key)) {
      if (identity.isReserved(key)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (pl.telraria.model.SpeechSettings) identity.get(key);
    }
    // Registering the new object before its fields are read lets later references within the same
    // parcel resolve to it.
    int key2 = identity.reserve();
    pl.telraria.model.SpeechSettings settings = new pl.telraria.model.SpeechSettings();
    identity.put(key2, settings);
    settings.voice = parcel.readString();
    // Fields are assigned directly, not through setters, so nulls stay null instead of taking the
    // getter defaults.
    settings.volume = ((Float)(parcel.readInt() < 0 ? null : Float.valueOf(parcel.readFloat())));
    settings.pauseWord = ((Boolean)(parcel.readInt() < 0 ? null : parcel.readInt() == 1 ? Boolean.TRUE : Boolean.FALSE));
    settings.delay = ((Float)(parcel.readInt() < 0 ? null : Float.valueOf(parcel.readFloat())));
    settings.sound = ((Integer)(parcel.readInt() < 0 ? null : Integer.valueOf(parcel.readInt())));
    settings.tempo = ((Float)(parcel.readInt() < 0 ? null : Float.valueOf(parcel.readFloat())));
    settings.vibrate = ((Boolean)(parcel.readInt() < 0 ? null : parcel.readInt() == 1 ? Boolean.TRUE : Boolean.FALSE));
    settings.pause = ((Float)(parcel.readInt() < 0 ? null : Float.valueOf(parcel.readFloat())));
    identity.put(key, settings);
    return settings;
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
