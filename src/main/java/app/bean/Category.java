/*
 * Plain holder of a category's id and name, referenced by Article.category.
 */
package app.bean;

public class Category{

	public int id;

	public String name;

}
