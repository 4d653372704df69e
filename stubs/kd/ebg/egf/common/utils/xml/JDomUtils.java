// Stand-in for the host platform's XML helpers, on jdom2.
package kd.ebg.egf.common.utils.xml;

import java.io.StringReader;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class JDomUtils {

    public static void addChild(Element parent, Element child) {
        parent.addContent(child);
    }

    public static Element addChild(Element parent, String name, String text) {
        Element child = new Element(name).setText(text);
        parent.addContent(child);
        return child;
    }

    public static String root2StringWithoutXMLDeclaration(Element root, String encoding) {
        return new XMLOutputter(Format.getRawFormat().setEncoding(encoding)).outputString(root);
    }

    public static String root2StringNoIndentLineNoSeparator(Element root, String encoding) {
        Format format = Format.getRawFormat().setEncoding(encoding).setLineSeparator("");
        return new XMLOutputter(format).outputString(new Document(root.clone()));
    }

    public static Element string2Root(String xml, String encoding) {
        try {
            return new SAXBuilder().build(new StringReader(xml)).getRootElement();
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
