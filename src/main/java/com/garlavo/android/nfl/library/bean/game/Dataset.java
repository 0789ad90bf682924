/*
 * Filled by the common XML parser, with AutoFill naming where the rows sit; getRow returns the
 * stored array itself, so changes made through it reach every caller.
 */
package com.garlavo.android.nfl.library.bean.game;

import com.garlavo.android.nfl.library.bean.game.pbp.Row;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

/**
 * The play-by-play rows of one game, read from the same document as PlayByPlay: one Row for each
 * "row" element under "table". Null when the document has none.
 */
public class Dataset implements CommonParser.IXMLObject {

    @AutoFill(key = "row", path = "table")
    private Row[] row;

    public Row[] getRow() {
        return row;
    }
}
