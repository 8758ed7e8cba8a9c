/*
 * Converts a KeyboardSettings to and from an Android Parcel, using Parceler's IdentityCollection
 * so that an instance seen earlier in the same pass is written and read as a reference key. The
 * CREATOR and writeToParcel each start a fresh IdentityCollection and go through the static read
 * and write methods. The wire format is an identity int, then the visible flag, then the
 * hidden-key set. read must consume the fields in exactly the order write emits them.
 */
package pl.telraria.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class KeyboardSettings$$Parcelable
    implements Parcelable, ParcelWrapper<pl.telraria.model.KeyboardSettings>
{

    /**
     * The wrapped settings object. It comes from the constructor or from createFromParcel, and
     * getParcel returns it unchanged.
     */
    private pl.telraria.model.KeyboardSettings keyboardSettings$$0;
    /**
     * Android looks up this static CREATOR field to rebuild the wrapper from a Parcel.
     */
    public static final Parcelable.Creator<pl.telraria.model.KeyboardSettings$$Parcelable> CREATOR = new Creator<KeyboardSettings$$Parcelable>() {


        @Override
        public KeyboardSettings$$Parcelable[] newArray(int size) {
            return new KeyboardSettings$$Parcelable[size] ;
        }

        @Override
        public KeyboardSettings$$Parcelable createFromParcel(Parcel parcel$$4) {
            // A new IdentityCollection per top-level read means identity keys only match within
            // this one parcel.
            return new KeyboardSettings$$Parcelable(pl.telraria.model.KeyboardSettings$$Parcelable.read(parcel$$4, new IdentityCollection()));
        }

    }
    ;

    public KeyboardSettings$$Parcelable(pl.telraria.model.KeyboardSettings keyboardSettings$$2) {
        keyboardSettings$$0 = keyboardSettings$$2;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(keyboardSettings$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * If the object is already in the collection, only its key is written and the fields are
     * skipped. Otherwise the new key from put is written, followed by the fields.
     */
    public static void write(pl.telraria.model.KeyboardSettings keyboardSettings$$1, Parcel parcel$$1, int flags$$1, IdentityCollection identity$$0) {
        int identityHash$$1 = identity$$0 .getKey(keyboardSettings$$1);
        if (identityHash$$1 != -1) {
            parcel$$1 .writeInt(identityHash$$1);
        } else {
            parcel$$1 .writeInt(identity$$0 .put(keyboardSettings$$1));
            // Null is encoded as -1. A present value is written as 1 followed by 1 for true or 0
            // for false, so Boolean.FALSE gives the ints 1, 0.
            if (keyboardSettings$$1.visible == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeInt((keyboardSettings$$1 .visible) ?1 : 0);
            }
            // The set is written as -1 for null, or as its size followed by that many strings. For
            // example, {"a","b"} becomes 2, "a", "b" in the set's iteration order.
            if (keyboardSettings$$1.layout1HiddenKeys == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(keyboardSettings$$1 .layout1HiddenKeys.size());
                for (String string$$2 : keyboardSettings$$1 .layout1HiddenKeys) {
                    parcel$$1 .writeString(string$$2);
                }
            }
        }
    }

    @Override
    public pl.telraria.model.KeyboardSettings getParcel() {
        return keyboardSettings$$0;
    }

    /**
     * Reads an identity key. A key already present returns the cached instance, and a reserved key
     * means the object is still under construction, so reading stops with an exception. An unknown
     * key leads to building a new instance from the fields that follow.
     */
    public static pl.telraria.model.KeyboardSettings read(Parcel parcel$$3, IdentityCollection identity$$1) {
        int identity$$2 = parcel$$3 .readInt();
        if (identity$$1 .containsKey(identity$$2)) {
            if (identity$$1 .isReserved(identity$$2)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((pl.telraria.model.KeyboardSettings) identity$$1 .get(identity$$2));
        } else {
            // A slot is reserved and the empty instance stored before the fields are read, so that
            // nested references can resolve to it.
            int identity$$3 = identity$$1 .reserve();
            pl.telraria.model.KeyboardSettings keyboardSettings$$3 = new pl.telraria.model.KeyboardSettings();
            identity$$1 .put(identity$$3, keyboardSettings$$3);
            int nonLinearity$$0 = parcel$$3 .readInt();
            java.util.HashSet<java.lang.String> layout1HiddenKeys$$1;
            // A negative marker gives null. Otherwise the next int is read, and only the value 1
            // maps to true.
            Boolean visible$$2 = (nonLinearity$$0 <0) ?null : ((parcel$$3 .readInt() == 1) ?true : false);
            int layout1HiddenKeys$$2 = parcel$$3 .readInt();
            if (layout1HiddenKeys$$2 <0) {
                layout1HiddenKeys$$1 = null;
            } else {
                // The result is always a HashSet, presized to the count, whatever Set type was
                // written.
                layout1HiddenKeys$$1 = new HashSet<String>(layout1HiddenKeys$$2);
                for (int layout1HiddenKeys$$3 = 0; (layout1HiddenKeys$$3 <layout1HiddenKeys$$2); layout1HiddenKeys$$3 ++) {
                    layout1HiddenKeys$$1 .add(((String) parcel$$3 .readString()));
                }
            }
            keyboardSettings$$3 .visible = visible$$2;
            keyboardSettings$$3 .layout1HiddenKeys = layout1HiddenKeys$$1;
            // The instance is also registered under the key read from the parcel, so later
            // occurrences of that key return this object.
            identity$$1 .put(identity$$2, keyboardSettings$$3);
            return keyboardSettings$$3;
        }
    }

}
