/*
 * Wraps a SecuritySettings so Android can pass it through a Parcel, using Parceler's identity
 * tracking. writeToParcel and CREATOR start a fresh IdentityCollection and delegate to the static
 * write and read. Those two must handle the four PIN strings and the keepDisplayOn flag in the
 * same order.
 */
package pl.telraria.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SecuritySettings$$Parcelable
    implements Parcelable, ParcelWrapper<pl.telraria.model.SecuritySettings>
{

  private pl.telraria.model.SecuritySettings securitySettings;

  public SecuritySettings$$Parcelable(pl.telraria.model.SecuritySettings securitySettings) {
    this.securitySettings = securitySettings;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(securitySettings, parcel, flags, new IdentityCollection());
  }

  /**
   * An instance already in the collection is written as its identity number only. Otherwise the
   * identity is followed by the fields, which are read directly so nulls are kept rather than
   * defaulted.
   */
  public static void write(pl.telraria.model.SecuritySettings securitySettings, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap .getKey(securitySettings);
    if (identity != -1) {
      parcel .writeInt(identity);
    } else {
      identity = identityMap .put(securitySettings);
      parcel .writeInt(identity);
      // Strings go through writeString, which stores null on its own, so unlike the Boolean they
      // need no presence flag.
      parcel .writeString(securitySettings .settingsPin);
      // Null is written as -1, true as 1, 1 and false as 1, 0.
      if (securitySettings .keepDisplayOn == null) {
        parcel .writeInt(-1);
      } else {
        parcel .writeInt(1);
        parcel .writeInt(((securitySettings .keepDisplayOn)?1:0));
      }
      parcel .writeString(securitySettings .syncPin);
      parcel .writeString(securitySettings .scanPin);
      parcel .writeString(securitySettings .editorPin);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public pl.telraria.model.SecuritySettings getParcel() {
    return securitySettings;
  }

  /**
   * A known identity returns the existing instance, and a reserved one throws because that object
   * is still mid-construction. Otherwise a new instance is registered before its fields are read.
   */
  public static pl.telraria.model.SecuritySettings read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel .readInt();
    if (identityMap .containsKey(identity)) {
      if (identityMap .isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((pl.telraria.model.SecuritySettings) identityMap .get(identity));
    }
    int reservedIdentity = identityMap .reserve();
    pl.telraria.model.SecuritySettings securitySettings;
    securitySettings = new pl.telraria.model.SecuritySettings();
    identityMap .put(reservedIdentity, securitySettings);

    // The order must mirror write: settingsPin, keepDisplayOn, syncPin, scanPin, editorPin.
    securitySettings.settingsPin = parcel .readString();
    securitySettings.keepDisplayOn = ((parcel .readInt()) < 0) ? (null) : ((parcel .readInt()) == 1);
    securitySettings.syncPin = parcel .readString();
    securitySettings.scanPin = parcel .readString();
    securitySettings.editorPin = parcel .readString();
    identityMap .put(identity, securitySettings);
    return securitySettings;
  }

  /**
   * Static creator that Android uses to rebuild the wrapper from a Parcel.
   */
  public static final Parcelable.Creator<pl.telraria.model.SecuritySettings$$Parcelable> CREATOR = new Parcelable.Creator<pl.telraria.model.SecuritySettings$$Parcelable>() {


    @Override
    public pl.telraria.model.SecuritySettings$$Parcelable[] newArray(int size) {
      return new pl.telraria.model.SecuritySettings$$Parcelable[size];
    }

    @Override
    public pl.telraria.model.SecuritySettings$$Parcelable createFromParcel(Parcel parcel) {
      return new pl.telraria.model.SecuritySettings$$Parcelable(pl.telraria.model.SecuritySettings$$Parcelable.read(parcel, new IdentityCollection()));
    }
  }
  ;
}
