package group;

import cb.DictCategoryItem;

/**
 * A source (碑帖) with the number of matching glyphs ({@code queryDictGrpSource}).
 */
public class SourceGroup extends DictCategoryItem {
}
