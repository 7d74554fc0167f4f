package group;

import cb.DictCategoryItem;

/**
 * An author with the number of matching glyphs ({@code queryDictGrpAuthor}).
 */
public class AuthorGroup extends DictCategoryItem {
}
