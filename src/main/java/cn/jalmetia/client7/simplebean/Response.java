/*
 * Every reply is read into this object with a Simple XML Persister, as both activities shown here
 * do. It carries a status code, optional page and app elements and one list per kind of content.
 * Because every member is optional, a reply holding only one kind still parses, with the rest left
 * 0 or null. Readers here use getCode for post results and getUsers for company data, so they
 * check for null before indexing a list.
 */
package cn.jalmetia.client7.simplebean;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 服务器返回
 *
 * Root of every server reply. The lists are inline, each entry named by its bean's root;
 * a list with no entries stays null.
 */
@Root(name = "response")
public class Response extends CommonVo
{
	//返回码，1 为成功
	@Element(name = "code", required = false)
	private int code;

	@Element(name = "page", required = false)
	private Page page;

	@Element(name = "app", required = false)
	private App app;

	/**
	 * inline = true means the entries sit directly under <response> with no wrapping element, so
	 * several kinds of entry can share one reply.
	 */
	@ElementList(name = "notice", inline = true, required = false)
	private ArrayList<Notice> notices;

	@ElementList(name = "industry", inline = true, required = false)
	private ArrayList<Industry> industries;

	@ElementList(name = "category", inline = true, required = false)
	private ArrayList<Category> categories;

	@ElementList(name = "advert", inline = true, required = false)
	private ArrayList<Advert> adverts;

	@ElementList(name = "information", inline = true, required = false)
	private ArrayList<Information> informations;

	@ElementList(name = "fair", inline = true, required = false)
	private ArrayList<Fair> fairs;

	@ElementList(name = "buysupply", inline = true, required = false)
	private ArrayList<BuySupply> buysupplys;

	@ElementList(name = "user", inline = true, required = false)
	private ArrayList<User> users;

	@ElementList(name = "advice", inline = true, required = false)
	private ArrayList<Advice> advices;

	@ElementList(name = "msg", inline = true, required = false)
	private ArrayList<Msg> msgs;

	@ElementList(name = "search", inline = true, required = false)
	private ArrayList<Search> searchs;

	@ElementList(name = "collection", inline = true, required = false)
	private ArrayList<Collection> collections;

	/**
	 * A reply without <code> leaves 0, which UserDetailActivity's collect handler answers with no
	 * toast, since only 1 and -1 are checked.
	 */
	public int getCode()
	{
		return code;
	}

	public Page getPage()
	{
		return page;
	}

	public App getApp()
	{
		return app;
	}

	public ArrayList<Notice> getNotices()
	{
		return notices;
	}

	public ArrayList<Industry> getIndustries()
	{
		return industries;
	}

	public ArrayList<Category> getCategories()
	{
		return categories;
	}

	public ArrayList<Advert> getAdverts()
	{
		return adverts;
	}

	public ArrayList<Information> getInformations()
	{
		return informations;
	}

	public ArrayList<Fair> getFairs()
	{
		return fairs;
	}

	public ArrayList<BuySupply> getBuysupplys()
	{
		return buysupplys;
	}

	public ArrayList<User> getUsers()
	{
		return users;
	}

	public ArrayList<Advice> getAdvices()
	{
		return advices;
	}

	public ArrayList<Msg> getMsgs()
	{
		return msgs;
	}

	public ArrayList<Search> getSearchs()
	{
		return searchs;
	}

	public ArrayList<Collection> getCollections()
	{
		return collections;
	}
}
