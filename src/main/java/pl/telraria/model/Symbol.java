/*
 * Holds one board symbol (title, image, spoken name, tags, folder flag, display and grammar
 * options, optional Base64 audio) and converts it to and from JSON through ToStringHelper's Gson.
 * Optional settings are wrapper types where null means unset, and several getters turn null into a
 * default. builder() returns SymbolBuilder, which gives each new builder a generated id before
 * other fields are set.
 */
package pl.telraria.model;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.Comparator;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import pl.telraria.utils.IdGenerator;
import pl.telraria.utils.ToStringHelper;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder(toBuilder = true, builderClassName = "SymbolInternalBuilder")
public class Symbol implements DisplayableModel {
  /**
   * Sorts by title ignoring case; a non-Symbol or a null title on either side counts as equal (0),
   * so such items are not ordered against the rest.
   */
  public static final Comparator<Object> SymbolNameComparator = new Comparator<Object>() {
    @Override public int compare(Object o1, Object o2) {
      if (!(o1 instanceof Symbol)) return 0;
      Symbol c1 = (Symbol) o1;

      if (!(o2 instanceof Symbol)) return 0;
      Symbol c2 = (Symbol) o2;

      if (c1.getTitle() == null || c2.getTitle() == null) return 0;
      return c1.getTitle().compareToIgnoreCase(c2.getTitle());
    }
  };
  private long id;
  private String title;
  private String image;
  private String spokenName;
  private String tags;
  private boolean folder;
  private Integer textColor;
  private Integer backgroundColor;
  private Float textScale;

  private Boolean textAsIs;
  private Boolean onlyText;

  private Integer grammar;

  protected String audioB64;

  public static final int GRAMMAR_AUTO = 0;
  public static final int GRAMMAR_NONE = 1;
  public static final int GRAMMAR_CZASOWNIK = 2;
  public static final int GRAMMAR_RZECZOWNIK = 3;
  public static final int GRAMMAR_PRZYSLOWEK = 4;
  public static final int GRAMMAR_PRZYMIOTNIK = 5;

  /**
   * Leaves audioB64 null, so hasAudio() is false for symbols made here until the audio is set.
   */
  public Symbol(long id, String title, String image, String spokenName, String tags, boolean folder,
      Integer textColor, Integer backgroundColor, Float textScale, Boolean textAsIs, Boolean onlyText,
      Integer grammar) {
    this.id = id;
    this.title = title;
    this.image = image;
    this.spokenName = spokenName;
    this.tags = tags;
    this.folder = folder;
    this.textColor = textColor;
    this.backgroundColor = backgroundColor;
    this.textScale = textScale;
    this.textAsIs = textAsIs;
    this.onlyText = onlyText;
    this.grammar = grammar;
  }

  @Override public DisplayableItemType getItemType() {
    return DisplayableItemType.BoardSymbol;
  }

  /**
   * Falls back to the title when spokenName is null or empty, e.g. title "kot" with spokenName ""
   * reads as "kot".
   */
  @Override public String getReadableName() {
    if (TextUtils.isEmpty(spokenName)) {
      return title;
    }
    return spokenName;
  }

  public static SymbolBuilder builder() {
    return new SymbolBuilder();
  }

  public boolean isTextAsIs() {
    if (textAsIs == null) return false;
    return textAsIs;
  }

  public boolean isOnlyText() {
    if (onlyText == null) return false;
    return onlyText;
  }

  public String serialize() {
    return ToStringHelper.toJson(this);
  }

  /**
   * Fields absent from the JSON stay null, and the null-mapping getters below then return their
   * defaults.
   */
  public static Symbol deserializeSymbol(String sym) {
    return ToStringHelper.getGson().fromJson(sym, Symbol.class);
  }

  /**
   * Replaces the generated getter: unset colour reads as Color.WHITE and comes back as a primitive
   * int.
   */
  public int getBackgroundColor() {
    if (backgroundColor == null) return Color.WHITE;
    return backgroundColor;
  }

  /**
   * Unset grammar reads as GRAMMAR_AUTO (0).
   */
  public int getGrammar() {
    if (grammar == null) return GRAMMAR_AUTO;
    return grammar;
  }

  /**
   * A null and an empty string both count as no audio.
   */
  public boolean hasAudio() {
    return audioB64 != null && audioB64.isEmpty() == false;
  }

  // Builder that starts with a freshly generated id
  public static class SymbolBuilder extends SymbolInternalBuilder {
    /**
     * The id is set before any caller step, so a later id(...) call on the builder overrides it.
     */
    SymbolBuilder() {
      id(IdGenerator.gen());
    }
  }
}
