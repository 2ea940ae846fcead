package cn.telleto.android.digitize.parser;

import cn.telleto.android.digitize.recommend.RecommendItem;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 解析推荐应用列表（recommend.php的返回，缓存为recommend.xml）：
 * <pre>
 * &lt;recommend&gt;
 *   &lt;item&gt;
 *     &lt;name/&gt;&lt;summary/&gt;&lt;imageUrl/&gt;&lt;downloadUrl/&gt;&lt;developer/&gt;&lt;size/&gt;&lt;detail/&gt;
 *   &lt;/item&gt;
 * &lt;/recommend&gt;
 * </pre>
 */
public class RecommendParser {
    private static final String TAG = "RecommendParser";

    /**
     * @return 推荐项列表，解析失败时为null
     */
    public static List<RecommendItem> parse(String xml) {
        if (StringTool.isEmpty(xml)) {
            return null;
        }

        List<RecommendItem> items = null;
        try {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            builderFactory.setIgnoringComments(true);
            builderFactory.setExpandEntityReferences(false);
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            Document doc = builder.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
            Element root = doc.getDocumentElement();

            items = new ArrayList<RecommendItem>();
            NodeList list = root.getElementsByTagName("item");
            for (int i = 0; i < list.getLength(); i++) {
                Element itemEl = (Element) list.item(i);
                RecommendItem item = new RecommendItem();
                item.name = getChildValue(itemEl, "name");
                item.summary = getChildValue(itemEl, "summary");
                item.imageUrl = getChildValue(itemEl, "imageUrl");
                item.downloadUrl = getChildValue(itemEl, "downloadUrl");
                item.developer = getChildValue(itemEl, "developer");
                item.size = getChildValue(itemEl, "size");
                item.detail = getChildValue(itemEl, "detail");

                // 没有下载地址的项无法使用
                if (!StringTool.isEmpty(item.downloadUrl)) {
                    items.add(item);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
            items = null;
        }
        return items;
    }

    private static String getChildValue(Element parent, String tagName) {
        NodeList list = parent.getElementsByTagName(tagName);
        if (list != null && list.getLength() > 0) {
            return XmlUtil.getNodeValue(list.item(0));
        }
        return null;
    }
}
