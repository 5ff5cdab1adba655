/*
 * Maps a category XML element with an id, a name and any nested category elements, forming a tree
 * that Simple XML builds recursively.
 */
package cn.jalmetia.client7.simplebean;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 资讯分类
 *
 * Categories nest: child category elements appear inline; a leaf keeps categories null.
 */
@Root(name = "category")
public class Category extends CommonVo
{
	@Element(name = "id", required = false)
	private int id;

	@Element(name = "catName", required = false)
	private String catName;

	/**
	 * inline = true means the children sit directly inside this element with no wrapper element,
	 * and the name gives each child's tag.
	 */
	@ElementList(name = "category", inline = true, required = false)
	private ArrayList<Category> categories;

	public int getId()
	{
		return id;
	}

	public String getCatName()
	{
		return catName;
	}

	public ArrayList<Category> getCategories()
	{
		return categories;
	}
}
