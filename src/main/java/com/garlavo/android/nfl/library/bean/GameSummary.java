/*
 * Holds a game's summary plays, marked with AutoFill under the key play for CommonParser; the
 * setter replaces the array.
 */
package com.garlavo.android.nfl.library.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

public class GameSummary implements CommonParser.IXMLObject {

    @AutoFill(key = "play")
    private SummaryPlay[] plays;

    public SummaryPlay[] getPlays() {
        return plays;
    }

    public void setPlays(SummaryPlay[] plays) {
        this.plays = plays;
    }
}
