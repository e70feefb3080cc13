/*
 * Parses XML text with the platform's DOM parser into a tree of elements, each holding its tag
 * name, its text and its element children, all built once in the constructor. Text that fails to
 * parse gives a root with empty name and text and no children, so callers can walk it without null
 * checks.
 */
package com.sydavia.slix;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * An element of a server's XML reply; text that is not XML gives an empty element.
 */
public class XmlElement {

    private String mName = "";
    private String mText = "";
    private final List<XmlElement> mChildren = new ArrayList<>();

    public XmlElement(String xml) {
        this(parse(xml));
    }

    private XmlElement(Element element) {
        if (element == null) {
            return;
        }
        mName = element.getTagName();
        // getTextContent joins the text of all descendants, so for
        // <Group><category>A</category></Group> the Group element's text is "A" as well.
        mText = element.getTextContent();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            // Text, comment and other non-element nodes are skipped.
            if (node instanceof Element) {
                mChildren.add(new XmlElement((Element) node));
            }
        }
    }

    private static Element parse(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    public List<XmlElement> getChildren() {
        return mChildren;
    }

    /** The first child of that name, or null. */
    public XmlElement getChildByName(String name) {
        for (XmlElement child : mChildren) {
            if (child.mName.equals(name)) {
                return child;
            }
        }
        return null;
    }

    public String getText() {
        return mText;
    }
}
