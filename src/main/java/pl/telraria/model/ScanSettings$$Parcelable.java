/*
 * Wraps a ScanSettings so Android can pass it through a Parcel, using Parceler's identity
 * tracking. writeToParcel and CREATOR each start a fresh IdentityCollection and hand off to the
 * static write and read, which other callers can also use with a shared collection. Each nullable
 * field is stored as a presence flag followed by its value, and read must consume the fields in
 * exactly the order write emits them.
 */
package pl.telraria.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ScanSettings$$Parcelable
    implements Parcelable, ParcelWrapper<pl.telraria.model.ScanSettings>
{

  private pl.telraria.model.ScanSettings scanSettings;

  public ScanSettings$$Parcelable(pl.telraria.model.ScanSettings scanSettings) {
    this.scanSettings = scanSettings;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(scanSettings, parcel, flags, new IdentityCollection());
  }

  /**
   * If this instance was already written through the same collection, only its identity number is
   * emitted, so shared references are not written twice. Otherwise the instance is registered and
   * all eight fields follow. The fields are read directly rather than through the defaulting
   * getters, so null survives the round trip.
   */
  public static void write(pl.telraria.model.ScanSettings scanSettings, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap .getKey(scanSettings);
    if (identity != -1) {
      parcel .writeInt(identity);
    } else {
      identity = identityMap .put(scanSettings);
      parcel .writeInt(identity);
      // A null field becomes the single int -1, and a present one becomes 1 followed by its value,
      // with Booleans as 1 or 0. For example, grammarScan true writes 1, 1 and null writes -1.
      if (scanSettings .grammarScan == null) {
        parcel .writeInt(-1);
      } else {
        parcel .writeInt(1);
        parcel .writeInt(((scanSettings .grammarScan)?1:0));
      }
      if (scanSettings .scanSounds == null) {
        parcel .writeInt(-1);
      } else {
        parcel .writeInt(1);
        parcel .writeInt(((scanSettings .scanSounds)?1:0));
      }
      if (scanSettings .type == null) {
        parcel .writeInt(-1);
      } else {
        parcel .writeInt(1);
        // Integer values are written as they are, so a negative type still round-trips: the
        // preceding flag marks null, not the value.
        parcel .writeInt((scanSettings .type));
      }
      if (scanSettings .reverse == null) {
        parcel .writeInt(-1);
      } else {
        parcel .writeInt(1);
        parcel .writeInt(((scanSettings .reverse)?1:0));
      }
      if (scanSettings .dialogFirst == null) {
        parcel .writeInt(-1);
      } else {
        parcel .writeInt(1);
        parcel .writeInt(((scanSettings .dialogFirst)?1:0));
      }
      if (scanSettings .voiceScan == null) {
        parcel .writeInt(-1);
      } else {
        parcel .writeInt(1);
        parcel .writeInt(((scanSettings .voiceScan)?1:0));
      }
      if (scanSettings .scanTempo == null) {
        parcel .writeInt(-1);
      } else {
        parcel .writeInt(1);
        parcel .writeInt((scanSettings .scanTempo));
      }
      if (scanSettings .enabled == null) {
        parcel .writeInt(-1);
      } else {
        parcel .writeInt(1);
        parcel .writeInt(((scanSettings .enabled)?1:0));
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public pl.telraria.model.ScanSettings getParcel() {
    return scanSettings;
  }

  /**
   * Reverses write. A known identity returns the instance already built, while a still-reserved
   * identity means that object is still being built further up, so read throws.
   */
  public static pl.telraria.model.ScanSettings read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel .readInt();
    if (identityMap .containsKey(identity)) {
      if (identityMap .isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((pl.telraria.model.ScanSettings) identityMap .get(identity));
    }
    // The new instance is registered under a reserved key before its fields are read, then stored
    // under the parcel's identity once it is complete.
    int reservedIdentity = identityMap .reserve();
    pl.telraria.model.ScanSettings scanSettings;
    scanSettings = new pl.telraria.model.ScanSettings();
    identityMap .put(reservedIdentity, scanSettings);

    // Each line reads the flag first, and only when the flag is non-negative reads a second int as
    // the value. Reordering these lines would shift every later field.
    scanSettings.grammarScan = ((parcel .readInt()) < 0) ? (null) : ((parcel .readInt()) == 1);
    scanSettings.scanSounds = ((parcel .readInt()) < 0) ? (null) : ((parcel .readInt()) == 1);
    scanSettings.type = ((parcel .readInt()) < 0) ? (null) : (java.lang.Integer) (parcel .readInt());
    scanSettings.reverse = ((parcel .readInt()) < 0) ? (null) : ((parcel .readInt()) == 1);
    scanSettings.dialogFirst = ((parcel .readInt()) < 0) ? (null) : ((parcel .readInt()) == 1);
    scanSettings.voiceScan = ((parcel .readInt()) < 0) ? (null) : ((parcel .readInt()) == 1);
    scanSettings.scanTempo = ((parcel .readInt()) < 0) ? (null) : (java.lang.Integer) (parcel .readInt());
    scanSettings.enabled = ((parcel .readInt()) < 0) ? (null) : ((parcel .readInt()) == 1);
    identityMap .put(identity, scanSettings);
    return scanSettings;
  }

  /**
   * Android looks up this static field to rebuild the wrapper, and each createFromParcel call
   * reads with its own new IdentityCollection.
   */
  public static final Parcelable.Creator<pl.telraria.model.ScanSettings$$Parcelable> CREATOR = new Parcelable.Creator<pl.telraria.model.ScanSettings$$Parcelable>() {


    @Override
    public pl.telraria.model.ScanSettings$$Parcelable[] newArray(int size) {
      return new pl.telraria.model.ScanSettings$$Parcelable[size];
    }

    @Override
    public pl.telraria.model.ScanSettings$$Parcelable createFromParcel(Parcel parcel) {
      return new pl.telraria.model.ScanSettings$$Parcelable(pl.telraria.model.ScanSettings$$Parcelable.read(parcel, new IdentityCollection()));
    }
  }
  ;
}
