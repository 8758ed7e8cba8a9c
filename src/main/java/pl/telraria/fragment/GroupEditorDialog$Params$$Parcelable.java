/*
 * Carries a GroupEditorDialog.Params through an Android Parcel so it can be stored in a Bundle.
 * write and read share a fixed field order: identity key, backgroundColor, ids, textScale,
 * textColor. Changing one without the other corrupts every later field. The IdentityCollection
 * exists for one write or read pass: writeToParcel and createFromParcel each start a new one. It
 * maps each instance to an integer key, so a repeated reference is stored as its key only.
 */
package pl.telraria.fragment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class GroupEditorDialog$Params$$Parcelable implements Parcelable, ParcelWrapper<pl.telraria.fragment.GroupEditorDialog.Params> {

    /**
     * The wrapped instance; getParcel returns this same object, and writeToParcel serializes it.
     */
    private pl.telraria.fragment.GroupEditorDialog.Params params$$0;

    public GroupEditorDialog$Params$$Parcelable(pl.telraria.fragment.GroupEditorDialog.Params params) {
        params$$0 = params;
    }

    public pl.telraria.fragment.GroupEditorDialog.Params getParcel() {
        return params$$0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(params$$0, parcel, flags, new IdentityCollection());
    }

    // Nullable values are written as a -1 marker, otherwise as 1 (or the list size) followed by the value
    public static void write(pl.telraria.fragment.GroupEditorDialog.Params params, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // A key other than -1 means this instance was already written in this pass. Only its key
        // is emitted, and read returns the object it already built for that key.
        int key = identityCollection.getKey(params);
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            // The freshly assigned key is written ahead of the fields. read registers the new
            // object under it, so later references resolve to it.
            parcel.writeInt(identityCollection.put(params));
            if (params.backgroundColor == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(params.backgroundColor);
            }
            if (params.ids == null) {
                parcel.writeInt(-1);
            } else {
                // The size also serves as the presence marker. An empty list writes 0 and no
                // elements, and reads back as an empty ArrayList rather than null.
                parcel.writeInt(params.ids.size());
                // Elements may be null, so each one has its own marker. For example, [5, null] is
                // written as 2, 1, 5L, -1.
                for (java.lang.Long id :  params.ids) {
                    if (id == null) {
                        parcel.writeInt(-1);
                    } else {
                        parcel.writeInt(1);
                        parcel.writeLong(id);
                    }
                }
            }
            if (params.textScale == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeFloat(params.textScale);
            }
            if (params.textColor == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(params.textColor);
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GroupEditorDialog$Params$$Parcelable> CREATOR = new Parcelable.Creator<GroupEditorDialog$Params$$Parcelable>() {


        public GroupEditorDialog$Params$$Parcelable createFromParcel(Parcel parcel) {
            return new GroupEditorDialog$Params$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public GroupEditorDialog$Params$$Parcelable[] newArray(int size) {
            return new GroupEditorDialog$Params$$Parcelable[size];
        }

    };

    /**
     * Consumes the values in exactly the order write produces them. The first int is the identity
     * key that write emitted.
     */
    public static pl.telraria.fragment.GroupEditorDialog.Params read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        // A known key is a back-reference. If its slot is still only reserved, the instance is
        // still being built and cannot be returned.
        if (identityCollection.containsKey(identity)) {
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (pl.telraria.fragment.GroupEditorDialog.Params) identityCollection.get(identity);
        } else {
            // A slot is reserved and the empty Params stored in it before any field is read.
            // Afterwards the object is also stored under the key read from the parcel, at the end.
            int reservation = identityCollection.reserve();
            pl.telraria.fragment.GroupEditorDialog.Params params = new pl.telraria.fragment.GroupEditorDialog.Params();
            identityCollection.put(reservation, params);
            // Any negative marker means null, although write only ever emits -1. For a
            // non-negative marker, the value follows it.
            int backgroundColorMarker = parcel.readInt();
            params.backgroundColor = (backgroundColorMarker < 0)
                ?
                    null
                :
                    parcel.readInt();
            java.util.List<java.lang.Long> ids;
            int size = parcel.readInt();
            // A negative size stands for a null list; zero yields an empty list.
            if (size < 0) {
                ids = null;
            } else {
                ids = new ArrayList<java.lang.Long>(size);
                for (int i = 0; i < size; i++) {
                    // Each element has its own marker, read before its long, matching the
                    // per-element markers in write.
                    ids.add(((parcel.readInt() < 0)
                        ?
                            null
                        :
                            parcel.readLong()));
                }
            }
            params.ids = ids;
            int textScaleMarker = parcel.readInt();
            params.textScale = (textScaleMarker < 0)
                ?
                    null
                :
                    parcel.readFloat();
            int textColorMarker = parcel.readInt();
            params.textColor = (textColorMarker < 0)
                ?
                    null
                :
                    parcel.readInt();
            identityCollection.put(identity, params);
            return params;
        }
    }

}
