/*
 * A CommonParser XML bean: its AutoFill fields gather repeated child elements into arrays, and the
 * billing form keeps the chosen Country and State objects themselves. Everything is Serializable,
 * down to State.
 */
package com.garlavo.android.nfl.library.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;

/**
 * The billing countries, one "country" element each, with their states:
 * {@code <countries><country id="US" name="United States"><state id="WA" name="Washington"/></country></countries>}.
 */
public class Countries implements CommonParser.IXMLObject, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The AutoFill key is the element name that fills this array, as with state below.
     */
    @AutoFill(key = "country")
    private Country[] countries;

    public Country[] getCountries() {
        return countries;
    }

    public static class Country implements Serializable {

        private static final long serialVersionUID = 1L;

        private String id;

        private String name;

        /**
         * Null or empty for a country without states.
         */
        @AutoFill(key = "state")
        private State[] states;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public State[] getStates() {
            return states;
        }

        public static class State implements Serializable {

            private static final long serialVersionUID = 1L;

            private String id;

            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
