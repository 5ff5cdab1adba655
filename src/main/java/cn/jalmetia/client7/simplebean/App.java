/*
 * Simple XML bean for the root app element, carrying app-wide settings, page image URLs and two
 * nested configuration objects, indexconfig and secondLevelPage. It extends CommonVo, and so do
 * both nested types and the IndexBlockSl items inside Indexconfig, so the whole parsed tree can go
 * through Java serialization. Every element is optional: missing ints read as 0 and missing
 * strings or nested objects as null. Some string getters replace null with "", and others return
 * the raw field.
 */
package cn.jalmetia.client7.simplebean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Binds this class to an XML element named app; the nested beans map to child elements with their
 * own names.
 */
@Root(name = "app")
public class App extends CommonVo
{

	@Element(name = "aboutUs", required = false)
	private String aboutUs;

	/**
	 * Integer setting kept as parsed; no range or meaning is enforced here.
	 */
	@Element(name = "animation", required = false)
	private int animation;

	@Element(name = "appName", required = false)
	private String appName;

	@Element(name = "contact", required = false)
	private String contact;

	@Element(name = "createTime", required = false)
	private String createTime;

	@Element(name = "enterStyle", required = false)
	private int enterStyle;

	@Element(name = "firstPage", required = false)
	private int firstPage;

	/**
	 * fpurl1 to fpurl5 are five parallel string slots rather than a list; each getter returns ""
	 * when its element is absent.
	 */
	@Element(name = "fpurl1", required = false)
	private String fpurl1;

	@Element(name = "fpurl2", required = false)
	private String fpurl2;

	@Element(name = "fpurl3", required = false)
	private String fpurl3;

	@Element(name = "fpurl4", required = false)
	private String fpurl4;

	@Element(name = "fpurl5", required = false)
	private String fpurl5;

	@Element(name = "id", required = false)
	private int id;

	@Element(name = "logo", required = false)
	private String logo;

	@Element(name = "modelId", required = false)
	private int modelId;

	@Element(name = "noticeCount", required = false)
	private int noticeCount;

	@Element(name = "skinId", required = false)
	private int skinId;

	@Element(name = "used", required = false)
	private int used;

	@Element(name = "userId", required = false)
	private int userId;

	@Element(name = "versionNum", required = false)
	private String versionNum;
	
	@Element(name = "uuidNo", required = false)
	private String uuidNo;
	
	/**
	 * Nested object parsed from the indexconfig child element; it is null when that element is
	 * missing.
	 */
	@Element(name = "indexconfig", required = false)
	private Indexconfig indexconfig;
	
	/**
	 * 频道首页对应的频道样式
	 */
	@Element(name = "startPage", required = false)
	private String startPage;
	
	/**
	 * 皮肤颜色
	 */
	@Element(name = "skinColor", required = false)
	private int skinColor;
	
	/**
	 * 自定义图片地址
	 */
	@Element(name = "customImgs", required = false)
	private String customImgs;
	
	/**
	 * 自定义背景图片地址
	 */
	@Element(name = "customBgimg", required = false)
	private String customBgimg;
	
	
	@Element(name = "agreementContent", required = false)
	private String agreementContent;
	
	@Element(name = "agreementTitle", required = false)
	private String agreementTitle;
	
	@Element(name = "memberUpContent", required = false)
	private String memberUpContent;
	
	/**
	 * Nested inner-page style; left null when the XML has no secondLevelPage element.
	 */
	@Element(name = "secondLevelPage", required = false)
	private SecondLevelPage secondLevelPage;

	/**
	 * May return null, so callers reading showType or colours from it must check first.
	 */
	public SecondLevelPage getSecondLevelPage()
	{
		return secondLevelPage;
	}

	public void setSecondLevelPage(SecondLevelPage secondLevelPage)
	{
		this.secondLevelPage = secondLevelPage;
	}

	/**
	 * Unlike the name and URL getters below, this returns null, not "", when the element was
	 * absent.
	 */
	public String getMemberUpContent()
	{
		return memberUpContent;
	}

	public void setMemberUpContent(String memberUpContent)
	{
		this.memberUpContent = memberUpContent;
	}

	public String getAgreementTitle()
	{
		return agreementTitle;
	}

	public void setAgreementTitle(String agreementTitle)
	{
		this.agreementTitle = agreementTitle;
	}

	public String getAgreementContent()
	{
		return agreementContent;
	}

	public void setAgreementContent(String agreementContent)
	{
		this.agreementContent = agreementContent;
	}

	/**
	 * Returns the raw value, which is null if customBgimg was not in the XML.
	 */
	public String getCustomBgimg()
	{
		return customBgimg;
	}

	public void setCustomBgimg(String customBgimg)
	{
		this.customBgimg = customBgimg;
	}

	public String getCustomImgs()
	{
		return customImgs;
	}

	public void setCustomImgs(String customImgs)
	{
		this.customImgs = customImgs;
	}

	public int getSkinColor()
	{
		return skinColor;
	}

	public void setSkinColor(int skinColor)
	{
		this.skinColor = skinColor;
	}

	public String getStartPage()
	{
		return startPage;
	}

	public void setStartPage(String startPage)
	{
		this.startPage = startPage;
	}

	public int getUserId()
	{
		return userId;
	}
	
	public Indexconfig getIndexconfig()
	{
		return indexconfig;
	}

	public void setIndexconfig(Indexconfig indexconfig)
	{
		this.indexconfig = indexconfig;
	}

	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	/**
	 * Substitutes "" for null, e.g. XML without uuidNo yields "" rather than null.
	 */
	public String getUuidNo()
	{
		return uuidNo==null?"":uuidNo;
	}

	public void setUuidNo(String uuidNo)
	{
		this.uuidNo = uuidNo;
	}

	/**
	 * Same null-to-empty rule as getUuidNo; applies to aboutUs, appName, contact, createTime, the
	 * fpurl fields, logo and versionNum.
	 */
	public String getAboutUs()
	{
		return aboutUs==null?"":aboutUs;
	}

	public void setAboutUs(String aboutUs)
	{
		this.aboutUs = aboutUs;
	}

	public int getAnimation()
	{
		return animation;
	}

	public void setAnimation(int animation)
	{
		this.animation = animation;
	}

	public String getAppName()
	{
		return appName==null?"":appName;
	}

	public void setAppName(String appName)
	{
		this.appName = appName;
	}

	public String getContact()
	{
		return contact==null?"":contact;
	}

	public void setContact(String contact)
	{
		this.contact = contact;
	}

	public String getCreateTime()
	{
		return createTime==null?"":createTime;
	}

	public void setCreateTime(String createTime)
	{
		this.createTime = createTime;
	}

	public int getEnterStyle()
	{
		return enterStyle;
	}

	public void setEnterStyle(int enterStyle)
	{
		this.enterStyle = enterStyle;
	}

	public int getFirstPage()
	{
		return firstPage;
	}

	public void setFirstPage(int firstPage)
	{
		this.firstPage = firstPage;
	}

	/**
	 * An empty result means either a missing element or an explicitly empty one; the two cannot be
	 * told apart here.
	 */
	public String getFpurl1()
	{
		return fpurl1==null?"":fpurl1;
	}

	public void setFpurl1(String fpurl1)
	{
		this.fpurl1 = fpurl1;
	}

	public String getFpurl2()
	{
		return fpurl2==null?"":fpurl2;
	}

	public void setFpurl2(String fpurl2)
	{
		this.fpurl2 = fpurl2;
	}

	public String getFpurl3()
	{
		return fpurl3==null?"":fpurl3;
	}

	public void setFpurl3(String fpurl3)
	{
		this.fpurl3 = fpurl3;
	}

	public String getFpurl4()
	{
		return fpurl4==null?"":fpurl4;
	}

	public void setFpurl4(String fpurl4)
	{
		this.fpurl4 = fpurl4;
	}

	public String getFpurl5()
	{
		return fpurl5==null?"":fpurl5;
	}

	public void setFpurl5(String fpurl5)
	{
		this.fpurl5 = fpurl5;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	/**
	 * Returns "" for a missing logo, so a caller testing for null never sees an absent logo.
	 */
	public String getLogo()
	{
		return logo==null?"":logo;
	}

	public void setLogo(String logo)
	{
		this.logo = logo;
	}

	public int getModelId()
	{
		return modelId;
	}

	public void setModelId(int modelId)
	{
		this.modelId = modelId;
	}

	public int getNoticeCount()
	{
		return noticeCount;
	}

	public void setNoticeCount(int noticeCount)
	{
		this.noticeCount = noticeCount;
	}

	public int getSkinId()
	{
		return skinId;
	}

	public void setSkinId(int skinId)
	{
		this.skinId = skinId;
	}

	public int getUsed()
	{
		return used;
	}

	public void setUsed(int used)
	{
		this.used = used;
	}

	/**
	 * The version is kept as text and returned unparsed; "" means none was supplied.
	 */
	public String getVersionNum()
	{
		return versionNum==null?"":versionNum;
	}

	public void setVersionNum(String versionNum)
	{
		this.versionNum = versionNum;
	}
}
