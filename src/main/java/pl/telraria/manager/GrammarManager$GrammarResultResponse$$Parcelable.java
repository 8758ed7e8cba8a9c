/*
 * Flattens a GrammarResultResponse into an Android Parcel and rebuilds it. The fields go in one
 * fixed order, and read must take them back in exactly that order. An IdentityCollection, made
 * fresh for each top-level write or read, numbers every object the first time it is seen. An
 * object met again is written as its number alone, and read turns that number back into the same
 * instance. Nested Word objects go through the Word wrapper with the same collection, so a Word
 * shared by sourceWord and the words list is stored once. Enums travel as their names, and a
 * nullable Integer or list is preceded by a marker int, where -1 means null.
 */
package pl.telraria.manager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class GrammarManager$GrammarResultResponse$$Parcelable implements Parcelable, ParcelWrapper<GrammarManager.GrammarResultResponse> {
  public static final Parcelable.Creator<GrammarManager$GrammarResultResponse$$Parcelable> CREATOR = new Parcelable.Creator<GrammarManager$GrammarResultResponse$$Parcelable>() {
    @Override public GrammarManager$GrammarResultResponse$$Parcelable createFromParcel(Parcel parcel) {
      // A new collection for each parcel makes the numbering start afresh, so no number can point
      // at an object from another parcel.
      return new GrammarManager$GrammarResultResponse$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override public GrammarManager$GrammarResultResponse$$Parcelable[] newArray(int size) {
      return new GrammarManager$GrammarResultResponse$$Parcelable[size];
    }
  };

  private GrammarManager.GrammarResultResponse grammarResultResponse$$0;

  public GrammarManager$GrammarResultResponse$$Parcelable(GrammarManager.GrammarResultResponse response) {
    grammarResultResponse$$0 = response;
  }

  @Override public void writeToParcel(Parcel parcel, int flags) {
    write(grammarResultResponse$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(GrammarManager.GrammarResultResponse response, Parcel parcel, int flags, IdentityCollection identityMap) {
    // -1 means the response was not yet written in this pass. Any other value is the number it
    // already got, and only that number is written.
    int identity = identityMap.getKey(response);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // The new number is written first so that read can register the instance before it reads the
      // fields.
      parcel.writeInt(identityMap.put(response));
      GrammarManager.Tryb tryb = response.tryb;
      // The enum is stored by name. Read uses Enum.valueOf, which throws for a name that no longer
      // exists, so renaming a constant breaks any parcel written with the old name.
      parcel.writeString(tryb == null ? null : tryb.name());
      parcel.writeInt(response.level);
      GrammarManager$Word$$Parcelable.write(response.sourceWord, parcel, flags, identityMap);
      // -1 for a null list keeps it apart from size 0, which reads back as an empty list rather
      // than null.
      if (response.words == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(response.words.size());
        for (GrammarManager.Word word : response.words) {
          GrammarManager$Word$$Parcelable.write(word, parcel, flags, identityMap);
        }
      }
      if (response.nextLevel == null) {
        parcel.writeInt(-1);
      } else {
        // Presence marker; read only checks its sign before taking the value that follows.
        parcel.writeInt(1);
        parcel.writeInt(response.nextLevel);
      }
      GrammarManager.Type type = response.type;
      parcel.writeString(type == null ? null : type.name());
      parcel.writeString(response.requestTag);
      parcel.writeString(response.word);
      GrammarManager.Aspekt aspekt = response.aspekt;
      parcel.writeString(aspekt == null ? null : aspekt.name());
    }
  }

  @Override public GrammarManager.GrammarResultResponse getParcel() {
    return grammarResultResponse$$0;
  }

  public static GrammarManager.GrammarResultResponse read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    // A number already in the map is either an instance still being built, which means a reference
    // cycle and aborts, or a finished instance that is returned as it is.
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (GrammarManager.GrammarResultResponse) identityMap.get(identity);
    } else {
      // The empty instance is registered before its fields are read. At the end it is also stored
      // under the number taken from the parcel, so later references to that number return this
      // same object.
      int key = identityMap.reserve();
      GrammarManager.GrammarResultResponse response = new GrammarManager.GrammarResultResponse();
      identityMap.put(key, response);
      String trybName = parcel.readString();
      response.tryb = trybName == null ? null : (GrammarManager.Tryb) Enum.valueOf(GrammarManager.Tryb.class, trybName);
      response.level = parcel.readInt();
      response.sourceWord = GrammarManager$Word$$Parcelable.read(parcel, identityMap);
      int size = parcel.readInt();
      ArrayList<GrammarManager.Word> words;
      // Any negative size restores null, mirroring the -1 that write uses.
      if (size < 0) {
        words = null;
      } else {
        words = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
          words.add(GrammarManager$Word$$Parcelable.read(parcel, identityMap));
        }
      }
      response.words = words;
      int nextLevelFlag = parcel.readInt();
      response.nextLevel = nextLevelFlag < 0 ? null : parcel.readInt();
      String typeName = parcel.readString();
      response.type = typeName == null ? null : (GrammarManager.Type) Enum.valueOf(GrammarManager.Type.class, typeName);
      response.requestTag = parcel.readString();
      response.word = parcel.readString();
      String aspektName = parcel.readString();
      response.aspekt = aspektName == null ? null : (GrammarManager.Aspekt) Enum.valueOf(GrammarManager.Aspekt.class, aspektName);
      identityMap.put(identity, response);
      return response;
    }
  }

  /**
   * 0 declares that the parcel holds no special objects such as file descriptors.
   */
  @Override public int describeContents() {
    return 0;
  }
}
