/* Stand-in for the cloud connector library (com.android.com.digi.connector), see CloudConnector: reads RCI descriptor files. */
package com.android.com.digi.connector.core.facilities.rci.descriptor;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public final class DescriptorHandler {
    private DescriptorHandler() {
    }

    public static QueryDescriptor parseDescriptorFile(InputStream stream) throws Exception {
        try (InputStream in = stream) {
            return new QueryDescriptor(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
        }
    }
}
