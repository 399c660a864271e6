/*
 * Holds one log entry with a numeric category or a free-form tag, lets text be appended, and
 * renders it as an optional timestamp, an optional label followed by "> ", and then the contents.
 */
package kr.co.Solrerio.FunGolf.plugin.sensor.inbirdie;

import java.util.Date;

import kr.pe.syyeop.android.util.SyDateUtil;
import kr.pe.syyeop.android.util.core.SySimpleUtil;

public class LogLine {
    public static int TAG_TYPE_ETC = 0;
    public static int TAG_TYPE_STATUS = 1;
    public static int TAG_TYPE_RECV = 2;
    public static int TAG_TYPE_SEND = 3;

    /**
     * The timestamp is taken when the entry is created, so later appends keep the original time.
     */
    private long _time = System.currentTimeMillis();
    private int _tagType = 0;
    private String _tag = null;
    private String _contents;

    public LogLine(int tagType, String contents) {
        _tagType = tagType;
        _contents = SySimpleUtil.notNull(contents);
    }

    /**
     * An entry built from a tag always has type TAG_TYPE_ETC, so its label is the given tag text.
     */
    public LogLine(String tag, String contents) {
        _tagType = TAG_TYPE_ETC;
        _tag = tag;
        _contents = SySimpleUtil.notNull(contents);
    }

    public int getTagType() {
        return _tagType;
    }

    public void appendContents(String contents) {
        if (contents == null) {
            return;
        }

        if (_contents == null) {
            _contents = contents;
        } else {
            _contents += contents;
        }
    }

    public String getDisplayString(boolean displayTime, boolean displayTag) {
        StringBuffer sb = new StringBuffer();

        if (displayTime) {
            sb.append(SyDateUtil.toString(new Date(_time))).append(" ");
        }
        if (displayTag) {
            // A type outside the four constants leaves the label empty, so type 5 with contents
            // "hi" renders as "> hi".
            String typeStr = "";
            if (_tagType == TAG_TYPE_ETC) {
                typeStr = SySimpleUtil.notNull(_tag);
            } else if (_tagType == TAG_TYPE_STATUS) {
                typeStr = "status";
            } else if (_tagType == TAG_TYPE_RECV) {
                typeStr = "recv";
            } else if (_tagType == TAG_TYPE_SEND) {
                typeStr = "send";
            }
            sb.append(typeStr).append("> ");
        }
        sb.append(_contents);
        return sb.toString();
    }
}
