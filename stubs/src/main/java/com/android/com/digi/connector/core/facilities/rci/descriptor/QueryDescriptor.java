/* Stand-in for the cloud connector library (com.android.com.digi.connector), see CloudConnector: an RCI descriptor: the XML that lists setting groups and their settings. Extending one adds the
   other's groups to it. */
package com.android.com.digi.connector.core.facilities.rci.descriptor;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class QueryDescriptor {
    private final Document document;

    QueryDescriptor(Document document) {
        this.document = document;
    }

    public void extendDescriptor(QueryDescriptor other) {
        for (Node child = other.document.getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling()) {
            document.getDocumentElement().appendChild(document.importNode(child, true));
        }
    }

    @Override
    public String toString() {
        try {
            StringWriter out = new StringWriter();
            javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(out));
            return out.toString();
        } catch (TransformerException e) {
            throw new IllegalStateException(e);
        }
    }
}
