/*
 * Flattens a Word into an Android Parcel and rebuilds it, using the same scheme as the response
 * wrapper, which calls write and read here for sourceWord and for each listed Word. The fields go
 * in one fixed order (tryb, kto, przypadek, time, singular, type, word, baseWord, male, stopien),
 * and read must take them in that order. Enums travel as names and come back through Enum.valueOf.
 * The nullable Booleans singular and male are written as a marker int, -1 for null, followed by 1
 * or 0. The IdentityCollection passed in numbers each Word on its first write, so a Word seen
 * again in the same parcel is written as its number and read back as the same instance.
 */
package pl.telraria.manager;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wraps one Word; getParcel hands back the same object that was passed in or read.
 */
public class GrammarManager$Word$$Parcelable implements Parcelable, ParcelWrapper<GrammarManager.Word> {
  public static final Parcelable.Creator<GrammarManager$Word$$Parcelable> CREATOR = new Parcelable.Creator<GrammarManager$Word$$Parcelable>() {
    @Override public GrammarManager$Word$$Parcelable createFromParcel(Parcel parcel) {
      // A fresh IdentityCollection when a Word is the top-level parcel; when nested, the caller's
      // collection is passed in instead.
      return new GrammarManager$Word$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override public GrammarManager$Word$$Parcelable[] newArray(int size) {
      return new GrammarManager$Word$$Parcelable[size];
    }
  };

  private GrammarManager.Word word$$0;

  public GrammarManager$Word$$Parcelable(GrammarManager.Word word) {
    word$$0 = word;
  }

  @Override public void writeToParcel(Parcel parcel, int flags) {
    write(word$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(GrammarManager.Word word, Parcel parcel, int flags, IdentityCollection identityMap) {
    // A value other than -1 means this Word was already written in this pass, so only its number
    // goes out.
    int identity = identityMap.getKey(word);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // The new number comes before the fields so that read can register the instance first.
      parcel.writeInt(identityMap.put(word));
      GrammarManager.Tryb tryb = word.tryb;
      parcel.writeString(tryb == null ? null : tryb.name());
      GrammarManager.Kto kto = word.kto;
      parcel.writeString(kto == null ? null : kto.name());
      GrammarManager.Przypadek przypadek = word.przypadek;
      parcel.writeString(przypadek == null ? null : przypadek.name());
      GrammarManager.Time time = word.time;
      parcel.writeString(time == null ? null : time.name());
      // Marker, then value: null becomes -1 alone, true becomes 1 then 1, and false becomes 1 then
      // 0.
      if (word.singular == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(word.singular ? 1 : 0);
      }
      GrammarManager.Type type = word.type;
      parcel.writeString(type == null ? null : type.name());
      parcel.writeString(word.word);
      parcel.writeString(word.baseWord);
      if (word.male == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(word.male ? 1 : 0);
      }
      GrammarManager.Stopien stopien = word.stopien;
      parcel.writeString(stopien == null ? null : stopien.name());
    }
  }

  @Override public GrammarManager.Word getParcel() {
    return word$$0;
  }

  public static GrammarManager.Word read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    // A reserved number is a Word still under construction, which means a reference cycle and
    // aborts. Otherwise the instance built earlier is returned.
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (GrammarManager.Word) identityMap.get(identity);
    } else {
      // The Word is registered before its fields are read. At the end it is also stored under the
      // number read from the parcel, so later back-references resolve to it.
      int key = identityMap.reserve();
      GrammarManager.Word word = new GrammarManager.Word();
      identityMap.put(key, word);
      String trybName = parcel.readString();
      word.tryb = trybName == null ? null : (GrammarManager.Tryb) Enum.valueOf(GrammarManager.Tryb.class, trybName);
      String ktoName = parcel.readString();
      word.kto = ktoName == null ? null : (GrammarManager.Kto) Enum.valueOf(GrammarManager.Kto.class, ktoName);
      String przypadekName = parcel.readString();
      word.przypadek = przypadekName == null ? null : (GrammarManager.Przypadek) Enum.valueOf(GrammarManager.Przypadek.class, przypadekName);
      String timeName = parcel.readString();
      word.time = timeName == null ? null : (GrammarManager.Time) Enum.valueOf(GrammarManager.Time.class, timeName);
      int singularFlag = parcel.readInt();
      // A negative marker gives null. Otherwise a stored 1 reads as true and any other value as
      // false.
      word.singular = singularFlag < 0 ? null : parcel.readInt() == 1;
      String typeName = parcel.readString();
      word.type = typeName == null ? null : (GrammarManager.Type) Enum.valueOf(GrammarManager.Type.class, typeName);
      word.word = parcel.readString();
      word.baseWord = parcel.readString();
      int maleFlag = parcel.readInt();
      word.male = maleFlag < 0 ? null : parcel.readInt() == 1;
      String stopienName = parcel.readString();
      word.stopien = stopienName == null ? null : (GrammarManager.Stopien) Enum.valueOf(GrammarManager.Stopien.class, stopienName);
      identityMap.put(identity, word);
      return word;
    }
  }

  @Override public int describeContents() {
    return 0;
  }
}
