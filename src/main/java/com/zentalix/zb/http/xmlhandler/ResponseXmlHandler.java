/*
 * Turns a reply's XML into Java objects in one SAX pass: parse feeds the text to a parser with
 * this handler as content handler, and the start, character and end callbacks build the result as
 * elements open and close. A stack of frames mirrors the open elements, and the parent frame's
 * kind decides what a new element becomes. A record's fields are filled while it is open, and
 * endElement adds the finished record to its list. datas, message and xmlRespStatus are reset at
 * each document start and hold only the latest parse's outcome. Elements with no matching class or
 * field get an empty frame, so their whole subtree is ignored.
 */
package com.zentalix.zb.http.xmlhandler;

import android.util.Log;

import org.litepal.crud.DataSupport;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * Parses a platform reply: the root's status and message attributes, and one record per child
 * element named by its class's simple name (looked up in com.zentalix.zb.http.vo, then
 * com.zentalix.zb.bean). A record's children set its fields by name; a List field's element holds
 * records in turn.
 */
public class ResponseXmlHandler extends DefaultHandler {

    /**
     * Searched in this order, so a class in the vo package wins over a same-named one in bean; the
     * trailing dot lets the element name be appended directly.
     */
    private static final String[] RECORD_PACKAGES = {"com.zentalix.zb.http.vo.", "com.zentalix.zb.bean."};

    /** One open element: a record, a list field, a simple field being read, or a skipped subtree. */
    private static class Frame {
        /**
         * Set when the element is a record; its child elements are then looked up as fields of it.
         */
        Object record;
        /**
         * Set for the root (pointing at datas) and for List fields; each child element then
         * becomes a new record added to it.
         */
        List list;
        /**
         * Set with text for a simple field; the text is converted and stored when the element
         * closes.
         */
        Field field;
        /**
         * Collects characters for a simple field only, since characters may arrive in several
         * chunks.
         */
        StringBuilder text;
    }

    /**
     * Records made from the root's children, in document order; cleared at each document start.
     */
    private final List datas = new ArrayList();
    /**
     * Frames of the elements still open, innermost on top; an empty stack means the next element
     * is the root.
     */
    private final Deque<Frame> stack = new ArrayDeque<Frame>();
    private String message;
    private int xmlRespStatus;

    public List getDatas() {
        return datas;
    }

    public String getMessage() {
        return message;
    }

    public int getXmlRespStatus() {
        return xmlRespStatus;
    }

    /** Parses the text into this handler; false when the text is not well-formed XML. */
    public boolean parse(String xml) {
        // Any failure, including a handler or parser setup error, is caught below and turns into
        // false.
        try {
            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            try {
                // Turns off fetching of external general and parameter entities, so the parser
                // reads only the given text; parsers that do not know a feature throw, and that is
                // ignored.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // feature unknown to this parser
            }
            reader.setContentHandler(this);
            // Parsing is synchronous: the callbacks below have all run when this returns.
            reader.parse(new InputSource(new StringReader(xml)));
            return true;
        } catch (Exception e) {
            Log.w("ResponseXmlHandler", "bad reply: " + e);
            return false;
        }
    }

    @Override
    public void startDocument() {
        // Resets the results and the stack so a reused handler does not mix records or status from
        // a previous reply.
        datas.clear();
        stack.clear();
        message = null;
        xmlRespStatus = 0;
    }

    /**
     * For <r status="1" message="ok"><UserInfoResp><isptz>2</isptz></UserInfoResp></r>, the root
     * gives status 1 and message ok, UserInfoResp becomes a record in datas, and isptz is set to 2
     * when its end tag is reached.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // A parser that is not namespace-aware gives an empty localName, so the qualified name is
        // used instead.
        String name = localName == null || localName.length() == 0 ? qName : localName;
        Frame frame = new Frame();
        Frame top = stack.peek();
        if (top == null) {
            String status = attributes.getValue("status");
            // A missing or non-numeric status becomes 0.
            xmlRespStatus = toInt(status);
            message = attributes.getValue("message");
            // The root frame's list is datas, so each direct child of the root is looked up as a
            // record class.
            frame.list = datas;
        } else if (top.list != null) {
            // newRecord may return null; the frame then has nothing set and the record's subtree
            // is skipped.
            frame.record = newRecord(name);
        } else if (top.record != null) {
            Field field = findField(top.record.getClass(), name);
            // A List field makes this a list frame, so its children are built as records, whatever
            // the list's declared element type.
            if (field != null && List.class.isAssignableFrom(field.getType())) {
                frame.list = listOf(top.record, field);
            } else if (field != null) {
                // Any other field type is read as text; setValue decides later whether that type
                // is set.
                frame.field = field;
                frame.text = new StringBuilder();
            }
        }
        // Every element is pushed, even an empty frame, so each endElement pops the frame of its
        // own element.
        stack.push(frame);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        Frame top = stack.peek();
        // Text outside a simple field, such as whitespace between records, is dropped.
        if (top != null && top.text != null) {
            top.text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        Frame frame = stack.pop();
        Frame parent = stack.peek();
        // The root has no parent, so closing it adds nothing.
        if (parent == null) {
            return;
        }
        // The record is added only when it closes, after all its fields are set; a null record
        // from an unknown class is never added.
        if (frame.record != null && parent.list != null) {
            parent.list.add(frame.record);
        } else if (frame.field != null) {
            // Trimming lets indented XML still parse, for example a text of newline, tab and 42
            // gives 42.
            setValue(parent.record, frame.field, frame.text.toString().trim());
        }
    }

    /** A new instance of the record class of that name, or null when there is none. */
    protected Object newRecord(String name) {
        // Only a ClassNotFoundException moves on to the next package; any other failure stops the
        // search.
        for (String pkg : RECORD_PACKAGES) {
            try {
                // The class is loaded with this handler's class loader and initialised.
                Class<?> c = Class.forName(pkg + name, true, ResponseXmlHandler.class.getClassLoader());
                // An abstract class cannot be built, so null is returned without trying the next
                // package.
                if (Modifier.isAbstract(c.getModifiers())) {
                    return null;
                }
                // Needs a no-argument constructor; setAccessible allows a private one.
                java.lang.reflect.Constructor<?> ctor = c.getDeclaredConstructor();
                ctor.setAccessible(true);
                return ctor.newInstance();
            } catch (ClassNotFoundException e) {
                // try the next package
            } catch (Exception e) {
                // Covers a missing no-argument constructor or one that throws; the element is then
                // skipped.
                Log.w("ResponseXmlHandler", "cannot build " + name + ": " + e);
                return null;
            }
        }
        return null;
    }

    /**
     * Walks from the record's class up its superclasses, stopping before Object and DataSupport,
     * so fields of those two are never matched; a static field of that name is passed over and the
     * search continues upward.
     */
    private static Field findField(Class<?> c, String name) {
        for (; c != null && c != Object.class && c != DataSupport.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    return f;
                }
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        return null;
    }

    /**
     * Reuses the field's list if present, otherwise creates one and stores it in the field so the
     * records end up in the object.
     */
    private static List listOf(Object record, Field field) {
        try {
            List list = (List) field.get(record);
            if (list == null) {
                list = new ArrayList();
                field.set(record, list);
            }
            return list;
        } catch (Exception e) {
            // If the field cannot be read or written, a detached list is returned, so the child
            // records are still parsed but not kept.
            return new ArrayList();
        }
    }

    /** Sets a String, number or boolean field from its text; other field types are left alone. */
    private static void setValue(Object record, Field field, String text) {
        // An empty text sets a String field to an empty string but leaves a number or boolean
        // field at its current value.
        Class<?> t = field.getType();
        try {
            if (t == String.class) {
                field.set(record, text);
            } else if (text.length() == 0) {
                return;
            } else if (t == int.class || t == Integer.class) {
                field.set(record, Integer.parseInt(text));
            } else if (t == long.class || t == Long.class) {
                field.set(record, Long.parseLong(text));
            } else if (t == double.class || t == Double.class) {
                field.set(record, Double.parseDouble(text));
            } else if (t == float.class || t == Float.class) {
                field.set(record, Float.parseFloat(text));
            } else if (t == boolean.class || t == Boolean.class) {
                // Only 1 or true in any case gives true; any other text, such as 0 or yes, gives
                // false.
                field.set(record, "1".equals(text) || "true".equalsIgnoreCase(text));
            }
        } catch (Exception e) {
            // A parse error leaves the field as it was and only logs.
            Log.w("ResponseXmlHandler", "bad value for " + field.getName() + ": " + text);
        }
    }

    /**
     * Surrounding spaces are allowed, so a status of space-2-space gives 2, while null or a
     * non-number gives 0.
     */
    private static int toInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
