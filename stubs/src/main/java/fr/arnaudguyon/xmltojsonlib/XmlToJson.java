/*
 * Stand-in for the XML-to-JSON library of this name, which no registry here serves: only what
 * this app calls, new XmlToJson.Builder(xml).build().toJson().
 */
package fr.arnaudguyon.xmltojsonlib;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Turns XML into a JSONObject: each element becomes a key, holding its text when it has no child
 * elements and an object of its children (and attributes) when it has; an element repeated under
 * one parent becomes an array.
 */
public class XmlToJson {
    private final JSONObject json;

    private XmlToJson(JSONObject json) {
        this.json = json;
    }

    /** The JSON, or null when the XML did not parse. */
    public JSONObject toJson() {
        return json;
    }

    public static class Builder {
        private final String xml;

        public Builder(String xml) {
            this.xml = xml;
        }

        public XmlToJson build() {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(xml));
                parser.nextTag();
                JSONObject root = new JSONObject();
                put(root, parser.getName(), element(parser));
                return new XmlToJson(root);
            } catch (XmlPullParserException | IOException | JSONException e) {
                return new XmlToJson(null);
            }
        }

        /** Reads the element the parser is at, up to its end tag. */
        private static Object element(XmlPullParser parser)
                throws XmlPullParserException, IOException, JSONException {
            JSONObject children = new JSONObject();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                children.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            StringBuilder text = new StringBuilder();
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    put(children, parser.getName(), element(parser));
                } else if (parser.getEventType() == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                }
            }
            return children.length() > 0 ? children : text.toString().trim();
        }

        private static void put(JSONObject object, String key, Object value) throws JSONException {
            Object existing = object.opt(key);
            if (existing == null) {
                object.put(key, value);
            } else if (existing instanceof JSONArray) {
                ((JSONArray) existing).put(value);
            } else {
                object.put(key, new JSONArray().put(existing).put(value));
            }
        }
    }
}
