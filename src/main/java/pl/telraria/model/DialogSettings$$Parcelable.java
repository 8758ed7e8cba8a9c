/*
 * Serializes a DialogSettings to and from an Android Parcel through the Parceler library, and
 * wraps one instance so Parcelable APIs can carry it. Writing registers each instance in an
 * IdentityCollection and puts its key first. It then writes the thirteen fields in a fixed order,
 * each as a presence flag (-1 for null, 1 for present) followed by the value when present. Reading
 * walks the same order, so write and read must list the fields identically. A shared identity key
 * makes a repeated reference resolve to the object already read.
 */
package pl.telraria.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DialogSettings$$Parcelable
    implements Parcelable, ParcelWrapper<pl.telraria.model.DialogSettings>
{
    private pl.telraria.model.DialogSettings dialogSettings$$0;

    /**
     * Each top-level read starts a fresh IdentityCollection, just as writeToParcel does, so keys
     * only refer to objects within a single parcelled graph.
     */
    public static final android.os.Parcelable.Creator<pl.telraria.model.DialogSettings$$Parcelable> CREATOR =
        new Creator<pl.telraria.model.DialogSettings$$Parcelable>() {
            @Override
			public pl.telraria.model.DialogSettings$$Parcelable createFromParcel(android.os.Parcel parcel$$0) {
				return new pl.telraria.model.DialogSettings$$Parcelable(DialogSettings$$Parcelable.read(parcel$$0, new IdentityCollection()));
			}

            @Override
			public pl.telraria.model.DialogSettings$$Parcelable[] newArray(int size) {
				return new pl.telraria.model.DialogSettings$$Parcelable[size];
			}
        };

    /**
     * Keeps the given instance as the wrapped value that getParcel returns; no fields are read or
     * written here.
     */
    public DialogSettings$$Parcelable(
        pl.telraria.model.DialogSettings dialogSettings$$2)
    {
        pl.telraria.model.DialogSettings dialogSettings$$1 = dialogSettings$$2;
        dialogSettings$$0 = dialogSettings$$1; 
    }

    @Override
	public void writeToParcel(android.os.Parcel parcel$$3, int flags) {
		write(dialogSettings$$0, parcel$$3, flags, new IdentityCollection());
	}

    /**
     * If this collection already holds the instance, only its key is written and the fields are
     * skipped. Otherwise put assigns a new key, which is written before the fields. Example: a
     * deleteSize of 1.5 writes 1 then 1.5f, while a null deleteSize writes only -1.
     */
    public static void write(pl.telraria.model.DialogSettings dialogSettings$$3, android.os.Parcel parcel$$5, int flags, IdentityCollection identityCollection$$6) {
    	int identity$$6 = identityCollection$$6.getKey(dialogSettings$$3);
    	if (identity$$6 != -1) {
    		parcel$$5.writeInt(identity$$6);
    	} else {
    		parcel$$5.writeInt(identityCollection$$6.put(dialogSettings$$3));
    		// The raw fields are used here, not the getters, so a null field stays null across the
    		// round trip instead of taking the getter's default.
    		if (dialogSettings$$3.deleteSize == null) {
    			parcel$$5.writeInt(-1);
    		} else {
    			parcel$$5.writeInt(1);
    			parcel$$5.writeFloat(dialogSettings$$3.deleteSize);
    		}
    		if (dialogSettings$$3.amountLimit == null) {
    			parcel$$5.writeInt(-1);
    		} else {
    			parcel$$5.writeInt(1);
    			parcel$$5.writeInt(dialogSettings$$3.amountLimit);
    		}
    		if (dialogSettings$$3.showSymbolText == null) {
    			parcel$$5.writeInt(-1);
    		} else {
    			parcel$$5.writeInt(1);
    			// Booleans travel as int 1 or 0, and read maps only 1 back to true.
    			parcel$$5.writeInt(dialogSettings$$3.showSymbolText ? 1 : 0);
    		}
    		if (dialogSettings$$3.backgroundColor == null) {
    			parcel$$5.writeInt(-1);
    		} else {
    			parcel$$5.writeInt(1);
    			parcel$$5.writeInt(dialogSettings$$3.backgroundColor);
    		}
    		if (dialogSettings$$3.textColor == null) {
    			parcel$$5.writeInt(-1);
    		} else {
    			parcel$$5.writeInt(1);
    			parcel$$5.writeInt(dialogSettings$$3.textColor);
    		}
    		if (dialogSettings$$3.showSymbolImage == null) {
    			parcel$$5.writeInt(-1);
    		} else {
    			parcel$$5.writeInt(1);
    			parcel$$5.writeInt(dialogSettings$$3.showSymbolImage ? 1 : 0);
    		}
    		if (dialogSettings$$3.readLimit == null) {
    			parcel$$5.writeInt(-1);
    		} else {
    			parcel$$5.writeInt(1);
    			parcel$$5.writeInt(dialogSettings$$3.readLimit);
    		}
    		if (dialogSettings$$3.dialogSize == null) {
    			parcel$$5.writeInt(-1);
    		} else {
    			parcel$$5.writeInt(1);
    			parcel$$5.writeFloat(dialogSettings$$3.dialogSize);
    		}
    		if (dialogSettings$$3.fontSize == null) {
    			parcel$$5.writeInt(-1);
    		} else {
    			parcel$$5.writeInt(1);
    			parcel$$5.writeFloat(dialogSettings$$3.fontSize);
    		}
    		if (dialogSettings$$3.showKeyboard == null) {
    			parcel$$5.writeInt(-1);
    		} else {
    			parcel$$5.writeInt(1);
    			parcel$$5.writeInt(dialogSettings$$3.showKeyboard ? 1 : 0);
    		}
    		if (dialogSettings$$3.keyboardSize == null) {
    			parcel$$5.writeInt(-1);
    		} else {
    			parcel$$5.writeInt(1);
    			parcel$$5.writeFloat(dialogSettings$$3.keyboardSize);
    		}
    		if (dialogSettings$$3.showShare == null) {
    			parcel$$5.writeInt(-1);
    		} else {
    			parcel$$5.writeInt(1);
    			parcel$$5.writeInt(dialogSettings$$3.showShare ? 1 : 0);
    		}
    		if (dialogSettings$$3.saveHistory == null) {
    			parcel$$5.writeInt(-1);
    		} else {
    			parcel$$5.writeInt(1);
    			parcel$$5.writeInt(dialogSettings$$3.saveHistory ? 1 : 0);
    		}
    	}
    }

    @Override
	public int describeContents() {
		// Zero declares that the parcel holds no special contents such as file descriptors.
		return 0;
	}

    @Override
	public pl.telraria.model.DialogSettings getParcel() {
		return dialogSettings$$0;
	}

    /**
     * Reads the leading key first. A known key returns the stored instance, unless that key is
     * still reserved: the object is then mid-construction, so the loop is reported with an
     * exception. For a new key, a slot is reserved and an empty DialogSettings is registered in it
     * before any field is read. At the end the instance is also stored under the key read from the
     * parcel.
     */
    public static pl.telraria.model.DialogSettings read(android.os.Parcel parcel$$7, IdentityCollection identityCollection$$7) {
    	int identity$$7 = parcel$$7.readInt();
    	if (identityCollection$$7.containsKey(identity$$7)) {
    		if (identityCollection$$7.isReserved(identity$$7)) {
    			throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
    		}
    		return (pl.telraria.model.DialogSettings) identityCollection$$7.get(identity$$7);
    	}
    	int reservation$$0 = identityCollection$$7.reserve();
    	pl.telraria.model.DialogSettings dialogSettings$$6 = new pl.telraria.model.DialogSettings();
    	identityCollection$$7.put(reservation$$0, dialogSettings$$6);
    	// Any negative flag means null, and no value follows it. Example: the stream 1, 2.0f, -1
    	// yields deleteSize 2.0 and amountLimit null, and the next int belongs to showSymbolText.
    	dialogSettings$$6.deleteSize = parcel$$7.readInt() < 0 ? null : parcel$$7.readFloat();
    	dialogSettings$$6.amountLimit = parcel$$7.readInt() < 0 ? null : parcel$$7.readInt();
    	dialogSettings$$6.showSymbolText = parcel$$7.readInt() < 0 ? null : parcel$$7.readInt() == 1;
    	dialogSettings$$6.backgroundColor = parcel$$7.readInt() < 0 ? null : parcel$$7.readInt();
    	dialogSettings$$6.textColor = parcel$$7.readInt() < 0 ? null : parcel$$7.readInt();
    	dialogSettings$$6.showSymbolImage = parcel$$7.readInt() < 0 ? null : parcel$$7.readInt() == 1;
    	dialogSettings$$6.readLimit = parcel$$7.readInt() < 0 ? null : parcel$$7.readInt();
    	dialogSettings$$6.dialogSize = parcel$$7.readInt() < 0 ? null : parcel$$7.readFloat();
    	dialogSettings$$6.fontSize = parcel$$7.readInt() < 0 ? null : parcel$$7.readFloat();
    	dialogSettings$$6.showKeyboard = parcel$$7.readInt() < 0 ? null : parcel$$7.readInt() == 1;
    	dialogSettings$$6.keyboardSize = parcel$$7.readInt() < 0 ? null : parcel$$7.readFloat();
    	dialogSettings$$6.showShare = parcel$$7.readInt() < 0 ? null : parcel$$7.readInt() == 1;
    	dialogSettings$$6.saveHistory = parcel$$7.readInt() < 0 ?  null : parcel$$7.readInt() == 1;
    	identityCollection$$7.put(identity$$7, dialogSettings$$6);
    	return dialogSettings$$6;
    }
}
