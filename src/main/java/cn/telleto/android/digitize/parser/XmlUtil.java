package cn.telleto.android.digitize.parser;

import org.w3c.dom.Node;

/**
 * XML节点工具
 */
public class XmlUtil {

    /**
     * 节点的文字内容（去掉首尾空白），节点为空时返回null
     */
    public static String getNodeValue(Node node) {
        if (node == null) {
            return null;
        }
        String value = node.getTextContent();
        return value != null ? value.trim() : null;
    }
}
