/*
 * Builds the app's in-memory model from an XML description, loads event scripts from a JSON
 * companion, and can refresh both from an update server. parseXML walks a pull parser event by
 * event, keeping the currently open element of each kind (block, view, segment, setting, data
 * source, table, field) in locals and attaching it to its parent when its closing tag arrives.
 * getAppXmlPullParser picks the XML source: a fresh download when the update flag is set, else the
 * copy stored in documents, else the bundled asset. Static fields carry the update URL, platform
 * id, timestamp and flags between calls, and checkIfNewUpdateOnServer loads them before it sets
 * the update flag.
 */
package com.soltatra.app.models.parsers;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.soltatra.app.AppResource;
import com.soltatra.app.datasource.DataSource;
import com.soltatra.app.datasource.Field;
import com.soltatra.app.datasource.PrimaryTable;
import com.soltatra.app.datasource.local.LocalDataSource;
import com.soltatra.app.datasource.local.LocalField;
import com.soltatra.app.datasource.local.LocalPrimaryTable;
import com.soltatra.app.datasource.remote.RemoteDataSource;
import com.soltatra.app.datasource.remote.RemoteField;
import com.soltatra.app.datasource.remote.RemotePrimaryTable;
import com.soltatra.app.datasource.remote.RemoteSecondaryTable;
import com.soltatra.app.managers.HttpManager;
import com.soltatra.app.managers.LogMgr;
import com.soltatra.app.managers.TrackingMgr;
import com.soltatra.app.models.blocks.Block;
import com.soltatra.app.models.blocks.ListBlock;
import com.soltatra.app.models.other.App;
import com.soltatra.app.models.other.ESView;
import com.soltatra.app.models.other.Nav;
import com.soltatra.app.models.other.Segment;
import com.soltatra.app.models.other.scripts.ESEventScripts;
import com.soltatra.app.models.other.scripts.Script;
import com.soltatra.app.models.other.settings.Setting;
import com.soltatra.app.reporting.ReportingMgr;
import com.soltatra.app.util.RenderTextUtil;
import com.soltatra.app.util.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppParser {
	/**
	 * Attribute key, and the value of it, that make a dataSource element remote; any other value
	 * or no value gives a local source.
	 */
	private static final String TYPE = "type";
	private static final String REMOTE = "remote";
	
	/**
	 * Where downloaded copies are written; when present, these are read in preference to the
	 * bundled assets.
	 */
	public final static String JSON_PATH = AppResource.getDocumentsPathForFile("app.json");
	public final static String XML_PATH = AppResource.getDocumentsPathForFile("app.xml");
	
	private final static String CLASSTAG = AppParser.class.getSimpleName();
	
	/**
	 * Set only by parseXML's XmlPullParserException handler and read back through the two getters
	 * below.
	 */
	private static int errorLineNumber = 0;
	private static boolean hadParseError = false;
	/**
	 * Set by checkIfNewUpdateOnServer on any status other than 304, and also by updatedAppFile.
	 * When true, getAppXmlPullParser downloads instead of reading local files.
	 */
	private static boolean mUpdateFromServer = false;
    /**
     * Loaded from app.json the first time checkIfNewUpdateOnServer runs, then reused to build the
     * download URLs.
     */
    private static String mUpdateUrl = null;
    private static String mPlatformId = null;
    private static String mTimeStamp = null;
    private static boolean mRequestTestAds = false;
	
	public static boolean parseXML(Context context){
		// A null parser makes the overload below obtain one from getAppXmlPullParser.
		return parseXML(context, null);
	}
		
	/**
	 * Start tags create model objects and end tags attach them to the innermost open owner, so
	 * nesting in the document decides ownership. Returns true on every path, including after an
	 * exception, so callers must consult hadParseError and getErrorLineNumber to learn of a
	 * malformed document.
	 */
	public static boolean parseXML(Context context, XmlPullParser xpp){
		App app = null;
		Block block = null;
		ESView esview = null;
		Segment segment = null;
		Setting setting = null;
		PrimaryTable primaryTable = null;
		RemoteSecondaryTable secondaryTable = null;
		DataSource dataSource = null;
		Field field = null;
		// numSections comes from the nav element, and numSettings counts the settings accepted
		// against it. The counter is never reset in this method, so it runs across the whole
		// document.
		int numSections = 0;
		int numSettings = 0;
		String event = null;
		String eventScript = null;
		Nav nav = null;
		ReportingMgr reportMgr = null;
		// An error of an earlier parse is not this one's
		hadParseError = false;
		errorLineNumber = 0;

		try{			
			if(xpp == null)
				xpp = getAppXmlPullParser();
				
			String tagName = null;
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType){
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						tagName = xpp.getName();
						// The app element must come before the others. A nav, a block inside a
						// segment, or the closing tag of a top-level block, view or dataSource
						// dereferences app and would throw a NullPointerException, which the
						// generic catch logs, ending the parse.
						if(tagName.equalsIgnoreCase("app")){
							app = AppResource.getInstance().getApp(getAttributeMap(xpp));
						}else if(tagName.equalsIgnoreCase("nav")){
							nav = app.getNav(getAttributeMap(xpp));
							numSections = nav.getSections();
						}else if(tagName.equalsIgnoreCase("setting")){					
							if(block != null){
								// A block supplies its own Setting subclass, built reflectively
								// through its HashMap constructor. Any failure is logged, and
								// setting keeps its previous value, normally null.
								Class settingsClass = block.getSettingClass();
								if(settingsClass != null){
									try{
										Constructor ctor = settingsClass.getConstructor(HashMap.class);
										HashMap<String, String> settingsMap = getAttributeMap(xpp);
										// Exact class match, so subclasses of ListBlock are not
										// treated this way. If markup conversion changes the item
										// text, the HTML replaces it and isHtmlEnabled is set. A
										// missing item attribute ends in the inner catch, so no
										// setting is built.
										if(block.getClass().equals(ListBlock.class)){
											String item = settingsMap.get("item");
											String modItem = RenderTextUtil.getHtmlFromTextMarkup(item);
											if(!item.equals(modItem)){
												settingsMap.put("item", modItem);
												settingsMap.put("isHtmlEnabled", "true");
											}
										}
										setting = (Setting) ctor.newInstance(settingsMap);
									}catch(Exception e){
										LogMgr.error(CLASSTAG, e);
									}
								}
							}else{
								// Outside a block, a setting is built only while fewer than
								// numSections have been taken, or when no nav is open. For a nav
								// with sections="3" and five settings, the first three are built;
								// the last two leave setting null and are dropped at their end
								// tag.
								if(numSettings < numSections){
									setting = new Setting(getAttributeMap(xpp));
									numSettings++;
								}else if(nav == null){
									setting = new Setting(getAttributeMap(xpp));
								}
							}
						}else if(tagName.equalsIgnoreCase("event")){
							// Name and method are held until the event's end tag, where the method
							// is resolved to scripts.
							event = xpp.getAttributeValue(null, "name");
							eventScript = xpp.getAttributeValue(null, "method");
						}else if(tagName.equalsIgnoreCase("block")){
							// Inside a segment, a block is looked up by id among blocks already
							// stored by app.putBlock, so a top-level definition must come before
							// any segment that references it.
							if(segment != null)
								block = app.getBlockByBlockID(xpp.getAttributeValue(null, "id"));
							else
								block = Block.getBlockWithAttributes(getAttributeMap(xpp));
						}else if(tagName.equalsIgnoreCase("segment")){
							segment = new Segment();
							segment.setAnchor(xpp.getAttributeValue(null, "anchor"));
						}else if(tagName.equalsIgnoreCase("view")){
							esview = new ESView(getAttributeMap(xpp));
						}else if(tagName.equalsIgnoreCase("dataSource")){
							if(app != null){
								HashMap<String, String> attrs = getAttributeMap(xpp);
								String type = attrs.get(TYPE);
								if(type != null && type.equals(REMOTE)){
									dataSource = new RemoteDataSource(attrs);
								}else{
									dataSource = new LocalDataSource(attrs);
								}
							}
						}else if(tagName.equalsIgnoreCase("table")){
							// Tables outside a dataSource are ignored. A table with
							// type="secondary" is always a remote secondary table; at the closing
							// tag it is added through a cast to RemoteDataSource.
							if(dataSource != null){
								HashMap<String, String> attrs = getAttributeMap(xpp);
								String type = attrs.get(TYPE);
								if(type != null && type.equals("secondary")){
									if(dataSource != null){
										secondaryTable = new RemoteSecondaryTable(attrs);
									}
								}else if(dataSource.getClass().equals(LocalDataSource.class)){
									primaryTable = new LocalPrimaryTable(attrs);
								}else{
									primaryTable = new RemotePrimaryTable(attrs);
								}
							}
						}else if(tagName.equalsIgnoreCase("field")){
							// A field takes the local or remote kind of its enclosing data source.
							if(dataSource != null){
								if(dataSource.getClass().equals(LocalDataSource.class)){
									field = new LocalField(getAttributeMap(xpp));
								}else{
									field = new RemoteField(getAttributeMap(xpp));
								}
							}
						}else if(tagName.equalsIgnoreCase("reporting")){
							// Collects the var elements that follow; the manager is registered
							// with TrackingMgr only when the reporting element closes.
							reportMgr = ReportingMgr.getReportingMgr(getAttributeMap(xpp));
						}else if(tagName.equalsIgnoreCase("var")){
							if(reportMgr != null){
								reportMgr.addReportingData(getAttributeMap(xpp));
							}
						}
						break;
					case XmlPullParser.END_TAG:
						tagName = xpp.getName();	
						if(tagName.equalsIgnoreCase("nav")){
							// Clearing nav makes later settings attach to a block or view instead.
							nav = null;
						}else if(tagName.equalsIgnoreCase("reporting")){
							if(reportMgr != null){
								TrackingMgr.getInstance().addReportingMgr(reportMgr);
								reportMgr = null;
							}
						}else if(tagName.equalsIgnoreCase("setting")){
							// A closed setting goes to the first open owner in the order block,
							// nav, view. With none open, it is dropped.
							if(setting != null){
								if(block != null){
									block.addSetting(setting);
								}else if(nav != null){
									nav.addSetting(setting);
								}else if(esview != null){
									esview.addSetting(setting);
								}
								setting = null;
							}
						}else if(tagName.equalsIgnoreCase("event")){
							// Scripts go to the nearest open owner, with setting checked first, so
							// an event nested in a setting binds to it. If a method has no
							// scripts, the event is dropped.
							ArrayList<Script> scripts = ESEventScripts.getEventScript(eventScript);
							if(scripts != null && scripts.size() > 0){
								if(setting != null){
									setting.addEvent(event, scripts);
								}else if(block != null){
									block.addEvent(event, scripts);
								}else if(esview != null){
									esview.addEvent(event, scripts);
								}else if(app != null){
									app.addEvent(event, scripts);
								}
							}
							event = null;
						}else if(tagName.equalsIgnoreCase("block")){
							if(block != null){
								if(segment != null){
									segment.addBlock(block);
									// Blocks in a segment anchored "middle" are flagged so they
									// can be told apart from other anchors.
									if("middle".equals(segment.getAnchor())){
										block.setIsMiddleBlock(true);
									}
								}else{
									app.putBlock(block);
								}
								block = null;
							}
						}else if(tagName.equalsIgnoreCase("segment")){
							// Segments are stored in the view keyed by their anchor, so a second
							// segment with the same anchor is passed the same key.
							if(esview != null && segment != null){
								esview.putSegment(segment.getAnchor(), segment);
								segment = null;
							}
						}else if(tagName.equalsIgnoreCase("view")){
							if(esview != null){
								app.putView(esview);
								esview = null;
							}
						}else if(tagName.equalsIgnoreCase("dataSource")){
							if(dataSource != null){
								app.putDataSource(dataSource);
								dataSource = null;
							}
						}else if(tagName.equalsIgnoreCase("table")){
							if(primaryTable != null){
								dataSource.addPrimaryTable(primaryTable);
								primaryTable = null;
							}
							if(secondaryTable != null){
								((RemoteDataSource) dataSource).addSecondaryTable(secondaryTable);
								secondaryTable = null;
							}
						}else if(tagName.equalsIgnoreCase("field")){
							if(field != null){
								// A field goes to the open secondary table if there is one,
								// otherwise to the primary table.
								if(secondaryTable != null)
									secondaryTable.addField(field);
								else
									primaryTable.addField(field);
								field = null;
							}
						}
						break;
				}
				eventType = xpp.next();
		    }
		}
		catch (XmlPullParserException e) {
			// Records where the malformed XML was hit, for getErrorLineNumber.
			errorLineNumber = e.getLineNumber();
			hadParseError = true;
			LogMgr.error(CLASSTAG, "-XmlPullParserException at line: " + Integer.toString(errorLineNumber), e);
			return true;
		}catch(Exception e){
			LogMgr.error(CLASSTAG, e);
			return true;
		}
		
		return true;
	}
	
	public static int getErrorLineNumber(){
		return errorLineNumber;
	}
	
	public static boolean hadParseError(){
		return hadParseError;
	}
	
	/**
	 * Chooses the XML source in priority order: server download when flagged, else the stored copy
	 * at XML_PATH, else the bundled app.xml asset. A failed download falls straight to the bundled
	 * asset and skips the stored copy.
	 */
	public static XmlPullParser getAppXmlPullParser() throws XmlPullParserException, IOException {
        XmlPullParser xpp = Xml.newPullParser();
        boolean isParsed = false;

        if (mUpdateFromServer) {
            String xmlAppFile = updatedAppFile(mUpdateUrl, false);
            try {
                // Parse once with a no-op handler to make sure the downloaded XML is well-formed
                Xml.parse(xmlAppFile, new ContentHandler() {

                    @Override
                    public void setDocumentLocator(Locator locator) {
                    }

                    @Override
                    public void startPrefixMapping(String s, String s1) throws SAXException {
                    }

                    @Override
                    public void startElement(String s, String s1, String s2, Attributes attributes) throws SAXException {
                    }

                    @Override
                    public void startDocument() throws SAXException {
                    }

                    @Override
                    public void skippedEntity(String s) throws SAXException {
                    }

                    @Override
                    public void processingInstruction(String s, String s1) throws SAXException {
                    }

                    @Override
                    public void ignorableWhitespace(char[] chars, int i, int i1) throws SAXException {
                    }

                    @Override
                    public void endPrefixMapping(String s) throws SAXException {
                    }

                    @Override
                    public void endElement(String s, String s1, String s2) throws SAXException {
                    }

                    @Override
                    public void endDocument() throws SAXException {
                    }

                    @Override
                    public void characters(char[] chars, int i, int i1) throws SAXException {
                    }
                });

                // Reached only after the check parse succeeds, so only well-formed XML is stored
                // at XML_PATH and read on later launches.
                xpp.setInput(new StringReader(xmlAppFile));
                isParsed = true;
                storeFile(XML_PATH, xmlAppFile);                
            } catch (Exception e) {
                // Any failure, including a null download, logs the raw text and shows it in a
                // toast. isParsed stays false, so the bundled asset is used below.
                LogMgr.error(CLASSTAG, xmlAppFile);
                displayError(xmlAppFile);
            }
        } else {
            File xmlFile = new File(XML_PATH);
            if (xmlFile.exists()) {
                // Read whole (and closed), as the bundled copy below
                InputStream is = new FileInputStream(xmlFile);
                xpp.setInput(new StringReader(Util.readString(is)));
                isParsed = true;
            }
        }

        // Fallback for both a failed download and a missing stored copy.
        if (!isParsed) {
            xpp.setInput(new StringReader(Util.readString(AppResource.getInstance().getAssets().open("app.xml"))));
        }

        return xpp;
    }

    /**
     * Posts the toast to the UI thread, so this can be called from a background thread. It needs a
     * current activity to be available.
     */
    private static void displayError(String error) {
        final Activity context = AppResource.getInstance().getCurrentActivity();
        final String message = error;

        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }
	
	/**
	 * One map entry per attribute, keyed by name. This only yields entries at a START_TAG;
	 * elsewhere the attribute count is -1, the loop does not run and the map is empty.
	 */
	protected static HashMap<String, String> getAttributeMap(XmlPullParser xpp){
		HashMap<String, String> map = new HashMap<String, String>();
		int numAttributes = xpp.getAttributeCount();
		for(int i = 0; i < numAttributes; i++){
			map.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
		}
		return map;
	}
	
	private static String byteArray2Hex(final byte[] hash) {
        Formatter formatter = new Formatter();
        for (byte b : hash) {
            formatter.format("%02x", b);
        }
        return formatter.toString();
    }
	
	
	/**
	 * Returns true when the server answers a HEAD request with anything but 304. The config values
	 * are read once, from the stored app.json if present, else the bundled one. A missing key
	 * throws JSONException, which is logged and leaves the result false.
	 */
	public final static boolean checkIfNewUpdateOnServer() {
        boolean newUpdateIsAvailable = false;
        try {
            if (mUpdateUrl == null) {
                File jsonFile = new File(JSON_PATH);
                InputStream is = (jsonFile.exists()) ? new FileInputStream(jsonFile) : AppResource.getInstance().getAssets().open("app.json");
                String jsontext = Util.readString(is);

                JSONObject json = new JSONObject(jsontext);

                mUpdateUrl = json.getString("updateUrl");
                mPlatformId = json.getString("platformId");
                mTimeStamp = json.getString("timestamp");
                mRequestTestAds = Util.getBool(json.getString("requestTestAds"));
            }
            
            // The stored timestamp is sent so the server can answer 304 Not Modified when nothing
            // has changed.
            String url = String.format("%s.json?platform=%s&token=%s&tryout_udid=%s&timestamp=%s",
                    mUpdateUrl,
                    mPlatformId,
                    URLEncoder.encode(""),
                    Util.getTryOutDeviceID(),
                    mTimeStamp);

            HttpResponse response = HttpManager.executeHead(url);
            // Only 304 Not Modified means no update. Any other status counts as one, flagged for
            // getAppXmlPullParser to download. An exception leaves the result false.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
                mUpdateFromServer = false;
            } else {
                newUpdateIsAvailable = mUpdateFromServer = true;
            }
        } catch (Exception e) {
            LogMgr.error(CLASSTAG, e);
        }
        
        return newUpdateIsAvailable;
    }
	
	/**
	 * Reads app.json, stored copy first, then the bundled asset, and registers every entry of its
	 * scripts object as an event script. Any exception is logged and its stack trace shown in a
	 * toast.
	 */
	public final static void parseAppJson(boolean parseUpdate) {
        try {
            File jsonFile = new File(JSON_PATH);
            InputStream is = (jsonFile.exists()) ? new FileInputStream(jsonFile) : AppResource.getInstance().getAssets().open("app.json");
            String jsontext = Util.readString(is);

            JSONObject json = new JSONObject(jsontext);
            if (parseUpdate && AppResource.getInstance().isAdHocBuild()) {
                if (!TextUtils.isEmpty("")) {
                    mUpdateUrl = json.getString("updateUrl");
                    mPlatformId = json.getString("platformId");
                    String updatedAppFile = updatedAppFile(mUpdateUrl, true);
                    try{
                        json = new JSONObject(updatedAppFile);
                        storeFile(JSON_PATH, updatedAppFile);                        
                    }catch (JSONException e) {
                        displayError(updatedAppFile);
                    }
                }
            }

            // scripts must be a JSON object mapping names to arrays; if it is missing,
            // JSONException goes to the catch below.
            JSONObject scripts = json.getJSONObject("scripts");
            parseEventScripts(scripts);            
        } catch (Exception e) {
            LogMgr.error(CLASSTAG, e);
            displayError(Log.getStackTraceString(e));
        }
    }
	
	/**
	 * Deleting both stored copies makes the next loads fall back to the bundled assets unless a
	 * download is flagged.
	 */
	public static void clearOldDocs(){
		File[] filelist = {new File(XML_PATH), new File(JSON_PATH)};
		if(filelist != null){
			for(File file : filelist){
				if(file.exists())
					file.delete();
			}
		}
	}

    /**
     * Overwrites the whole file, since append is false. An IOException is only logged, so the
     * caller cannot tell the write failed.
     */
    private static void storeFile(String path, String fileString) {
        File file = new File(path);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            BufferedWriter out = new BufferedWriter(new FileWriter(path, false));
            out.write(fileString);
            out.flush();
            out.close();
        } catch (IOException e) {
            LogMgr.error(CLASSTAG, e);
        }
    }

    /**
     * Marks the update flag as a side effect, then fetches the file. The extension follows
     * loadJson: with updateUrl "U" and loadJson false, the request goes to "U.xml?platform=...".
     * requestTestAds is written as true or false.
     */
    private static String updatedAppFile(String updateUrl, boolean loadJson) {
        mUpdateFromServer = true;
        String urlToDownload = String.format("%s%s?platform=%s&token=%s&tryout_udid=%s&requestTestAds=%b",
        		updateUrl,
                (loadJson) ? ".json" : ".xml",
                mPlatformId,
                URLEncoder.encode(""),
                Util.getTryOutDeviceID(),
                mRequestTestAds);

        try {
            // 60000 is passed as the timeout to HttpManager.executeGet, and the request is made
            // with it.
            int timeout = 60000;
            HttpResponse response = HttpManager.executeGet(urlToDownload, timeout);
            // Read whole, as UTF-8 unless the answer names its charset, and closed.
            String appFile = EntityUtils.toString(response.getEntity(), "UTF-8");

            // Returns null for an empty body, a missing entity or any exception.
            if (appFile.length() > 0) {
                return appFile;
            }
        } catch (Exception e) {
            LogMgr.error(CLASSTAG, e);
        }
        return null;
    }
    
    /**
     * Keeps only string values; numbers, booleans, nulls and nested objects are dropped. For
     * example {"id":"a","n":3} gives {id=a}.
     */
    private static HashMap<String, String> getAttributeMap(JSONObject json) throws Exception{
		HashMap<String, String> map = new HashMap<String, String>();
		Iterator<String> names = json.keys();
		while(names.hasNext()){
			String name = names.next();
			Object value = json.get(name);
			if(value instanceof String){
				map.put(name,  (String)value);
			}
		}
		return map;
	}
    
    private static void parseBlocks(JSONObject blocks) throws Exception{
    	
    }
    
    /**
     * Builds the Nav from the object's string attributes, then fills it from the object's settings
     * array, which must exist or JSONException is thrown.
     */
    private static Nav parseNav(JSONObject nav) throws Exception{
    	Nav navObj = new Nav(getAttributeMap(nav));
    	parseSettings(navObj, nav);
    	return navObj;
    }

    /**
     * Each array element becomes a Setting built from its string attributes. It is attached by the
     * parent's runtime type: Nav, Block or ESView. A parent of any other type leaves every setting
     * unattached.
     */
    private static void parseSettings(Object parent, JSONObject settings) throws Exception{
    	JSONArray settingArray = settings.getJSONArray("settings");
    	int numSettings = settingArray.length();
    	for(int i = 0; i < numSettings; i++){
    		Setting setting = new Setting(getAttributeMap(settingArray.getJSONObject(i)));
    		if(parent instanceof Nav){
    			((Nav)parent).addSetting(setting);
    		}else if(parent instanceof Block){
    			((Block)parent).addSetting(setting);
    		}else if(parent instanceof ESView){
    			((ESView)parent).addSetting(setting);
    		}
    	}
    }

    /**
     * Every key's value must be a JSON array. The first one that is not throws JSONException, and
     * the keys after it are not registered.
     */
    private static void parseEventScripts(JSONObject scripts) throws Exception {
        Iterator<String> scriptNames = scripts.keys();
        while (scriptNames.hasNext()) {
            String name = scriptNames.next();
            ESEventScripts.addEventScript(name, scripts.getJSONArray(name));
        }
    }
}
