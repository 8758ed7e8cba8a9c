/*
 * Writes a GrammarManagerRU.GrammarResultResponse into an Android Parcel and rebuilds it from one.
 * Both directions share an IdentityCollection, so an instance met a second time is sent only as
 * its integer key and comes back as the same object. Nested Word values go through
 * GrammarManager$Word$$Parcelable with the same map, which keeps shared words shared too. write
 * and read must agree on a fixed field order: key, tryb, level, sourceWord, words, nextLevel,
 * type, requestTag, word, aspekt.
 */
package pl.telraria.manager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class GrammarManagerRU$GrammarResultResponse$$Parcelable
implements Parcelable, ParcelWrapper<GrammarManagerRU.GrammarResultResponse>
{

  /**
   * The wrapped response. The constructor sets it, getParcel returns it and writeToParcel
   * serializes it.
   */
  private GrammarManagerRU.GrammarResultResponse grammarResultResponse;

  /**
   * Each unparcel starts with a fresh IdentityCollection, so keys read from one parcel never
   * resolve against objects from another.
   */
  public static final Parcelable.Creator<GrammarManagerRU$GrammarResultResponse$$Parcelable> CREATOR = new Parcelable.Creator<GrammarManagerRU$GrammarResultResponse$$Parcelable>() {
    @Override
    public GrammarManagerRU$GrammarResultResponse$$Parcelable createFromParcel(Parcel parcel) {
      return new GrammarManagerRU$GrammarResultResponse$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public GrammarManagerRU$GrammarResultResponse$$Parcelable[] newArray(int size) {
      return new GrammarManagerRU$GrammarResultResponse$$Parcelable[size];
    }
  }
  ;

  public GrammarManagerRU$GrammarResultResponse$$Parcelable(GrammarManagerRU.GrammarResultResponse response) {
    grammarResultResponse = response;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(grammarResultResponse, parcel, flags, new IdentityCollection());
  }

  /**
   * The first int is always the identity key. A response already in the map is written as that key
   * alone, and read then returns the stored instance. Enums are written by name() and a null enum
   * as a null string.
   */
  public static void write(final GrammarManagerRU.GrammarResultResponse response, Parcel parcel, int flags, IdentityCollection identityMap) {
    final int identity = identityMap .getKey(response);
    if (identity != - 1) {
      parcel .writeInt(identity);
    } else
    {
      parcel .writeInt(identityMap .put(response));
      parcel .writeString(response.tryb == null?null:response.tryb.name());
      parcel .writeInt(response.level);
      GrammarManager$Word$$Parcelable.write(response.sourceWord, parcel, flags, identityMap);
      // A -1 count marks a null list, which keeps it distinct from an empty list written as 0.
      if (response.words == null) {
        parcel .writeInt(-1);
      } else
      {
        parcel .writeInt(response.words.size());
        for (GrammarManager.Word word : response.words) {
          GrammarManager$Word$$Parcelable.write(word, parcel, flags, identityMap);
        }
      }
      // Integer needs a presence flag: -1 for null, or 1 followed by the value, so writing two
      // ints, for example 1 then 3.
      if (response.nextLevel == null) {
        parcel .writeInt(-1);
      } else
      {
        parcel .writeInt(1);
        parcel .writeInt(response.nextLevel);
      }
      parcel .writeString(response.type == null?null:response.type.name());
      parcel .writeString(response.requestTag);
      parcel .writeString(response.word);
      parcel .writeString(response.aspekt != null?response.aspekt.name():null);
    }
  }

  @Override
  public GrammarManagerRU.GrammarResultResponse getParcel() {
    return grammarResultResponse;
  }

  /**
   * Mirrors write step by step. Reading fields in any other order would shift every later value.
   */
  public static GrammarManagerRU.GrammarResultResponse read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel .readInt();
    if (identityMap .containsKey(identity)) {
      // A key that is reserved but not yet filled belongs to an object still being built, so it
      // cannot be returned.
      if (identityMap .isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (GrammarManagerRU.GrammarResultResponse)identityMap .get(identity);
    }
    GrammarManagerRU.GrammarResultResponse response;
    // The empty instance is registered before its fields are read, so nested Word reads that point
    // back to it resolve to this object.
    int reservation = identityMap .reserve();
    response = new GrammarManagerRU.GrammarResultResponse();
    identityMap .put(reservation, response);
    String trybName = parcel .readString();
    // Enum.valueOf throws IllegalArgumentException when the stored name is not a constant of the
    // enum.
    GrammarManager.Tryb tryb = trybName == null?null:Enum.valueOf(GrammarManager.Tryb.class, trybName);
    response.tryb = tryb;
    response.level = parcel .readInt();
    response.sourceWord = GrammarManager$Word$$Parcelable.read(parcel, identityMap);
    int count = parcel .readInt();
    List<GrammarManager.Word> list;
    if (count < 0) {
      list = null;
    } else
    {
      list = new ArrayList<GrammarManager.Word>(count);
      for (int i = 0; i < count; i++) {
        GrammarManager.Word word = GrammarManager$Word$$Parcelable.read(parcel, identityMap);
        list .add(word);
      }
    }
    response.words = list;
    Integer nextLevel;
    if (parcel .readInt() < 0) {
      nextLevel = null;
    } else
    {
      nextLevel = parcel .readInt();
    }
    response.nextLevel = nextLevel;
    String typeName = parcel .readString();
    GrammarManager.Type type = typeName == null?null:Enum.valueOf(GrammarManager.Type.class, typeName);
    response.type = type;
    response.requestTag = parcel .readString();
    response.word = parcel .readString();
    String aspektName = parcel .readString();
    GrammarManager.Aspekt aspekt = aspektName == null?null:Enum.valueOf(GrammarManager.Aspekt.class, aspektName);
    response.aspekt = aspekt;
    // Registers the finished object under the key from the stream, so later back-references to
    // that key return it.
    identityMap .put(identity, response);
    return response;
  }

  @Override
  public int describeContents() {
    return 0;
  }

}
