package pl.telraria.model;

import lombok.Getter;

/**
 * One image found by the image search: its title and the URL it is loaded from.
 */
@Getter
public class SearchImageResultItem {

  private String title;
  private String url;
}
