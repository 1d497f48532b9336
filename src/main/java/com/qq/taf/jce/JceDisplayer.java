/*
 * Each line starts with level tabs and, when a field name is given, "name: ". Containers print a
 * size line, show their items through child displayers that share the same StringBuilder one or
 * two levels deeper, and close with a bracket line at their own level. Structs hand their fields
 * to st.display at level + 1, which lets nested structs recurse. write(Object) in the encoder has
 * a counterpart here in display(Object), which picks the overload from the runtime class.
 */
package com.qq.taf.jce;

import com.qq.taf.codec.ByteUtil;
import com.qq.taf.codec.JceStruct;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * 把Jce结构体的字段按层级缩进格式化到StringBuilder，供toString使用
 */
public final class JceDisplayer {

    private final StringBuilder sb;

    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    /**
     * Elements of lists and maps pass a null name and so get only the indentation.
     */
    private void ps(String fieldName) {
        for (int i = 0; i < level; ++i) {
            sb.append('\t');
        }
        if (fieldName != null) {
            sb.append(fieldName).append(": ");
        }
    }

    public void display(boolean b, String fieldName) {
        ps(fieldName);
        // Booleans print as a single T or F.
        sb.append(b ? 'T' : 'F').append('\n');
    }

    public void display(byte n, String fieldName) {
        ps(fieldName);
        sb.append(n).append('\n');
    }

    public void display(short n, String fieldName) {
        ps(fieldName);
        sb.append(n).append('\n');
    }

    public void display(int n, String fieldName) {
        ps(fieldName);
        sb.append(n).append('\n');
    }

    public void display(long n, String fieldName) {
        ps(fieldName);
        sb.append(n).append('\n');
    }

    public void display(float n, String fieldName) {
        ps(fieldName);
        sb.append(n).append('\n');
    }

    public void display(String s, String fieldName) {
        ps(fieldName);
        sb.append(s == null ? "null" : s).append('\n');
    }

    public void display(byte[] by, String fieldName) {
        ps(fieldName);
        if (by == null) {
            sb.append("null\n");
            return;
        }
        // The byte count is printed first, then the hex text that ByteUtil produces.
        sb.append(by.length).append(", ").append(ByteUtil.toHexString(by)).append('\n');
    }

    public void display(Collection c, String fieldName) {
        ps(fieldName);
        if (c == null) {
            sb.append("null\n");
            return;
        }
        // For example, a list of 1 and 2 named "ids" at level 0 gives "ids: 2, [", then "\t1" and
        // "\t2", then "]", each on its own line.
        sb.append(c.size()).append(", [\n");
        JceDisplayer jd = new JceDisplayer(sb, level + 1);
        for (Object o : c) {
            jd.display(o, null);
        }
        display(']', null);
    }

    public void display(Map m, String fieldName) {
        ps(fieldName);
        if (m == null) {
            sb.append("null\n");
            return;
        }
        sb.append(m.size()).append(", {\n");
        JceDisplayer jd1 = new JceDisplayer(sb, level + 1);
        // The key and the value sit one level deeper than the parentheses that enclose each entry.
        JceDisplayer jd2 = new JceDisplayer(sb, level + 2);
        for (Iterator it = m.entrySet().iterator(); it.hasNext();) {
            Map.Entry en = (Map.Entry) it.next();
            jd1.display('(', null);
            jd2.display(en.getKey(), null);
            jd2.display(en.getValue(), null);
            jd1.display(')', null);
        }
        display('}', null);
    }

    public void display(JceStruct st, String fieldName) {
        ps(fieldName);
        if (st == null) {
            sb.append("null\n");
            return;
        }
        sb.append("{\n");
        st.display(sb, level + 1);
        display('}', null);
    }

    /**
     * This private overload prints the closing brackets and the parentheses on their own lines.
     */
    private void display(char c, String fieldName) {
        ps(fieldName);
        sb.append(c).append('\n');
    }

    /**
     * 按实际类型显示，用于列表元素、Map的键和值
     */
    public void display(Object o, String fieldName) {
        if (o instanceof Boolean) {
            display(((Boolean) o).booleanValue(), fieldName);
        } else if (o instanceof Number && !(o instanceof Float)) {
            display(((Number) o).longValue(), fieldName);
        } else if (o instanceof Float) {
            display(((Float) o).floatValue(), fieldName);
        } else if (o instanceof byte[]) {
            display((byte[]) o, fieldName);
        } else if (o instanceof Collection) {
            display((Collection) o, fieldName);
        } else if (o instanceof Map) {
            display((Map) o, fieldName);
        } else if (o instanceof JceStruct) {
            display((JceStruct) o, fieldName);
        } else {
            // Strings and every other type print through toString, and null prints as "null"
            // through the String overload.
            display(o == null ? null : o.toString(), fieldName);
        }
    }
}
