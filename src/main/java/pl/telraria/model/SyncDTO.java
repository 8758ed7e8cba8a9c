/*
 * Carries one sync payload: a Type, its origin and change timestamp, plus string sections for the
 * board, fixed board, banned words, contacts, user dictionary and settings. Outside the package it
 * is made only through builder(), and it is read through getters. toString prints each field on
 * its own line and shortens the large sections with ToStringHelper.makeShort.
 */
package pl.telraria.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import pl.telraria.utils.ToStringHelper;

@Getter
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class SyncDTO {

  public enum Type {
    Normal,
    Override,
    Poll
  }
  private Type type;
  private String origin;
  private String changeTimestamp;
  private String board;
  private String fixedBoard;
  private String bannedWords;
  private String contacts;
  private String userDict;
  private String settings;

  public static SyncDTOBuilder builder() {
    return new SyncDTOBuilder();
  }

  /**
   * The type is not printed, and each line, including the last, ends with a newline.
   */
  @Override public String toString() {
    StringBuilder builder = new StringBuilder()
        .append("origin=").append(origin).append('\n')
        .append("changeTimestamp=").append(changeTimestamp).append('\n')
        .append("board=").append(ToStringHelper.makeShort(board)).append('\n')
        .append("fixedBoard=").append(ToStringHelper.makeShort(fixedBoard)).append('\n')
        .append("bannedWords=").append(ToStringHelper.makeShort(bannedWords)).append('\n')
        .append("contacts=").append(ToStringHelper.makeShort(contacts)).append('\n')
        .append("userDict=").append(ToStringHelper.makeShort(userDict)).append('\n')
        .append("settings=").append(ToStringHelper.makeShort(settings)).append('\n');
    return builder.toString();
  }

}
