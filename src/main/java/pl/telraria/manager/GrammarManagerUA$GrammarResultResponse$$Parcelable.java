/*
 * Wraps a GrammarManagerUA.GrammarResultResponse so Android can pass it through a Parcel, using
 * the Parceler runtime's IdentityCollection so that each instance is written only once.
 * writeToParcel and CREATOR.createFromParcel each start a fresh IdentityCollection and hand off to
 * the static write and read methods. Those two must handle fields in exactly the same order:
 * identity, tryb, level, sourceWord, words, nextLevel, type, requestTag, word, aspekt. Word
 * objects go through GrammarManager$Word$$Parcelable with the same collection, so a Word shared
 * between sourceWord and words is written once and restored as one object.
 */
package pl.telraria.manager;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class GrammarManagerUA$GrammarResultResponse$$Parcelable implements Parcelable, ParcelWrapper<GrammarManagerUA.GrammarResultResponse> {

	private GrammarManagerUA.GrammarResultResponse grammarResultResponse$$0;

	public static final Parcelable.Creator<GrammarManagerUA$GrammarResultResponse$$Parcelable> CREATOR = new Parcelable.Creator<GrammarManagerUA$GrammarResultResponse$$Parcelable>() {

		@Override public GrammarManagerUA$GrammarResultResponse$$Parcelable createFromParcel(Parcel in) {
			return new GrammarManagerUA$GrammarResultResponse$$Parcelable(read(in, new IdentityCollection()));
		}

		@Override public GrammarManagerUA$GrammarResultResponse$$Parcelable[] newArray(int size) {
			return new GrammarManagerUA$GrammarResultResponse$$Parcelable[size];
		}
	};

	public GrammarManagerUA$GrammarResultResponse$$Parcelable(GrammarManagerUA.GrammarResultResponse grammarResultResponse$$2) {
		this.grammarResultResponse$$0 = grammarResultResponse$$2;
	}

	@Override public void writeToParcel(Parcel parcel$$0, int flags) {
		write(grammarResultResponse$$0, parcel$$0, flags, new IdentityCollection());
	}

	public static void write(GrammarManagerUA.GrammarResultResponse grammarResultResponse$$1, Parcel parcel$$1, int flags, IdentityCollection identityCollection$$0) {
		// getKey returns -1 for an instance not yet written in this pass. A repeat is written as
		// its identity number alone, and read resolves that number back to the earlier object.
		int identity$$0 = identityCollection$$0.getKey(grammarResultResponse$$1);
		if (identity$$0 != -1) {
			parcel$$1.writeInt(identity$$0);
		} else {
			// put assigns the identity number that read will see first. The fields follow only on
			// this first occurrence.
			parcel$$1.writeInt(identityCollection$$0.put(grammarResultResponse$$1));
			// Enums travel by name(), and a null enum travels as a null string. read maps names
			// back with Enum.valueOf, so renaming a constant makes parcels that hold the old name
			// fail to read.
			parcel$$1.writeString(grammarResultResponse$$1.tryb == null ? null : grammarResultResponse$$1.tryb.name());
			parcel$$1.writeInt(grammarResultResponse$$1.level);
			GrammarManager$Word$$Parcelable.write(grammarResultResponse$$1.sourceWord, parcel$$1, flags, identityCollection$$0);
			// A count of -1 marks a null list, which keeps it apart from an empty list, written as
			// 0.
			if (grammarResultResponse$$1.words == null) {
				parcel$$1.writeInt(-1);
			} else {
				parcel$$1.writeInt(grammarResultResponse$$1.words.size());
				for (GrammarManager.Word word$$2 : grammarResultResponse$$1.words) {
					GrammarManager$Word$$Parcelable.write(word$$2, parcel$$1, flags, identityCollection$$0);
				}
			}
			// writeInt cannot carry null, so nextLevel is written as a presence flag (-1 for null,
			// 1 for present) followed by the value.
			if (grammarResultResponse$$1.nextLevel == null) {
				parcel$$1.writeInt(-1);
			} else {
				parcel$$1.writeInt(1);
				parcel$$1.writeInt(grammarResultResponse$$1.nextLevel);
			}
			parcel$$1.writeString(grammarResultResponse$$1.type == null ? null : grammarResultResponse$$1.type.name());
			parcel$$1.writeString(grammarResultResponse$$1.requestTag);
			parcel$$1.writeString(grammarResultResponse$$1.word);
			parcel$$1.writeString(grammarResultResponse$$1.aspekt == null ? null : grammarResultResponse$$1.aspekt.name());
		}
	}

	@Override public GrammarManagerUA.GrammarResultResponse getParcel() {
		return grammarResultResponse$$0;
	}

	public static GrammarManagerUA.GrammarResultResponse read(Parcel parcel$$2, IdentityCollection identityCollection$$1) {
		int identity$$1 = parcel$$2.readInt();
		// A known identity is either a back-reference to a finished object or a slot reserved for
		// an object still being built. A reserved slot means a reference cycle that cannot be
		// resolved, so read throws.
		if (identityCollection$$1.containsKey(identity$$1)) {
			if (identityCollection$$1.isReserved(identity$$1)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (GrammarManagerUA.GrammarResultResponse) identityCollection$$1.get(identity$$1);
		}
		// The empty object is registered under a reserved key before its fields are read, so a
		// nested reference back to it resolves to this instance instead of looping.
		int key$$2 = identityCollection$$1.reserve();
		GrammarManagerUA.GrammarResultResponse grammarResultResponse$$4 = new GrammarManagerUA.GrammarResultResponse();
		identityCollection$$1.put(key$$2, grammarResultResponse$$4);
		String string$$0 = parcel$$2.readString();
		grammarResultResponse$$4.tryb = string$$0 == null ? null : (pl.telraria.manager.GrammarManager.Tryb) Enum.valueOf(pl.telraria.manager.GrammarManager.Tryb.class, string$$0);
		grammarResultResponse$$4.level = parcel$$2.readInt();
		grammarResultResponse$$4.sourceWord = GrammarManager$Word$$Parcelable.read(parcel$$2, identityCollection$$1);
		int int$$0 = parcel$$2.readInt();
		java.util.ArrayList<pl.telraria.manager.GrammarManager.Word> arrayList$$0;
		// Any negative count, including the -1 that write uses for null, restores a null list.
		if (int$$0 < 0) {
			arrayList$$0 = null;
		} else {
			arrayList$$0 = new java.util.ArrayList<pl.telraria.manager.GrammarManager.Word>(int$$0);
			for (int int$$1 = 0; int$$1 < int$$0; int$$1++) {
				arrayList$$0.add(GrammarManager$Word$$Parcelable.read(parcel$$2, identityCollection$$1));
			}
		}
		grammarResultResponse$$4.words = arrayList$$0;
		int int$$2 = parcel$$2.readInt();
		// A negative flag means null. Otherwise the value follows as a second int.
		grammarResultResponse$$4.nextLevel = int$$2 < 0 ? null : parcel$$2.readInt();
		string$$0 = parcel$$2.readString();
		grammarResultResponse$$4.type = string$$0 == null ? null : (pl.telraria.manager.GrammarManager.Type) Enum.valueOf(pl.telraria.manager.GrammarManager.Type.class, string$$0);
		grammarResultResponse$$4.requestTag = parcel$$2.readString();
		grammarResultResponse$$4.word = parcel$$2.readString();
		string$$0 = parcel$$2.readString();
		grammarResultResponse$$4.aspekt = string$$0 == null ? null : (pl.telraria.manager.GrammarManager.Aspekt) Enum.valueOf(pl.telraria.manager.GrammarManager.Aspekt.class, string$$0);
		// Registers the finished object under the identity read from the parcel, which is the
		// number that later back-references use.
		identityCollection$$1.put(identity$$1, grammarResultResponse$$4);
		return grammarResultResponse$$4;
	}

	@Override public int describeContents() {
		// Returns 0 because the parcel carries only plain values, with no file descriptors.
		return 0;
	}
}
