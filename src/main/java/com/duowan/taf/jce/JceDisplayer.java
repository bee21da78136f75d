/*
 * Builds a readable dump of a struct, one "name: value" line per field. Each line is indented with
 * one tab per level. Nested structs are written inside braces one level deeper by calling their
 * own display.
 */
package com.duowan.taf.jce;

/**
 * Writes a struct's fields as readable "name: value" lines, nested structs indented one tab deeper.
 */
public class JceDisplayer {

    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    /**
     * With level 2 and name "res" this appends "\t\tres: ". A null name gives only the
     * indentation, which is used for a closing brace.
     */
    private void name(String fieldName) {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
        if (fieldName != null) {
            sb.append(fieldName).append(": ");
        }
    }

    public JceDisplayer display(String s, String fieldName) {
        name(fieldName);
        sb.append(s == null ? "null" : s).append('\n');
        return this;
    }

    public JceDisplayer display(long n, String fieldName) {
        name(fieldName);
        sb.append(n).append('\n');
        return this;
    }

    public JceDisplayer display(int n, String fieldName) {
        name(fieldName);
        sb.append(n).append('\n');
        return this;
    }

    /**
     * A null struct prints "null" on the field's line; otherwise its fields go one level deeper,
     * between braces.
     */
    public JceDisplayer display(JceStruct v, String fieldName) {
        name(fieldName);
        if (v == null) {
            sb.append("null\n");
            return this;
        }
        sb.append("{\n");
        v.display(sb, level + 1);
        // Indents the closing brace to the level of the field's name so that the braces line up.
        name(null);
        sb.append("}\n");
        return this;
    }
}
