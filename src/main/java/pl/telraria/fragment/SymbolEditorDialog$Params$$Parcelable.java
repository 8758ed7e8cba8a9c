/*
 * Flattens a SymbolEditorDialog.Params into an Android Parcel and rebuilds it, as both a
 * Parcelable and a Parceler ParcelWrapper. writeToParcel and CREATOR each start a fresh
 * IdentityCollection and hand off to the static write and read, which must handle the fields in
 * exactly the same order. Each boxed field is preceded by an int marker: -1 for null, 1 for
 * present. Booleans travel as 1 or 0. The IdentityCollection lets an instance seen earlier in the
 * same pass be stored as just its id.
 */
package pl.telraria.fragment;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SymbolEditorDialog$Params$$Parcelable implements Parcelable, ParcelWrapper<SymbolEditorDialog.Params> {

    private SymbolEditorDialog.Params params$$0;

    public SymbolEditorDialog$Params$$Parcelable(SymbolEditorDialog.Params params$$04) {
        params$$0 = params$$04;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(params$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(SymbolEditorDialog.Params params$$1, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // If this exact instance was already written during this pass, only its id is emitted, and
        // read() resolves that id back to the same object.
        int id = identityCollection.getKey(params$$1);
        if (id != -1) {
            parcel.writeInt(id);
            return;
        }
        id = identityCollection.put(params$$1);
        parcel.writeInt(id);
        // The field order from here on must match read() exactly, because reordering one side
        // shifts every later value. Strings go through writeString, which carries null itself, so
        // they need no marker.
        parcel.writeString(params$$1.audioB64);
        parcel.writeString(params$$1.image);
        // For example, a backgroundColor of 0xFF0000 writes 1 and then the int. A null writes only
        // -1, and read() then consumes nothing more for this field.
        if (params$$1.backgroundColor == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(params$$1.backgroundColor);
        }
        if (params$$1.textScale == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeFloat(params$$1.textScale);
        }
        parcel.writeString(params$$1.title);
        if (params$$1.addToDialog == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            // The boolean is written as 1 for true and 0 for false; read() treats only 1 as true.
            parcel.writeInt(params$$1.addToDialog ? 1 : 0);
        }
        if (params$$1.textAsIs == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(params$$1.textAsIs ? 1 : 0);
        }
        if (params$$1.textColor == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(params$$1.textColor);
        }
        if (params$$1.isFolder == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(params$$1.isFolder ? 1 : 0);
        }
        if (params$$1.dontSayName == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(params$$1.dontSayName ? 1 : 0);
        }
        if (params$$1.grammar == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(params$$1.grammar);
        }
        parcel.writeString(params$$1.spokenName);
        if (params$$1.onlyText == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(params$$1.onlyText ? 1 : 0);
        }
        if (params$$1.id == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            // id is a Long, so the value after the marker uses writeLong and must be read back
            // with readLong.
            parcel.writeLong(params$$1.id);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public SymbolEditorDialog.Params getParcel() {
        return params$$0;
    }

    public static final Creator<SymbolEditorDialog$Params$$Parcelable> CREATOR = new Creator<SymbolEditorDialog$Params$$Parcelable>() {

        @Override
        public SymbolEditorDialog$Params$$Parcelable createFromParcel(Parcel parcel) {
            // Each createFromParcel uses its own IdentityCollection, so ids only refer to objects
            // within one parcel.
            return new SymbolEditorDialog$Params$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public SymbolEditorDialog$Params$$Parcelable[] newArray(int size) {
            return new SymbolEditorDialog$Params$$Parcelable[size];
        }
    };

    public static SymbolEditorDialog.Params read(Parcel parcel, IdentityCollection identityCollection) {
        // The first int is the identity id written by write(). An id already known means a
        // repeated reference rather than a new object.
        int id = parcel.readInt();
        if (identityCollection.containsKey(id)) {
            // An id that is reserved but not yet filled means the object refers to itself before
            // it is built, so reading cannot finish.
            if (identityCollection.isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (SymbolEditorDialog.Params) identityCollection.get(id);
        }
        // The empty instance is registered under a reserved slot before its fields are read.
        // Afterwards it is also stored under the id from the parcel, so later references with that
        // id return this same object.
        int realId = identityCollection.reserve();
        SymbolEditorDialog.Params symbolEditorDialog$Params = new SymbolEditorDialog.Params();
        identityCollection.put(realId, symbolEditorDialog$Params);
        symbolEditorDialog$Params.audioB64 = parcel.readString();
        symbolEditorDialog$Params.image = parcel.readString();
        // The marker is read first, and the value itself is read only when the marker is
        // non-negative, mirroring the -1 or 1 markers from write().
        symbolEditorDialog$Params.backgroundColor = parcel.readInt() < 0
                ? null
                : parcel.readInt();
        symbolEditorDialog$Params.textScale = parcel.readInt() < 0
                ? null
                : parcel.readFloat();
        symbolEditorDialog$Params.title = parcel.readString();
        symbolEditorDialog$Params.addToDialog = parcel.readInt() < 0
                ? null
                : parcel.readInt() == 1;
        symbolEditorDialog$Params.textAsIs = parcel.readInt() < 0
                ? null
                : parcel.readInt() == 1;
        symbolEditorDialog$Params.textColor = parcel.readInt() < 0
                ? null
                : parcel.readInt();
        symbolEditorDialog$Params.isFolder = parcel.readInt() < 0
                ? null
                : parcel.readInt() == 1;
        symbolEditorDialog$Params.dontSayName = parcel.readInt() < 0
                ? null
                : parcel.readInt() == 1;
        symbolEditorDialog$Params.grammar = parcel.readInt() < 0
                ? null
                : parcel.readInt();
        symbolEditorDialog$Params.spokenName = parcel.readString();
        symbolEditorDialog$Params.onlyText = parcel.readInt() < 0
                ? null
                : parcel.readInt() == 1;
        symbolEditorDialog$Params.id = parcel.readInt() < 0
                ? null
                : parcel.readLong();
        identityCollection.put(id, symbolEditorDialog$Params);
        return symbolEditorDialog$Params;
    }

}
