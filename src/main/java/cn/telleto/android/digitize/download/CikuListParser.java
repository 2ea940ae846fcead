/*
 * Turns an XML list of offline packs into DownloadItem objects and matches each one against what
 * is on the device. parse captures the word database path and the word-table-ready flag first,
 * then runs a SAX reader with this object as the content handler. startElement opens a fresh item
 * at each <item> and clears the text buffer. endElement copies the buffered text into the field
 * named by the current tag, and at </item> it picks a status from files, preferences, running
 * download managers and DownloadDao, then appends the item to the caller's list. The <cmd5> text
 * is kept for getCmd5, and parse returns null on success or "error" on any exception.
 */
package cn.telleto.android.digitize.download;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.cache.DownloadDao;
import cn.telleto.android.digitize.cache.WordCacheDao;
import cn.telleto.android.digitize.util.FileUtils;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringUtils;
import cn.telleto.android.digitize.util.AppPreferences;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CikuListParser extends DefaultHandler {
	/**
	 * For ".dict" items, the installed path stored in preferences must equal this path (ignoring
	 * case) to count as installed.
	 */
	private String cikuPath;
	private boolean wordTableReady;
	/**
	 * Holds the text of a <cmd5> element and stays null if the document has none.
	 */
	private String cmd5=null;
	
	/**
	 * The item being filled between <item> and </item>; null outside an item.
	 */
	private DownloadItem item;
	private List items;
	/**
	 * Local name of the latest start tag, cleared after every end tag so a parent's closing tag
	 * never reapplies a child's text.
	 */
	private String tagName;
	/**
	 * Cleared at each start tag, so it holds only the text read since the most recent one.
	 */
	private StringBuilder text = new StringBuilder();
	
	
	
	public String getCmd5() {
		return cmd5;
	}

	//解析离线词典列表
	public String parse(String data, List cikuItem){
		try {
			cikuPath = WordCacheDao.getDatabasePath();
			wordTableReady = WordCacheDao.isWordTableReady();
			this.items = cikuItem;
			ByteArrayInputStream bais = new ByteArrayInputStream(data.getBytes("UTF-8"));
			org.xml.sax.helpers.DefaultHandler handler = this;
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 下面按localName判断元素，需开启命名空间处理，否则localName为空串
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlreader = parser.getXMLReader();
			xmlreader.setContentHandler(handler);
			// 不加载外部实体
			xmlreader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			xmlreader.parse(new InputSource(bais));
			// Callers tell success from failure by this null versus the "error" string below.
			return null;
		} catch (Exception e) {
			Logger.error("newCikuListParser",e);
			return "error";
		}
	}

	public void setCmd5(String cmd5) {
		this.cmd5 = cmd5;
	}

    /*当读取数据的时候调用*/
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one text node into several calls, so chunks are appended rather than
		// replacing the buffer.
		text.append(ch, start, length);
		super.characters(ch, start, length);
	}
	
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	/*元素结束时调用*/
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String tmp =  text.toString();
		if("cmd5".equals(tagName)){
		    setCmd5(tmp);

		}else if("package".equals(tagName)){
            item.setPackId(tmp);

		}else if("id".equals(tagName)){	
			// A non-numeric id throws NumberFormatException, which escapes the parser and makes
			// parse return "error".
			item.setId(Integer.parseInt(tmp));
			
		}else if("ver".equals(tagName)){	
			item.setVersion(tmp);
			
		}else if("size".equals(tagName)){		
			item.setSize(tmp);
			
		}else if("summary".equals(tagName)){	
			item.setSummary(tmp);
			
		}else if("dsd".equals(tagName)){
			// The dsd text is a JSON array of strings appended to item.urls, whose first entry
			// DownloadConfirmListener downloads. Malformed JSON is only logged, and parsing
			// continues.
			try {
				List<String> lists = item.urls;
				JSONArray jsonArray = new JSONArray(tmp);
				for (int i = 0; i < jsonArray.length(); i++) {
					lists.add(jsonArray.getString(i));
				}
			} catch (JSONException e) {
				Logger.error("NewCikuListParser", e);
			}
		}else if("durl".equals(tagName)){
			item.setDurl(tmp);
			String type = tmp.substring(tmp.lastIndexOf("."), tmp.length());
			String name = tmp.substring((tmp.lastIndexOf("/")+1), tmp.lastIndexOf("."));
			item.setType(type);
			item.setName(name);
		}
		
		// The branches below are tried in order and the first match sets the status: finished but
		// not installed "7", installed "9", paused "3" or reset "0", downloading "1", otherwise
		// "0".
		if (localName.equals("item")) {
			File tempFile = new File(FileUtils.getDownloadFilePath(item, true));
			File downloadedFile = new File(FileUtils.getDownloadFilePath(item, false));
			String installedPath = AppPreferences.getInstance().readString(item.packId, "");
			
			DigitizeApplication application = DigitizeApplication.getInstance();
			Map<String, DownloadManager> managers = application.getDownloadMap();
			
			// A finished file with no install record cancels any running task and removes the
			// leftover temp file, so the row offers installation ("7").
			if(downloadedFile.exists() && StringUtils.isEmpty(installedPath)){
					DownloadManager downloaderTask = managers.get(item.packId);
					if (downloaderTask != null) {
						downloaderTask.stop();
						managers.remove(item.packId);
						application.saveDownloadMap(managers);
						application.setDownloading(false);
						DownloadDao.deleteByPack(item.packId);
					}
					File temp = new File(FileUtils.getDownloadFilePath(item, true));
					if (temp.exists()) {
						temp.delete();
					}
					item.status = "7";
			}else if(!StringUtils.isEmpty(installedPath)){
				// A ".dict" recorded under another path, or one whose word table is not ready,
				// keeps its default status.
				if(".dict".equals(item.type)){
				  if (installedPath.equalsIgnoreCase(cikuPath) && wordTableReady) {
					item.status = "9";
				  }
				}else if(".audio".equals(item.type)){
				  item.status = "9";
				}
				
			}else if(tempFile.exists() && managers.get(item.packId)==null){
				int length = DownloadDao.getFinishedSize(item.packId);
				long total = DownloadDao.getTotalSize(item.packId);
				if(length>=0&&total>0){
				  // Maps the downloaded fraction into 2..100. Example: 500 of 1000 bytes gives
				  // 500*100/1000 = 50, then *0.98 = 49, then +2 = 51. Zero bytes gives 2 and a
				  // full file gives 100.
				  int progress = (int)(length * 100f/total*0.98)+2;
					item.progress = progress;
					item.status = "3";
				}else{
					// Without usable sizes in DownloadDao, the partial file and its record are
					// thrown away so the download restarts from zero.
					item.status = "0";
					tempFile.delete();
					DownloadDao.deleteByPack(item.packId);
				}
			}else if(managers.get(item.packId)!=null){
				int length = DownloadDao.getFinishedSize(item.packId);
				long total = DownloadDao.getTotalSize(item.packId);
				if(length>=0&&total>0){
				  int progress = (int)(length * 100f/total*0.98)+2;
					item.progress = progress;
				}
				// A running task always shows "1"; progress is only set when DownloadDao has
				// usable sizes.
				item.status = "1";
			}else if(!tempFile.exists() && managers.get(item.packId)==null){
				item.status = "0";
			}
			items.add(item);
			// After this reset, a field tag outside an <item> finds a null item, throws, and makes
			// parse return "error".
			item = null;
		}
		// 置空
		tagName = null;
		super.endElement(uri, localName, qName);
	}


	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void startElement(String uri, String localName, String qName,  Attributes attributes) throws SAXException {
		text.setLength(0);//清空字符串
		// Each item gets its own new urls list so dsd entries never mix between items.
		if (localName.equals("item")) {
			item = new DownloadItem();
			// 初始化对象
			ArrayList<String> list = new ArrayList<String>();
			item.urls = list;
		}
		tagName = localName;
		super.startElement(uri, localName, qName, attributes);
	}
}
