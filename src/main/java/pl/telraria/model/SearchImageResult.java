/*
 * Carries image search results plus nextStart; getImages swaps a null list for a new empty one, so
 * it never returns null.
 */
package pl.telraria.model;

import com.google.common.collect.Lists;

import java.util.List;

import lombok.Getter;

@Getter
public class SearchImageResult {

  private Integer nextStart;
  private List<SearchImageResultItem> images;

  public List<SearchImageResultItem> getImages() {
    if (images == null) {
      images = Lists.newArrayList();
    }
    return images;
  }
}
