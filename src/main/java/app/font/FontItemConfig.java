/*
 * Config for a glyph box: the base geometry plus the glyph column entry, with two configs compared
 * by the entry's image URL.
 */
package app.font;

import com.alibaba.fastjson.annotation.JSONField;
import com.dalvevel.cloudbrushcore.components.move_panel.WAMConfig;
import com.seldalia.cloudbrush3.dict.bean.FontColBean;

import java.util.Objects;

public class FontItemConfig extends WAMConfig {
  /**
   * Excluded from JSON serialization, so a config rebuilt from JSON has a null fontCol.
   */
  @JSONField(serialize = false)
  public FontColBean fontCol;

  public FontItemConfig() {
  }

  public FontItemConfig(FontItemConfig config) {
    super(config);
    this.fontCol = config.fontCol;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof FontItemConfig)) return false;
    if (!super.equals(o)) return false;
    FontItemConfig that = (FontItemConfig) o;
    // Configs whose entries are different objects but share an image URL count as equal. A null
    // entry matches an entry whose URL is null.
    return Objects.equals(fontCol == null ? null : fontCol.getImgUrl(),
                          that.fontCol == null ? null : that.fontCol.getImgUrl());
  }

  @Override
  public int hashCode() {
    // The hash uses the same image URL as equals, so equal configs hash alike.
    return Objects.hash(super.hashCode(), fontCol == null ? null : fontCol.getImgUrl());
  }
}
