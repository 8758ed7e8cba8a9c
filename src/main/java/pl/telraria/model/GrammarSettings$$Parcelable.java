/*
 * Writes GrammarSettings into an Android Parcel and reads it back for Parceler, using a fixed
 * field order that write and read must share. Each object starts with an identity number so
 * repeated references in one parcel are written once. Then each of seven fields follows as a
 * marker, -1 for null or 1, with the value after a 1. For example, settings with only scanTempo
 * set to 1000 produce identity, -1, -1, -1, -1, 1, 1000, -1, -1.
 */
package pl.telraria.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class GrammarSettings$$Parcelable implements Parcelable, ParcelWrapper<pl.telraria.model.GrammarSettings> {

    /**
     * Android calls this to rebuild wrappers. Each createFromParcel uses a fresh
     * IdentityCollection, so identities are only matched within a single read.
     */
    public static final Creator<pl.telraria.model.GrammarSettings$$Parcelable> CREATOR = new Creator<pl.telraria.model.GrammarSettings$$Parcelable>() {

        public pl.telraria.model.GrammarSettings$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new pl.telraria.model.GrammarSettings$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public pl.telraria.model.GrammarSettings$$Parcelable[] newArray(int size) {
            return new pl.telraria.model.GrammarSettings$$Parcelable[size];
        }
    };

    private pl.telraria.model.GrammarSettings grammarSettings$$0;

    public GrammarSettings$$Parcelable(pl.telraria.model.GrammarSettings grammarSettings$$2) {
        grammarSettings$$0 = grammarSettings$$2;
    }

    /**
     * Starts a fresh identity collection for this one write, matching the fresh collection that
     * createFromParcel uses when reading.
     */
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(grammarSettings$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(pl.telraria.model.GrammarSettings grammarSettings$$1, android.os.Parcel parcel, int flags, IdentityCollection identityCollection) {
        // If the same instance was already written in this pass, only its identity is written, and
        // the reader resolves it to the object it built earlier.
        int identity = identityCollection.getKey(grammarSettings$$1);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // First sighting: the instance is registered, its new key is written, and then its
            // fields follow.
            parcel.writeInt(identityCollection.put(grammarSettings$$1));
            // The field order here is przymiotnik, rzeczownik, przyslowek, czasownik, scanTempo,
            // scanEnabled, voiceScanEnabled. It must match read exactly, or every later value is
            // shifted.
            if (grammarSettings$$1.przymiotnikLevel == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(grammarSettings$$1.przymiotnikLevel.intValue());
            }
            if (grammarSettings$$1.rzeczownikLevel == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(grammarSettings$$1.rzeczownikLevel.intValue());
            }
            if (grammarSettings$$1.przyslowekLevel == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(grammarSettings$$1.przyslowekLevel.intValue());
            }
            if (grammarSettings$$1.czasownikLevel == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(grammarSettings$$1.czasownikLevel.intValue());
            }
            if (grammarSettings$$1.scanTempo == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(grammarSettings$$1.scanTempo.intValue());
            }
            if (grammarSettings$$1.scanEnabled == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                // Booleans travel as 1 for true and 0 for false, after the non-null marker.
                parcel.writeInt(grammarSettings$$1.scanEnabled ? 1 : 0);
            }
            if (grammarSettings$$1.voiceScanEnabled == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(grammarSettings$$1.voiceScanEnabled ? 1 : 0);
            }
        }
    }

    /**
     * Zero means the parcel carries no special objects such as file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public pl.telraria.model.GrammarSettings getParcel() {
        return grammarSettings$$0;
    }

    /**
     * Mirrors write. It reads the identity, returns an already-built instance for a back
     * reference, and otherwise builds a new one field by field.
     */
    public static pl.telraria.model.GrammarSettings read(android.os.Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        if (identityCollection.containsKey(identity)) {
            // A key that is still only reserved means its object is being built, so reaching it
            // again is a reference cycle that cannot be resolved.
            if (identityCollection.isReserved(identity)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (pl.telraria.model.GrammarSettings) identityCollection.get(identity);
        }
        // The key is reserved and the empty instance registered before any field is read, so a
        // loop back to this object is detected instead of recursing.
        int key = identityCollection.reserve();
        pl.telraria.model.GrammarSettings grammarSettings$$3 = new GrammarSettings();
        identityCollection.put(key, grammarSettings$$3);
        Integer przymiotnikLevel$$0;
        // Any negative marker means null. Any other marker means an int value follows, which must
        // then be consumed.
        if (parcel.readInt() < 0) {
            przymiotnikLevel$$0 = null;
        } else {
            przymiotnikLevel$$0 = parcel.readInt();
        }
        grammarSettings$$3.przymiotnikLevel = przymiotnikLevel$$0;
        Integer rzeczownikLevel$$0;
        if (parcel.readInt() < 0) {
            rzeczownikLevel$$0 = null;
        } else {
            rzeczownikLevel$$0 = parcel.readInt();
        }
        grammarSettings$$3.rzeczownikLevel = rzeczownikLevel$$0;
        Integer przyslowekLevel$$0;
        if (parcel.readInt() < 0) {
            przyslowekLevel$$0 = null;
        } else {
            przyslowekLevel$$0 = parcel.readInt();
        }
        grammarSettings$$3.przyslowekLevel = przyslowekLevel$$0;
        Integer czasownikLevel$$0;
        if (parcel.readInt() < 0) {
            czasownikLevel$$0 = null;
        } else {
            czasownikLevel$$0 = parcel.readInt();
        }
        grammarSettings$$3.czasownikLevel = czasownikLevel$$0;
        Integer scanTempo$$0;
        if (parcel.readInt() < 0) {
            scanTempo$$0 = null;
        } else {
            scanTempo$$0 = parcel.readInt();
        }
        grammarSettings$$3.scanTempo = scanTempo$$0;
        Boolean scanEnabled$$0;
        if (parcel.readInt() < 0) {
            scanEnabled$$0 = null;
        } else {
            // Only an exact 1 becomes true. The 0 that write produces, or any other value, becomes
            // false.
            scanEnabled$$0 = parcel.readInt() == 1;
        }
        grammarSettings$$3.scanEnabled = scanEnabled$$0;
        Boolean voiceScanEnabled$$0;
        if (parcel.readInt() < 0) {
            voiceScanEnabled$$0 = null;
        } else {
            voiceScanEnabled$$0 = parcel.readInt() == 1;
        }
        grammarSettings$$3.voiceScanEnabled = voiceScanEnabled$$0;
        // Registering under the identity read from the stream lets later back references with that
        // number return this same instance.
        identityCollection.put(identity, grammarSettings$$3);
        return grammarSettings$$3;
    }
}
