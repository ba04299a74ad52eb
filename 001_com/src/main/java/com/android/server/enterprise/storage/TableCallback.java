package com.android.server.enterprise.storage;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads a database schema (an XML resource of table and column elements) and hands each table
 * to onTableFound, where the database helper creates it or adds its missing columns.
 *
 * The schema's form: {@code <table name="T" foreignKey="k" referTable="R" referKey="rk">
 * <column name="c" type="INTEGER" default="0" primaryKey="true"/></table>}.
 */
public abstract class TableCallback {
    private static final String TAG = "TableCallback";

    public abstract void onTableFound(Table table);

    /** Reads the schema resource (a path on the class path) and reports each of its tables. */
    public void readSchema(String resource) {
        try (InputStream in = TableCallback.class.getResourceAsStream(resource)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            Table table = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "table".equals(parser.getName())) {
                    table = new Table(parser.getAttributeValue(null, "name"));
                    table.mForeignKeyName = parser.getAttributeValue(null, "foreignKey");
                    table.mForeignReferTable = parser.getAttributeValue(null, "referTable");
                    table.mForeignReferKey = parser.getAttributeValue(null, "referKey");
                } else if (event == XmlPullParser.START_TAG && "column".equals(parser.getName()) && table != null) {
                    table.mColumns.add(new Column(parser.getAttributeValue(null, "name"),
                            parser.getAttributeValue(null, "type"), parser.getAttributeValue(null, "default"),
                            "true".equals(parser.getAttributeValue(null, "primaryKey"))));
                } else if (event == XmlPullParser.END_TAG && "table".equals(parser.getName()) && table != null) {
                    onTableFound(table);
                    table = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read schema " + resource, e);
        }
    }
}
