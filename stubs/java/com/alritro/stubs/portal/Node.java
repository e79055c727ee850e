package com.alritro.stubs.portal;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Stand-in (part of the portal server): one node of the portal wire format, read and written on
 * the server side. JSON form: {"name":[{"key.s":"text","count.i":"3","child":[{...}],"child":[{...}]}]}
 * - a value's key carries its type after a dot (s text, i int, l long, b boolean as "1"/"0",
 * d decimal, t time "yyyy-MM-dd HH:mm:ss", f file {name,type,content}); a key without a dot is a
 * child node, always an array of one object; children with the same name repeat the key. A null
 * value is left out.
 */
public final class Node {
    private final String name;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, String> types = new LinkedHashMap<>();
    private final List<Node> children = new ArrayList<>();

    public Node(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    public Node s(String key, String value) {
        return put(key, "s", value);
    }

    public Node i(String key, int value) {
        return put(key, "i", value);
    }

    public Node l(String key, long value) {
        return put(key, "l", value);
    }

    /** a time, as "yyyy-MM-dd HH:mm:ss" */
    public Node t(String key, long millis) {
        return put(key, "t", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(millis)));
    }

    public Node b(String key, boolean value) {
        return put(key, "b", value);
    }

    private Node put(String key, String type, Object value) {
        values.put(key, value);
        types.put(key, type);
        return this;
    }

    /** adds a child and returns it */
    public Node child(String childName) {
        Node child = new Node(childName);
        children.add(child);
        return child;
    }

    public Node add(Node child) {
        children.add(child);
        return this;
    }

    /** a copy under another name, with the same values and children */
    public Node as(String newName) {
        Node copy = new Node(newName);
        copy.values.putAll(values);
        copy.types.putAll(types);
        copy.children.addAll(children);
        return copy;
    }

    public Object value(String key) {
        return values.get(key);
    }

    public String text(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public Node first(String childName) {
        for (Node child : children) {
            if (child.name.equals(childName)) {
                return child;
            }
        }
        return null;
    }

    public List<Node> all(String childName) {
        List<Node> list = new ArrayList<>();
        for (Node child : children) {
            if (child.name.equals(childName)) {
                list.add(child);
            }
        }
        return list;
    }

    public String toJson() {
        try {
            StringWriter out = new StringWriter();
            JsonGenerator g = new JsonFactory().createJsonGenerator(out);
            g.writeStartObject();
            write(g);
            g.writeEndObject();
            g.close();
            return out.toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void write(JsonGenerator g) throws IOException {
        g.writeArrayFieldStart(name);
        g.writeStartObject();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            String type = types.get(e.getKey());
            Object v = e.getValue();
            if (v == null) {
                continue;
            }
            g.writeFieldName(e.getKey() + "." + type);
            if ("b".equals(type)) {
                g.writeString(Boolean.TRUE.equals(v) ? "1" : "0");
            } else {
                g.writeString(v.toString());
            }
        }
        for (Node child : children) {
            child.write(g);
        }
        g.writeEndObject();
        g.writeEndArray();
    }

    /** reads {"root":[{...}]}; values are kept as text */
    public static Node parse(String json) throws IOException {
        JsonParser p = new JsonFactory().createJsonParser(json);
        try {
            if (p.nextToken() != JsonToken.START_OBJECT || p.nextToken() != JsonToken.FIELD_NAME) {
                throw new IOException("not a node");
            }
            Node root = new Node(p.getCurrentName());
            readBody(p, root);
            return root;
        } finally {
            p.close();
        }
    }

    /** reads the array of objects after a child's name into node */
    private static void readBody(JsonParser p, Node node) throws IOException {
        if (p.nextToken() != JsonToken.START_ARRAY) {
            throw new IOException("child " + node.name + " is not an array");
        }
        while (p.nextToken() == JsonToken.START_OBJECT) {
            while (p.nextToken() == JsonToken.FIELD_NAME) {
                String key = p.getCurrentName();
                int dot = key.lastIndexOf('.');
                if (dot < 0) {
                    Node child = new Node(key);
                    node.children.add(child);
                    readBody(p, child);
                } else {
                    String type = key.substring(dot + 1);
                    String k = key.substring(0, dot);
                    JsonToken t = p.nextToken();
                    if (t == JsonToken.START_OBJECT || t == JsonToken.START_ARRAY) {
                        p.skipChildren();
                        node.put(k, type, null);
                    } else {
                        node.put(k, type, t == JsonToken.VALUE_NULL ? null : p.getText());
                    }
                }
            }
        }
    }
}
