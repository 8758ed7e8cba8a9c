/*
 * Flattens a BoardSettings into an Android Parcel and rebuilds it, so the settings can travel
 * between components or be kept in saved state. Writing and reading share one layout: an identity
 * key, then every field in a fixed order, with each nullable wrapper preceded by a presence int of
 * -1 or 1. An IdentityCollection passed through write and read lets an instance that appears twice
 * be written once and referred to by key afterwards. The platform parcels through writeToParcel
 * and unparcels through CREATOR, and each of these starts a fresh collection.
 */
package pl.telraria.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BoardSettings$$Parcelable
    implements Parcelable, ParcelWrapper<pl.telraria.model.BoardSettings>
{
    /**
     * The wrapped settings; getParcel returns this same reference.
     */
    private pl.telraria.model.BoardSettings boardSettings$$0;

    public BoardSettings$$Parcelable(pl.telraria.model.BoardSettings boardSettings$$1)
    {
        boardSettings$$0 = boardSettings$$1;
    }

    public pl.telraria.model.BoardSettings getParcel()
    {
        return boardSettings$$0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags)
    {
        // A new collection per call means identity sharing applies only within this one write.
        write(boardSettings$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * Field order here is not the declaration order of BoardSettings, and read consumes ints,
     * floats and the string in exactly this sequence; adding, removing or reordering a field on
     * one side without the other shifts every later value.
     */
    public static void write(BoardSettings boardSettings$$1, Parcel parcel$$1, int flags,
                               IdentityCollection identityCollection$$0)
    {
        // A key of -1 means this instance has not been written in the current collection; any
        // other key means it already has, so only the key is written and the fields are skipped.
        int identity$$0 = identityCollection$$0.getKey(boardSettings$$1);
        if (identity$$0 != -1) {
            parcel$$1.writeInt(identity$$0);
        } else {
            // put registers the instance and yields its new key, which is written before the
            // fields so that read can bind the rebuilt object to the same key.
            parcel$$1 .writeInt(identityCollection$$0.put(boardSettings$$1));
            // Each nullable field becomes either a single -1, or a 1 followed by the value;
            // Booleans are written as 1 for true and 0 for false, so showSymbolText false is
            // written as 1, 0 and null as just -1.
            if (boardSettings$$1.showSymbolText == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeInt(boardSettings$$1.showSymbolText == true ? 1 : 0);
            }
            if (boardSettings$$1.backgroundColor == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                // The Integer is unboxed only after the null check, so no NullPointerException can
                // arise here; a color of 5 is written as 1, 5.
                parcel$$1 .writeInt(boardSettings$$1.backgroundColor);
            }
            if (boardSettings$$1.homeButtonAtEnd == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeInt(boardSettings$$1.homeButtonAtEnd == true ? 1 : 0);
            }
            if (boardSettings$$1.textAboveSymbol == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeInt(boardSettings$$1.textAboveSymbol == true ? 1 : 0);
            }
            if (boardSettings$$1.homeButtonVisible == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeInt(boardSettings$$1.homeButtonVisible == true ? 1 : 0);
            }
            if (boardSettings$$1.backButtonVisible == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeInt(boardSettings$$1.backButtonVisible == true ? 1 : 0);
            }
            if (boardSettings$$1.buttonsPadding == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeFloat(boardSettings$$1.buttonsPadding);
            }
            // textMod has no presence int because writeString carries null itself, so read takes
            // it back with a single readString.
            parcel$$1 .writeString(boardSettings$$1.textMod);
            if (boardSettings$$1.fixedButtonsLeft == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeInt(boardSettings$$1.fixedButtonsLeft == true ? 1 : 0);
            }
            if (boardSettings$$1.boardColumnsPort == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeInt(boardSettings$$1.boardColumnsPort);
            }
            if (boardSettings$$1.showSearchSymbol == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeInt(boardSettings$$1.showSearchSymbol == true ? 1 : 0);
            }
            if (boardSettings$$1.changeDelay == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeFloat(boardSettings$$1.changeDelay);
            }
            if (boardSettings$$1.fixedButtonsEnabled == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeInt(boardSettings$$1.fixedButtonsEnabled == true ? 1 : 0);
            }
            if (boardSettings$$1.showSymbolImage == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeInt(boardSettings$$1.showSymbolImage == true ? 1 : 0);
            }
            if (boardSettings$$1.boardColumnsLand == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeInt(boardSettings$$1.boardColumnsLand);
            }
            if (boardSettings$$1.backButtonAtEnd == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeInt(boardSettings$$1.backButtonAtEnd == true ? 1 : 0);
            }
            if (boardSettings$$1.fontSize == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeFloat(boardSettings$$1.fontSize);
            }
            if (boardSettings$$1.reactOnTouch == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                parcel$$1 .writeInt(boardSettings$$1.reactOnTouch == true ? 1 : 0);
            }
        }
    }

    /**
     * Zero tells the platform the parcel holds no file descriptors.
     */
    public int describeContents() {
        return  0;
    }

    /**
     * Returns the instance already built for a known key; otherwise it reserves a key, creates an
     * empty BoardSettings through its no-argument constructor, registers it, and fills the fields
     * in write's order.
     */
    public static BoardSettings read(Parcel parcel$$2, IdentityCollection identityCollection$$1) {
        int identity$$1 = parcel$$2 .readInt();
        if (identityCollection$$1.containsKey(identity$$1)) {
            // A reserved key marks an instance still being built; meeting it again here is treated
            // as a loop and aborts reading.
            if (identityCollection$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (BoardSettings) identityCollection$$1.get(identity$$1);
        } else {
            int key$$0 = identityCollection$$1.reserve();
            BoardSettings boardSettings$$2 = new BoardSettings();
            identityCollection$$1.put(key$$0, boardSettings$$2);
            // Each ternary reads the presence int first and the value second; any negative
            // presence gives null, and for Booleans only a stored 1 gives true, so a stored 0
            // gives false.
            boardSettings$$2.showSymbolText = (parcel$$2 .readInt() < 0? null : (parcel$$2 .readInt() == 1));
            boardSettings$$2.backgroundColor = (parcel$$2 .readInt() < 0? null : (parcel$$2 .readInt()));
            boardSettings$$2.homeButtonAtEnd = (parcel$$2 .readInt() < 0? null : (parcel$$2 .readInt() == 1));
            boardSettings$$2.textAboveSymbol = (parcel$$2 .readInt() < 0? null : (parcel$$2 .readInt() == 1));
            boardSettings$$2.homeButtonVisible = (parcel$$2 .readInt() < 0? null : (parcel$$2 .readInt() == 1));
            boardSettings$$2.backButtonVisible = (parcel$$2 .readInt() < 0? null : (parcel$$2 .readInt() == 1));
            boardSettings$$2.buttonsPadding = (parcel$$2 .readInt() < 0? null : (parcel$$2 .readFloat()));
            // Read in the same slot where write put it, between buttonsPadding and
            // fixedButtonsLeft.
            boardSettings$$2.textMod = parcel$$2 .readString();
            boardSettings$$2.fixedButtonsLeft = (parcel$$2 .readInt() < 0? null : (parcel$$2 .readInt() == 1));
            boardSettings$$2.boardColumnsPort = (parcel$$2 .readInt() < 0? null : (parcel$$2 .readInt()));
            boardSettings$$2.showSearchSymbol = (parcel$$2 .readInt() < 0? null : (parcel$$2 .readInt() == 1));
            boardSettings$$2.changeDelay = (parcel$$2 .readInt() < 0? null : (parcel$$2 .readFloat()));
            boardSettings$$2.fixedButtonsEnabled = (parcel$$2 .readInt() < 0? null : (parcel$$2 .readInt() == 1));
            boardSettings$$2.showSymbolImage = (parcel$$2 .readInt() < 0? null : (parcel$$2 .readInt() == 1));
            boardSettings$$2.boardColumnsLand = (parcel$$2 .readInt() < 0? null : (parcel$$2 .readInt()));
            boardSettings$$2.backButtonAtEnd = (parcel$$2 .readInt() < 0? null : (parcel$$2 .readInt() == 1));
            boardSettings$$2.fontSize = (parcel$$2 .readInt() < 0? null : (parcel$$2 .readFloat()));
            boardSettings$$2.reactOnTouch = (parcel$$2.readInt() < 0? null : (parcel$$2.readInt() == 1));
            // Binds the finished object to the key read from the parcel, so later references to
            // that key in this parcel resolve to it.
            identityCollection$$1.put(identity$$1, boardSettings$$2);
            return boardSettings$$2;
        }
    }

    /**
     * Each createFromParcel starts a fresh IdentityCollection, so keys from one parcel are never
     * resolved against another.
     */
    public static final Creator<BoardSettings$$Parcelable> CREATOR = (Creator<BoardSettings$$Parcelable>) new Creator<BoardSettings$$Parcelable>() {
        public BoardSettings$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new BoardSettings$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        // Returns an array of nulls of the requested size, as the Creator contract expects.
        public BoardSettings$$Parcelable[] newArray(int size) {
            return new BoardSettings$$Parcelable[size];
        }
    };
}
