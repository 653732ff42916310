/*
 * Turns XmlPullParser event streams into item objects and lists, and saves or loads a HomePage
 * with Java serialization. Most parsing methods start from the parser's current event rather than
 * calling next() first. They create their result when a container start tag appears. They fill it
 * from attributes on child start tags, or from the latest text at child end tags. They return on
 * the container's end tag, leaving the parser on it. Composite readers such as getHomePage,
 * getBrandInfo, getSubBrandInfo and getPadAdList hand the same parser to a sub-reader at a start
 * tag, and resume after whatever the sub-reader consumed. Every parsing method catches its own
 * exceptions and returns what it built so far, which may be null.
 */
package viva.android.tv.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import viva.android.tv.item.AdItem;
import viva.android.tv.item.Bookmark;
import viva.android.tv.item.BrandInfo;
import viva.android.tv.item.BrandItem;
import viva.android.tv.item.ChannelInfo;
import viva.android.tv.item.ChnItem;
import viva.android.tv.item.Comment;
import viva.android.tv.item.HomePage;
import viva.android.tv.item.HotArticleItem;
import viva.android.tv.item.MagItem;
import viva.android.tv.item.Magazine;
import viva.android.tv.item.MagzineDetailInfo;
import viva.android.tv.item.PadAdInfo;
import viva.android.tv.item.PadAditem;
import viva.android.tv.item.SubBrandInfo;
import viva.android.tv.item.UserInfo;
import viva.tools.android.Log;

public class ParserHelper {
    /**
     * Prefix for Log.e calls. getChnList appends "->" and a method name, while the others put the
     * method name in the message, so a logged failure can be traced to one reader.
     */
    private static String TAG = ParserHelper.class.getSimpleName();
    
    
    
    /**
     * Reads leaf elements into one UserInfo by matching end-tag names. Values are assigned at end
     * tags, so tag order does not matter, and a tag that repeats keeps its last value. The object
     * is created up front and returned on every path, so the result is never null. A parse error
     * or any other exception is swallowed, and the fields filled before it remain.
     */
    public static UserInfo getUserInfo(XmlPullParser parser){
        UserInfo userInfo=new UserInfo();
        String tagdic = "";
        String text="";
        try{
                // Starts from the event the parser is already on, so a caller that has advanced
                // the parser only gets the tags from that point on.
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    // Holds the TEXT of the element being read. Each start tag clears it, so an empty
                    // element such as <userid></userid> gives "".
                    if (event == XmlPullParser.START_TAG) {
                        text = "";
                    }
                    if (event == XmlPullParser.TEXT) {
                        text = parser.getText();
                    }
                    if (event == XmlPullParser.END_TAG) {
                            // Names are lowercased first, so <SessionId> and <sessionid> both set
                            // the session id. getName is read only here on END_TAG, where the
                            // parser always supplies a name.
                            tagdic = parser.getName().toLowerCase();
                            if ("sessionid".equals(tagdic)) {
                                userInfo.setSessionId(text);
                            }else if("userid".equals(tagdic)){
                                userInfo.setUserId(text);
                            }else if("version".equals(tagdic)){
                                userInfo.setVersion(text);
                            }else if("type".equals(tagdic)){
                                userInfo.setType(text);
                            }else if("url".equals(tagdic)){
                                userInfo.setUrl(text);
                            }else if("lgoin".equals(tagdic)){
                                return userInfo;
                            }
                    }
                    event = parser.next();
                }
        }catch (Exception e) {
        }
        return userInfo;
    }
    
    
    
    /**
     * Builds a channel list from attributes on the channellist start tag itself; child elements
     * are not read. Each channellist start tag replaces chnList with a new list holding a single
     * ChnItem, so the list never has more than one entry.
     */
    public static ArrayList<ChnItem> getChnList(XmlPullParser parser){
        ArrayList<ChnItem> chnList = null;
            try {
                int eventType = parser.getEventType(); 
                while (eventType != XmlPullParser.END_DOCUMENT) { 
                    if(eventType == XmlPullParser.START_TAG)
                    {
                        String name = parser.getName().toLowerCase();
                        if("channellist".equals(name)){
                            // The list is assigned before any attribute is parsed, so a failure
                            // further down returns this new list rather than null.
                            chnList = new ArrayList<ChnItem>();
                            ChnItem chnItem=new ChnItem();
                            chnItem.setId(parser.getAttributeValue(null, "id"));
                            chnItem.setChannelid(parser.getAttributeValue(null, "channelid"));
                            chnItem.setImg(parser.getAttributeValue(null, "img"));
                            chnItem.setCaption( parser.getAttributeValue(null, "caption"));
                            // brandcount is parsed with no null check. For brandcount="12" the
                            // item gets 12. If the attribute is absent or not a number, parseInt
                            // throws NumberFormatException before the add, the catch logs it, and
                            // the method returns the new list still empty.
                            chnItem.setBrandcount( Integer.parseInt(parser.getAttributeValue(null, "brandcount")));
                            chnList.add(chnItem);
                        }
                    }else if(eventType == XmlPullParser.END_TAG){
                        String tagdic = parser.getName().toLowerCase();
                        if ("channellist".equals(tagdic)) {
                          // Returning here leaves the parser on </channellist>, so a caller
                          // sharing the parser resumes right after this element.
                          return chnList;
                        }
                    }
                    eventType = parser.next(); 
                } 
            } catch (Exception e) {
                Log.e(TAG + "->getChnItem","getChnItem:" + e);
            }
            return chnList;
    }
    
    
    /**
     * Collects the item start tags inside adlist into AdItems, reading every value from
     * attributes. The adlist start tag has to come before any item. An item seen first meets a
     * null list, the NullPointerException is logged, and null is returned. getHomePage calls this
     * with the parser already on the adlist start tag, which getEventType reports on the first
     * pass.
     */
    public static ArrayList<AdItem> getHomePageAdList(XmlPullParser parser) {
        ArrayList<AdItem> adlist = null;
        try {
            int eventType = parser.getEventType(); 
            while (eventType != XmlPullParser.END_DOCUMENT) { 
                if(eventType == XmlPullParser.START_TAG)
                {
                    String name = parser.getName().toLowerCase();
                    if("adlist".equals(name)){
                        // A second adlist start tag before the end tag would discard the items
                        // gathered so far and start a new list.
                        adlist=new ArrayList<AdItem>();
                    }else if("item".equals(name)){
                        AdItem adItem = new AdItem();
                        // The image URL is read from the bgimg attribute rather than img. An
                        // attribute that is absent leaves its field null, because
                        // getAttributeValue returns null for a missing attribute.
                        adItem.img = parser.getAttributeValue(null, "bgimg");
                        adItem.url = parser.getAttributeValue(null, "url");
                        adItem.vmagid = parser.getAttributeValue(null, "vmagid");
                        adItem.type = parser.getAttributeValue(null, "type");
                        adItem.aid = parser.getAttributeValue(null, "aid");
                        adlist.add(adItem);
                    }
                }else if(eventType == XmlPullParser.END_TAG){
                    String tagdic = parser.getName().toLowerCase();
                    if ("adlist".equals(tagdic)) {
                      return adlist;
                    }
                }
                eventType = parser.next(); 
            } 
        } catch (Exception e) {
            Log.e(TAG+"->getListAdItem","getListAdItem:" + e);
        }
        return adlist;
    }

    /**
     * Reads maglist items into MagItems for the home page, taking every value from item
     * attributes. level and commen are parsed with no presence check. An item missing either stops
     * parsing, the exception is dropped without logging, and the list holds only the items read
     * before that one.
     */
    public static ArrayList<MagItem> getHomePageMagList(XmlPullParser parser) {
        ArrayList<MagItem> homeMagItemList = null;
        try {
            int eventType = parser.getEventType(); 
            // Number of items added so far. It drives the size cap below.
            int index = 0;
            while (eventType != XmlPullParser.END_DOCUMENT) { 
                if(eventType == XmlPullParser.START_TAG)
                {
                    String name = parser.getName().toLowerCase();
                    if("maglist".equals(name)){
                        homeMagItemList = new ArrayList<MagItem>();
                    }else if("item".equals(name)){
                        MagItem magItem = new MagItem();
                        magItem.setVmagid( parser.getAttributeValue(null, "vmagid"));
                        magItem.setImg( parser.getAttributeValue(null, "img"));
                        magItem.setBrandname(parser.getAttributeValue(null, "brandname"));
                        magItem.setCaption(parser.getAttributeValue(null, "caption"));
                        magItem.setPeriod(parser.getAttributeValue(null, "period"));
                        magItem.setDate(parser.getAttributeValue(null, "date"));
                        // Integer.parseInt(null) throws NumberFormatException, so an item without
                        // level never reaches the add. The same holds for the commen attribute on
                        // the next line.
                        magItem.setLevel(Integer.parseInt(parser.getAttributeValue(null, "level")));
                        magItem.setComment(Integer.parseInt(parser.getAttributeValue(null, "commen")));
                        magItem.setBid( parser.getAttributeValue(null, "bid"));
                        magItem.setChannelname(parser.getAttributeValue(null, "channelname"));
                        magItem.setWapurl(parser.getAttributeValue(null, "wapurl"));
                        magItem.setDesc(parser.getAttributeValue(null, "desc"));
                        magItem.setChannelid(parser.getAttributeValue(null, "channelid"));
                        homeMagItemList.add(magItem);
                        index++;
                        // The check runs after the add, so the list comes back with 21 items, not
                        // 20. On the twenty-first item index becomes 21, and 21 > 20 is true. The
                        // parser stays on that item's start tag, so a caller such as getHomePage
                        // resumes inside maglist.
                        if(index>20){
                            return homeMagItemList;
                        }
                    }
                }else if(eventType == XmlPullParser.END_TAG){
                    String tagdic = parser.getName().toLowerCase();
                    if ("maglist".equals(tagdic)) {
                        return homeMagItemList;
                    }
                }
                eventType = parser.next(); 
            } 
        } catch (Exception e) {
        }
        return homeMagItemList;
    }
    
    /**
     * Writes homePage to file with Java serialization, replacing whatever the file held. HomePage
     * and every object it references must be Serializable. Otherwise writeObject throws
     * NotSerializableException, an IOException, which is printed, and the file may be left holding
     * only part of the stream. parseHomePage reads the result back.
     */
    public static  void homePageToFile(File file,HomePage homePage) {
        try {
            FileOutputStream fos=new FileOutputStream(file);
            ObjectOutputStream oos=new ObjectOutputStream(fos);
            oos.writeObject(homePage);
            oos.flush();
            oos.close();
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } 
    }

    /**
     * Reads back an object written by homePageToFile. A missing file, a stream error or a class
     * that cannot be loaded is printed and gives null, so callers must handle null. If HomePage's
     * serialized form has changed incompatibly, reading an older file throws
     * InvalidClassException, also an IOException, and the result is null as well.
     */
    public static HomePage parseHomePage(File file) {
        HomePage homePage=null;
        try {
             FileInputStream fis=new FileInputStream(file);
             ObjectInputStream ois=new ObjectInputStream(fis);
             // The cast assumes the file was written by homePageToFile. An object of another type
             // throws ClassCastException, which is not one of the caught types, so it reaches the
             // caller.
             homePage= (HomePage)ois.readObject();
             
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return homePage;
    }

    /**
     * Builds a HomePage by handing the parser to a sub-parser at each container's start tag. The
     * homepage start tag must come first, since homePage is only created there. The checks are
     * separate ifs, and once a sub-parser has run, the tag name is no longer re-read.
     */
    public static HomePage getHomePage(XmlPullParser parser) {
        // Stays null until the homepage start tag. The list setters below dereference it, so any
        // list tag seen before homepage throws NullPointerException, which is logged, and null is
        // returned.
        HomePage homePage = null;
        try {
                int event = parser.getEventType(); 
                while (event != XmlPullParser.END_DOCUMENT) { 
                    if (event == XmlPullParser.START_TAG){
                            String tagdic = parser.getName().toLowerCase();
                            if ("homepage".equals(tagdic)) {
                                homePage = new HomePage();
                            }
                            // The sub-reader starts from the current event, this same adlist start
                            // tag, so it creates its own list before reading items. It returns
                            // positioned on </adlist>, and the next() at the bottom of this loop
                            // steps past it.
                            if("adlist".equals(tagdic)){
                                homePage.setAdItemList(ParserHelper.getHomePageAdList(parser));
                            }
                            if("maglist".equals(tagdic)){
                                // getHomePageMagList stops after 21 items. In that case this loop
                                // resumes inside maglist and passes over the remaining item tags,
                                // because none of the names tested here is item.
                                homePage.setMagItemList(ParserHelper.getHomePageMagList(parser));
                            }
                            if("channellist".equals(tagdic)){
                                // channellist goes to getBrandInfo. That returns one BrandInfo per
                                // channel, each holding its own brand list, and the result is
                                // stored through setChnInfoList.
                                homePage.setChnInfoList(ParserHelper.getBrandInfo(parser));
                            }
                    }else if(event == XmlPullParser.END_TAG){
                        String tagdic = parser.getName().toLowerCase();
                        // Returning here leaves the parser on </homepage>. Without that end tag,
                        // the loop ends at END_DOCUMENT and returns whatever was assembled.
                        if ("homepage".equals(tagdic)) {
                          return homePage;
                        }
                    }
                    event = parser.next(); 
                }
        } catch (Exception e) {
            Log.e(TAG,"HomeParser:" + e);
        }
        return homePage;
    }

    /**
     * Reads maglist items into MagItems. Unlike getHomePageMagList, it parses pv, comment, level
     * and isnew only when present, so a missing one leaves the MagItem's own value instead of
     * stopping the loop. A value that is present but not numeric still throws; the exception is
     * logged, and the items read before it are returned.
     */
    public static ArrayList<MagItem> getOrderMagList(XmlPullParser parser) {
        ArrayList<MagItem> orderMagItemList = null;
        try {
            int eventType = parser.getEventType(); 
            int index = 0;
            while (eventType != XmlPullParser.END_DOCUMENT) { 
                if(eventType == XmlPullParser.START_TAG)
                {
                        String name = parser.getName().toLowerCase();
                        if("maglist".equals(name)){
                            orderMagItemList = new ArrayList<MagItem>();
                        }else if("item".equals(name)){
                            MagItem magItem = new MagItem();
                            magItem.setBid( parser.getAttributeValue(null, "bid"));
                            magItem.setChannelid( parser.getAttributeValue(null, "channelid"));
                            // Each numeric attribute is looked up twice: once for the presence
                            // test and once for parsing.
                            if(parser.getAttributeValue(null, "pv")!=null)
                            magItem.setPv( Integer.parseInt(parser.getAttributeValue(null, "pv")));
                            magItem.setChannelname(parser.getAttributeValue(null, "channelname"));
                            magItem.setBrandname(parser.getAttributeValue(null, "brandname"));
                            magItem.setCaption(parser.getAttributeValue(null, "caption"));
                            if(parser.getAttributeValue(null, "comment")!=null)
                            magItem.setComment( Integer.parseInt(parser.getAttributeValue(null, "comment")));
                            magItem.setDate(parser.getAttributeValue(null, "date"));
                            magItem.setDesc(parser.getAttributeValue(null, "desc"));
                            magItem.setImg(parser.getAttributeValue(null, "img"));
                            if(parser.getAttributeValue(null, "level")!=null)
                            magItem.setLevel( Integer.parseInt(parser.getAttributeValue(null, "level")));
                            magItem.setPeriod(parser.getAttributeValue(null, "period"));
                            magItem.setVmagid(parser.getAttributeValue(null, "vmagid"));
                            if(parser.getAttributeValue(null, "isnew")!=null)
                            magItem.setIsnew( Integer.parseInt(parser.getAttributeValue(null, "isnew")));
                            magItem.setWapurl(parser.getAttributeValue(null, "wapurl"));
                            
                            orderMagItemList.add(magItem);
                            index++;
                            // Same cap as the home list. The method returns after the twenty-first
                            // item, with the parser left on that item's start tag.
                            if(index > 20){
                                return orderMagItemList;
                            }
                        }
                }else if(eventType == XmlPullParser.END_TAG){
                    String tagdic = parser.getName().toLowerCase();
                    if ("maglist".equals(tagdic)) {
                        return orderMagItemList;
                    }
                }
                eventType = parser.next(); 
            } 
        } catch (Exception e) {
            Log.e(TAG,"getOrderMagList:" + e);
        }
        return orderMagItemList;
    }

    /**
     * Collects bookmarklist items into Bookmarks, reading only string attributes. No numbers are
     * parsed, so parsing ends early only on an item before the bookmarklist start tag (a null
     * list) or on an XML error. Both are logged, and the list as built so far is returned.
     */
    public static ArrayList<Bookmark> getBookMarkList(XmlPullParser parser) {
        ArrayList<Bookmark> bookmarkList = null;
        try {
            int eventType = parser.getEventType(); 
            while (eventType != XmlPullParser.END_DOCUMENT) { 
                if(eventType == XmlPullParser.START_TAG)
                {
                    String name = parser.getName().toLowerCase();
                    if("bookmarklist".equals(name)){
                        bookmarkList = new ArrayList<Bookmark>();
                    }else if("item".equals(name)){
                        Bookmark bookmark=new Bookmark();
                        bookmark.setBrandname(parser.getAttributeValue(null, "brandname"));
                        // The item's id attribute is stored as the bookmark's article id.
                        bookmark.setArticleid(parser.getAttributeValue(null, "id"));
                        bookmark.setMagname(parser.getAttributeValue(null, "magname"));
                        bookmark.setDate(parser.getAttributeValue(null, "date"));
                        bookmark.setName(parser.getAttributeValue(null, "name"));
                        bookmark.setVmagid(parser.getAttributeValue(null, "vmagid"));
                        bookmarkList.add(bookmark);
                    }
                }else if(eventType == XmlPullParser.END_TAG){
                    String tagdic = parser.getName().toLowerCase();
                    if ("bookmarklist".equals(tagdic)) {
                        return bookmarkList;
                    }
                }
                eventType = parser.next(); 
            } 
        } catch (Exception e) {
            Log.e(TAG,"getBookMarkList:" + e);
        }
        return bookmarkList;
    }

    /**
     * Reads articlelist items into HotArticleItems, all from string attributes. It returns at
     * </articlelist> or after the twenty-first item, whichever comes first. For example, a list of
     * 30 items returns the first 21 and leaves the parser on the twenty-first item's start tag.
     */
    public static ArrayList<HotArticleItem> getHotArticleList(XmlPullParser parser) {
        ArrayList<HotArticleItem> hotArticlelist = null;
        try {
            int eventType = parser.getEventType(); 
            int index = 0;
            while (eventType != XmlPullParser.END_DOCUMENT) { 
                if(eventType == XmlPullParser.START_TAG)
                {
                        String name = parser.getName().toLowerCase();
                        if("articlelist".equals(name)){
                            hotArticlelist = new ArrayList<HotArticleItem>();
                        }else if("item".equals(name)){
                            HotArticleItem hotArticleItem = new HotArticleItem();
                            hotArticleItem.setArticle(parser.getAttributeValue(null, "article"));
                            hotArticleItem.setContent( parser.getAttributeValue(null, "content"));
                            hotArticleItem.setDate( parser.getAttributeValue(null, "date"));
                            hotArticleItem.setImg( parser.getAttributeValue(null, "img"));
                            hotArticleItem.setTitle(parser.getAttributeValue(null, "title"));
                            hotArticleItem.setUrl(parser.getAttributeValue(null, "url"));
                            hotArticleItem.setVmagid(parser.getAttributeValue(null, "vmagid"));
                            hotArticleItem.setDesc(parser.getAttributeValue(null, "desc"));
                            
                            hotArticlelist.add(hotArticleItem);
                            index++;
                            if(index>20){
                                return hotArticlelist;
                            }
                        }
                }else if(eventType == XmlPullParser.END_TAG){
                    String tagdic = parser.getName().toLowerCase();
                    if ("articlelist".equals(tagdic)) {
                        return hotArticlelist;
                    }
                }
                eventType = parser.next(); 
            } 
        } catch (Exception e) {
            Log.e(TAG,"getHotArticle:" + e);
        }
        return hotArticlelist;
    }

    /**
     * Reads maglist items with the same attributes, presence checks and 21-item cap as
     * getOrderMagList. The one difference is logging: only the exception's message is logged, not
     * the exception itself.
     */
    public static ArrayList<MagItem> getRankList(XmlPullParser parser) {
        ArrayList<MagItem> rankItemList = null;
        try {
            int eventType = parser.getEventType(); 
            int index = 0;
            while (eventType != XmlPullParser.END_DOCUMENT) { 
                    if(eventType == XmlPullParser.START_TAG)
                    {
                        String name = parser.getName().toLowerCase();
                        if("maglist".equals(name)){
                            rankItemList = new ArrayList<MagItem>();
                        }else if("item".equals(name)){
                            MagItem magItem = new MagItem();
                            magItem.setBrandname(parser.getAttributeValue(null, "brandname"));
                            magItem.setCaption(parser.getAttributeValue(null, "caption"));
                            magItem.setChannelname(parser.getAttributeValue(null, "channelname"));
                            if(parser.getAttributeValue(null, "comment")!=null)
                            magItem.setComment(Integer.parseInt(parser.getAttributeValue(null, "comment")));
                            magItem.setDate(parser.getAttributeValue(null, "date"));
                            magItem.setDesc(parser.getAttributeValue(null, "desc"));
                            if(parser.getAttributeValue(null, "isnew")!=null)
                            magItem.setIsnew(Integer.parseInt(parser.getAttributeValue(null, "isnew")));
                            magItem.setImg(parser.getAttributeValue(null, "img"));
                            if(parser.getAttributeValue(null, "level")!=null)
                            magItem.setLevel(Integer.parseInt(parser.getAttributeValue(null, "level")));
                            magItem.setPeriod(parser.getAttributeValue(null, "period"));
                            if(parser.getAttributeValue(null, "pv")!=null)
                            magItem.setPv(Integer.parseInt(parser.getAttributeValue(null, "pv")));
                            magItem.setVmagid(parser.getAttributeValue(null, "vmagid"));
                            magItem.setWapurl(parser.getAttributeValue(null, "wapurl"));
                            magItem.setChannelid(parser.getAttributeValue(null, "channelid"));
                            magItem.setBid(parser.getAttributeValue(null, "bid"));
                            rankItemList.add(magItem);
                            index++;
                            if(index>20){
                                return rankItemList;
                            }
                        }
                    }else if(eventType == XmlPullParser.END_TAG){
                        String tagdic = parser.getName().toLowerCase();
                        if ("maglist".equals(tagdic)) {
                            return rankItemList;
                        }
                    }
                eventType = parser.next();
            } 
        } catch (Exception e) {
            Log.e(TAG,"getRankList:" + e.getMessage());
        }
        return rankItemList;
    }


    /**
     * Reads the brand children of one channel element into BrandItems. getBrandInfo enters it with
     * the parser on the channel start tag, which creates the list. It returns on </channel>, so
     * the caller's next() steps past that end tag.
     */
    private static ArrayList<BrandItem> getBrandItemList(XmlPullParser parser) {
        ArrayList<BrandItem> brandList = null;
        try {
            int eventType = parser.getEventType(); 
            while (eventType != XmlPullParser.END_DOCUMENT) { 
                if(eventType == XmlPullParser.START_TAG)
                {
                    String name = parser.getName().toLowerCase();
                    if("channel".equals(name)){ 
                        brandList = new ArrayList<BrandItem>();
                    }else if("brand".equals(name)){
                        // Only brand tags are read. Any other child element of the channel is
                        // passed over.
                        BrandItem brandItem= new BrandItem();
                        brandItem.setBrandid(parser.getAttributeValue(null, "brandid"));
                        brandItem.setCaption(parser.getAttributeValue(null, "caption"));
                        brandItem.setDate(parser.getAttributeValue(null, "date"));
                        brandItem.setDesc(parser.getAttributeValue(null, "desc"));
                        brandItem.setImg(parser.getAttributeValue(null, "img"));
                        // magcount is optional. When it is absent the setter is not called, and
                        // the BrandItem keeps its own initial value.
                        if(parser.getAttributeValue(null, "magcount")!=null)
                        brandItem.setMagcount(Integer.parseInt(parser.getAttributeValue(null, "magcount")));
                        
                        brandList.add(brandItem);
                    }
                }else if(eventType == XmlPullParser.END_TAG){
                    String tagdic = parser.getName().toLowerCase();
                    if ("channel".equals(tagdic)) {
                        return brandList;
                    }
                }
                eventType = parser.next(); 
            } 
        } catch (Exception e) {
            Log.e(TAG,"getBrandItemList:" + e);
        }      
        return brandList;
    }


    /**
     * Builds one BrandInfo per channel inside channellist. The channel start tag supplies caption,
     * channelid, img and brandcount. The same parser then goes to getBrandItemList to read that
     * channel's brands. The BrandInfo is added only after that call returns, so it is added with
     * its brand list attached.
     */
    private static ArrayList<BrandInfo> getBrandInfo(XmlPullParser parser) {
        ArrayList<BrandInfo> brandLists = null;
        try {
            int eventType = parser.getEventType(); 
            while (eventType != XmlPullParser.END_DOCUMENT) { 
                if(eventType == XmlPullParser.START_TAG)
                {
                    String name = parser.getName().toLowerCase();
                    if("channellist".equals(name)){ 
                        brandLists = new  ArrayList<BrandInfo>();
                    }else if("channel".equals(name)){
                        BrandInfo brand=new BrandInfo();
                        brand.setCaption(parser.getAttributeValue(null, "caption"));
                        brand.setChannelid( parser.getAttributeValue(null, "channelid"));
                        brand.setImg(parser.getAttributeValue(null, "img"));
                        // The channel's brandcount attribute is stored through setMagcount. It is
                        // parsed only when present.
                        if(parser.getAttributeValue(null, "brandcount")!=null)
                        brand.setMagcount(Integer.parseInt(parser.getAttributeValue(null, "brandcount"))); 
                        // If getBrandItemList fails partway, it logs the error and returns the
                        // brands read so far. This loop then resumes inside the channel, where
                        // brand tags match nothing and are skipped.
                        brand.setBrandList(getBrandItemList(parser));
                        brandLists.add(brand);
                    }
                }else if(eventType == XmlPullParser.END_TAG){
                    String tagdic = parser.getName().toLowerCase();
                    if ("channellist".equals(tagdic)) {
                        return brandLists;
                    }
                }
                eventType = parser.next(); 
            }
            
        } catch (Exception e) {
            Log.e(TAG,"getBrandInfo:" + e.getMessage());
            
        }
        return brandLists;

    }

    
    /**
     * Reads maglist items into MagItems with no size cap. Numeric attributes are parsed only when
     * present. Failures print a stack trace and return the items read so far.
     */
    public static ArrayList<MagItem> getBrandListByChannelId(XmlPullParser parser) {
        ArrayList<MagItem> brandLists = null;
        try {
            int eventType = parser.getEventType(); 
            while (eventType != XmlPullParser.END_DOCUMENT) { 
                if(eventType == XmlPullParser.START_TAG)
                {
                    String name = parser.getName().toLowerCase();
                    if("maglist".equals(name)){ 
                        brandLists = new  ArrayList<MagItem>();
                    }else if("item".equals(name)){
                        MagItem brand=new MagItem();
                        // Here the brand id comes from the brandid attribute and is stored through
                        // setBid. getOrderMagList and getRankList read a bid attribute instead.
                        brand.setBid(parser.getAttributeValue(null, "brandid"));
                        brand.setBrandname(parser.getAttributeValue(null, "brandname"));
                        brand.setCaption(parser.getAttributeValue(null, "caption"));
                        brand.setChannelname(parser.getAttributeValue(null, "channelname"));
                        if(parser.getAttributeValue(null, "comment")!=null)
                        brand.setComment(Integer.parseInt(parser.getAttributeValue(null, "comment")));
                        brand.setDate(parser.getAttributeValue(null, "date"));
                        brand.setDesc(parser.getAttributeValue(null, "desc"));
                        if(parser.getAttributeValue(null, "isnew")!=null)
                        brand.setIsnew(Integer.parseInt(parser.getAttributeValue(null, "isnew")));
                        brand.setImg(parser.getAttributeValue(null, "img"));
                        if(parser.getAttributeValue(null, "level")!=null)
                        brand.setLevel(Integer.parseInt(parser.getAttributeValue(null, "level")));
                        brand.setPeriod(parser.getAttributeValue(null, "period"));
                        if(parser.getAttributeValue(null, "pv")!=null)
                        brand.setPv(Integer.parseInt(parser.getAttributeValue(null, "pv")));
                        brand.setVmagid(parser.getAttributeValue(null, "vmagid"));
                        brand.setWapurl(parser.getAttributeValue(null, "wapurl"));
                        brand.setChannelid(parser.getAttributeValue(null, "channelid"));
                        brandLists.add(brand);
                    }
                }else if(eventType == XmlPullParser.END_TAG){
                    String tagdic = parser.getName().toLowerCase();
                    if ("maglist".equals(tagdic)) {
                        return brandLists;
                    }
                }
                eventType = parser.next(); 
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            
        }
        return brandLists;

    }
    
    
    /**
     * Wraps channels in ChannelInfo objects. At each channel start tag it hands the parser to
     * getBrandInfo, which starts from that same start tag. Every exception is dropped without
     * logging, and channelList is returned as it stands.
     */
    private static ArrayList<ChannelInfo> getChannelInfo(XmlPullParser parser) {
        ArrayList<ChannelInfo> channelList=null;
        String tagdic="";
        try {
                int eventType = parser.getEventType();  
                while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            tagdic = parser.getName().toLowerCase();
                            // These are two separate ifs rather than an else-if. A channel start
                            // tag only adds to a list that an earlier channellist start tag
                            // created.
                            if("channellist".equals(tagdic)){
                                channelList = new  ArrayList<ChannelInfo>();
                            }
                            if("channel".equals(tagdic)){
                                ChannelInfo c=new ChannelInfo();
                                c.setBrandList(getBrandInfo(parser));
                                channelList.add(c);
                            }
                        }else if(eventType == XmlPullParser.END_TAG){
                            tagdic = parser.getName().toLowerCase();
                            if ("channellist".equals(tagdic)) {
                                return channelList;
                            }
                        }
                    eventType = parser.next();
                }
        } catch (Exception e) {
            
        }
        return channelList;
    }


    
    
    /**
     * Reads maglist items into MagItems for getSubBrandInfo, which calls it with the parser on the
     * maglist start tag. comment and level are parsed only when present. It returns on </maglist>,
     * consuming that end tag before the caller sees it.
     */
    private static ArrayList<MagItem> getSubBrandList(XmlPullParser parser) {
        ArrayList<MagItem> subBrandList = null;
        try {
            int eventType = parser.getEventType(); 
            while (eventType != XmlPullParser.END_DOCUMENT) { 
                if(eventType == XmlPullParser.START_TAG)
                {
                    String name = parser.getName().toLowerCase();
                    if("maglist".equals(name)){ 
                        subBrandList = new ArrayList<MagItem>();
                    }else if("item".equals(name)){
                        MagItem magItem = new MagItem();   
                        magItem.setBrandname( parser.getAttributeValue(null, "brandname"));    
                        magItem.setCaption( parser.getAttributeValue(null, "caption"));    
                        if(parser.getAttributeValue(null, "comment")!=null)
                        magItem.setComment(Integer.parseInt( parser.getAttributeValue(null, "comment"))); 
                        magItem.setDate( parser.getAttributeValue(null, "date"));   
                        magItem.setDesc( parser.getAttributeValue(null, "desc"));   
                        magItem.setImg( parser.getAttributeValue(null, "img"));  
                        if(parser.getAttributeValue(null, "level")!=null)
                        magItem.setLevel(Integer.parseInt(parser.getAttributeValue(null, "level")));   
                        magItem.setPeriod( parser.getAttributeValue(null, "period"));  
                        magItem.setVmagid( parser.getAttributeValue(null, "vmagid")); 
                        subBrandList.add(magItem);
                    }
                }else if(eventType == XmlPullParser.END_TAG){
                    String tagdic = parser.getName().toLowerCase();
                    if ("maglist".equals(tagdic)) {
                        return subBrandList;
                    }
                }
                eventType = parser.next(); 
            } 
        } catch (Exception e) {
            Log.e(TAG, "getSubBrandList:" +e);
        }
        return subBrandList;
    }
    
   /**
    * Builds a SubBrandInfo from the maglist start tag's brandid and magcount, then hands the
    * parser to getSubBrandList to read the items. getSubBrandList has already consumed </maglist>,
    * so the end-tag check below fires only on a later maglist end. Otherwise the loop continues to
    * END_DOCUMENT and returns the info built here. A second maglist start tag would replace it.
    */
   public static SubBrandInfo getSubBrandInfo(XmlPullParser parser) {
       SubBrandInfo subBrandInfo=null;
        try {
            int eventType = parser.getEventType(); 
            while (eventType != XmlPullParser.END_DOCUMENT) { 
                if(eventType == XmlPullParser.START_TAG)
                {
                    String name = parser.getName().toLowerCase();
                    if("maglist".equals(name)){ 
                        subBrandInfo=new SubBrandInfo();
                        subBrandInfo.setBrandid( parser.getAttributeValue(null, "brandid"));
                        if(parser.getAttributeValue(null, "magcount")!=null)
                        subBrandInfo.setMagcount( Integer.parseInt(parser.getAttributeValue(null, "magcount")));
                        // The same start tag is still current, so getSubBrandList sees maglist
                        // first and creates its list before reading items.
                        subBrandInfo.setBrandMagList(getSubBrandList(parser));
                    }
                }else if(eventType == XmlPullParser.END_TAG){
                    String tagdic = parser.getName().toLowerCase();
                    if ("maglist".equals(tagdic)) {
                        return subBrandInfo;
                    }
                }
                eventType = parser.next(); 
            } 
        } catch (Exception e) {
            Log.e(TAG, "getSubBrandInfo:" + e);
        }
        return subBrandInfo;
    }
    
   
   /**
    * Reads recommand items into MagItems from caption, date, desc, img and vmagid only. No numbers
    * are parsed, so parsing ends early only on an item before the recommand start tag or on an XML
    * error.
    */
   private static ArrayList<MagItem> getRecommandList(XmlPullParser parser) {
        ArrayList<MagItem> recommandList = null;
        try {
            int eventType = parser.getEventType(); 
            while (eventType != XmlPullParser.END_DOCUMENT) { 
                if(eventType == XmlPullParser.START_TAG)
                {
                    String name = parser.getName().toLowerCase();
                    if("recommand".equals(name)){ 
                        recommandList = new ArrayList<MagItem>();
                    }else if("item".equals(name)){
                        MagItem magItem = new MagItem();
                        magItem.setCaption(parser.getAttributeValue(null, "caption"));
                        magItem.setDate(parser.getAttributeValue(null, "date"));
                        magItem.setDesc(parser.getAttributeValue(null, "desc"));
                        magItem.setImg(parser.getAttributeValue(null, "img"));
                        magItem.setVmagid(parser.getAttributeValue(null, "vmagid"));
                        recommandList.add(magItem);
                    }
                }else if(eventType == XmlPullParser.END_TAG){
                    String tagdic = parser.getName().toLowerCase();
                    if ("recommand".equals(tagdic)) {
                        return recommandList;
                    }
                }
                eventType = parser.next(); 
            } 
        } catch (Exception e) {
            Log.e(TAG, "getRecommandList:" + e);
        }
        return recommandList;
    }
   
   
    /**
     * Builds one MagzineDetailInfo. The maginfo start tag creates it, the magazine start tag fills
     * it from attributes, and the brief end tag sets the text. maginfo must open before magazine
     * or brief; otherwise the setter throws NullPointerException, which is logged, and null is
     * returned.
     */
    public static MagzineDetailInfo getMagDetailInfo(XmlPullParser parser) {
        MagzineDetailInfo magItem = null;
        try {
            int eventType = parser.getEventType(); 
            String text="";
            while (eventType != XmlPullParser.END_DOCUMENT) { 
                // text keeps the latest TEXT event. An empty brief therefore receives the text that
                // came before it, typically whitespace between tags.
                if(eventType == XmlPullParser.TEXT){
                    text = parser.getText();
                }else if(eventType == XmlPullParser.START_TAG)
                {
                    String name = parser.getName().toLowerCase();
                    if("maginfo".equals(name)){ 
                        magItem = new MagzineDetailInfo();
                    }else if("magazine".equals(name)){
                        // Fields are set on the object created at maginfo, so the magazine element
                        // may come before or after brief.
                        magItem.setBid(parser.getAttributeValue(null, "bid"));
                        magItem.setBrandname(parser.getAttributeValue(null, "brandname"));
                        magItem.setCaption( parser.getAttributeValue(null, "caption"));
                        magItem.setChannelname( parser.getAttributeValue(null, "channelname"));
                        if(parser.getAttributeValue(null, "comment")!=null)
                        magItem.setComment(Integer.parseInt(parser.getAttributeValue(null, "comment")));
                        magItem.setDate(parser.getAttributeValue(null, "date"));
                        magItem.setImg(parser.getAttributeValue(null, "img"));
                        if(parser.getAttributeValue(null, "level")!=null)
                        magItem.setLevel(Integer.parseInt(parser.getAttributeValue(null, "level")));
                        magItem.setPeriod(parser.getAttributeValue(null, "period"));
                        if(parser.getAttributeValue(null, "pv")!=null)
                        magItem.setPv(Integer.parseInt(parser.getAttributeValue(null, "pv")));
                        magItem.setVmagid(parser.getAttributeValue(null, "vmagid"));
                        magItem.setWapurl(parser.getAttributeValue(null, "wapurl"));
                        magItem.setChannelid(parser.getAttributeValue(null, "channelid"));
                    }
                }else if(eventType == XmlPullParser.END_TAG){
                    String tagdic = parser.getName().toLowerCase();
                    // Brief is checked in its own if, apart from the maginfo check below, because
                    // each end tag needs to be tested against both names.
                    if("brief".equals(tagdic)){
                        magItem.setBrief(text);
                    }
                    
                    if ("maginfo".equals(tagdic)) {
                        return magItem;
                    }
                }
                eventType = parser.next(); 
            } 
        } catch (Exception e) {
            Log.e(TAG, "getMagDetailInfo:" + e);
        }
        return magItem;
    }


    public static String getDownLoadUrl(XmlPullParser parser) { 
        return "";
    }

    /**
     * Reads maglist items into MagItems with no size cap. bid, wapurl, channelid and pv are not
     * read, so those fields keep the MagItem's own initial values. comment and level are parsed
     * only when present.
     */
    public static ArrayList<MagItem> getSearchMagList(XmlPullParser parser) {
        ArrayList<MagItem> magList = null;
        try {
            int eventType = parser.getEventType(); 
            while (eventType != XmlPullParser.END_DOCUMENT) { 
                if(eventType == XmlPullParser.START_TAG)
                {
                    String name = parser.getName().toLowerCase();
                    if("maglist".equals(name)){ 
                        magList = new ArrayList<MagItem>();
                    }else if("item".equals(name)){
                        MagItem magItem = new MagItem();
                        magItem.setBrandname(parser.getAttributeValue(null, "brandname"));
                        magItem.setCaption(parser.getAttributeValue(null, "caption"));
                        if(parser.getAttributeValue(null, "comment")!=null)
                        magItem.setComment(Integer.parseInt(parser.getAttributeValue(null, "comment")));
                        magItem.setDate(parser.getAttributeValue(null, "date"));
                        magItem.setDesc(parser.getAttributeValue(null, "desc"));
                        magItem.setImg(parser.getAttributeValue(null, "img"));
                        if(parser.getAttributeValue(null, "level")!=null)
                        magItem.setLevel(Integer.parseInt(parser.getAttributeValue(null, "level")));
                        magItem.setPeriod(parser.getAttributeValue(null, "period"));
                        magItem.setVmagid(parser.getAttributeValue(null, "vmagid"));
                        magItem.setChannelname(parser.getAttributeValue(null, "channelname"));
                        magList.add(magItem);
                    }
                }else if(eventType == XmlPullParser.END_TAG){
                    String tagdic = parser.getName().toLowerCase();
                    if ("maglist".equals(tagdic)) {
                        return magList;
                    }
                }
                eventType = parser.next(); 
            } 
        } catch (Exception e) {
            Log.e(TAG, "getSearchMagList:" + e);
        }
        return magList;
    }

    /**
     * Returns the result attribute of the element named tag. tag must be lower case, because it is
     * compared with lowercased names; a mixed-case argument never matches, and the loop runs to
     * END_DOCUMENT. For example, tag "status" with <Status result="0"/> returns "0". A matching
     * element with no result attribute sets msg to null.
     */
    public static String getReturnString(XmlPullParser parser,String tag) {
        String msg="";
        try {
                int eventType = parser.getEventType(); 
                String tagDic="";
                while (eventType != XmlPullParser.END_DOCUMENT) { 
                    if(eventType == XmlPullParser.TEXT){
                        parser.getText();
                    }else if(eventType == XmlPullParser.START_TAG){
                        tagDic = parser.getName().toLowerCase();
                        if(tag.equals(tagDic)){
                            msg=parser.getAttributeValue(null, "result");
                        }
                    }else if(eventType == XmlPullParser.END_TAG){
                        tagDic = parser.getName().toLowerCase();
                        // Returning at the matching end tag keeps a later element of the same name
                        // from overwriting msg.
                        if (tag.equals(tagDic)) {
                            return msg;
                        }
                    }
                    eventType = parser.next(); 
                } 
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Builds a Magazine from a card element. The url and imgurl children are read from the latest
     * text at their end tags, and imgurl is stored as the image prefix. text is not cleared at
     * start tags, so an empty <url></url> receives whatever text came before it. A url or imgurl
     * end tag before card opens throws NullPointerException, which is printed, and null is
     * returned.
     */
    public static Magazine getDownloadInfo(XmlPullParser parser) {
        Magazine magazine=null;
        try {
            int eventType = parser.getEventType(); 
            String text="";
            while (eventType != XmlPullParser.END_DOCUMENT) { 
                if(eventType == XmlPullParser.START_TAG){
                    String name = parser.getName().toLowerCase();
                    if("card".equals(name)){
                        magazine=new Magazine();
                    }
                }else if(eventType == XmlPullParser.TEXT){
                    text=parser.getText();
                }else if(eventType == XmlPullParser.END_TAG){
                    String name = parser.getName().toLowerCase();
                    if("url".equals(name)){
                        magazine.setUrl(text);
                    }else if("imgurl".equals(name)){
                        magazine.setImgPrefix(text);
                    }else if("card".equals(name)){
                        return magazine;
                    }
                }
                eventType = parser.next(); 
            } 
        } catch (Exception e) {
            e.printStackTrace();
        }
        return magazine;
    }

    /**
     * Collects item children of a root element named comment into Comment objects. date, id,
     * username and title are stored as given. The content attribute is URL-decoded first. An item
     * before the comment start tag meets a null list; that is logged, and null is returned.
     */
    public static ArrayList<Comment> getCommentList(XmlPullParser parser) {
        ArrayList<Comment> commentList = null;
        try {
                int eventType = parser.getEventType(); 
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if(eventType == XmlPullParser.START_TAG )
                    {
                            String name = parser.getName().toLowerCase();
                            if("comment".equals(name)){ 
                                commentList = new ArrayList<Comment>();
                            }else if("item".equals(name)){
                                Comment comment=new Comment();
                                String content = parser.getAttributeValue(null, "content");
                                if(content != null){
                                    // The one-argument URLDecoder.decode uses the platform default
                                    // charset. It turns '+' into a space and decodes %XX escapes,
                                    // so "a+b%21" becomes "a b!". A malformed escape such as "%G1"
                                    // throws IllegalArgumentException, which the catch logs, and
                                    // the list is returned without this item or any after it.
                                    comment.setContent(URLDecoder.decode(content));
                                }
                                comment.setDate(parser.getAttributeValue(null, "date"));
                                comment.setId(parser.getAttributeValue(null, "id"));
                                comment.setUsername( parser.getAttributeValue(null, "username"));
                                comment.setTitle(parser.getAttributeValue(null, "title"));
                                commentList.add(comment);
                            }
                    }else if(eventType == XmlPullParser.END_TAG){
                        String tagdic = parser.getName().toLowerCase();
                        if ("comment".equals(tagdic)) {
                            return commentList;
                        }
                    }
                    eventType = parser.next(); 
                } 
        } catch (Exception e) {
            Log.e(TAG, "getCommentList:" + e);
        }
        return commentList;
    }

    /**
     * Returns the last text seen before </card>; other element names are ignored. For
     * <card><a>x</a></card> the result is "x". With a line break after </a>, the whitespace is
     * reported as text and replaces "x". Without a card end tag, the initial value is returned at
     * END_DOCUMENT.
     */
    public static String getLevelMessage(XmlPullParser parser) {
        String msg="";
        try {
                int eventType = parser.getEventType(); 
                String tagDic="";
                String text="";
                while (eventType != XmlPullParser.END_DOCUMENT) { 
                    if(eventType == XmlPullParser.TEXT){
                        text=parser.getText();
                    }else if(eventType == XmlPullParser.END_TAG){
                        tagDic=parser.getName().toLowerCase();
                        if("card".equals(tagDic)){
                            msg=text;
                            return msg;
                        }
                    }
                    eventType=parser.next();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Every start tag, whatever its name, overwrites msg with its result attribute. The value
     * returned at </card> therefore comes from the last start tag before it. <card result="1"/>
     * returns "1", but <card result="1"><info/></card> returns null, because info has no result
     * attribute.
     */
    public static String getAuthMessage(XmlPullParser parser) {
        String msg=null;
        try {
                int eventType=parser.getEventType();
                while(eventType != XmlPullParser.END_DOCUMENT){
                    if(eventType==XmlPullParser.START_TAG){
                        msg=parser.getAttributeValue(null, "result");
                    }else if(eventType==XmlPullParser.END_TAG){
                        String tagDic=parser.getName().toLowerCase();
                        if("card".equals(tagDic)){
                            return msg;
                        }
                    }
                    eventType=parser.next();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }  
        return msg;
    }

    /**
     * Reads maglist items into MagItems and caps the list at six. index passes 5 on the sixth add,
     * so the list returns with 6 entries and the parser on that item's start tag.
     */
    public static ArrayList<MagItem> getMagazineList(XmlPullParser parser) {
        ArrayList<MagItem> brandLists = null;
        String tagdic="";
        try {
                int index=0;
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            tagdic = parser.getName().toLowerCase();
                            if("maglist".equals(tagdic)){
                                brandLists = new ArrayList<MagItem>();
                            }
                            // This is a separate if, not an else-if. It still only tests the name
                            // just read, so a maglist tag never falls into the item branch.
                            if("item".equals(tagdic)){
                                MagItem brand=new MagItem();
                                brand.setBid(parser.getAttributeValue(null, "bid"));
                                brand.setBrandname(parser.getAttributeValue(null, "brandname"));
                                brand.setCaption(parser.getAttributeValue(null, "caption"));
                                brand.setChannelname(parser.getAttributeValue(null, "channelname"));
                                // The comment count is read from the commen attribute, and like
                                // the other numbers it is parsed only when present.
                                if(parser.getAttributeValue(null, "commen")!=null)
                                brand.setComment(Integer.parseInt(parser.getAttributeValue(null, "commen")));
                                brand.setDate(parser.getAttributeValue(null, "date"));
                                brand.setDesc(parser.getAttributeValue(null, "desc"));
                                if(parser.getAttributeValue(null, "isnew")!=null)
                                brand.setIsnew(Integer.parseInt(parser.getAttributeValue(null, "isnew")));
                                brand.setImg(parser.getAttributeValue(null, "img"));
                                if(parser.getAttributeValue(null, "level")!=null)
                                brand.setLevel( Integer.parseInt(parser.getAttributeValue(null, "level")));
                                brand.setPeriod(parser.getAttributeValue(null, "period"));
                                if(parser.getAttributeValue(null, "pv")!=null)
                                brand.setPv( Integer.parseInt(parser.getAttributeValue(null, "pv")));
                                brand.setVmagid(parser.getAttributeValue(null, "vmagid"));
                                brand.setWapurl(parser.getAttributeValue(null, "wapurl"));
                                brand.setChannelid(parser.getAttributeValue(null, "channelid"));
                                brandLists.add(brand);
                                index++;
                                if(index>5){
                                    return brandLists;
                                }
                            }
                        }else if(eventType == XmlPullParser.END_TAG){
                            tagdic=parser.getName().toLowerCase();
                            if("maglist".equals(tagdic)){
                                 return brandLists;
                            }
                        }
                    eventType = parser.next();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brandLists;
    }

    
    /**
     * Reads one adinfo element. Scalar children come from the latest text at their end tags, and
     * each items child is read by getPadAditem into the list created at adinfo. Start tags are
     * compared as written, without lowercasing, so only a lower-case adinfo or items start tag
     * matches. End tags are lowercased. id, position and pagenumber are parsed as ints. A
     * non-numeric value is printed, and info is returned as filled so far, with the parser still
     * inside the element.
     */
    private static PadAdInfo getPadAdInfo(XmlPullParser parser) {
        PadAdInfo info=null;
        String tag="";
        String text="";
        try {
                int eventType=parser.getEventType();
                while(eventType != XmlPullParser.END_DOCUMENT){
                    if(eventType==XmlPullParser.TEXT){
                        text=parser.getText();
                    }else if(eventType==XmlPullParser.START_TAG){
                            tag=parser.getName();
                            if("adinfo".equals(tag)){
                               info=new PadAdInfo();
                               // The item list is created together with info, so items children
                               // can be added without a null check. This works only if adinfo
                               // opened first.
                               info.setAditemlist(new ArrayList<PadAditem>());
                            }else if("items".equals(tag)){
                                // getPadAditem starts on this same items start tag and returns on
                                // </items>. The next() below then moves on to the following
                                // sibling.
                                info.getAditemlist().add(getPadAditem(parser));
                            }
                    }else if(eventType==XmlPullParser.END_TAG){
                        tag=parser.getName().toLowerCase();
                        if("id".equals(tag)){
                           info.setId(Integer.parseInt(text));
                        }else if("name".equals(tag)){
                            info.setName(text);
                        }else if("position".equals(tag)){
                            info.setPosition(Integer.parseInt(text));
                        }else if("pagenumber".equals(tag)){
                            info.setPagenumber(Integer.parseInt(text));
                        }else if("content".equals(tag)){
                            info.setContent(text);
                        }else if("pic1".equals(tag)){
                            info.setPic1(text);
                        }else if("pic2".equals(tag)){
                            info.setPic2(text);
                        }else if("tatcode".equals(tag)){
                            info.setStatcode(text);
                        }else if("adinfo".equals(tag)){
                            return info;
                        }
                    }
                    eventType=parser.next();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }  
        return info;
    }
    
    /**
     * Reads one items element into a PadAditem, entered with the parser on the items start tag.
     * Leaf values come from the latest text at each end tag. itemx and itemy are parsed as floats,
     * so <itemx>12.5</itemx> sets 12.5; id, type, width and height are parsed as ints. A value
     * that fails to parse is printed, and the partly filled item is returned with the parser still
     * inside items.
     */
    private static PadAditem getPadAditem(XmlPullParser parser){
        PadAditem item=null;
        String tag="";
        String text="";
        try {
            int eventType=parser.getEventType();
            while(eventType!= XmlPullParser.END_DOCUMENT){
                if(eventType==XmlPullParser.TEXT){
                    text=parser.getText();
                }else if(eventType==XmlPullParser.START_TAG){
                    tag=parser.getName();
                    // The start tag is matched without lowercasing, unlike the end tags below, so
                    // only a lower-case items start tag creates the item.
                    if("items".equals(tag)){
                        item=new PadAditem();
                    }
                }else if(eventType==XmlPullParser.END_TAG){
                    tag=parser.getName().toLowerCase();
                   
                    if("itemid".equals(tag)){
                        item.setItemid(Integer.parseInt(text));
                    }else if("itemtype".equals(tag)){
                        item.setItemtype(Integer.parseInt(text));
                    }else if("itemname".equals(tag)){
                        item.setItemname(text);
                    }else if("itemcontent".equals(tag)){
                        item.setItemcontent(text);
                    }else if("itemicon".equals(tag)){
                        item.setItemicon(text);
                    }else if("itemwidth".equals(tag)){
                        item.setItemwidth(Integer.parseInt(text));
                    }else if("itemheight".equals(tag)){
                        item.setItemheight(Integer.parseInt(text));
                    }else if("itemx".equals(tag)){
                        item.setItemx(Float.parseFloat(text));
                    }else if("itemy".equals(tag)){
                        item.setItemy(Float.parseFloat(text));
                    }else if("items".equals(tag)){
                        return item;
                    }
                }
                eventType=parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Collects one PadAdInfo per adinfo inside adlist. Here names are lowercased before
     * comparison. getPadAdInfo begins on the adinfo start tag and returns on </adinfo>, so this
     * loop's next() steps past it. Exceptions are printed, and the list is returned as built, or
     * null if adlist never opened.
     */
    public static ArrayList<PadAdInfo> getPadAdList(XmlPullParser parser) {
        ArrayList<PadAdInfo> list=null;
        try {
            int eventType=parser.getEventType();
            String tag = null;
            while(eventType != XmlPullParser.END_DOCUMENT){
                if(eventType==XmlPullParser.START_TAG){
                    tag=parser.getName().toLowerCase();
                    if("adlist".equals(tag)){
                        list=new ArrayList<PadAdInfo>();
                    }else if("adinfo".equals(tag)){
                        // The PadAdInfo is added whatever getPadAdInfo returns, so a partly filled
                        // entry is added as it stands.
                        list.add(getPadAdInfo(parser));
                    }
                }else if(eventType==XmlPullParser.END_TAG){
                    tag=parser.getName().toLowerCase();
                    if("adlist".equals(tag)){
                        return list;
                    }
                }
                eventType=parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
         return list;
    }


}
